package com.brirarix.app.rest;

import android.graphics.Bitmap;
import android.util.Log;

import com.brirarix.app.model.AppUser;
import com.brirarix.app.model.Badge;
import com.brirarix.app.model.Bet;
import com.brirarix.app.model.League;
import com.brirarix.app.model.Match;
import com.brirarix.app.model.Profile;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Calls the backend through {@link RestService}. A failed call (no server, an error status)
 * answers null.
 */
public class RestServiceImpl {

    private static final String TAG = RestServiceImpl.class.getSimpleName();

    /**
     * The backend's address, the "backend.url" system property where it is set.
     */
    private static final String ENDPOINT = System.getProperty("backend.url", "http://localhost:8080");

    private static RestService restService;

    private RestServiceImpl() {}

    private static synchronized RestService getRestService() {
        if (restService == null) {
            // Pictures are never sent or received, and Gson can't reflect into Bitmap.
            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getDeclaredClass() == Bitmap.class;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();

            restService = new RestAdapter.Builder()
                    .setEndpoint(ENDPOINT)
                    .setConverter(new GsonConverter(gson))
                    .build()
                    .create(RestService.class);
        }
        return restService;
    }

    private interface Call<T> {
        T execute(RestService service);
    }

    private static <T> T call(Call<T> call) {
        try {
            return call.execute(getRestService());
        } catch (RetrofitError e) {
            Log.e(TAG, "Backend call failed: " + e.getMessage());
            return null;
        }
    }

    public static AppUser getAppUser(final String userId) {
        return call(new Call<AppUser>() {
            public AppUser execute(RestService service) { return service.getAppUser(userId); }
        });
    }

    public static Response saveAppUser(final AppUser appUser) {
        return call(new Call<Response>() {
            public Response execute(RestService service) { return service.saveAppUser(appUser); }
        });
    }

    public static List<Badge> getUserBadges(final String userId) {
        return call(new Call<List<Badge>>() {
            public List<Badge> execute(RestService service) { return service.getUserBadges(userId); }
        });
    }

    public static Response registerUser(final String userId, final String gcmRegistrationId) {
        return call(new Call<Response>() {
            public Response execute(RestService service) { return service.registerUser(userId, gcmRegistrationId); }
        });
    }

    public static Profile getProfile(final String userId) {
        return call(new Call<Profile>() {
            public Profile execute(RestService service) { return service.getProfile(userId); }
        });
    }

    public static List<League> listLeagues() {
        return call(new Call<List<League>>() {
            public List<League> execute(RestService service) { return service.listLeagues(); }
        });
    }

    /**
     * Every match of the league, finished ones included, so that results can be shown.
     */
    public static List<Match> listMatches(final int leagueId) {
        return call(new Call<List<Match>>() {
            public List<Match> execute(RestService service) { return service.listMatches(leagueId, false); }
        });
    }

    public static List<Bet> getBets(final String userId) {
        return call(new Call<List<Bet>>() {
            public List<Bet> execute(RestService service) { return service.getBets(userId); }
        });
    }

    public static Bet getBet(final String userId, final Long matchId) {
        return call(new Call<Bet>() {
            public Bet execute(RestService service) { return service.getBet(userId, matchId); }
        });
    }

    public static Response createBet(final String authToken, final Bet bet) {
        return call(new Call<Response>() {
            public Response execute(RestService service) { return service.setBet(authToken, bet); }
        });
    }

    public static Response undoBet(final String authToken, final Bet bet) {
        return call(new Call<Response>() {
            public Response execute(RestService service) { return service.undoBet(authToken, bet.matchId, bet.userId); }
        });
    }

    public static Response deleteAppUser(final String authToken, final String userId) {
        return call(new Call<Response>() {
            public Response execute(RestService service) { return service.deleteAppUser(authToken, userId); }
        });
    }

    public static Response giveFreeCredits(final String authToken, final String userId, final float credits) {
        return call(new Call<Response>() {
            public Response execute(RestService service) { return service.giveFreeCredits(authToken, userId, credits); }
        });
    }
}
