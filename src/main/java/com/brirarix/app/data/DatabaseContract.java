/*
 * Holds the table and column names shared by the SQLite schema builder, the queries and the
 * projections, so each name is written once and used everywhere else.
 */
package com.brirarix.app.data;

import android.provider.BaseColumns;

/**
 * Defines the table schema.
 */
public class DatabaseContract {

    /**
     * No instances; only the nested constants are used.
     */
    private DatabaseContract() {}

    /**
     * BaseColumns supplies the _ID column, which the schema uses as the league primary key.
     */
    public static abstract class LeagueEntry implements BaseColumns {
        public static final String TABLE_NAME = "league";
        public static final String NAME = "name";
        public static final String RELEVANCE = "relevance";
    }

    public static abstract class MatchEntry implements BaseColumns {
        public static final String TABLE_NAME = "match";
        public static final String HOME_TEAM = "home_team";
        public static final String HOME_TEAM_ID = "home_team_id";
        public static final String AWAY_TEAM = "away_team";
        public static final String AWAY_TEAM_ID = "away_team_id";
        public static final String MATCH_DATE = "match_date";
        public static final String RESULT = "result";
        public static final String LEAGUE_ID = "league_id";
        public static final String HOME_TEAM_ODDS = "home_team_odds";
        public static final String AWAY_TEAM_ODDS = "away_team_odds";
        public static final String TIE_ODDS = "tie_odds";
        public static final String HOME_SCORE = "home_score";
        public static final String AWAY_SCORE = "away_score";
    }

    /**
     * No BaseColumns here: the primary key is match_id, so the table holds at most one bet per
     * match.
     */
    public static abstract class BetEntry {
        public static final String TABLE_NAME = "bet";
        public static final String MATCH_ID = "match_id";
        public static final String PREDICTION = "prediction";
        public static final String STAKE = "stake";
    }

    /**
     * Keyed by its own id column, which holds the cached user id text rather than an _ID integer.
     */
    public static abstract class AppUserEntry {
        public static final String TABLE_NAME = "appuser";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String CREDITS = "credits";
        public static final String POINTS = "points";
        public static final String PROFILE_PIC_URL = "profile_pic_url";
    }
}
