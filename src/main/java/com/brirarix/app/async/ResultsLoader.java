/*
 * Loads finished matches the user bet on from the local database, newest first, for a results
 * screen. The query joins match with bet on the match id and keeps rows whose match_date is before
 * the cutoff and whose result is set. Each row becomes a Match with teams, league, odds, scores
 * and the bet's prediction and stake. It uses the support-library AsyncTaskLoader, and the matches
 * field doubles as the cached result that onStartLoading hands back.
 */
package com.brirarix.app.async;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.data.Projections;
import com.brirarix.app.model.Match;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ResultsLoader extends AsyncTaskLoader<List<Match>> {

    private static final String TAG = ResultsLoader.class.getSimpleName();

    private List<Match> matches;

    public ResultsLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (matches != null) {
            deliverResult(matches);
        }
        if (takeContentChanged() || matches == null) {
            forceLoad();
        }
    }

    @Override
    public List<Match> loadInBackground() {
        matches = getMatches();

        return matches;
    }

    private List<Match> getMatches() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Log.d(TAG, "Querying Match Table");
        List<Match> matches = new ArrayList<Match>();

        // The inner join drops matches that have no bet row.
        String INNER_JOIN = "match INNER JOIN bet ON bet.match_id = match._id";
        // The cutoff is now minus 110 minutes, converted to UTC and passed as an ISO-8601 string;
        // for example, at 20:00 UTC only matches dated before 18:10 UTC qualify.
        Cursor cursor = db.query(INNER_JOIN,
                Projections.getMatchProjection(),
                "match_date < ? AND result IS NOT NULL",
                new String[]{ DateTime.now().minusMinutes(110).toDateTime(DateTimeZone.UTC).toString() },
                null, null, "match_date DESC");

        while (cursor.moveToNext()) {

            Match m = new Match();

            // Column positions come from the Projections index constants, which must match the
            // column order of getMatchProjection.
            m.id = cursor.getLong(Projections.MATCH_ID_INDEX);
            m.homeTeam.name = cursor.getString(Projections.MATCH_HOME_TEAM_INDEX);
            m.homeTeam.id = cursor.getInt(Projections.MATCH_HOME_TEAM_ID_INDEX);

            m.awayTeam.name = cursor.getString(Projections.MATCH_AWAY_TEAM_INDEX);
            m.awayTeam.id = cursor.getInt(Projections.MATCH_AWAY_TEAM_ID_INDEX);

            m.date = cursor.getString(Projections.MATCH_DATE_INDEX);
            m.result = cursor.getInt(Projections.MATCH_RESULT_INDEX);
            m.league.id = cursor.getInt(Projections.MATCH_LEAGUE_INDEX);
            m.homeTeamOdds = cursor.getFloat(Projections.MATCH_HOME_TEAM_ODDS);
            m.awayTeamOdds = cursor.getFloat(Projections.MATCH_AWAY_TEAM_ODDS);
            m.tieOdds = cursor.getFloat(Projections.MATCH_TIE_ODDS);
            m.homeScore = cursor.getInt(Projections.MATCH_HOME_SCORE);
            m.awayScore = cursor.getInt(Projections.MATCH_AWAY_SCORE);

            // Bet columns are read only when they are not NULL, so a NULL leaves the bet's
            // existing value in place instead of being converted by getInt or getFloat.
            int betPredType = cursor.getType(Projections.MATCH_BET_PREDICTION);
            if (betPredType != Cursor.FIELD_TYPE_NULL) {
                m.bet.prediction = cursor.getInt(Projections.MATCH_BET_PREDICTION);
            }

            int betStakeType = cursor.getType(Projections.MATCH_BET_STAKE);
            if (betStakeType != Cursor.FIELD_TYPE_NULL) {
                m.bet.stake = cursor.getFloat(Projections.MATCH_BET_STAKE);
            }

            matches.add(m);
        }

        cursor.close();
        return matches;
    }
}
