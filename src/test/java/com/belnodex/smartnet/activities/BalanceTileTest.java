/*
 * Robolectric tests of the dashboard's balance tile, tile 3, with the account at 1000.00 after
 * login(). A 500 reply to the CB request closes the progress dialog and keeps the label. A balance
 * changed on the server is toasted and written to the label, the "Balance" preference and
 * DashBoardFragment.currentBalance.
 */
package com.belnodex.smartnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BalanceTileTest extends AppTestCase {

    @Test
    public void anHttpErrorClosesTheProgressAndKeepsTheBalance() throws Exception {
        DashBoardFragment dashboard = login();
        rechargeServerAnswers("CB", 500, "Internal Server Error");
        tapTile(dashboard, 3);
        waitForAnswers(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Current Balance :" + dashboard.getString(R.string.Rs) + " 1000.00", text(dashboard, R.id.txtCurrentBalance));
    }

    @Test
    public void balanceTileToastsTheReplyAndUpdatesTheLabel() throws Exception {
        DashBoardFragment dashboard = login();
        elsewhere("1001", "pass1001", "1234", "ST 1002A100P1234"); // the balance moves on another device
        tapTile(dashboard, 3);
        waitFor(() -> "Your current Balance is 900.00".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Current Balance :" + dashboard.getString(R.string.Rs) + " 900.00", text(dashboard, R.id.txtCurrentBalance));
        // The preference and the static field keep "900.0", while the label formats the same value
        // with two decimals as "900.00".
        assertEquals("900.0", PrefUtils.getFromPrefs(dashboard, "Balance", ""));
        assertEquals("900.0", DashBoardFragment.currentBalance);
    }
}
