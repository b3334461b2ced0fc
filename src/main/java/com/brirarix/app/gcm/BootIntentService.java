/*
 * Runs after device boot to register with Google Cloud Messaging and send the new registration id,
 * with the cached user id, to the server. The id and the app version code are cached only when the
 * server answers 204 No Content. An IOException in the try block is logged and dropped. The wake
 * lock taken by BootReceiver is then released.
 */
package com.brirarix.app.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.HttpStatus;

import java.io.IOException;

import retrofit.client.Response;

public class BootIntentService extends IntentService {

    private static final String TAG = BootIntentService.class.getSimpleName();
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * No-argument constructor the system uses to create the service; the name labels the worker
     * thread.
     */
    public BootIntentService() {
        super(BootIntentService.class.getSimpleName());
    }

    public BootIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        Log.i(TAG, "Received Boot Broadcast");

        // The registration id is cached only after the server accepts it, so a failed upload
        // leaves the previously cached id in place.
        try {
            String regId = gcm.register(SENDER_ID);

            // Upload registration Id to the server
            Response response = RestServiceImpl.registerUser(Cache.getUserId(getApplicationContext()), regId);

            // Did the request succeed
            if(response != null && response.getStatus() == HttpStatus.NO_CONTENT) {
                // Cache the registration in device storage
                Log.d(TAG, "Caching GCM Registration Id");
                Cache.setGcmRegistrationId(getApplicationContext(), regId);
                Cache.setAppVersion(getApplicationContext(), getAppVersion());
            }

            Log.i(TAG, "GCM Registration ID Updated");
        } catch (IOException e) {
            Log.e(TAG, "GCM Registration Failed");
        }
        // Releases the wake lock that BootReceiver took to start this service.
        BootReceiver.completeWakefulIntent(intent);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            // versionCode is the integer build number from the manifest. Looking up this app's own
            // package cannot normally fail, so the checked exception becomes a RuntimeException.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

}
