/*
 * Declares the backend HTTP API for Retrofit: each method maps to a route built from the path
 * constants, with path segments filled from its arguments. Calls are synchronous; reads return
 * parsed model objects and writes return the raw Response, whose status the caller checks. Methods
 * that change bets, delete users or grant credits send a token in the X-Auth-Token header.
 */
package com.brirarix.app.rest;

import com.brirarix.app.model.AppUser;
import com.brirarix.app.model.Badge;
import com.brirarix.app.model.Bet;
import com.brirarix.app.model.League;
import com.brirarix.app.model.Match;
import com.brirarix.app.model.Profile;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RestService {

    // API Routes
    String APP_USERS = "/appusers";
    String REGISTRATIONS = "/registrations";
    String LEAGUES = "/leagues";
    String MATCHES = "/matches";
    String BETS = "/bets";
    String BADGES = "/badges";
    String PROFILES = "/profiles";
    String FREE = "/free";

    // Headers
    String CONTENT_TYPE = "Content-Type: text/plain";
    String CONTENT_TYPE_JSON = "Content-Type: application/json";
    String AUTH_HEADER = "X-Auth-Token";

    @GET(PROFILES + "/{id}")
    Profile getProfile(
            @Path("id") String userId);

    /**
     * The body is the bare registration id sent as plain text, not JSON.
     */
    @POST(REGISTRATIONS + "/{id}")
    @Headers(CONTENT_TYPE)
    Response registerUser(
            @Path("id") String userId,
            @Body String gcmRegistrationId);

    @GET(APP_USERS + "/{id}" + BADGES)
    List<Badge> getUserBadges(
            @Path("id") String userId);

    @GET(APP_USERS + "/{id}")
    AppUser getAppUser(
            @Path("id") String userId);

    @POST(APP_USERS)
    @Headers(CONTENT_TYPE_JSON)
    Response saveAppUser(
            @Body AppUser appUser);

    @GET(BETS + "/{id}")
    List<Bet> getBets(
            @Path("id") String userId);

    /**
     * The path puts the user id first, then the match id.
     */
    @GET(BETS + "/{userId}/{matchId}")
    Bet getBet(
            @Path("userId") String userId,
            @Path("matchId") Long matchId);

    @POST(BETS)
    @Headers(CONTENT_TYPE_JSON)
    Response setBet(
            @Header(AUTH_HEADER) String authToken,
            @Body Bet bet);

    /**
     * Here the match id comes before the user id, the reverse of getBet.
     */
    @DELETE(BETS + "/{matchId}/{userId}")
    @Headers(CONTENT_TYPE)
    Response undoBet(
            @Header(AUTH_HEADER) String authToken,
            @Path("matchId") long matchId,
            @Path("userId") String userId);

    @DELETE(APP_USERS + "/{id}")
    @Headers(CONTENT_TYPE)
    Response deleteAppUser(
            @Header(AUTH_HEADER) String authToken,
            @Path("id") String userId);

    @GET(LEAGUES)
    List<League> listLeagues();

    /**
     * onlyBet travels as a query parameter, for example /leagues/3/matches?onlyBet=true.
     */
    @GET(LEAGUES + "/{id}" + MATCHES)
    List<Match> listMatches(
            @Path("id") int idCompetition,
            @Query("onlyBet") boolean onlyBet);

    /**
     * The credit amount is sent as the body under a plain text content type.
     */
    @POST(FREE + "/{id}")
    @Headers(CONTENT_TYPE)
    Response giveFreeCredits(
            @Header(AUTH_HEADER) String authToken,
            @Path("id") String id,
            @Body float credits);
}
