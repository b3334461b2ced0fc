/*
 * Builds each row of a list of finished matches. The base class fills in teams and odds. This
 * subclass then turns the text white, colours a result strip green or red depending on whether the
 * prediction matched the result, and shows the credits won or the stake lost. It also marks the
 * predicted button as win or lose, replaces the odds on the buttons with the final score, and
 * wires each button to open the result detail screen. Prediction and result share the codes 0 tie,
 * 1 home and 2 away.
 */
package com.brirarix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirarix.app.R;
import com.brirarix.app.ResultDetailActivity;
import com.brirarix.app.model.Match;
import com.brirarix.app.util.Format;

/**
 * Adapter for the result table
 *
 */
public class ResultAdapter extends MatchAdapter {

    /**
     * Views of the row currently being built; they are reassigned on each getView call and valid
     * only during it.
     */
    private LinearLayout layoutBetResult;
    private TextView txtCreditsResult;
    private TextView txtBet;

    public ResultAdapter(final Context context, final int resource) {
        super(context, resource);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Must come first: it sets the match and button fields that every later step reads.
        View view = super.getView(position, convertView, parent);
        layoutBetResult = (LinearLayout) view.findViewById(R.id.layout_bet_result);
        txtCreditsResult = (TextView) view.findViewById(R.id.txt_credits_result);
        txtBet = (TextView) view.findViewById(R.id.txt_bet);
        txtHomeTeam.setTextColor(Color.WHITE);
        txtMatchDate.setTextColor(Color.WHITE);
        txtAwayTeam.setTextColor(Color.WHITE);
        // Both steps read odds and stake from the match itself, not from button text, so they can
        // run before the scores replace the odds.
        calcCreditsResult();
        setBetStatus();
        // The odds that the base class put on the buttons are replaced by the final score, with
        // the tie button showing a dash between the two scores.
        btnBetHome.setText(Integer.toString(match.homeScore));
        btnBetTie.setText("-");
        btnBetAway.setText(Integer.toString(match.awayScore));
        // Each listener holds this row's match, because the shared match field changes as later
        // rows are built.
        btnBetHome.setOnClickListener(new ResultListener(match));
        btnBetTie.setOnClickListener(new ResultListener(match));
        btnBetAway.setOnClickListener(new ResultListener(match));
        return view;
    }

    private void calcCreditsResult() {
        // Picks the odds of the actual result; an unrecognised result code leaves them at 0.
        float odds = 0;
        switch (match.result) {
            case 0:
                odds = match.tieOdds;
                break;
            case 1:
                odds = match.homeTeamOdds;
                break;
            case 2:
                odds = match.awayTeamOdds;
                break;
            default:
                break;
        }
        // A correct bet means the prediction equals the result, so the chosen odds are those of
        // the predicted outcome. For example, result 1 with home odds 2.5 and a stake of 10 shows
        // "you won" with credits 25.
        if (betIsCorrect()) {
            float credits = odds * match.bet.stake;
            layoutBetResult.setBackgroundColor(getContext().getResources().getColor(R.color.green));
            txtCreditsResult.setText(getContext().getString(R.string.you_won) + " " + Format.formatDecimal(credits) + " " + getContext().getString(R.string.credits));
            txtBet.setText("| " + getContext().getString(R.string.bet) + " " + match.bet.stake);
        } else {
            layoutBetResult.setBackgroundColor(getContext().getResources().getColor(R.color.red));
            txtCreditsResult.setText(getContext().getString(R.string.you_lost) + " " + Format.formatDecimal(match.bet.stake) + " " + getContext().getString(R.string.credits));
            txtBet.setText("| " + getContext().getString(R.string.bet) + " " + match.bet.stake);
        }
    }

    @Override
    protected void setBetStatus() {
        // Only the predicted outcome's button is recoloured to win or lose; the other two keep the
        // layout background.
        switch (match.bet.prediction) {
            case 0:
                if (betIsCorrect()) {
                    btnBetTie.setBackgroundResource(R.drawable.round_button_win);
                } else {
                    btnBetTie.setBackgroundResource(R.drawable.round_button_lose);
                }
                break;
            case 1:
                if (betIsCorrect()) {
                    btnBetHome.setBackgroundResource(R.drawable.round_button_win);
                } else {
                    btnBetHome.setBackgroundResource(R.drawable.round_button_lose);
                }
                break;
            case 2:
                if (betIsCorrect()) {
                    btnBetAway.setBackgroundResource(R.drawable.round_button_win);
                } else {
                    btnBetAway.setBackgroundResource(R.drawable.round_button_lose);
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when the prediction code equals the result code; for example, prediction 0 and result 0
     * (a tie) counts as correct.
     */
    private boolean betIsCorrect() {
        return match.bet.prediction == match.result;
    }

    private class ResultListener implements View.OnClickListener {
        private Match match;

        public ResultListener(final Match match) {
            this.match = match;
        }

        @Override
        public void onClick(final View view) {
            Intent intent = new Intent(getContext(), ResultDetailActivity.class);
            intent.putExtra(getContext().getString(R.string.extra_match), match);
            // The value sent is the code of the tapped button, not the user's prediction.
            intent.putExtra(getContext().getString(R.string.extra_prediction), getPrediction(view.getId()));
            getContext().startActivity(intent);
        }

        /**
         * Same mapping as the betting list: home gives 1, away gives 2, and any other id gives 0.
         */
        private int getPrediction(final int viewId) {
            int prediction;
            switch (viewId) {
                case R.id.btn_bet_home:
                    prediction = 1;
                    break;
                case R.id.btn_bet_away:
                    prediction = 2;
                    break;
                default:
                    prediction = 0;
                    break;
            }
            return prediction;
        }
    }
}
