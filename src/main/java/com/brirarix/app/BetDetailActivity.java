package com.brirarix.app;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.brirarix.app.async.BetAsyncTask;
import com.brirarix.app.async.FriendBetTask;
import com.brirarix.app.async.FriendsInBetLoader;
import com.brirarix.app.async.UndoBetTask;
import com.brirarix.app.data.DatabaseHelper;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.login.FacebookLogin;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.model.Bet;
import com.brirarix.app.model.Match;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.Drawables;
import com.brirarix.app.util.Format;
import com.brirarix.app.util.LoaderId;

import de.hdodenhof.circleimageview.CircleImageView;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The activity that is opened when user click on a bet.
 */
public class BetDetailActivity extends Activity implements View.OnKeyListener, View.OnClickListener,
        LoaderManager.LoaderCallbacks<List<AppUser>> {

    protected ViewHolder viewHolder;
    protected Match match;
    /**
     * Prediction codes used throughout are 0 for a tie, 1 for the home team, 2 for the away team
     * and -1 for none.
     */
    private int prediction;

    public LinearLayout layoutToast;

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bet_detail_layout);

        // The friends-in-bet loader's callbacks are the onCreateLoader, onLoadFinished and
        // onLoaderReset methods below.
        getLoaderManager().initLoader(LoaderId.FRIENDS_IN_BET_LOADER_ID, null, this);

        String userName = Cache.getUserName(this);
        if (userName != null && !userName.isEmpty()) {
            // Keeps only the first word of the cached name, so "first last" shows as "first".
            userName = Cache.getUserName(this).split(" ")[0];
        } else {
            userName = "";
        }

        match = getIntent().getParcelableExtra(getString(R.string.extra_match));
        /**
         * Layout used for toast messages, kept public for other classes.
         */
        layoutToast = (LinearLayout) findViewById(R.id.layout_toast);
        /**
         * Every View is kept in one place
         */
        viewHolder = new ViewHolder();

        /**
         * Populating the bet detail screen with data such as username, points, credits, team logos,
         * names, etc.
         */
        viewHolder.txtUserName.setText(userName);
        viewHolder.txtPoints.setText(Integer.toString(Cache.getUserPoints(this)) + " " + getString(R.string.points));
        viewHolder.txtCredits.setText(Format.formatDecimal(Cache.getUserCredits(this)) + " " + getString(R.string.credits));
        viewHolder.imgHomeTeam.setImageResource(Drawables.getTeamImage(match.homeTeam.id));
        viewHolder.imgAwayTeam.setImageResource(Drawables.getTeamImage(match.awayTeam.id));
        viewHolder.btnBetHome.setText(Format.formatDecimal(match.homeTeamOdds));
        viewHolder.btnBetTie.setText(Format.formatDecimal(match.tieOdds));
        viewHolder.btnBetAway.setText(Format.formatDecimal(match.awayTeamOdds));
        viewHolder.txtHomeTeam.setText(match.homeTeam.name);
        viewHolder.txtAwayTeam.setText(match.awayTeam.name);
        viewHolder.txtMatchDate.setText(Format.formatDate(match.date));

        viewHolder.editStake.setOnKeyListener(this);
        // Soft keyboards send no key events, so a change of the text updates the figures too; like
        // the key listener, only while the field is enabled.
        viewHolder.editStake.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (viewHolder.editStake.isEnabled()) {
                    setPossibleWins();
                    recalculateCredits();
                }
            }
        });

        viewHolder.btnBetHome.setOnClickListener(this);
        viewHolder.btnBetTie.setOnClickListener(this);
        viewHolder.btnBetAway.setOnClickListener(this);
        viewHolder.btnPlaceBet.setOnClickListener(this);
        viewHolder.btnShareFriends.setOnClickListener(this);
        viewHolder.btnUndoBet.setOnClickListener(this);

        /**
         * If stake is greater than 0 that means the logged in user has placed a bet on this
         * particular match. In that case no changes can be made and "Undo Bet" button is visible.
         */
        if (match.bet.stake > 0) {
            viewHolder.editStake.setEnabled(false);
            viewHolder.editStake.setText(Format.formatDecimal(match.bet.stake));
            viewHolder.btnPlaceBet.setVisibility(View.GONE);
            viewHolder.btnUndoBet.setVisibility(View.VISIBLE);
        }

        /**
         * A bet is available only if the match starts after now.
         * For an available bet the prediction is the one already placed or the one passed in the intent.
         * Otherwise the placed prediction (or none) is shown and the bet buttons are disabled or hidden.
         */
        if (isBetAvailable()) {
            if (match.bet.prediction == null) {
                // With no placed bet, the prediction comes from the intent; a missing extra
                // defaults to 0, a tie.
                prediction = getIntent().getIntExtra(getString(R.string.extra_prediction), 0);
            } else {
                prediction = match.bet.prediction;
            }
        } else {
            // Without a bet, -1 falls into the default branches of setBetStatus and
            // setPossibleWins, so no button is highlighted and possible wins shows 0.
            prediction = match.bet.prediction == null ? -1 : match.bet.prediction;
            viewHolder.btnBetTie.setEnabled(false);
            viewHolder.btnBetHome.setEnabled(false);
            viewHolder.btnBetAway.setEnabled(false);
            viewHolder.btnPlaceBet.setVisibility(View.GONE);
            viewHolder.btnUndoBet.setVisibility(View.GONE);
            viewHolder.btnShareFriends.setVisibility(View.GONE);
        }

        // Must run before any share or activity result, since onActivityResult uses
        // callbackManager.
        initFacebookShare();

        // Both calls read prediction, so they must run after it is set above.
        setBetStatus();
        setPossibleWins();
    }

    /**
     * Initialize callbackManager and shareDialog for facebookShare
     */
    private void initFacebookShare() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        setPossibleWins();
        recalculateCredits();
        // Returning false lets the stake field still handle the key itself.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bet_home:
            case R.id.btn_bet_tie:
            case R.id.btn_bet_away:
                setPrediction(view);
                break;
            case R.id.btn_place_bet:
                placeBet(view);
                break;
            case R.id.btn_undo_bet:
                undoBet();
                break;
            case R.id.btn_share_friends:
                share(view);
                break;
            default:
                // Any other clicked view is taken as a friend picture; apart from the buttons
                // above, only the pictures added in onLoadFinished use this listener.
                handleFriendButton(view);
        }
    }

    /**
     * Set the prediction made by user
     */
    private void setBetStatus() {
        switch (prediction) {
            case 1:
                // Home team
                viewHolder.btnBetHome.setBackgroundResource(R.drawable.round_button_pressed);
                break;
            case 0:
                // Match tie
                viewHolder.btnBetTie.setBackgroundResource(R.drawable.round_button_pressed);
                break;
            case 2:
                // Away team
                viewHolder.btnBetAway.setBackgroundResource(R.drawable.round_button_pressed);
                break;
            default:
        }

        if (!isBetAvailable()) {
            viewHolder.btnBetTie.setEnabled(false);
            viewHolder.btnBetHome.setEnabled(false);
            viewHolder.btnBetAway.setEnabled(false);
            viewHolder.btnPlaceBet.setEnabled(false);
            viewHolder.editStake.setEnabled(false);
        }
    }

    /**
     * Verify if the bet is available ( bet date is after the current date )
     *
     * @return true if the match has not started yet
     */
    private boolean isBetAvailable() {
        // The match date is read in the device's default time zone; the comparison is between
        // instants.
        DateTime matchDate = new DateTime(match.date, DateTimeZone.getDefault());
        return matchDate.isAfter(DateTime.now());
    }

    /**
     * Calculate the possible wins
     */
    private void setPossibleWins() {
        // Stays 0 unless the prediction is 0, 1 or 2. Example: stake 10 on the home team at odds
        // 1.5 gives 15.
        float possibleWins = 0;
        float stake = getStake();

        switch (prediction) {
            case 0:
                possibleWins = match.tieOdds * stake;
                break;
            case 1:
                possibleWins = match.homeTeamOdds * stake;
                break;
            case 2:
                possibleWins = match.awayTeamOdds * stake;
                break;
            default:
        }
        viewHolder.txtPossibleWins.setText(Format.formatDecimal(possibleWins));
    }

    private void recalculateCredits() {
        final float stake = getStake();

        float credits = Cache.getUserCredits(this);
        // Only the display shows credits minus the typed stake; the cached credits are not
        // changed. Example: 100 credits and stake 25 show 75 credits.
        viewHolder.txtCredits.setText(Format.formatDecimal(credits - stake) + " " + getString(R.string.credits));
    }

    private float getStake() {
        float stake = 0;
        if (!viewHolder.editStake.getText().toString().isEmpty()) {
            try {
                // Accepts a comma as the decimal separator, so "2,5" becomes 2.5.
                stake = Float.parseFloat(viewHolder.editStake.getText().toString().replace(",", "."));
            } catch (NumberFormatException nfe) {
                // Incomplete input such as "." counts as no stake
            }
        }
        return stake;
    }

    /**
     * Place the bet
     */
    private void placeBet(View view) {
        if (isStakeValid()) {
            // Hiding the button before starting the task keeps a second tap from sending the bet
            // again.
            viewHolder.btnPlaceBet.setVisibility(View.GONE);
            // Stores the chosen prediction on the local match as well as in the bet sent.
            match.bet.prediction = prediction;

            final Bet bet = buildBet();
            /**
             * Send the bet in the background
             */
            new BetAsyncTask(this).execute(bet);

            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The stake or bet sum can't be empty, must be a number, positive value and lower than
     * the available credits. Also, the bet cannot be placed on matches that have already started.
     *
     * @return boolean isValid
     */
    private boolean isStakeValid() {
        boolean isValid = false;
        final DateTime matchDateTime = new DateTime(match.date, DateTimeZone.getDefault());
        // A comma is taken as the decimal separator, as getStake does.
        String stake = viewHolder.editStake.getText().toString().replace(",", ".");

        // One toast is reused; the checks run in order and only the first failing one shows its
        // message.
        Toast toast = Toast.makeText(this, null, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

        if (stake.isEmpty()) {
            toast.setText(getString(R.string.empty_stake));
            toast.show();
        } else if (!isNumeric(stake)) {
            toast.setText(getString(R.string.stake_must_be_number));
            toast.show();
        } else if (Float.parseFloat(stake) <= 0) {
            toast.setText(getString(R.string.stake_positive_value));
            toast.show();
        } else if (Float.parseFloat(stake) > Cache.getUserCredits(this)) {
            toast.setText(getString(R.string.not_enough_credits));
            toast.show();
        } else if (matchDateTime.isBefore(DateTime.now())) {
            toast.setText(getString(R.string.match_has_started));
            toast.show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Check if the input value is number
     *
     * @param stake The bet sum
     * @return boolean isNumeric
     */
    private boolean isNumeric(String stake) {
        boolean isNumeric = false;
        try {
            // The parsed value is discarded; only whether parsing throws matters.
            Double.parseDouble(stake);
            isNumeric = true;
        } catch (NumberFormatException nfe) {
        }

        return isNumeric;
    }

    private Bet buildBet() {
        final Bet bet = new Bet();

        bet.userId = Cache.getUserId(this);
        bet.matchId = match.id;
        bet.prediction = prediction;
        // Called only after isStakeValid has accepted the stake text.
        bet.stake = getStake();

        return bet;
    }

    /**
     * User's prediction
     */
    private void setPrediction(View view) {
        // All three buttons are reset before highlighting the clicked one, so exactly one looks
        // selected.
        viewHolder.btnBetHome.setBackgroundResource(R.drawable.round_button);
        viewHolder.btnBetTie.setBackgroundResource(R.drawable.round_button);
        viewHolder.btnBetAway.setBackgroundResource(R.drawable.round_button);
        view.setBackgroundResource(R.drawable.round_button_pressed);

        switch (view.getId()) {
            case R.id.btn_bet_home:
                prediction = 1;
                break;
            case R.id.btn_bet_tie:
                prediction = 0;
                break;
            case R.id.btn_bet_away:
                prediction = 2;
                break;
            default:
        }
        setPossibleWins();
    }

    private void share(View view) {
        // The progress bar is hidden again in onActivityResult when the share screen returns.
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        if (FacebookLogin.isLoggedIn()) {
            // User is logged in with Facebook
            facebookShare();
        } else {
            // Otherwise share through Google+
            googleShare();
        }
    }

    private void facebookShare() {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Footpaul")
                    .setContentDescription(
                            getString(R.string.lets_bet_on) + " " + match.homeTeam.name + " vs " + match.awayTeam.name)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.brirarix.app"))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    private void googleShare() {
        Intent shareIntent = new PlusShare.Builder(this)
                .setType("text/plain")
                .setText(getString(R.string.lets_bet_on) + " " + match.homeTeam.name + " vs " + match.awayTeam.name)
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.brirarix.app"))
                .getIntent();

        // Request code 0; the result is used only to hide the progress bar and to pass to
        // callbackManager.
        startActivityForResult(shareIntent, 0);
    }

    /**
     * User could change his mind and undo his bet. This can happen only before the match has started.
     */
    private void undoBet() {
        // Hiding the button first keeps a second tap from sending another undo.
        viewHolder.btnUndoBet.setVisibility(View.GONE);
        // Copies the match id into the bet so the task receives which match to undo.
        match.bet.matchId = match.id;
        new UndoBetTask(this).execute(match.bet);
    }

    /**
     * This function is responsible for fetching the friend's bet, by user id, and match id,
     * through {@link FriendBetTask}.
     *
     * @param view the friend's picture, whose content description holds the friend's user id
     */
    private void handleFriendButton(View view) {
        Crouton.cancelAllCroutons();
        viewHolder.progressBar.setVisibility(View.VISIBLE);

        // The content description carries the friend's user id, set in onLoadFinished.
        String userId = view.getContentDescription().toString();
        final Match friendMatch = new Match();
        friendMatch.bet.userId = userId;
        friendMatch.bet.matchId = match.id;
        friendMatch.id = match.id;
        friendMatch.homeTeam = match.homeTeam;
        friendMatch.awayTeam = match.awayTeam;

        new FriendBetTask(this, viewHolder.progressBar).execute(friendMatch);
    }

    // Loader for the friends that bet on this match
    @Override
    public Loader<List<AppUser>> onCreateLoader(int id, Bundle args) {
        /* Initialize the instance of the object of helper for initializing the database. */
        DatabaseManager.initializeInstance(new DatabaseHelper(this));
        // Reads the match from the intent itself, because initLoader in onCreate can call this
        // before the match field is assigned there.
        match = getIntent().getParcelableExtra(getString(R.string.extra_match));
        return new FriendsInBetLoader(this, match.id);
    }

    @Override
    public void onLoadFinished(Loader<List<AppUser>> loader, List<AppUser> friends) {
        // Closes the database whose helper was initialized in onCreateLoader.
        DatabaseManager.getInstance().closeDatabase();
        int limit = 0;

        // Object that will be used to hold the image views that contains the profile picture
        CircleImageView circleImageView;

        if (friends != null && !friends.isEmpty()) {
            // Calculating the size of the imageViews
            final int imgSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgSize, imgSize);
            params.rightMargin = 16;

            // Adding the profile pictures to the bet page
            for (AppUser appUser : friends) {
                // Stop after 5 profile pictures
                if (limit < 5) {
                    circleImageView = new CircleImageView(this);
                    circleImageView.setContentDescription(appUser.id);

                    if (appUser.profilePic != null) {
                        circleImageView.setImageBitmap(appUser.profilePic);
                        circleImageView.setOnClickListener(this);
                        viewHolder.layoutFriends.addView(circleImageView, params);
                        limit++;
                    }
                }
            }
        }

        viewHolder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<AppUser>> loader) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending croutons so none are shown after the activity is gone.
        Crouton.cancelAllCroutons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewHolder.progressBar.setVisibility(View.GONE);
        // Forwards the result to the Facebook SDK so the share dialog can complete.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the views of the bet detail screen.
     */
    protected class ViewHolder {
        public final TextView txtUserName = (TextView) findViewById(R.id.txt_username);
        public final TextView txtPoints = (TextView) findViewById(R.id.txt_user_points);
        public final TextView txtCredits = (TextView) findViewById(R.id.txt_user_credits);
        public final ImageView imgHomeTeam = (ImageView) findViewById(R.id.img_home_team);
        public final ImageView imgAwayTeam = (ImageView) findViewById(R.id.img_away_team);
        public final Button btnBetHome = (Button) findViewById(R.id.btn_bet_home);
        public final Button btnBetTie = (Button) findViewById(R.id.btn_bet_tie);
        public final Button btnBetAway = (Button) findViewById(R.id.btn_bet_away);
        public final TextView txtHomeTeam = (TextView) findViewById(R.id.txt_home_team);
        public final TextView txtAwayTeam = (TextView) findViewById(R.id.txt_away_team);
        public final TextView txtMatchDate = (TextView) findViewById(R.id.txt_match_date);
        public final EditText editStake = (EditText) findViewById(R.id.edit_bet_stake);
        public final TextView txtPossibleWins = (TextView) findViewById(R.id.txt_possible_wins);
        public final Button btnPlaceBet = (Button) findViewById(R.id.btn_place_bet);
        public final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        public final LinearLayout layoutFriends = (LinearLayout) findViewById(R.id.layout_friends);
        public final ImageButton btnShareFriends = (ImageButton) findViewById(R.id.btn_share_friends);
        public final Button btnUndoBet = (Button) findViewById(R.id.btn_undo_bet);

        public ViewHolder() {
        }
    }
}
