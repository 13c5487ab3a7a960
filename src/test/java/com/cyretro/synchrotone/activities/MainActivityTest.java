/*
 * Checks with Robolectric that launching MainActivity starts and binds MusicService, that the
 * effects button opens FxActivity, and that destroying the activity unbinds and clears the shared
 * service reference. Robolectric does not connect real service bindings. The test therefore first
 * registers a binder taken from a service instance it builds itself. Only then does the activity's
 * bind call get a connection, and that connection is what fills MusicPlayer.mService.
 */
package com.cyretro.synchrotone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cyretro.synchrotone.MusicPlayer;
import com.cyretro.synchrotone.MusicService;
import com.cyretro.synchrotone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherBindsTheServiceAndOpensTheEffectsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MusicService.class);
        // Without this registration the bind never connects, and MusicPlayer.mService stays null.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class, intent).create().get().onBind(intent));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Bind callbacks are posted to the main looper, so idling runs them before the asserts
        // read the started service and mService.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(MusicPlayer.mService);

        main.get().findViewById(R.id.effectsButton).performClick();
        assertEquals(FxActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // MusicPlayer.mService is static, so destroying the activity must release every connection
        // and clear the field, or the next test would start with a stale service.
        main.destroy();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        assertNull(MusicPlayer.mService);
    }
}
