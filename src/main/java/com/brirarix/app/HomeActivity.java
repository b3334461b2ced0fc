package com.brirarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.brirarix.app.async.AppUserLoader;
import com.brirarix.app.async.GcmRegistrationTask;
import com.brirarix.app.data.DatabaseHelper;
import com.brirarix.app.data.DatabaseManager;
import com.brirarix.app.model.AppUser;
import com.brirarix.app.util.Cache;
import com.brirarix.app.util.LoaderId;

/**
 * The home screen: the Bets and Results tabs, and a menu to the profile and the settings. It
 * caches the signed-in user's name, points and credits for the other screens.
 */
public class HomeActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<AppUser> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_layout);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new TabsAdapter());

        getSupportLoaderManager().initLoader(LoaderId.APPUSER_LOADER_ID, null, this);

        if (savedInstanceState == null) {
            new GcmRegistrationTask(this).execute();
        }
    }

    @Override
    public Loader<AppUser> onCreateLoader(int id, Bundle args) {
        DatabaseManager.initializeInstance(new DatabaseHelper(this));
        return new AppUserLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<AppUser> loader, AppUser appUser) {
        if (appUser != null) {
            Cache.setUserName(this, appUser.name);
            Cache.setUserPoints(this, appUser.points);
            Cache.setUserCredits(this, appUser.credits);
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    public void onLoaderReset(Loader<AppUser> loader) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new BetFragment() : new ResultFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.bets : R.string.results);
        }
    }
}
