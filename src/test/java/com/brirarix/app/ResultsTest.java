/*
 * Checks the results tab, which lists the account's bets on finished matches, and the detail
 * screen for one result. The @Before method signs in as the account and runs the bets loader once,
 * so the local database holds the leagues, matches and bets the results are read from. The tests
 * find the list through resultsList and open a detail through openResult, which first sends the
 * match through a Parcel. Drawables are checked by the resource they were created from.
 */
package com.brirarix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirarix.app.async.BetsLoader;
import com.brirarix.app.async.ResultsLoader;
import com.brirarix.app.model.Match;
import com.brirarix.app.util.Cache;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ResultsTest extends AppTest {

    @Before
    public void signInWithSettledBets() {
        // The account bet on two finished matches: 101 won, 201 lost.
        Cache.setUserId(context, ACCOUNT_ID);
        Cache.setAuthenticated(context, true);
        // The load is called synchronously, so the rows are stored before any test reads them.
        new BetsLoader(context).loadInBackground();
    }

    @Test
    public void theResultsTabShowsSettledBetsNewestFirst() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = resultsList(home);
        // The account has only two settled bets, so a count of 2 means the list has loaded.
        waitFor(() -> list.getAdapter().getCount() == 2);

        View won = list.getAdapter().getView(0, null, list);
        assertEquals(context.getString(R.string.you_won) + " 64 " + context.getString(R.string.credits),
                ((TextView) won.findViewById(R.id.txt_credits_result)).getText().toString());
        assertEquals("2", ((TextView) won.findViewById(R.id.btn_bet_home)).getText().toString());
        View lost = list.getAdapter().getView(1, null, list);
        assertEquals(context.getString(R.string.you_lost) + " 30 " + context.getString(R.string.credits),
                ((TextView) lost.findViewById(R.id.txt_credits_result)).getText().toString());
    }

    @Test
    public void pullingToRefreshAfterTurningTheScreenReadsTheResultsAgain() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> resultsList(controller.get()).getAdapter().getCount() == 2);
        // The recreated activity has new fragments and views, so the list is looked up again and
        // waited on before the change.
        HomeActivity home = controller.recreate().get();
        ListView list = resultsList(home);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Deleting the lost bet's row leaves one settled bet, which only a fresh read of the
        // database can show.
        db().delete("bet", "match_id=201", null);

        // Every fragment of that type is refreshed, so the test does not depend on the fragment's
        // position in the manager.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResultFragment) {
                ((ResultFragment) fragment).onRefresh();
            }
        }

        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    private static ListView resultsList(Activity home) {
        // Scoping the search to the parent of the no-matches text picks the list beside it, not
        // the first view with that id in the window, which BetsTest reads as the bets list.
        return (ListView) ((View) home.findViewById(R.id.txt_no_matches).getParent()).findViewById(R.id.list_view_matches);
    }

    @Test
    public void theResultsLeaveOutMatchesWithoutAResultOrABet() {
        List<Match> results = new ResultsLoader(context).loadInBackground();

        assertEquals(2, results.size());
        // Results come back newest first, 101 before 201, the same order the tab shows.
        assertEquals(101L, (long) results.get(0).id);
        assertEquals(201L, (long) results.get(1).id);
    }

    @Test
    public void theResultDetailMarksAWonBet() {
        Activity detail = openResult(0);

        // On a won bet, the button of the prediction made gets the win drawable.
        assertEquals(R.drawable.round_button_win_light, background(detail, R.id.btn_bet_home));
    }

    @Test
    public void theResultDetailMarksALostBetAndTheRightResult() {
        Activity detail = openResult(1);

        assertEquals(R.drawable.round_button_lose_light, background(detail, R.id.btn_bet_home));
        // On a lost bet, the predicted button gets the lose drawable and the button of the actual
        // result gets the correct one.
        assertEquals(R.drawable.round_button_correct_light, background(detail, R.id.btn_bet_away));
    }

    private Activity openResult(int position) {
        Match match = new ResultsLoader(context).loadInBackground().get(position);
        // On a device the match reaches the screen through a Parcel.
        Parcel parcel = Parcel.obtain();
        match.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would read from the end
        // of what was written.
        parcel.setDataPosition(0);
        match = Match.CREATOR.createFromParcel(parcel);
        // The copy no longer needs the parcel, so recycle hands it back to the pool.
        parcel.recycle();
        Intent intent = new Intent(context, ResultDetailActivity.class)
                .putExtra(context.getString(R.string.extra_match), match);
        return Robolectric.buildActivity(ResultDetailActivity.class, intent).setup().get();
    }

    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
