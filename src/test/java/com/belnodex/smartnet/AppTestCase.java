package com.belnodex.smartnet;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belnodex.smartnet.activities.DashBoardFragment;

import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApiServiceGenerator_for_plan;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Runs the app as the launcher starts it, against the stand-in servers of stubs/ on free ports of
 * this machine, each test with the stand-ins' data fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer stub;

    @Before
    public void startStandIns() throws Exception {
        stub = StubServer.start(0, 0, Paths.get("stubs/data"));
        ApiServiceGenerator.API_BASE_URL = "http://127.0.0.1:" + stub.rechargePort() + "/";
        ApiServiceGenerator_for_plan.API_BASE_URL = "http://127.0.0.1:" + stub.planPort() + "/";
        DashBoardFragment.currentBalance = "";
        // the user has granted what the dashboard asks for at its start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
    }

    @After
    public void stopStandIns() {
        stub.stop();
    }

    /** Starts the activity that the manifest gives the launcher. */
    protected Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        Intent intent = new Intent(main).setClassName(app, info.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Logs in from the launcher's screen with a sample account of stubs/data and opens the dashboard. */
    protected DashBoardFragment login(String id, String password, String pin, boolean remember) throws Exception {
        Activity login = launch();
        View root = login.getWindow().getDecorView();
        type(root, R.id.editText_username, id);
        type(root, R.id.editText_password, password);
        type(root, R.id.pinEditText, pin);
        ((CheckBox) root.findViewById(R.id.checkBox_remember_me)).setChecked(remember);
        root.findViewById(R.id.btnLogIn).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        DashBoardFragment dashboard = next(DashBoardFragment.class);
        waitFor(() -> !DashBoardFragment.currentBalance.isEmpty());
        return dashboard;
    }

    protected DashBoardFragment login() throws Exception {
        return login("1001", "pass1001", "1234", false);
    }

    /** Starts the activity that the app last asked to start, as the system would. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, as replies from the stand-ins arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The dashboard tile at that position, scrolled into view and laid out. */
    protected static View tile(DashBoardFragment dashboard, int position) {
        RecyclerView tiles = (RecyclerView) dashboard.findViewById(R.id.recyclerView);
        tiles.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return tiles.getLayoutManager().findViewByPosition(position);
    }

    /** Taps a dashboard tile as a finger does, through the RecyclerView's touch listeners. */
    protected static void tapTile(DashBoardFragment dashboard, int position) {
        View tile = tile(dashboard, position);
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View tiles = dashboard.findViewById(R.id.recyclerView);
        tiles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tiles.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the message dialog that a reply brings (the progress dialog is an AlertDialog too). */
    protected static String waitForMessage() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }
}
