/*
 * Loads, off the main thread, the friends who have a bet on one match, with their profile
 * pictures. loadInBackground reads the local appuser rows other than the signed-in user and asks
 * the backend for each one's bets. It keeps the friends with a bet whose matchId equals the
 * loader's, then downloads a picture for each friend it kept. The friends field is rebuilt at the
 * start of each load and filled by the two private steps in that order, so pictures are fetched
 * only for friends already matched.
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
import com.brirarix.app.model.Bet;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FriendsInBetLoader extends AsyncTaskLoader<List<AppUser>> {

    private static final String TAG = FriendsInBetLoader.class.getSimpleName();

    private long matchId;
    private List<AppUser> friends;
    /** The last list delivered; friends is the list that a background load is still filling. */
    private List<AppUser> loadedFriends;

    public FriendsInBetLoader(Context context, Long matchId) {
        super(context);
        this.matchId = matchId;
    }

    /**
     * Hands back the last result at once when one exists. A new load starts when no result has
     * been delivered yet or a content change was flagged.
     */
    @Override
    protected void onStartLoading() {
        if (loadedFriends != null) {
            deliverResult(loadedFriends);
        }
        if (takeContentChanged() || loadedFriends == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<AppUser> data) {
        // Keeping the delivered list here lets onStartLoading hand it back when the loader
        // restarts, without querying again.
        loadedFriends = data;
        super.deliverResult(data);
    }

    @Override
    public List<AppUser> loadInBackground() {
        // Each load starts from a fresh list, so results from an earlier load never carry over.
        friends = new ArrayList<AppUser>();

        List<AppUser> dbFriends = loadFriends();
        getFriendsInBet(dbFriends);
        loadProfilePics();

        return friends;
    }

    /**
     * Each row becomes an AppUser with only id, name and picture URL set; an empty table gives an
     * empty list.
     */
    public List<AppUser> loadFriends() {
        Log.d(TAG, "Loading Friends");
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        List<AppUser> dbFriends = new ArrayList<AppUser>();

        //Filter AppUser logged in
        Cursor cursor = db.query("appuser", Projections.getAppUserProjection(),
                "id!=?",
                new String[] {Cache.getUserId(getContext())}, null, null, null);

        while (cursor.moveToNext()) {
            AppUser appUser = new AppUser();
            appUser.id = cursor.getString(Projections.APPUSER_ID);
            appUser.name = cursor.getString(Projections.APPUSER_NAME);
            appUser.profilePicUrl = cursor.getString(Projections.APPUSER_PROFILE_PIC_URL);
            dbFriends.add(appUser);
        }

        cursor.close();

        return dbFriends;
    }

    private void getFriendsInBet(List<AppUser> dbFriends) {
        for (AppUser friend : dbFriends) {
            // There is one backend call per friend, so a load costs as many requests as there are
            // stored friends.
            List<Bet> bets = RestServiceImpl.getBets(friend.id);
            for (Bet bet : bets) {
                if (bet.matchId == matchId) {
                    friends.add(friend);
                }
            }
        }
    }

    private void loadProfilePics() {
        for (AppUser friend : friends) {
            friend.profilePic = getProfilePicture(friend.profilePicUrl);
        }
    }

    /**
     * Returns null, after logging, when the URL is empty, malformed or cannot be read;
     * try-with-resources closes the stream on both paths.
     */
    private Bitmap getProfilePicture(String profilePicUrl) {
        try {
            if (!profilePicUrl.isEmpty()) {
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
}
