/*
 * Shows the app's preference screen, whose delete-account entry asks for confirmation and then
 * removes the user's account. The activity only places SettingsFragment in its content area. The
 * fragment loads the preferences, sets up DatabaseManager and a Google API client, and keeps the
 * client connected between onStart and onStop. Confirming with yes deletes at once for a Facebook
 * session. Otherwise it first clears the default Google+ account and revokes access, running
 * DeleteAppUserTask only if the revocation succeeds.
 */
package com.brirarix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.brirarix.app.async.DeleteAppUserTask;
import com.brirarix.app.data.DatabaseHelper;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.login.FacebookLogin;
import com.brirarix.app.login.GoogleLogin;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content puts the fragment in the activity's root content view, so
        // no layout file is needed.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        private final String TAG = DialogListener.class.getSimpleName();
        private GoogleLogin googleLogin;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            DatabaseManager.initializeInstance(new DatabaseHelper(getActivity()));
            googleLogin = new GoogleLogin(getActivity());
            // The key comes from a string resource and must match the key in the preferences XML,
            // or findPreference returns null.
            Preference prefDeleteAccount = findPreference(getString(R.string.pref_delete_account));
            prefDeleteAccount.setOnPreferenceClickListener(new PreferenceClickListener());
        }

        private void deleteFacebookAccount() {
            Log.w(TAG, "Deleting Facebook Account");
            new DeleteAppUserTask(getActivity()).execute();
        }

        private void deleteGoogleAccount() {
            Log.w(TAG, "Deleting Google Account");
            // Clears the default account and then revokes access, both through the client that
            // onStart connected.
            Plus.AccountApi.clearDefaultAccount(googleLogin.getGoogleApiClient());
            Plus.AccountApi.revokeAccessAndDisconnect(googleLogin.getGoogleApiClient()).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            // The app user is deleted only after the revocation succeeds; on
                            // failure nothing further happens.
                            if (status.isSuccess())
                                new DeleteAppUserTask(getActivity()).execute();
                        }
                    });
        }

        @Override
        public void onStart() {
            super.onStart();
            // Connected here so the client is ready when a delete is confirmed.
            googleLogin.getGoogleApiClient().connect();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Connected again in onStart.
            googleLogin.getGoogleApiClient().disconnect();
        }

        private class PreferenceClickListener implements Preference.OnPreferenceClickListener {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The No button has no listener and only closes the dialog; Yes goes to
                // DialogListener.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.delete_account))
                        .setMessage(getString(R.string.delete_account_confirmation))
                        .setPositiveButton(getString(R.string.yes), new DialogListener())
                        .setNegativeButton(getString(R.string.no), null)
                        .show();
                // Returning false tells the framework the click was not fully handled, so the
                // default preference handling still runs.
                return false;
            }
        }

        private class DialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A Facebook session means a Facebook account; any other case is treated as a
                // Google account.
                if (FacebookLogin.isLoggedIn())
                    deleteFacebookAccount();
                else
                    deleteGoogleAccount();
            }
        }
    }
}
