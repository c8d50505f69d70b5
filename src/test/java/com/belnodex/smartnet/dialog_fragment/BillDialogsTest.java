package com.belnodex.smartnet.dialog_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.model.TransactionHistoryData;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;

import java.util.Arrays;

/** DTH, postpaid and utility bill in network mode, and the rules they rest on. */
public class BillDialogsTest extends AppTestCase {
    private static final String NOT_ACCEPTED = "RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATORPlease Try Again";
    private DashBoardFragment dash;

    @Test
    public void dthRechargeSendsCommandAndStoresPendingRowOfTypeD() throws Exception {
        View v = form(1, DTHRechargeDialogFragment.class);
        assertEquals(Arrays.asList("AIRTELDTH", "DISHTV", "TATASKY", "SUNDIRECT", "VIDEOCOND2H"), pickOperator(dash, v, "TATASKY"));
        type(v, R.id.phone_editText, "3012345678");
        type(v, R.id.amount_editText, "150");
        v.findViewById(R.id.recharge_button).performClick();
        assertRecharged("DT3012345678a150", "D", "3012345678", 150);
    }

    @Test
    public void postpaidBillTakesPickedContactAndStoresPendingRowOfTypeP() throws Exception {
        View v = form(2, PostpaidRechargeDialogFragment.class);
        pickOperator(dash, v, "AIRTEL POSTPAID");
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pickContact(dash, v).getData());
        type(v, R.id.amount_editText, "300");
        v.findViewById(R.id.recharge_button).performClick();
        assertRecharged("BA9820012345a300", "P", "9820012345", 300);
        // the dashboard asks for the balance once the server has taken the bill
        waitFor(() -> text(dash, R.id.txtCurrentBalance).endsWith(" 700.00"));
    }

    @Test
    public void utilityBillSendsAllFieldsWithWholePeriodAndStoresPendingRow() throws Exception {
        View v = form(5, UtilityRechargeDialogFragment.class);
        assertEquals(Arrays.asList("ELECTRICITY BILL", "GAS BILL", "INSURANCE BILL", "WATER BILL"), pickOperator(dash, v, "ELECTRICITY BILL"));
        type(v, R.id.edit_consumernumber, "CN778899");
        type(v, R.id.stateCode, "KL");
        type(v, R.id.edit_customerName, "RAJ");
        pickDate(v, R.id.edit_billPeriod, 2024, 0, 1);
        pickDate(v, R.id.edit_billPeriodTo, 2024, 0, 31);
        type(v, R.id.amount_editText, "500");
        v.findViewById(R.id.recharge_button).performClick();
        assertRecharged("PECN778899,KL,RAJ,01/01/2024TO01/31/2024A500", "UTILITY", "CN778899", 500);
    }

    @Test
    public void dthAndPostpaidRefuseMissingFieldsInOrderAndAmountAboveStoredBalanceAndShowServerErrors() throws Exception {
        for (int tile : new int[]{1, 2}) {
            View v = form(tile, tile == 1 ? DTHRechargeDialogFragment.class : PostpaidRechargeDialogFragment.class);
            assertRefused(v, R.id.phone_editText, "Enter Number");
            type(v, R.id.phone_editText, "3012345678");
            assertRefused(v, R.id.mobile_operator, "Enter Operator");
            pickOperator(dash, v, tile == 1 ? "DISHTV" : "IDEA POSTPAID");
            assertRefused(v, R.id.amount_editText, "Enter Amount");
            type(v, R.id.amount_editText, "5001");
            pay(v, "Insufficient balance please try again");
            PrefUtils.saveToPrefs(dash, "Balance", "5000");  // a stored balance the server no longer holds
            type(v, R.id.amount_editText, "2000");
            pay(v, "Insufficient balance to rechargePlease Try Again");
            type(v, R.id.amount_editText, "20");
            pay(v, NOT_ACCEPTED);
            assertTrue(v.isShown());
            shown(dash, DialogFragment.class).dismiss();
        }
        assertEquals(Arrays.asList("DD3012345678a2000", "DD3012345678a20", "BI3012345678a2000", "BI3012345678a20"),
                stub.rechargeCommands());
        assertTrue(rows().isEmpty());
        assertEquals(1000.0, stub.balance("04711001"), 0.001);
    }

    @Test
    public void utilityRefusesMissingFieldsInOrderShowsNotAcceptedAndNeedsToDateAfterFromDate() throws Exception {
        View v = form(5, UtilityRechargeDialogFragment.class);
        assertRefused(v, R.id.edit_consumernumber, "Enter Consumer Number");
        type(v, R.id.edit_consumernumber, "CN1");
        assertRefused(v, R.id.mobile_operator, "Select Operator");
        pickOperator(dash, v, "WATER BILL");
        assertRefused(v, R.id.amount_editText, "Enter Amount");
        type(v, R.id.amount_editText, "20");
        pay(v, NOT_ACCEPTED);
        pickDate(v, R.id.edit_billPeriod, 2024, 1, 1);
        assertRefused(v, R.id.edit_billPeriodTo, "Enter To Date");
        assertEquals(Arrays.asList("PWCN1A20"), stub.rechargeCommands());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void dthShowsAnHttpErrorOrADroppedConnectionStoresARetryErrorAsFailureAndAnAcceptanceAfterTheDialogCloses() throws Exception {
        View v = form(1, DTHRechargeDialogFragment.class);
        pickOperator(dash, v, "DISHTV");
        type(v, R.id.phone_editText, "3012345678");
        type(v, R.id.amount_editText, "150");
        rechargeServerAnswers("DD", 500, "Internal Server Error");
        pay(v, "An Error Occured. Try Again");
        rechargeServerAnswers("DD", 200, null);
        pay(v, "An Error Occured. Try Again");
        rechargeServerAnswers("DD", 200, "Request send Error-1");
        pay(v, "Request send Error-1Please Try Again");
        assertEquals("FAILURE", rows().get(0).getStatus());

        rechargeServerAnswers("DD", 200, "REQUEST ACCEPTED ref=MR77");
        v.findViewById(R.id.recharge_button).performClick();
        waitForAsks(1);
        shown(dash, DTHRechargeDialogFragment.class).dismissAllowingStateLoss();  // closed while the request is out
        waitForAnswers(1);
        assertEquals("Pending MR77", rows().get(0).getStatus() + " " + rows().get(0).getMarsRefId());
    }

    @Test
    public void postpaidAndUtilityShowAnHttpErrorAndStoreARetryErrorAsFailure() throws Exception {
        for (int tile : new int[]{2, 5}) {
            View v = form(tile, tile == 2 ? PostpaidRechargeDialogFragment.class : UtilityRechargeDialogFragment.class);
            pickOperator(dash, v, tile == 2 ? "IDEA POSTPAID" : "WATER BILL");
            type(v, tile == 2 ? R.id.phone_editText : R.id.edit_consumernumber, "3012345678");
            type(v, R.id.amount_editText, "150");
            rechargeServerAnswers(tile == 2 ? "BI" : "PW", 500, "Internal Server Error");
            pay(v, "An Error Occured. Try Again");
            rechargeServerAnswers(tile == 2 ? "BI" : "PW", 200, "Request send Error-1");
            pay(v, "Request send Error-1Please Try Again");
            assertEquals("FAILURE", rows().get(0).getStatus());
            shown(dash, DialogFragment.class).dismiss();
        }
    }

    /** Logs in, taps the dashboard tile and returns the view of the dialog it shows. */
    private View form(int tile, Class<? extends Fragment> type) throws Exception {
        if (dash == null) dash = login();
        return openDialog(dash, tile, type);
    }

    /** Taps a bill period field and chooses the date in the picker shown on the activity. */
    private void pickDate(View form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        android.app.FragmentManager fm = dash.getFragmentManager();
        waitFor(() -> fm.findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog picker = (DatePickerDialog) fm.findFragmentByTag("Datepickerdialog");
        picker.getOnDateSetListener().onDateSet(picker, year, month, day);
        picker.dismiss();
        waitFor(() -> fm.findFragmentByTag("Datepickerdialog") == null);
    }

    private void pay(View form, String reply) {
        assertEquals(reply, tapForMessage(form.findViewById(R.id.recharge_button)));
    }

    /** The stand-in took the command and the amount; the app shows its reply and stores a Pending row. */
    private void assertRecharged(String command, String type, String number, double amount) {
        waitFor(() -> !rows().isEmpty());
        assertEquals(Arrays.asList(command), stub.rechargeCommands());
        assertEquals(1000 - amount, stub.balance("04711001"), 0.001);
        TransactionHistoryData row = rows().get(0);
        assertEquals(Arrays.asList("REQUEST ACCEPTED ref=" + row.getMarsRefId(), type, number, "Pending", "1000.0", "" + (1000 - amount)),
                Arrays.asList(waitForMessage(), row.getType(), row.getNumber(), row.getStatus(), row.getCurrentBal(), row.getClosingBal()));
    }

    private void assertRefused(View form, int field, String message) {
        form.findViewById(R.id.recharge_button).performClick();
        assertEquals(message, error(form, field));
    }
}
