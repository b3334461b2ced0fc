/*
 * Robolectric tests of the GCM message handling and of the GCM registration done after boot and
 * after an app upgrade. Each message is built from key/value pairs and broadcast as a GCM RECEIVE
 * intent. The test then checks that the manifest's receiver started the expected service and calls
 * that service's onHandleIntent directly, so the handling has finished when the call returns.
 * Results are read back from the database, from Cache preferences and from the shadow
 * NotificationManager. Most tests first call signIn, which seeds a known state: one league,
 * matches 103 and 104, one bet, and ACCOUNT_ID with 100 credits and 3 points. The boot and upgrade
 * tests check the id that GoogleCloudMessaging registers: it is cached with the app version, and
 * the backend accepts it as the user's token.
 */
package com.brirarix.app.gcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.brirarix.app.AppTest;
import com.brirarix.app.R;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

public class GcmTest extends AppTest {

    /**
     * This is the action a GCM data message arrives with. receive also sets the category and
     * package to the app's own package so that the manifest's receiver picks it up.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final int VERSION = 40; // android:versionCode in the manifest

    @Test
    public void winMessageStoresTheResultAddsCreditsSetsPointsAndNotifies() {
        signIn();

        receive("type", "WIN_NOTIFICATION", "matchId", "103", "result", "1", "homeScore", "2",
                "awayScore", "1", "homeTeam", "Real", "awayTeam", "Barca", "credits", "40.5", "points", "7");

        // Only the message's match gets the result: 103 goes to result 1 and a score of 2-1, while
        // 104 keeps its NULLs.
        assertMatch(103, 1, 2, 1);
        assertMatch(104, null, null, null); // only the message's match changes
        // The seeded 100 credits plus the message's "40.5" give 140.5. The 0.001 tolerance absorbs
        // float rounding.
        assertEquals(140.5f, storedCredits(ACCOUNT_ID), 0.001);
        assertEquals(7, storedInt("SELECT points FROM appuser WHERE id=" + ACCOUNT_ID)); // set, not added
        // The notification is posted under the match id, so a second message about the same match
        // would replace it.
        Notification n = notifications().getNotification(103);
        assertEquals("You won 40.5 credits!", shadowOf(n).getContentTitle().toString());
        assertEquals("Real 2 - Barca 1", shadowOf(n).getContentText().toString());
        // The wake lock taken for the message is released once handling ends.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void lostMessageStoresTheResultKeepsCreditsAndTheDatabaseSurvivesItsExtraClose() {
        signIn(); // leaves the database's opens and closes balanced, so the extra close hits zero

        receive("type", "LOST_NOTIFICATION", "matchId", "104", "result", "2", "homeScore", "0",
                "awayScore", "3", "homeTeam", "Real", "awayTeam", "Barca", "credits", "30");

        assertMatch(104, 2, 0, 3); // db() still works after the surplus close
        // A LOST message carries 30 credits but leaves the seeded 100 untouched, unlike the WIN
        // message, which adds its amount.
        assertEquals(100f, storedCredits(ACCOUNT_ID), 0);
        assertEquals("You lost 30 credits", shadowOf(notifications().getNotification(104)).getContentTitle().toString());
    }

    @Test
    public void creditsMessagesAddUpAndShareOneNotification() {
        signIn();

        receive("type", "CREDITS", "credits", "25");
        receive("type", "CREDITS", "credits", "12.25");

        // The amounts accumulate: 100 + 25 + 12.25 = 137.25.
        assertEquals(137.25f, storedCredits(ACCOUNT_ID), 0.001);
        // The two CREDITS messages leave only one notification. Its text names the latest amount,
        // 12.25, not the running total.
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Fresh credits!", shadowOf(n).getContentTitle().toString());
        assertEquals("Here are 12.25 credits for you to bet with", shadowOf(n).getContentText().toString());
    }

    @Test
    public void generalMessageShowsItsTickerAsTitleAndItsText() {
        // No signIn is needed: a general message only reads its ticker and text extras.
        receive("type", "GENERAL_NOTIFICATION", "ticker", "New league", "text", "League 4 is open for bets");

        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("New league", shadowOf(n).getContentTitle().toString());
        assertEquals("League 4 is open for bets", shadowOf(n).getContentText().toString());
        assertEquals("League 4 is open for bets", shadowOf(n).getBigText().toString());
    }

    @Test
    public void notificationsFollowTheVibrateLightsAndSoundSettings() {
        receive("type", "GENERAL_NOTIFICATION", "ticker", "t", "text", "x"); // settings default to on
        Notification on = notifications().getAllNotifications().get(0);
        // With every setting on by default, the notification gets a 700 ms vibration pattern, the
        // light colour 0xffcccccc lit for 1000 ms, and the system's default notification sound.
        assertArrayEquals(new long[]{0, 700, 0}, on.vibrate);
        assertEquals(0xffcccccc, on.ledARGB);
        assertEquals(1000, on.ledOnMS);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, on.sound);

        // commit() writes the three preferences synchronously, so the next message already sees
        // them turned off.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_notifications_vibrate), false)
                .putBoolean(context.getString(R.string.pref_notifications_light), false)
                .putBoolean(context.getString(R.string.pref_notifications_sound), false).commit();
        receive("type", "GENERAL_NOTIFICATION", "ticker", "t", "text", "x");
        // get(0) is read as the second message's notification; the expected values come from the
        // settings turned off above.
        Notification off = notifications().getAllNotifications().get(0);
        assertArrayEquals(new long[]{0, 0, 0}, off.vibrate);
        assertEquals(0, off.ledOnMS);
        assertNull(off.sound);
    }

    @Test
    public void deleteMatchesKeepsLeaguesAndUsersAndDeleteTablesEmptiesAll() {
        signIn();

        receive("type", "DELETE_MATCHES");
        // The counts are in the order leagues, matches, bets, users. DELETE_MATCHES removes both
        // matches and the bet but keeps the league and the user.
        assertCounts(1, 0, 0, 1);
        assertEquals(ACCOUNT_ID, Cache.getUserId(context));

        receive("type", "DELETE_TABLES");
        assertCounts(0, 0, 0, 0);
        assertEquals(ACCOUNT_ID, Cache.getUserId(context)); // preferences are left alone
    }

    @Test
    public void clearGcmIdClearCacheAndWipeClearWhatTheySay() {
        signIn();
        // A known id is cached first, so that CLEAR_GCM_ID visibly clears it to an empty string.
        Cache.setGcmRegistrationId(context, "old-id");

        receive("type", "CLEAR_GCM_ID");
        assertEquals("", Cache.getGcmRegistrationId(context));
        assertEquals(ACCOUNT_ID, Cache.getUserId(context));

        receive("type", "CLEAR_CACHE");
        assertEquals("", Cache.getUserId(context));
        assertFalse(Cache.isAuthenticated(context));
        assertCounts(1, 2, 1, 1); // the tables are left alone

        // signIn can run a second time because its inserts are INSERT OR REPLACE. It restores the
        // user before WIPE clears both the preferences and every table.
        signIn();
        receive("type", "WIPE");
        assertEquals("", Cache.getUserId(context));
        assertCounts(0, 0, 0, 0);
    }

    @Test
    public void otherMessageTypesAndUnknownTypesChangeNothing() {
        signIn();

        // A message with a message_type of deleted_messages is ignored even though it carries type
        // WIPE. An unknown type is ignored even though it carries credits.
        receive("message_type", "deleted_messages", "type", "WIPE");
        receive("type", "NO_SUCH_TYPE", "credits", "50");

        assertCounts(1, 2, 1, 1);
        assertEquals(ACCOUNT_ID, Cache.getUserId(context));
        assertEquals(100f, storedCredits(ACCOUNT_ID), 0);
        assertEquals(0, notifications().size());
    }

    @Test
    public void bootRegistersTheGcmIdForTheCachedUserAndCachesIt() throws Exception {
        // FRIEND_ID is cached as the user, so the registration is sent for that user.
        Cache.setUserId(context, FRIEND_ID);

        boot();

        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The test calls register() itself and expects the id the service cached to equal what it
        // returns.
        String id = GoogleCloudMessaging.getInstance(context).register();
        assertEquals(id, Cache.getGcmRegistrationId(context));
        assertEquals(VERSION, Cache.getAppVersion(context));
        assertBackendToken(FRIEND_ID, id);
    }

    @Test
    public void upgradeRegistersTheIdAndSendsLocaleAndVersionButNotTheName() throws Exception {
        // The "fr" qualifier sets the locale the upgrade reports to the backend.
        RuntimeEnvironment.setQualifiers("fr");
        Cache.setUserId(context, FRIEND_ID);

        upgrade();

        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        String id = GoogleCloudMessaging.getInstance(context).register();
        assertEquals(id, Cache.getGcmRegistrationId(context));
        assertEquals(VERSION, Cache.getAppVersion(context));
        AppUser sent = RestServiceImpl.getAppUser(FRIEND_ID);
        assertEquals("fr", sent.locale);
        assertEquals(VERSION, sent.appVersion);
        // The name and credits read back are the ones the backend already held for FRIEND_ID. Per
        // the test's name, the upgrade sends the locale and version but not the name.
        assertEquals("Clara Vidal", sent.name);
        assertEquals(820f, sent.credits, 0);
        assertBackendToken(FRIEND_ID, id);
    }

    @Test
    public void bootAndUpgradeWithoutTheBackendKeepTheCachedIdAndVersion() {
        Cache.setUserId(context, FRIEND_ID);
        Cache.setGcmRegistrationId(context, "old-id");
        // The backend is stopped before both services run, so both registrations fail.
        backend.stop();

        boot();
        upgrade();

        assertEquals("old-id", Cache.getGcmRegistrationId(context));
        // After both failures the cached version reads Integer.MAX_VALUE rather than VERSION.
        assertEquals(Integer.MAX_VALUE, Cache.getAppVersion(context));
    }

    // ---- helpers ----

    /** Signs in ACCOUNT_ID with 100 credits and 3 points, a league, matches 103 and 104 and a bet. */
    private void signIn() {
        Cache.setUserId(context, ACCOUNT_ID);
        Cache.setAuthenticated(context, true);
        SQLiteDatabase db = db();
        // Every insert is INSERT OR REPLACE, so calling signIn again within one test overwrites
        // the rows instead of failing on duplicate keys.
        db.execSQL("INSERT OR REPLACE INTO league VALUES (1, 'League 1', 1)");
        db.execSQL("INSERT OR REPLACE INTO match (_id, home_team, home_team_id, away_team, away_team_id,"
                + " match_date, league_id) VALUES (103, 'Real', 1, 'Barca', 2, '2030-01-01', 1),"
                + " (104, 'Real', 1, 'Barca', 2, '2030-01-02', 1)");
        db.execSQL("INSERT OR REPLACE INTO bet VALUES (103, 1, 20)");
        db.execSQL("INSERT OR REPLACE INTO appuser VALUES ('" + ACCOUNT_ID + "', 'Paula Ferrer', 100, 3, NULL)");
        DatabaseManager.getInstance().closeDatabase(); // balanced, as the app's own users of the database
    }

