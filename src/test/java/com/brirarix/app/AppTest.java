package com.brirarix.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.facebook.AccessToken;
import com.brirarix.app.data.DatabaseHelper;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Runs each test on a fresh app: no one signed in, an empty database and a stand-in backend with
 * the state of its data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The account that the sign-in stand-ins sign in, and one of its friends. */
    protected static final String ACCOUNT_ID = "1001";
    protected static final String FRIEND_ID = "1002";

    protected Context context;
    protected Backend backend;

    @Before
    public void startApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseManager.initializeInstance(new DatabaseHelper(context));
        AccessToken.setCurrentAccessToken(null);
        backend = Backend.start(8080);
    }

    @After
    public void stopApp() {
        db().close();
        backend.stop();
    }

    /**
     * Signs the user in here, with its GCM id registered on the backend, which then takes it as
     * the user's token. The account itself is created on the backend first.
     */
    protected void signIn(String userId, String token) {
        if (userId.equals(ACCOUNT_ID)) {
            AppUser account = new AppUser();
            account.id = ACCOUNT_ID;
            account.name = "Paula Ferrer";
            assertNotNull(RestServiceImpl.saveAppUser(account));
        }
        assertNotNull(RestServiceImpl.registerUser(userId, token));
        Cache.setUserId(context, userId);
        Cache.setAuthenticated(context, true);
        Cache.setGcmRegistrationId(context, token);
    }

    protected SQLiteDatabase db() {
        return DatabaseManager.getInstance().openDatabase();
    }

    protected int count(String table) {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    protected float storedCredits(String userId) {
        Cursor cursor = db().query("appuser", new String[]{"credits"}, "id=?", new String[]{userId}, null, null, null);
        float credits = cursor.moveToFirst() ? cursor.getFloat(0) : -1;
        cursor.close();
        return credits;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting");
    }
}
