/*
 * Places a bet on the server and, once the server answers 204 No Content, mirrors it locally: the
 * bet row for that match is replaced, the stake is taken off the user's stored credits, and the
 * app returns to the home screen. doInBackground opens the database and keeps the bet for
 * onPostExecute, which runs these local updates. Any other status, or no response, only shows a
 * connection message. The context must be an Activity, because showHome finishes it.
 */
package com.brirarix.app.async;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.brirarix.app.HomeActivity;
import com.brirarix.app.R;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.model.Bet;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.HttpStatus;

import retrofit.client.Response;

public class BetAsyncTask extends AsyncTask<Bet, Void, Response> {

    private static final String TAG = BetAsyncTask.class.getSimpleName();
    private Context context;
    private SQLiteDatabase db;
    /**
     * Set in doInBackground and read by the post-execute helpers, so execute must be given at
     * least one bet.
     */
    private Bet bet;

    public BetAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Response doInBackground(Bet... params) {
        db = DatabaseManager.getInstance().openDatabase();
        this.bet = params[0];

        return RestServiceImpl.createBet(Cache.getGcmRegistrationId(context), params[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        // Only a 204 counts as success, so local rows change only after the server accepted the
        // bet.
        if (response != null && response.getStatus() == HttpStatus.NO_CONTENT) {
            // Deleting before inserting keeps one bet row per match on this path, so betting on a
            // match again overwrites the earlier prediction and stake.
            deleteBet();
            insertBet();
            updateUserCredits();
            toast.setText(context.getString(R.string.bet_placed_successfully));
            showHome();
        }
        else if (response == null || response.getStatus() != HttpStatus.NO_CONTENT) {
            toast.setText(context.getString(R.string.connection_issue));
        }

        toast.show();
    }

    private void updateUserCredits() {
        String userId = Cache.getUserId(context);
        float userCredits = getUserCredits();
        // With 100 stored credits and a stake of 25, the row is updated to 75. If no row exists,
        // getUserCredits returns 0 and the update matches no row.
        float credits = userCredits - bet.stake;

        ContentValues cv = new ContentValues();
        cv.put("id", userId);
        cv.put("credits", credits);

        db.update("appuser", cv, "id=?", new String[] {userId});
    }

    private float getUserCredits() {
        Cursor cursor = db.query("appuser",
                new String[] {"credits"},
                "id=?",
                new String[] {Cache.getUserId(context)},
                null, null, null, null);

        float userCredits = 0;

        if (cursor.moveToFirst()) {
            userCredits = cursor.getFloat(0);
        }

        cursor.close();

        return userCredits;
    }

    private void deleteBet() {
        db.delete("bet",
                "match_id= ?",
                new String[]{Long.toString(bet.matchId)});
    }

    private void insertBet() {
        Log.d(TAG, "Inserting Bet to Database");
        ContentValues contentValues = new ContentValues();
        contentValues.clear();

        contentValues.put("match_id", bet.matchId);
        contentValues.put("prediction", bet.prediction);
        contentValues.put("stake", bet.stake);

        db.insert("bet", null, contentValues);
    }

    private void showHome() {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the cached league spinner position under the extra key to HomeActivity.
        intent.putExtra(context.getString(R.string.extra_league_after_bet), Cache.getLeagueSpinnerPosition(context));
        context.startActivity(intent);
        ((Activity)context).finish();
    }
}