    /** Sends a GCM data message through the manifest's receiver and hands it to the started service. */
    private void receive(String... extras) {
        Intent intent = new Intent(RECEIVE).addCategory(context.getPackageName()).setPackage(context.getPackageName());
        // The extras are read as alternating key and value. An odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // The service is only created, not started. Calling onHandleIntent on the test thread
        // makes the handling synchronous, so the assertions after receive see its results.
        Robolectric.buildService(GcmIntentService.class).create().get()
                .onHandleIntent(started(GcmIntentService.class, intent));
    }

    private void boot() {
        // This is the same pattern as receive, for the boot broadcast.
        Robolectric.buildService(BootIntentService.class).create().get()
                .onHandleIntent(started(BootIntentService.class, new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    private void upgrade() {
        // This is the same pattern as receive, for the broadcast sent when the app's package is
        // replaced.
        Robolectric.buildService(UpgradeIntentService.class).create().get()
                .onHandleIntent(started(UpgradeIntentService.class, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)));
    }

    /** Broadcasts the intent and answers the intent of the service it started, which must be of the given type. */
    private Intent started(Class<?> service, Intent broadcast) {
        context.sendBroadcast(broadcast);
        // Idling the main looper delivers the broadcast. The receiver's startService is recorded
        // by Robolectric rather than run, and getNextStartedService takes that record.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertNotNull("no service started", started);
        // The test fails if the broadcast started a different service, or none at all.
        assertEquals(service.getName(), started.getComponent().getClassName());
        return started;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The backend takes the id as the user's token and refuses another (it refuses 0 credits whatever the token). */
    private static void assertBackendToken(String userId, String id) {
        // A 204 means the backend accepted the id as the user's token. A refused call answers
        // null, which the second check expects for any other token.
        assertEquals(204, RestServiceImpl.giveFreeCredits(id, userId, 1f).getStatus());
        assertNull(RestServiceImpl.giveFreeCredits("other-id", userId, 1f));
    }

    private void assertMatch(long id, Integer result, Integer home, Integer away) {
        Cursor c = db().rawQuery("SELECT result, home_score, away_score FROM match WHERE _id=" + id, null);
        assertTrue(c.moveToFirst());
        // Each column is checked with isNull first, because getInt alone would not tell a NULL
        // from a stored 0. This lets an expected null compare against SQL NULL.
        assertEquals(result, c.isNull(0) ? null : c.getInt(0));
        assertEquals(home, c.isNull(1) ? null : c.getInt(1));
        assertEquals(away, c.isNull(2) ? null : c.getInt(2));
        c.close();
    }

    private int storedInt(String sql) {
        Cursor c = db().rawQuery(sql, null);
        // The query must return at least one row; only the first column of the first row is
        // returned.
        assertTrue(c.moveToFirst());
        int value = c.getInt(0);
        c.close();
        return value;
    }

    private void assertCounts(int leagues, int matches, int bets, int users) {
        assertEquals(leagues, count("league"));
        assertEquals(matches, count("match"));
        assertEquals(bets, count("bet"));
        assertEquals(users, count("appuser"));
    }
}
