/*
 * Robolectric tests of the recharge plan screen, whose six category tabs are paged by a ViewPager.
 * With the plan server stopped, every tab's progress dialog still closes. With the server running,
 * each tab lists its plans and a chosen plan's amount goes back to the prepaid recharge dialog.
 * tab fetches a page's fragment view, and amounts reads the amount text of each laid-out row.
 */
package com.belnodex.smartnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.dialog_fragment.PrepaidRechargeDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class RechargePlanMainActivityTest extends AppTestCase {

    private static RecyclerView tab(ViewPager pager, int position) {
        // instantiateItem hands back the page's fragment, and its view is the plan list.
        return (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String amounts(RecyclerView plans) {
        List<String> out = new ArrayList<>();
        // Only rows currently laid out as children are read.
        for (int i = 0; i < plans.getChildCount(); i++) out.add(text(plans.getChildAt(i), R.id.txtPlanAmount));
        return out.toString();
    }

    @Test
    public void eachTabClosesItsProgressWhenThePlanServerCannotBeReached() {
        // Stops the stub server so every plan request fails.
        stub.stop();
        Intent intent = new Intent().putExtra("key", "AIRTEL").putExtra("key_circle_name", "Kerala");
        ViewPager pager = (ViewPager) Robolectric.buildActivity(RechargePlanMainActivity.class, intent).setup().get().findViewById(R.id.pager);
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(i, false);
            // Idling the main looper lets each page start its load before the next page is
            // selected.
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void eachTabListsItsCategoryAndTheChosenPlanFillsTheAmount() throws Exception {
        DashBoardFragment dashboard = login();
        View root = openDialog(dashboard, 0, PrepaidRechargeDialogFragment.class);
        type(root, R.id.phone_editText, "9847012345");
        waitFor(() -> text(root, R.id.mobile_operator).equals("AIRTEL"));
        root.findViewById(R.id.view_plan_textView).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(RechargePlanMainActivity.class.getName(), started.getComponent().getClassName());
        // The operator was detected from the number as AIRTEL in the Kerala circle, and both reach
        // the plan screen as extras.
        assertEquals("AIRTEL Kerala", started.getStringExtra("key") + " " + started.getStringExtra("key_circle_name"));

        RechargePlanMainActivity plans = Robolectric.buildActivity(RechargePlanMainActivity.class, started).setup().get();
        assertEquals(6, ((TabLayout) plans.findViewById(R.id.tabLayout)).getTabCount());
        ViewPager pager = (ViewPager) plans.findViewById(R.id.pager);
        String[] want = {"[Rs. 100, Rs. 500]", "[Rs. 10, Rs. 50]", "[Rs. 98]", "[Rs. 255, Rs. 455]", "[Rs. 99]", "[Rs. 199, Rs. 49, Rs. 29]", "[Rs. 10, Rs. 50]"};
        for (int i = 0; i < 7; i++) { // all 6 tabs, then back to "Top up"
            // The seventh pass goes back to position 1 to check its list is shown again.
            int position = i < 6 ? i : 1;
            // Copied to effectively final locals for the lambda.
            String listed = want[i];
            pager.setCurrentItem(position, false);
            waitFor(() -> amounts(tab(pager, position)).equals(listed));
        }
        // Row 1 of the "Top up" tab is the Rs. 50 plan.
        tab(pager, 1).getChildAt(1).performClick();
        assertTrue(plans.isFinishing());
        assertEquals(200, shadowOf(plans).getResultCode());
        // Hands the plan screen's result to the dashboard by hand, after which the dialog fills
        // the amount without "Rs.".
        shadowOf(dashboard).receiveResult(started, 200, shadowOf(plans).getResultIntent());
        assertEquals("50", text(root, R.id.amount_editText));
    }
}
