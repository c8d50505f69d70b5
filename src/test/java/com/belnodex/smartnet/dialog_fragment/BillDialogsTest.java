package com.belnodex.smartnet.dialog_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.OperatorSelectionDialogMobile;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.model.TransactionHistoryData;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6, 7 and 8 (DTH, postpaid, utility bill) in network mode, and the rules they rest on. */
public class BillDialogsTest extends AppTestCase {
    private static final String NOT_ACCEPTED = "RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATORPlease Try Again";
    private DashBoardFragment dash;

    @Test
    public void dthRechargeSendsCommandAndStoresPendingRowOfTypeD() throws Exception {
        View v = open(1, DTHRechargeDialogFragment.class);
        assertEquals(Arrays.asList("AIRTELDTH", "DISHTV", "TATASKY", "SUNDIRECT", "VIDEOCOND2H"), pickOperator(v, "TATASKY"));
        type(v, R.id.phone_editText, "3012345678");
        type(v, R.id.amount_editText, "150");
        v.findViewById(R.id.recharge_button).performClick();
        assertRecharged("DT3012345678a150", "D", "3012345678", 150);
    }

    @Test
    public void postpaidBillTakesPickedContactAndStoresPendingRowOfTypeP() throws Exception {
        View v = open(2, PostpaidRechargeDialogFragment.class);
        pickOperator(v, "AIRTEL POSTPAID");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        v.findViewById(R.id.imageViewPicNumber).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        shadowOf(dash).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        type(v, R.id.amount_editText, "300");
        v.findViewById(R.id.recharge_button).performClick();
        assertRecharged("BA9847012345a300", "P", "9847012345", 300);
    }

    @Test
    public void utilityBillSendsAllFieldsWithWholePeriodAndStoresPendingRow() throws Exception {
        View v = open(5, UtilityRechargeDialogFragment.class);
        assertEquals(Arrays.asList("ELECTRICITY BILL", "GAS BILL", "INSURANCE BILL", "WATER BILL"), pickOperator(v, "ELECTRICITY BILL"));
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
            View v = open(tile, tile == 1 ? DTHRechargeDialogFragment.class : PostpaidRechargeDialogFragment.class);
            assertRefused(v, R.id.phone_editText, "Enter Number");
            type(v, R.id.phone_editText, "3012345678");
            assertRefused(v, R.id.mobile_operator, "Enter Operator");
            pickOperator(v, tile == 1 ? "DISHTV" : "IDEA POSTPAID");
            assertRefused(v, R.id.amount_editText, "Enter Amount");
            type(v, R.id.amount_editText, "5001");
            pay(v, "Insufficient balance please try again");
            PrefUtils.saveToPrefs(dash, "Balance", "5000");  // a stored balance the server no longer holds
            type(v, R.id.amount_editText, "2000");
            pay(v, "Insufficient balance to rechargePlease Try Again");
            type(v, R.id.amount_editText, "20");
            pay(v, NOT_ACCEPTED);
            assertTrue(v.isShown());
            last(DialogFragment.class).dismiss();
        }
        assertEquals(Arrays.asList("DD3012345678a2000", "DD3012345678a20", "BI3012345678a2000", "BI3012345678a20"),
                stub.rechargeCommands());
        assertTrue(new DBHelper(dash).getTransactionHistory().isEmpty());
        assertEquals(1000.0, stub.balance("04711001"), 0.001);
    }

    @Test
    public void utilityRefusesMissingFieldsInOrderShowsNotAcceptedAndNeedsToDateAfterFromDate() throws Exception {
        View v = open(5, UtilityRechargeDialogFragment.class);
        assertRefused(v, R.id.edit_consumernumber, "Enter Consumer Number");
        type(v, R.id.edit_consumernumber, "CN1");
        assertRefused(v, R.id.mobile_operator, "Select Operator");
        pickOperator(v, "WATER BILL");
        assertRefused(v, R.id.amount_editText, "Enter Amount");
        type(v, R.id.amount_editText, "20");
        pay(v, NOT_ACCEPTED);
        pickDate(v, R.id.edit_billPeriod, 2024, 1, 1);
        assertRefused(v, R.id.edit_billPeriodTo, "Enter To Date");
        assertEquals(Arrays.asList("PWCN1A20"), stub.rechargeCommands());
        assertTrue(new DBHelper(dash).getTransactionHistory().isEmpty());
    }

    /** Logs in, taps the dashboard tile and returns the view of the dialog it shows. */
    private View open(int tile, Class<? extends Fragment> type) throws Exception {
        if (dash == null) dash = login();
        RecyclerView tiles = (RecyclerView) dash.findViewById(R.id.recyclerView);
        View child = tiles.findViewHolderForAdapterPosition(tile).itemView;
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> last(type) != null && last(type).getView() != null);
        return last(type).getView();
    }

    private <T extends Fragment> T last(Class<T> type) {
        T found = null;
        for (Fragment f : dash.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found = type.cast(f);
        return found;
    }

    /** Taps the operator field, then the named row of the picker; returns the names it offered. */
    private List<String> pickOperator(View form, String name) {
        form.findViewById(R.id.mobile_operator).performClick();
        waitFor(() -> last(OperatorSelectionDialogMobile.class) != null);
        ListView list = (ListView) last(OperatorSelectionDialogMobile.class).getView().findViewById(R.id.operatorList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.title1)).getText().toString());
            if (names.get(i).equals(name)) list.performItemClick(row, i, i);
        }
        waitFor(() -> last(OperatorSelectionDialogMobile.class) == null);
        assertEquals(name, ((TextView) form.findViewById(R.id.mobile_operator)).getText().toString());
        return names;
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
        Object before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.recharge_button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && reply.equals(alert()));
    }

    /** The stand-in took the command and the amount; the app shows its reply and stores a Pending row. */
    private void assertRecharged(String command, String type, String number, double amount) {
        waitFor(() -> !new DBHelper(dash).getTransactionHistory().isEmpty());
        assertEquals(Arrays.asList(command), stub.rechargeCommands());
        assertEquals(1000 - amount, stub.balance("04711001"), 0.001);
        TransactionHistoryData row = new DBHelper(dash).getTransactionHistory().get(0);
        assertEquals(Arrays.asList("REQUEST ACCEPTED ref=" + row.getMarsRefId(), type, number, "Pending", "1000.0", "" + (1000 - amount)),
                Arrays.asList(alert(), row.getType(), row.getNumber(), row.getStatus(), row.getCurrentBal(), row.getClosingBal()));
    }

    private void assertRefused(View form, int field, String error) {
        form.findViewById(R.id.recharge_button).performClick();
        assertEquals(error, String.valueOf(((EditText) form.findViewById(field)).getError()));
    }

    private static String alert() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Stands in for the device's contacts: contact 7 has the phone number "+91 98470 12345". */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
            MatrixCursor c = new MatrixCursor(phones ? new String[]{Phone.NUMBER} : new String[]{Phone._ID, Phone.HAS_PHONE_NUMBER});
            if (!phones || "contact_id = 7".equals(where)) c.addRow(phones ? new Object[]{"+91 98470 12345"} : new Object[]{"7", "1"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
