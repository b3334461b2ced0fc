/*
 * Marks the outcome on a finished match's bet screen. On top of the inherited bet detail view, it
 * colors the predicted button as a win or a loss and, for a wrong bet, colors the button of the
 * actual result as correct.
 */
package com.brirarix.app;

import android.os.Bundle;

public class ResultDetailActivity extends BetDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on match and viewHolder being set once super.onCreate returns. The status must be
        // painted before the result, since setResult only adds the correct marker.
        setBetStatus();
        setResult();
    }

    // Predictions and results: 0 = tie, 1 = home, 2 = away
    protected void setBetStatus() {
        switch (match.bet.prediction) {
            case 0:
                if (betIsCorrect())
                    viewHolder.btnBetTie.setBackgroundResource(R.drawable.round_button_win_light);
                else
                    viewHolder.btnBetTie.setBackgroundResource(R.drawable.round_button_lose_light);
                break;
            case 1:
                if (betIsCorrect())
                    viewHolder.btnBetHome.setBackgroundResource(R.drawable.round_button_win_light);
                else
                    viewHolder.btnBetHome.setBackgroundResource(R.drawable.round_button_lose_light);
                break;
            case 2:
                if (betIsCorrect())
                    viewHolder.btnBetAway.setBackgroundResource(R.drawable.round_button_win_light);
                else
                    viewHolder.btnBetAway.setBackgroundResource(R.drawable.round_button_lose_light);
                break;
        }
    }

    /**
     * For example, prediction 1 and result 2 paint home as lost and away as correct, while a
     * correct bet adds nothing here. Codes outside 0 to 2 leave the buttons unchanged.
     */
    private void setResult() {
        if (!betIsCorrect()) {
            switch (match.result) {
                case 0:
                    viewHolder.btnBetTie.setBackgroundResource(R.drawable.round_button_correct_light);
                    break;
                case 1:
                    viewHolder.btnBetHome.setBackgroundResource(R.drawable.round_button_correct_light);
                    break;
                case 2:
                    viewHolder.btnBetAway.setBackgroundResource(R.drawable.round_button_correct_light);
                    break;
            }
        }
    }

    private boolean betIsCorrect() {
        return match.result.equals(match.bet.prediction);
    }
}
