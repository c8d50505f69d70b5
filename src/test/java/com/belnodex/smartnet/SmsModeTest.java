package com.belnodex.smartnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.design.widget.TabLayout;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belnodex.smartnet.activities.CheckStatusHistory;
import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.DownLineActivity;
import com.belnodex.smartnet.activities.RechargeHistory;
import com.belnodex.smartnet.activities.WalletHistory;
import com.belnodex.smartnet.activities.WalletTransferActivity;
import com.belnodex.smartnet.dialog_fragment.DTHRechargeDialogFragment;
import com.belnodex.smartnet.dialog_fragment.PostpaidRechargeDialogFragment;
import com.belnodex.smartnet.dialog_fragment.PrepaidRechargeDialogFragment;
import com.belnodex.smartnet.dialog_fragment.UtilityRechargeDialogFragment;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.model.TransactionHistoryData;
import com.belnodex.smartnet.model.WalletHistoryData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

public class SmsModeTest extends AppTestCase {
    /**
     * The number typed as the server number in toSmsMode; assertSent expects it as every text's
     * destination and receiveSms encodes it as the sender, so its ten digits must pair up evenly
     * in the semi-octet loop there.
     */
    static final String SERVER = "9000000001";

    @Test
    public void smsModeSendsTheNetworkCommandBySmsStoresItsRowAndABalanceSmsUpdatesTheDashboard() throws Exception {
        DashBoardFragment dash = toSmsMode(login());
        assertTrue(text(dash, R.id.txtUserId).contains("Server no : " + SERVER));

        receiveSms("SMARTNET:04711001:Your current Balance is 125.50 INR");
        // The screen keeps the digits as the text gave them, while the preference on the next line
        // holds the reparsed number "125.5".
        assertEquals("Current Balance :" + dash.getString(R.string.Rs) + " 125.50", text(dash, R.id.txtCurrentBalance));
        assertEquals("125.5", PrefUtils.getFromPrefs(dash, "Balance", ""));

        submit(dash, 0, PrepaidRechargeDialogFragment.class, R.id.phone_editText, "9876543210", "AIRTEL", "50");
        assertSent(SmsManager.getDefault(), "RA9876543210a50");
        DBHelper db = new DBHelper(dash);
        // Index 0 is the row this recharge stored; in SMS mode it goes to the SMS table as
        // Pending, while the network table stays empty.
        TransactionHistoryData row = db.getTransactionHistorySMS().get(0);
        assertEquals("9876543210 50 Pending", row.getNumber() + " " + row.getAmount() + " " + row.getStatus());
        assertTrue(db.getTransactionHistory().isEmpty());
        assertEquals(1000.0, stub.balance("04711001"), 0.001);
    }

    @Test
    public void aNewStartInSmsModeRechargesBySmsFromTheStoredBalance() throws Exception {
        toSmsMode(login("1001", "pass1001", "1234", true));
        // Clearing the static balance makes the next launch act as a fresh process: with
        // remember-me set at login, the launcher goes straight to a new dashboard, which must
        // recharge from the balance kept in preferences.
        DashBoardFragment.currentBalance = "";  // a new process, remembered login
        launch();
        DashBoardFragment dash = next(DashBoardFragment.class);
        submit(dash, 0, PrepaidRechargeDialogFragment.class, R.id.phone_editText, "9876543210", "AIRTEL", "50");
        assertSent(SmsManager.getDefault(), "RA9876543210a50");
        assertEquals(1, new DBHelper(dash).getTransactionHistorySMS().size());
    }

