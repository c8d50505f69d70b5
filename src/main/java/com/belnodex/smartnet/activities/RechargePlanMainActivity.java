package com.belnodex.smartnet.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.belnodex.smartnet.R;
import com.belnodex.smartnet.adapters.RechargePlanPager;

/**
 * Plan tabs for the operator ("key") and circle ("key_circle_name") of the prepaid dialog. A plan
 * chosen in a tab (FixAdapter) finishes this screen with result code 200 and its "Amount".
 */
public class RechargePlanMainActivity extends AppCompatActivity {

    // Same order as RechargePlanPager's fragments
    private static final String[] TAB_TITLES = {"Full Talktime", "Top up", "2G", "3G", "Roaming", "Special"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_plan_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Either value is null when the extra is missing. It is passed on unchecked.
        String operator = getIntent().getStringExtra("key");
        String circle = getIntent().getStringExtra("key_circle_name");

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Tabs are added in TAB_TITLES order, and the pager maps page index to tab index.
        for (String title : TAB_TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The page count is the tab count, six.
        viewPager.setAdapter(new RechargePlanPager(getSupportFragmentManager(), tabLayout.getTabCount(), operator, circle));
        // Swiping selects the tab, and selecting a tab shows its page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing without setResult gives the caller RESULT_CANCELED, not 200.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
