package com.belnodex.smartnet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belnodex.smartnet.helper.ApiServiceGenerator;
import com.belnodex.smartnet.helper.ApiServiceGenerator_for_plan;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command: LoginActivity started from the manifest's launcher intent under
 * Robolectric, its screen saved as target/screen-login.png. With -Dlogin=id/password/pin it logs in
 * against the stand-in servers already running (java stubs/StubServer.java) and saves
 * target/screen-dashboard.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Override
    public void startStandIns() {
        // Each URL falls back to the generator's current value when the property is absent.
        ApiServiceGenerator.API_BASE_URL = System.getProperty("smartnet.recharge_url", ApiServiceGenerator.API_BASE_URL);
        ApiServiceGenerator_for_plan.API_BASE_URL = System.getProperty("smartnet.plan_url", ApiServiceGenerator_for_plan.API_BASE_URL);
    }

    @Override
    public void stopStandIns() {
    }

    @Test
    public void start() throws Exception {
        save(launch(), "target/screen-login.png");
        String account = System.getProperty("login", "");
        if (!account.isEmpty()) {
            // The property must hold id, password and PIN separated by slashes; fewer parts throw
            // here.
            String[] parts = account.split("/");
            save(login(parts[0], parts[1], parts[2], false), "target/screen-dashboard.png");
        }
    }

    private static void save(Activity activity, String path) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Setup has laid out the decor view, so its size is the screen's.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + path);
    }
}
