/*
 * Robolectric tests of the sign-in flow, run against the backend and the cached state kept by the
 * AppTest base. MainActivity decides at start-up from Cache's authenticated flag whether to show
 * the two sign-in buttons or go straight to HomeActivity. A button click signs in asynchronously,
 * so the tests poll with waitFor until the user reaches the backend or the rollback ends. Only
 * then do they check Cache, the local database and the next activity. IntroActivity is tested on
 * its own, with the signed-in user already cached, for storing friends and moving on to
 * HomeActivity.
 */
package com.brirarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.facebook.AccessToken;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTest {

    @Test
    public void signedOutStartShowsTheSignInButtons() {
        // setup() drives the activity through create, start and resume. With nothing cached it
        // stays on the sign-in screen, so it is not finishing.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_facebook_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_google_login).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void signedInStartGoesHome() {
        // The flag has to be set before the activity is built, because the routing is checked on
        // the activity's own start-up.
        Cache.setAuthenticated(context, true);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // getNextStartedActivity reads the intent the activity asked to start, without
        // HomeActivity actually running.
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void facebookSignInStoresTheUserAndOpensTheIntro() throws Exception {
        signInWith(R.id.btn_facebook_login);
        assertTrue(com.brirarix.app.login.FacebookLogin.isLoggedIn());
    }

    @Test
    public void googleSignInStoresTheUserAndOpensTheIntro() throws Exception {
        signInWith(R.id.btn_google_login);
        // Both providers share signInWith. Only the Facebook path leaves a current Facebook access
        // token, which is checked here as null.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    private void signInWith(int button) throws Exception {
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(button).performClick();
        // The click returns before the sign-in finishes. Polling until the backend answers a user
        // for ACCOUNT_ID keeps the assertions below from racing it.
        waitFor(() -> RestServiceImpl.getAppUser(ACCOUNT_ID) != null);

        assertEquals(ACCOUNT_ID, Cache.getUserId(context));
        assertTrue(Cache.isAuthenticated(context));
        // The new user gets 500 credits. The same figure is expected in the local table and in the
        // AppUser the backend received.
        assertEquals(500f, storedCredits(ACCOUNT_ID), 0);
        AppUser sent = RestServiceImpl.getAppUser(ACCOUNT_ID);
        assertEquals("Paula Ferrer", sent.name);
        assertEquals(500f, sent.credits, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSignInTheBackendCantAnswerSignsTheUserOut() throws Exception {
        // The backend is stopped before the click, so the sign-in's request cannot be answered.
        backend.stop();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btn_facebook_login).performClick();
        // All three conditions must hold together: an empty user id (not null), a cleared
        // authenticated flag and no appuser rows.
        waitFor(() -> Cache.getUserId(context).isEmpty() && !Cache.isAuthenticated(context)
                && count("appuser") == 0);
        // Wait for the rollback of a user that was cached first.
        assertTrue(shadowOf(main).getNextStartedActivity() != null);

        // A fresh MainActivity staying open with nothing started shows that the rollback also
        // cleared the authenticated flag that would otherwise send it home.
        Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(next.isFinishing());
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void introStoresFacebookFriendsAndGoesHome() throws Exception {
        // The Facebook variant sets a current token for ACCOUNT_ID. The Google variant leaves
        // none, yet both expect the same four stored users.
        AccessToken.setCurrentAccessToken(new AccessToken(ACCOUNT_ID));
        introStoresFriends();
    }

    @Test
    public void introStoresGoogleFriendsTheBackendKnows() throws Exception {
        introStoresFriends();
    }

    private void introStoresFriends() throws Exception {
        // The intro runs with ACCOUNT_ID cached as the signed-in, authenticated user.
        Cache.setUserId(context, ACCOUNT_ID);
        Cache.setAuthenticated(context, true);
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // Friends are stored asynchronously. The test waits for four appuser rows, then checks
        // that the row with FRIEND_ID has the name "Clara Vidal".
        waitFor(() -> count("appuser") == 4);
        Cursor cursor = db().query("appuser", new String[]{"name"}, "id=?", new String[]{FRIEND_ID}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Clara Vidal", cursor.getString(0));
        cursor.close();

        // Continue leads to HomeActivity. Whether the intro finishes is not checked here.
        intro.findViewById(R.id.btn_continue).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
