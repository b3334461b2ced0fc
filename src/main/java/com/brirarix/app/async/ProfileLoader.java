/*
 * Builds the signed-in user's profile off the main thread by joining backend and local data.
 * setupProfile fetches the Profile from the backend for the cached user id. It then overwrites the
 * name, points and credits with values from the local appuser row and downloads the picture from
 * that row's URL. The profile field doubles as the cached result that onStartLoading hands back;
 * when the backend returns null, the load delivers null and the next start loads again.
 */
package com.brirarix.app.async;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.data.Projections;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.model.Profile;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ProfileLoader extends AsyncTaskLoader<Profile> {

    private static final String TAG = ProfileLoader.class.getSimpleName();

    private Profile profile;

    public ProfileLoader(Context context) {
        super(context);
    }

    /**
     * Hands back the cached profile, and reloads only when none is held or content has changed.
     */
    @Override
    protected void onStartLoading() {
        if (profile != null) {
            deliverResult(profile);
        }
        if (takeContentChanged() || profile == null) {
            forceLoad();
        }
    }

    @Override
    public Profile loadInBackground() {
        setupProfile();
        return profile;
    }

    private void setupProfile() {
        profile = RestServiceImpl.getProfile(Cache.getUserId(getContext()));

        if (profile != null) {
            AppUser appUser = queryAppUser();
            // Local values replace anything the backend sent for these fields.
            profile.profilePic = getProfilePicture(appUser.profilePicUrl);
            profile.name = appUser.name;
            profile.points = appUser.points;
            profile.credits = appUser.credits;
        }
    }

    /**
     * Returns null, after logging, for a null, empty, malformed or unreadable URL.
     */
    private Bitmap getProfilePicture(String profilePicUrl) {
        try {
            if (profilePicUrl != null && !profilePicUrl.isEmpty()) {
                URL url = new URL(profilePicUrl);
                try (InputStream in = url.openConnection().getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    private AppUser queryAppUser() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("appuser", Projections.getAppUserProjection(),
                "id=?", new String[]{Cache.getUserId(getContext())},
                null, null, null);

        AppUser appUser = null;
        // Only the first matching row is read; with no row the method returns null.
        if (cursor.moveToFirst()) {
            appUser = new AppUser();
            appUser.name = cursor.getString(Projections.APPUSER_NAME);
            appUser.credits = cursor.getFloat(Projections.APPUSER_CREDITS);
            appUser.points = cursor.getInt(Projections.APPUSER_POINTS);
            appUser.profilePicUrl = cursor.getString(Projections.APPUSER_PROFILE_PIC_URL);
        }
        cursor.close();

        return appUser;
    }
}
