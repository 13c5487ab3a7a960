/*
 * Checks the effects screen against a real MusicService. setUp creates the service, routes the
 * launcher's bindService to its binder, and keeps a proxy so tests can set and read effect values
 * directly. openEffects clicks the launcher's effects button and builds FxActivity from the intent
 * it started. Tests compare the screen's switches, seekbars and EQ bands with the service in both
 * directions. They also check that a saved suite wins over the service when the screen reopens.
 */
package com.cyretro.synchrotone.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.cyretro.synchrotone.ISynchrotoneService;
import com.cyretro.synchrotone.MusicPlayer;
import com.cyretro.synchrotone.MusicService;
import com.cyretro.synchrotone.R;
import com.cyretro.synchrotone.widgets.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The effects screen as the user reaches it: the launcher binds MusicService, its Effects button
 * opens FxActivity, and the screen talks to the service through MusicPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class FxActivityTest {

    private ISynchrotoneService service;
    private MainActivity launcher;

    @Before
    public void bindThroughLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MusicService.class);
        // The service gets the same intent it is bound with, and onBind is called directly to get
        // its binder.
        IBinder binder = Robolectric.buildService(MusicService.class, intent).create().get().onBind(intent);
        // Makes bindService for this intent hand back this binder, so MainActivity connects to the
        // real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MusicService.class), binder);
        // A proxy for the test's own calls, sharing the service the screen uses.
        service = ISynchrotoneService.Stub.asInterface(binder);
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivers the connection and any posted work before tests start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<FxActivity> openEffects() {
        launcher.findViewById(R.id.effectsButton).performClick();
        // Robolectric records started activities rather than launching them, so the screen is
        // built from the recorded intent.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FxActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the screen through create, start, resume and visible.
        ActivityController<FxActivity> fx = Robolectric.buildActivity(FxActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return fx;
    }

    private static SeekBar seekBar(FxActivity fx, int id) {
        return (SeekBar) fx.findViewById(id);
    }

    private static SwitchCompat fxSwitch(FxActivity fx, int id) {
        return (SwitchCompat) fx.findViewById(id);
    }

    @Test
    public void opensOnTheServiceValuesWhenNoSuiteIsSaved() throws Exception {
        // Set before the screen opens, so the screen must read these values.
        service.enableFx("REVERB", true);
        service.setAudioFxValue("REVERB", "MIX", 0.5f);
        service.setAudioFxValue("STEREOENHANCER", "WIDTH", 1.5f);
        service.setAudioFxValue("COMPRESSOR", "THRESHOLD", -20f);

        FxActivity fx = openEffects().get();

        assertTrue(fxSwitch(fx, R.id.reverbSwitch).isChecked());
        assertFalse(fxSwitch(fx, R.id.echoSwitch).isChecked());
        // Mix 0.5 shows as 50 on the bar.
        assertEquals(50, seekBar(fx, R.id.reverbMixSeekbar).getProgress());
        assertEquals(40, seekBar(fx, R.id.reverbRoomSeekbar).getProgress());
        // The stereo enhancer reads the WIDTH the service answers: 1.5 at x50.
        assertEquals(75, seekBar(fx, R.id.stereoEnhancerWidthSeekbar).getProgress());
        // Under value = progress / multiplier + offset, threshold -20 at progress 40 fits
        // multiplier 1 and offset -60.
        assertEquals(40, seekBar(fx, R.id.compressorThresholdSeekbar).getProgress());
        // One band per EQ frequency, each at the service's gain.
        float[] gains = service.getAudioFxValues("EQ", "GAIN");
        assertEquals(service.getAudioFxValues("EQ", "FREQUENCY").length, fx.eqBands.size());
        for (int band = 0; band < gains.length; band++)
            assertEquals((int) gains[band], fx.eqBands.get(band).getProgress());
        // Nothing saved, so nothing was pushed back.
        assertEquals(0.5f, service.getAudioFxValue("REVERB", "MIX"), 1e-6f);
        assertTrue(service.getFxEnabled("REVERB"));
        // The up arrow leads to the launcher (the manifest's parent).
        assertEquals(MainActivity.class.getName(),
                fx.getSupportParentActivityIntent().getComponent().getClassName());
        // The home item is handled by the screen.
        assertTrue(shadowOf(fx).clickMenuItem(android.R.id.home));
    }

    @Test
    public void switchesSeekbarsAndBandsReachTheService() throws Exception {
        FxActivity fx = openEffects().get();

        // Each click flips the switch and the service's enabled flag with it.
        fxSwitch(fx, R.id.echoSwitch).performClick();
        assertTrue(service.getFxEnabled("ECHO"));
        fxSwitch(fx, R.id.echoSwitch).performClick();
        assertFalse(service.getFxEnabled("ECHO"));

        // value = progress / multiplier + offset
        seekBar(fx, R.id.compressorThresholdSeekbar).setProgress(45);
        // 45 / 1 - 60 = -15.
        assertEquals(-15f, service.getAudioFxValue("COMPRESSOR", "THRESHOLD"), 1e-4f);
        seekBar(fx, R.id.chorusMixSeekbar).setProgress(75);
        // Progress 75 reaches 1.
        assertEquals(1f, service.getAudioFxValue("CHORUS", "MIX"), 1e-4f);
        seekBar(fx, R.id.stereoEnhancerWidthSeekbar).setProgress(25);
        // 25 / 50 + 0 = 0.5, the same multiplier that turned 1.5 into 75 above.
        assertEquals(0.5f, service.getAudioFxValue("STEREOENHANCER", "WIDTH"), 1e-4f);

        // A touch a quarter down band 2 puts it at 3/4 of 80 (bottom = 0) and sends every gain.
        float[] expected = service.getAudioFxValues("EQ", "GAIN").clone();
        expected[2] = 60;
        VerticalSeekBar band = fx.eqBands.get(2);
        // The band has been laid out, so a touch position maps to progress.
        assertTrue(band.getHeight() > 0);
        long now = SystemClock.uptimeMillis();
        // A touch at a quarter of the height gives 80 - (int) (80 / 4) = 60.
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                band.getWidth() / 2f, band.getHeight() / 4f, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                band.getWidth() / 2f, band.getHeight() / 4f, 0));
        assertEquals(60, band.getProgress());
        // Releasing one band sends the whole gain array, with only index 2 changed.
        assertArrayEquals(expected, service.getAudioFxValues("EQ", "GAIN"), 0f);
    }

    @Test
    public void aFailingServiceLeavesAScreenThatStillTakesFocus() throws Exception {
        // Every call through this proxy fails with DeadObjectException.
        MusicPlayer.mService = ISynchrotoneService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        });
        ActivityController<FxActivity> fx = openEffects();
        fx.windowFocusChanged(true);
        // With no readable EQ frequencies, the screen builds no bands but still handles the focus
        // change.
        assertTrue(fx.get().eqBands.isEmpty());
    }

    @Test
    public void reopeningRestoresTheSavedSuiteAndPushesIt() throws Exception {
        ActivityController<FxActivity> first = openEffects();
        FxActivity fx = first.get();
        seekBar(fx, R.id.reverbMixSeekbar).setProgress(20);
        fxSwitch(fx, R.id.wahSwitch).setChecked(true);
        fx.eqBands.get(0).setProgress(10);
        // Closing the screen saves the current suite.
        first.pause().stop().destroy();

        // The service moves on while the screen is closed.
        service.setAudioFxValue("REVERB", "MIX", 0.9f);
        service.enableFx("WAH", false);
        // Flat 40 on every band, so the restored 10 on band 0 can be told apart.
        float[] flat = new float[fx.eqBands.size()];
        Arrays.fill(flat, 40f);
        service.setAudioFxValues("EQ", "GAIN", flat);

        FxActivity again = openEffects().get();

        assertEquals(20, seekBar(again, R.id.reverbMixSeekbar).getProgress());
        assertTrue(fxSwitch(again, R.id.wahSwitch).isChecked());
        assertEquals(10, again.eqBands.get(0).getProgress());
        // Progress 20 on reverb mix is pushed back to the service as 0.2.
        assertEquals(0.2f, service.getAudioFxValue("REVERB", "MIX"), 1e-4f);
        assertTrue(service.getFxEnabled("WAH"));
        assertEquals(10f, service.getAudioFxValues("EQ", "GAIN")[0], 0f);
    }
}
