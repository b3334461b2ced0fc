/*
 * Checks the settings screen: the three notification switches, what Preferences reads from them,
 * and account deletion. signInWithData stores an account with a league, a match and a bet, and
 * confirmDeletion taps the delete preference and confirms its dialog. A deletion the backend
 * accepts must remove the account on the backend and empty the local tables. It must also clear
 * the cached sign-in, reset the preferences and restart at MainActivity with a cleared task. A
 * deletion the backend refuses must leave all of that in place.
 */
package com.brirarix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.facebook.AccessToken;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /**
     * Registered for the account by signIn; the refusal test caches a different token.
     */
    private static final String TOKEN = "token-1";

    @Test
    public void theNotificationSwitchesStartOn() {
        PreferenceFragment settings = startSettings();

        for (int key : new int[]{R.string.pref_notifications_vibrate, R.string.pref_notifications_light,
                R.string.pref_notifications_sound}) {
            assertTrue(switchFor(settings, key).isChecked());
        }
        assertTrue(Preferences.getVibrate(context));
        assertTrue(Preferences.getLights(context));
        assertTrue(Preferences.getSound(context));
        // With vibration on, the pattern's middle entry is 700; once it is turned off, all three
        // entries read 0.
        assertArrayEquals(new long[]{0, 700, 0}, Preferences.getVibratePattern(context));
    }

    @Test
    public void eachSwitchTurnedOffIsWhatPreferencesRead() {
        PreferenceFragment settings = startSettings();

        // Each switch is turned off in turn, and the checks in between show that only the
        // preference just changed reads false.
        switchFor(settings, R.string.pref_notifications_vibrate).setChecked(false);
        assertFalse(Preferences.getVibrate(context));
        assertArrayEquals(new long[]{0, 0, 0}, Preferences.getVibratePattern(context));
        assertTrue(Preferences.getLights(context));
        switchFor(settings, R.string.pref_notifications_light).setChecked(false);
        assertFalse(Preferences.getLights(context));
        assertTrue(Preferences.getSound(context));
        switchFor(settings, R.string.pref_notifications_sound).setChecked(false);
        assertFalse(Preferences.getSound(context));
    }

    @Test
    public void aFacebookUserIsDeletedEverywhereAndStartsOver() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken(ACCOUNT_ID));
        deleteAccountAndExpectAFreshStart();
    }

    @Test
    public void aGoogleUserIsDeletedOnceTheAccessIsRevoked() throws Exception {
        // No Facebook token is set here, so this runs the other sign-in's deletion path.
        deleteAccountAndExpectAFreshStart();
    }

    @Test
    public void aDeletionTheBackendRefusesChangesNothing() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken(ACCOUNT_ID));
        // The cached token differs from the registered one, which makes the backend refuse the
        // deletion.
        signInWithData("stale-token");
        PreferenceFragment settings = startSettings();

        confirmDeletion(settings);
        // The toast is the only sign that the refusal has been handled, so the test waits for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(context.getString(R.string.connection_issue), ShadowToast.getTextOfLatestToast());
        assertNotNull(RestServiceImpl.getAppUser(ACCOUNT_ID));
        assertEquals(1, count("appuser"));
        assertEquals(1, count("bet"));
        assertEquals(ACCOUNT_ID, Cache.getUserId(context));
        assertTrue(Cache.isAuthenticated(context));
        // The activity stays open and starts nothing, so the user remains on the settings.
        assertFalse(settings.getActivity().isFinishing());
        assertNull(shadowOf(settings.getActivity()).getNextStartedActivity());
    }

    private void deleteAccountAndExpectAFreshStart() throws Exception {
        signInWithData(TOKEN);
        PreferenceFragment settings = startSettings();
        Activity activity = settings.getActivity();
        // Sound is turned off before deleting, so the test can later see that the deletion turned
        // it back on.
        switchFor(settings, R.string.pref_notifications_sound).setChecked(false);

        confirmDeletion(settings);
        // The test waits for the activity to finish before checking what the deletion cleared.
        waitFor(activity::isFinishing);

        assertNull(RestServiceImpl.getAppUser(ACCOUNT_ID));
        for (String table : new String[]{"appuser", "league", "match", "bet"}) {
            assertEquals(table, 0, count(table));
        }
        assertEquals("", Cache.getUserId(context));
        assertFalse(Cache.isAuthenticated(context));
        // Sound reads true again, which shows that the deletion reset the preferences to their
        // defaults.
        assertTrue(Preferences.getSound(context));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Together these flags start the main screen in a new task with the old one cleared, so
        // back cannot return to the settings.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertNull(ShadowToast.getLatestToast());
    }

    /** The account on the backend, its token registered there and, locally, a bet on a match. */
    private void signInWithData(String cachedToken) {
        signIn(ACCOUNT_ID, TOKEN);
        Cache.setGcmRegistrationId(context, cachedToken);
        insert("appuser", "id", ACCOUNT_ID, "name", "Paula Ferrer", "credits", 500);
        insert("league", "_id", 1, "name", "Primera División", "relevance", 1);
        insert("match", "_id", 103, "home_team", "Betis", "home_team_id", 16107, "away_team", "Real Sociedad",
                "away_team_id", 16117, "match_date", "2030-01-01T20:00:00.000Z", "league_id", 1);
        insert("bet", "match_id", 103, "prediction", 1, "stake", 20);
    }

    private void insert(String table, Object... columns) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            // Every value is stored through String.valueOf, so each column receives text. The
            // array must hold name and value pairs, because an odd length throws on columns[i +
            // 1].
            row.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        // SQLiteDatabase.insert returns -1 when the row is rejected, so a bad row fails the test
        // right here.
        assertTrue(db().insert(table, null, row) != -1);
    }

    /** Opens the settings as a signed-in user, whose Google client then connects. */
    private PreferenceFragment startSettings() {
        Cache.setAuthenticated(context, true);
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings are a fragment placed in the activity's content view, which is where the
        // test looks them up.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private CheckBoxPreference switchFor(PreferenceFragment settings, int key) {
        return (CheckBoxPreference) settings.findPreference(context.getString(key));
    }

    private void confirmDeletion(PreferenceFragment settings) {
        Preference delete = settings.findPreference(context.getString(R.string.pref_delete_account));
        // Calling the listener directly runs the same code a tap would, which opens the
        // confirmation dialog.
        delete.getOnPreferenceClickListener().onPreferenceClick(delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure the latest dialog is the deletion's before its positive
        // button is pressed.
        assertEquals(context.getString(R.string.delete_account), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
