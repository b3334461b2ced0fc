/*
 * Pairs a column array for each table with fixed index constants, so a cursor built from one of
 * these projections can be read by position instead of by column name. Each index constant equals
 * the position of its column in the matching getter's array, and the two must change together. The
 * match projection also pulls the bet prediction and stake, so it only fits a query that includes
 * the bet table alongside match.
 */
package com.brirarix.app.data;

/**
 * Assists with faster querying
 */
public class Projections {

    // Columns
    public static int LEAGUE_ID_INDEX = 0;
    public static int LEAGUE_NAME_INDEX = 1;
    public static int LEAGUE_RELEVANCE = 2;

    /**
     * Indexes into getMatchProjection. Positions 0 to 10 are match columns, 11 and 12 come from
     * the bet table, and 13 and 14 are the scores from match.
     */
    public static int MATCH_ID_INDEX = 0;
    public static int MATCH_HOME_TEAM_INDEX = 1;
    public static int MATCH_HOME_TEAM_ID_INDEX = 2;
    public static int MATCH_AWAY_TEAM_INDEX = 3;
    public static int MATCH_AWAY_TEAM_ID_INDEX = 4;
    public static int MATCH_DATE_INDEX = 5;
    public static int MATCH_RESULT_INDEX = 6;
    public static int MATCH_LEAGUE_INDEX = 7;
    public static int MATCH_HOME_TEAM_ODDS = 8;
    public static int MATCH_AWAY_TEAM_ODDS = 9;
    public static int MATCH_TIE_ODDS = 10;
    public static int MATCH_BET_PREDICTION = 11;
    public static int MATCH_BET_STAKE = 12;
    public static int MATCH_HOME_SCORE = 13;
    public static int MATCH_AWAY_SCORE = 14;

    /**
     * Indexes into getBetProjection, in its order: match_id, prediction, stake.
     */
    public static int BET_MATCH_ID = 0;
    public static int BET_PREDICTION = 1;
    public static int BET_STAKE = 2;

    /**
     * Indexes into getAppUserProjection; position 0 is the text id column, not a BaseColumns _ID.
     */
    public static int APPUSER_ID = 0;
    public static int APPUSER_NAME = 1;
    public static int APPUSER_CREDITS = 2;
    public static int APPUSER_POINTS = 3;
    public static int APPUSER_PROFILE_PIC_URL = 4;

    // Private constructor so that the class can't be instantiated
    private Projections() {}

    /**
     * Gets all the league columns.
     *
     * @return the projection for the league table
     */
    public static String[] getLeagueProjection() {
        // A new array is built on each call, so a caller can change the one it gets without
        // affecting other callers.
        String[] projection = {
                DatabaseContract.LeagueEntry._ID,
                DatabaseContract.LeagueEntry.NAME,
                DatabaseContract.LeagueEntry.RELEVANCE
        };

        return projection;
    }

    /**
     * Gets all the match columns.
     *
     * @return the projection for the match table
     */
    public static String[] getMatchProjection() {
        // Names are unqualified. They stay unambiguous in a match and bet join because no bet
        // column shares a name with a match column.
        String[] projection = {
                DatabaseContract.MatchEntry._ID,
                DatabaseContract.MatchEntry.HOME_TEAM,
                DatabaseContract.MatchEntry.HOME_TEAM_ID,
                DatabaseContract.MatchEntry.AWAY_TEAM,
                DatabaseContract.MatchEntry.AWAY_TEAM_ID,
                DatabaseContract.MatchEntry.MATCH_DATE,
                DatabaseContract.MatchEntry.RESULT,
                DatabaseContract.MatchEntry.LEAGUE_ID,
                DatabaseContract.MatchEntry.HOME_TEAM_ODDS,
                DatabaseContract.MatchEntry.AWAY_TEAM_ODDS,
                DatabaseContract.MatchEntry.TIE_ODDS,
                DatabaseContract.BetEntry.PREDICTION,
                DatabaseContract.BetEntry.STAKE,
                DatabaseContract.MatchEntry.HOME_SCORE,
                DatabaseContract.MatchEntry.AWAY_SCORE
        };

        return projection;
    }

    /**
     * Gets all the bet columns
     *
     * @return the projection for the bet table
     */
    public static String[] getBetProjection() {
        String[] projection = {
                DatabaseContract.BetEntry.MATCH_ID,
                DatabaseContract.BetEntry.PREDICTION,
                DatabaseContract.BetEntry.STAKE
        };

        return projection;
    }

    /**
     * Gets all the appuser columns
     *
     * @return the projection for the appuser table
     */
    public static String[] getAppUserProjection() {
        String[] projection = {
                DatabaseContract.AppUserEntry.ID,
                DatabaseContract.AppUserEntry.NAME,
                DatabaseContract.AppUserEntry.CREDITS,
                DatabaseContract.AppUserEntry.POINTS,
                DatabaseContract.AppUserEntry.PROFILE_PIC_URL
        };

        return projection;
    }
}
