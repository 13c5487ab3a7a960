package com.cyretro.synchrotone.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.cyretro.synchrotone.MusicPlayer;

/**
 * Keeps MusicService bound while the activity lives and applies the theme of an activity that
 * customizes it.
 */
public class BaseActivity extends AppCompatActivity implements ServiceConnection {

    private MusicPlayer.ServiceToken mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before the window and views are made.
        if (this instanceof ATEActivityThemeCustomizer)
            setTheme(((ATEActivityThemeCustomizer) this).getActivityTheme());
        super.onCreate(savedInstanceState);
        mToken = MusicPlayer.bindToService(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mToken != null) {
            MusicPlayer.unbindFromService(mToken);
            mToken = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
