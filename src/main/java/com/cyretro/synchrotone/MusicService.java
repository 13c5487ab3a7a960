/*
 * Runs music playback as an Android service that outlives its clients and is driven by bound
 * calls, broadcast commands, notification buttons, headset and media-button events. Control flows
 * from those entry points into play, pause, seek and open, which act on a single MultiPlayer and
 * on a PlayerQueueManager that owns the playlist, play position and repeat and shuffle state.
 * State changes go out as sticky broadcasts through notifyChange, which also saves the queue and
 * refreshes the notification. The audio effect chain is reached through the player and addressed
 * by enum names passed as strings. An idle alarm stops the service once nothing plays and no
 * client is bound.
 */
package com.cyretro.synchrotone;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cyretro.synchrotone.core.PlayerQueueManager;
import com.cyretro.synchrotone.core.fx.BaseFx;
import com.cyretro.synchrotone.core.fx.BassBoost;
import com.cyretro.synchrotone.core.fx.Chorus;
import com.cyretro.synchrotone.core.fx.Compressor;
import com.cyretro.synchrotone.core.fx.DynamicAmp;
import com.cyretro.synchrotone.core.fx.Echo;
import com.cyretro.synchrotone.core.fx.PeakingEq;
import com.cyretro.synchrotone.core.fx.Phaser;
import com.cyretro.synchrotone.core.fx.Reverb;
import com.cyretro.synchrotone.core.fx.StereoEnhancer;
import com.cyretro.synchrotone.core.fx.ThreeBandEq;
import com.cyretro.synchrotone.core.fx.Wah;
import com.cyretro.synchrotone.helpers.MediaButtonIntentReceiverWrapper;
import com.cyretro.synchrotone.helpers.MusicPlaybackTrack;
import com.cyretro.synchrotone.helpers.MusicPlayerHandler;
import com.cyretro.synchrotone.models.AudioFxParameter;
import com.cyretro.synchrotone.models.AudioFxPosition;
import com.cyretro.synchrotone.models.AudioFxType;
import com.cyretro.synchrotone.stubs.ServiceStub;
import com.cyretro.synchrotone.utils.NavigationUtils;
import com.cyretro.synchrotone.utils.PreferencesUtility;
import com.cyretro.synchrotone.utils.SynchrotoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.un4seen.bass.BASS;

import de.Maxr1998.trackselectorlib.NotificationHelper;

