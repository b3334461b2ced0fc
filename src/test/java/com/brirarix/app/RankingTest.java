/*
 * Checks the friends ranking screen, ordered by points or by credits with the signed-in account's
 * row highlighted, and the credits granted after a Google or Facebook share. Before each test the
 * account and four friends are stored locally without friend figures, so the figures shown come
 * from the backend. startRanking waits until the list shows and the progress bar has gone, and
 * shareWithGoogle answers the share screen with a chosen result. waitForStartedTasks lets a test
 * assert on a share that changes nothing visible. Rows are read by asking the adapter for fresh
 * views.
 */
package com.brirarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RankingTest extends AppTest {

    /**
     * Passed to signIn and to giveFreeCredits; the refusal test caches a different token instead.
     */
    private static final String TOKEN = "token-1";

    /**
     * The account signed in with its friends stored, as sign-in leaves them: no friend figures.
     * They are stored in neither ranking's order, so that an unsorted list shows.
     */
    @Before
    public void signInWithFriends() {
        signIn(ACCOUNT_ID, TOKEN);
        // Only the account gets a credit figure, 500, which the share tests expect to grow to 530.
        storeUser(ACCOUNT_ID, "Paula Ferrer", 500f);
        // A null credits value goes into the row as SQL NULL, so these rows hold only names and
        // picture URLs.
        storeUser("1005", "Jonas Pereira", null);
        storeUser("1004", "Sofia Brandt", null);
        storeUser("1003", "Martin Keller", null);
        storeUser("1002", "Clara Vidal", null);
    }

    @Test
    public void theRankingIsByPointsWithTheSignedInUserHighlighted() throws Exception {
        // Adds 400 credits to the account, 500 + 400 = 900, so it leads by credits while staying
        // low by points.
        makeTheAccountTheRichest();

        ListView list = startRanking(new Intent(context, RankingActivity.class)).findViewById(R.id.list_friends);

        // Paula and Jonas both have 0 points and keep the order they were stored in.
        assertNames(list, "Clara Vidal", "Martin Keller", "Sofia Brandt", "Paula Ferrer", "Jonas Pereira");
        View first = row(list, 0);
        assertEquals("1", text(first, R.id.txt_friend_position));
        assertEquals("12 points", text(first, R.id.txt_friend_points));
        assertEquals("820 credits", text(first, R.id.txt_friend_credits));
        // This figure can only come from the backend, because the stored friend rows hold no
        // credits.
        assertEquals("655.5 credits", text(row(list, 1), R.id.txt_friend_credits));
        // Only the signed-in user's row is highlighted.
        View paula = row(list, 3);
        // The highlight is the app's background colour behind the row, with the name in white;
        // other rows keep a null background.
        assertEquals(context.getColor(R.color.background), ((ColorDrawable) paula.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) paula.findViewById(R.id.txt_friend_name)).getCurrentTextColor());
        assertNull(first.getBackground());
    }

    @Test
    public void theRankingIsByCreditsWhenAskedSo() throws Exception {
        makeTheAccountTheRichest();
        Intent intent = new Intent(context, RankingActivity.class)
                .putExtra(context.getString(R.string.extra_compare_by_points), false);

        ListView list = startRanking(intent).findViewById(R.id.list_friends);

        assertNames(list, "Paula Ferrer", "Clara Vidal", "Martin Keller", "Sofia Brandt", "Jonas Pereira");
        assertEquals("900 credits", text(row(list, 0), R.id.txt_friend_credits));
    }

    @Test
    public void aUserTheBackendDoesntKnowIsLeftOut() throws Exception {
        // The extra row has an id the backend returns nothing for, and the list must still hold
        // the same five users.
        storeUser("9999", "Gone Friend", null);

        ListView list = startRanking(new Intent(context, RankingActivity.class)).findViewById(R.id.list_friends);

        assertNames(list, "Clara Vidal", "Martin Keller", "Sofia Brandt", "Paula Ferrer", "Jonas Pereira");
    }

    @Test
    public void aSentGoogleShareGrants30Credits() throws Exception {
        Activity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();

        Intent share = shareWithGoogle(ranking, Activity.RESULT_OK);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must carry a store details link with the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.brirarix.app"));

        // The 500 stored credits plus the 30 granted make 530; the test polls because the grant
        // runs in the background.
        waitFor(() -> storedCredits(ACCOUNT_ID) == 530f);
        assertEquals(530f, RestServiceImpl.getAppUser(ACCOUNT_ID).credits, 0);
        assertEquals("You got 30.0 extra credits!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ranking.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aCancelledGoogleShareGrantsNothing() throws Exception {
        Activity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();

        shareWithGoogle(ranking, Activity.RESULT_CANCELED);
        // A cancelled share changes nothing to wait for, so the test drains the tasks started so
        // far before asserting.
        waitForStartedTasks();

        assertEquals(View.GONE, ranking.findViewById(R.id.progress_bar).getVisibility());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(500f, storedCredits(ACCOUNT_ID), 0);
        assertEquals(500f, RestServiceImpl.getAppUser(ACCOUNT_ID).credits, 0);
    }

    @Test
    public void aFacebookShareGrants30CreditsWhenTheDialogReportsIt() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken(ACCOUNT_ID));
        Activity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();

        ranking.findViewById(R.id.btn_share).performClick();

        // With a Facebook token current, the share starts no activity, and the grant must still
        // arrive.
        assertNull(shadowOf(ranking).getNextStartedActivity());
        waitFor(() -> storedCredits(ACCOUNT_ID) == 530f);
        assertEquals(530f, RestServiceImpl.getAppUser(ACCOUNT_ID).credits, 0);
    }

    @Test
    public void creditsTheBackendRefusesAreNotAdded() throws Exception {
        // A cached token other than the one the account registered makes the backend refuse the
        // grant.
        Cache.setGcmRegistrationId(context, "stale-token");
        Activity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();

        shareWithGoogle(ranking, Activity.RESULT_OK);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The refusal shows the connection-issue toast, and neither the local credits nor the
        // backend credits change.
        assertEquals(context.getString(R.string.connection_issue), ShadowToast.getTextOfLatestToast());
        assertEquals(500f, storedCredits(ACCOUNT_ID), 0);
        assertEquals(500f, RestServiceImpl.getAppUser(ACCOUNT_ID).credits, 0);
    }

    /** Paula, with the fewest points, gets the most credits (900), so that the two orders differ. */
    private static void makeTheAccountTheRichest() {
        assertNotNull(RestServiceImpl.giveFreeCredits(TOKEN, ACCOUNT_ID, 400f));
    }

    private void storeUser(String id, String name, Float credits) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("name", name);
        row.put("credits", credits);
        row.put("profile_pic_url", "http://localhost:8080/pictures/" + id + ".png");
        db().insert("appuser", null, row);
    }

    private static Activity startRanking(Intent intent) throws Exception {
        Activity ranking = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
        // The list becomes visible once the ranking has loaded, and by then the progress bar must
        // be gone.
        waitFor(() -> ranking.findViewById(R.id.list_friends).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ranking.findViewById(R.id.progress_bar).getVisibility());
        return ranking;
    }

    /** Taps share as a Google user and answers the share screen with the result given. */
    private static Intent shareWithGoogle(Activity ranking, int result) {
        ranking.findViewById(R.id.btn_share).performClick();
        // The progress bar shows while the share is pending, before any result comes back.
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.progress_bar).getVisibility());
        // getNextStartedActivityForResult takes the share intent the click started, and
        // receiveResult then answers it as the share screen would.
        Intent share = shadowOf(ranking).getNextStartedActivityForResult().intent;
        shadowOf(ranking).receiveResult(share, result, null);
        return share;
    }

    /**
     * Waits until the tasks started so far have finished: they run one after another on AsyncTask's
     * serial executor, so a marker queued behind them runs last.
     */
    private static void waitForStartedTasks() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // This marker is queued on the same serial executor, so it can only run after every task
        // already queued there.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        // Idling the main looper then runs whatever the finished tasks posted back to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNames(ListView list, String... names) {
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(list, i), R.id.txt_friend_name));
        }
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so each call reflects the
        // adapter's current data without any layout of the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
