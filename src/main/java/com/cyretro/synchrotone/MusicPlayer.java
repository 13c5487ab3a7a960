package com.cyretro.synchrotone;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cyretro.synchrotone.models.AudioFxParameter;
import com.cyretro.synchrotone.models.AudioFxType;

import java.util.WeakHashMap;

/**
 * The client side of MusicService: binds to it and forwards the effects calls. While no service
 * is bound the calls answer false, 0 or an empty array.
 */
public class MusicPlayer {

	public static ISynchrotoneService mService = null;

	private static final WeakHashMap<Context, ServiceBinder> mConnectionMap = new WeakHashMap<>();

	/**
	 * Starts the service, so it outlives its clients while playing, and binds to it.
	 * 
	 * @return The token for unbindFromService, or null when binding failed
	 */
	public static ServiceToken bindToService(final Context context, final ServiceConnection callback) {
		final ContextWrapper contextWrapper = new ContextWrapper(context);
		contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
		final ServiceBinder binder = new ServiceBinder(callback);
		if (contextWrapper.bindService(new Intent(contextWrapper, MusicService.class), binder, 0)) {
			mConnectionMap.put(contextWrapper, binder);
			return new ServiceToken(contextWrapper);
		}
		return null;
	}

	public static void unbindFromService(final ServiceToken token) {
		if (token == null) {
			return;
		}
		final ServiceBinder binder = mConnectionMap.remove(token.mWrappedContext);
		if (binder == null) {
			return;
		}
		token.mWrappedContext.unbindService(binder);
		if (mConnectionMap.isEmpty()) {
			mService = null;
		}
	}

	public static boolean getFxEnabled(final AudioFxType type) throws RemoteException {
		return mService != null && mService.getFxEnabled(type.name());
	}

	public static void enableFx(final AudioFxType type, final boolean enabled) throws RemoteException {
		if (mService != null) {
			mService.enableFx(type.name(), enabled);
		}
	}

	/**
	 * @return The seekbar progress for the effect's value: (value - offset) * multiplier, rounded
	 *         to 0.001 so that float noise does not drop a value set by setAudioFxValue to the
	 *         step below when the caller truncates it
	 */
	public static float getAudioFxValue(final AudioFxType type, final AudioFxParameter parameter,
			final float multiplier, final float offset) throws RemoteException {
		if (mService == null) {
			return 0;
		}
		final double progress = ((double) mService.getAudioFxValue(type.name(), parameter.name()) - offset) * multiplier;
		return (float) (Math.round(progress * 1000) / 1000.0);
	}

	/**
	 * Sends the value for a seekbar progress: progress / multiplier + offset, the inverse of
	 * getAudioFxValue with the same pair.
	 */
	public static void setAudioFxValue(final AudioFxType type, final AudioFxParameter parameter,
			final int progress, final float multiplier, final float offset) throws RemoteException {
		if (mService != null) {
			mService.setAudioFxValue(type.name(), parameter.name(), progress / multiplier + offset);
		}
	}

	public static float[] getAudioFxValues(final AudioFxType type, final AudioFxParameter parameter)
			throws RemoteException {
		return mService != null ? mService.getAudioFxValues(type.name(), parameter.name()) : new float[0];
	}

	public static void setAudioFxValues(final AudioFxType type, final AudioFxParameter parameter,
			final float[] values) throws RemoteException {
		if (mService != null) {
			mService.setAudioFxValues(type.name(), parameter.name(), values);
		}
	}

	public static final class ServiceBinder implements ServiceConnection {

		private final ServiceConnection mCallback;

		public ServiceBinder(final ServiceConnection callback) {
			mCallback = callback;
		}

		@Override
		public void onServiceConnected(final ComponentName className, final IBinder service) {
			mService = ISynchrotoneService.Stub.asInterface(service);
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			mService = null;
		}
	}

	public static final class ServiceToken {

		public ContextWrapper mWrappedContext;

		public ServiceToken(final ContextWrapper context) {
			mWrappedContext = context;
		}
	}
}
