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
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.model.TransactionHistoryData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.List;

import stubs.StubServer;

public class PrepaidRechargeDialogFragmentTest extends AppTestCase {

    /** Taps a dashboard tile by touch, after a pause (so no double tap). */
    public static void tapTile(DashBoardFragment dashboard, int position) {
        RecyclerView rv = (RecyclerView) dashboard.findViewById(R.id.recyclerView);
        View tile = rv.getLayoutManager().findViewByPosition(position);
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the newest dialog fragment (the tile's dialog, or the picker it opens). */
    static View shown(DashBoardFragment dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentByTag("operatorSelectionDialog").getView();
    }

    public static View openPrepaid(DashBoardFragment dashboard) {
        tapTile(dashboard, 0);
        return shown(dashboard);
    }

    /** A command of account 1001 from another device. */
    public static void elsewhere(StubServer stub, String command) throws Exception {
        new URL("http://127.0.0.1:" + stub.rechargePort() + "/?deviceid=0471&reqtype=EXIN&userid=04711001&password=pass1001"
                + "&authno=1234&reqcommand=" + command.replace(" ", "%20")).openStream().close();
    }

    public static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof Spinner ? ((Spinner) v).getSelectedItem().toString() : ((TextView) v).getText().toString();
    }

    static CharSequence error(View root, int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    static String dialogMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static List<TransactionHistoryData> rows() {
        return new DBHelper(RuntimeEnvironment.getApplication()).getTransactionHistory();
    }

    /** Types the number (waiting for its lookup) and the amount, then taps Recharge. */
    static void recharge(View root, String number, String amount) {
        type(root, R.id.phone_editText, number);
        if (number.length() == 10) waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(root, R.id.amount_editText, amount);
        root.findViewById(R.id.recharge_button).performClick();
    }

    static void pickOperator(DashBoardFragment dashboard, View root, String name) {
        root.findViewById(R.id.mobile_operator).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) shown(dashboard).findViewById(R.id.operatorList);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.title1).equals(name)) list.performItemClick(row, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's contacts: contact 7 has the number "+91 98200 12345". */
    public static class DeviceContacts extends ContentProvider {
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
            MatrixCursor c = new MatrixCursor(phones ? new String[]{Phone.NUMBER} : new String[]{Contacts._ID, Contacts.HAS_PHONE_NUMBER});
            if (!phones) c.addRow(new Object[]{uri.getLastPathSegment(), "1"});
            else if ((Phone.CONTACT_ID + " = 7").equals(sel)) c.addRow(new Object[]{"+91 98200 12345"});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void rechargeOfAContactStoresPendingRowAndTakesTheAmount() throws Exception {
        Robolectric.setupContentProvider(DeviceContacts.class, Contacts.CONTENT_URI.getAuthority());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DashBoardFragment dashboard = login();
        View root = openPrepaid(dashboard);
        root.findViewById(R.id.imageViewPicNumber).performClick();
        Intent pick = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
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
        assertEquals("REQUEST ACCEPTED ref=MR1001", dialogMessage());
    }

    @Test
    public void missingOrBadFieldsAndAmountAboveStoredBalanceAreRefusedInOrder() throws Exception {
        DashBoardFragment dashboard = login();
        View root = openPrepaid(dashboard);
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
        recharge(root, "1234567891", "1001");
        assertEquals("Insufficient balance please try again", dialogMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000.0, stub.balance("04711001"), 0.001);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void onlyAcceptedRepliesStoreARowAndTheSameRechargeTheSameDayStoresNoSecond() throws Exception {
        DashBoardFragment dashboard = login();
        View root = openPrepaid(dashboard);
        recharge(root, "9847012345", "5");
        waitFor(() -> "RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATORPlease Try Again".equals(dialogMessage()));
        for (String ref : new String[]{"MR1001", "MR1002"}) {
            recharge(root, "9847012345", "50");
            waitFor(() -> ("REQUEST ACCEPTED ref=" + ref).equals(dialogMessage()));
            root = openPrepaid(dashboard);
        }
        waitFor(() -> DashBoardFragment.currentBalance.equals("900.0"));
        elsewhere(stub, "ST 1002A880P1234"); // the stored balance says 900, but another device spends 880
        recharge(root, "9847012345", "50");
        waitFor(() -> "Insufficient balance to rechargePlease Try Again".equals(dialogMessage()));
        assertTrue(root.isShown());
        assertEquals(20.0, stub.balance("04711001"), 0.001);
        assertEquals(1, rows().size());
        assertEquals("MR1001", rows().get(0).getMarsRefId());
    }
}
