/*
 * Registers the device with Google Cloud Messaging and reports the registration to the backend
 * when no usable id is cached. doInBackground treats the cached id as missing when it is empty or
 * was stored under a different app version code. In that case it asks GCM for a new id and sends
 * it with the signed-in user id. onPostExecute caches the id and the current version code only
 * when the backend answers NO_CONTENT, so any other outcome leaves the cache as it was and the
 * next run starts over.
 */
package com.brirarix.app.async;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.HttpStatus;

import java.io.IOException;

import retrofit.client.Response;

public class GcmRegistrationTask extends AsyncTask<Void, Void, Response> {

    public static final String TAG = GcmRegistrationTask.class.getSimpleName();

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private Context context;
    /**
     * Shared between the two steps: doInBackground sets it and onPostExecute reads it again to
     * cache it.
     */
    String registrationId;

    public GcmRegistrationTask(Context context) {
        this.context = context;
    }

    protected Response doInBackground(Void... params) {
        Response response = null;
        registrationId = getCachedRegistrationId();

        // With a valid cached id nothing is sent and null is returned, which onPostExecute
        // ignores.
        if (registrationId.isEmpty()) {
            generateRegistrationId();
            response = sendRegistrationToServer();
        }

        return response;
    }

    @Override
    protected void onPostExecute(Response r) {
        if (r != null) {
            if (r.getStatus() == HttpStatus.NO_CONTENT) {
                Log.d(TAG, "Caching GCM Registration Id");
                Cache.setGcmRegistrationId(context, registrationId);
                Cache.setAppVersion(context, getAppVersion(context));
            }
        }
    }

    private String getCachedRegistrationId() {
        String registrationId = Cache.getGcmRegistrationId(context);

        if (registrationId.isEmpty()) {
            Log.w(TAG, "Registration not found.");
            return "";
        }

        // Example: an id stored under version code 3 is discarded once the installed build reports
        // 4, which forces a new registration.
        int registeredVersion = Cache.getAppVersion(context);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is rethrown unchecked, so a failed lookup of the app's own
            // package ends the task.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void generateRegistrationId() {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            registrationId = gcm.register(SENDER_ID);
        } catch (IOException ex) {
            // On failure registrationId keeps the empty value from the cache check, so
            // sendRegistrationToServer skips the request.
            Log.e(TAG, "GCM Registration Failed");
        }
    }

    private Response sendRegistrationToServer() {
        Response response = null;

        // With no logged-in user or no registration id, no request is sent and null is returned. A
        // null response leaves the cache unchanged, so the next run tries again.
        if (!Cache.getUserId(context).isEmpty() && registrationId != null && !registrationId.isEmpty()) {
            Log.i(TAG, "Sending GCM Registration to Server");
            response = RestServiceImpl.registerUser(Cache.getUserId(context), registrationId);
        }

        return response;
    }
}
