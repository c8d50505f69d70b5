/*
 * Builds the shared frame of the signed-in screens: subclasses call super.onCreate first and then
 * inflate their own layout into frameLayout. Each menu choice either opens another screen or
 * rewrites the "connectionType" preference to "SMS" or "GPRS". After a mode change the dashboard
 * is restarted so it reads the new mode. SMS mode also stores "server_number" first, so it is
 * never switched on without one.
 */
package com.belnodex.smartnet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.DownLineActivity;
import com.belnodex.smartnet.activities.PendingRechargeHistory;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.receiver.AlarmReceiver;

/**
 * Base of the signed-in screens: they inflate their content into frameLayout. It sets the pending
 * status alarm going and carries the menu that opens the pending recharges and the downline
 * balance, and switches between SMS mode and network mode.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set only in onCreate, so it is null until a subclass has called super.onCreate; inflating
     * into it earlier would fail.
     */
    protected FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        // Every screen built on this class reaches this call through super.onCreate, so SetAlarm
        // runs each time such a screen is created.
        AlarmReceiver.SetAlarm(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_pending_recharges:
                startActivity(new Intent(this, PendingRechargeHistory.class));
                return true;
            case R.id.action_downline_balance:
                startActivity(new Intent(this, DownLineActivity.class));
                return true;
            case R.id.action_sms_mode:
                askServerNumber();
                return true;
            case R.id.action_network_mode:
                // Network mode needs no extra input, so the preference is written at once; readers
                // treat anything other than "SMS" as network mode.
                PrefUtils.saveToPrefs(this, "connectionType", "GPRS");
                restartDashboard();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * SMS mode needs the number the commands are sent to; OK with a number saves it and switches.
     */
    private void askServerNumber() {
        final EditText serverNumber = new EditText(this);
        serverNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        serverNumber.setHint("Server number");
        // Prefilled with the last saved number, or left empty when none was ever saved.
        serverNumber.setText(PrefUtils.getFromPrefs(this, "server_number", ""));
        new AlertDialog.Builder(this)
                .setTitle("SMS Mode")
                .setView(serverNumber)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = serverNumber.getText().toString().trim();
                        // Empty or blank input leaves the mode unchanged, but the dialog still
                        // closes, because the positive button dismisses it; the user must reopen
                        // the menu to try again.
                        if (TextUtils.isEmpty(number)) {
                            Toast.makeText(MainActivity.this, "Enter the server number", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The number is saved before the mode, so a screen that finds "SMS" mode
                        // also finds a number.
                        PrefUtils.saveToPrefs(MainActivity.this, "server_number", number);
                        PrefUtils.saveToPrefs(MainActivity.this, "connectionType", "SMS");
                        restartDashboard();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Opens a fresh dashboard in a new task, so it shows the mode just chosen.
     */
    private void restartDashboard() {
        Intent intent = new Intent(this, DashBoardFragment.class);
        // CLEAR_TASK, which only works together with NEW_TASK, removes every screen of the current
        // task, so Back cannot return to a screen still showing the old mode.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
