/*
 * Counts plays per track in a SQLite table keyed by audio id, one row per id.
 */
package com.cyretro.synchrotone.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How often each track was played: one row per audio id with its count.
 */
public class SongPlayCount extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "songplaycount.db";
	private static final int VERSION = 1;

	public SongPlayCount(final Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS songplaycount (songid INTEGER PRIMARY KEY, playcount INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Any version change drops all counts and recreates the table empty.
		db.execSQL("DROP TABLE IF EXISTS songplaycount");
		onCreate(db);
	}

	/**
	 * Adds one play to the track. A negative id (no current track) is ignored.
	 */
	public synchronized void bumpSongCount(final long songId) {
		if (songId < 0) {
			return;
		}
		final SQLiteDatabase db = getWritableDatabase();
		// Creates a zero row only when the id is new, so the update below always finds a row; e.g.
		// a first play goes 0 then 1, and a second play gives 2.
		db.execSQL("INSERT OR IGNORE INTO songplaycount (songid, playcount) VALUES (?, 0)", new Object[]{songId});
		db.execSQL("UPDATE songplaycount SET playcount = playcount + 1 WHERE songid = ?", new Object[]{songId});
	}
}
