/*
 * Exposes MusicService through the ISynchrotoneService binder. Every method dereferences the weak
 * reference and forwards its arguments unchanged to the method of the same name. The only
 * exception is open, which first turns the integer source type into an IdType. Effect types,
 * parameters and positions travel as strings and are resolved by the service, not here.
 */
package com.cyretro.synchrotone.stubs;

import com.cyretro.synchrotone.ISynchrotoneService;
import com.cyretro.synchrotone.MusicService;
import com.cyretro.synchrotone.utils.SynchrotoneUtils;

import java.lang.ref.WeakReference;

/**
 * The binder MusicService.onBind returns. Forwards each call to the service, held weakly so the
 * binder does not keep a destroyed service alive.
 */
public final class ServiceStub extends ISynchrotoneService.Stub {

	private final WeakReference<MusicService> mService;

	public ServiceStub(final MusicService service) {
		mService = new WeakReference<>(service);
	}

	@Override
	public void open(final long[] list, final int position, final long sourceId, final int sourceType) {
		// IdType.getTypeById maps the integer back to the enum; the id list, start position and
		// source id pass through as given.
		mService.get().open(list, position, sourceId, SynchrotoneUtils.IdType.getTypeById(sourceType));
	}

	@Override
	public void stop() {
		mService.get().stop();
	}

	@Override
	public void pause() {
		mService.get().pause();
	}

	@Override
	public void play() {
		mService.get().play();
	}

	@Override
	public long seek(final long pos) {
		// Returns whatever the service's seek returns.
		return mService.get().seek(pos);
	}

	@Override
	public void seekRelative(final long deltaInMs) {
		// The delta is forwarded as is, with no clamping here.
		mService.get().seekRelative(deltaInMs);
	}

	@Override
	public long position() {
		return mService.get().position();
	}

	@Override
	public long duration() {
		return mService.get().duration();
	}

	@Override
	public boolean isPlaying() {
		return mService.get().isPlaying();
	}

	@Override
	public float[] getFFT() {
		// The service's array is passed straight back through the binder.
		return mService.get().getFFT();
	}

	@Override
	public boolean getFxEnabled(final String audioFxType) {
		// The string should name an AudioFxType constant; this stub does not check it.
		return mService.get().getFxEnabled(audioFxType);
	}

	@Override
	public void enableFx(final String audioFxType, final boolean enabled) {
		mService.get().enableFx(audioFxType, enabled);
	}

	@Override
	public float getAudioFxValue(final String audioFxType, final String audioFxParameter) {
		return mService.get().getAudioFxValue(audioFxType, audioFxParameter);
	}

	@Override
	public void setAudioFxValue(final String audioFxType, final String audioFxParameter, final float value) {
		mService.get().setAudioFxValue(audioFxType, audioFxParameter, value);
	}

	@Override
	public float[] getAudioFxValues(final String audioFxType, final String audioFxParameter) {
		return mService.get().getAudioFxValues(audioFxType, audioFxParameter);
	}

	@Override
	public void setAudioFxValues(final String audioFxType, final String audioFxParameter, final float[] values) {
		mService.get().setAudioFxValues(audioFxType, audioFxParameter, values);
	}

	@Override
	public String getAudioFxPosition(final String audioFxType) {
		return mService.get().getAudioFxPosition(audioFxType);
	}

	@Override
	public void setAudioFxPosition(final String audioFxType, final String audioFxPosition) {
		mService.get().setAudioFxPosition(audioFxType, audioFxPosition);
	}

	@Override
	public float getPan() {
		return mService.get().getPan();
	}

	@Override
	public void setPan(final float val) {
		// The pan value is forwarded with no range check here.
		mService.get().setPan(val);
	}
}
