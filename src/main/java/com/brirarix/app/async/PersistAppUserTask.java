/*
 * Sends the signed-in user's record to the backend and undoes the local sign-in when that fails.
 * doInBackground stamps the user with the installed version code and the device language, then
 * saves it. onPostExecute treats any reply other than NO_CONTENT as a failure, and no reply at all
 * counts too. On failure it shows a centered long toast, clears the cache and empties the appuser
 * table.
 */
package com.brirarix.app.async;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.brirarix.app.R;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.HttpStatus;

import retrofit.client.Response;

public class PersistAppUserTask extends AsyncTask<AppUser, Void, Response> {

    private static final String TAG = PersistAppUserTask.class.getSimpleName();

    private Context context;
    private AppUser appUser;

    public PersistAppUserTask(Context context) {
        this.context = context;
    }

    @Override
    protected Response doInBackground(AppUser... params) {
        // Only the first AppUser passed to execute is used; the field keeps it for onPostExecute.
        appUser = params[0];
        appUser.appVersion = getAppVersion();
        // Only the language part of the locale is sent, for example "en" for en_US.
        appUser.locale = context.getResources().getConfiguration().locale.getLanguage();
        return RestServiceImpl.saveAppUser(appUser);
    }

    @Override
    protected void onPostExecute(Response response) {
        // Rollback clears the cache, which signs the user out, and deletes every appuser row,
        // friends included.
        if (response == null || response.getStatus() != HttpStatus.NO_CONTENT) {
            showError();
            clearCache();
            deleteUsers();
        } else {
            Log.d(TAG, "User successfully inserted in backend");
        }
    }

    private void showError() {
        // The toast is created without text and filled from a string resource before it is shown.
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setText(context.getString(R.string.connection_issue_logout));
        toast.show();
    }

    private void clearCache() {
        Cache.clearCache(context);
    }

    private void deleteUsers() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where clause deletes every row in the table.
        db.delete("appuser", null, null);
    }

    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
