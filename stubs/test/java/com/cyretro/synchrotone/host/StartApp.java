// Start class: runs the app on the Robolectric host, the host's part and no more. It fills the
// MediaStore stand-in with the WAV files of the folder -Dtracks names, creates MusicService and
// registers its binder for bindService as Android would, launches MainActivity, presses "Effects"
// and writes a screenshot of each screen to target/screen-main.png and target/screen-effects.png.
// Run: mvn -q -B test -Dtest=StartApp -Dtracks=/path/to/wavs
package com.cyretro.synchrotone.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cyretro.synchrotone.MusicService;
import com.cyretro.synchrotone.R;
import com.cyretro.synchrotone.activities.FxActivity;
import com.cyretro.synchrotone.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AudioMediaProvider.register();
        File[] files = new File(System.getProperty("tracks", "tracks")).listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (name.toLowerCase().endsWith(".wav")) {
                long id = AudioMediaProvider.addTrack(name.substring(0, name.length() - 4),
                        "Unknown artist", file.getParentFile().getName(), file.getAbsolutePath());
                System.out.println("track " + id + ": " + file);
            }
        }

        Intent serviceIntent = new Intent(app, MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class, serviceIntent).create().get().onBind(serviceIntent));

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(main, "screen-main.png");

        main.findViewById(R.id.effectsButton).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<FxActivity> fxController = Robolectric.buildActivity(FxActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The EQ bands are spaced once the window has focus after layout.
        fxController.windowFocusChanged(true);
        Activity fx = fxController.get();
        screenshot(fx, "screen-effects.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
