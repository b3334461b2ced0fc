/*
 * Opens the profile screen for a user whose local row the test writes, then checks the figures,
 * badges, ranks and picture that arrive from the backend. It also covers the empty and failing
 * cases and the two ranking buttons. startProfile signs the user in and inserts the row before
 * building the activity, so the row is there when the screen starts. When a load ends with nothing
 * new on screen to wait for, the tests poll the loader manager's dump through loadersDelivered
 * instead of a view.
 */
package com.brirarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirarix.app.model.AppUser;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends AppTest {

    @Test
    public void theProfileShowsTheUsersFiguresOnceLoaded() throws Exception {
        // Name, points and credits come from the local row, the rest from the backend.
        Activity profile = startProfile(FRIEND_ID, "Clara", 13, 812.5f);
        // The profile layout becomes visible only once the backend's part has loaded, so the
        // assertions wait for it.
        waitFor(() -> profile.findViewById(R.id.layout_profile).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, profile.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Clara", text(profile, R.id.txt_user_name));
        assertEquals("13 points", text(profile, R.id.txt_user_points));
        assertEquals("812.5 credits", text(profile, R.id.txt_user_credits));
        // 50 on match 101 won at 1.6, 40 on match 202 lost, 30 + 60 on matches not played yet.
        assertEquals("Won\n1", text(profile, R.id.btn_won));
        assertEquals("Lost\n1", text(profile, R.id.btn_lost));
        // A stake of 50 won at 1.6 gives 50 × 1.6 = 80 credits won. The stake of 40 shows as lost,
        // and 30 + 60 = 90 stays in play.
        assertEquals("80 credits", text(profile, R.id.txt_won_credits));
        assertEquals("40 credits", text(profile, R.id.txt_lost_credits));
        assertEquals("90 credits", text(profile, R.id.txt_credits_in_play));
        assertEquals("# 1", text(profile, R.id.txt_rank_by_points));
        assertEquals("# 1", text(profile, R.id.txt_rank_by_credits));
        ImageView picture = profile.findViewById(R.id.profile_image);
        assertEquals(96, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void eachBadgeShowsItsImageOverItsName() throws Exception {
        Activity profile = startProfile(FRIEND_ID, "Clara Vidal", 12, 820f);
        LinearLayout badges = profile.findViewById(R.id.layout_badges);
        // Badges are added as child views after loading, so the test waits for all three before
        // reading them.
        waitFor(() -> badges.getChildCount() == 3);

        String[] names = {"Points Champion", "Credits Tycoon", "First Bet"};
        int[] images = {R.drawable.ic_footpaul_gold, R.drawable.ic_coin_gold, R.drawable.ic_badge_first_bet};
        for (int i = 0; i < 3; i++) {
            TextView badge = (TextView) badges.getChildAt(i);
            assertEquals(names[i], badge.getText().toString());
            // Index 1 of getCompoundDrawables is the top drawable, which is what places each image
            // above its name.
            assertEquals(images[i], shadowOf(badge.getCompoundDrawables()[1]).getCreatedFromResId());
        }
    }

    @Test
    public void aUserWithoutBadgesShowsNone() throws Exception {
        AppUser fresh = new AppUser();
        fresh.id = "2001";
        fresh.name = "Nora Lind";
        // The user is saved on the backend first, so its profile loads with no badges instead of
        // failing.
        assertNotNull(RestServiceImpl.saveAppUser(fresh));

        Activity profile = startProfile("2001", "Nora Lind", 0, 500f);
        waitFor(() -> loadersDelivered(profile));

        assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_profile).getVisibility());
        // A user with 0 points comes fourth by points here.
        assertEquals("# 4", text(profile, R.id.txt_rank_by_points));
        assertEquals(0, ((LinearLayout) profile.findViewById(R.id.layout_badges)).getChildCount());
    }

    @Test
    public void aProfileTheBackendCantGiveKeepsTheSpinner() throws Exception {
        // With the backend stopped, both loaders end with no data, which leaves the screen as it
        // started.
        backend.stop();

        Activity profile = startProfile(FRIEND_ID, "Clara Vidal", 12, 820f);
        waitFor(() -> loadersDelivered(profile));

        // The progress bar stays up and the profile stays hidden, since no result ever arrived to
        // replace them.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.layout_profile).getVisibility());
        assertEquals(0, ((LinearLayout) profile.findViewById(R.id.layout_badges)).getChildCount());
    }

    @Test
    public void theRankingButtonsOpenTheRankingByPointsOrByCredits() {
        Activity profile = startProfile(FRIEND_ID, "Clara Vidal", 12, 820f);
        String byPoints = context.getString(R.string.extra_compare_by_points);

        profile.findViewById(R.id.btn_ranking_points).performClick();
        Intent points = shadowOf(profile).getNextStartedActivity();
        profile.findViewById(R.id.btn_ranking_credits).performClick();
        Intent credits = shadowOf(profile).getNextStartedActivity();

        assertEquals(RankingActivity.class.getName(), points.getComponent().getClassName());
        // Each default given to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the assertion instead of passing by chance.
        assertTrue(points.getBooleanExtra(byPoints, false));
        assertEquals(RankingActivity.class.getName(), credits.getComponent().getClassName());
        assertFalse(credits.getBooleanExtra(byPoints, true));
    }

    /** Signs the user in with a local row, as sign-in leaves it, and opens the profile. */
    private Activity startProfile(String userId, String name, int points, float credits) {
        Cache.setUserId(context, userId);
        Cache.setAuthenticated(context, true);
        ContentValues row = new ContentValues();
        row.put("id", userId);
        row.put("name", name);
        row.put("points", points);
        row.put("credits", credits);
        row.put("profile_pic_url", "http://localhost:8080/pictures/" + userId + ".png");
        db().insert("appuser", null, row);
        // The row is inserted before the activity is built, since setup() takes the activity
        // through its creation and start, where the screen may read it.
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Whether the profile and badges loaders have both delivered their result, null or not, as the
     * LoaderManager's dump tells: a null result changes nothing on screen to wait for.
     */
    private static boolean loadersDelivered(Activity activity) {
        StringWriter dump = new StringWriter();
        activity.getLoaderManager().dump("", null, new PrintWriter(dump), null);
        String state = dump.toString();
        // A loader shows mDeliveredData only once it has data; the profile has two loaders.
        return state.split("mDeliveredData=true", -1).length - 1 == 2;
    }
}
