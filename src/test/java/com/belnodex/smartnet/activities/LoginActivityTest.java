/*
 * Robolectric tests of the login screen: the form shown on launch, and a good login that saves the
 * account, replaces the stored operators and opens the dashboard. They also cover a server refusal
 * or a 500 reply leaving the form, the per-field checks made before any request, the remember-me
 * choice deciding the next start, and the eye at the right end of the password field. loginForm
 * fills the form for account 1001, and names renders operators as "NAME:ID" in the order the
 * database returns them.
 */
package com.belnodex.smartnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.model.OperatorList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        View root = activity.getWindow().getDecorView();
        // The fixed prefix is shown before the typed id, so a typed 1001 is stored as "04711001".
        assertEquals("0471", text(root, R.id.txtUserId));
        for (int id : new int[]{R.id.editText_username, R.id.editText_password, R.id.pinEditText, R.id.btnLogIn}) {
            assertTrue(root.findViewById(id).isShown());
        }
    }

    @Test
    public void goodLoginSavesTheAccountReplacesTheOperatorsAndOpensTheDashboard() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // A stale operator is inserted before login. The lists below lack it, so login replaces
        // the table rather than adding to it.
        OperatorList stale = new OperatorList();
        stale.setOpId("XX");
        stale.setOpName("STALE");
        stale.setOpType("M");
        db.insertOperator(stale);

        login();

        assertEquals("04711001", PrefUtils.getFromPrefs(RuntimeEnvironment.getApplication(), "userid", ""));
        assertEquals("pass1001", PrefUtils.getFromPrefs(RuntimeEnvironment.getApplication(), "password", ""));
        assertEquals("1234", PrefUtils.getFromPrefs(RuntimeEnvironment.getApplication(), "authno", ""));
        // Remember-me stays unticked for this login, stored as the string "false".
        assertEquals("false", PrefUtils.getFromPrefs(RuntimeEnvironment.getApplication(), "savedUserLoggedIn", ""));
        // Mobile operators are stored with type M and DTH operators with type D.
        assertEquals("[AIRTEL:RA, VODAFONE:RV, IDEA:RI, JIO:RJ, BSNL:RB, AIRCEL:RC, DOCOMO:RD, UNINOR:RU, MTNL:RM]",
                names(db.fetchAllOperatorByType("M")));
        assertEquals("[AIRTELDTH:DA, DISHTV:DD, TATASKY:DT, SUNDIRECT:DS, VIDEOCOND2H:DV]", names(db.fetchAllOperatorByType("D")));
        // getOPCode looks an operator's id up by its name.
        assertEquals("RA", db.getOPCode("AIRTEL"));
    }

    /** The launcher's login form, filled in for account 1001 with this password. */
    private View loginForm(String password) throws Exception {
        View root = launch().getWindow().getDecorView();
        type(root, R.id.editText_username, "1001");
        type(root, R.id.editText_password, password);
        type(root, R.id.pinEditText, "1234");
        return root;
    }

    @Test
    public void serverRefusalIsShownInADialogAndNothingOpens() throws Exception {
        View root = loginForm("wrong");
        // The server refuses password "wrong", and its message appears in a dialog.
        assertEquals("Invalid Credentials", tapForMessage(root.findViewById(R.id.btnLogIn)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Nothing is saved on a refusal.
        assertEquals("", PrefUtils.getFromPrefs(RuntimeEnvironment.getApplication(), "userid", ""));
    }

    @Test
    public void anHttpErrorLeavesTheFormAndALineThatIsNoOperatorIsPassedOver() throws Exception {
        View root = loginForm("pass1001");
        // With CB answered by a 500, the login does not go on: the progress closes and no screen
        // starts.
        rechargeServerAnswers("CB", 500, "Internal Server Error");
        root.findViewById(R.id.btnLogIn).performClick();
        waitForAnswers(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The blank line between the two operator lines is skipped, so one operator of each type
        // is stored.
        rechargeServerAnswers("GIVEOPERATORS", 200, "M:AIRTEL,RA\r\n\r\nD:DISHTV,DD");
        root.findViewById(R.id.btnLogIn).performClick();
        // peek leaves the started intent in place, unlike getNextStartedActivity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        assertEquals("[AIRTEL:RA] [DISHTV:DD]", names(db.fetchAllOperatorByType("M")) + " " + names(db.fetchAllOperatorByType("D")));
    }

    @Test
    public void eachEmptyFieldIsRefusedOnThatFieldBeforeAnythingIsSent() throws Exception {
        View root = launch().getWindow().getDecorView();
        View logIn = root.findViewById(R.id.btnLogIn);
        logIn.performClick();
        assertEquals("Enter ID", error(root, R.id.editText_username));
        // Each tap flags only the first empty field.
        assertNull(error(root, R.id.editText_password));

        type(root, R.id.editText_username, "1001");
        logIn.performClick();
        assertNull(error(root, R.id.editText_username));
        assertEquals("Enter Amount", error(root, R.id.editText_password));

        type(root, R.id.editText_password, "pass1001");
        // A pin of spaces counts as empty.
        type(root, R.id.pinEditText, "   ");
        logIn.performClick();
        assertEquals("Enter Pin", error(root, R.id.pinEditText));
        // No dialog was ever shown, so no request started.
        assertNull("no request was started", ShadowDialog.getLatestDialog());
    }

    @Test
    public void rememberMeOpensTheDashboardOnTheNextStartOnlyWhenTicked() throws Exception {
        login("1001", "pass1001", "1234", false);
        launch();
        // Unticked, the next launch stays on the login form.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Ticked, the next launch goes straight to the dashboard.
        login("1001", "pass1001", "1234", true);
        launch();
        assertEquals(DashBoardFragment.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheEyeShowsAndHidesThePassword() throws Exception {
        EditText password = (EditText) launch().findViewById(R.id.editText_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tapRightEnd(password);
        assertNull(password.getTransformationMethod());
        tapRightEnd(password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /**
     * Sends a lone ACTION_UP 2 px inside the right edge at half height, where the eye is.
     * setLocation gives view-local coordinates, because obtain took getRight(), which is a parent
     * coordinate. The field must react to the up event alone.
     */
    private static void tapRightEnd(EditText field) {
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 2, field.getHeight() / 2f, 0);
        up.setLocation(field.getWidth() - 2, field.getHeight() / 2f);
        field.dispatchTouchEvent(up);
    }

    private static String names(List<OperatorList> operators) {
        List<String> names = new ArrayList<>();
        for (OperatorList operator : operators) names.add(operator.getOpName() + ":" + operator.getOpId());
        return names.toString();
    }
}
