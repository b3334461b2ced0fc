/*
 * Builds the list of leagues with their upcoming matches, reading from the local SQLite tables and
 * going to the REST service only when a table has nothing. Leagues come from the league table
 * ordered by relevance, or from the server, in which case they are then cached. Each league's
 * matches are read with any saved bet joined in, or else fetched, cached and paired in memory with
 * bets from the bet table or the server. The matches are then cut to those starting no more than
 * 100 minutes ago, and the whole result is rebuilt on every load.
 */
package com.brirarix.app.async;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.data.Projections;
import com.brirarix.app.model.Bet;
import com.brirarix.app.model.League;
import com.brirarix.app.model.LeagueAndMatches;
import com.brirarix.app.model.Match;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class BetsLoader extends AsyncTaskLoader<List<LeagueAndMatches>> {

    private static final String TAG = BetsLoader.class.getSimpleName();

    /**
     * Result of the last load. onStartLoading delivers it again without touching the database, and
     * loadInBackground replaces it with a new list each time.
     */
    private List<LeagueAndMatches> leagueAndMatches;

    public BetsLoader(Context context) {
        super(context);
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (leagueAndMatches != null) {
            deliverResult(leagueAndMatches);
        }

        if (takeContentChanged() || leagueAndMatches == null) {
            forceLoad();
        }
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override
    public List<LeagueAndMatches> loadInBackground() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // A fresh list on each load keeps leagues from piling up, since mapMatchesToLeagues
        // appends to this field.
        leagueAndMatches = new ArrayList<>();

        List<League> leagues = getLeagues(db);
        mapMatchesToLeagues(leagues, db);

        return leagueAndMatches;
    }

    private List<League> getLeagues(SQLiteDatabase db) {

        /* Check if the database needs to be updated to add new content */
        List<League> leagues = getLeaguesFromDb(db);

        // An empty league table is taken to mean nothing is cached yet. Once leagues are stored,
        // this loader never refreshes them from the server.
        if (leagues.isEmpty()) {
            leagues = getLeaguesFromServer();
            insertLeagues(leagues, db);
        }

        return leagues;
    }

    private List<League> getLeaguesFromDb(SQLiteDatabase db) {
        Log.d(TAG, "Querying League Table");
        List<League> leagues = new ArrayList<>();

        // Sorted by relevance, ascending. On the first load, leagues fetched from the server keep
        // the server's order instead.
        Cursor cursor = db.query("league",
                Projections.getLeagueProjection(),
                null, null, null, null, "relevance");

        while (cursor.moveToNext()) {

            League league = new League(cursor.getInt(Projections.LEAGUE_ID_INDEX),
                    cursor.getString(Projections.LEAGUE_NAME_INDEX),
                    cursor.getInt(Projections.LEAGUE_RELEVANCE) );

            leagues.add(league);
        }

        cursor.close();

        return leagues;
    }

    private List<League> getLeaguesFromServer() {
        Log.d(TAG, "Getting Leagues From Server");
        return RestServiceImpl.listLeagues();
    }

    private void insertLeagues(List<League> leagues, SQLiteDatabase db) {
        Log.d(TAG, "Caching Leagues");
        ContentValues contentValues = new ContentValues();

        // One ContentValues is reused, so it is cleared on each pass to drop the previous league's
        // values.
        for (League league : leagues) {
            contentValues.clear();

            contentValues.put("_id", league.id);
            contentValues.put("name", league.name);
            contentValues.put("relevance", league.relevance);

            db.insert("league", null, contentValues);
        }
    }

    private void mapMatchesToLeagues(List<League> leagues, SQLiteDatabase db) {
        // Adds one LeagueAndMatches per league, in the leagues' order, even when a league ends up
        // with no upcoming matches.
        for (League league : leagues) {
            LeagueAndMatches leagueAndMatches = new LeagueAndMatches();
            leagueAndMatches.league = league;
            leagueAndMatches.getMatches().addAll(getMatches(db, league.id));
            this.leagueAndMatches.add(leagueAndMatches);
        }
    }

    private List<Match> getMatches(SQLiteDatabase db, int leagueId) {

        /* Check if the database needs to be updated to add new content */
        List<Match> matches = getMatchesFromDb(db, leagueId);

        // Bets are matched in memory only on this fetch path. On later loads, the LEFT JOIN in
        // getMatchesFromDb supplies them from the bet table.
        if (matches.isEmpty()) {
            matches = getMatchesFromServer(leagueId);
            insertMatches(matches, db);
            List<Bet> bets = getBets(db);
            assignBetsToMatches(bets, matches);
        }

        return getBetMatches(matches);
    }

    private List<Match> getMatchesFromDb(SQLiteDatabase db, int leagueId) {
        Log.d(TAG, "Querying Match Table");

        List<Match> matches = new ArrayList<>();

        // The LEFT JOIN keeps matches that have no bet; their bet columns come back NULL.
        Cursor cursor = db.query("match LEFT JOIN bet ON bet.match_id = match._id",
                Projections.getMatchProjection(),
                "league_id= ?",
                new String[]{Integer.toString(leagueId)},
                null, null, "match_date ASC");

        while (cursor.moveToNext()) {
            Match m = new Match();
            m.id = cursor.getLong(Projections.MATCH_ID_INDEX);
            m.homeTeam.name = cursor.getString(Projections.MATCH_HOME_TEAM_INDEX);
            m.homeTeam.id = cursor.getInt(Projections.MATCH_HOME_TEAM_ID_INDEX);
            m.awayTeam.name = cursor.getString(Projections.MATCH_AWAY_TEAM_INDEX);
            m.awayTeam.id = cursor.getInt(Projections.MATCH_AWAY_TEAM_ID_INDEX);
            m.date = cursor.getString(Projections.MATCH_DATE_INDEX);
            m.league.id = cursor.getInt(Projections.MATCH_LEAGUE_INDEX);
            m.homeTeamOdds = cursor.getFloat(Projections.MATCH_HOME_TEAM_ODDS);
            m.awayTeamOdds = cursor.getFloat(Projections.MATCH_AWAY_TEAM_ODDS);
            m.tieOdds = cursor.getFloat(Projections.MATCH_TIE_ODDS);
            m.homeScore = cursor.getInt(Projections.MATCH_HOME_SCORE);
            m.awayScore = cursor.getInt(Projections.MATCH_AWAY_SCORE);

            // Values are read only when they are not NULL. A match without a bet therefore keeps
            // m.bet's prediction and stake as Match sets them, instead of taking whatever getInt
            // or getFloat yields for NULL; 0 is itself a prediction code (tie).
            int predictionType = cursor.getType(Projections.MATCH_BET_PREDICTION);
            if (predictionType != Cursor.FIELD_TYPE_NULL) {
                m.bet.prediction = cursor.getInt(Projections.MATCH_BET_PREDICTION);
            }
            int betType = cursor.getType(Projections.MATCH_BET_STAKE);
            if (betType != Cursor.FIELD_TYPE_NULL) {
                m.bet.stake = cursor.getFloat(Projections.MATCH_BET_STAKE);
            }

            matches.add(m);
        }

        cursor.close();

        return matches;
    }

    private List<Match> getMatchesFromServer(int leagueId) {
        Log.v(TAG, "Getting Matches From Server");
        return RestServiceImpl.listMatches(leagueId);
    }

    private void insertMatches(List<Match> matches, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();

        for (Match match : matches) {
            contentValues.clear();

            contentValues.put("_id", match.id);
            contentValues.put("home_team", match.homeTeam.name);
            contentValues.put("home_team_id", match.homeTeam.id);
            contentValues.put("away_team", match.awayTeam.name);
            contentValues.put("away_team_id", match.awayTeam.id);
            contentValues.put("match_date", match.date);
            contentValues.put("league_id", match.league.id);
            contentValues.put("result", match.result);
            contentValues.put("home_team_odds", match.homeTeamOdds);
            contentValues.put("away_team_odds", match.awayTeamOdds);
            contentValues.put("tie_odds", match.tieOdds);
            contentValues.put("home_score", match.homeScore);
            contentValues.put("away_score", match.awayScore);

            db.insert("match", null, contentValues);
        }
    }

    /**
     * Called once for each league whose matches had to be fetched. The first call may fill the bet
     * table from the server, and later calls then read those rows.
     */
    private List<Bet> getBets(SQLiteDatabase db) {

        /* Check if the database needs to be updated to add new content */
        List<Bet> bets = getBetsFromDb(db);

        // As with leagues, an empty bet table triggers a server fetch, so a user with no bets at
        // all goes to the server on every such call.
        if (bets.isEmpty()) {
            bets = getBetsFromServer();
            insertBets(bets, db);
        }

        return bets;
    }

    private List<Bet> getBetsFromDb(SQLiteDatabase db) {
        Log.d(TAG, "Querying Bet Table");

        List<Bet> bets = new ArrayList<>();

        Cursor cursor = db.query("bet", Projections.getBetProjection(),
                null, null, null, null, null);

        while (cursor.moveToNext()) {
            Bet bet = new Bet();

            bet.matchId = cursor.getLong(Projections.BET_MATCH_ID);
            bet.prediction = cursor.getInt(Projections.BET_PREDICTION);
            bet.stake = cursor.getFloat(Projections.BET_STAKE);

            bets.add(bet);
        }

        cursor.close();

        return bets;
    }

    private List<Bet> getBetsFromServer() {
        Log.v(TAG, "Getting Bets From Server");
        return RestServiceImpl.getBets(Cache.getUserId(getContext()));
    }

    private void insertBets(List<Bet> bets, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();

        for (Bet bet : bets) {
            contentValues.clear();

            contentValues.put("match_id", bet.matchId);
            contentValues.put("prediction", bet.prediction);
            contentValues.put("stake", bet.stake);

            db.insert("bet", null, contentValues);
        }
    }

    private List<Match> getBetMatches(List<Match> matches) {
        List<Match> betMatches = new ArrayList<>();

        for (Match m : matches) {
            // Keeps matches that start later than 100 minutes before now. At 18:00 UTC, a match
            // dated 16:30 (90 minutes ago) is kept and one dated 16:00 is dropped. Both sides are
            // compared as instants, so the UTC conversion does not move the cutoff. m.date must be
            // a string that DateTime.parse accepts.
            if (DateTime.parse(m.date).isAfter(DateTime.now().minusMinutes(100).toDateTime(DateTimeZone.UTC))) {
                betMatches.add(m);
            }
        }
        return betMatches;
    }

    /**
     * Scans every bet against every match. If two bets share a match id, the later one in the list
     * wins.
     */
    private void assignBetsToMatches(List<Bet> bets, List<Match> matches) {
        for (Bet bet : bets) {
            for (Match match : matches) {
                if (match.id == bet.matchId) {
                    match.bet.matchId = bet.matchId;
                    match.bet.prediction = bet.prediction;
                    match.bet.stake = bet.stake;
                }
            }
        }
    }
}
