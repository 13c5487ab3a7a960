package com.cyretro.synchrotone.core;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.cyretro.synchrotone.MusicService;
import com.cyretro.synchrotone.helpers.MusicPlaybackTrack;
import com.cyretro.synchrotone.provider.RecentStore;
import com.cyretro.synchrotone.provider.SongPlayCount;
import com.cyretro.synchrotone.utils.SynchrotoneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The play queue of a MusicService: its tracks, the current position, the repeat and shuffle
 * modes, the cursor on the current track and the saved copy of all of these.
 */
public class PlayerQueueManager {

	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_CURRENT = 1;
	public static final int REPEAT_ALL = 2;

	public static final int SHUFFLE_NONE = 0;
	public static final int SHUFFLE_NORMAL = 1;

	/**
	 * How many tracks in a row may fail to open before openCurrent gives up.
	 */
	private static final int MAX_OPEN_FAILURES = 10;

	private final MusicService service;
	private final Random mRandom = new Random();
	private Cursor mCursor;

	public List<MusicPlaybackTrack> mPlaylist = new ArrayList<>();
	public int mPlayPos = -1;
	public int mNextPlayPos = -1;
	public int mRepeatMode = REPEAT_NONE;
	public int mShuffleMode = SHUFFLE_NONE;
	public boolean mQueueIsSaveable = true;
	public RecentStore mRecentStore;
	public SongPlayCount mSongPlayCount;

	/**
	 * Created before the service sets mPreferences and mPlayer, so neither is touched here.
	 */
	public PlayerQueueManager(MusicService service) {
		this.service = service;
		mRecentStore = new RecentStore(service);
		mSongPlayCount = new SongPlayCount(service);
	}

	/**
	 * Inserts the ids at position; a negative position replaces the whole queue.
	 */
	public synchronized void addToPlayList(final long[] list, int position, final long sourceId,
			final SynchrotoneUtils.IdType sourceType) {
		if (position < 0) {
			mPlaylist.clear();
			position = 0;
		}
		position = Math.min(position, mPlaylist.size());
		final List<MusicPlaybackTrack> tracks = new ArrayList<>(list.length);
		for (int i = 0; i < list.length; i++) {
			tracks.add(new MusicPlaybackTrack(list[i], sourceId, sourceType, i));
		}
		mPlaylist.addAll(position, tracks);
	}

	/**
	 * Opens the track at mPlayPos. A track without a MediaStore row, or one the player cannot
	 * open, is skipped for the next one, up to MAX_OPEN_FAILURES times in a row.
	 */
	public void openCurrent() {
		synchronized (service) {
			closeCursor();
			if (mPlayPos < 0 || mPlayPos >= mPlaylist.size()) {
				return;
			}
			while (true) {
				final String path = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + mPlaylist.get(mPlayPos).mId;
				updateCursor(mPlaylist.get(mPlayPos).mId);
				if (mCursor == null) {
					// As openFile does for a file it cannot open.
					service.sendErrorMessage(path);
					service.stop(true);
				} else if (service.openFile(path)) {
					return;
				}
				closeCursor();
				final int pos = getNextPosition(true);
				if (service.mOpenFailedCounter++ >= MAX_OPEN_FAILURES || pos < 0 || pos == mPlayPos) {
					service.mOpenFailedCounter = 0;
					service.setIsSupposedToBePlaying(false, true);
					return;
				}
				mPlayPos = pos;
			}
		}
	}

	/**
	 * Moves to the next track and plays it. Past the end of the queue playback stops.
	 * 
	 * @param force true for a user's skip, which leaves a repeated current track
	 */
	public void gotoNext(final boolean force) {
		synchronized (service) {
			final int pos = getNextPosition(force);
			if (pos < 0) {
				if (service.mPlayer.isInitialized()) {
					service.mPlayer.pause();
				}
				service.setIsSupposedToBePlaying(false, true);
				return;
			}
			mPlayPos = pos;
			openCurrent();
			service.play();
		}
	}

	/**
	 * Goes to the previous track and plays it; past REWIND_INSTEAD_PREVIOUS_THRESHOLD into the
	 * track it rewinds to 0 instead, unless forcePrevious.
	 */
	public void prev(final boolean forcePrevious) {
		synchronized (service) {
			if (!forcePrevious && service.position() > MusicService.REWIND_INSTEAD_PREVIOUS_THRESHOLD) {
				service.seek(0);
				return;
			}
			if (mPlaylist.isEmpty()) {
				return;
			}
			mPlayPos = mPlayPos > 0 ? mPlayPos - 1 : mPlaylist.size() - 1;
			openCurrent();
			service.play();
		}
	}

	/**
	 * Plays the track at pos; a position outside the queue is ignored.
	 */
	public void goToPosition(final int pos) {
		synchronized (service) {
			if (pos < 0 || pos >= mPlaylist.size()) {
				return;
			}
			mPlayPos = pos;
			openCurrent();
			service.play();
		}
	}

