package com.brirarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirarix.app.model.Bet;
import com.brirarix.app.model.Match;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BetDetailTest extends AppTest {

    private static final String TOKEN = "token-1002";

    @Before
    public void signIn() {
        signIn(FRIEND_ID, TOKEN);
        Cache.setUserCredits(context, 820f);
        ContentValues cv = new ContentValues();
        cv.put("id", FRIEND_ID);
        cv.put("name", "Clara Vidal");
        cv.put("credits", 820f);
        db().insert("appuser", null, cv);
    }

    private Activity openBet(long matchId, int prediction) {
        return Robolectric.buildActivity(BetDetailActivity.class, betIntent(matchId, prediction)).setup().get();
    }

    /** The match as the Bets tab hands it on, with the user's bet merged. */
    private Intent betIntent(long matchId, int prediction) {
        Match match = null;
        for (Match m : RestServiceImpl.listMatches(matchId < 200 ? 1 : 2)) {
            if (m.id == matchId) {
                match = m;
            }
        }
        Bet bet = RestServiceImpl.getBet(FRIEND_ID, matchId);
        if (bet != null) {
            match.bet = bet;
        }
        return new Intent(context, BetDetailActivity.class)
                .putExtra(context.getString(R.string.extra_match), match)
                .putExtra(context.getString(R.string.extra_prediction), prediction);
    }

    /** Types the stake as a soft keyboard does, with no key events. */
    private static void typeStake(Activity detail, String stake) {
        ((EditText) detail.findViewById(R.id.edit_bet_stake)).setText(stake);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void possibleWinsAndCreditsFollowTheStakeAndThePrediction() {
        Activity detail = openBet(104, 1);

        typeStake(detail, "10");
        assertEquals("20", text(detail, R.id.txt_possible_wins));
        assertEquals("810 " + context.getString(R.string.credits), text(detail, R.id.txt_user_credits));

        detail.findViewById(R.id.btn_bet_tie).performClick();
        assertEquals("33", text(detail, R.id.txt_possible_wins));
        typeStake(detail, "2,5");
        assertEquals("8.25", text(detail, R.id.txt_possible_wins));
    }

    @Test
    public void aStakeMustBeAPositiveNumberWithinTheCredits() {
        Activity detail = openBet(104, 1);
        String[][] cases = {
                {"", context.getString(R.string.empty_stake)},
                {"ten", context.getString(R.string.stake_must_be_number)},
                {"0", context.getString(R.string.stake_positive_value)},
                {"820.5", context.getString(R.string.not_enough_credits)},
        };
        for (String[] stakeAndMessage : cases) {
            typeStake(detail, stakeAndMessage[0]);
            detail.findViewById(R.id.btn_place_bet).performClick();
            assertEquals(stakeAndMessage[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_place_bet).getVisibility());
        assertNull(RestServiceImpl.getBet(FRIEND_ID, 104L));
    }

    @Test
    public void aFinishedMatchTakesNoBet() {
        Activity detail = openBet(202, 1);

        assertFalse(detail.findViewById(R.id.btn_bet_home).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_place_bet).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_undo_bet).getVisibility());
    }

    @Test
    public void placingABetTakesTheStakeOnTheBackendAndHere() throws Exception {
        Cache.setLeagueSpinnerPosition(context, 0);
        Activity detail = openBet(104, 2);

        typeStake(detail, "19,5");
        detail.findViewById(R.id.btn_place_bet).performClick();
        waitFor(() -> count("bet") == 1);

        Bet sent = RestServiceImpl.getBet(FRIEND_ID, 104L);
        assertEquals(2, (int) sent.prediction);
        assertEquals(19.5f, sent.stake, 0);
        assertEquals(800.5f, RestServiceImpl.getAppUser(FRIEND_ID).credits, 0);
        assertEquals(800.5f, storedCredits(FRIEND_ID), 0);
        assertEquals(context.getString(R.string.bet_placed_successfully), ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.hasExtra(context.getString(R.string.extra_league_after_bet)));
    }

    @Test
    public void aBetTheBackendRefusesChangesNothingHere() throws Exception {
        Cache.setGcmRegistrationId(context, "not-the-token");
        Activity detail = openBet(104, 2);

        typeStake(detail, "20");
        detail.findViewById(R.id.btn_place_bet).performClick();
        waitFor(() -> context.getString(R.string.connection_issue).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, count("bet"));
        assertEquals(820f, storedCredits(FRIEND_ID), 0);
    }

    @Test
    public void undoingABetGivesTheStakeBack() throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("match_id", 103);
        cv.put("prediction", 1);
        cv.put("stake", 30f);
        db().insert("bet", null, cv);
        Activity detail = openBet(103, 1);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_undo_bet).getVisibility());

        detail.findViewById(R.id.btn_undo_bet).performClick();
        waitFor(() -> count("bet") == 0);

        assertNull(RestServiceImpl.getBet(FRIEND_ID, 103L));
        assertEquals(850f, RestServiceImpl.getAppUser(FRIEND_ID).credits, 0);
        assertEquals(850f, storedCredits(FRIEND_ID), 0);
        assertEquals(context.getString(R.string.bet_undone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsWhoBetOnTheMatchShowAndTellTheirBet() throws Exception {
        for (String friend : new String[]{"1003", "1004"}) {
            ContentValues cv = new ContentValues();
            cv.put("id", friend);
            cv.put("name", friend.equals("1003") ? "Martin Keller" : "Sofia Brandt");
            cv.put("profile_pic_url", "http://localhost:8080/pictures/" + friend + ".png");
            db().insert("appuser", null, cv);
        }
        final Activity detail = openBet(104, 1);
        final LinearLayout friends = (LinearLayout) detail.findViewById(R.id.layout_friends);
        waitFor(() -> friends.getChildCount() == 1);

        assertEquals("1003", friends.getChildAt(0).getContentDescription());
        friends.getChildAt(0).performClick();
        final ViewGroup toast = ((BetDetailActivity) detail).layoutToast;
        waitFor(() -> findText(toast).startsWith("Martin "));
        assertTrue(findText(toast), findText(toast).contains("25"));
        assertTrue(findText(toast), findText(toast).contains("tie"));
    }

    @Test
    public void aFriendShowsWhenTheScreenComesBackWhileThePictureLoads() throws Exception {
        byte[] picture = new URL("http://localhost:8080/pictures/1003.png").openStream().readAllBytes();
        CountDownLatch requested = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        ServerSocket pictures = new ServerSocket(0);
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = pictures.accept()) {
                        requested.countDown();
                        answer.await();
                        socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + picture.length
                                + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        socket.getOutputStream().write(picture);
                    }
                }
            } catch (Exception closed) {
            }
        }).start();
        ContentValues cv = new ContentValues();
        cv.put("id", "1003");
        cv.put("name", "Martin Keller");
        cv.put("profile_pic_url", "http://localhost:" + pictures.getLocalPort() + "/1003.png");
        db().insert("appuser", null, cv);
        ActivityController<BetDetailActivity> controller =
                Robolectric.buildActivity(BetDetailActivity.class, betIntent(104, 1)).setup();
        assertTrue(requested.await(10, TimeUnit.SECONDS)); // the friend's bet is found, the picture loads

        controller.pause().stop().restart().resume();
        answer.countDown();

        LinearLayout friends = (LinearLayout) controller.get().findViewById(R.id.layout_friends);
        waitFor(() -> friends.getChildCount() == 1);
        pictures.close();
    }

    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }

    @Test
    public void sharingWithGoogleSendsTheMatch() {
        Activity detail = openBet(104, 1);

        detail.findViewById(R.id.btn_share_friends).performClick();

        Intent share = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Sevilla vs Valencia"));
    }
}
