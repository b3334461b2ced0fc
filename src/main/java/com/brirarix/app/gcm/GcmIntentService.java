/*
 * Handles incoming GCM data messages. Each message carries a type string in its extras, and
 * onHandleIntent routes it to a handler that updates local SQLite data, clears preferences or
 * posts a notification. The extras bundle is stored in a field before dispatch, and each handler
 * reads inputs such as matchId, credits or points from it. A win runs setMatchResult, updateUser
 * and the win notification in that order; a loss skips the user update. All notifications share
 * one builder setup, driven by user preferences, that opens MainActivity.
 */
package com.brirarix.app.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brirarix.app.MainActivity;
import com.brirarix.app.R;
import com.brirarix.app.data.DatabaseContract;
import com.brirarix.app.data.DatabaseHelper;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.Format;
import com.brirarix.app.util.Preferences;

public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();
    /**
     * Fixed notification ids, so a later general or credits notification replaces the earlier one
     * of its kind. Result notifications use the match id instead.
     */
    private static final Integer GENERAL_NOTIFICATION_ID = 1;
    private static final Integer EXTRA_CREDITS_ID = 2;

    // Notification Types
    private static final String TYPE_WIN_NOTIFICATION = "WIN_NOTIFICATION";
    /**
     * Compared against the type extra by exact, case-sensitive equals.
     */
    private static final String TYPE_LOST_NOTIFICATION = "LOST_NOTIFICATION";
    private static final String TYPE_GENERAL_NOTIFICATION = "GENERAL_NOTIFICATION";
    private static final String TYPE_DELETE_MATCHES = "DELETE_MATCHES";
    private static final String TYPE_CLEAR_CACHE = "CLEAR_CACHE";
    private static final String TYPE_WIPE = "WIPE";
    private static final String TYPE_DELETE_TABLES = "DELETE_TABLES";
    private static final String TYPE_CREDITS = "CREDITS";
    private static final String TYPE_CLEAR_GCM_ID = "CLEAR_GCM_ID";

    /**
     * Set at the start of each onHandleIntent call; the handlers read it, so they must only run
     * after that.
     */
    private Bundle extras;

    public GcmIntentService() {
        super(GcmIntentService.class.getSimpleName());
    }

    public GcmIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs before any handler opens the database through DatabaseManager.getInstance().
        DatabaseManager.initializeInstance(new DatabaseHelper(getApplicationContext()));
        extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        String messageType = gcm.getMessageType(intent);

        // A message with no extras goes straight to the cleanup below, and a missing or unknown
        // type likewise matches no branch.
        if (!extras.isEmpty()) {
            Log.i(TAG, "Received " + extras.toString());

            // Only regular data messages are handled; other GCM message types are ignored.
            if ("gcm".equals(messageType)) {
                String type = extras.getString("type");

                if(TYPE_WIN_NOTIFICATION.equals(type)) {
                    // Get update user credits and the match result.
                    setMatchResult();
                    // Runs after setMatchResult, which closes the database at its end, so
                    // updateUser opens it again.
                    updateUser();
                    showResultNotification(true);
                } else if(TYPE_LOST_NOTIFICATION.equals(type)) {
                    // Set the match result.
                    setMatchResult();
                    showResultNotification(false);
                } else if(TYPE_DELETE_MATCHES.equals(type)) {
                    // Delete all saved matches.
                    deleteMatches();
                } else if(TYPE_CLEAR_CACHE.equals(type)) {
                    // Clear all the saved SharedPreferences.
                    clearCache();
                } else if(TYPE_WIPE.equals(type)) {
                    // Clear the cache and delete the tables.
                    wipeApp();
                } else if(TYPE_DELETE_TABLES.equals(type)) {
                    // Delete the tables.
                    deleteTables();
                } else if(TYPE_CREDITS.equals(type)) {
                    // Add more credits for the user.
                    extraCredits();
                } else if(TYPE_GENERAL_NOTIFICATION.equals(type)) {
                    // Display a generic message.
                    showGeneralNotification();
                } else if(TYPE_CLEAR_GCM_ID.equals(type)) {
                    // Clear the GCM Registration ID
                    Cache.setGcmRegistrationId(getApplicationContext(), "");
                }
            }
        }

        DatabaseManager.getInstance().closeDatabase();
        // Releases the wake lock that GcmBroadcastReceiver took to start this service.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Sets the match result and the score.
     */
    private void setMatchResult() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // All values arrive as strings in the extras. The result and both scores must be decimal
        // integers, or parseInt throws NumberFormatException.
        String matchId = extras.getString("matchId");
        String matchResult = extras.getString("result");
        String homeScore = extras.getString("homeScore");
        String awayScore = extras.getString("awayScore");

        ContentValues contentValues = new ContentValues();

        contentValues.put(DatabaseContract.MatchEntry.RESULT, Integer.parseInt(matchResult));
        contentValues.put(DatabaseContract.MatchEntry.HOME_SCORE, Integer.parseInt(homeScore));
        contentValues.put(DatabaseContract.MatchEntry.AWAY_SCORE, Integer.parseInt(awayScore));

        // Matches the row by _ID against matchId as text; an unknown id updates no row.
        db.update(DatabaseContract.MatchEntry.TABLE_NAME, contentValues,
                DatabaseContract.MatchEntry._ID + "=?",
                new String[]{ matchId });

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Show when a user has won or lost a bet.
     *
     * @param isWinner whether you won the bet or not.
     */
    private void showResultNotification(boolean isWinner) {
        String matchId = extras.getString("matchId");
        String homeTeam = extras.getString("homeTeam");
        String awayTeam = extras.getString("awayTeam");
        // The credits extra is the amount shown in the title. For example, 50 on a win gives the
        // you_won text, the formatted 50, the credits text and an exclamation mark; the lost title
        // has no exclamation mark.
        float credits = Float.parseFloat(extras.getString("credits"));
        String homeScore = extras.getString("homeScore");
        String awayScore = extras.getString("awayScore");

        // For example "Home 2 - Away 1": home team and score, a dash, then away team and score.
        String contentText = String.format("%s %s - %s %s", homeTeam, homeScore, awayTeam, awayScore);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = buildNotification();
        notificationBuilder.setContentText(contentText);

        // Show won notification
        if(isWinner) {
            String ticker = String.format("%s!", getString(R.string.you_won));
            String contentTitle = String.format("%s %s %s!", getString(R.string.you_won),
                    Format.formatDecimal(credits), getString(R.string.credits));

            notificationBuilder.setTicker(ticker).setContentTitle(contentTitle);
        } else { // Show lost notification
            String contentTitle = String.format("%s %s %s", getString(R.string.you_lost),
                    Format.formatDecimal(credits), getString(R.string.credits));

            notificationBuilder.setTicker(getString(R.string.you_lost))
                    .setContentTitle(contentTitle);
        }

        // Using the match id as the notification id gives each match its own entry, and a second
        // message for the same match replaces it.
        notificationManager.notify(Integer.parseInt(matchId), notificationBuilder.build());
    }

    /**
     * Get and update the user credits and points.
     */
    private void updateUser() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String userId = Cache.getUserId(getApplicationContext());
        // Points are replaced by the message value, while credits are added: 100 stored plus 50 in
        // the message stores 150.
        int points = Integer.parseInt(extras.getString("points"));
        float credits = getUserCredits(db) + Float.parseFloat(extras.getString("credits"));

        ContentValues cv = new ContentValues();
        // The id is written back with its own value, so the row's key does not change.
        cv.put(DatabaseContract.AppUserEntry.ID, userId);
        cv.put(DatabaseContract.AppUserEntry.POINTS, points);
        cv.put(DatabaseContract.AppUserEntry.CREDITS, credits);

        db.update(DatabaseContract.AppUserEntry.TABLE_NAME, cv,
                DatabaseContract.AppUserEntry.ID + "=?", new String[]{userId});
    }

    /**
     * Retrieve a users current credits amount.
     *
     * @return the users amount of credits
     */
    private float getUserCredits(SQLiteDatabase db) {
        Cursor cursor = db.query(DatabaseContract.AppUserEntry.TABLE_NAME,
                new String[] {DatabaseContract.AppUserEntry.CREDITS},
                DatabaseContract.AppUserEntry.ID + "=?",
                new String[] {Cache.getUserId(getApplicationContext())},
                null, null, null, null);

        // Stays 0 when no row has the cached user id; callers then add to 0, and their update
        // matches no row.
        float userCredits = 0;
        if(cursor.moveToFirst()) {
            userCredits = cursor.getFloat(0);
        }
        cursor.close();

        return userCredits;
    }

    /**
     * Delete all the matches and the bets from the database.
     */
    private void deleteMatches() {
        Log.w(TAG, "Deleting matches and bets");
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Bets are deleted before matches; only rows are removed, and the tables remain.
        db.delete(DatabaseContract.BetEntry.TABLE_NAME, null, null);
        db.delete(DatabaseContract.MatchEntry.TABLE_NAME, null, null);
    }

    /**
     * Delete all the rows in every table.
     */
    private void deleteTables() {
        Log.w(TAG, "Deleting tables");
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Deletes rows only, so the schema stays, unlike DatabaseHelper.onUpgrade, which drops the
        // tables.
        db.delete(DatabaseContract.BetEntry.TABLE_NAME, null, null);
        db.delete(DatabaseContract.MatchEntry.TABLE_NAME, null, null);
        db.delete(DatabaseContract.LeagueEntry.TABLE_NAME, null, null);
        db.delete(DatabaseContract.AppUserEntry.TABLE_NAME, null, null);
    }

    /**
     * Clear the saved SharedPreferences.
     */
    private void clearCache() {
        Log.w(TAG, "Clearing Cache");
        // Clears every key in the default SharedPreferences; commit writes synchronously, which
        // suits this worker thread.
        PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).edit().clear().commit();
    }

    /**
     * Clear the saved SharedPreferences and delete all the rows in every table.
     */
    private void wipeApp() {
        clearCache();
        deleteTables();
    }

    /**
     * Add more credits to a user.
     */
    private void extraCredits() {
        // Adds the credits extra to the stored total, then notifies with the amount added rather
        // than the new total.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        float credits = Float.parseFloat(extras.getString("credits"));

        // Same add-to-stored pattern as updateUser: 200 stored plus 100 sent gives 300.
        float total = getUserCredits(db) + credits;

        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.AppUserEntry.CREDITS, total);

        db.update(DatabaseContract.AppUserEntry.TABLE_NAME, cv,
                DatabaseContract.AppUserEntry.ID + "=?",
                new String[]{ Cache.getUserId(getApplicationContext()) });

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = buildNotification();
        // The here_credits string is used as a format string that takes the formatted amount.
        notificationBuilder.setTicker(getString(R.string.fresh_credits) + "!")
                .setContentTitle(getString(R.string.fresh_credits) + "!")
                .setContentText(String.format(
                        getString(R.string.here_credits),
                        Format.formatDecimal(credits)));

        notificationManager.notify(EXTRA_CREDITS_ID, notificationBuilder.build());
    }

    /**
     * Send out a general message from Push.
     */
    private void showGeneralNotification() {
        // Either extra may be absent, in which case getString gives null.
        String ticker = extras.getString("ticker");
        String text = extras.getString("text");

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = buildNotification();
        // The ticker extra becomes the title, and BigTextStyle lets the full text show when the
        // notification is expanded.
        notificationBuilder.setContentTitle(ticker)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        notificationManager.notify(GENERAL_NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Builds the Notification General layout and design.
     *
     * @return The builder object to associate more settings with.
     */
    private NotificationCompat.Builder buildNotification() {
        // Define an Intent and an action to perform with it by another application.
        // In this case, note that FLAG_UPDATE_CURRENT means to return a specific PendingIntent.
        Intent resultIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        // Basic icon for the notification drawer
                        .setSmallIcon(R.mipmap.ic_football)
                        // Allow a user to click on the drawer notification to launch the app
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        // Set the vibrate pattern
                        .setVibrate(Preferences.getVibratePattern(getApplicationContext()));

        // Enable lights
        if(Preferences.getLights(getApplicationContext())) {
            // ARGB light colour 0xffcccccc, on for 1000 ms and off for 1000 ms, set only when the
            // lights preference is on.
            notificationBuilder.setLights(0xffcccccc, 1000, 1000);
        }
        // Enable the notification sound
        if(Preferences.getSound(getApplicationContext())) {
            // Uses the device's default notification sound, only when the sound preference is on.
            notificationBuilder.setSound(RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // A new builder is made for each notification; callers add the title, text and ticker
        // before calling build.
        return notificationBuilder;
    }
}
