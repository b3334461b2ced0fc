package com.brirarix.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.brirarix.app.IntroActivity;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.util.Cache;

/**
 * Signs a Google user in, as FacebookLogin does a Facebook one, once the client is connected.
 * Screens of a user already signed in connect the same kind of client only to reach the account.
 */
public class GoogleLogin implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = GoogleLogin.class.getSimpleName();

    private Activity context;
    private GoogleApiClient googleApiClient;

    public GoogleLogin(Activity context) {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(Plus.API)
                .build();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (Cache.isAuthenticated(context)) {
            return;
        }

        Log.d(TAG, "Google Authentication Successful");
        Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
        // No profile could be loaded, such as without a network, so no one is signed in.
        if (person == null) {
            Log.e(TAG, "Google Authentication - no profile");
            return;
        }
        Cache.setUserId(context, person.getId());
        Cache.setAuthenticated(context, true);
        persistAppUser(person);
        showIntro();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    private void persistAppUser(Person person) {
        AppUser appUser = new AppUser();
        appUser.id = person.getId();
        appUser.name = person.getDisplayName();
        appUser.profilePicUrl = person.getImage().getUrl();
        FacebookLogin.persistAppUser(context, appUser);
    }

    private void showIntro() {
        context.startActivity(new Intent(context, IntroActivity.class));
        context.finish();
    }
}
