/*
 * Lists matches from the results loader in a list that can be refreshed by swiping. onCreateView
 * builds the views and adapter, and onActivityCreated starts the loader. onLoadFinished fills the
 * adapter, switches between the list header and a no-matches message, and stops the refresh
 * spinner. The loader is kept in a field so a swipe can force it to load again, with results
 * returning through the same onLoadFinished. The shared DatabaseManager is set up in
 * onCreateLoader and closed after each delivery.
 */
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirarix.app.adapter.ResultAdapter;
import com.brirarix.app.async.ResultsLoader;
import com.brirarix.app.data.DatabaseHelper;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.model.Match;
import com.brirarix.app.util.LoaderId;

import java.util.List;

public class ResultFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Match>>,
        SwipeRefreshLayout.OnRefreshListener {
    private ResultAdapter resultAdapter;
    private ResultsView resultsView;
    private ResultsLoader resultsLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_results_layout, container, false);
        resultsView = new ResultsView(rootView);

        resultAdapter = new ResultAdapter(getActivity(), R.layout.item_result_layout);
        resultsView.listViewMatches.setAdapter(resultAdapter);

        // Swipe refreshes are handled by this fragment in onRefresh.
        resultsView.swipeRefreshLayout.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader is started here, once the activity exists, so getActivity() is usable in
        // onCreateLoader. After a configuration change the retained loader is handed back without
        // onCreateLoader, so it is kept from here for onRefresh.
        resultsLoader = (ResultsLoader) getLoaderManager().initLoader(LoaderId.RESULTS_LOADER_ID, null, this);
    }

    @Override
    public Loader<List<Match>> onCreateLoader(int id, Bundle args) {
        DatabaseManager.initializeInstance(new DatabaseHelper(getActivity()));
        // Kept so that onRefresh can force a new load on this same instance.
        resultsLoader = new ResultsLoader(getActivity());
        return resultsLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<Match>> loader, List<Match> data) {
        resultAdapter.clear();
        resultAdapter.addAll(data);
        // An empty list hides the progress bar and header and shows the no-matches text; a
        // non-empty one hides the text and shows the header.
        toggleProgressBar(data.isEmpty());
        // Repeats the empty-list settings of toggleProgressBar and does nothing for a non-empty
        // list.
        showNoMatches(data.isEmpty());
        // Stops the swipe spinner whether this delivery came from the first load or from
        // onRefresh.
        resultsView.swipeRefreshLayout.setRefreshing(false);

        // Pairs with the initializeInstance call in onCreateLoader.
        DatabaseManager.getInstance().closeDatabase();
    }

    private void toggleProgressBar(boolean isEmpty) {
        if (isEmpty) {
            resultsView.progressBar.setVisibility(View.GONE);
            resultsView.layoutMatchesHeader.setVisibility(View.GONE);
            resultsView.txtNoMatches.setVisibility(View.VISIBLE);
        } else {
            resultsView.txtNoMatches.setVisibility(View.GONE);
            resultsView.progressBar.setVisibility(View.GONE);
            resultsView.layoutMatchesHeader.setVisibility(View.VISIBLE);
        }
    }

    private void showNoMatches(boolean isEmpty) {
        if (isEmpty) {
            resultsView.layoutMatchesHeader.setVisibility(View.GONE);
            resultsView.txtNoMatches.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Match>> loader) {
        // Whenever the results loader is reset, it is restarted straight away.
        getLoaderManager().restartLoader(LoaderId.RESULTS_LOADER_ID, null, this);
    }

    @Override
    public void onRefresh() {
        // A new loader is created here only when no loader has been kept.
        if (resultsLoader == null)
            resultsLoader = new ResultsLoader(getActivity());

        // forceLoad starts a new load even if data is already held; its results come back through
        // onLoadFinished.
        resultsLoader.forceLoad();
    }

    /**
     * Finds the fragment's views once in the inflated root, so the callbacks can reuse them.
     */
    private static class ResultsView {
        public final ListView listViewMatches;
        public final LinearLayout layoutMatchesHeader;
        public final ProgressBar progressBar;
        public final TextView txtNoMatches;
        public final SwipeRefreshLayout swipeRefreshLayout;

        public ResultsView(View view) {
            listViewMatches = (ListView) view.findViewById(R.id.list_view_matches);
            layoutMatchesHeader = (LinearLayout) view.findViewById(R.id.layout_matches_header);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            txtNoMatches = (TextView) view.findViewById(R.id.txt_no_matches);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        }
    }
}
