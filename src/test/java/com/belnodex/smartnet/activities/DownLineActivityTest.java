package com.belnodex.smartnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DownLineActivityTest extends AppTestCase {

    private DownLineActivity openDownline() throws Exception {
        DashBoardFragment dashboard = login();
        shadowOf(dashboard).clickMenuItem(R.id.action_downline_balance);
        return next(DownLineActivity.class);
    }

    /** Types the id, taps Check and returns the message of the dialog the reply brings. */
    private String check(DownLineActivity screen, String id) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        View root = screen.getWindow().getDecorView();
        type(root, R.id.userIdEdittext, id);
        root.findViewById(R.id.check_button).performClick();
        return WalletTransferActivityTest.nextMessage(before);
    }

    @Test
    public void downlineScreenShowsADownlineBalanceAndRefusesAnAccountOutsideTheDownline() throws Exception {
        DownLineActivity screen = openDownline();
        assertEquals("Balance of 04711002 is 250.00", check(screen, "1002"));
        assertEquals("", ((EditText) screen.findViewById(R.id.userIdEdittext)).getText().toString());
        assertEquals("Invalid User ID", check(screen, "2001"));
    }

    @Test
    public void emptyIdIsRefusedWithoutARequest() throws Exception {
        DownLineActivity screen = openDownline();
        Dialog before = ShadowDialog.getLatestDialog();
        type(screen.getWindow().getDecorView(), R.id.userIdEdittext, "  ");
        screen.findViewById(R.id.check_button).performClick();
        assertEquals("Enter ID", ((EditText) screen.findViewById(R.id.userIdEdittext)).getError().toString());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
