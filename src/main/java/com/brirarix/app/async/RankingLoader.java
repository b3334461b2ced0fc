/*
 * Loads every user in the local appuser table, merged with backend data, for a ranking list. For
 * each row it fetches the backend user for that id and replaces its id, name and picture URL with
 * the local values. Users the backend does not return are left out, and pictures are then
 * downloaded for the users kept. The appUsers field is both the list being built and the cached
 * result that onStartLoading hands back.
 */
package com.brirarix.app.async;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.data.Projections;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.rest.RestServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RankingLoader extends AsyncTaskLoader<List<AppUser>> {

    private static final String TAG = RankingLoader.class.getSimpleName();

    private List<AppUser> appUsers;

    public RankingLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (appUsers != null) {
            deliverResult(appUsers);
        }
        if (takeContentChanged() || appUsers == null) {
            forceLoad();
        }
    }

    @Override
    public List<AppUser> loadInBackground() {
        Log.d(TAG, "Loading Friends");
        appUsers = new ArrayList<AppUser>();

        queryAppUsers();
        requestProfilePictures();

        return appUsers;
    }

    private void queryAppUsers() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // With no selection, the signed-in user's own row is included along with friends.
        Cursor cursor = db.query("appuser", Projections.getAppUserProjection(), null,
                null, null, null, null);

        while (cursor.moveToNext()) {
            // There is one backend request per stored row; fields not overwritten below keep the
            // backend object's values.
            AppUser appUser = RestServiceImpl.getAppUser(cursor.getString(Projections.APPUSER_ID));
            if (appUser != null) {
                appUser.id = cursor.getString(Projections.APPUSER_ID);
                appUser.name = cursor.getString(Projections.APPUSER_NAME);
                appUser.profilePicUrl = cursor.getString(Projections.APPUSER_PROFILE_PIC_URL);
                appUsers.add(appUser);
            }
        }

        cursor.close();
    }

    private void requestProfilePictures() {
        for (AppUser appUser : appUsers) {
            try {
                // A user whose URL is malformed or unreadable keeps a null picture, and the loop
                // moves on to the next user.
                URL url = new URL(appUser.profilePicUrl);
                try (InputStream in = url.openConnection().getInputStream()) {
                    appUser.profilePic = BitmapFactory.decodeStream(in);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "BAD URL: " + appUser.profilePicUrl);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
