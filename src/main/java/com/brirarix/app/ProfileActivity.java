/*
 * Shows a user profile from two loaders on the activity's LoaderManager: one fills the name,
 * points, credits, bet counts and ranks, the other fills a row of badges. The activity itself is
 * the profile callbacks. Its onCreateLoader sets up the shared DatabaseManager, and its
 * onLoadFinished closes the database again. Badges use a separate callbacks object. A progress bar
 * covers the profile layout until a non-null profile arrives, and the two ranking buttons open
 * RankingActivity with a boolean extra that picks ranking by points or by credits.
 */
package com.brirarix.app;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirarix.app.async.BadgesLoader;
import com.brirarix.app.async.ProfileLoader;
import com.brirarix.app.data.DatabaseHelper;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.model.Badge;
import com.brirarix.app.model.Profile;
import com.brirarix.app.util.Drawables;
import com.brirarix.app.util.Format;
import com.brirarix.app.util.LoaderId;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProfileActivity extends Activity implements LoaderManager.LoaderCallbacks<Profile>, View.OnClickListener {
    private static final String TAG = ProfileActivity.class.getSimpleName();
    private ViewHolder viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_layout);
        // Loader ids are scoped to this activity's LoaderManager. initLoader reuses an existing
        // loader with that id rather than creating a new one.
        getLoaderManager().initLoader(LoaderId.PROFILE_LOADER_ID, null, this);
        // Built after setContentView because its constructor looks up views in the inflated
        // layout; both load callbacks write through it.
        viewHolder = new ViewHolder(this);
        viewHolder.btnRankingPoints.setOnClickListener(this);
        viewHolder.btnRankingCredits.setOnClickListener(this);
        // Badges need their own callbacks object because a class cannot implement LoaderCallbacks
        // twice with different type arguments, so the badge list loads independently of the
        // profile.
        getLoaderManager().initLoader(LoaderId.BADGES_LOADER_ID, null, new BadgesCallbacks());
    }

    @Override
    public Loader<Profile> onCreateLoader(int id, Bundle args) {
        // Sets up the shared DatabaseManager with a helper for this activity before the loader is
        // built; onLoadFinished closes the database once the profile is delivered.
        DatabaseManager.initializeInstance(new DatabaseHelper(ProfileActivity.this));
        return new ProfileLoader(ProfileActivity.this);
    }

    @Override
    public void onLoadFinished(Loader<Profile> loader, Profile data) {
        // A null profile leaves the progress bar showing and the profile layout hidden; the
        // database is still closed below.
        if (data != null) {
            // Without a picture the image view keeps whatever the layout gives it.
            if (data.profilePic != null)
                viewHolder.profilePic.setImageBitmap(data.profilePic);

            viewHolder.txtUserName.setText(data.name);
            // Numbers are joined to localized labels with a space, so 120 points shows as 120, a
            // space, then the points string.
            viewHolder.txtUserPoints.setText(data.points + " " + getString(R.string.points));
            viewHolder.txtUserCredits.setText(Format.formatDecimal(data.credits) + " " + getString(R.string.credits));
            // The label and the count go on separate lines of the button, for example the won
            // label above the number of won bets.
            viewHolder.btnWon.setText(getString(R.string.won) + "\n" + data.wonBets);
            viewHolder.btnLost.setText(getString(R.string.lost) + "\n" + data.lostBets);
            viewHolder.txtWonCredits.setText(Format.formatDecimal(data.wonCredits) + " " + getString(R.string.credits));
            viewHolder.txtLostCredits.setText(Format.formatDecimal(data.lostCredits) + " " + getString(R.string.credits));
            viewHolder.txtCreditsInPlay.setText(Format.formatDecimal(data.creditsInPlay) + " " + getString(R.string.credits));
            // Ranks show with a hash prefix, so rank 3 reads "# 3".
            viewHolder.txtRankByPoints.setText("# " + Integer.toString(data.rankByPoints));
            viewHolder.txtRankByCredits.setText("# " + Integer.toString(data.rankByCredits));

            hideProgressBar();
        }

        // Runs whether or not a profile came back, pairing with the initializeInstance call in
        // onCreateLoader.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Swaps the loading indicator for the filled profile layout; it is only reached after a
     * non-null profile has been written to the views.
     */
    private void hideProgressBar() {
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.layoutProfile.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Profile> loader) {
    }

    @Override
    public void onClick(View v) {
        // Both ranking buttons open the same screen and differ only in the boolean extra, whose
        // key is a string resource; RankingActivity reads it back and treats a missing extra as
        // true, ranking by points. Any other view id builds the intent but starts nothing.
        Intent intent = new Intent(this, RankingActivity.class);

        switch (v.getId()) {
            case R.id.btn_ranking_points:
                intent.putExtra(getString(R.string.extra_compare_by_points), true);
                startActivity(intent);
                break;
            case R.id.btn_ranking_credits:
                intent.putExtra(getString(R.string.extra_compare_by_points), false);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows each badge the user has earned as its image over its name.
     */
    private class BadgesCallbacks implements LoaderManager.LoaderCallbacks<List<Badge>> {

        @Override
        public Loader<List<Badge>> onCreateLoader(int id, Bundle args) {
            return new BadgesLoader(ProfileActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<List<Badge>> loader, List<Badge> badges) {
            // Clears earlier badge views first, so a second delivery replaces the row instead of
            // appending to it; a null list leaves the row empty.
            viewHolder.layoutBadges.removeAllViews();
            if (badges != null) {
                // Converts 8 dp to pixels for this screen, for example 16 px at density 2.0; the
                // int cast drops any fraction.
                final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                for (Badge badge : badges) {
                    TextView txtBadge = new TextView(ProfileActivity.this);
                    txtBadge.setText(badge.name);
                    txtBadge.setGravity(Gravity.CENTER_HORIZONTAL);
                    txtBadge.setPadding(padding, 0, padding, 0);
                    // The badge image goes in the top slot, so it sits above the name; 0 in the
                    // other slots means no drawable there.
                    txtBadge.setCompoundDrawablesWithIntrinsicBounds(0, Drawables.getBadgeImage(badge.id), 0, 0);
                    viewHolder.layoutBadges.addView(txtBadge);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Badge>> loader) {
        }
    }

    /**
     * Looks up every profile view once, so the load callbacks and onCreate can reach them without
     * repeated findViewById calls.
     */
    private static class ViewHolder {
        private final CircleImageView profilePic;
        private final TextView txtUserName;
        private final TextView txtUserPoints;
        private final TextView txtUserCredits;
        private final Button btnWon;
        private final Button btnLost;
        private final TextView txtWonCredits;
        private final TextView txtLostCredits;
        private final TextView txtCreditsInPlay;
        private final LinearLayout layoutProfile;
        private final ProgressBar progressBar;
        private final Button btnRankingPoints;
        private final Button btnRankingCredits;
        private final TextView txtRankByPoints;
        private final TextView txtRankByCredits;
        private final LinearLayout layoutBadges;

        /**
         * Must run after setContentView, otherwise each findViewById lookup returns null.
         */
        public ViewHolder(Activity view) {
            profilePic = (CircleImageView) view.findViewById(R.id.profile_image);
            txtUserName = (TextView) view.findViewById(R.id.txt_user_name);
            txtUserPoints = (TextView) view.findViewById(R.id.txt_user_points);
            txtUserCredits = (TextView) view.findViewById(R.id.txt_user_credits);
            btnWon = (Button) view.findViewById(R.id.btn_won);
            btnLost = (Button) view.findViewById(R.id.btn_lost);
            txtWonCredits = (TextView) view.findViewById(R.id.txt_won_credits);
            txtLostCredits = (TextView) view.findViewById(R.id.txt_lost_credits);
            txtCreditsInPlay = (TextView) view.findViewById(R.id.txt_credits_in_play);
            layoutProfile = (LinearLayout) view.findViewById(R.id.layout_profile);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            btnRankingPoints = (Button) view.findViewById(R.id.btn_ranking_points);
            btnRankingCredits = (Button) view.findViewById(R.id.btn_ranking_credits);
            txtRankByPoints = (TextView) view.findViewById(R.id.txt_rank_by_points);
            txtRankByCredits = (TextView) view.findViewById(R.id.txt_rank_by_credits);
            layoutBadges = (LinearLayout) view.findViewById(R.id.layout_badges);
        }

    }
}
