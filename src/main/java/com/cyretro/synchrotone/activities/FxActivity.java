/*
 * Shows an audio-effects screen whose switches and sliders mirror effect state held by MusicPlayer
 * and write changes back to it. onCreate reads each effect's enabled flag and parameter values,
 * builds one vertical slider per equalizer frequency, and then attaches listeners so that later
 * toggles and slider moves are sent to MusicPlayer. Most sliders pass the multiplier/offset pair
 * kept for their parameter. Control positions are also stored in preferences as a
 * semicolon-separated key=value string. saveSuite writes that string in onStop, and getSuite
 * applies it at the end of onCreate, after the listeners exist, so restored positions reach the
 * player too.
 */
package com.cyretro.synchrotone.activities;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.StyleRes;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.cyretro.synchrotone.MusicPlayer;
import com.cyretro.synchrotone.R;
import com.cyretro.synchrotone.models.AudioFxParameter;
import com.cyretro.synchrotone.models.AudioFxType;
import com.cyretro.synchrotone.utils.PreferencesUtility;
import com.cyretro.synchrotone.utils.Singleton;
import com.cyretro.synchrotone.widgets.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class FxActivity extends BaseActivity implements ATEActivityThemeCustomizer {

    /**
     * Shared Singleton instance, fetched when the activity object is constructed. onCreate hands
     * it this activity through InitGUIFrame right after the layout is inflated.
     */
    Singleton m_Inst = Singleton.getInstance();

    /**
     * Keys under which saveSuite stores each effect's on/off state and getSuite matches it back.
     * They are static final String literals, which Java requires for use as case labels in
     * getSuite's switch. Their text is what gets persisted, so changing a value leaves previously
     * saved entries unmatched and silently ignored.
     */
    static final String EQ_KEY = "EQ";
    static final String STEREO_ENHANCER_KEY = "STEREO_ENHANCER";
    static final String PSI_BOOST_KEY = "PSI_BOOST";
    static final String CYCORE_BASSBOOST_KEY = "CYCORE_BASSBOOST";
    static final String DYNAMIC_AMP_KEY = "DYNAMIC_AMP";
    static final String COMPRESSOR_KEY = "COMPRESSOR";
    static final String REVERB_KEY = "REVERB";
    static final String CHORUS_KEY = "CHORUS";
    static final String ECHO_KEY = "ECHO";
    static final String PHASER_KEY = "PHASER";
    static final String WAH_KEY = "WAH";

    /**
     * Keys for slider positions in the saved suite string. Each is paired with the raw SeekBar
     * progress, not a converted effect value, for example REVERB_MIX=42.
     */
    static final String STEREOENHANCER_WIDTH_KEY = "STEREOENHANCER_WIDTH";
    static final String REVERB_ROOM_KEY = "REVERB_ROOM_ROOM";
    static final String REVERB_MIX_KEY = "REVERB_MIX";

    static final String COMPRESSOR_GAIN_KEY = "COMPRESSOR_GAIN";
    static final String COMPRESSOR_THRESHOLD_KEY = "COMPRESSOR_THRESHOLD";
    static final String COMPRESSOR_RATIO_KEY = "COMPRESSOR_RATIO";

    /**
     * Prefix for per-band equalizer entries. saveSuite appends "&" and the band index, giving keys
     * such as EQ_BAND&0 and EQ_BAND&1, and getSuite recovers the index by splitting on "&".
     */
    static final String EQ_BAND_KEY = "EQ_BAND";

    static final String ECHO_DELAY_KEY = "ECHO_DELAY";
    static final String ECHO_MIX_KEY = "ECHO_MIX";

    static final String PHASER_RANGE_KEY = "PHASER_RANGE";
    static final String PHASER_MIX_KEY = "PHASER_MIX";
    static final String PHASER_FREQ_KEY = "PHASER_FREQ";

    static final String WAH_RANGE_KEY = "WAH_RANGE";
    static final String WAH_MIX_KEY = "WAH_MIX";
    static final String WAH_FREQ_KEY = "WAH_FREQ";
    static final String WAH_RATE_KEY = "WAH_RATE";

    static final String CHORUS_RATE_KEY = "CHORUS_RATE";
    static final String CHORUS_MIX_KEY = "CHORUS_MIX";

    static final String PAN_KEY = "PAN_DEPTH";
    static final String BASSBOOST_DEPTH_KEY = "BASSBOOST_DEPTH";
    static final String BASSBOOST_MIX_KEY = "BASSBOOST_MIX";

    static final String DYNAMICAMP_RATIO_KEY = "DYNAMICAMP_RATIO";
    static final String DYNAMICAMP_GAIN_KEY = "DYNAMICAMP_GAIN";

    static float PAN_MULTIPLIER = 100, PAN_OFFSET = -1;
    /**
     * Each multiplier/offset pair is passed to MusicPlayer with its parameter, both when onCreate
     * reads a value into a slider and when that slider's listener writes one back. The pair for a
     * parameter therefore has to be the same in both places, or the slider would show a position
     * that no longer matches what was sent. The pairs are static and not final, so a change made
     * at run time affects every instance of this activity.
     */
    static float BASSBOOST_DEPTH_MULTIPLIER = 3.1f, BASSBOOST_DEPTH_OFFSET = 0;
    static float BASSBOOST_MIX_MULTIPLIER = 5.1f, BASSBOOST_MIX_OFFSET = 0.2f;

    static float DYNAMICAMP_RATIO_MULTIPLIER = 50, DYNAMICAMP_RATIO_OFFSET = 0;
    static float DYNAMICAMP_GAIN_MULTIPLIER = 50, DYNAMICAMP_GAIN_OFFSET = 0;

    /**
     * One pair is shared by both three-band EQ sliders, the MIDGAIN one and the HIGHGAIN one, for
     * reading and for writing.
     */
    static float THREEBANDEQ_MULTIPLIER = 50, THREEBANDEQ_OFFSET = 0;

    static float REVERB_MIX_MULTIPLIER = 100, REVERB_MIX_OFFSET = 0;
    static float REVERB_ROOM_MULTIPLIER = 100, REVERB_ROOM_OFFSET = 0;

    static float COMPRESSOR_RATIO_MULTIPLIER = 1, COMPRESSOR_RATIO_OFFSET = 1;
    static float COMPRESSOR_GAIN_MULTIPLIER = 1.7f, COMPRESSOR_GAIN_OFFSET = -60;
    static float COMPRESSOR_THRESHOLD_MULTIPLIER = 1, COMPRESSOR_THRESHOLD_OFFSET = -60;

    static float CHORUS_MIX_MULTIPLIER = 25, CHORUS_MIX_OFFSET = -2;
    static float CHORUS_RATE_MULTIPLIER = 1, CHORUS_RATE_OFFSET = 0;

    static float STEREOENHANCER_WIDTH_MULTIPLIER = 50, STEREOENHANCER_WIDTH_OFFSET = 0;

    static float ECHO_DELAY_MULTIPLIER = 50, ECHO_DELAY_OFFSET = 0;
    static float ECHO_MIX_MULTIPLIER = 100, ECHO_MIX_OFFSET = 0;

    static float PHASER_RANGE_MULTIPLIER = 10, PHASER_RANGE_OFFSET = 0;
    static float PHASER_FREQ_MULTIPLIER = 1, PHASER_FREQ_OFFSET = 0;
    static float PHASER_MIX_MULTIPLIER = 25, PHASER_MIX_OFFSET = -2;

    static float WAH_RATE_MULTIPLIER = 10, WAH_RATE_OFFSET = 0;
    static float WAH_RANGE_MULTIPLIER = 10, WAH_RANGE_OFFSET = 0;
    static float WAH_FREQ_MULTIPLIER = 1, WAH_FREQ_OFFSET = 0;
    static float WAH_MIX_MULTIPLIER = 25, WAH_MIX_OFFSET = -2;

    /**
     * Equalizer sliders created in onCreate, one per entry of freqs and in the same order. The
     * list index is the band index used in the gains array sent to MusicPlayer and in the
     * EQ_BAND&n keys of the saved suite.
     */
    List<VerticalSeekBar> eqBands = new ArrayList<>();
    /**
     * Both arrays are filled from MusicPlayer in onCreate; until then freqs is empty and pEqGains
     * null.
     */
    float freqs[] = new float[0], pEqGains[];

    /**
     * Sets a left margin on each equalizer slider whenever the window gains or loses focus, by
     * which time the views have normally been measured and getMeasuredWidth returns real sizes.
     * The margin is the width left over after all bars, divided by the band count. With a 600 px
     * parent, 40 px bars and 5 bands it is (600 - 40 * 5) / 5 = 80 px each, using integer
     * division. With freqs empty the loop does nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        LinearLayout eqParent = (LinearLayout) findViewById(R.id.eqBands);
        // Reads eqBands by index up to freqs.length, so it needs the list built by onCreate to
        // hold one bar per frequency.
        for(int band = 0; band < freqs.length; band++) {
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) eqBands.get(band).getLayoutParams();
            // Each bar's own params object is changed and set back, and setLayoutParams then
            // requests a new layout with the new margin. Later focus changes recompute the same
            // value as long as the measured sizes stay the same.
            layout.setMargins((eqParent.getMeasuredWidth() - eqBands.get(band).getMeasuredWidth() * freqs.length) / freqs.length, 0, 0, 0);
            eqBands.get(band).setLayoutParams(layout);
        }
    }

    /**
     * Builds the screen in a fixed order: inflate the layout, read each effect's current state
     * from MusicPlayer into the controls, create the equalizer sliders, attach the listeners, and
     * finally apply the saved suite. Reading before attaching listeners keeps the initial
     * setChecked and setProgress calls from being echoed back to the player. Applying the suite
     * after attaching them is what makes restored positions take effect in the player.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before the findViewById calls below, which find nothing until a layout is
        // set.
        setContentView(R.layout.activity_fx);

        m_Inst.InitGUIFrame(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.fxToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Controls are looked up by id in activity_fx. saveSuite and getSuite repeat these lookups
        // instead of keeping fields, so an id changed in the layout has to be changed in all three
        // methods.
        final SwitchCompat peakeqSwitch = (SwitchCompat) findViewById(R.id.peakeqSwitch);
        final SwitchCompat stereoEnhancerSwitch = (SwitchCompat) findViewById(R.id.stereoEnhancerSwitch);
        final SwitchCompat psiBoostSwitch = (SwitchCompat) findViewById(R.id.psiSwitch);
        final SwitchCompat cycoreBassboostSwitch = (SwitchCompat) findViewById(R.id.cycoreSwitch);
        final SwitchCompat dynamicAmpSwitch = (SwitchCompat) findViewById(R.id.dynamicAmpSwitch);
        final SwitchCompat compressorSwitch = (SwitchCompat) findViewById(R.id.compressorSwitch);
        final SwitchCompat reverbSwitch = (SwitchCompat) findViewById(R.id.reverbSwitch);
        final SwitchCompat chorusSwitch = (SwitchCompat) findViewById(R.id.chorusSwitch);
        final SwitchCompat echoSwitch = (SwitchCompat) findViewById(R.id.echoSwitch);
        final SwitchCompat phaserSwitch = (SwitchCompat) findViewById(R.id.phaserSwitch);
        final SwitchCompat wahSwitch = (SwitchCompat) findViewById(R.id.wahSwitch);

        final SeekBar stereoEnhancerWidth = (SeekBar) findViewById(R.id.stereoEnhancerWidthSeekbar);
        final SeekBar reverbRoom = (SeekBar) findViewById(R.id.reverbRoomSeekbar);
        final SeekBar reverbMix = (SeekBar) findViewById(R.id.reverbMixSeekbar);

        final SeekBar compressorThres = (SeekBar) findViewById(R.id.compressorThresholdSeekbar);
        final SeekBar compressorRatio = (SeekBar) findViewById(R.id.compressorRatioSeekbar);
        final SeekBar compressorGain = (SeekBar) findViewById(R.id.compressorGainSeekbar);

        final SeekBar echoDelay = (SeekBar) findViewById(R.id.echoDelaySeekbar);
        final SeekBar echoMix = (SeekBar) findViewById(R.id.echoMixSeekbar);

        final SeekBar phaserRange = (SeekBar) findViewById(R.id.phaserRangeSeekbar);
        final SeekBar phaserFreq = (SeekBar) findViewById(R.id.phaserFreqSeekbar);
        final SeekBar phaserMix = (SeekBar) findViewById(R.id.phaserMixSeekbar);

        final SeekBar psiVoiceBoost = (SeekBar) findViewById(R.id.psiVoiceBoostSeekbar);
        final SeekBar psiInstrumentBoost = (SeekBar) findViewById(R.id.psiInstrumentBoostSeekbar);

        final SeekBar cycoreDepth = (SeekBar) findViewById(R.id.cycoreDepthSeeker);
        final SeekBar cycoreMix = (SeekBar) findViewById(R.id.cycoreBandwidthSeeker);
        final SeekBar dynamicAmpRatio = (SeekBar) findViewById(R.id.dynamicAmpRatioSeekbar);
        final SeekBar dynamicAmpGain = (SeekBar) findViewById(R.id.dynamicAmpGainSeekbar);

        final SeekBar chorusMix = (SeekBar) findViewById(R.id.chorusMixSeekbar);
        final SeekBar chorusRate = (SeekBar) findViewById(R.id.chorusRateSeekbar);

        final SeekBar wahRate = (SeekBar) findViewById(R.id.wahRateSeekbar);
        final SeekBar wahRange = (SeekBar) findViewById(R.id.wahRangeSeekbar);
        final SeekBar wahFreq = (SeekBar) findViewById(R.id.wahFreqSeekbar);
        final SeekBar wahMix = (SeekBar) findViewById(R.id.wahMixSeekbar);

        // Every MusicPlayer call below can throw RemoteException. One thrown anywhere in this
        // block skips the rest of it, including equalizer sliders and listeners not yet created.
        // It is only printed, and then getSuite still runs.
        try {
            // Set while no listener is attached, so this mirrors the player's state without
            // calling enableFx.
            peakeqSwitch.setChecked(MusicPlayer.getFxEnabled(AudioFxType.EQ));

            // The number of frequencies returned decides how many equalizer sliders are built and
            // the length of each gains array later sent.
            freqs = MusicPlayer.getAudioFxValues(AudioFxType.EQ, AudioFxParameter.FREQUENCY);
            // Indexed by band in the slider loop below, so it has to contain at least as many
            // entries as freqs.
            pEqGains = MusicPlayer.getAudioFxValues(AudioFxType.EQ, AudioFxParameter.GAIN);

            stereoEnhancerSwitch.setChecked(MusicPlayer.getFxEnabled(AudioFxType.STEREOENHANCER));
            // The converted value is truncated by the int cast, so 37.9 becomes 37, and SeekBar
            // clamps it into the slider's range. The width listener later writes back using the
            // same multiplier and offset.
            stereoEnhancerWidth.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.STEREOENHANCER,
                    AudioFxParameter.WIDTH, STEREOENHANCER_WIDTH_MULTIPLIER, STEREOENHANCER_WIDTH_OFFSET));

            reverbSwitch.setChecked(MusicPlayer.getFxEnabled(AudioFxType.REVERB));
            reverbRoom.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.REVERB,
                    AudioFxParameter.ROOMSIZE, REVERB_ROOM_MULTIPLIER, REVERB_ROOM_OFFSET));
            reverbMix.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.REVERB,
                    AudioFxParameter.MIX, REVERB_MIX_MULTIPLIER, REVERB_MIX_OFFSET));

            // Three compressor parameters, each read with its own multiplier/offset pair. The
            // compressor listeners further down use the matching pairs.
            compressorSwitch.setChecked(MusicPlayer.getFxEnabled(AudioFxType.COMPRESSOR));
            compressorRatio.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.COMPRESSOR,
                    AudioFxParameter.RATIO, COMPRESSOR_RATIO_MULTIPLIER, COMPRESSOR_RATIO_OFFSET));
            compressorGain.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.COMPRESSOR,
                    AudioFxParameter.GAIN, COMPRESSOR_GAIN_MULTIPLIER, COMPRESSOR_GAIN_OFFSET));
            compressorThres.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.COMPRESSOR,
                    AudioFxParameter.THRESHOLD, COMPRESSOR_THRESHOLD_MULTIPLIER, COMPRESSOR_THRESHOLD_OFFSET));

            echoSwitch.setChecked(MusicPlayer.getFxEnabled(AudioFxType.ECHO));
            echoMix.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.ECHO,
                    AudioFxParameter.MIX, ECHO_MIX_MULTIPLIER, ECHO_MIX_OFFSET));
            echoDelay.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.ECHO,
                    AudioFxParameter.DELAY, ECHO_DELAY_MULTIPLIER, ECHO_DELAY_OFFSET));

            phaserSwitch.setChecked(MusicPlayer.getFxEnabled(AudioFxType.PHASER));
            phaserMix.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.PHASER,
                    AudioFxParameter.MIX, PHASER_MIX_MULTIPLIER, PHASER_MIX_OFFSET));
            phaserRange.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.PHASER,
                    AudioFxParameter.RANGE, PHASER_RANGE_MULTIPLIER, PHASER_RANGE_OFFSET));
            phaserFreq.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.PHASER,
                    AudioFxParameter.FREQUENCY, PHASER_FREQ_MULTIPLIER, PHASER_FREQ_OFFSET));

            // The psi switch and sliders drive the THREEBANDEQ effect. The voice slider holds
            // MIDGAIN and the instrument slider holds HIGHGAIN.
            psiBoostSwitch.setChecked(MusicPlayer.getFxEnabled(AudioFxType.THREEBANDEQ));
            psiVoiceBoost.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.THREEBANDEQ,
                    AudioFxParameter.MIDGAIN, THREEBANDEQ_MULTIPLIER, THREEBANDEQ_OFFSET));
            psiInstrumentBoost.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.THREEBANDEQ,
                    AudioFxParameter.HIGHGAIN, THREEBANDEQ_MULTIPLIER, THREEBANDEQ_OFFSET));

            // The cycore switch and sliders drive BASSBOOST. The mix value goes into the slider
            // whose view id is cycoreBandwidthSeeker.
            cycoreBassboostSwitch.setChecked(MusicPlayer.getFxEnabled(AudioFxType.BASSBOOST));
            cycoreDepth.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.BASSBOOST,
                    AudioFxParameter.DEPTH, BASSBOOST_DEPTH_MULTIPLIER, BASSBOOST_DEPTH_OFFSET));
            cycoreMix.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.BASSBOOST,
                    AudioFxParameter.MIX, BASSBOOST_MIX_MULTIPLIER, BASSBOOST_MIX_OFFSET));

            dynamicAmpSwitch.setChecked(MusicPlayer.getFxEnabled(AudioFxType.DYNAMICAMP));
            dynamicAmpGain.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.DYNAMICAMP,
                    AudioFxParameter.GAIN, DYNAMICAMP_GAIN_MULTIPLIER, DYNAMICAMP_GAIN_OFFSET));
            dynamicAmpRatio.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.DYNAMICAMP,
                    AudioFxParameter.RATIO, DYNAMICAMP_RATIO_MULTIPLIER, DYNAMICAMP_RATIO_OFFSET));

            chorusSwitch.setChecked(MusicPlayer.getFxEnabled(AudioFxType.CHORUS));
            chorusMix.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.CHORUS,
                    AudioFxParameter.MIX, CHORUS_MIX_MULTIPLIER, CHORUS_MIX_OFFSET));
            chorusRate.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.CHORUS,
                    AudioFxParameter.RATE, CHORUS_RATE_MULTIPLIER, CHORUS_RATE_OFFSET));

            wahSwitch.setChecked(MusicPlayer.getFxEnabled(AudioFxType.WAH));
            wahMix.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.WAH,
                    AudioFxParameter.MIX, WAH_MIX_MULTIPLIER, WAH_MIX_OFFSET));
            wahFreq.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.WAH,
                    AudioFxParameter.FREQUENCY, WAH_FREQ_MULTIPLIER, WAH_FREQ_OFFSET));
            wahRange.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.WAH,
                    AudioFxParameter.RANGE, WAH_RANGE_MULTIPLIER, WAH_RANGE_OFFSET));
            wahRate.setProgress((int)MusicPlayer.getAudioFxValue(AudioFxType.WAH,
                    AudioFxParameter.RATE, WAH_RATE_MULTIPLIER, WAH_RATE_OFFSET));

            // Toggles only the EQ effect. Band gains are sent separately by each band slider's
            // listener.
            peakeqSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    try {
                        MusicPlayer.enableFx(AudioFxType.EQ, isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Container for the generated sliders. onWindowFocusChanged looks it up again to space
            // them.
            LinearLayout eqParent = (LinearLayout) findViewById(R.id.eqBands);
            // ViewGroups skip their own drawing by default, and clearing this flag lets the
            // container draw itself.
            eqParent.setWillNotDraw(false);
            // One slider per frequency. The band index links freqs, pEqGains, eqBands and the
            // saved EQ_BAND&n keys.
            for(int band = 0; band < freqs.length; band++) {
                VerticalSeekBar sb = new VerticalSeekBar(this);

                // The width wraps the slider and the height fills the container. The left margin
                // starts at zero and is set later in onWindowFocusChanged, once widths are known.
                ViewGroup.MarginLayoutParams layout = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                sb.setLayoutParams(layout);
                sb.setProgressDrawable(getResources().getDrawable(R.drawable.slider_background));
                sb.setThumb(getResources().getDrawable(R.drawable.eqseeker_thumb));
                // The progress range is 0 to 80. Band gains are exchanged with MusicPlayer as raw
                // progress values, without a multiplier/offset pair.
                sb.setMax(80);
                // The gain is truncated to int and clamped to 0..80, so 12.7 shows as 12. It is
                // set before the listener is attached, so building the sliders sends nothing to
                // the player.
                sb.setProgress((int) pEqGains[band]);

                // A move on any band rebuilds and sends the whole gain array, because MusicPlayer
                // receives all EQ gains in a single call.
                sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Sized from freqs, which matches the number of bars in eqBands once the
                        // creation loop has finished.
                        float gains[] = new float[freqs.length];

                        int ind = 0;
                        // Walks eqBands in creation order, so position i in gains belongs to
                        // frequency freqs[i]. The seekBar and progress arguments go unused because
                        // each bar is read again.
                        for(SeekBar seek : eqBands)
                            gains[ind++] = seek.getProgress();

                        try {
                            // fromUser is ignored, so programmatic changes, such as those made by
                            // getSuite, also send the array.
                            MusicPlayer.setAudioFxValues(AudioFxType.EQ, AudioFxParameter.GAIN, gains);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // Takes focus for the touched slider and returns false, so the touch still reaches
                // the slider's own handling.
                sb.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.requestFocusFromTouch();
                        return false;
                    }
                });
                // Added to the list and to the container in the same order, which keeps list
                // index, child order and band index aligned.
                eqBands.add(sb);
                eqParent.addView(sb);
            }
            // Other actions, including ACTION_MOVE and ACTION_CANCEL, leave the interception
            // setting as the last DOWN or UP made it.
            eqParent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Disallow ScrollView to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            // Allow ScrollView to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }

                    // Handle the touch event on the band container itself.
                    v.onTouchEvent(event);
                    // Returning true consumes each event at the container after its own
                    // onTouchEvent has run.
                    return true;
                }
            });

            // Each switch listener forwards the new checked state to enableFx for its effect type,
            // whether the change came from a tap or from getSuite calling setChecked. A failure is
            // only printed, and the switch keeps its new position.
            stereoEnhancerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MusicPlayer.enableFx(AudioFxType.STEREOENHANCER, isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sends every progress change of the width slider, converted with the same pair that
            // read the width into it during setup.
            stereoEnhancerWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.STEREOENHANCER, AudioFxParameter.WIDTH,
                                progress, STEREOENHANCER_WIDTH_MULTIPLIER, STEREOENHANCER_WIDTH_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Reverb switch. Turning it off calls enableFx only and leaves the mix and room size
            // sliders where they are.
            reverbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MusicPlayer.enableFx(AudioFxType.REVERB, isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Mix and room size each write a single parameter, so moving one leaves the other at
            // the value last sent.
            reverbMix.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.REVERB, AudioFxParameter.MIX,
                                progress, REVERB_MIX_MULTIPLIER, REVERB_MIX_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Room size writes ROOMSIZE with the REVERB_ROOM pair, which is the one setup used
            // when reading it.
            reverbRoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.REVERB, AudioFxParameter.ROOMSIZE,
                                progress, REVERB_ROOM_MULTIPLIER, REVERB_ROOM_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Compressor switch. Its three sliders keep sending values whether it is on or off,
            // since nothing here disables them.
            compressorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MusicPlayer.enableFx(AudioFxType.COMPRESSOR, isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Gain is written with COMPRESSOR_GAIN_MULTIPLIER and COMPRESSOR_GAIN_OFFSET, the pair
            // that set this slider's starting position.
            compressorGain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.COMPRESSOR, AudioFxParameter.GAIN,
                                progress, COMPRESSOR_GAIN_MULTIPLIER, COMPRESSOR_GAIN_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Ratio and threshold follow the same pattern as gain, each with its own pair. Using
            // another listener's pair here would send a value scaled for a different parameter.
            compressorRatio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.COMPRESSOR, AudioFxParameter.RATIO,
                                progress, COMPRESSOR_RATIO_MULTIPLIER, COMPRESSOR_RATIO_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Threshold writes THRESHOLD with the COMPRESSOR_THRESHOLD pair used when it was read.
            compressorThres.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.COMPRESSOR, AudioFxParameter.THRESHOLD,
                                progress, COMPRESSOR_THRESHOLD_MULTIPLIER, COMPRESSOR_THRESHOLD_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Echo switch. Delay and mix are set by the two sliders that follow.
            echoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MusicPlayer.enableFx(AudioFxType.ECHO, isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The MIX parameter is shared by reverb, echo, phaser, bass boost, chorus and wah. The
            // AudioFxType argument decides which effect's mix changes.
            echoMix.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.ECHO, AudioFxParameter.MIX,
                            progress, ECHO_MIX_MULTIPLIER, ECHO_MIX_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Delay is written with the ECHO_DELAY pair that read DELAY into this slider during
            // setup.
            echoDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.ECHO, AudioFxParameter.DELAY,
                            progress, ECHO_DELAY_MULTIPLIER, ECHO_DELAY_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Phaser switch. Mix, range and frequency are set by the three sliders that follow.
            phaserSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MusicPlayer.enableFx(AudioFxType.PHASER, isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The phaser mix constants have the same values as the chorus and wah mix constants,
            // but each listener reads its own fields, so changing one leaves the others as they
            // are.
            phaserMix.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.PHASER, AudioFxParameter.MIX,
                                progress, PHASER_MIX_MULTIPLIER, PHASER_MIX_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Range writes RANGE for PHASER. Wah uses the same parameter with its own pair.
            phaserRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.PHASER, AudioFxParameter.RANGE,
                                progress, PHASER_RANGE_MULTIPLIER, PHASER_RANGE_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // FREQUENCY is the same parameter onCreate reads for the equalizer bands, and only the
            // effect type passed tells these calls apart.
            phaserFreq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.PHASER, AudioFxParameter.FREQUENCY,
                                progress, PHASER_FREQ_MULTIPLIER, PHASER_FREQ_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // The psi switch enables THREEBANDEQ, the effect that both psi sliders write to.
            psiBoostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MusicPlayer.enableFx(AudioFxType.THREEBANDEQ, isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The instrument boost writes HIGHGAIN and the voice boost writes MIDGAIN, both with
            // the single THREEBANDEQ pair.
            psiInstrumentBoost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.THREEBANDEQ, AudioFxParameter.HIGHGAIN,
                                progress, THREEBANDEQ_MULTIPLIER, THREEBANDEQ_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            psiVoiceBoost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.THREEBANDEQ, AudioFxParameter.MIDGAIN,
                                progress, THREEBANDEQ_MULTIPLIER, THREEBANDEQ_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // The cycore switch enables BASSBOOST, the effect written by the depth and mix sliders
            // below.
            cycoreBassboostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MusicPlayer.enableFx(AudioFxType.BASSBOOST, isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Depth and mix of BASSBOOST are each converted with their own pair, as when they were
            // read in setup.
            cycoreDepth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.BASSBOOST, AudioFxParameter.DEPTH,
                                progress, BASSBOOST_DEPTH_MULTIPLIER, BASSBOOST_DEPTH_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            cycoreMix.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.BASSBOOST, AudioFxParameter.MIX,
                                progress, BASSBOOST_MIX_MULTIPLIER, BASSBOOST_MIX_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Dynamic amp switch, for AudioFxType.DYNAMICAMP.
            dynamicAmpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MusicPlayer.enableFx(AudioFxType.DYNAMICAMP, isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Gain and ratio of DYNAMICAMP. The compressor has the same GAIN and RATIO parameters,
            // and only the effect type decides which one changes.
            dynamicAmpGain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.DYNAMICAMP, AudioFxParameter.GAIN,
                                progress, DYNAMICAMP_GAIN_MULTIPLIER, DYNAMICAMP_GAIN_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            dynamicAmpRatio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.DYNAMICAMP, AudioFxParameter.RATIO,
                                progress, DYNAMICAMP_RATIO_MULTIPLIER, DYNAMICAMP_RATIO_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Chorus switch. Mix and rate follow.
            chorusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MusicPlayer.enableFx(AudioFxType.CHORUS, isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Chorus mix uses the CHORUS_MIX pair, the same one that read MIX for CHORUS in setup.
            chorusMix.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.CHORUS, AudioFxParameter.MIX,
                                progress, CHORUS_MIX_MULTIPLIER, CHORUS_MIX_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Rate writes RATE for CHORUS. Wah also has a RATE, told apart by effect type.
            chorusRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.CHORUS, AudioFxParameter.RATE,
                                progress, CHORUS_RATE_MULTIPLIER, CHORUS_RATE_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Wah switch. It is the effect with the most sliders here: mix, range, frequency and
            // rate.
            wahSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        MusicPlayer.enableFx(AudioFxType.WAH, isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Wah mix writes MIX with the WAH_MIX pair.
            wahMix.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.WAH, AudioFxParameter.MIX,
                                progress, WAH_MIX_MULTIPLIER, WAH_MIX_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Wah range writes RANGE with the WAH_RANGE pair, matching its read in setup.
            wahRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.WAH, AudioFxParameter.RANGE,
                                progress, WAH_RANGE_MULTIPLIER, WAH_RANGE_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Wah frequency writes FREQUENCY with the WAH_FREQ pair.
            wahFreq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.WAH, AudioFxParameter.FREQUENCY,
                                progress, WAH_FREQ_MULTIPLIER, WAH_FREQ_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Wah rate writes RATE with the WAH_RATE pair. This is the last listener attached
            // before getSuite runs.
            wahRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        MusicPlayer.setAudioFxValue(AudioFxType.WAH, AudioFxParameter.RATE,
                                progress, WAH_RATE_MULTIPLIER, WAH_RATE_OFFSET);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (RemoteException e) {
            // Reached when any MusicPlayer call above throws. The trace is printed and onCreate
            // goes on to getSuite.
            e.printStackTrace();
        }

        // Runs after the listeners are attached. Each restored position that differs from the one
        // read from MusicPlayer fires its listener and is sent to the player, because SeekBar and
        // SwitchCompat notify only when the value actually changes.
        getSuite("default");
    }

    /**
     * Saves the control positions each time the activity stops, under the same key onCreate
     * restores from. The state last on screen is therefore what the next onCreate applies.
     */
    @Override
    protected void onStop() {
        super.onStop();
        saveSuite("default");
    }

    /**
     * Serializes control positions into key=value; entries through getStr and stores the string in
     * preferences under "suite_" plus key. Slider values are raw progress and switch values are
     * true or false. Bands follow as EQ_BAND&0, EQ_BAND&1 and so on, in eqBands order.
     */
    void saveSuite(String key) {

        final SeekBar stereoEnhancerWidth = (SeekBar) findViewById(R.id.stereoEnhancerWidthSeekbar);
        final SeekBar reverbRoom = (SeekBar) findViewById(R.id.reverbRoomSeekbar);
        final SeekBar reverbMix = (SeekBar) findViewById(R.id.reverbMixSeekbar);

        final SeekBar compressorThres = (SeekBar) findViewById(R.id.compressorThresholdSeekbar);
        final SeekBar compressorRatio = (SeekBar) findViewById(R.id.compressorRatioSeekbar);
        final SeekBar compressorGain = (SeekBar) findViewById(R.id.compressorGainSeekbar);

        final SeekBar echoDelay = (SeekBar) findViewById(R.id.echoDelaySeekbar);
        final SeekBar echoMix = (SeekBar) findViewById(R.id.echoMixSeekbar);

        final SeekBar phaserRange = (SeekBar) findViewById(R.id.phaserRangeSeekbar);
        final SeekBar phaserFreq = (SeekBar) findViewById(R.id.phaserFreqSeekbar);
        final SeekBar phaserMix = (SeekBar) findViewById(R.id.phaserMixSeekbar);

        final SeekBar psiVoiceBoost = (SeekBar) findViewById(R.id.psiVoiceBoostSeekbar);
        final SeekBar psiInstrumentBoost = (SeekBar) findViewById(R.id.psiInstrumentBoostSeekbar);

        final SeekBar cycoreDepth = (SeekBar) findViewById(R.id.cycoreDepthSeeker);
        final SeekBar dynamicAmpRatio = (SeekBar) findViewById(R.id.dynamicAmpRatioSeekbar);
        final SeekBar dynamicAmpGain = (SeekBar) findViewById(R.id.dynamicAmpGainSeekbar);

        final SeekBar chorusMix = (SeekBar) findViewById(R.id.chorusMixSeekbar);
        final SeekBar chorusRate = (SeekBar) findViewById(R.id.chorusRateSeekbar);

        final SeekBar wahRate = (SeekBar) findViewById(R.id.wahRateSeekbar);
        final SeekBar wahRange = (SeekBar) findViewById(R.id.wahRangeSeekbar);
        final SeekBar wahFreq = (SeekBar) findViewById(R.id.wahFreqSeekbar);
        final SeekBar wahMix = (SeekBar) findViewById(R.id.wahMixSeekbar);

        final SwitchCompat peakeqSwitch = (SwitchCompat) findViewById(R.id.peakeqSwitch);
        final SwitchCompat stereoEnhancerSwitch = (SwitchCompat) findViewById(R.id.stereoEnhancerSwitch);
        final SwitchCompat psiBoostSwitch = (SwitchCompat) findViewById(R.id.psiSwitch);
        final SwitchCompat cycoreBassboostSwitch = (SwitchCompat) findViewById(R.id.cycoreSwitch);
        final SwitchCompat dynamicAmpSwitch = (SwitchCompat) findViewById(R.id.dynamicAmpSwitch);
        final SwitchCompat compressorSwitch = (SwitchCompat) findViewById(R.id.compressorSwitch);
        final SwitchCompat reverbSwitch = (SwitchCompat) findViewById(R.id.reverbSwitch);
        final SwitchCompat chorusSwitch = (SwitchCompat) findViewById(R.id.chorusSwitch);
        final SwitchCompat echoSwitch = (SwitchCompat) findViewById(R.id.echoSwitch);
        final SwitchCompat phaserSwitch = (SwitchCompat) findViewById(R.id.phaserSwitch);
        final SwitchCompat wahSwitch = (SwitchCompat) findViewById(R.id.wahSwitch);

        // Entries go sliders first, then switches, then bands. getSuite handles each entry by its
        // key, so the order only matters if a key appears twice, in which case the later entry
        // wins.
        StringBuilder sb = new StringBuilder();

        // Produces a fragment such as STEREOENHANCER_WIDTH=50; where the int progress becomes text
        // by concatenation with an empty string.
        sb.append(getStr(STEREOENHANCER_WIDTH_KEY, stereoEnhancerWidth.getProgress() + ""));
        sb.append(getStr(REVERB_ROOM_KEY, reverbRoom.getProgress() + ""));
        sb.append(getStr(REVERB_MIX_KEY, reverbMix.getProgress() + ""));
        sb.append(getStr(COMPRESSOR_THRESHOLD_KEY, compressorThres.getProgress() + ""));
        sb.append(getStr(COMPRESSOR_GAIN_KEY, compressorGain.getProgress() + ""));
        sb.append(getStr(COMPRESSOR_RATIO_KEY, compressorRatio.getProgress() + ""));
        sb.append(getStr(ECHO_DELAY_KEY, echoDelay.getProgress() + ""));
        sb.append(getStr(ECHO_MIX_KEY, echoMix.getProgress() + ""));
        sb.append(getStr(PHASER_RANGE_KEY, phaserRange.getProgress() + ""));
        sb.append(getStr(PHASER_FREQ_KEY, phaserFreq.getProgress() + ""));
        sb.append(getStr(PHASER_MIX_KEY, phaserMix.getProgress() + ""));
        sb.append(getStr(BASSBOOST_DEPTH_KEY, cycoreDepth.getProgress() + ""));
        sb.append(getStr(DYNAMICAMP_RATIO_KEY, dynamicAmpRatio.getProgress() + ""));
        sb.append(getStr(DYNAMICAMP_GAIN_KEY, dynamicAmpGain.getProgress() + ""));
        sb.append(getStr(CHORUS_MIX_KEY, chorusMix.getProgress() + ""));
        sb.append(getStr(CHORUS_RATE_KEY, chorusRate.getProgress() + ""));
        sb.append(getStr(WAH_RATE_KEY, wahRate.getProgress() + ""));
        sb.append(getStr(WAH_RANGE_KEY, wahRange.getProgress() + ""));
        sb.append(getStr(WAH_FREQ_KEY, wahFreq.getProgress() + ""));
        sb.append(getStr(WAH_MIX_KEY, wahMix.getProgress() + ""));

        // Booleans become the text true or false, which getSuite reads back with
        // Boolean.parseBoolean.
        sb.append(getStr(EQ_KEY, peakeqSwitch.isChecked() + ""));
        sb.append(getStr(STEREO_ENHANCER_KEY, stereoEnhancerSwitch.isChecked() + ""));
        sb.append(getStr(PSI_BOOST_KEY, psiBoostSwitch.isChecked() + ""));
        sb.append(getStr(CYCORE_BASSBOOST_KEY, cycoreBassboostSwitch.isChecked() + ""));
        sb.append(getStr(DYNAMIC_AMP_KEY, dynamicAmpSwitch.isChecked() + ""));
        sb.append(getStr(COMPRESSOR_KEY, compressorSwitch.isChecked() + ""));
        sb.append(getStr(REVERB_KEY, reverbSwitch.isChecked() + ""));
        sb.append(getStr(CHORUS_KEY, chorusSwitch.isChecked() + ""));
        sb.append(getStr(ECHO_KEY, echoSwitch.isChecked() + ""));
        sb.append(getStr(PHASER_KEY, phaserSwitch.isChecked() + ""));
        sb.append(getStr(WAH_KEY, wahSwitch.isChecked() + ""));

        // The band index starts at 0 and follows eqBands order. With three bands this appends
        // EQ_BAND&0=..;EQ_BAND&1=..;EQ_BAND&2=..; matching the index getSuite parses back.
        int i = 0;
        for(VerticalSeekBar vs : eqBands) {
            sb.append(getStr(EQ_BAND_KEY + "&" + (i++), vs.getProgress() + ""));
        }

        // A new PreferencesUtility is created per call. The stored key is suite_default for the
        // call from onStop.
        PreferencesUtility prefs = new PreferencesUtility(this);
        prefs.setSuiteData("suite_" + key, sb.toString());
    }

    /**
     * Reads the string saved by saveSuite and applies each entry to its control. Entries are
     * processed in order until one has no value part, which ends the loop, and unknown keys are
     * skipped. Because listeners are already attached when onCreate calls this, each applied
     * change is also sent to MusicPlayer.
     */
    void getSuite(String key) {

        final SeekBar stereoEnhancerWidth = (SeekBar) findViewById(R.id.stereoEnhancerWidthSeekbar);
        final SeekBar reverbRoom = (SeekBar) findViewById(R.id.reverbRoomSeekbar);
        final SeekBar reverbMix = (SeekBar) findViewById(R.id.reverbMixSeekbar);

        final SeekBar compressorThres = (SeekBar) findViewById(R.id.compressorThresholdSeekbar);
        final SeekBar compressorRatio = (SeekBar) findViewById(R.id.compressorRatioSeekbar);
        final SeekBar compressorGain = (SeekBar) findViewById(R.id.compressorGainSeekbar);

        final SeekBar echoDelay = (SeekBar) findViewById(R.id.echoDelaySeekbar);
        final SeekBar echoMix = (SeekBar) findViewById(R.id.echoMixSeekbar);

        final SeekBar phaserRange = (SeekBar) findViewById(R.id.phaserRangeSeekbar);
        final SeekBar phaserFreq = (SeekBar) findViewById(R.id.phaserFreqSeekbar);
        final SeekBar phaserMix = (SeekBar) findViewById(R.id.phaserMixSeekbar);

        final SeekBar psiVoiceBoost = (SeekBar) findViewById(R.id.psiVoiceBoostSeekbar);
        final SeekBar psiInstrumentBoost = (SeekBar) findViewById(R.id.psiInstrumentBoostSeekbar);

        final SeekBar cycoreDepth = (SeekBar) findViewById(R.id.cycoreDepthSeeker);
        final SeekBar dynamicAmpRatio = (SeekBar) findViewById(R.id.dynamicAmpRatioSeekbar);
        final SeekBar dynamicAmpGain = (SeekBar) findViewById(R.id.dynamicAmpGainSeekbar);

        final SeekBar chorusMix = (SeekBar) findViewById(R.id.chorusMixSeekbar);
        final SeekBar chorusRate = (SeekBar) findViewById(R.id.chorusRateSeekbar);

        final SeekBar wahRate = (SeekBar) findViewById(R.id.wahRateSeekbar);
        final SeekBar wahRange = (SeekBar) findViewById(R.id.wahRangeSeekbar);
        final SeekBar wahFreq = (SeekBar) findViewById(R.id.wahFreqSeekbar);
        final SeekBar wahMix = (SeekBar) findViewById(R.id.wahMixSeekbar);

        final SwitchCompat peakeqSwitch = (SwitchCompat) findViewById(R.id.peakeqSwitch);
        final SwitchCompat stereoEnhancerSwitch = (SwitchCompat) findViewById(R.id.stereoEnhancerSwitch);
        final SwitchCompat psiBoostSwitch = (SwitchCompat) findViewById(R.id.psiSwitch);
        final SwitchCompat cycoreBassboostSwitch = (SwitchCompat) findViewById(R.id.cycoreSwitch);
        final SwitchCompat dynamicAmpSwitch = (SwitchCompat) findViewById(R.id.dynamicAmpSwitch);
        final SwitchCompat compressorSwitch = (SwitchCompat) findViewById(R.id.compressorSwitch);
        final SwitchCompat reverbSwitch = (SwitchCompat) findViewById(R.id.reverbSwitch);
        final SwitchCompat chorusSwitch = (SwitchCompat) findViewById(R.id.chorusSwitch);
        final SwitchCompat echoSwitch = (SwitchCompat) findViewById(R.id.echoSwitch);
        final SwitchCompat phaserSwitch = (SwitchCompat) findViewById(R.id.phaserSwitch);
        final SwitchCompat wahSwitch = (SwitchCompat) findViewById(R.id.wahSwitch);

        PreferencesUtility prefs = new PreferencesUtility(this);
        // Uses the same key scheme as saveSuite, so getSuite("default") reads what
        // saveSuite("default") wrote.
        String data = prefs.getSuiteData("suite_" + key);

        // String.split drops trailing empty strings, so the final ; written by getStr does not
        // produce an empty last entry.
        String[] keyValueEnc = data.split(";");
        for (String kvStr : keyValueEnc) {
            // An entry such as REVERB_MIX=42 gives [REVERB_MIX, 42]. An entry without = gives one
            // element, and the else branch then stops processing all remaining entries.
            String[] keyVals = kvStr.split("=");
            if(keyVals.length > 1) {
                // Switch entries hold true or false, which fail parseInt and leave value at 0, so
                // their cases read keyVals[1] directly. A slider entry with non-numeric text
                // likewise sets that slider to 0.
                int value = 0;
                try {
                    value = Integer.parseInt(keyVals[1]);
                } catch (NumberFormatException ignored) { }
                String entryKey = keyVals[0];
                // A switch on a String compares with equals, so keys must match exactly. EQ_BAND&n
                // entries do not equal EQ and fall through to default.
                switch(entryKey) {
                    case STEREOENHANCER_WIDTH_KEY:
                        // setProgress clamps to the slider's range, so a stored value outside it
                        // is cut to the nearest bound.
                        stereoEnhancerWidth.setProgress(value);
                        break;
                    // reverb
                    case REVERB_ROOM_KEY:
                        reverbRoom.setProgress(value);
                        break;
                    case REVERB_MIX_KEY:
                        reverbMix.setProgress(value);
                        break;
                    // compressor
                    case COMPRESSOR_THRESHOLD_KEY:
                        compressorThres.setProgress(value);
                        break;
                    case COMPRESSOR_GAIN_KEY:
                        compressorGain.setProgress(value);
                        break;
                    case COMPRESSOR_RATIO_KEY:
                        compressorRatio.setProgress(value);
                        break;
                    // echo
                    case ECHO_DELAY_KEY:
                        echoDelay.setProgress(value);
                        break;
                    case ECHO_MIX_KEY:
                        echoMix.setProgress(value);
                        break;
                    // phaser
                    case PHASER_RANGE_KEY:
                        phaserRange.setProgress(value);
                        break;
                    case PHASER_FREQ_KEY:
                        phaserFreq.setProgress(value);
                        break;
                    case PHASER_MIX_KEY:
                        phaserMix.setProgress(value);
                        break;
                    // cycore bassboost
                    case BASSBOOST_DEPTH_KEY:
                        cycoreDepth.setProgress(value);
                        break;
                    case DYNAMICAMP_RATIO_KEY:
                        dynamicAmpRatio.setProgress(value);
                        break;
                    case DYNAMICAMP_GAIN_KEY:
                        dynamicAmpGain.setProgress(value);
                        break;
                    // chorus
                    case CHORUS_MIX_KEY:
                        chorusMix.setProgress(value);
                        break;
                    case CHORUS_RATE_KEY:
                        chorusRate.setProgress(value);
                        break;
                    // wah
                    case WAH_RATE_KEY:
                        wahRate.setProgress(value);
                        break;
                    case WAH_RANGE_KEY:
                        wahRange.setProgress(value);
                        break;
                    case WAH_FREQ_KEY:
                        wahFreq.setProgress(value);
                        break;
                    case WAH_MIX_KEY:
                        wahMix.setProgress(value);
                        break;
                    // enable/disable fxs
                    case EQ_KEY:
                            // A switch whose state changes fires its listener, which calls
                            // enableFx for that effect.
                            peakeqSwitch.setChecked(Boolean.parseBoolean(keyVals[1]));
                        break;
                    case STEREO_ENHANCER_KEY:
                            stereoEnhancerSwitch.setChecked(Boolean.parseBoolean(keyVals[1]));
                        break;
                    case PSI_BOOST_KEY:
                            psiBoostSwitch.setChecked(Boolean.parseBoolean(keyVals[1]));
                        break;
                    case CYCORE_BASSBOOST_KEY:
                            cycoreBassboostSwitch.setChecked(Boolean.parseBoolean(keyVals[1]));
                        break;
                    case DYNAMIC_AMP_KEY:
                            dynamicAmpSwitch.setChecked(Boolean.parseBoolean(keyVals[1]));
                        break;
                    case COMPRESSOR_KEY:
                            compressorSwitch.setChecked(Boolean.parseBoolean(keyVals[1]));
                        break;
                    case REVERB_KEY:
                            reverbSwitch.setChecked(Boolean.parseBoolean(keyVals[1]));
                        break;
                    case CHORUS_KEY:
                            chorusSwitch.setChecked(Boolean.parseBoolean(keyVals[1]));
                        break;
                    case ECHO_KEY:
                            echoSwitch.setChecked(Boolean.parseBoolean(keyVals[1]));
                        break;
                    case PHASER_KEY:
                            phaserSwitch.setChecked(Boolean.parseBoolean(keyVals[1]));
                        break;
                    case WAH_KEY:
                            wahSwitch.setChecked(Boolean.parseBoolean(keyVals[1]));
                        break;
                    default:
                            // Band entries are recognized by containing EQ_BAND, and the part
                            // after & is the band index, so EQ_BAND&2 selects eqBands.get(2). The
                            // index has to be below eqBands' size, which holds when the suite was
                            // saved with the same band count. A non-numeric index makes this
                            // parseInt throw NumberFormatException, which is not caught here.
                            if(entryKey.contains(EQ_BAND_KEY)) {
                                int index = Integer.parseInt(entryKey.split("&")[1]);
                                // setProgress fires the band's listener, which sends the whole
                                // gain array. invalidate then requests a redraw, and
                                // VerticalSeekBar's updateThumb is called.
                                eqBands.get(index).setProgress(value);
                                eqBands.get(index).invalidate();
                                eqBands.get(index).updateThumb();
                            }
                            break;
                }
            } else
                break;
        }
    }

    /**
     * Formats one entry as key=value, so getStr("ECHO_MIX", "30") returns ECHO_MIX=30;. Neither
     * part is escaped, so getSuite's parsing depends on keys and values free of = and ;, which
     * holds for the keys, numbers and booleans written by saveSuite.
     */
    String getStr(String key, String value) {
        return key + "=" + value + ";";
    }

    /**
     * AppThemeEngine asks for this through ATEActivityThemeCustomizer to choose the style for this
     * activity, and it is always AppThemeNormalLight.
     */
    @Override
    @StyleRes
    public int getActivityTheme() {
        return R.style.AppThemeNormalLight;
    }
}
