/*
 * Plain mutable holder with public fields; only the constructor sets them here, and nothing in
 * this class changes them afterwards.
 */
package com.cyretro.synchrotone.helpers;

import com.cyretro.synchrotone.utils.SynchrotoneUtils;

/**
 * One queue entry: the audio id and where it was queued from.
 */
public class MusicPlaybackTrack {

	public long mId;
	public long mSourceId;
	public SynchrotoneUtils.IdType mSourceType;
	public int mSourcePosition;

	public MusicPlaybackTrack(long id, long sourceId, SynchrotoneUtils.IdType type, int sourcePosition) {
		mId = id;
		mSourceId = sourceId;
		mSourceType = type;
		mSourcePosition = sourcePosition;
	}
}
