/*
 * Tests that set up recharge rows, either through the app's recharge flow or by writing them
 * straight into the database. They then check how the screens reading those rows show, refresh,
 * retry, search and total them, and how the alarm and the server's replies move a row from Pending
 * to SUCCESS or FAILURE. The helpers read list rows through the adapter and join the texts of
 * several views with spaces. tab selects a status tab and idles the main looper before looking up
 * its page.
 */
package com.belnodex.smartnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.*;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.*;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.dialog_fragment.*;
import com.belnodex.smartnet.helper.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** Recharge history, pending recharges, status tabs and the status alarm, and their rules; the screen is tall enough to show all 9 tiles. */
@Config(qualifiers = "h1000dp")
public class RechargeStatusTest extends AppTestCase {

    @Test
    public void historyPendingRowRefreshShowsSuccess() throws Exception {
        DashBoardFragment dashboard = login();
        // Stores one Pending row for 9847012345 with trans id NA.
        recharge(dashboard, "9847012345");
        // Tile 7 opens the recharge history.
        ListView list = list(open(dashboard, 7, RechargeHistory.class));
        assertEquals("Mobile No : 9847012345 Pending", text(row(list, 0), R.id.txtNumber, R.id.txtStatus));
        // Refresh asks the server, which answers SUCCESS with trans id TX5001 for this number.
        row(list, 0).findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> status(list, 0).equals("SUCCESS"));
        assertEquals("Trans ID :  TX5001", text(row(list, 0), R.id.txtRechargeRefId));
    }

    @Test
    public void historySearchListsServerRecordsOrNumberNotFound() throws Exception {
        DashBoardFragment dashboard = login();
        recharge(dashboard, "9847012345");
        RechargeHistory history = open(dashboard, 7, RechargeHistory.class);
        ListView list = list(history);
        // An empty search is refused on the field.
        assertEquals("Enter Number", search(history, "").getError().toString());
        search(history, "9847012345");
        // The server's record shows "PENDING" in upper case, unlike the local "Pending" row.
        waitFor(() -> list.getAdapter().getCount() == 1 && status(list, 0).equals("PENDING"));
        search(history, "9000000001");
        // An unknown number shows the not-found text and leaves zero rows.
        assertEquals("Number not found Please Try Again 0", emptyView(history));
    }

    @Test
    public void failedRowRetryOpensTheDialogOfItsTypePrefilled() throws Exception {
        DashBoardFragment dashboard = login();
        // This number settles to FAILURE when refreshed.
        recharge(dashboard, "9847000099");
        ListView list = list(open(dashboard, 7, RechargeHistory.class));
        row(list, 0).findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> status(list, 0).equals("FAILURE"));
        // Three more failed rows follow, of types D, P and UTILITY. The list shows the newest row
        // first, hence the reversed order of types and shown against the insertion order.
        insert("FAILURE", "D", "DISHTV", "01234567", "200", "1");
        insert("FAILURE", "P", "AIRTEL POSTPAID", "9847011111", "300", "2");
        insert("FAILURE", "UTILITY", "ELECTRICITY BILL", "CN998877", "400", "3");
        Class<?>[] types = {UtilityRechargeDialogFragment.class, PostpaidRechargeDialogFragment.class,
                DTHRechargeDialogFragment.class, PrepaidRechargeDialogFragment.class};
        String[] shown = {"CN998877 ELECTRICITY BILL 400", "9847011111 AIRTEL POSTPAID 300", "01234567 DISHTV 200", "9847000099 AIRTEL 50"};
        // A fresh history screen, so its list holds all four rows.
        ListView all = list(Robolectric.buildActivity(RechargeHistory.class).setup().get());
        for (int i = 0; i < 4; i++) {
            row(all, i).findViewById(R.id.btn_retry).performClick();
            // Retry returns to the dashboard, which shows the dialog for the row's type.
            DialogFragment dialog = shown(next(DashBoardFragment.class), DialogFragment.class);
            assertEquals(types[i], dialog.getClass());
            // Only the utility dialog uses a consumer-number field.
            int number = i == 0 ? R.id.edit_consumernumber : R.id.phone_editText;
            assertEquals(shown[i], text(dialog.getView(), number, R.id.mobile_operator, R.id.amount_editText));
        }
    }

    @Test
    public void rowShowsColourAndButtonsOfItsStatus() throws Exception {
        String[] statuses = {"CONFIRM", "Pending", "SUCCESS", "FAILURE"};
        // Inserted from index 3 down to 0, so with the newest first each list position matches its
        // index.
        for (int i = 3; i >= 0; i--) insert(statuses[i], "M", "AIRTEL", "984701234" + i, "50", "" + i);
        ListView list = list(Robolectric.buildActivity(RechargeHistory.class).setup().get());
        int[] colours = {R.color.green, R.color.orange, R.color.colorPrimary, R.color.red};
        // visibility of retry, refresh, closing balance (0 shown, 8 gone), then the texts
        String[] shown = {"8 8 8 CONFIRM Trans ID :  TX0", "8 0 8 Pending Trans ID :  TX1",
                "8 8 0 SUCCESS Trans ID :  TX2 C B 900.0", "0 8 8 FAILURE Trans ID :  NA"};
        // A FAILURE row shows "NA" for the trans id despite the stored TX3. Only the SUCCESS row
        // shows its closing balance, 900.0.
        for (int i = 0; i < 4; i++) {
            View row = row(list, i);
            TextView status = (TextView) row.findViewById(R.id.txtStatus);
            assertEquals(ContextCompat.getColor(status.getContext(), colours[i]), status.getCurrentTextColor());
            assertEquals(shown[i], row.findViewById(R.id.btn_retry).getVisibility() + " " + row.findViewById(R.id.btn_refresh).getVisibility()
                    + " " + row.findViewById(R.id.TxtClosingBalance).getVisibility() + " "
                    + text(row, R.id.txtStatus, R.id.txtRechargeRefId) + (i == 2 ? " " + text(row, R.id.TxtClosingBalance) : ""));
        }
    }

    @Test
    public void menuPendingRechargesListsServerPendingAndSearchesByRefId() throws Exception {
        DashBoardFragment dashboard = login();
        recharge(dashboard, "9847012345");
        // Pending recharges are opened from the options menu.
        shadowOf(dashboard).clickMenuItem(R.id.action_pending_recharges);
        PendingRechargeHistory screen = next(PendingRechargeHistory.class);
        ListView list = list(screen);
        // The list gets an adapter only once the server's pending list arrives.
        waitFor(() -> list.getAdapter() != null);
        // Kept to tell when a search installs a new adapter.
        ListAdapter first = list.getAdapter();
        assertEquals("1 Mobile No : 9847012345 Rs. 50.00 PENDING",
                first.getCount() + " " + text(row(list, 0), R.id.txtNumber, R.id.txtAmount, R.id.txtStatus));
        assertEquals("Enter Number", search(screen, "").getError().toString());
        // Searches by the stored row's ref id rather than by its number.
        search(screen, rows().get(0).getMarsRefId());
        waitFor(() -> list.getAdapter() != first);
        assertEquals(1, list.getAdapter().getCount());
        // An unknown ref gives the not-found text and no rows.
        search(screen, "MR9999");
        assertEquals("Number not found 0", emptyView(screen));
    }

    @Test
    public void bothSearchesPassOverAnHttpErrorAndEntriesWithoutFiveFields() throws Exception {
        login();
        for (Class<? extends Activity> type : Arrays.asList(RechargeHistory.class, PendingRechargeHistory.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            View progress = screen.findViewById(R.id.registrationProgressBar);
            // Waits out the screen's own first load before CR is stubbed.
            waitFor(() -> progress.getVisibility() == View.GONE);
            rechargeServerAnswers("CR", 500, "Internal Server Error");
            search(screen, "9847");
            // A 500 reply still hides the progress bar.
            waitFor(() -> progress.getVisibility() == View.GONE);
            // Of the four ';'-separated entries, only the two record lines become rows.
            rechargeServerAnswers("CR", 200, "01-02-2026 10:15 9847012345 50.00 SUCCESS; 01-02-2026 10:16 9847000000 20.00 FAILURE;"
                    + "Try later;Your current Balance is 930.00");
            search(screen, "9847");
            waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() == 2);
            assertEquals("Mobile No : 9847000000 FAILURE", text(row(list(screen), 1), R.id.txtNumber, R.id.txtStatus));
        }
    }

    @Test
    public void statusTabsFollowRechargeFromPendingToSuccess() throws Exception {
        DashBoardFragment dashboard = login();
        recharge(dashboard, "9847012345");
        // Tile 6 opens the status screen, where tab 1 holds Pending rows and tab 0 SUCCESS rows.
        CheckStatusHistory screen = open(dashboard, 6, CheckStatusHistory.class);
        View pending = tab(screen, 1);
        assertEquals("TOTAL RECHARGE COUNT : 1 TOTAL AMOUNT : Rs. 50", totals(pending));
        row(list(pending), 0).findViewById(R.id.btn_refresh).performClick();
        // Refresh settles the stored row to SUCCESS.
        waitFor(() -> rows().get(0).getStatus().equals("SUCCESS"));
        View success = tab(screen, 0);
        assertEquals("TOTAL RECHARGE COUNT : 1 TOTAL AMOUNT : Rs. 50 SUCCESS", totals(success) + " " + status(list(success), 0));
        // The pending tab's totals drop to zero once the row has moved.
        assertEquals("TOTAL RECHARGE COUNT : 0 TOTAL AMOUNT : Rs. 0", totals(pending));
    }

    @Test
    public void eachTabCountsAndTotalsOnlyItsStatus() throws Exception {
        String[] statuses = {"SUCCESS", "Pending", "SUCCESS", "FAILURE", "CONFIRM", "FAILURE"}, amounts = {"100", "20", "49", "30", "7", "25"};
        for (int i = 0; i < 6; i++) insert(statuses[i], "M", "AIRTEL", "98470123" + i, amounts[i], "" + i);
        CheckStatusHistory screen = Robolectric.buildActivity(CheckStatusHistory.class).setup().get();
        // Tab 0 sums the SUCCESS rows, 100 + 49 = 149. Tab 1 has the Pending 20, and tab 2 the
        // FAILURE rows, 30 + 25 = 55. The CONFIRM 7 counts in no tab.
        assertEquals("TOTAL RECHARGE COUNT : 2 TOTAL AMOUNT : Rs. 149", totals(tab(screen, 0)));
        assertEquals("TOTAL RECHARGE COUNT : 1 TOTAL AMOUNT : Rs. 20", totals(tab(screen, 1)));
        assertEquals("TOTAL RECHARGE COUNT : 2 TOTAL AMOUNT : Rs. 55", totals(tab(screen, 2)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // text measured as drawn
    public void totalsShowWholeAndApartOnTheDefaultScreen() {
        insert("SUCCESS", "M", "AIRTEL", "9847012340", "100", "A");
        View tab = tab(Robolectric.buildActivity(CheckStatusHistory.class).setup().get(), 0);
        TextView count = (TextView) tab.findViewById(R.id.txtTotalRechargeCount), amount = (TextView) tab.findViewById(R.id.TxtTotalAmount);
        Rect countBox = new Rect(), amountBox = new Rect();
        for (TextView total : new TextView[]{count, amount}) {
            // Each total fits on one line within its view's width.
            assertTrue(total.getLayout().getLineCount() == 1 && total.getLayout().getLineWidth(0) <= total.getWidth());
        }
        // Both totals are visible on screen and their boxes do not overlap.
        assertTrue(count.getGlobalVisibleRect(countBox) && amount.getGlobalVisibleRect(amountBox) && !Rect.intersects(countBox, amountBox));
    }

    @Test
    public void appSetsAlarmEvery30sAndAlarmSettlesPendingRow() throws Exception {
        DashBoardFragment dashboard = login();
        // The alarm is already scheduled after login: RTC_WAKEUP, repeating every 30000 ms.
        assertEquals(AlarmManager.RTC_WAKEUP + " 30000", alarm().type + " " + alarm().interval);
        recharge(dashboard, "9847012345");
        ListView list = list(open(dashboard, 7, RechargeHistory.class));
        assertEquals("Pending", status(list, 0));
        // Firing the alarm asks about the pending row and stores its SUCCESS.
        fireAlarm();
        // the open list reloads on the "DataRefresh" broadcast
        waitFor(() -> status(list, 0).equals("SUCCESS"));
        assertEquals("Trans ID :  TX5001", text(row(list, 0), R.id.txtRechargeRefId));
    }

    @Test
    public void sendPendingInProgressReplyKeepsRowPendingAndFailureReplyFailsIt() throws Exception {
        recharge(login(), "9847000099");
        // the dialog's own SENDPENDING was answered "status=SUCCESS": still in progress
        assertEquals("Pending NA", rows().get(0).getStatus() + " " + rows().get(0).getMarsTransId());
        // The alarm's check gets a failure reply for this number.
        fireAlarm();
        waitFor(() -> rows().get(0).getStatus().equals("FAILURE"));
        // A failed row keeps NA as its trans id.
        assertEquals("NA", rows().get(0).getMarsTransId());
    }

    @Test
    public void aDatabaseOfAnOlderVersionIsMadeAnew() {
        // The helper's database file, created by hand before the helper opens it.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("mars_operator.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE recharge (_id INTEGER PRIMARY KEY, number TEXT, amount TEXT)");  // without the newer columns
        // Version 2 with a table lacking the newer columns. The helper makes it anew, so the
        // insert below succeeds.
        old.setVersion(2);
        old.close();
        insert("SUCCESS", "M", "AIRTEL", "9847012340", "100", "A");
        assertEquals("9847012340 900.0", rows().get(0).getNumber() + " " + rows().get(0).getClosingBal());
    }

    @Test
    public void pendingRowIsAskedForAtMostFiveTimes() {
        insert("Pending", "M", "AIRTEL", "9847012340", "50", "A");
        insert("SUCCESS", "M", "AIRTEL", "9847012341", "50", "B");
        insert("Pending", "M", "AIRTEL", "9847012342", "50", "C");
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Pending rows C and A come back newest first, and B is left out as SUCCESS. Each call
        // counts as one ask, and after five the rows are no longer returned.
        for (int i = 0; i < 5; i++) assertEquals(Arrays.asList("C", "A"), db.getPendingRechargeId());
        assertEquals(Collections.emptyList(), db.getPendingRechargeId());
    }

    /** Prepaid recharge of 50 through tile 0; done when its row is stored and its first SENDPENDING answered. */
    private void recharge(DashBoardFragment dashboard, String number) {
        View root = openDialog(dashboard, 0, PrepaidRechargeDialogFragment.class);
        type(root, R.id.phone_editText, number);
        waitFor(() -> text(root, R.id.mobile_operator).equals("AIRTEL"));
        type(root, R.id.amount_editText, "50");
        root.findViewById(R.id.recharge_button).performClick();
        waitFor(() -> rows().size() == 1 && "NA".equals(rows().get(0).getMarsTransId()));
    }

    /**
     * The ref becomes the ref id "MR"+ref and the trans id "TX"+ref. Every row gets the same date,
     * time, user 04711001 and closing balance 900.0.
     */
    private static void insert(String status, String type, String operator, String number, String amount, String ref) {
        new DBHelper(RuntimeEnvironment.getApplication()).insertRechargeTransaction(number, operator, amount, "01-01-2025",
                "10:00:00", ref, "MR" + ref, status, "04711001", type, "TX" + ref, "1000.0", "OP", "900.0");
    }

    /** Taps the status tab and returns its fragment's view. */
    private static View tab(CheckStatusHistory screen, int position) {
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". Idling the
        // looper first lets the selected page be added.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static String totals(View tab) {
        return text(tab, R.id.txtTotalRechargeCount, R.id.TxtTotalAmount);
    }

    private static ScheduledAlarm alarm() {
        // Reads the next scheduled alarm without removing it, so repeated calls see the same one.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Fires the app's alarm as the system does: its PendingIntent's broadcast. */
    private static void fireAlarm() throws Exception {
        alarm().operation.send();
        // Idling runs the receiver and any work it posts on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the screen's search field and taps search; returns the field. */
    private static EditText search(Activity screen, String text) {
        EditText field = (EditText) screen.findViewById(R.id.edittextSearchByNumber);
        field.setText(text);
        screen.findViewById(R.id.imageViewSearch).performClick();
        return field;
    }

    /** Once the screen's empty view shows: its text and the list's row count. */
    private static String emptyView(Activity screen) {
        TextView empty = (TextView) screen.findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        return empty.getText() + " " + list(screen).getAdapter().getCount();
    }

    private static ListView list(Activity screen) {
        return list(screen.getWindow().getDecorView());
    }

    private static ListView list(View root) {
        return (ListView) root.findViewById(R.id.activity_main_listview);
    }

    private static View row(ListView list, int position) {
        // With a null convertView the adapter builds a new row from its current data, so nothing
        // depends on what the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String status(ListView list, int position) {
        return text(row(list, position), R.id.txtStatus);
    }
}