    @Test
    public void eachCommandGoesAsOneSmsToTheServerNumberAndTheHistoriesReadTheSmsTables() throws Exception {
        DashBoardFragment dash = toSmsMode(login());
        // Tile 3 sends its command as soon as it is tapped, with no form.
        tapTile(dash, 3);
        assertSent(SmsManager.getDefault(), "CB");
        submit(dash, 1, DTHRechargeDialogFragment.class, R.id.phone_editText, "1234567890", "AIRTELDTH", "200");
        assertSent(SmsManager.getDefault(), "DA1234567890a200");
        submit(dash, 2, PostpaidRechargeDialogFragment.class, R.id.phone_editText, "9876543210", "AIRTEL POSTPAID", "100");
        assertSent(SmsManager.getDefault(), "BA9876543210a100");
        submit(dash, 5, UtilityRechargeDialogFragment.class, R.id.edit_consumernumber, "55501", "ELECTRICITY BILL", "300");
        assertSent(SmsManager.getDefault(), "PE55501A300");

        // The transfer goes as one text of user id, amount and PIN; its row lands in the SMS
        // wallet table checked below with status SUCCESS.
        View transfer = open(dash, 4, WalletTransferActivity.class).getWindow().getDecorView();
        type(transfer, R.id.userIdEdittext, "1002");
        type(transfer, R.id.amountEdittext, "10");
        type(transfer, R.id.pinEdittext, "1234");
        transfer.findViewById(R.id.transfer_button).performClick();
        assertSent(SmsManager.getDefault(), "ST 1002A10P1234");
        shadowOf(dash).clickMenuItem(R.id.action_downline_balance);
        View downline = next(DownLineActivity.class).getWindow().getDecorView();
        type(downline, R.id.userIdEdittext, "1002");
        downline.findViewById(R.id.check_button).performClick();
        assertSent(SmsManager.getDefault(), "SB 1002");
        assertEquals(1000.0, stub.balance("04711001"), 0.001);

        DBHelper db = new DBHelper(dash);
        assertTrue(db.getTransactionHistory().isEmpty() && db.getWalletHistoryData().isEmpty());
        WalletHistoryData wallet = db.getWalletHistoryDataSMS().get(0);
        assertEquals("1002 10 SUCCESS", wallet.getReceiverName() + " " + wallet.getAmount() + " " + wallet.getStatus());
        // The recharge history lists three rows; since the network table is empty they come from
        // the SMS table, and the count staying three after the DataRefresh broadcast shows the
        // reload reads that table too.
        RechargeHistory history = open(dash, 7, RechargeHistory.class);
        ListView list = (ListView) history.findViewById(R.id.activity_main_listview);
        assertEquals(3, list.getAdapter().getCount());
        LocalBroadcastManager.getInstance(history).sendBroadcast(new Intent("DataRefresh"));
        // A condition that is already true just runs the main looper once, letting posted work
        // finish.
        waitFor(() -> true);
        assertEquals(3, list.getAdapter().getCount());
        CheckStatusHistory status = open(dash, 6, CheckStatusHistory.class);
        String[] counts = {"0", "3", "0"};  // the SMS rows are all Pending
        for (int tab = 0; tab < 3; tab++) {
            ((TabLayout) status.findViewById(R.id.tabLayout)).getTabAt(tab).select();
            waitFor(() -> true);
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which
            // is how each tab's page is found after selecting it.
            View shown = status.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
            assertEquals("TOTAL RECHARGE COUNT : " + counts[tab], text(shown, R.id.txtTotalRechargeCount));
        }
        assertEquals(1, ((ListView) open(dash, 8, WalletHistory.class).findViewById(R.id.walletList)).getAdapter().getCount());
    }

