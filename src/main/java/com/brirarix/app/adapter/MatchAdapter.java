/*
 * Base row builder for match lists. getView inflates a fresh row from the configured layout for
 * every position, fills in team images, names, kickoff date and odds, and leaves the views and the
 * current Match in protected fields. Subclasses call super.getView first and then read those
 * fields, so the fields describe only the row built most recently. setBetStatus is an empty hook
 * for subclasses to override.
 */
package com.brirarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirarix.app.R;
import com.brirarix.app.model.Match;
import com.brirarix.app.util.Drawables;
import com.brirarix.app.util.Format;

/**
 * Base adapter for match rows
 *
 */
public abstract class MatchAdapter extends ArrayAdapter<Match> {

    /**
     * These view fields are reassigned on every getView call and point at the last row inflated,
     * not at a fixed position.
     */
    protected TextView txtHomeTeam;
    protected TextView txtMatchDate;
    protected TextView txtAwayTeam;
    protected Button btnBetHome;
    protected Button btnBetTie;
    protected Button btnBetAway;
    /**
     * The layout id given to the constructor, inflated once for each row.
     */
    protected int resource;
    protected Match match;

    public MatchAdapter(final Context context, final int resource) {
        super(context, resource);
        this.resource = resource;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        match = getItem(position);
        // convertView is ignored and a new view is inflated each time, so every row has its own
        // buttons for subclass listeners. With attachToRoot false the row gets the parent's layout
        // params without being added to it.
        View newView = inflater.inflate(resource, parent, false);
        ImageView imgHomeTeam = (ImageView) newView.findViewById(R.id.img_home_team);
        ImageView imgAwayTeam = (ImageView) newView.findViewById(R.id.img_away_team);
        txtHomeTeam = (TextView) newView.findViewById(R.id.txt_home_team);
        txtAwayTeam = (TextView) newView.findViewById(R.id.txt_away_team);
        txtMatchDate = (TextView) newView.findViewById(R.id.txt_match_date);
        imgHomeTeam.setImageResource(Drawables.getTeamImage(match.homeTeam.id));
        imgAwayTeam.setImageResource(Drawables.getTeamImage(match.awayTeam.id));
        txtHomeTeam.setText(match.homeTeam.name);
        txtAwayTeam.setText(match.awayTeam.name);
        txtMatchDate.setText(Format.formatDate(match.date));
        btnBetHome = (Button) newView.findViewById(R.id.btn_bet_home);
        // Each button first shows its outcome's odds, formatted by Format.formatDecimal;
        // subclasses may overwrite this text.
        btnBetHome.setText(Format.formatDecimal(match.homeTeamOdds));
        btnBetTie = (Button) newView.findViewById(R.id.btn_bet_tie);
        btnBetTie.setText(Format.formatDecimal(match.tieOdds));
        btnBetAway = (Button) newView.findViewById(R.id.btn_bet_away);
        btnBetAway.setText(Format.formatDecimal(match.awayTeamOdds));
        return newView;
    }

    public int getResource() {
        return resource;
    }

    protected void setBetStatus() {
    }

}
