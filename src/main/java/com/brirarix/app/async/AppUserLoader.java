/*
 * Loads the signed-in user's profile off the main thread. onStartLoading hands back any user
 * already loaded at once, and starts a background load when none is held or the content has
 * changed. loadInBackground asks the REST service for the user named by the cached user id. A
 * server copy is written over the local "appuser" row and returned; when the server gives back
 * null, the stored row is read instead, so the last known profile can still be shown.
 */
package com.brirarix.app.async;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.data.Projections;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

public class AppUserLoader extends AsyncTaskLoader<AppUser> {

    private static final String TAG = AppUserLoader.class.getSimpleName();

    /**
     * Last loaded user, which onStartLoading reuses to deliver without reloading. It stays null
     * until a load finishes, and also when neither the server nor the database had the user.
     */
    private AppUser appUser;

    public AppUserLoader(Context context) {
        super(context);
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (appUser != null) {
            deliverResult(appUser);
        }

        // takeContentChanged also clears the changed flag, so one content change leads to one
        // reload.
        if (takeContentChanged() || appUser == null) {
            forceLoad();
        }
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override
    public AppUser loadInBackground() {
        Log.d(TAG, "Loading App User");

        AppUser serverAppUser =  RestServiceImpl.getAppUser(Cache.getUserId(getContext()));

        if (serverAppUser != null) {

            /* Updating App User Information*/
            update(serverAppUser);
            appUser = serverAppUser;
        }
        else {
            appUser = queryAppUser();
        }

        return appUser;
    }

    /**
     * replace (INSERT OR REPLACE) swaps out a row whose key clashes with the new one instead of
     * failing the insert.
     */
    private void update(AppUser appUser) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", appUser.id);
        cv.put("name", appUser.name);
        cv.put("credits", appUser.credits);
        cv.put("points", appUser.points);
        cv.put("profile_pic_url", appUser.profilePicUrl);

        db.replace("appuser", null, cv);
    }

    private AppUser queryAppUser() {
        AppUser appUser = null;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = db.query("appuser",
                Projections.getAppUserProjection(),
                "id=?", new String[]{Cache.getUserId(getContext())},
                null, null, null);

        // Only the first matching row is read. With no row the method returns null, and
        // loadInBackground passes that on as the result.
        if (cursor.moveToFirst()) {
            appUser = new AppUser();
            appUser.id = cursor.getString(Projections.APPUSER_ID);
            appUser.name = cursor.getString(Projections.APPUSER_NAME);
            appUser.profilePicUrl = cursor.getString(Projections.APPUSER_PROFILE_PIC_URL);
            appUser.credits = cursor.getFloat(Projections.APPUSER_CREDITS);
            appUser.points = cursor.getInt(Projections.APPUSER_POINTS);
        }

        cursor.close();

        return appUser;
    }

}
