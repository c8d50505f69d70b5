package com.belnodex.smartnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnodex.smartnet.activities.DashBoardFragment;
import com.belnodex.smartnet.activities.OperatorSelectionDialogMobile;
import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApiServiceGenerator_for_plan;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.model.TransactionHistoryData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

/**
 * Runs the app as the launcher starts it, against the stand-in servers of stubs/ on free ports of
 * this machine, each test with the stand-ins' data fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer stub;
    private HttpServer other;
    private final AtomicInteger asked = new AtomicInteger();

    @Before
    public void startStandIns() throws Exception {
        // Port 0 lets the system pick free ports, and the data is read again from stubs/data for
        // each test.
        stub = StubServer.start(0, 0, Paths.get("stubs/data"));
        // The base URLs are static, so they must be set before any activity starts or the app's
        // calls go elsewhere.
        ApiServiceGenerator.API_BASE_URL = "http://127.0.0.1:" + stub.rechargePort() + "/";
        ApiServiceGenerator_for_plan.API_BASE_URL = "http://127.0.0.1:" + stub.planPort() + "/";
        // currentBalance is static and outlives a test in the same JVM. login() waits for it to
        // become non-empty, so it is cleared here or that wait would pass at once.
        DashBoardFragment.currentBalance = "";
        // the user has granted what the dashboard asks for at its start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        // and the device holds one contact
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void stopStandIns() {
        stub.stop();
        // other exists only once a test has called rechargeServerAnswers.
        if (other != null) other.stop(0);
    }

    /**
     * From now on the app's recharge server answers each command that starts with {@code command}
     * with this HTTP status and text (null: the connection drops); it hands every other request on
     * to the stand-in.
     */
    protected void rechargeServerAnswers(String command, int status, String reply) throws Exception {
        // A second call replaces the earlier override; the new server binds a fresh free port.
        if (other != null) other.stop(0);
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            // The raw query is matched and the value decoded before the prefix test, so a command
            // sent as "ST%201002" still matches "ST".
            Matcher sent = Pattern.compile("reqcommand=([^&]*)").matcher(query);
            boolean answer = sent.find() && URLDecoder.decode(sent.group(1), "UTF-8").startsWith(command);
            if (answer) {
                // Counted before the delay, so waitForAsks sees a request as soon as it arrives,
                // ahead of its reply.
                asked.incrementAndGet();
                try {
                    Thread.sleep(300);  // the reply takes a while, as over a network
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // Closing without sending headers drops the connection, so the app gets an I/O
                // error instead of a reply.
                if (reply == null) {
                    ex.close();
                    return;
                }
            }
            // Every other request goes on to the stub with the same query, and its status and body
            // are copied back; its headers are not.
            HttpURLConnection real = answer ? null : (HttpURLConnection) new URL("http://127.0.0.1:" + stub.rechargePort() + "/?" + query).openConnection();
            byte[] out = answer ? reply.getBytes(StandardCharsets.UTF_8) : real.getInputStream().readAllBytes();
            ex.sendResponseHeaders(answer ? status : real.getResponseCode(), out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        // The count covers only this override's requests.
        asked.set(0);
        other.start();
        ApiServiceGenerator.API_BASE_URL = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
    }

    /** Waits until rechargeServerAnswers' command has been sent that many times. */
    protected void waitForAsks(int count) {
        waitFor(() -> asked.get() >= count);
    }

    /** Waits until rechargeServerAnswers' reply has gone out that many times and the app has had it. */
    protected void waitForAnswers(int count) throws InterruptedException {
        waitForAsks(count);
        // 600 ms outlasts the 300 ms delay before each reply, so the reply has arrived before the
        // main looper runs the app's callback.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the manifest gives the launcher. */
    protected Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        // The activity is found through the manifest's launcher intent, so the test follows
        // whatever the manifest declares.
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
        // The login reply arrives on another thread; the dashboard is built only once the app has
        // asked to start it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        DashBoardFragment dashboard = next(DashBoardFragment.class);
        // Set once the dashboard's balance reply is in; this is why the setup clears it.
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
        // Gives up after 10 s. The condition is tested after each idle, so waitFor(() -> true)
        // runs the main looper exactly once.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                // The 20 ms pause lets the HTTP threads deliver replies that post work to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends a command to the stand-in as the account (id as typed at login) does from another device. */
    protected void elsewhere(String id, String password, String pin, String command) throws Exception {
        // The id is sent after a fixed prefix: id 1001 goes out as userid 04711001, the key
        // stub.balance is read with. Only spaces in the command are encoded.
        try (InputStream in = new URL("http://127.0.0.1:" + stub.rechargePort() + "/?deviceid=0471&reqtype=EXIN&userid=0471" + id
                + "&password=" + password + "&authno=" + pin + "&reqcommand=" + command.replace(" ", "%20")).openStream()) {
            // The body is read so the request has completed before this returns.
            in.readAllBytes();
        }
    }

    /** The dashboard tile at that position, scrolled into view and laid out. */
    protected static View tile(DashBoardFragment dashboard, int position) {
        RecyclerView tiles = (RecyclerView) dashboard.findViewById(R.id.recyclerView);
        // Scrolling takes effect on a later layout pass; findViewByPosition gives null until that
        // pass has run.
        tiles.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> tiles.getLayoutManager().findViewByPosition(position) != null);
        return tiles.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Taps a dashboard tile as a finger does, through the RecyclerView's touch listeners: a second
     * after the last tap (so no double tap), DOWN then UP at the tile's centre.
     */
    protected static void tapTile(DashBoardFragment dashboard, int position) {
        // Moving the clock on 1 s keeps this tap from pairing with the previous one as a double
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tile = tile(dashboard, position);
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View tiles = dashboard.findViewById(R.id.recyclerView);
        // DOWN and UP share the down time now, and UP comes 50 ms later, so this counts as a short
        // tap.
        tiles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tiles.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tile and builds the screen it starts. */
    protected <T extends Activity> T open(DashBoardFragment dashboard, int position, Class<T> screen) {
        tapTile(dashboard, position);
        return next(screen);
    }

    /** Taps the tile and returns the view of the dialog of that type it shows. */
    protected static View openDialog(DashBoardFragment dashboard, int position, Class<? extends Fragment> type) {
        tapTile(dashboard, position);
        waitFor(() -> shown(dashboard, type) != null && shown(dashboard, type).getView() != null);
        return shown(dashboard, type).getView();
    }

    /** The newest fragment of that type that the activity holds, or null. */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // A null list counts as no fragments. Scanning from the end makes the newest match win.
        for (int i = fragments == null ? -1 : fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) return type.cast(fragments.get(i));
        }
        return null;
    }

    /** Taps the form's operator field, then the named row of the picker; returns the names it offered. */
    protected static List<String> pickOperator(FragmentActivity activity, View form, String name) {
        form.findViewById(R.id.mobile_operator).performClick();
        waitFor(() -> shown(activity, OperatorSelectionDialogMobile.class) != null);
        ListView list = (ListView) shown(activity, OperatorSelectionDialogMobile.class).getView().findViewById(R.id.operatorList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(text(row, R.id.title1));
            // The matching row is clicked during the scan, but every row's name is still
            // collected.
            if (names.get(i).equals(name)) list.performItemClick(row, i, i);
        }
        // The picker must have closed and the field must show the chosen name before this returns.
        waitFor(() -> shown(activity, OperatorSelectionDialogMobile.class) == null);
        assertEquals(name, text(form, R.id.mobile_operator));
        return names;
    }

    /** Taps the form's contact button and picks the device's one contact; returns the picker's intent. */
    protected static Intent pickContact(Activity activity, View form) {
        form.findViewById(R.id.imageViewPicNumber).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result points at contact 7, the only contact DeviceContacts answers with a phone
        // number.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
        return pick;
    }

    /**
     * Waits for a message dialog newer than {@code before} (null: any) and returns its message; the
     * progress dialog is an AlertDialog too and is passed over.
     */
    protected static String waitForMessage(AlertDialog before) {
        // The dialog is compared by identity with before. ProgressDialog extends AlertDialog, so
        // it is skipped here.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static String waitForMessage() {
        return waitForMessage(null);
    }

    /** Taps the button and returns the message of the dialog that the reply brings. */
    protected static String tapForMessage(View button) {
        // The latest dialog is captured before the click, so a message already on screen is not
        // returned.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        return waitForMessage(before);
    }

    /** The recharge rows stored by the app. */
    protected static List<TransactionHistoryData> rows() {
        return new DBHelper(RuntimeEnvironment.getApplication()).getTransactionHistory();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The texts of the views (a spinner's chosen item), joined by spaces. */
    protected static String text(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            View v = root.findViewById(id);
            // A spinner with nothing selected appends "null".
            b.append(b.length() > 0 ? " " : "").append(v instanceof Spinner ? ((Spinner) v).getSelectedItem() : ((TextView) v).getText());
        }
        return b.toString();
    }

    protected static String text(Activity activity, int... ids) {
        return text(activity.getWindow().getDecorView(), ids);
    }

    /** A field's error, or null. */
    protected static String error(View root, int id) {
        CharSequence error = ((EditText) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Stands in for the device's contacts: one contact, 7, with the phone number "+91 98200 12345". */
    public static class DeviceContacts extends ContentProvider {
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            // Phone queries are told apart by URI prefix. A contact query echoes the id from the
            // URI with HAS_PHONE_NUMBER "1". A phone query returns a row only for the exact
            // selection on contact 7, and an empty cursor for anything else.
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
}
