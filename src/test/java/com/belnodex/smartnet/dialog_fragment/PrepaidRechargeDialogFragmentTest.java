package com.belnodex.smartnet.dialog_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.model.TransactionHistoryData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PrepaidRechargeDialogFragmentTest extends AppTestCase {

    /** Types the number (waiting for its lookup) and the amount, then taps Recharge. */
    static void recharge(View root, String number, String amount) {
        type(root, R.id.phone_editText, number);
        if (number.length() == 10) waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(root, R.id.amount_editText, amount);
        root.findViewById(R.id.recharge_button).performClick();
    }

    /** Recharges and returns the message of the dialog that the reply brings. */
    static String reply(View root, String number, String amount) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        recharge(root, number, amount);
        return waitForMessage(before);
    }

    @Test
    public void rechargeOfAContactStoresPendingRowAndTakesTheAmount() throws Exception {
        DashBoardFragment dashboard = login();
        View root = openDialog(dashboard, 0, PrepaidRechargeDialogFragment.class);
        assertEquals(Intent.ACTION_PICK, pickContact(dashboard, root).getAction());
        assertEquals("9820012345", text(root, R.id.phone_editText));
        waitFor(() -> text(root, R.id.mobile_operator).equals("VODAFONE")); // looked up by 98200
        assertEquals("Mumbai", text(root, R.id.spinner_circle));

        type(root, R.id.amount_editText, "50");
        root.findViewById(R.id.recharge_button).performClick();
        waitFor(() -> rows().size() == 1 && "NA".equals(rows().get(0).getMarsTransId()) /* statuses asked */ && DashBoardFragment.currentBalance.equals("950.0"));
        TransactionHistoryData r = rows().get(0);
        assertEquals("9820012345 VODAFONE 50 Pending M RV MR1001 1000.0 950.0", String.join(" ", r.getNumber(), r.getOperator(),
                r.getAmount(), r.getStatus(), r.getType(), r.getOpID(), r.getMarsRefId(), r.getCurrentBal(), r.getClosingBal()));
        assertEquals(950.0, stub.balance("04711001"), 0.001);
        assertEquals("REQUEST ACCEPTED ref=MR1001", waitForMessage());
    }

    @Test
    public void missingOrBadFieldsAndAmountAboveStoredBalanceAreRefusedInOrder() throws Exception {
        DashBoardFragment dashboard = login();
        View root = openDialog(dashboard, 0, PrepaidRechargeDialogFragment.class);
        recharge(root, "", "");
        assertEquals("Enter Number", error(root, R.id.phone_editText));
        recharge(root, "98470", "");
        assertEquals("Enter Valid Number", error(root, R.id.phone_editText));
        recharge(root, "1234567890", "");
        assertEquals("Enter Operator", error(root, R.id.mobile_operator));

        pickOperator(dashboard, root, "AIRTEL");
        assertEquals(View.GONE, root.findViewById(R.id.radioTariffSelected).getVisibility());
        ((Spinner) root.findViewById(R.id.spinner_circle)).setSelection(2);
        recharge(root, "1234567891", ""); // an unknown prefix leaves operator and circle as they are
        assertEquals("AIRTEL Mumbai", text(root, R.id.mobile_operator) + " " + text(root, R.id.spinner_circle));
        assertEquals("Enter Amount", error(root, R.id.amount_editText));

        pickOperator(dashboard, root, "MTNL"); // a tariff operator offers the tariff choice
        assertEquals(View.VISIBLE, root.findViewById(R.id.radioTariffSelected).getVisibility());
        assertEquals("Insufficient balance please try again", reply(root, "1234567891", "1001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000.0, stub.balance("04711001"), 0.001);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void onlyAcceptedRepliesStoreARowAndTheSameRechargeTheSameDayStoresNoSecond() throws Exception {
        DashBoardFragment dashboard = login();
        View root = openDialog(dashboard, 0, PrepaidRechargeDialogFragment.class);
        assertEquals("RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATORPlease Try Again", reply(root, "9847012345", "5"));
        for (String ref : new String[]{"MR1001", "MR1002"}) {
            assertEquals("REQUEST ACCEPTED ref=" + ref, reply(root, "9847012345", "50"));
            root = openDialog(dashboard, 0, PrepaidRechargeDialogFragment.class);
        }
        waitFor(() -> DashBoardFragment.currentBalance.equals("900.0"));
        elsewhere("1001", "pass1001", "1234", "ST 1002A880P1234"); // the stored balance says 900, but another device spends 880
        assertEquals("Insufficient balance to rechargePlease Try Again", reply(root, "9847012345", "50"));
        assertTrue(root.isShown());
        assertEquals(20.0, stub.balance("04711001"), 0.001);
        assertEquals(1, rows().size());
        assertEquals("MR1001", rows().get(0).getMarsRefId());
    }

    @Test
    public void anHttpErrorOnTheBalanceCheckClosesItsProgressAndSendsNoRecharge() throws Exception {
        View root = openDialog(login(), 0, PrepaidRechargeDialogFragment.class);
        rechargeServerAnswers("CB", 500, "Internal Server Error");
        recharge(root, "9847012345", "50");
        waitForAnswers(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(stub.rechargeCommands().isEmpty());
    }

    @Test
    public void anHttpErrorIsShownAndARetryAfterARetryErrorIsStoredBesideTheFailedAttempt() throws Exception {
        View root = openDialog(login(), 0, PrepaidRechargeDialogFragment.class);
        rechargeServerAnswers("RA", 500, "Internal Server Error");
        assertEquals("An Error Occured. Try Again", reply(root, "9847012345", "50"));
        rechargeServerAnswers("RA", 200, "Request send Error-1");
        assertEquals("Request send Error-1Please Try Again", reply(root, "9847012345", "50"));
        ApiServiceGenerator.API_BASE_URL = "http://127.0.0.1:" + stub.rechargePort() + "/";
        assertEquals("REQUEST ACCEPTED ref=MR1001", reply(root, "9847012345", "50"));
        waitFor(() -> rows().size() == 2);
        assertEquals("Pending MR1001 FAILURE ", rows().get(0).getStatus() + " " + rows().get(0).getMarsRefId() + " "
                + rows().get(1).getStatus() + " " + rows().get(1).getMarsRefId());
    }
}
