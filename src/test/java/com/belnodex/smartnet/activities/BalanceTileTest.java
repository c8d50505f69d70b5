package com.belnodex.smartnet.activities;

import static com.belnodex.smartnet.dialog_fragment.PrepaidRechargeDialogFragmentTest.elsewhere;
import static com.belnodex.smartnet.dialog_fragment.PrepaidRechargeDialogFragmentTest.tapTile;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BalanceTileTest extends AppTestCase {

    @Test
    public void balanceTileToastsTheReplyAndUpdatesTheLabel() throws Exception {
        DashBoardFragment dashboard = login();
        elsewhere(stub, "ST 1002A100P1234"); // the balance moves on another device
        tapTile(dashboard, 3);
        waitFor(() -> "Your current Balance is 900.00".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Current Balance :" + dashboard.getString(R.string.Rs) + " 900.00",
                ((TextView) dashboard.findViewById(R.id.txtCurrentBalance)).getText().toString());
        assertEquals("900.0", PrefUtils.getFromPrefs(dashboard, "Balance", ""));
        assertEquals("900.0", DashBoardFragment.currentBalance);
    }
}
