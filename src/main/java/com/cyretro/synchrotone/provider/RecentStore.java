/*
 * Stores recently played tracks in SQLite, keyed by audio id, so each track has at most one row
 * holding its latest play time in milliseconds.
 */
package com.cyretro.synchrotone.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Recently played tracks: one row per audio id with the time it was last played.
 */
public class RecentStore extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "recenthistory.db";
	private static final int VERSION = 1;

	public RecentStore(final Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS recenthistory (songid INTEGER PRIMARY KEY, timeplayed INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Any version change drops the table and all history, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS recenthistory");
		onCreate(db);
	}

	/**
	 * Records the track as played now. A negative id (no current track) is ignored.
	 */
	public synchronized void addSongId(final long songId) {
		if (songId < 0) {
			return;
		}
		// INSERT OR REPLACE overwrites the existing row for the id, so replaying a track only
		// updates its time and never adds a second row.
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO recenthistory (songid, timeplayed) VALUES (?, ?)",
				new Object[]{songId, System.currentTimeMillis()});
	}
}
