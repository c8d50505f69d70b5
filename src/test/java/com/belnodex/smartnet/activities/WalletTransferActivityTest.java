package com.belnodex.smartnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.model.WalletHistoryData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class WalletTransferActivityTest extends AppTestCase {

    private DashBoardFragment dashboard;

    private WalletTransferActivity openTransfer() throws Exception {
        dashboard = login();
        return open(dashboard, 4, WalletTransferActivity.class);
    }

    /** Fills the form; returns the Transfer button. */
    private View fill(WalletTransferActivity screen, String id, String amount, String pin) {
        View root = screen.getWindow().getDecorView();
        type(root, R.id.userIdEdittext, id);
        type(root, R.id.amountEdittext, amount);
        type(root, R.id.pinEdittext, pin);
        return root.findViewById(R.id.transfer_button);
    }

    /** Fills the form and taps Transfer; returns the message of the dialog the reply brings. */
    private String transfer(WalletTransferActivity screen, String id, String amount, String pin) {
        return tapForMessage(fill(screen, id, amount, pin));
    }

    @Test
    public void transferMovesTheMoneyStoresTheRowWithTheNewBalanceAndShowsItInWalletHistory() throws Exception {
        WalletTransferActivity screen = openTransfer();
        String reply = transfer(screen, "1002", "100", "1234");

        assertTrue(reply, reply.contains("Transferred"));
        assertEquals(900.0, stub.balance("04711001"), 0.001);
        assertEquals(350.0, stub.balance("04711002"), 0.001);
        List<WalletHistoryData> rows = new DBHelper(screen).getWalletHistoryData();
        assertEquals(1, rows.size());
        WalletHistoryData row = rows.get(0);
        assertEquals("04711001 1002 100 SUCCESS 900.00",
                row.getSenderName() + " " + row.getReceiverName() + " " + row.getAmount() + " " + row.getStatus() + " " + row.getCurrentBalance());
        for (int id : new int[]{R.id.userIdEdittext, R.id.amountEdittext, R.id.pinEdittext}) {
            assertEquals("", text(screen, id));
        }

        WalletHistory history = open(dashboard, 8, WalletHistory.class);
        ListView list = (ListView) history.findViewById(R.id.walletList);
        assertEquals(1, list.getCount());
        View line = list.getAdapter().getView(0, null, list);
        assertEquals("To : 1002", text(line, R.id.txtWalletReceiver));
        assertTrue(text(line, R.id.txtWalletBalance).endsWith("900.00"));
    }

    @Test
    public void walletHistorySaysNoneThenListsTheRowsNewestFirst() throws Exception {
        DashBoardFragment dashboard = login();
        WalletHistory empty = open(dashboard, 8, WalletHistory.class);
        assertEquals(0, ((ListView) empty.findViewById(R.id.walletList)).getCount());
        assertTrue(empty.findViewById(R.id.emptyWalletText).isShown());

        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.InsertWalletTransferData("AAAAAAAAAA", "01-01-2025", "10:00:00", "04711001", "1002", "10", "990.00", "SUCCESS");
        db.InsertWalletTransferData("BBBBBBBBBB", "01-01-2025", "11:00:00", "04711001", "2001", "20", "970.00", "SUCCESS");
        WalletHistory history = open(dashboard, 8, WalletHistory.class);
        ListView list = (ListView) history.findViewById(R.id.walletList);
        assertEquals(2, list.getCount());
        assertEquals("To : 2001", text(list.getAdapter().getView(0, null, list), R.id.txtWalletReceiver));
        assertEquals("To : 1002", text(list.getAdapter().getView(1, null, list), R.id.txtWalletReceiver));
        assertFalse(history.findViewById(R.id.emptyWalletText).isShown());
    }

    @Test
    public void emptyFieldsAreRefusedInTheOrderIdAmountPinWithoutARequest() throws Exception {
        WalletTransferActivity screen = openTransfer();
        View root = screen.getWindow().getDecorView();
        Dialog before = ShadowDialog.getLatestDialog();
        String[][] cases = {{"", "", ""}, {"1002", "", ""}, {"1002", "100", " "}};
        String[][] errors = {{"Enter ID", null, null}, {null, "Enter Amount", null}, {null, null, "Enter Pin"}};
        for (int i = 0; i < cases.length; i++) {
            type(root, R.id.userIdEdittext, cases[i][0]);
            type(root, R.id.amountEdittext, cases[i][1]);
            type(root, R.id.pinEdittext, cases[i][2]);
            root.findViewById(R.id.transfer_button).performClick();
            assertEquals(errors[i][0], error(root, R.id.userIdEdittext));
            assertEquals(errors[i][1], error(root, R.id.amountEdittext));
            assertEquals(errors[i][2], error(root, R.id.pinEdittext));
        }
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(1000.0, stub.balance("04711001"), 0.001);
    }

    @Test
    public void anHttpErrorStoresNothingAndATransferReplyWithoutTheBalanceIsStoredWithout() throws Exception {
        WalletTransferActivity screen = openTransfer();
        rechargeServerAnswers("ST", 500, "Internal Server Error");
        fill(screen, "1002", "100", "1234").performClick();
        waitForAnswers(1);
        assertEquals(0, new DBHelper(screen).getWalletHistoryData().size());

        rechargeServerAnswers("ST", 200, "Transferred successfully");
        assertEquals("Transferred successfully", transfer(screen, "1002", "100", "1234"));
        WalletHistoryData row = new DBHelper(screen).getWalletHistoryData().get(0);
        assertEquals("1002 100 SUCCESS ", row.getReceiverName() + " " + row.getAmount() + " " + row.getStatus() + " " + row.getCurrentBalance());
    }

    @Test
    public void errorRepliesShowAnErrorAndStoreNothing() throws Exception {
        WalletTransferActivity screen = openTransfer();
        String[][] cases = {{"1002", "100", "9999", "PIN Error"}, {"1002", "0", "1234", "Transfer amount cannot"},
                {"1002", "5000", "1234", "Insufficient balance"}, {"9999", "10", "1234", "Invalid User ID"}};
        for (String[] c : cases) {
            String message = transfer(screen, c[0], c[1], c[2]);
            assertTrue(message, message.contains(c[3]) && message.endsWith("Please Try Again"));
            assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        assertEquals(0, new DBHelper(screen).getWalletHistoryData().size());
        assertEquals(1000.0, stub.balance("04711001"), 0.001);
        assertEquals(250.0, stub.balance("04711002"), 0.001);
    }
}
