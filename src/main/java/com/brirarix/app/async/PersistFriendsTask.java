/*
 * Stores friend records in the local appuser table on a background thread. Each user in the first
 * list passed to execute is inserted only when no row with its id exists yet and it counts as an
 * app user. With a Facebook session every friend counts; otherwise the backend must return a user
 * for that id.
 */
package com.brirarix.app.async;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.data.Projections;
import com.brirarix.app.login.FacebookLogin;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.rest.RestServiceImpl;

import java.util.List;

public class PersistFriendsTask extends AsyncTask<List<AppUser>, Void, Void> {

    private static final String TAG = PersistFriendsTask.class.getSimpleName();

    /**
     * Opened once per run in doInBackground and used by every helper.
     */
    private SQLiteDatabase db;

    @Override
    protected Void doInBackground(List<AppUser>... lists) {
        db = DatabaseManager.getInstance().openDatabase();

        for (AppUser appUser : lists[0]) {
            persistAppUser(appUser);
        }

        return null;
    }

    private void persistAppUser(AppUser appUser) {
        // The local check runs first, so friends already stored cost no backend request.
        if (!userIsPersisted(appUser.id) && isAppUser(appUser.id)) {
            ContentValues cv = new ContentValues();
            cv.put("id", appUser.id);
            cv.put("name", appUser.name);
            cv.put("profile_pic_url", appUser.profilePicUrl);

            db.insert("appuser", null, cv);
        }
    }

    private boolean userIsPersisted(String appUserId) {
        Cursor cursor = db.query("appuser", Projections.getAppUserProjection(),
                "id=?", new String[]{appUserId}, null, null, null);
        // True when at least one row has this id.
        boolean userIsPersisted = cursor.moveToFirst();
        cursor.close();
        return userIsPersisted;
    }

    private boolean isAppUser(String appUserId) {
        if (!FacebookLogin.isLoggedIn()) {
            AppUser appUser = RestServiceImpl.getAppUser(appUserId);
            if (appUser == null) {
                return false;
            }
        }

        return true;
    }
}
