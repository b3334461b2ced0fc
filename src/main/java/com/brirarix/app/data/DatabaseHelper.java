package com.brirarix.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brirarix.app.data.DatabaseContract.AppUserEntry;
import com.brirarix.app.data.DatabaseContract.BetEntry;
import com.brirarix.app.data.DatabaseContract.LeagueEntry;
import com.brirarix.app.data.DatabaseContract.MatchEntry;

/**
 * Manages the database and its creation, updates, etc..
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // If you change the database schema you must increment the database version
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "footpaul.db";

    public DatabaseHelper(Context context) {
        // There is no custom CursorFactory. When DATABASE_VERSION differs from the stored version,
        // onUpgrade is triggered.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(DatabaseHelper.class.getSimpleName(), "Creating Database");

        // No table declares a foreign key, so the order of these statements is not constrained.
        db.execSQL(sqlCreateLeagueTable());
        db.execSQL(sqlCreateMatchTable());
        db.execSQL(sqlCreateBetTable());
        db.execSQL(sqlCreateAppUserTable());
    }

    /**
     * CREATE TABLE league (
     *     _id INTEGER PRIMARY KEY NOT NULL,
     *     name TEXT,
     *     relevance INTEGER
     * );
     *
     * @return A SQL statement for the league table.
     */
    private String sqlCreateLeagueTable() {
        // Only the last column passes isLastColumn=true, which avoids a trailing comma. The result
        // is "CREATE TABLE league (_id INTEGER PRIMARY KEY NOT NULL,name TEXT,relevance INTEGER
        // );".
        return new StringBuilder()
                .append("CREATE TABLE ").append(LeagueEntry.TABLE_NAME)
                .append(" (")
                .append(buildColumn(LeagueEntry._ID, "INTEGER", true, false, false))
                .append(buildColumn(LeagueEntry.NAME, "TEXT", false, true, false))
                .append(buildColumn(LeagueEntry.RELEVANCE, "INTEGER", false, true, true))
                .append(" );").toString();
    }

    /**
     * CREATE TABLE match (
     *     _id INTEGER PRIMARY KEY NOT NULL,
     *     home_team TEXT NOT NULL,
     *     home_team_id INTEGER NOT NULL,
     *     away_team TEXT NOT NULL,
     *     away_team_id INTEGER NOT NULL,
     *     match_date DATE NOT NULL,
     *     result INTEGER,
     *     league_id INTEGER NOT NULL,
     *     home_team_odds REAL,
     *     away_team_odds REAL,
     *     tie_odds REAL,
     *     home_score INTEGER,
     *     away_score INTEGER
     * );
     *
     * @return A SQL statement for the match table.
     */
    private String sqlCreateMatchTable() {
        // The declared type DATE gives match_date NUMERIC affinity under SQLite's type rules.
        return new StringBuilder()
            .append("CREATE TABLE ").append(MatchEntry.TABLE_NAME)
            .append(" (")
            .append(buildColumn(MatchEntry._ID, "INTEGER", true, false, false))
            .append(buildColumn(MatchEntry.HOME_TEAM, "TEXT", false, false, false))
            .append(buildColumn(MatchEntry.HOME_TEAM_ID, "INTEGER", false, false, false))
            .append(buildColumn(MatchEntry.AWAY_TEAM, "TEXT", false, false, false))
            .append(buildColumn(MatchEntry.AWAY_TEAM_ID, "INTEGER", false, false, false))
            .append(buildColumn(MatchEntry.MATCH_DATE, "DATE", false, false, false))
            .append(buildColumn(MatchEntry.RESULT, "INTEGER", false, true, false))
            .append(buildColumn(MatchEntry.LEAGUE_ID, "INTEGER", false,  false, false))
            .append(buildColumn(MatchEntry.HOME_TEAM_ODDS, "REAL", false, true, false))
            .append(buildColumn(MatchEntry.AWAY_TEAM_ODDS, "REAL", false, true, false))
            .append(buildColumn(MatchEntry.TIE_ODDS, "REAL", false, true, false))
            .append(buildColumn(MatchEntry.HOME_SCORE, "INTEGER", false, true, false))
            .append(buildColumn(MatchEntry.AWAY_SCORE, "INTEGER", false, true, true))
            .append(" );").toString();
    }

    /**
     * CREATE TABLE appuser (
     *     id TEXT PRIMARY KEY NOT NULL,
     *     name TEXT NOT NULL,
     *     credits REAL,
     *     points INTEGER,
     *     profile_pic_url TEXT
     * );
     *
     * @return A SQL statement for the appuser table.
     */
    private String sqlCreateAppUserTable() {
        // Only id and name are NOT NULL. Credits, points and the picture URL may be absent.
        return new StringBuilder()
            .append("CREATE TABLE ").append(AppUserEntry.TABLE_NAME)
            .append(" (")
            .append(buildColumn(AppUserEntry.ID, "TEXT", true, false, false))
            .append(buildColumn(AppUserEntry.NAME, "TEXT", false, false, false))
            .append(buildColumn(AppUserEntry.CREDITS, "REAL", false, true, false))
            .append(buildColumn(AppUserEntry.POINTS, "INTEGER", false, true, false))
            .append(buildColumn(AppUserEntry.PROFILE_PIC_URL, "TEXT", false, true, true))
            .append(" );").toString();
    }

    /**
     * CREATE TABLE bet (
     *     match_id INTEGER PRIMARY KEY NOT NULL,
     *     prediction INTEGER NOT NULL,
     *     stake REAL NOT NULL
     * );
     *
     * @return A SQL statement for the bet table.
     */
    private String sqlCreateBetTable() {
        // Because match_id is the primary key, a second bet row for the same match conflicts on
        // insert.
        return new StringBuilder()
            .append("CREATE TABLE ").append(BetEntry.TABLE_NAME)
            .append(" (")
            .append(buildColumn(BetEntry.MATCH_ID, "INTEGER", true, false, false))
            .append(buildColumn(BetEntry.PREDICTION, "INTEGER", false, false, false))
            .append(buildColumn(BetEntry.STAKE, "REAL", false, false, true))
            .append(" );").toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(DatabaseHelper.class.getSimpleName(), "Upgrading Database");

        // Every version change discards all rows, including bets and user credits. oldVersion and
        // newVersion are not consulted.
        db.execSQL("DROP TABLE IF EXISTS " + BetEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MatchEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + AppUserEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LeagueEntry.TABLE_NAME);
        
        // Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
        onCreate(db);
    }

    /**
     * Builds a column for a table creation
     *
     * @param columnName the column name
     * @param type the datatype (REAL, TEXT, DATE)
     * @param isPK determines if the column is the primary key
     * @param isNull determines if the column can be null
     * @param isLastColumn determines if the column is the last one
     * @return The column string
     */
    private static String buildColumn(String columnName, String type, boolean isPK, boolean isNull, boolean isLastColumn) {
        // Parts are joined by single spaces. For example, ("stake", "REAL", false, false, true)
        // gives "stake REAL NOT NULL".
        StringBuffer column = new StringBuffer(columnName)
                .append(" ")
                .append(type);

        // PRIMARY KEY always comes before NOT NULL when both apply.
        if(isPK) {
            column.append(" ").append("PRIMARY KEY");
        }

        // isNull=true means the column is nullable, so no constraint is added. false adds NOT
        // NULL.
        if(!isNull) {
            column.append(" ").append("NOT NULL");
        }

        // The comma has no trailing space. The caller's " );" closes the column list.
        if(!isLastColumn) {
            column.append(",");
        }

        return column.toString();
    }
}
