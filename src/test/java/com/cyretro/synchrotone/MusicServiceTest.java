/*
 * Runs each test against a freshly created MusicService. setUp registers AudioMediaProvider,
 * writes three 440 Hz tracks of 1, 1 and 4 seconds and keeps their media ids, then records
 * META_CHANGED and TRACK_ERROR broadcasts before creating and binding the service. Results are
 * read back from binder calls and from the newest META_CHANGED, whose "track" and "id" extras name
 * the current track. Broadcasts arrive only when the main looper idles, so every read helper idles
 * it first. Each created service is kept in controllers for tearDown to destroy.
 */
package com.cyretro.synchrotone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.cyretro.synchrotone.core.StreamStatus;
import com.cyretro.synchrotone.core.SynchrotonePlayer;
import com.cyretro.synchrotone.host.AudioMediaProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * MusicService as a client drives it: through the binder, command intents and broadcasts, on short
 * WAV tracks that play to their end in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	/**
	 * Gives every test an empty folder, so the fixed names One.wav, Two.wav and Three.wav never
	 * collide across tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	/**
	 * Tests that destroy a service themselves remove it from this list first, so tearDown never
	 * destroys it twice.
	 */
	private final List<ServiceController<MusicService>> controllers = new ArrayList<>();
	/** META_CHANGED and TRACK_ERROR broadcasts, in the order received. */
	private final List<Intent> received = new ArrayList<>();
	/**
	 * Media ids returned by AudioMediaProvider.addTrack; tests pass them to open and compare them
	 * with the "id" extra.
	 */
	private long one, two, three;
	private MusicService service;
	private ISynchrotoneService binder;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Without this permission a new service reloads nothing, as the end of
		// queueAndModesComeBackInANewService shows.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		AudioMediaProvider.register();
		one = track("One", 1);
		two = track("Two", 1);
		// Three lasts 4 seconds so that seeks to 3000 and 3500 ms stay inside it.
		three = track("Three", 4);
		IntentFilter filter = new IntentFilter(MusicService.META_CHANGED);
		filter.addAction(MusicService.TRACK_ERROR);
		// Registered before the service starts so nothing it sends is missed; the list is cleared
		// once start-up has been delivered.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		service = startService();
		// onBind is called directly instead of through bindService, and asInterface wraps the
		// returned binder for the test's calls.
		binder = ISynchrotoneService.Stub.asInterface(service.onBind(new Intent(app, MusicService.class)));
		shadowOf(Looper.getMainLooper()).idle();
		// Drops the start-up broadcasts so each test sees only the ones it causes.
		received.clear();
	}

	@After
	public void tearDown() {
		for (ServiceController<MusicService> controller : controllers) {
			controller.destroy();
		}
	}

	private long track(String title, double seconds) throws Exception {
		// Mono at 44100 Hz, so a track of n seconds has a duration of n * 1000 ms.
		File file = TestWavs.sine(tmp.newFile(title + ".wav"), seconds, 440, 1);
		return AudioMediaProvider.addTrack(title, "Artist", "Album", file.getPath());
	}

	private MusicService startService() {
		ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
		controllers.add(controller);
		return controller.get();
	}

	private void command(String action) {
		// Delivers a bare action the way a start request would, with no flags and start id 1.
		service.onStartCommand(new Intent(action), 0, 1);
	}

	private Intent lastMeta() {
		shadowOf(Looper.getMainLooper()).idle();
		// Walks back from the newest entry; null means no META_CHANGED has arrived since setUp
		// cleared the list.
		for (int i = received.size() - 1; i >= 0; i--) {
			if (MusicService.META_CHANGED.equals(received.get(i).getAction())) {
				return received.get(i);
			}
		}
		return null;
	}

	private String lastTrack() {
		Intent meta = lastMeta();
		return meta == null ? null : meta.getStringExtra("track");
	}

	/** Waits, delivering broadcasts, until the condition holds (tracks end in real time). */
	private void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Eight seconds covers the longest wait, which is the 4 second track playing out.
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Tracks advance in wall-clock time, so the loop sleeps instead of advancing a shadow
			// clock.
			Thread.sleep(20);
		}
	}

	private boolean isPlaying() {
		try {
			return binder.isPlaying();
		} catch (Exception e) {
			// BooleanSupplier cannot throw checked exceptions, so the binder's RemoteException is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void openPlayAndTransportByIntent() throws Exception {
		// Queues the three tracks and starts at index 0.
		binder.open(new long[]{one, two, three}, 0, -1, 0);
		binder.play();
		assertTrue(binder.isPlaying());
		assertEquals("One", lastTrack());
		assertEquals(one, lastMeta().getLongExtra("id", -1));
		// Playing puts the service in the foreground with a notification.
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		command(MusicService.NEXT_ACTION);
		assertEquals("Two", lastTrack());
		Intent next = new Intent(MusicService.SERVICECMD).putExtra(MusicService.CMDNAME, MusicService.CMDNEXT);
		// The SERVICECMD broadcast with CMDNEXT takes the same path as NEXT_ACTION and moves on
		// once more.
		app.sendBroadcast(next);
		assertEquals("Three", lastTrack());

		// Past REWIND_INSTEAD_PREVIOUS_THRESHOLD, previous rewinds; the forced one goes back.
		binder.seek(3500);
		command(MusicService.PREVIOUS_ACTION);
		assertEquals("Three", lastTrack());
		// Still on Three, but back near its start.
		assertTrue(binder.position() < 1000);
		command(MusicService.PREVIOUS_FORCE_ACTION);
		assertEquals("Two", lastTrack());

		Intent toggle = new Intent(MusicService.SERVICECMD).putExtra(MusicService.CMDNAME, MusicService.CMDTOGGLEPAUSE);
		// The same toggle intent pauses and then resumes.
		service.onStartCommand(toggle, 0, 1);
		assertFalse(binder.isPlaying());
		service.onStartCommand(toggle, 0, 1);
		assertTrue(binder.isPlaying());

		command(MusicService.STOP_ACTION);
		assertFalse(binder.isPlaying());
		// Stopping also resets the position to 0.
		assertEquals(0, binder.position());
	}

	@Test
	public void trackEndGoesOnAndQueueEndStopsOrWraps() throws Exception {
		long[] list = {one, two};
		binder.open(list, 0, -1, 0);
		// Preparing the next track leaves the current one open.
		service.setNextTrack();
		// The player still holds One, the current track.
		assertTrue(SynchrotonePlayer.getInstance(app).getPath().endsWith("One.wav"));
		binder.play();
		// One lasts 1 second, after which Two must play.
		await("the second track", () -> "Two".equals(lastTrack()) && isPlaying());
		// With repeat off, the end of Two, the last entry, stops playback.
		await("the end of the queue", () -> !isPlaying());
		assertEquals("Two", lastTrack());

		command(MusicService.REPEAT_ACTION); // repeat all
		// Starting at index 1, the last entry, makes the wrap back to index 0 the next step.
		binder.open(list, 1, -1, 0);
		binder.play();
		await("the wrap to the first track", () -> "One".equals(lastTrack()) && isPlaying());
	}

	@Test
	public void repeatCurrentReplaysAndShuffleGoesElsewhere() throws Exception {
		command(MusicService.REPEAT_ACTION);
		// REPEAT_ACTION steps from off to all, then current, then back to off. Two presses from
		// the default reach repeat current, and a third press below turns it off.
		command(MusicService.REPEAT_ACTION); // repeat current
		binder.open(new long[]{one, two}, 0, -1, 0);
		binder.play();
		// Idles the looper so the first META_CHANGED is already counted in before.
		lastTrack();
		int before = received.size();
		await("the replay", () -> "One".equals(lastTrack()) && received.size() > before && isPlaying());
		// Every broadcast so far carried One's id, so Two never started.
		for (Intent intent : received) {
			assertEquals(one, intent.getLongExtra("id", -1));
		}

		command(MusicService.REPEAT_ACTION); // repeat off
		command(MusicService.SHUFFLE_ACTION);
		binder.open(new long[]{one, two, three}, 0, -1, 0);
		// With shuffle on, each of five skips must land on a different track from the one before
		// and keep playing.
		for (int i = 0; i < 5; i++) {
			String current = lastTrack();
			command(MusicService.NEXT_ACTION);
			assertNotEquals(current, lastTrack());
			assertTrue(binder.isPlaying());
		}
	}

	@Test
	public void queueAndModesComeBackInANewService() throws Exception {
		// Index 2 is Three, which is long enough for the seek to 3000 ms.
		binder.open(new long[]{one, two, three}, 2, -1, 0);
		binder.play();
		binder.seek(3000);
		binder.pause();
		long position = binder.position();
		command(MusicService.REPEAT_ACTION); // repeat all
		service.onUnbind(new Intent());
		// Removing the controller before destroying it keeps tearDown from destroying this service
		// again.
		controllers.remove(0).destroy();

		service = startService();
		binder = ISynchrotoneService.Stub.asInterface(service.onBind(new Intent()));
		// The new service announces the restored current track on its own, without an open call.
		assertEquals("Three", lastTrack());
		assertEquals(three, lastMeta().getLongExtra("id", -1));
		assertFalse(binder.isPlaying());
		// Within 50 ms of where the old service paused.
		assertEquals(position, binder.position(), 50);
		// The restored repeat all wraps at the end of the queue, in the new service.
		binder.play();
		// About one second of Three remains after 3000 ms, then the queue wraps to One.
		await("the wrap to the first track", () -> "One".equals(lastTrack()));

		// Each META_CHANGED counted a play.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("songplaycount.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT playcount FROM songplaycount WHERE songid = ?", new String[]{String.valueOf(three)});
		// The row for Three must exist with a count above zero.
		assertTrue(c.moveToFirst() && c.getInt(0) > 0);
		c.close();
		db.close();

		// Without READ_EXTERNAL_STORAGE nothing is reloaded.
		binder.pause();
		service.onUnbind(new Intent());
		shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// This third service is never bound; tearDown still destroys it along with the second.
		startService();
		// The default here is 0, so the assertion needs an explicit -1 in the extra, not a missing
		// one.
		assertEquals(-1, lastMeta().getLongExtra("id", 0));
	}

	@Test
	public void seekClampsAndAnUnopenableTrackIsReported() throws Exception {
		// With no track open, seek and position both answer -1.
		assertEquals(-1, binder.seek(100));
		assertEquals(-1, binder.position());

		// Gone's file is never written, so opening it must fail.
		long gone = AudioMediaProvider.addTrack("Gone", "Artist", "Album", new File(tmp.getRoot(), "gone.wav").getPath());
		binder.open(new long[]{gone, one}, 0, -1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MusicService.TRACK_ERROR, received.get(0).getAction());
		// One TRACK_ERROR for Gone, then one META_CHANGED for One, the next entry the service
		// moved to.
		assertEquals(2, received.size());
		assertEquals("Gone", received.get(0).getStringExtra(MusicService.TrackErrorExtra.TRACK_NAME));
		assertEquals("One", lastTrack());
		// A removed entry fails to open; a plain file URI opens its file.
		assertFalse(service.openFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + (gone + 1)));
		// Three.wav was written into the folder's root by setUp.
		assertTrue(service.openFile(Uri.fromFile(new File(tmp.getRoot(), "Three.wav")).toString()));
		// The 4 second file reports 4000 ms.
		assertEquals(4000, binder.duration());
		assertTrue(service.openFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + one));

		// Seeks clamp to the track: below 0 gives 0, and past the end gives the duration.
		assertEquals(0, binder.seek(-5));
		assertEquals(binder.duration(), binder.seek(60000));
		// One, opened last, is 1 second long.
		assertEquals(1000, binder.duration());
	}

	@Test
	public void headsetAndAudioFocusPauseAndResume() throws Exception {
		binder.open(new long[]{three}, 0, -1, 0);
		binder.play();
		// A state of 0, headset unplugged, pauses at once.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(binder.isPlaying());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		Looper handlerLooper = service.musicPlayerHandler.getLooper();
		// Resuming after a plug-in is delayed on the handler's looper: not yet playing after 499
		// ms, playing after 500.
		shadowOf(handlerLooper).idleFor(Duration.ofMillis(499));
		assertFalse(binder.isPlaying());
		shadowOf(handlerLooper).idleFor(Duration.ofMillis(1));
		assertTrue(binder.isPlaying());

		AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		// The listener the service passed with its latest audio focus request.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		// Focus changes take effect through the service's handler, so the test waits for their
		// effect.
		await("the pause on a transient loss", () -> !isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		await("the resume on the gain", this::isPlaying);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		await("the pause on a loss", () -> !isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		shadowOf(handlerLooper).idle();
		// After a full loss, regaining focus does not restart playback.
		assertFalse(binder.isPlaying());
	}

	@Test
	public void mediaButtonStartsTheServiceWithTheCommand() throws Exception {
		binder.open(new long[]{one, two}, 0, -1, 0);
		// A media-button broadcast with KEYCODE_MEDIA_NEXT pressed down.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver forwards the key as a started service intent carrying CMDNEXT and takes a
		// wake lock.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
		assertEquals(MusicService.CMDNEXT, started.getStringExtra(MusicService.CMDNAME));
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		// Handling that intent skips to Two and releases the wake lock.
		service.onStartCommand(started, 0, 2);
		assertEquals("Two", lastTrack());
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void effectsApiThroughTheBinder() throws Exception {
		binder.open(new long[]{three}, 0, -1, 0);
		binder.play();
		// The 440 Hz track peaks in bin 10 of the 1024-point FFT at 44100 Hz.
		float[] fft = binder.getFFT();
		int peak = 0;
		// The bin width is 44100 / 1024, about 43.07 Hz, so 440 Hz falls at 10.2, in bin 10. Only
		// a strictly larger value moves peak, so ties keep the lower bin.
		for (int i = 1; i < fft.length; i++) {
			peak = fft[i] > fft[peak] ? i : peak;
		}
		assertEquals(10, peak);

		// Each effect and parameter pair must switch on, hold 0.75 exactly as set, and switch off
		// again.
		String[][] parameters = {{"EQ", "BANDWIDTH"}, {"COMPRESSOR", "GAIN"}, {"COMPRESSOR", "THRESHOLD"},
				{"COMPRESSOR", "RATIO"}, {"THREEBANDEQ", "LOWGAIN"}, {"THREEBANDEQ", "MIDGAIN"},
				{"THREEBANDEQ", "HIGHGAIN"}, {"DYNAMICAMP", "GAIN"}, {"DYNAMICAMP", "RATIO"}, {"REVERB", "MIX"},
				{"REVERB", "ROOMSIZE"}, {"STEREOENHANCER", "WIDTH"}, {"ECHO", "MIX"}, {"ECHO", "DELAY"},
				{"CHORUS", "MIX"}, {"CHORUS", "RATE"}, {"WAH", "FREQUENCY"}, {"WAH", "MIX"}, {"WAH", "RATE"},
				{"WAH", "RANGE"}, {"PHASER", "MIX"}, {"PHASER", "RANGE"}, {"BASSBOOST", "DEPTH"}};
		// Set before the loop so the check below can show that no effect change moved it.
		binder.setPan(-0.5f);
		for (String[] parameter : parameters) {
			binder.enableFx(parameter[0], true);
			assertTrue(parameter[0], binder.getFxEnabled(parameter[0]));
			binder.setAudioFxValue(parameter[0], parameter[1], 0.75f);
			assertEquals(parameter[0] + " " + parameter[1], 0.75f, binder.getAudioFxValue(parameter[0], parameter[1]), 1e-6);
			binder.enableFx(parameter[0], false);
			assertFalse(parameter[0], binder.getFxEnabled(parameter[0]));
		}

		// Eleven gains, one per EQ band, matching the eleven FREQUENCY values.
		float[] gains = {10, 20, 30, 40, 50, 60, 70, 80, 0, 10, 20};
		binder.setAudioFxValues("EQ", "GAIN", gains);
		assertArrayEquals(gains, binder.getAudioFxValues("EQ", "GAIN"), 0);
		assertEquals(11, binder.getAudioFxValues("EQ", "FREQUENCY").length);
		// The bass boost's depth leaves the pan alone.
		assertEquals(-0.5f, binder.getPan(), 0);
		binder.setAudioFxPosition("REVERB", "SEND");
		assertEquals("SEND", binder.getAudioFxPosition("REVERB"));
		// The player is shared by the whole process: back to the defaults.
		binder.setAudioFxPosition("REVERB", "INSERT");
		binder.setAudioFxValue("BASSBOOST", "DEPTH", 30);
		binder.setPan(0);
	}

	@Test
	public void destroyStopsThePlayerAndEndsTheHandlerThread() throws Exception {
		binder.open(new long[]{three}, 0, -1, 0);
		binder.play();
		// Taken before destroy, while the handler's looper can still be reached.
		Thread handlerThread = service.musicPlayerHandler.getLooper().getThread();
		controllers.remove(0).destroy();
		// The player is a process-wide instance, read here after the service is gone.
		assertNotEquals(StreamStatus.Playing, SynchrotonePlayer.getInstance(app).getStreamStatus());
		handlerThread.join(2000);
		// The thread must have ended within the 2 second join.
		assertFalse(handlerThread.isAlive());
	}

	@Test
	public void shutdownAlarmStopsOnlyAnIdleUnboundService() throws Exception {
		binder.open(new long[]{three}, 0, -1, 0);
		binder.play();
		// Pausing schedules the shutdown alarm read below.
		binder.pause();
		// The alarm a pause arms; bound, the service stays.
		AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		// The intent inside the alarm's PendingIntent, delivered below straight to onStartCommand.
		Intent shutdown = shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
		service.onStartCommand(shutdown, 0, 1);
		// Still bound, so the shutdown is ignored.
		assertFalse(shadowOf(service).isStoppedBySelf());

		// Unbound while playing, it stays; paused, the alarm stops it.
		binder.play();
		// onUnbind answers true.
		assertTrue(service.onUnbind(new Intent()));
		service.onStartCommand(shutdown, 0, 1);
		assertFalse(shadowOf(service).isStoppedBySelf());
		binder.pause();
		service.onStartCommand(shutdown, 0, 1);
		// Paused and unbound, the service stops itself on the same intent.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
