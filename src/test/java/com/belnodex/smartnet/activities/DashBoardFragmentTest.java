/*
 * Robolectric tests of the dashboard reached through login(): its account texts, the balance
 * fetched from the server, the nine tiles and what each opens, and the "BalanceRefresh" local
 * broadcast that fetches the balance again. The last test starts the app afresh with remember-me
 * ticked, so the launcher opens the dashboard directly, and checks the stored balance after a bad
 * reply.
 */
package com.belnodex.smartnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DashBoardFragmentTest extends AppTestCase {

    @Test
    public void dashboardShowsTheAccountAndTheBalanceFromTheServer() throws Exception {
        DashBoardFragment dashboard = login();

        // The shown id is the fixed "0471" followed by the typed account 1001.
        assertEquals("Welcome 04711001", text(dashboard, R.id.txtWelcomeText));
        assertEquals("Auth no : 1234", text(dashboard, R.id.txtUserId));
        assertEquals("Current Balance :Rs. 1000.00", text(dashboard, R.id.txtCurrentBalance));
        assertEquals("1000.0", PrefUtils.getFromPrefs(dashboard, "Balance", ""));
        assertEquals("1000.0", DashBoardFragment.currentBalance);
        RecyclerView tiles = (RecyclerView) dashboard.findViewById(R.id.recyclerView);
        String[] titles = dashboard.getResources().getStringArray(R.array.dashboard_menu);
        assertEquals(9, tiles.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(tile(dashboard, i), R.id.txtTitle));
        }
    }

    @Test
    public void eachTileStartsItsScreen() throws Exception {
        DashBoardFragment dashboard = login();
        // Tiles 0 to 2 each show a dialog tagged "operatorSelectionDialog". It is dismissed before
        // the next tap so the tag lookup cannot find the previous one.
        String[] dialogs = {"operatorSelectionDialog", "operatorSelectionDialog", "operatorSelectionDialog"};
        for (int tile = 0; tile < dialogs.length; tile++) {
            tapTile(dashboard, tile);
            assertNotNull("tile " + tile, dashboard.getSupportFragmentManager().findFragmentByTag(dialogs[tile]));
            dismissDialogs(dashboard);
        }
        // Tile 5 adds exactly one fragment, checked by count rather than by tag.
        tapTile(dashboard, 5);
        assertEquals(1, dashboard.getSupportFragmentManager().getFragments().size());
        dismissDialogs(dashboard);

        // Index i stands for tile 4 + i, so tiles 4, 6, 7 and 8 start these activities. null skips
        // tile 5, which opens a dialog instead.
        Class<?>[] screens = {WalletTransferActivity.class, null, CheckStatusHistory.class, RechargeHistory.class, WalletHistory.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) continue;
            tapTile(dashboard, 4 + i);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("tile " + (4 + i), screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void balanceRefreshBroadcastFetchesTheBalanceAgain() throws Exception {
        DashBoardFragment dashboard = login();
        // another retailer (1002) moves 50.00 to this one on the server
        elsewhere("1002", "pass1002", "2345", "ST 1001A50P2345");
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(new Intent("BalanceRefresh"));
        // Expected 1000.00 + 50.00 = 1050.00 once the request started by the broadcast is
        // answered.
        waitFor(() -> text(dashboard, R.id.txtCurrentBalance).endsWith("1050.00"));
        assertEquals("1050.0", PrefUtils.getFromPrefs(dashboard, "Balance", ""));
    }

    @Test
    public void aNewStartKeepsTheBalanceWhenTheReplyIsAnHttpErrorOrNoNumber() throws Exception {
        login("1001", "pass1001", "1234", true);
        // null stands for a 500 reply, and the other reply puts "Rs." before the figure. After
        // either, the stored balance is still the 1000.0 from login.
        for (String reply : new String[]{null, "Your current Balance is Rs. 900.00"}) {
            rechargeServerAnswers("CB", reply == null ? 500 : 200, reply == null ? "Internal Server Error" : reply);
            launch();
            DashBoardFragment dashboard = next(DashBoardFragment.class);
            waitForAnswers(1);
            assertEquals("1000.0", PrefUtils.getFromPrefs(dashboard, "Balance", ""));
        }
    }

    /**
     * Casts every fragment in the manager to DialogFragment, so only dialogs may be there.
     * Executing pending transactions removes them at once, before the next assertion looks.
     */
    private static void dismissDialogs(DashBoardFragment dashboard) {
        for (android.support.v4.app.Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            ((android.support.v4.app.DialogFragment) fragment).dismissAllowingStateLoss();
        }
        dashboard.getSupportFragmentManager().executePendingTransactions();
    }
}
