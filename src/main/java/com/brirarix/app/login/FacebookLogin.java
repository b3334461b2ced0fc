/*
 * Handles the result of a Facebook login. With an unexpired token it caches the user id and
 * signed-in flag, opens IntroActivity and finishes the login activity, while a Graph request for
 * the user's id, name and large picture runs in the background. When that request returns, the
 * JSON is parsed into an AppUser and, if no local row matches the cached user id, stored in the
 * local appuser table and through PersistAppUserTask. Cancel does nothing and errors are only
 * logged.
 */
package com.brirarix.app.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.brirarix.app.IntroActivity;
import com.brirarix.app.async.PersistAppUserTask;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.data.Projections;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.util.Cache;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin implements FacebookCallback<LoginResult> {

    private static final String TAG = FacebookLogin.class.getSimpleName();

    private Activity context;

    public FacebookLogin(Activity context) {
        this.context = context;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d(TAG, "Facebook Authentication Successful");
        // An expired token does nothing at all: no caching, no Graph request and no navigation.
        if (!loginResult.getAccessToken().isExpired()) {
            // appUserExists later queries by this cached id, not by the id in the Graph response.
            cacheUser(loginResult);
            requestFacebookUser(loginResult.getAccessToken());
            // Navigation does not wait for the Graph request, so this activity may already be
            // finished when persistAppUser receives it.
            showHome();
        }
    }

    private void showHome() {
        Intent intent = new Intent(context, IntroActivity.class);
        context.startActivity(intent);
        context.finish();
    }

    private void cacheUser(LoginResult loginResult) {
        Cache.setUserId(context, loginResult.getAccessToken().getUserId());
        Cache.setAuthenticated(context, true);
    }

    private void requestFacebookUser(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphJsonCallback());

        Bundle parameters = new Bundle();
        // The picture field comes back nested as picture.data.url, the path buildAppUser reads.
        parameters.putString("fields", "id, name, picture.type(large)");
        request.setParameters(parameters);

        request.executeAsync();
    }

    /**
     * Any missing field throws JSONException, which the callback logs, so nothing is persisted.
     */
    private AppUser buildAppUser(JSONObject jsonObject) throws JSONException {
        AppUser appUser = new AppUser();
        appUser.id = jsonObject.getString("id");
        appUser.name = jsonObject.getString("name");
        appUser.profilePicUrl = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");

        return appUser;
    }

    /** Stores a user signed in for the first time, here and on the backend, with 500 credits. */
    static void persistAppUser(Activity context, AppUser appUser) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // When a row already exists, neither the local insert nor the backend task runs, so an
        // existing user's stored credits stay as they are.
        if (!appUserExists(context)) {
            Log.d(TAG, "Persisting User Data");
            new PersistAppUserTask(context).execute(appUser);

            ContentValues cv = new ContentValues();
            cv.put("id", appUser.id);
            cv.put("name", appUser.name);
            cv.put("profile_pic_url", appUser.profilePicUrl);
            cv.put("credits", 500F);
            db.insert("appuser", null, cv);
        }
    }

    private static boolean appUserExists(Activity context) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("appuser", Projections.getAppUserProjection(), "id=?", new String[] { Cache.getUserId(context) }, null, null, null);
        // moveToFirst is true only when at least one row matched the id.
        boolean appUserExists = cursor.moveToFirst();
        cursor.close();
        return appUserExists;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException e) {
        Log.e(TAG, "Facebook Authentication - " + e.getMessage(), e);
    }

    /**
     * Reads the SDK's current token, not the flag that cacheUser stores.
     */
    public static boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }

    private class GraphJsonCallback implements GraphRequest.GraphJSONObjectCallback {
        @Override
        public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
            // A failed request, such as one without a network, brings no JSON object.
            if (graphResponse.getJSONObject() == null) {
                Log.e(TAG, "Facebook GraphRequest - no user in the response");
                return;
            }
            try {
                AppUser appUser = buildAppUser(graphResponse.getJSONObject());
                persistAppUser(context, appUser);
            } catch (JSONException e) {
                Log.e(TAG, "Facebook GraphRequest - " + e.getMessage());
            }
        }
    }
}
