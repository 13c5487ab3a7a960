package com.cyretro.synchrotone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;

import com.cyretro.synchrotone.core.EVENTS;
import com.cyretro.synchrotone.core.SynchrotonePlayer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public class MultiPlayer implements PropertyChangeListener {
	
    private boolean mIsInitialized = false;
    public SynchrotonePlayer synchrotonePlayer;
    private final WeakReference<MusicService> mService;
    private MusicService serv;

	/**
	 * Constructor of <code>MultiPlayer</code>
	 */
	public MultiPlayer(MusicService service) {
		mService=new WeakReference<MusicService>(service);
		synchrotonePlayer=SynchrotonePlayer.getInstance(service.getBaseContext());
		// Events from the shared player instance arrive in propertyChange below.
		synchrotonePlayer.addPropertyChangeListener(this);
        serv=service;
	}

	/**
	 * @param path
	 *            The content URI of the track to play.
	 */
	public void setDataSource(final String path) {
            synchrotonePlayer.setPath(getRealPathFromURI(serv.getBaseContext(),Uri.parse(path)));
            synchrotonePlayer.open();

			// The engine reports a file it cannot open with a stream handle of 0, not by throwing.
			mIsInitialized = synchrotonePlayer.getDefaultAudioStream().getStreamHandle() != 0;
	}

    public String getRealPathFromURI(Context context, Uri contentUri)
    {
        Cursor cursor = null;
        try
        {
            String[] proj = { MediaStore.Audio.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // A file URI has no row, and neither has a removed entry, whose path then fails to open.
            if (cursor == null || !cursor.moveToFirst()) {
                return contentUri.getPath();
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            return cursor.getString(column_index);
        } finally
        {
            // The cursor is closed even when the column lookup or read throws.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

	public boolean isInitialized() {
		return mIsInitialized;

    }

	/**
	 * Starts or resumes playback.
	 */
	public void start() {
			synchrotonePlayer.play();


	}

	/**
	 * Stops playback.
	 */
	public void stop() {
		synchrotonePlayer.stop();

		// Cleared so isInitialized stays false until setDataSource opens another track.
		mIsInitialized = false;
	}

	/**
	 * Pauses playback. Call start() to resume.
	 */
	public void pause() {
		synchrotonePlayer.pause();
	}

	/**
	 * Gets the duration of the file.
	 * 
	 * @return The duration
	 */
	public long duration() {
		return (long) synchrotonePlayer.getDuration();
	}

	/**
	 * Gets the current playback position.
	 * 
	 * @return The current position
	 */
	public long position() {
		return (long) synchrotonePlayer.getPosition();
	}

	/**
	 * Seeks to the given playback position.
	 * 
	 * @return The requested position
	 */
	public long seek(long whereto) {
		synchrotonePlayer.setPosition(whereto);
		// Returns the requested position, not one read back from the player.
		return whereto;
	}

	/**
	 * Sets the volume on this player.
	 * 
	 * @param vol
	 *            Volume scalar
	 */
	public void setVolume(float vol) {
		synchrotonePlayer.setVolume(vol);
	}

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        // A switch on a null property name throws NullPointerException.
        switch (propertyName) {
            case EVENTS.TRACK_ENDED:
                Message m = new Message();
                m.what=1;
                // Calls the handler directly instead of sending the message, so the track-end work
                // runs synchronously on whichever thread fired the event, not on the handler's
                // looper.
                serv.musicPlayerHandler.handleMessage(m);
                break;
            case EVENTS.STREAM_HANDLE_CHANGED:
                synchrotonePlayer.getStreamHandle();
                break;
            default:
                break;
        }
    }
}
