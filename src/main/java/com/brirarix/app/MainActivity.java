package com.brirarix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.brirarix.app.data.DatabaseHelper;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.login.FacebookLogin;
import com.brirarix.app.login.GoogleLogin;
import com.brirarix.app.util.Cache;

import java.util.Arrays;

/**
 * The launcher. A signed-in user goes straight to the home screen; anyone else signs in with
 * Facebook or Google here.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private CallbackManager callbackManager;
    private GoogleLogin googleLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Cache.isAuthenticated(this)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main_layout);
        // FacebookLogin and GoogleLogin open the database once the user is signed in.
        DatabaseManager.initializeInstance(new DatabaseHelper(this));

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLogin(this));
        googleLogin = new GoogleLogin(this);

        findViewById(R.id.btn_facebook_login).setOnClickListener(this);
        findViewById(R.id.btn_google_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_facebook_login:
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
                break;
            case R.id.btn_google_login:
                googleLogin.getGoogleApiClient().connect();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands Facebook's sign-in result on to FacebookLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