import java.io.File;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class MusicService extends Service {

	public static final String MUSIC_PACKAGE_NAME = "com.android.music";

	public static final String SYNCHROTONE_PACKAGE_NAME = "com.cyretro.synchrotone";

	/**
	 * Indicates that the music has paused or resumed
	 */
	public static final String PLAYSTATE_CHANGED = SYNCHROTONE_PACKAGE_NAME + ".playstatechanged";

	/**
	 * Indicates that music playback position within a title has changed
	 */
	public static final String POSITION_CHANGED = SYNCHROTONE_PACKAGE_NAME + ".positionchanged";

	/**
	 * Indicates something is wrong with the track such as inability to open,
	 * unplayable etc
	 */
	public static final String TRACK_ERROR = SYNCHROTONE_PACKAGE_NAME + ".trackerror";

	/**
	 * Indicates the lockscreen should be updated
	 */
	public static final String UPDATE_LOCKSCREEN = SYNCHROTONE_PACKAGE_NAME + ".updatelockscreen";

	/**
	 * Indicates the meta data has changed in some way, like a track change
	 */
	public static final String META_CHANGED = SYNCHROTONE_PACKAGE_NAME + ".metachanged";

	public static final String REFRESH = SYNCHROTONE_PACKAGE_NAME + ".refresh";
	public static final String CMDNAME = "command";
	public static final String CMDTOGGLEPAUSE = "togglepause";
	public static final String CMDSTOP = "stop";
	public static final String CMDPAUSE = "pause";
	public static final String CMDPLAY = "play";
	public static final String CMDPREVIOUS = "previous";
	public static final String CMDNEXT = "next";
	public static final String CMDNOTIF = "buttonId";
	public static final String SERVICECMD = SYNCHROTONE_PACKAGE_NAME + ".musicservicecommand";
	public static final String TOGGLEPAUSE_ACTION = SYNCHROTONE_PACKAGE_NAME + ".togglepause";
	public static final String PAUSE_ACTION = SYNCHROTONE_PACKAGE_NAME + ".pause";
	public static final String NEXT_ACTION = "fcom.cyretro.synchrotone.next";
	public static final String PREVIOUS_ACTION = SYNCHROTONE_PACKAGE_NAME + ".previous";
	public static final String PREVIOUS_FORCE_ACTION = SYNCHROTONE_PACKAGE_NAME +
			".previous.force";
	public static final String REPEAT_ACTION = SYNCHROTONE_PACKAGE_NAME +
			".repeat";
	public static final String SHUFFLE_ACTION = SYNCHROTONE_PACKAGE_NAME +
			".shuffle";
	public static final String STOP_ACTION = SYNCHROTONE_PACKAGE_NAME +
			".stop";
	public static final String FROM_MEDIA_BUTTON = "frommediabutton";

	private static final String SHUTDOWN = SYNCHROTONE_PACKAGE_NAME + ".shutdown";
	/**
	 * Compile-time switch; the shown code never reads it.
	 */
	private static final boolean D = false;
	public static final int NEXT = 2;
	public static final int LAST = 3;
	/**
	 * Idle window in milliseconds: 5 * 60 * 1000 = 300000, i.e. five minutes, used both for the
	 * shutdown alarm and for keeping a paused notification.
	 */
	private static final int IDLE_DELAY = 5 * 60 * 1000;
	/**
	 * Which notification state is currently posted; updateNotification compares these to decide
	 * whether to leave the foreground or cancel.
	 */
	private static final int NOTIFY_MODE_NONE = 0;
	private static final int NOTIFY_MODE_FOREGROUND = 1;
	private static final int NOTIFY_MODE_BACKGROUND = 2;
	private static final String[] NOTIFICATION_PROJECTION =
			new String[]{
					"audio._id AS _id" /*0*/, MediaStore.Audio.Media.ALBUM_ID /*1*/, MediaStore.Audio.Media.TITLE /*2*/,
					MediaStore.Audio.Media.ARTIST /*3*/, MediaStore.Audio.Media.DURATION /*4*/
			};
	private static final String TAG = "MusicPlaybackService"; // log tag
	private static final String[] PROJECTION_MATRIX =
			new String[]{
					"_id", "artist", "album", "title", "_data", "mime_type", "album_id", "artist_id"
			};
	public static final String[] PROJECTION = new String[]{
			"audio._id AS _id", MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, // 2
			MediaStore.Audio.Media.TITLE, // 3
			MediaStore.Audio.Media.DATA, // 4
			MediaStore.Audio.Media.MIME_TYPE, // 5
			MediaStore.Audio.Media.ALBUM_ID, // 6
			MediaStore.Audio.Media.ARTIST_ID, // 7
	};
	public static final String[] ALBUM_PROJECTION = new String[]{
			MediaStore.Audio.Albums.ALBUM,
			MediaStore.Audio.Albums.ARTIST,
			MediaStore.Audio.Albums.LAST_YEAR
	};
	/**
	 * Index of the _id column, the first entry of PROJECTION.
	 */
	public static final int IDCOLIDX = 0;

	public static final long REWIND_INSTEAD_PREVIOUS_THRESHOLD = 3000;

	/**
	 * Extra keys attached to the TRACK_ERROR broadcast.
	 */
	public interface TrackErrorExtra {

		String TRACK_NAME = "trackname";
	}

	/**
	 * Binder handed to every client in onBind and onRebind; calls arrive through it.
	 */
	private final IBinder mBinder = new ServiceStub(this);

	private AlarmManager mAlarmManager;

	private NotificationManagerCompat mNotificationManager;
	private AudioManager mAudioManager;

	private ComponentName mMediaButtonReceiverComponent;

	/**
	 * True between a bind and an unbind; releaseServiceUiAndStop stops the service only when this
	 * is false.
	 */
	private boolean mServiceInUse = false;

	/**
	 * The playing state reported by isPlaying; it reflects intent, not what the engine is doing,
	 * and is changed through setIsSupposedToBePlaying.
	 */
	public boolean mIsSupposedToBePlaying = false;

	/**
	 * Mirrors the notification state last applied, so a transition can be detected on the next
	 * update.
	 */
	private int mNotifyMode = NOTIFY_MODE_NONE;
	/**
	 * Timestamp shown on the notification; zero means "not posted yet" and is set on the first
	 * build so later rebuilds keep the same time.
	 */
	private long mNotificationPostTime = 0;

	private boolean mShowAlbumArtOnLockscreen;

	/**
	 * Wall-clock time of the last transition to not playing; starts at 0, which makes
	 * recentlyPlayed false until playback stops once.
	 */
	private long mLastPlayedTime;

	public SharedPreferences mPreferences;

	private String mFileToPlay;

	/**
	 * Set when playback paused because audio focus was lost briefly; while true the service
	 * refuses to stop, as if playing.
	 */
	public boolean mPausedByTransientLossOfFocus = false;

	public MultiPlayer mPlayer;

	/**
	 * Play order
	 */
	public PlayerQueueManager playerQueueManager;

	/**
	 * Reset to 0 on each successful openFile.
	 */
	public int mOpenFailedCounter = 0;

	/**
	 * Partial wake lock created in onCreate; it is not reference counted, so one release drops it
	 * however many times it was acquired.
	 */
	public PowerManager.WakeLock mWakeLock;
	private PendingIntent mShutdownIntent;
	/**
	 * Whether the shutdown alarm is pending, so cancelShutdown only touches the alarm manager when
	 * needed.
	 */
	private boolean mShutdownScheduled;
	private HandlerThread mHandlerThread;
	public MusicPlayerHandler musicPlayerHandler;

	/**
	 * Incremented on each media-mounted broadcast.
	 */
	private int mMediaMountedCount = 0;
	/**
	 * Start id of the most recent start request, passed to stopSelf so a stop does not override a
	 * newer start; -1 until the first start.
	 */
	private int mServiceStartId = -1;
	private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			// Hands the focus change to the handler thread as message 5 with the change code as
			// arg1, so focus handling runs there rather than on the calling thread.
			musicPlayerHandler.obtainMessage(5, focusChange, 0).sendToTarget();
		}
	};
	private BroadcastReceiver mUnmountReceiver = null;
	/**
	 * Shared by the headset filter and the command filter registered in onCreate, so both kinds of
	 * intent go through handleCommandIntent.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			handleCommandIntent(intent);
		}
	};

	@Override
	public IBinder onBind(final Intent intent) {
		// A bound client counts as activity, so any pending idle shutdown is dropped.
		cancelShutdown();
		mServiceInUse = true;
		return mBinder;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		mServiceInUse = false;

		// The queue is saved on every unbind, before deciding whether to keep running.
		playerQueueManager.saveQueue(true);

		// Returning true in all three branches asks the system to call onRebind on the next bind
		// instead of onBind.
		if (mIsSupposedToBePlaying || mPausedByTransientLossOfFocus) {

			// Something is currently playing, or will be playing once
			// an in-progress action requesting audio focus ends, so don't stop
			// the service now.
			return true;

			// If there is a playlist but playback is paused, then wait a while
			// before stopping the service, so that pause/resume isn't slow.
		} else if (playerQueueManager.mPlaylist.size() > 0) {
			// Paused with a non-empty queue: the service stays alive for IDLE_DELAY, 300000 ms,
			// before the alarm stops it.
			scheduleDelayedShutdown();
			return true;
		}

		// No active playlist, OK to stop the service right now
		stopSelf(mServiceStartId);
		return true;
	}

	@Override
	public void onRebind(final Intent intent) {
		cancelShutdown();
		mServiceInUse = true;
	}

	/**
	 * <pre>
	 * {@inheritDoc}
	 * 
	 * Sets up the player, queue, receivers and the delayed shutdown.
	 * </pre>
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The thread must be started before its looper is handed to MusicPlayerHandler, because
		// getLooper blocks until the thread is running.
		mHandlerThread =
				new HandlerThread("MusicPlayerHandler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		musicPlayerHandler = new MusicPlayerHandler(MusicService.this, mHandlerThread.getLooper());
		// Created before registerExternalStorageListener and the command receivers, whose
		// callbacks dereference it.
		playerQueueManager = new PlayerQueueManager(this);

		mNotificationManager = NotificationManagerCompat.from(this);

		mPreferences = getSharedPreferences("Service", 0);

		registerExternalStorageListener();

		mPlayer = new MultiPlayer(this);

		mMediaButtonReceiverComponent =
				new ComponentName(this, MediaButtonIntentReceiverWrapper.MediaButtonIntentReceiver.class);

		// Routes hardware media buttons to MediaButtonIntentReceiver, which reaches this service
		// with FROM_MEDIA_BUTTON set.
		mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiverComponent);

		final IntentFilter commandFilter = new IntentFilter();

		final IntentFilter headSetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		this.registerReceiver(mIntentReceiver, headSetFilter);

		commandFilter.addAction(SERVICECMD);
		commandFilter.addAction(TOGGLEPAUSE_ACTION);
		commandFilter.addAction(PAUSE_ACTION);
		commandFilter.addAction(STOP_ACTION);
		commandFilter.addAction(NEXT_ACTION);
		commandFilter.addAction(PREVIOUS_ACTION);
		commandFilter.addAction(PREVIOUS_FORCE_ACTION);
		commandFilter.addAction(REPEAT_ACTION);
		commandFilter.addAction(SHUFFLE_ACTION);
		registerReceiver(mIntentReceiver, commandFilter);

		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but acquired elsewhere; onDestroy releases it.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		mWakeLock.setReferenceCounted(false);

		// If the service was idle, but got killed before it stopped itself, the
		// system will relaunch it. Make sure it gets stopped again in that case.
		final Intent shutdownIntent = new Intent(this, MusicService.class);
		shutdownIntent.setAction(SHUTDOWN);
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// mAlarmManager and mShutdownIntent must both be set before scheduleDelayedShutdown runs
		// just below.
		mShutdownIntent = PendingIntent.getService(this, 0, shutdownIntent, 0);

		scheduleDelayedShutdown();

		// Loads the saved queue, then announces both the queue and the current track so listeners
		// start in sync.
		playerQueueManager.reloadQueueAfterPermissionCheck();
		notifyChange("com.cyretro.synchrotone.queuechanged");
		notifyChange(META_CHANGED);
	}

	/**
	 * <pre>
	 * {@inheritDoc}
	 * 
	 * Releases all the resources for this service.
	 * </pre>
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops the idle alarm so it cannot restart the service just to stop it.
		mAlarmManager.cancel(mShutdownIntent);
		// The engine is shared by the process and outlives the service, so it is stopped here.
		mPlayer.stop();
		mPlayer.synchrotonePlayer.removePropertyChangeListener(mPlayer);
		// position and duration check for null because the player is cleared here.
		mPlayer = null;
		playerQueueManager.closeCursor();
		unregisterReceiver(mIntentReceiver);
		if (mUnmountReceiver != null) {
			unregisterReceiver(mUnmountReceiver);
			mUnmountReceiver = null;
		}

		// Focus is given up, so the listener can no longer post to the handler thread that quits
		// below.
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		mWakeLock.release();
		mHandlerThread.quit();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Kept for stopSelf, so only the latest start request can stop the service.
		mServiceStartId = startId;
		if (intent != null) {
			final String action = intent.getAction();
			// The idle alarm arrives as a start intent with the SHUTDOWN action; NOT_STICKY keeps
			// the system from recreating the service for it.
			if (SHUTDOWN.equals(action)) {
				mShutdownScheduled = false;
				releaseServiceUiAndStop();
				return START_NOT_STICKY;
			}
			handleCommandIntent(intent);
		}

		// Every start request, including a null intent after a restart, pushes the idle alarm five
		// minutes out again.
		scheduleDelayedShutdown();

		if (intent != null)
			if (intent.getBooleanExtra(FROM_MEDIA_BUTTON, false)) {
				// Called only for intents flagged FROM_MEDIA_BUTTON, after the command has been
				// handled.
				MediaButtonIntentReceiverWrapper.MediaButtonIntentReceiver
						.completeWakefulIntent(intent);
			}

		return START_STICKY;
	}

	private void releaseServiceUiAndStop() {
		// Does nothing while playing or during a focus-loss pause; the notification stays.
		if (isPlaying() || mPausedByTransientLossOfFocus) {
			return;
		}

		cancelNotification();

		// With a client bound, only the notification is removed and the service keeps running.
		if (!mServiceInUse) {

			playerQueueManager.saveQueue(true);
			stopSelf(mServiceStartId);
		}
	}

	private void handleCommandIntent(final Intent intent) {
		final String action = intent.getAction();
		// The command extra is read only for SERVICECMD intents; other actions are matched by
		// action alone, and command stays null.
		final String command = SERVICECMD.equals(action) ? intent.getStringExtra(CMDNAME) : null;

		if (NotificationHelper.checkIntent(intent)) {

			// Track-selector notification taps carry an offset from the current position: with
			// mPlayPos 4 and an offset of 2 the queue jumps to index 6.
			playerQueueManager.goToPosition(playerQueueManager.mPlayPos +
					NotificationHelper.getPosition(intent));

		} else {

			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {

				// The headset state extra is 0 when unplugged and 1 when plugged; a missing extra
				// yields -1 and falls to the default branch.
				int state = intent.getIntExtra("state", -1);

				switch (state) {

					case 0:

						if (PreferencesUtility.getInstance(this).pauseEnabledOnDetach()) {

							pause();
						}
						break;

					case 1:

						if (PreferencesUtility.getInstance(this).playEnabledOnAttach()) {

							Message message = new Message();
							// Sent with a 500 ms delay as message 8 on the handler thread rather
							// than acting directly.
							message.what = 8;
							musicPlayerHandler.sendMessageDelayed(message, 500);

						}

						break;

					default:

						Log.d(TAG, "Head Set Plug is broken");
						break;
				}

			}

			// Headset intents also reach this chain but match none of its actions or commands.
			if (CMDNEXT.equals(command) || NEXT_ACTION.equals(action)) {
				playerQueueManager.gotoNext(true);
			} else if (CMDPREVIOUS.equals(command) || PREVIOUS_ACTION.equals(action) ||
					PREVIOUS_FORCE_ACTION.equals(action)) {
				playerQueueManager.prev(PREVIOUS_FORCE_ACTION.equals(action));
			} else if (CMDTOGGLEPAUSE.equals(command) || TOGGLEPAUSE_ACTION.equals(action)) {
				if (isPlaying()) {
					pause();
					// Clearing the flag makes a user pause count as a real pause, so onUnbind and
					// releaseServiceUiAndStop may later let the service stop.
					mPausedByTransientLossOfFocus = false;
				} else {
					play();
				}
			} else if (CMDPAUSE.equals(command) || PAUSE_ACTION.equals(action)) {
				pause();
				mPausedByTransientLossOfFocus = false;
			} else if (CMDPLAY.equals(command)) {
				play();
			} else if (CMDSTOP.equals(command) || STOP_ACTION.equals(action)) {
				// Order matters: the flag must be cleared before releaseServiceUiAndStop, which
				// returns early while it is set, and the seek resets the track to its start.
				pause();
				mPausedByTransientLossOfFocus = false;
				seek(0);
				releaseServiceUiAndStop();
			} else if (REPEAT_ACTION.equals(action)) {
				playerQueueManager.cycleRepeat();
			} else if (SHUFFLE_ACTION.equals(action)) {
				playerQueueManager.cycleShuffle();
			}
		}
	}

	/**
	 * Picks the target mode from playback state: foreground while playing, a plain notification
	 * while paused within IDLE_DELAY, none after. Example: pausing at time T gives BACKGROUND
	 * until T + 300000 ms, after which the next call cancels the notification.
	 */
	public void updateNotification() {

		final int newNotifyMode;

		if (isPlaying()) {
			newNotifyMode = NOTIFY_MODE_FOREGROUND;
		} else if (recentlyPlayed()) {
			newNotifyMode = NOTIFY_MODE_BACKGROUND;
		} else {
			newNotifyMode = NOTIFY_MODE_NONE;
		}

		// The service's own hash code is the notification id, so foreground and plain posts
		// replace the same notification.
		int notificationId = hashCode();

		if (mNotifyMode != newNotifyMode) {
			if (mNotifyMode == NOTIFY_MODE_FOREGROUND) {

				// Leaving foreground on Lollipop and later keeps the notification unless the new
				// mode is NONE; older releases also remove it for BACKGROUND and then repost it
				// below.
				if (SynchrotoneUtils.isLollipop()) {

					stopForeground(newNotifyMode == NOTIFY_MODE_NONE);

				} else {
					stopForeground(newNotifyMode == NOTIFY_MODE_NONE ||
							newNotifyMode == NOTIFY_MODE_BACKGROUND);
				}

			} else if (newNotifyMode == NOTIFY_MODE_NONE) {
				mNotificationManager.cancel(notificationId);
				mNotificationPostTime = 0;
			}
		}

		if (newNotifyMode == NOTIFY_MODE_FOREGROUND) {
			// Re-posting on every call refreshes the title, art and play/pause icon even when the
			// mode has not changed.
			startForeground(notificationId, buildNotification());
		} else if (newNotifyMode == NOTIFY_MODE_BACKGROUND) {
			mNotificationManager.notify(notificationId, buildNotification());
		}

		mNotifyMode = newNotifyMode;
	}

	private Notification buildNotification() {
		final String albumName = playerQueueManager.getAlbumName();
		final String artistName = playerQueueManager.getArtistName();
		final boolean isPlaying = isPlaying();

		// The centre button shows pause while playing and play otherwise; both fire
		// TOGGLEPAUSE_ACTION.
		int playButtonResId = isPlaying ? R.drawable.ic_pause_white_36dp :
				R.drawable.ic_play_white_36dp;

		final Intent nowPlayingIntent = NavigationUtils.getNowPlayingIntent(this);

		final PendingIntent clickIntent =
				PendingIntent.getActivity(this, 0, nowPlayingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Check Cache
		Bitmap artwork;

		// Cached art is looked up under artist, three underscores, album and a trailing "3"; for
		// artist A and album B the key is "A___B3".
		String albumKey = artistName + "___" + albumName;
			File smallArtwork = DiskCacheUtils.findInCache(albumKey + 3,
					ImageLoader.getInstance().getDiskCache());

		// Falls back to the bundled cover both when no cached file exists and when it cannot be
		// decoded.
		if (smallArtwork == null) {

			artwork = BitmapFactory.decodeResource(getResources(), R.drawable.small_cover);

		} else {

			artwork = BitmapFactory.decodeFile(smallArtwork.getPath());

			if (artwork == null) {
				artwork = BitmapFactory.decodeResource(getResources(), R.drawable.small_cover);
			}

		}

		if (mNotificationPostTime == 0) {
			mNotificationPostTime = System.currentTimeMillis();
		}

		// Each action is a PendingIntent that starts this service with the action, which
		// onStartCommand passes to handleCommandIntent.
		NotificationCompat.Builder builder =
				new android.support.v7.app.NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.smallicon)
						.setLargeIcon(artwork)
						.setContentIntent(clickIntent)
						.setContentTitle("\n" + playerQueueManager.getTrackName())
						.setContentInfo(albumName)
						.setContentText(artistName)
						.setWhen(mNotificationPostTime)
						.addAction(R.drawable.ic_skip_previous_white_36dp, "",
								retrievePlaybackAction(PREVIOUS_ACTION))
						.addAction(playButtonResId, "", retrievePlaybackAction(TOGGLEPAUSE_ACTION))
						.addAction(R.drawable.ic_skip_next_white_36dp, "",
								retrievePlaybackAction(NEXT_ACTION));

		// The time is hidden on API 17 and later even though setWhen is still filled in.
		if (SynchrotoneUtils.isJellyBeanMR1()) {
			builder.setShowWhen(false);
		}

		if (SynchrotoneUtils.isLollipop()) {
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);

			android.support.v7.app.NotificationCompat.MediaStyle style =
					new android.support.v7.app.NotificationCompat.MediaStyle()
							.setShowActionsInCompactView(0, 1, 2, 3, 4)
							.setShowCancelButton(true);
			builder.setStyle(style);
		}

		if (artwork != null && SynchrotoneUtils.isLollipop()) {
			// Opaque dark grey, ARGB 255, 25, 25, 25.
			int color = Color.argb(255, 25, 25, 25);
			builder.setColor(color);
		}

		return builder.build();
	}

	private void cancelNotification() {
		// Removes both the foreground notification and a plain one with the same id, then resets
		// the mode and post time so the next update starts from scratch.
		stopForeground(true);
		mNotificationManager.cancel(hashCode());
		mNotificationPostTime = 0;
		mNotifyMode = NOTIFY_MODE_NONE;
	}

	/**
	 * Closes external storage if file is there
	 * 
	 * @param storagePath The path of the file
	 */
	public void closeExternalStorageFiles(final String storagePath) {
		// Stops playback and goes idle, then broadcasts queue and track changes so clients
		// refresh.
		stop(true);
		notifyChange("com.cyretro.synchrotone.queuechanged");
		notifyChange(META_CHANGED);
	}

	/**
	 * Registers an intent to listen for ACTION_MEDIA_EJECT notifications. The
	 * intent will call closeExternalStorageFiles() if the external media is
	 * going to be ejected, so applications can clean up any files they have
	 * open.
	 */
	public void registerExternalStorageListener() {
		// Registers only once; the field is cleared again in onDestroy.
		if (mUnmountReceiver == null) {
			mUnmountReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {
					final String action = intent.getAction();
					if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
						// Save our queue while the media is still mounted
						playerQueueManager.saveQueue(true);
						playerQueueManager.mQueueIsSaveable = false;
						// Assumes an eject intent always carries a data URI.
						closeExternalStorageFiles(intent.getData().getPath());
					} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
						mMediaMountedCount++;
						// Reloads the queue from storage and re-enables saving before announcing
						// the change.
						playerQueueManager.reloadQueueAfterPermissionCheck();
						playerQueueManager.mQueueIsSaveable = true;
						notifyChange("com.cyretro.synchrotone.queuechanged");
						notifyChange(META_CHANGED);
					}
				}
			};
			final IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Media mount and eject broadcasts carry file: URIs, and a filter without this scheme
			// does not match them.
			iFilter.addDataScheme("file");
			registerReceiver(mUnmountReceiver, iFilter);
		}
	}

	public void scheduleDelayedShutdown() {
		// Setting an alarm with the same PendingIntent replaces any pending one, so repeated calls
		// only push the deadline: called at elapsed 1000000 ms, it fires at 1300000 ms.
		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + IDLE_DELAY, mShutdownIntent);
		mShutdownScheduled = true;
	}

	private void cancelShutdown() {
		if (mShutdownScheduled) {
			mAlarmManager.cancel(mShutdownIntent);
			mShutdownScheduled = false;
		}
	}

	public void stop(final boolean goToIdle) {
		// The engine is stopped only if a track is open; the file and cursor are cleared either
		// way.
		if (mPlayer.isInitialized()) {
			mPlayer.stop();

		}
		mFileToPlay = null;
		playerQueueManager.closeCursor();

		if (goToIdle) {
			// Marks playback stopped without a PLAYSTATE_CHANGED broadcast; that transition also
			// schedules the idle shutdown.
			setIsSupposedToBePlaying(false, false);
		} else {
			// Without going idle, only the foreground status is dropped; the notification is kept
			// on Lollipop and later and removed on older releases.
			if (SynchrotoneUtils.isLollipop()) {
				stopForeground(false);
			} else {
				stopForeground(true);
			}
		}

	}

	public void sendErrorMessage(final String trackName) {
		final Intent errorIntent = new Intent(TRACK_ERROR);
		errorIntent.putExtra(TrackErrorExtra.TRACK_NAME, trackName);
		sendBroadcast(errorIntent);
	}

	public void setNextTrack() {
		// Asks the queue for the upcoming position without forcing; the private overload records
		// it.
		setNextTrack(playerQueueManager.getNextPosition(false));
	}

	private void setNextTrack(final int position) {
		// Only the position is queued: the player holds one track, and the current one stays open.
		playerQueueManager.mNextPlayPos = position;
	}

	public void notifyChange(final String what) {
		// Position changes are never broadcast and never trigger a queue save.
		if (what.equals(POSITION_CHANGED)) {
			return;
		}

		final Intent intent = new Intent(what);
		intent.putExtra("id", playerQueueManager.getAudioId());
		intent.putExtra("artist", playerQueueManager.getArtistName());
		intent.putExtra("album", playerQueueManager.getAlbumName());
		intent.putExtra("track", playerQueueManager.getTrackName());
		intent.putExtra("playing", isPlaying());
		// Each change goes out twice as a sticky broadcast. The second copy swaps the package
		// prefix, so "com.cyretro.synchrotone.metachanged" is also sent as
		// "com.android.music.metachanged". An action without the prefix is sent twice unchanged.
		sendStickyBroadcast(intent);

		final Intent musicIntent = new Intent(intent);
		musicIntent.setAction(what.replace(SYNCHROTONE_PACKAGE_NAME, MUSIC_PACKAGE_NAME));
		sendStickyBroadcast(musicIntent);

		// A track change is recorded in the recent list and its play count is bumped, using the
		// current audio id.
		if (what.equals(META_CHANGED)) {

			playerQueueManager.mRecentStore.addSongId(playerQueueManager.getAudioId());
			playerQueueManager.mSongPlayCount.bumpSongCount(playerQueueManager.getAudioId());

		} else if (what.equals("com.cyretro.synchrotone.queuechanged")) {
			// A queue change saves the full queue; any other change saves with false.
			playerQueueManager.saveQueue(true);
		} else {
			// Save the queue to shared preferences as any changes to
			// current track etc are automatically a potential change to
			// the saved queue
			playerQueueManager.saveQueue(false);
		}

		// Only play-state changes rebuild the notification here.
		if (what.equals(PLAYSTATE_CHANGED)) {
			updateNotification();
		}
	}

	private final PendingIntent retrievePlaybackAction(final String action) {
		final ComponentName serviceName = new ComponentName(this, MusicService.class);
		Intent intent = new Intent(action);
		intent.setComponent(serviceName);
		// Request code 0 with different actions still yields distinct PendingIntents, because
		// intent actions take part in PendingIntent matching.
		return PendingIntent.getService(this, 0, intent, 0);
	}

	public boolean openFile(final String path) {
		// Locks on the service, the same monitor as pause, open, seekRelative and getTrack.
		synchronized (this) {
			// Success is judged by isInitialized after setDataSource, not by a return value.
			mPlayer.setDataSource(path);
			if (mPlayer.isInitialized()) {
				mOpenFailedCounter = 0;
				return true;
			}

			// Opening the file failed
			String trackName = playerQueueManager.getTrackName();
			// The error broadcast uses the queue's track name, or the file path when that name is
			// empty.
			if (TextUtils.isEmpty(trackName)) {
				trackName = path;
			}
			sendErrorMessage(trackName);

			// A failed open leaves playback stopped and idle.
			stop(true);
			return false;
		}
	}

	public int getMediaMountedCount() {
		return mMediaMountedCount;
	}

	/**
	 * @return The current MediaPlaybackTrack
	 */
	public MusicPlaybackTrack getCurrentTrack() {
		return getTrack(playerQueueManager.mPlayPos);
	}

	/**
	 * @param index the index of the track to get.
	 * @return The MediaPlaybackTrack for a given index.
	 */
	public synchronized MusicPlaybackTrack getTrack(final int index) {
		// Returns null when the index is outside the playlist or no track is open in the player.
		return index >= 0 && index < playerQueueManager.mPlaylist.size() && mPlayer.isInitialized() ?
				playerQueueManager.mPlaylist.get(index) : null;
	}

	/**
	 * Seeks the current track to a specific time
	 * 
	 * @param position The time to seek to
	 * @return The time to play the track at.
	 */
	public long seek(long position) {
		if (mPlayer.isInitialized()) {
			// Clamps to the range 0 to duration: with a duration of 240000, a request of 250000
			// seeks to 240000 and -50 seeks to 0. Returns -1 when no track is open.
			if (position < 0) {
				position = 0;
			} else if (position > mPlayer.duration()) {
				position = mPlayer.duration();
			}
			long result = mPlayer.seek(position);
			notifyChange(POSITION_CHANGED);
			return result;
		}
		return -1;

	}

	/**
	 * Seeks the current track to a specific time relative to the current
	 * playback progress position.
	 * 
	 * @param delta the difference in milliseconds to seek to
	 */
	public void seekRelative(final long delta) {
		synchronized (this) {
			if (mPlayer.isInitialized()) {
				// Example: at 2000 ms with delta -5000, newPos is -3000, so the queue steps back
				// and seeks to the previous track's duration minus 3000. The duration there is
				// re-read after prev, while the forward case uses the old track's length.
				final long newPos = position() + delta;
				final long duration = duration();
				if (newPos < 0) {
					// move to previous track
					playerQueueManager.prev(true);
					seek(duration() + newPos);
				} else if (newPos >= duration) {
					// move to next track
					playerQueueManager.gotoNext(true);
					// Example: duration 180000, position 178000, delta 5000 gives newPos 183000,
					// so the next track starts at 3000.
					seek(newPos - duration);
				} else {
					// move inside the current track
					seek(newPos);
				}
			}
		}
	}

	/**
	 * Returns the current playback progress position
	 * 
	 * @return The current playback position in milliseconds
	 */
	public long position() {
		// Returns -1 before a track is open or after onDestroy.
		if (mPlayer != null && mPlayer.isInitialized()) {
			return mPlayer.position();
		}
		return -1;
	}

	public long duration() {
		if (mPlayer != null && mPlayer.isInitialized()) {
			return mPlayer.duration();
		}
		return -1;
	}

	public boolean isPlaying() {
		return mIsSupposedToBePlaying;
	}

	public void setIsSupposedToBePlaying(boolean value, boolean notify)
	{
		// Acts only on a real change, so repeated calls neither reschedule the shutdown nor
		// rebroadcast.
		if (mIsSupposedToBePlaying != value)
		{
			mIsSupposedToBePlaying = value;

			// Remember when playback stopped
			if (!mIsSupposedToBePlaying)
			{
				// Stopping starts the idle countdown and records the time that recentlyPlayed
				// compares against IDLE_DELAY.
				scheduleDelayedShutdown();

				mLastPlayedTime = System.currentTimeMillis();
			}

			if (notify)
			{
				notifyChange(PLAYSTATE_CHANGED);
			}
		}
	}

	/**
	 * @return Returns {@code true} if playback stopped within the idle delay
	 *         or is currently playing.
	 */
	private boolean recentlyPlayed() {
		// Example: stopped at T, it stays true until T + 300000 ms.
		return isPlaying() || System.currentTimeMillis() - mLastPlayedTime < IDLE_DELAY;
	}

	/**
	 * Opens a list of tracks and starts at the given position
	 * 
	 * @param list The track ids to open
	 * @param position The position to start at, or a negative value for a random one
	 */
	public void open(final long[] list, final int position, final long sourceId,
			final SynchrotoneUtils.IdType sourceType) {
		synchronized (this) {
			final long oldId = playerQueueManager.getAudioId();
			final int listlength = list.length;
			boolean newlist = true;
			// The list counts as new unless it has the same length and the same id at every index
			// as the current playlist; then the queue is kept and no queue change is sent.
			if (playerQueueManager.mPlaylist.size() == listlength) {
				// Determine if the same list is being passed to be played
				newlist = false;
				for (int i = 0; i < listlength; i++) {
					if (list[i] != playerQueueManager.mPlaylist.get(i).mId) {
						newlist = true;
						break;
					}
				}

			}

			if (newlist) {

				// The new ids are added with position -1.
				playerQueueManager.addToPlayList(list, -1, sourceId, sourceType);
				notifyChange("com.cyretro.synchrotone.queuechanged");
			}
			if (position >= 0) {
				playerQueueManager.mPlayPos = position;
			} else {
				// A negative position picks a random index from the queue, which at this point is
				// non-empty only if list was.
				playerQueueManager.mPlayPos = playerQueueManager.nextInt(playerQueueManager.mPlaylist.size());
			}

			playerQueueManager.openCurrent();
			// META_CHANGED is broadcast only when the audio id actually changed, so reopening the
			// same track sends nothing.
			if (oldId != playerQueueManager.getAudioId()) {
				notifyChange(META_CHANGED);
			}

		}
	}

	/**
	 * Stops playback.
	 */
	public void stop() {
		stop(true);
	}

	/**
	 * Resumes or starts playback.
	 */
	public void play() {
		play(true);
	}

	/**
	 * Resumes or starts playback.
	 */
	public void play(boolean createNewNextTrack) {
		// Playback does not start unless focus is granted; a denied request returns without
		// changing any state.
		int status = mAudioManager.requestAudioFocus(mAudioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			// Announces an audio effect session under this package's name before playback starts.
			Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
			intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
			sendBroadcast(intent);
		} else {
			return;
		}

		// With no open track, focus is still taken but nothing starts and no state changes.
		if (mPlayer != null && mPlayer.isInitialized()) {
			// if we are at the end of the song, go to the next song first
			final long duration = mPlayer.duration();
			// Unless the current track repeats, a track longer than 2 s that is within its last
			// 2 s advances first. Example: duration 200000, position 198500 leads to gotoNext
			// before start.
			if (playerQueueManager.mRepeatMode != PlayerQueueManager.REPEAT_CURRENT && duration > 2000 &&
					mPlayer.position() >= duration - 2000) {
				playerQueueManager.gotoNext(true);
			}

			mPlayer.start();

			// Order: mark playing and broadcast, drop the idle alarm, refresh the notification,
			// then announce the track.
			setIsSupposedToBePlaying(true, true);
			cancelShutdown();
			updateNotification();
			notifyChange(META_CHANGED);
		}
	}

	/**
	 * Temporarily pauses playback.
	 */
	public void pause() {
		synchronized (this) {
			// A no-op when not marked as playing, so a repeated pause sends nothing.
			if (mIsSupposedToBePlaying) {
				mPlayer.pause();

				// Sent while the flag is still true, so this broadcast's "playing" extra is true;
				// the PLAYSTATE_CHANGED that follows carries false.
				notifyChange(META_CHANGED);
				setIsSupposedToBePlaying(false, true);
			}
		}
	}

	public void openCurrent() {
		playerQueueManager.openCurrent();
	}

	public void refresh() {
		notifyChange(REFRESH);
	}

	public void playlistChanged() {
		notifyChange("com.cyretro.synchrotone.playlistchanged");
	}

	public void setLockscreenAlbumArt(boolean enabled) {
		// Stored, then a META_CHANGED broadcast goes out so listeners re-read the state.
		mShowAlbumArtOnLockscreen = enabled;
		notifyChange(META_CHANGED);
	}

	public float[] getAudioFxValues(String audioFxType,String audioFxParameter)
	{
		// Enum valueOf throws IllegalArgumentException for a name that is not an AudioFxType
		// constant; the same holds for the parameter below.
		AudioFxType fxType = AudioFxType.valueOf(audioFxType);
		BaseFx localFx = mPlayer.synchrotonePlayer.getFx(fxType);
		AudioFxParameter parameter = AudioFxParameter.valueOf(audioFxParameter);
		// Only EQ has array values; any other effect or parameter yields an empty array.
		switch (fxType)
		{

			case EQ:
				PeakingEq pEq = (PeakingEq)localFx;
				switch (parameter){
					case GAIN:{
						return pEq.getGains();
					}
					case FREQUENCY:{
						return pEq.getFrequencies();
					}
					default:
						return new float[0];
				}

		}
		return new float[0];
	}


	public void setAudioFxValues(String audioFxType, String audioFxParameter, float[] values)
	{
		AudioFxType fxType = AudioFxType.valueOf(audioFxType);
		BaseFx localFx = mPlayer.synchrotonePlayer.getFx(fxType);
		AudioFxParameter parameter = AudioFxParameter.valueOf(audioFxParameter);
		// Only GAIN and FREQUENCY of EQ are written; other combinations change nothing.
		switch (fxType)
		{
			case EQ:
				PeakingEq pEq = (PeakingEq)localFx;
				switch (parameter){
					case GAIN:
						pEq.setGains(values);
						break;
					case FREQUENCY:
						pEq.setFrequencies(values);
						break;
				}
				break;

		}
	}

	public void setAudioFxValue(String audioFxType, String audioFxParameter, float value)
	{
		AudioFxType fxType = AudioFxType.valueOf(audioFxType);

		BaseFx localFx = mPlayer.synchrotonePlayer.getFx(fxType);
		AudioFxParameter parameter = AudioFxParameter.valueOf(audioFxParameter);

		// Each case casts the effect looked up for that type to its concrete class; parameters a
		// case does not list are ignored.
		switch (fxType)
		{

			case EQ:
				PeakingEq pEq = (PeakingEq)localFx;
				switch (parameter){

					case BANDWIDTH:{
						pEq.setBandwidth(value);
						break;
					}

				}
				break;
			case COMPRESSOR:
				Compressor compressor = (Compressor)localFx;
				switch (parameter){
					case GAIN:
						compressor.setGain(value);
						break;
					case THRESHOLD:
						compressor.setThreshold(value);
						break;
					case RATIO:
						compressor.setRatio(value);
						break;
				}
				break;
			case THREEBANDEQ:
				ThreeBandEq eq = (ThreeBandEq)localFx;
				switch (parameter){
					case LOWGAIN:
						eq.setLowGain(value);
						break;
					case MIDGAIN:
						eq.setMidGain(value);
						break;
					case HIGHGAIN:
						eq.setHighGain(value);
						break;
				}
				break;
			case DYNAMICAMP:
				DynamicAmp dynamicAmp = (DynamicAmp)localFx;
				switch (parameter){
					case GAIN:
						dynamicAmp.setGain(value);
						break;
					case RATIO:
						dynamicAmp.setRatio(value);
						break;

				}
				break;
			case REVERB:
				Reverb reverb = (Reverb)localFx;
				switch (parameter){
					case MIX:
						reverb.setMix(value);
						break;
					case ROOMSIZE:
						reverb.setRoomSize(value);
						break;
				}
				break;
			case STEREOENHANCER:
				StereoEnhancer stereoEnhancer =
						(StereoEnhancer)localFx;
				switch (parameter){
					case WIDTH:
						stereoEnhancer.setWidth(value);
						break;
				}
				break;
			case ECHO:
				Echo echo = (Echo)localFx;
				switch (parameter){
					case MIX:
						echo.setMix(value);
						break;
					case DELAY:
						echo.setDelay(value);
						break;
				}
				break;
			case CHORUS:
				Chorus chorus =(Chorus) localFx;
				switch (parameter){
					case MIX:
						chorus.setMix(value);
						break;
					case RATE:
						chorus.setRate(value);
						break;
				}
				break;
			case WAH:
				Wah wah = (Wah)localFx;
				switch (parameter){
					case FREQUENCY:
						wah.setFrequency(value);
						break;
					case MIX:
						wah.setMix(value);
						break;
					case RATE:
						wah.setRate(value);
						break;
					case RANGE:
						wah.setRange(value);
						break;
				}
				break;
			case PHASER:
				Phaser phaser =(Phaser)localFx;
				switch (parameter){
					case MIX:
						phaser.setMix(value);
						break;
					case RANGE:
						phaser.setRange(value);
						break;
				}
				break;
			case BASSBOOST:
				BassBoost bb =(BassBoost)localFx;
				switch (parameter){
					case MIX:
						// Writes the field directly, so update_Post_Filters must run after it for
						// the change to take effect.
						bb.d_vol=value;
						bb.update_Post_Filters();
						break;
					case DEPTH:
						// One depth value drives several fields. Example: depth 30 gives CutOff
						// 30, p_vol 1.5 - 30 / 50 = 0.9, HighCutoff and LowCutoff1 30 / 1.5 = 20,
						// LowCutoff2 30, with Bandwidth fixed at 0.3.
						bb.CutOff=value;
						bb.Bandwidth=0.3f;
						bb.p_vol=(1.5f-value/50);
						bb.HighCutoff=value/1.5f;

						bb.LowCutoff1=value/1.5f;
						bb.LowCutoff2=value;
						// recalculate the post processing filters
						bb.update_Post_Filters();
						break;
					default:
						// Any other BASSBOOST parameter is routed to the player's pan.
						mPlayer.synchrotonePlayer.setPan(value);
				}
				break;

			case PAN:
				mPlayer.synchrotonePlayer.setPan(value);
				break;
		}
	}

	public float getAudioFxValue(String audioFxType,String audioFxParameter)
	{
		AudioFxType fxType = AudioFxType.valueOf(audioFxType);
		BaseFx localFx = mPlayer.synchrotonePlayer.getFx(fxType);
		AudioFxParameter parameter = AudioFxParameter.valueOf(audioFxParameter);

		// Mirrors setAudioFxValue; a combination with no getter falls through to the final return
		// of 0.
		switch (fxType)
		{

			case EQ:
				PeakingEq pEq = (PeakingEq)localFx;
				switch (parameter){

					case BANDWIDTH:{
						return pEq.getBandwidth();
					}

				}
				break;
			case COMPRESSOR:
				Compressor compressor = (Compressor)localFx;
				switch (parameter){
					case GAIN:
						return compressor.getGain();
					case THRESHOLD:
						return compressor.getThreshold();
					case RATIO:
						return compressor.getRatio();
				}
				break;
			case THREEBANDEQ:
				ThreeBandEq eq = (ThreeBandEq)localFx;
				switch (parameter){
					case LOWGAIN:
						return eq.getLowGain();
					case MIDGAIN:
						return eq.getMidGain();
					case HIGHGAIN:
						return eq.getHighGain();

				}
				break;
			case DYNAMICAMP:
				DynamicAmp dynamicAmp = (DynamicAmp)localFx;
				switch (parameter){
					case GAIN:
						return dynamicAmp.getGain();
					case RATIO:
						return dynamicAmp.getRatio();

				}
				break;
			case REVERB:
				Reverb reverb = (Reverb)localFx;
				switch (parameter){
					case MIX:
						return reverb.getMix();
					case ROOMSIZE:
						return reverb.getRoomSize();

				}
				break;
			case STEREOENHANCER:
				StereoEnhancer stereoEnhancer =
						(StereoEnhancer)localFx;
				switch (parameter){
					case WIDTH:
						return stereoEnhancer.getWidth();

				}
				break;
			case ECHO:
				Echo echo = (Echo)localFx;
				switch (parameter){
					case MIX:
						return echo.getMix();
					case DELAY:
						return echo.getDelay();

				}
				break;
			case CHORUS:
				Chorus chorus =(Chorus) localFx;
				switch (parameter){
					case MIX:
						return chorus.getMix();
					case RATE:
						return chorus.getRate();

				}
				break;
			case WAH:
				Wah wah = (Wah)localFx;
				switch (parameter){
					case FREQUENCY:
						return wah.getFreq();
					case MIX:
						return wah.getMix();
					case RATE:
						return wah.getRate();
					case RANGE:
						return wah.getRange();
				}
				break;
			case PHASER:
				Phaser phaser =(Phaser)localFx;
				switch (parameter){
					case MIX:
						return phaser.getMix();
					case RANGE:
						return phaser.getRange();
				}
				break;
			case BASSBOOST:
				BassBoost bb =(BassBoost)localFx;
				switch (parameter){
					case MIX:
						return bb.d_vol;
					case DEPTH:
						// Depth is read back from CutOff, the one field that setAudioFxValue sets
						// equal to the depth.
						return bb.CutOff;

				}
				break;

			case PAN:
				// Pan belongs to the player rather than to an effect object.
				return mPlayer.synchrotonePlayer.getPan();
		}
		return 0;
	}

	public boolean getFxEnabled(String audioFxType)
		{
		AudioFxType fxType = AudioFxType.valueOf(audioFxType);
		BaseFx localFx = mPlayer.synchrotonePlayer.getFx(fxType);
		// Assumes getFx returns an effect for every type name passed in.
		return localFx.isEnabled();
	}

	public void enableFx(String audioFxType, boolean enabled)
	{
		AudioFxType fxType = AudioFxType.valueOf(audioFxType);
		BaseFx localFx = mPlayer.synchrotonePlayer.getFx(fxType);
		localFx.setEnabled(enabled);
	}


 public String getAudioFxPosition(String audioFxType)
 {
		AudioFxType fxType = AudioFxType.valueOf(audioFxType);
		BaseFx localFx = mPlayer.synchrotonePlayer.getFx(fxType);
		// Returns the position enum's string form, which setAudioFxPosition accepts back through
		// valueOf.
		return  localFx.getAudioFxPosition().toString();
	}




	public float getPan()
	{
		return mPlayer.synchrotonePlayer.getPan();
	}
	public void setPan(float val)
	{
		mPlayer.synchrotonePlayer.setPan(val);
	}
	public int getCurrentStreamHandle()
	{
		// The handle identifies the current stream for direct BASS calls such as getFFT.
		return mPlayer.synchrotonePlayer.getStreamHandle();
	}

	public void setAudioFxPosition(String audioFxType, String audioFxPosition)
	{
		mPlayer.synchrotonePlayer.setAudioFxPosition(AudioFxType.valueOf(audioFxType), AudioFxPosition.valueOf(audioFxPosition));

	}


	public float[] getFFT()
	{
		// 2048 bytes hold 512 four-byte floats, the number of values BASS returns for a
		// 1024-sample FFT.
		final ByteBuffer result = ByteBuffer.allocateDirect(2048);
		result.order(null);
		BASS.BASS_ChannelGetData(getCurrentStreamHandle(), result,
				BASS.BASS_DATA_FFT1024);
		float[] fft = new float[512];
		result.asFloatBuffer().get(fft);

		return fft;
	}
}