	/**
	 * @param force true to leave a repeated current track
	 * @return The position after the current one, or -1 past the end with repeat off
	 */
	public int getNextPosition(final boolean force) {
		if (!force && mRepeatMode == REPEAT_CURRENT) {
			return Math.max(mPlayPos, 0);
		}
		final int size = mPlaylist.size();
		if (mShuffleMode == SHUFFLE_NORMAL && size > 1) {
			// Any track but the current one.
			final int pos = nextInt(size - 1);
			return pos >= mPlayPos ? pos + 1 : pos;
		}
		if (mPlayPos + 1 >= size) {
			return mRepeatMode == REPEAT_ALL && size > 0 ? 0 : -1;
		}
		return mPlayPos + 1;
	}

	public int nextInt(final int n) {
		return mRandom.nextInt(n);
	}

	/**
	 * None, then all, then the current track, then none again.
	 */
	public void cycleRepeat() {
		if (mRepeatMode == REPEAT_NONE) {
			mRepeatMode = REPEAT_ALL;
		} else if (mRepeatMode == REPEAT_ALL) {
			mRepeatMode = REPEAT_CURRENT;
		} else {
			mRepeatMode = REPEAT_NONE;
		}
		saveQueue(false);
	}

	public void cycleShuffle() {
		mShuffleMode = mShuffleMode == SHUFFLE_NONE ? SHUFFLE_NORMAL : SHUFFLE_NONE;
		saveQueue(false);
	}

	public long getAudioId() {
		final int pos = mPlayPos;
		return pos >= 0 && pos < mPlaylist.size() ? mPlaylist.get(pos).mId : -1;
	}

	public String getTrackName() {
		return getCursorString(MediaStore.Audio.Media.TITLE);
	}

	public String getArtistName() {
		return getCursorString(MediaStore.Audio.Media.ARTIST);
	}

	public String getAlbumName() {
		return getCursorString(MediaStore.Audio.Media.ALBUM);
	}

	private synchronized String getCursorString(final String column) {
		if (mCursor == null) {
			return null;
		}
		return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
	}

	/**
	 * Points mCursor at the track's MediaStore row, or leaves it null when there is none.
	 */
	private synchronized void updateCursor(final long trackId) {
		closeCursor();
		final Cursor cursor = service.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MusicService.PROJECTION, "_id=?", new String[]{String.valueOf(trackId)}, null);
		if (cursor != null && !cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		mCursor = cursor;
	}

	public synchronized void closeCursor() {
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	/**
	 * Saves the position, the seek position and the modes, and with full also the queue's ids.
	 */
	public void saveQueue(final boolean full) {
		if (!mQueueIsSaveable) {
			return;
		}
		final SharedPreferences.Editor editor = service.mPreferences.edit();
		if (full) {
			final StringBuilder q = new StringBuilder();
			for (MusicPlaybackTrack track : mPlaylist) {
				if (q.length() > 0) {
					q.append(';');
				}
				q.append(track.mId);
			}
			editor.putString("queue", q.toString());
		}
		editor.putInt("curpos", mPlayPos);
		final long position = service.position();
		if (position >= 0) {
			editor.putLong("seekpos", position);
		}
		editor.putInt("repeatmode", mRepeatMode);
		editor.putInt("shufflemode", mShuffleMode);
		editor.apply();
	}

	/**
	 * Restores what saveQueue saved, if the user has granted READ_EXTERNAL_STORAGE: the modes, the
	 * queue, and its current track opened at the saved seek position.
	 */
	public void reloadQueueAfterPermissionCheck() {
		if (ContextCompat.checkSelfPermission(service, Manifest.permission.READ_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			return;
		}
		final SharedPreferences prefs = service.mPreferences;
		final int repeat = prefs.getInt("repeatmode", REPEAT_NONE);
		mRepeatMode = repeat == REPEAT_CURRENT || repeat == REPEAT_ALL ? repeat : REPEAT_NONE;
		mShuffleMode = prefs.getInt("shufflemode", SHUFFLE_NONE) == SHUFFLE_NORMAL ? SHUFFLE_NORMAL : SHUFFLE_NONE;

		final String q = prefs.getString("queue", "");
		final int pos = prefs.getInt("curpos", -1);
		if (TextUtils.isEmpty(q)) {
			return;
		}
		final String[] ids = q.split(";");
		if (pos < 0 || pos >= ids.length) {
			return;
		}
		final long[] list = new long[ids.length];
		for (int i = 0; i < ids.length; i++) {
			list[i] = Long.parseLong(ids[i]);
		}
		synchronized (service) {
			addToPlayList(list, -1, -1, SynchrotoneUtils.IdType.NA);
			mPlayPos = pos;
			openCurrent();
			if (service.mPlayer.isInitialized()) {
				service.seek(prefs.getLong("seekpos", 0));
			}
		}
	}
}
