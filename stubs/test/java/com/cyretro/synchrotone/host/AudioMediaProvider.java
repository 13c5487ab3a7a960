// Stand-in for the device's MediaStore audio provider (authority "media"): Robolectric's own keeps
// its rows in a table named files and refuses _data. Here an in-memory SQLite table named audio
// answers the external audio collection URI and its single-id URIs, so "audio._id AS _id" works.
// Use: register() once per test (or at start), then addTrack(...) for each file.
package com.cyretro.synchrotone.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AudioMediaProvider extends ContentProvider {

	private static final int AUDIO = 1;
	private static final int AUDIO_ID = 2;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIO);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media/#", AUDIO_ID);
	}

	private SQLiteDatabase db;

	/**
	 * Registers a new, empty provider for authority "media" in place of any other.
	 */
	public static AudioMediaProvider register() {
		return Robolectric.setupContentProvider(AudioMediaProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * Adds a track through the content resolver and returns its audio id.
	 */
	public static long addTrack(String title, String artist, String album, String path) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.DATA, path);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		return ContentUris.parseId(uri);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// album_id, artist_id and duration stay null unless they are given, whereas the real
		// provider derives them from the tags and the file.
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
				+ " artist TEXT, album TEXT, mime_type TEXT, album_id INTEGER, artist_id INTEGER, duration INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (MATCHER.match(uri)) {
			case AUDIO_ID:
				selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
						new String[]{uri.getLastPathSegment()});
				break;
			case AUDIO:
				break;
			default:
				return null;
		}
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != AUDIO) {
			return null;
		}
		// No change is notified to observers, unlike the real provider.
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insert("audio", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, while the real provider reports MIME types for its
		// collections and items.
		return null;
	}
}
