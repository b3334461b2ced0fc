/*
 * Checks that loading the bets fills the local database with leagues, matches and bets, and that
 * the same lists come back from that database once the backend is stopped. A second test turns the
 * home screen and changes league. It then adds a bet row straight to the database and refreshes
 * the bets fragment, so the bet must appear while the spinner keeps its selection. Both tests run
 * signed in as the friend account, which the @Before method writes to the cache before each test.
 */
package com.brirarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.Spinner;

import com.brirarix.app.async.BetsLoader;
import com.brirarix.app.model.LeagueAndMatches;
import com.brirarix.app.model.Match;
import com.brirarix.app.util.Cache;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BetsTest extends AppTest {

    @Before
    public void signIn() {
        Cache.setUserId(context, FRIEND_ID);
        Cache.setAuthenticated(context, true);
    }

    @Test
    public void theLeaguesMatchesAndBetsAreStoredAndReadBackWithoutTheBackend() {
        // loadInBackground runs synchronously on the test thread, so the table counts below
        // already hold when it returns.
        List<LeagueAndMatches> fetched = new BetsLoader(context).loadInBackground();

        assertEquals(4, count("league"));
        assertEquals(16, count("match"));
        assertEquals(4, count("bet"));
        // With the backend stopped, the second load can only get its lists from the rows the first
        // load stored.
        backend.stop();
        List<LeagueAndMatches> stored = new BetsLoader(context).loadInBackground();

        // Both lists must pass the same checks, so the stored copy must keep the league order, the
        // match order and the bet fields of the fetched one.
        for (List<LeagueAndMatches> leagues : List.of(fetched, stored)) {
            assertEquals(4, leagues.size());
            assertEquals("Champions League", leagues.get(2).league.name);
            List<Match> matches = leagues.get(2).getMatches();
            assertEquals(3, matches.size());
            assertEquals(301L, (long) matches.get(0).id);
            assertEquals(60f, matches.get(0).bet.stake, 0);
            assertEquals(1, (int) matches.get(0).bet.prediction);
            // The second match must still carry a bet object here; only its prediction is null.
            assertNull(matches.get(1).bet.prediction);
        }
    }

    /**
     * Runs after every test, so the property the refresh test sets does not leak into later tests,
     * even when that test fails.
     */
    @After
    public void restoreRobolectricSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void pullingToRefreshAfterTurningTheScreenShowsNewBetsInTheSameLeague() throws Exception {
        // The spinner reports a selection after its layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> ((Spinner) controller.get().findViewById(R.id.spinner_leagues)).getCount() == 4);
        // recreate() destroys and rebuilds the activity as a screen turn does, so the spinner and
        // the list are looked up again on the new instance.
        FragmentActivity home = controller.recreate().get();
        final Spinner spinner = (Spinner) home.findViewById(R.id.spinner_leagues);
        waitFor(() -> spinner.getCount() == 4);
        spinner.setSelection(1);
        final ListView matches = (ListView) home.findViewById(R.id.list_view_matches);
        waitFor(() -> ((Match) matches.getAdapter().getItem(0)).id == 203L);
        ContentValues cv = new ContentValues();
        cv.put("match_id", 203);
        cv.put("prediction", 0);
        cv.put("stake", 15f);
        // The bet goes straight into the table, so only a reload from the database can bring it to
        // the list.
        db().insert("bet", null, cv);

        // The first fragment the manager holds is taken to be the bet fragment.
        BetFragment bets = (BetFragment) home.getSupportFragmentManager().getFragments().get(0);
        bets.onRefresh();

        // The wait is on the prediction, not the count, because the same match sits at position 0
        // before and after the refresh.
        waitFor(() -> ((Match) matches.getAdapter().getItem(0)).bet.prediction != null);
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(15f, ((Match) matches.getAdapter().getItem(0)).bet.stake, 0);
    }
}
