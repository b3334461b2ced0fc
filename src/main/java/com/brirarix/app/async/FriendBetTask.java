/*
 * Fetches another user's bet on a match and shows it as an info Crouton in BetDetailActivity's
 * toast layout. doInBackground asks the server for the bet of match.bet.userId on match.id. When
 * the bet is not null, onPostExecute hides the progress bar and builds the text from that user's
 * first name in the local appuser table, followed by a prediction phrase. A null bet leaves the
 * progress bar visible and shows nothing.
 */
package com.brirarix.app.async;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.brirarix.app.BetDetailActivity;
import com.brirarix.app.R;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.model.Bet;
import com.brirarix.app.model.Match;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Format;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class FriendBetTask extends AsyncTask<Match, Void, Bet> {

    private Activity context;
    private ProgressBar progressBar;
    /**
     * Kept from doInBackground so onPostExecute can name the teams.
     */
    private Match match;

    public FriendBetTask(Activity context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    protected Bet doInBackground(Match... params) {

        match = params[0];
        return RestServiceImpl.getBet(match.bet.userId, match.id);
    }

    @Override
    protected void onPostExecute(Bet bet) {
        super.onPostExecute(bet);

        if (bet != null) {
            progressBar.setVisibility(View.GONE);
            String userName = getAppUserName(bet.userId);
            String text = userName + getPrediction(bet.prediction, bet.stake, match);
            // The cast requires the Activity passed in to be a BetDetailActivity.
            Crouton.makeText(context, text, Style.INFO, ((BetDetailActivity)context).layoutToast).show();
        }
    }

    private String getPrediction(int prediction, float stake, Match match) {
        String s;
        // Prediction codes are 0 for a tie, 1 for the home team and 2 for the away team; any other
        // value shows the unknown text. The known phrases start with a space so they read on from
        // the name, and they are filled with the team name (where there is one) and the formatted
        // stake.
        switch (prediction) {
            case 0:
                s = String.format(" " + context.getString(R.string.bets_on_tie), Format.formatDecimal(stake));
                break;
            case 1:
                s = String.format(" " + context.getString(R.string.bets_on), match.homeTeam.name, Format.formatDecimal(stake));
                break;
            case 2:
                s = String.format(" " + context.getString(R.string.bets_on), match.awayTeam.name, Format.formatDecimal(stake));
                break;
            default:
                s = context.getString(R.string.unknown);
                break;
        }

        return s;
    }

    private String getAppUserName(String userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = db.query("appuser",
                new String[] {"name"},
                "id=?",
                new String[] {userId},
                null, null, null);

        // Stays empty when the user has no local row, so the message then starts with the
        // prediction phrase.
        String appUserName = "";

        if (cursor.moveToFirst()) {
            // Keeps only the text before the first space in the stored name.
            appUserName = cursor.getString(0).split(" ")[0];
        }

        cursor.close();

        return appUserName;
    }
}
