package com.brirarix.app.async;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.brirarix.app.model.Badge;
import com.brirarix.app.rest.RestServiceImpl;
import com.brirarix.app.util.Cache;

import java.util.List;

/**
 * Loads the cached user's badges straight from the server. Nothing is stored locally.
 */
public class BadgesLoader extends AsyncTaskLoader<List<Badge>> {

    private static final String TAG = BadgesLoader.class.getSimpleName();

    private List<Badge> badges;

    public BadgesLoader(Context context) {
        super(context);
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (badges != null) {
            deliverResult(badges);
        }

        // A null server result leaves badges null, so the next start forces another load.
        if (takeContentChanged() || badges == null) {
            forceLoad();
        }
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override
    public List<Badge> loadInBackground() {
        badges = RestServiceImpl.getUserBadges(Cache.getUserId(getContext()));
        return badges;
    }
}
