/*
 * Robolectric tests of the downline balance screen, opened from the dashboard's options menu. A
 * downline account's balance comes back in a dialog and clears the field, and an account outside
 * the downline is refused. A 500 reply closes the progress and keeps the typed id, and a blank id
 * is refused on the field without any request.
 */
package com.belnodex.smartnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DownLineActivityTest extends AppTestCase {

    private DownLineActivity openDownline() throws Exception {
        DashBoardFragment dashboard = login();
        shadowOf(dashboard).clickMenuItem(R.id.action_downline_balance);
        return next(DownLineActivity.class);
    }

    /** Types the id, taps Check and returns the message of the dialog the reply brings. */
    private String check(DownLineActivity screen, String id) {
        View root = screen.getWindow().getDecorView();
        type(root, R.id.userIdEdittext, id);
        return tapForMessage(root.findViewById(R.id.check_button));
    }

    @Test
    public void downlineScreenShowsADownlineBalanceAndRefusesAnAccountOutsideTheDownline() throws Exception {
        DownLineActivity screen = openDownline();
        // Account 1002 has 250.00, and its shown id carries the "0471" prefix.
        assertEquals("Balance of 04711002 is 250.00", check(screen, "1002"));
        assertEquals("", text(screen, R.id.userIdEdittext));
        // 2001 lies outside the downline, so the reply is a refusal.
        assertEquals("Invalid User ID", check(screen, "2001"));
    }

    @Test
    public void anHttpErrorClosesTheProgressAndKeepsTheId() throws Exception {
        DownLineActivity screen = openDownline();
        View root = screen.getWindow().getDecorView();
        type(root, R.id.userIdEdittext, "1002");
        rechargeServerAnswers("SB", 500, "Internal Server Error");
        root.findViewById(R.id.check_button).performClick();
        waitForAnswers(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1002", text(screen, R.id.userIdEdittext));
    }

    @Test
    public void emptyIdIsRefusedWithoutARequest() throws Exception {
        DownLineActivity screen = openDownline();
        Dialog before = ShadowDialog.getLatestDialog();
        View root = screen.getWindow().getDecorView();
        // Spaces alone count as an empty id.
        type(root, R.id.userIdEdittext, "  ");
        root.findViewById(R.id.check_button).performClick();
        assertEquals("Enter ID", error(root, R.id.userIdEdittext));
        // No new dialog means no progress dialog was opened, so no request went out.
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
