/*
 * Lays the status tabs into MainActivity's frameLayout and gives them a pager of three fragments.
 * Tabs and pages are kept in step by the tab layout, which takes its titles and count from the
 * adapter.
 */
package com.belnodex.smartnet.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.belnodex.smartnet.MainActivity;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.fragments.status_fragment.FailureFragment;
import com.belnodex.smartnet.fragments.status_fragment.PendingFragment;
import com.belnodex.smartnet.fragments.status_fragment.SuccessFragment;

/**
 * The local recharges by status, one tab each. The pager's visibility hints make each tab reload
 * its list when it is shown again.
 */
public class CheckStatusHistory extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.check_status_history, frameLayout);
        // Asks for the options menu to be built again now that the content is in place.
        supportInvalidateOptionsMenu();

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new StatusPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupWithViewPager creates one tab per page from getCount and getPageTitle; selecting a
        // tab and swiping stay linked.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Static, so it holds no reference to the activity.
     */
    private static class StatusPagerAdapter extends FragmentPagerAdapter {
        private static final String[] TITLES = {"Success", "Pending", "Failure"};

        StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions follow the order of TITLES: 0 is Success, 1 is Pending, and any other
            // value gives Failure.
            switch (position) {
                case 0:
                    return new SuccessFragment();
                case 1:
                    return new PendingFragment();
                default:
                    return new FailureFragment();
            }
        }

        @Override
        public int getCount() {
            // The count comes from TITLES, so a new title without a matching case here would open
            // a Failure page.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getCount keeps the position within 0 to 2, so the index is always in range.
            return TITLES[position];
        }
    }
}
