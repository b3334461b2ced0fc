/*
 * Builds each row of a list of matches that are still open to betting. The base class inflates the
 * row and fills in teams, date and odds. This subclass then colours the three outcome buttons from
 * the stored prediction and the kickoff time, and wires each button to open the bet detail screen.
 * Prediction codes are 0 for a tie, 1 for home and 2 for away, both when colouring buttons and
 * when passing the chosen outcome. setBetStatus reads the inherited match and button fields, so it
 * must run after super.getView has set them.
 */
package com.brirarix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brirarix.app.BetDetailActivity;
import com.brirarix.app.R;
import com.brirarix.app.model.Match;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Adapter for matches available to bet
 *
 */
public class BetAdapter extends MatchAdapter {

    public BetAdapter(final Context context, final int resource) {
        super(context, resource);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The base call assigns the match and button fields for this position; everything below
        // reads them, so it has to come first.
        View view = super.getView(position, convertView, parent);
        setBetStatus();
        // Each listener keeps its own reference to this row's match, because the shared match
        // field is overwritten as soon as the next row is built.
        btnBetHome.setOnClickListener(new BetListener(match));
        btnBetTie.setOnClickListener(new BetListener(match));
        btnBetAway.setOnClickListener(new BetListener(match));
        return view;
    }

    @Override
    protected void setBetStatus() {
        // The match date is read in the device's default time zone, and comparing it with now
        // decides whether the betting window has passed.
        DateTime matchDate = new DateTime(match.date, DateTimeZone.getDefault());
        // With no prediction, only a match that has already started changes: all three buttons are
        // disabled. A future match keeps the layout's default backgrounds.
        if (match.bet.prediction == null) {
            if (matchDate.isBefore(DateTime.now())) {
                btnBetTie.setBackgroundResource(R.drawable.round_button_disabled);
                btnBetHome.setBackgroundResource(R.drawable.round_button_disabled);
                btnBetAway.setBackgroundResource(R.drawable.round_button_disabled);
            }
        } else {
            // Only the predicted button changes. For example, prediction 1 on a match starting
            // tomorrow marks home as pressed, while on a match that started yesterday home is
            // disabled and tie and away are left as they were.
            switch (match.bet.prediction) {
                case 0:
                    if (matchDate.isBefore(DateTime.now())) {
                        btnBetTie.setBackgroundResource(R.drawable.round_button_disabled);
                    } else {
                        btnBetTie.setBackgroundResource(R.drawable.round_button_pressed);
                    }
                    break;
                case 1:
                    if (matchDate.isBefore(DateTime.now())) {
                        btnBetHome.setBackgroundResource(R.drawable.round_button_disabled);
                    } else {
                        btnBetHome.setBackgroundResource(R.drawable.round_button_pressed);
                    }
                    break;
                case 2:
                    if (matchDate.isBefore(DateTime.now())) {
                        btnBetAway.setBackgroundResource(R.drawable.round_button_disabled);
                    } else {
                        btnBetAway.setBackgroundResource(R.drawable.round_button_pressed);
                    }
                    break;
                // Codes outside 0 to 2 leave every button unchanged.
                default:
                    break;
            }
        }
    }

    private class BetListener implements View.OnClickListener {
        private Match match;

        public BetListener(final Match match) {
            this.match = match;
        }

        @Override
        public void onClick(final View view) {
            Intent intent = new Intent(getContext(), BetDetailActivity.class);
            intent.putExtra(getContext().getString(R.string.extra_match), match);
            // The outcome sent to the detail screen comes from which button was tapped, not from
            // any stored prediction.
            intent.putExtra(getContext().getString(R.string.extra_prediction), getPrediction(view.getId()));
            getContext().startActivity(intent);
        }

        /**
         * Maps a button id to an outcome code: home gives 1, away gives 2, and any other id,
         * including the tie button, gives 0.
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
