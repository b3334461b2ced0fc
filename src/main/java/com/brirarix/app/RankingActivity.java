/*
 * Lists users ranked by points or by credits, and lets the user share a link to the app's store
 * page for free credits. A loader delivers the users, and onLoadFinished sorts them in descending
 * order of the field chosen by the launching intent's boolean extra before handing them to the
 * list adapter. The share button shows a progress bar and opens the Facebook share dialog when a
 * Facebook session exists, otherwise a Google+ share intent. Both routes return through
 * onActivityResult, which hides the bar, and a successful share by either route starts a
 * FreeCreditsTask for 30 credits.
 */
package com.brirarix.app;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.brirarix.app.adapter.RankingAdapter;
import com.brirarix.app.async.FreeCreditsTask;
import com.brirarix.app.async.RankingLoader;
import com.brirarix.app.data.DatabaseHelper;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.login.FacebookLogin;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.util.LoaderId;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RankingActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<List<AppUser>>, View.OnClickListener {
    /**
     * Credits granted by FreeCreditsTask after a successful share, whichever route was used.
     */
    private static final float EXTRA_CREDITS = 30f;
    private static final String TAG = RankingActivity.class.getSimpleName();
    private RankingAdapter rankingAdapter;
    private ViewHolder viewHolder;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Read from the launching intent in onCreate: true sorts by points, false by credits.
     */
    private boolean compareByPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_layout);
        // Must run before any share, so the callback manager exists when onActivityResult forwards
        // results to it.
        initFacebookShare();

        getLoaderManager().initLoader(LoaderId.RANKING_LOADER_ID, null, this);
        rankingAdapter = new RankingAdapter(this, R.layout.item_ranking_layout);

        // Built after setContentView because its field initializers look up views in this layout.
        viewHolder = new ViewHolder();
        viewHolder.btnShare.setOnClickListener(this);
        viewHolder.listFriends.setAdapter(rankingAdapter);
        viewHolder.txtShare.setText(getString(R.string.share_in_ranking));

        // Defaults to true, ranking by points, when the extra is absent.
        compareByPoints = getIntent().getBooleanExtra(getString(R.string.extra_compare_by_points), true);
    }

    private void initFacebookShare() {
        // The SDK is initialized only if it is not already, so later visits to this screen skip
        // it.
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // The dialog's outcome reaches FacebookShareCallback only through callbackManager, which
        // onActivityResult feeds.
        shareDialog.registerCallback(callbackManager, new FacebookShareCallback());
    }

    @Override
    public Loader<List<AppUser>> onCreateLoader(int id, Bundle args) {
        DatabaseManager.initializeInstance(new DatabaseHelper(RankingActivity.this));
        return new RankingLoader(RankingActivity.this);
    }

    @Override
    public void onLoadFinished(Loader<List<AppUser>> loader, List<AppUser> data) {
        // Pairs with the initializeInstance call in onCreateLoader.
        DatabaseManager.getInstance().closeDatabase();

        rankingAdapter.clear();
        // Sorts the loaded list in place before adding it, so the adapter receives users already
        // in rank order.
        sort(data);
        rankingAdapter.addAll(data);
        hideProgressBar(data.isEmpty());
    }

    private void sort(List<AppUser> appUsers) {
        if (compareByPoints)
            Collections.sort(appUsers, new PointsComparator());
        else
            Collections.sort(appUsers, new CreditsComparator());
    }

    /**
     * With an empty list the progress bar stays visible and the list stays hidden.
     */
    private void hideProgressBar(boolean isEmpty) {
        if (!isEmpty) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.listFriends.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AppUser>> loader) {
    }

    @Override
    public void onClick(View v) {
        // Stays visible until onActivityResult hides it when the share screen returns.
        viewHolder.progressBar.setVisibility(View.VISIBLE);

        // A Facebook session picks the Facebook dialog; any other case uses the Google+ share
        // intent.
        if (FacebookLogin.isLoggedIn())
            facebookShare();
        else
            googleShare();
    }

    private void facebookShare() {
        // The dialog is shown only if it can present link content; otherwise nothing opens.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Footpaul")
                    .setContentDescription(getString(R.string.lets_bet))
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.brirarix.app"))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    private void googleShare() {
        Intent shareIntent = new PlusShare.Builder(this)
                .setType("text/plain")
                .setText(getString(R.string.lets_bet))
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.brirarix.app"))
                .getIntent();

        // Started for a result so that onActivityResult can grant credits when the share screen
        // returns RESULT_OK; the request code 0 is not checked there.
        startActivityForResult(shareIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first, so a Facebook share dialog result reaches FacebookShareCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        viewHolder.progressBar.setVisibility(View.GONE);

        // Only the Google+ route grants credits here; with a Facebook session the grant comes from
        // FacebookShareCallback.onSuccess instead, so one share is rewarded once.
        if (!FacebookLogin.isLoggedIn() && resultCode == Activity.RESULT_OK) {
            new FreeCreditsTask(this, EXTRA_CREDITS).execute();
        }
    }

    /**
     * Non-static so that its field initializers can call the activity's findViewById when the
     * holder is constructed.
     */
    private class ViewHolder {
        public final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        public final ListView listFriends = (ListView) findViewById(R.id.list_friends);
        public final Button btnShare = (Button) findViewById(R.id.btn_share);
        public final TextView txtShare = (TextView) findViewById(R.id.txtShare);

        public ViewHolder() {
        }
    }

    private class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.i(TAG, "Facebook Share Success");
            new FreeCreditsTask(getApplicationContext(), EXTRA_CREDITS).execute();
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "Facebook Share Canceled");
        }

        @Override
        public void onError(FacebookException e) {
            // The toast is created without text and given its message afterwards, centered on
            // screen for the long duration.
            Toast toast = Toast.makeText(getApplicationContext(), null, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setText("An Error happened when trying to share with Facebook.");
            toast.show();
        }

    }

    /**
     * Orders by credits, highest first: it returns -1 when the first user has more. Equal credits
     * return 0, and because Collections.sort is stable, tied users keep the loader's order.
     */
    private class CreditsComparator implements Comparator<AppUser> {
        @Override
        public int compare(AppUser appUserOne, AppUser appUserTwo) {
            return (appUserOne.credits > appUserTwo.credits) ? -1 : (appUserOne.credits == appUserTwo.credits) ? 0 : 1;
        }
    }

    /**
     * The same descending rule on points, so users with 10, 30 and 20 points sort to 30, 20, 10.
     */
    private class PointsComparator implements Comparator<AppUser> {
        @Override
        public int compare(AppUser appUserOne, AppUser appUserTwo) {
            return (appUserOne.points > appUserTwo.points) ? -1 : (appUserOne.points == appUserTwo.points) ? 0 : 1;
        }
    }

}