    @Test
    public void twoSimsAskWhichSimSendsAndOneSimSendsAtOnce() throws Exception {
        DashBoardFragment dash = toSmsMode(login());
        // Two phone slots with active subscriptions 11 and 12 make the app ask which SIM to use
        // before sending.
        shadowOf(dash.getSystemService(TelephonyManager.class)).setPhoneCount(2);
        shadowOf(dash.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo());
        tapTile(dash, 3);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser is the second slot, labelled "SIM 2", and nothing is sent until an
        // item is chosen.
        assertEquals("SIM 2", shadowOf(chooser).getItems()[1].toString());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        shadowOf(chooser).clickOnItem(1);
        // Choosing it sends through the SmsManager of subscription 12 only; subscription 11's
        // manager stays unused.
        assertSent(SmsManager.getSmsManagerForSubscriptionId(12), "CB");
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(11)).getLastSentTextMessageParams());

        // Back to a single slot, the tap sends through the default manager with no chooser.
        shadowOf(dash.getSystemService(TelephonyManager.class)).setPhoneCount(1);
        tapTile(dash, 3);
        assertSent(SmsManager.getDefault(), "CB");
    }

    @Test
    public void networkModeTakesTheCommandsBackToTheServerAndAnEmptyServerNumberIsRefused() throws Exception {
        DashBoardFragment dash = login();
        shadowOf(dash).clickMenuItem(R.id.action_sms_mode);
        // Confirming with the field left empty is refused with a toast, and the connectionType
        // preference stays unset.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("Enter the server number", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefUtils.getFromPrefs(dash, "connectionType", ""));

        dash = toSmsMode(dash);
        receiveSms("SMARTNET:04711001:Your current Balance is 125.50 INR");
        shadowOf(dash).clickMenuItem(R.id.action_network_mode);
        DashBoardFragment network = next(DashBoardFragment.class);
        assertTrue(text(network, R.id.txtUserId).contains("Auth no"));
        waitFor(() -> "1000.0".equals(PrefUtils.getFromPrefs(network, "Balance", "")));
        tapTile(network, 3);
        // The same tile now gets its reply from the server as a toast and sends no SMS.
        waitFor(() -> "Your current Balance is 1000.00".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void anSmsNotInTheServersBalanceFormLeavesTheBalanceAlone() throws Exception {
        DashBoardFragment dash = toSmsMode(login());
        // The first text lacks the balance phrase and is ignored; the second has the phrase but
        // not the server's colon-separated form and is not applied, so both leave the balance from
        // login.
        receiveSms("Your recharge of 50 is done");
        receiveSms("Your current Balance is 80 INR");
        assertEquals("1000.0", PrefUtils.getFromPrefs(dash, "Balance", ""));
        assertEquals("1000.0", DashBoardFragment.currentBalance);
    }

    /**
     * Types SERVER into the dialog's only view, an EditText, confirms, and returns the dashboard
     * the app restarts in SMS mode; callers must use that returned dashboard, not the old one.
     */
    private DashBoardFragment toSmsMode(DashBoardFragment dash) {
        shadowOf(dash).clickMenuItem(R.id.action_sms_mode);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(SERVER);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return next(DashBoardFragment.class);
    }

    /**
     * Checks destination and body together, then clears the record so the next call waits for a
     * new text and later null checks see nothing left over.
     */
    private static void assertSent(SmsManager manager, String text) {
        waitFor(() -> shadowOf(manager).getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = shadowOf(manager).getLastSentTextMessageParams();
        assertEquals(SERVER + " " + text, sent.getDestinationAddress() + " " + sent.getText());
        shadowOf(manager).clearLastSentTextMessageParams();
    }

    /** Fills a tile's form, takes the first row of its operator picker (the given operator) and submits. */
    private static void submit(DashBoardFragment dash, int tile, Class<? extends Fragment> type, int numberId, String number, String name, String amount) {
        View form = openDialog(dash, tile, type);
        type(form, numberId, number);
        // The operator list's first row must be the named operator, which pickOperator has also
        // tapped.
        assertEquals(name, pickOperator(dash, form, name).get(0));
        type(form, R.id.amount_editText, amount);
        form.findViewById(R.id.recharge_button).performClick();
    }

    /** Delivers a text from the server number as the radio does: SMS_RECEIVED with a GSM SMS-DELIVER PDU. */
    private static void receiveSms(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The third byte is the sender's digit count, ten, not its length in bytes.
        pdu.write(new byte[]{0, 0x04, (byte) SERVER.length(), (byte) 0x81}, 0, 4); // no SMSC, SMS-DELIVER, sender
        // Digits go in pairs with the second in the high nibble, so "90" becomes 0x09 and "01"
        // becomes 0x10; reading two at a time needs an even digit count.
        for (int i = 0; i < SERVER.length(); i += 2) {
            pdu.write((SERVER.charAt(i + 1) - '0') << 4 | (SERVER.charAt(i) - '0'));
        }
        pdu.write(new byte[]{0, 0, 0x62, 0x10, 0x11, 0x21, 0x43, 0x65, 0}, 0, 9); // protocol, 7-bit alphabet, time
        // The length field counts characters (septets), not packed bytes.
        pdu.write(body.length());
        // Packs each 7-bit character at bit offset bits into acc and writes every complete low
        // byte; for "SM", S (0x53) fills 7 bits, then M shifted by 7 gives acc 0x26D3, byte 0xD3
        // is written, and 6 bits (0x26) carry over.
        int bits = 0, acc = 0;
        for (char c : body.toCharArray()) { // these characters keep their ASCII codes in the GSM alphabet
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) pdu.write(acc);
        }
        // The leftover bits of the last character fill one final byte.
        if (bits > 0) pdu.write(acc);
        // The pdus extra and the 3gpp format are what getMessagesFromIntent reads to rebuild the
        // SmsMessage in SmsReceiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        waitFor(() -> true);
    }
}
