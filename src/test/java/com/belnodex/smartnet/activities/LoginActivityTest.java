package com.belnodex.smartnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belnodex.smartnet.AppTestCase;
import com.belnodex.smartnet.R;

import org.junit.Test;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        View root = activity.getWindow().getDecorView();
        assertEquals("0471", ((TextView) root.findViewById(R.id.txtUserId)).getText().toString());
        for (int id : new int[]{R.id.editText_username, R.id.editText_password, R.id.pinEditText, R.id.btnLogIn}) {
            assertTrue(root.findViewById(id).isShown());
        }
    }
}
