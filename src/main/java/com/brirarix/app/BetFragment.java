package com.brirarix.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.brirarix.app.adapter.BetAdapter;
import com.brirarix.app.adapter.SpinnerAdapter;
import com.brirarix.app.async.BetsLoader;
import com.brirarix.app.data.DatabaseHelper;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.model.LeagueAndMatches;
import com.brirarix.app.model.Match;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.LoaderId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment displays the matches to bet on, grouped by league.
 */
public class BetFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<LeagueAndMatches>>, AdapterView.OnItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener {

    private ViewHolder viewHolder;
    private BetAdapter betAdapter;
    private SpinnerAdapter customAdapter;
    private List<LeagueAndMatches> betsData = new ArrayList<>();
    /**
     * Maps a spinner position to the league's position in betsData, since leagues
     * without matches are left out of the spinner.
     */
    private Map<Integer, Integer> leaguePosition = new HashMap<>();
    private BetsLoader betsLoader;


    private boolean isFirstLoad = true;
    private boolean isRefresh = false;
    private int currentLeaguePos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_home_layout, container, false);

        betAdapter = new BetAdapter(getActivity(), R.layout.item_bet_layout);
        customAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_layout);

        viewHolder = new ViewHolder(rootView);

        viewHolder.spinnerLeagues.setAdapter(customAdapter);
        viewHolder.spinnerLeagues.setOnItemSelectedListener(this);

        viewHolder.listViewMatches.setAdapter(betAdapter);
        viewHolder.swipeRefreshLayout.setOnRefreshListener(this);

        // League to reopen after a bet; defaults to 0, the first spinner entry.
        currentLeaguePos = getActivity().getIntent().getIntExtra(getActivity().getString(R.string.extra_league_after_bet), 0);
        // Return the newly created view to show it up
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initializing the bets fragment loader .
        // After a configuration change the retained loader is handed back without onCreateLoader,
        // so it is kept from here for onRefresh.
        betsLoader = (BetsLoader) getLoaderManager().initLoader(LoaderId.MATCH_LOADER_ID, null, this);
    }

    @Override
    public Loader<List<LeagueAndMatches>> onCreateLoader(int id, Bundle args) {

        /* Initialize the instance of the object of helper for initializing the database. */
        DatabaseManager.initializeInstance(new DatabaseHelper(getActivity()));

        betsLoader = new BetsLoader(getActivity());
        return betsLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<LeagueAndMatches>> loader, List<LeagueAndMatches> data) {
        // Each load replaces the previous data completely.
        betsData.clear();
        customAdapter.clear();
        betsData.addAll(data);

        /**
         * For each league we set the league's name in spinner and we also save the
         * position of that league in a HashMap(that will be used to determine the seleceted league).
         */
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).getMatches().isEmpty()) {
                customAdapter.add(data.get(i).league.name);
                // Maps spinner index to data index. Example: if league 0 has no matches, spinner 0
                // maps to 1 and spinner 1 maps to 2.
                leaguePosition.put(customAdapter.getCount() - 1, i);
            }
        }

        /**
         * After a refresh the saved league is selected again, going through another position
         * first so that onItemSelected reloads its matches.
         */
        if (isRefresh) {
            // Selecting the position already selected does not fire onItemSelected, so another
            // position is selected first to force a reload. Each selection is laid out at once (no
            // animation), so the spinner sees the change and reports the last selection.
            int savedLeaguePos = Cache.getLeagueSpinnerPosition(getActivity());
            if (savedLeaguePos == 0) {
                viewHolder.spinnerLeagues.setSelection(1, false);
                viewHolder.spinnerLeagues.setSelection(0, false);
            } else {
                viewHolder.spinnerLeagues.setSelection(0, false);
                viewHolder.spinnerLeagues.setSelection(savedLeaguePos, false);
            }
            isRefresh = false;
        }

        // With no league holding matches, the progress bar stays up and the spinner is hidden.
        toggleProgressBar(customAdapter.isEmpty());

        viewHolder.swipeRefreshLayout.setRefreshing(false);
        // Closes the database whose helper was initialized in onCreateLoader.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Shows a progress bar instead of the leagues while there are none to display.
     *
     * @param isEmpty whether there are no leagues with matches
     */
    private void toggleProgressBar(boolean isEmpty) {
        if (isEmpty) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.layoutSpinner.setVisibility(View.GONE);
            viewHolder.layoutMatchesHeader.setVisibility(View.GONE);
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.layoutSpinner.setVisibility(View.VISIBLE);
            viewHolder.layoutMatchesHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<LeagueAndMatches>> loader) {
        // The same id used in initLoader.
        getLoaderManager().restartLoader(LoaderId.MATCH_LOADER_ID, null, this);
    }

    /**
     * This is used to see what league is currently selected and show the matches.
     *
     * @param parent   the spinner
     * @param view     the selected item view
     * @param position the selected spinner position
     * @param id       the selected item id
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!customAdapter.isEmpty()) {
            /**
             * Whenever users has placed a bet and is redirected to bets page set the selected
             * item from spinner to the position of last bet.
             */
            if (isFirstLoad && currentLeaguePos == 0) {
                isFirstLoad = false;
            } else if (isFirstLoad && currentLeaguePos > 0) {
                isFirstLoad = false;
                viewHolder.spinnerLeagues.setSelection(currentLeaguePos);
                return;
            }

            // Unboxes the mapped index, so position must be one recorded in onLoadFinished.
            int correctPosition = leaguePosition.get(position);
            List<Match> matches = betsData.get(correctPosition).getMatches();
            betAdapter.clear();
            betAdapter.addAll(matches);
            // Saved so a refresh can select the same league again.
            Cache.setLeagueSpinnerPosition(getActivity(), position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Every time the list is pulled to refresh, the bets loader is forced to load again
     */
    @Override
    public void onRefresh() {

        // Created here if onCreateLoader has not run yet.
        if (betsLoader == null)
            betsLoader = new BetsLoader(getActivity());

        betsLoader.forceLoad();
        // Set so the next onLoadFinished selects the saved league again.
        isRefresh = true;
    }

    /**
     * Holds the views of the fragment
     */
    private static class ViewHolder {
        public final Spinner spinnerLeagues;
        public final ListView listViewMatches;
        public final LinearLayout layoutMatchesHeader;
        public final ProgressBar progressBar;
        public final LinearLayout layoutSpinner;
        public final SwipeRefreshLayout swipeRefreshLayout;

        public ViewHolder(View rootView) {
            this.spinnerLeagues = (Spinner) rootView.findViewById(R.id.spinner_leagues);
            this.listViewMatches = (ListView) rootView.findViewById(R.id.list_view_matches);
            this.layoutMatchesHeader = (LinearLayout) rootView.findViewById(R.id.layout_matches_header);
            this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            this.layoutSpinner = (LinearLayout) rootView.findViewById(R.id.layout_spinner);
            this.swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        }
    }
}
