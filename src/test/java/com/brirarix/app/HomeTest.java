/*
 * Starts the home screen signed in as the friend account and checks several things: what it caches
 * about the user, its push registration, the leagues and matches it lists, its return to a given
 * league after a bet, and its menu. startHome builds the activity and blocks until the spinner
 * holds all four leagues, because they arrive asynchronously. Every test reads the screen only
 * after that.
 */
package com.brirarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.brirarix.app.model.Match;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    @Before
    public void signIn() {
        Cache.setUserId(context, FRIEND_ID);
        Cache.setAuthenticated(context, true);
    }

    /**
     * Passes the intent on so that a test can hand the activity extras, and returns only once four
     * leagues are listed.
     */
    private Activity startHome(Intent intent) throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        final Spinner spinner = (Spinner) home.findViewById(R.id.spinner_leagues);
        waitFor(() -> spinner.getCount() == 4);
        return home;
    }

    @Test
    public void homeCachesTheUserRegistersForPushAndListsTheLeaguesMatches() throws Exception {
        Activity home = startHome(null);
        // The registration id is obtained in the background, so the test waits for a non-empty
        // cached value before using it.
        waitFor(() -> !Cache.getGcmRegistrationId(context).isEmpty());

        assertEquals("Clara Vidal", Cache.getUserName(context));
        assertEquals(12, Cache.getUserPoints(context));
        assertEquals(820f, Cache.getUserCredits(context), 0);
        // The backend now takes the registration id as the user's token.
        assertNotNull(RestServiceImpl.giveFreeCredits(Cache.getGcmRegistrationId(context), FRIEND_ID, 5f));

        Spinner spinner = (Spinner) home.findViewById(R.id.spinner_leagues);
        // Position 0 is the first league, and the list shows its matches without any selection
        // being made.
        assertEquals("Primera División", spinner.getItemAtPosition(0));
        // The first league's upcoming matches, the user's bet marked; finished ones left out.
        ListView matches = (ListView) spinner.getRootView().findViewById(R.id.list_view_matches);
        assertEquals(3, matches.getAdapter().getCount());
        Match first = (Match) matches.getAdapter().getItem(0);
        assertEquals(103L, (long) first.id);
        assertEquals(1, (int) first.bet.prediction);
        assertEquals(30f, first.bet.stake, 0);
    }

    @Test
    public void theLeagueBetOnIsShownAgainAfterABet() throws Exception {
        Intent intent = new Intent(context, HomeActivity.class);
        // The value 2 is the spinner position of the league to show again; the test expects it
        // both selected and cached.
        intent.putExtra(context.getString(R.string.extra_league_after_bet), 2);

        Activity home = startHome(intent);

        Spinner spinner = (Spinner) home.findViewById(R.id.spinner_leagues);
        waitFor(() -> spinner.getSelectedItemPosition() == 2);
        ListView matches = (ListView) home.findViewById(R.id.list_view_matches);
        // Match 301 is the first match of the league at position 2, the same match BetsTest finds
        // there.
        assertEquals(301L, (long) ((Match) matches.getAdapter().getItem(0)).id);
        assertEquals(2, Cache.getLeagueSpinnerPosition(context));
    }

    @Test
    public void theMenuOpensTheProfileAndTheSettings() throws Exception {
        Activity home = startHome(null);

        shadowOf(home).clickMenuItem(R.id.action_profile);
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity hands back intents in the order they were started, so each click
        // is checked before the next one.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
