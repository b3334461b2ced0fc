package com.brirarix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.brirarix.app.async.PersistFriends;
import com.brirarix.app.data.DatabaseHelper;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.login.FacebookLogin;
import com.brirarix.app.login.GoogleLogin;

/**
 * A short welcome after sign-in. The user's friends are stored once, meanwhile.
 */
public class IntroActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_layout);
        findViewById(R.id.btn_continue).setOnClickListener(this);

        DatabaseManager.initializeInstance(new DatabaseHelper(this));
        if (savedInstanceState == null) {
            if (FacebookLogin.isLoggedIn()) {
                PersistFriends.persistFriends(null);
            } else {
                // Google's friends can be asked for once the client is connected.
                googleApiClient = new GoogleLogin(this).getGoogleApiClient();
                googleApiClient.registerConnectionCallbacks(this);
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        PersistFriends.persistFriends(googleApiClient);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
