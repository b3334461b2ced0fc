/*
 * Re-registers the device with Google Cloud Messaging when UpgradeReceiver starts this service,
 * then reports the new registration id to the backend for the cached user. Only after the backend
 * answers with no content are the id and the current version code cached, and the user's version
 * and language sent on. The wake lock taken for the start is released once registerGCM returns.
 */
package com.brirarix.app.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.HttpStatus;

import java.io.IOException;

import retrofit.client.Response;

public class UpgradeIntentService extends IntentService {

    private static final String TAG = UpgradeIntentService.class.getSimpleName();
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public UpgradeIntentService() {
        super(UpgradeIntentService.class.getSimpleName());
    }

    public UpgradeIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "Received Upgrade Broadcast");
        registerGCM();
        // Releases the wake lock that UpgradeReceiver took to start this service.
        UpgradeReceiver.completeWakefulIntent(intent);
    }

    private void registerGCM() {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        try {
            // register blocks on the network; an IOException here skips the backend call and
            // leaves the cached id as it was, and the catch below only logs it.
            String gcmRegistrationId = gcm.register(SENDER_ID);

            String userId = Cache.getUserId(getApplicationContext());
            // With no cached user id, for example before any sign-in, the new registration id is
            // neither sent nor cached.
            if (userId != null && !userId.isEmpty()) {
                Response response = RestServiceImpl.registerUser(Cache.getUserId(getApplicationContext()), gcmRegistrationId);
                // A null response or any status other than no content leaves the cache untouched
                // and skips the sync.
                if (response != null && response.getStatus() == HttpStatus.NO_CONTENT) {
                    Log.d(TAG, "Caching GCM Registration Id");
                    Cache.setGcmRegistrationId(getApplicationContext(), gcmRegistrationId);
                    Cache.setAppVersion(getApplicationContext(), getAppVersion());
                    syncLocaleAndVersion();

                    Log.i(TAG, "GCM Registration ID Updated");
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, "GCM Registration Failed");
        }
    }

    private void syncLocaleAndVersion() {
        AppUser appUser = new AppUser();
        appUser.id = Cache.getUserId(getApplicationContext());
        appUser.appVersion = getAppVersion();
        // Only the language code of the configured locale is sent, such as "es", without a country
        // part.
        appUser.locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        if (appUser.id != null && !appUser.id.isEmpty()) {
            RestServiceImpl.saveAppUser(appUser);
        }
    }

    /**
     * Looks up the version code of this app's own package; NameNotFoundException is rethrown
     * unchecked, so it escapes registerGCM, which catches only IOException.
     */
    private int getAppVersion() {
        try {
            Context context = getApplicationContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
