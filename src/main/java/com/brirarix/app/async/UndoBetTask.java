/*
 * Undoes a placed bet: on a background thread it stamps the bet with the cached user id and sends
 * it to the server with the cached GCM registration id, then acts on the reply on the UI thread.
 * Only an HTTP 204 reply counts as success. On success it deletes the local bet row, refunds the
 * stake into the user's local credits and restarts the home screen. A null reply or any other
 * status only shows a connection-issue toast. The bet read in doInBackground is kept in a field so
 * the post-execute steps can use its match id and stake.
 */
package com.brirarix.app.async;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.brirarix.app.HomeActivity;
import com.brirarix.app.R;
import com.brirarix.app.data.DatabaseContract;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.model.Bet;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

import java.net.HttpURLConnection;

import retrofit.client.Response;

/**
 * Async task meant to undo the users bet.
 */
public class UndoBetTask extends AsyncTask<Bet, Void, Response> {

    private static final String TAG = UndoBetTask.class.getSimpleName();
    /**
     * Must be an Activity, since showHome casts it to one in order to finish it.
     */
    private Context context;
    private Bet bet;

    public UndoBetTask(Context context) {
        this.context = context;
    }

    @Override
    protected Response doInBackground(Bet... params) {
        // Only the first bet passed to execute is used, and setting userId changes that same
        // object the caller passed in.
        bet = params[0];
        bet.userId = Cache.getUserId(context);
        return RestServiceImpl.undoBet(Cache.getGcmRegistrationId(context), bet);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // Built before the branch so each outcome only has to set its text; it is centred on
        // screen.
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        if(response != null && response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
            // Delete the bet from the DB
            deleteBet();

            // Update the users credits
            updateCredits();

            // Return to the HomeActivity page
            showHome();

            toast.setText(context.getString(R.string.bet_undone));
        } else {
            toast.setText(context.getString(R.string.connection_issue));
        }

        toast.show();
    }

    /**
     * Remove the bet from the DB.
     */
    private void deleteBet() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(DatabaseContract.BetEntry.TABLE_NAME,
                DatabaseContract.BetEntry.MATCH_ID + "=?",
                new String[] {Long.toString(bet.matchId)});
    }

    /**
     * Update a users credits after the bet is undone.
     */
    private void updateCredits() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        float currentCredits = getUserCredits(db);
        // Refund: with 100 stored credits and a stake of 25 the row gets 125. If no user row
        // exists, getUserCredits gives 0, and the update below then matches no row.
        float credits = currentCredits + bet.stake;

        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.AppUserEntry.CREDITS, credits);

        db.update(DatabaseContract.AppUserEntry.TABLE_NAME, cv,
                DatabaseContract.AppUserEntry.ID + "=?",
                new String[] { Cache.getUserId(context) });
    }

    /**
     * Retrieve a users current credits amount.
     *
     * @return the users amount of credits
     */
    private float getUserCredits(SQLiteDatabase db) {
        Cursor cursor = db.query(DatabaseContract.AppUserEntry.TABLE_NAME,
                new String[] {DatabaseContract.AppUserEntry.CREDITS},
                DatabaseContract.AppUserEntry.ID + "=?",
                new String[] {Cache.getUserId(context)},
                null, null, null, null);

        float userCredits = 0;
        // Stays 0 when no row matches the cached user id.
        if(cursor.moveToFirst()) {
            userCredits = cursor.getFloat(0);
        }
        cursor.close();

        return  userCredits;
    }

    /**
     * Remove all screens in the bet back-stack up to the home screen.
     */
    private void showHome() {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task's back stack, so the bet screens
        // beneath the home screen are gone after the restart.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
            Intent.FLAG_ACTIVITY_NEW_TASK);

        // Give the home screen the index of which league to display
        intent.putExtra(context.getString(R.string.extra_league_after_bet), Cache.getLeagueSpinnerPosition(context));

        context.startActivity(intent);

        ((Activity)context).finish();
    }
}
