package com.brirarix.app.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared database for the whole app. Screens, loaders and tasks open and close it unevenly, so
 * the opens are counted: the database is closed when the count comes back to zero, a surplus close
 * is ignored, and openDatabase always hands back an open database.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final SQLiteOpenHelper databaseHelper;
    private SQLiteDatabase database;
    private int openCounter;

    private DatabaseManager(SQLiteOpenHelper helper) {
        databaseHelper = helper;
    }

    /**
     * The first helper given is kept; later calls find the instance ready.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager(helper);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        if (database == null || !database.isOpen()) {
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCounter > 0 && --openCounter == 0 && database != null) {
            database.close();
        }
    }
}
