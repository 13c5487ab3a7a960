/*
 * Plays generated WAV tones through the process-wide SynchrotonePlayer and checks the mix by
 * reading the BASS FFT of the player's stream. setUp pauses the player and resets volume, pan and
 * every effect to off and INSERT, because the singleton keeps these across tests. Each test that
 * enables an effect disables it again in a finally block. Tones sit on exact FFT bin centres, so
 * one bin carries the tone's level. level compares that bin before and after an effect or routing
 * change.
 */
package com.cyretro.synchrotone.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;

import com.cyretro.synchrotone.TestWavs;
import com.cyretro.synchrotone.core.fx.BaseFx;
import com.cyretro.synchrotone.core.fx.BassBoost;
import com.cyretro.synchrotone.core.fx.StereoEnhancer;
import com.cyretro.synchrotone.core.fx.ThreeBandEq;
import com.cyretro.synchrotone.models.AudioFxPosition;
import com.cyretro.synchrotone.models.AudioFxType;
import com.un4seen.bass.BASS;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SynchrotonePlayerTest {

    // Frequencies on FFT bins (bin k is k * 44100 / 1024 Hz), so a block holds whole periods.
    private static final double LOW = 43.07, MID = 990.53, HIGH = 9991.41;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SynchrotonePlayer player;

    @Before
    public void setUp() {
        // One player per process, as MultiPlayer gets it: hold the mix and reset what tests change.
        player = SynchrotonePlayer.getInstance(RuntimeEnvironment.getApplication());
        player.pause();
        player.setVolume(1);
        player.setPan(0);
        // getFx returns null for types the player has no effect for, and those are skipped. The
        // rest go back to disabled and INSERT, so a SEND left by one test cannot split the volume
        // in the next.
        for (AudioFxType type : AudioFxType.values()) {
            BaseFx fx = player.getFx(type);
            if (fx != null) {
                fx.setEnabled(false);
                player.setAudioFxPosition(type, AudioFxPosition.INSERT);
            }
        }
    }

    private void open(File file) {
        player.setPath(file.getPath());
        player.open();
    }

    private File tone(String name, double frequency, int channels) throws Exception {
        return TestWavs.sine(tmp.newFile(name), 2, frequency, channels);
    }

    /** The FFT magnitude at a frequency, as MusicService.getFFT reads the mix (after a few blocks, so filters settle). */
    private float level(double frequency) {
        // BASS_DATA_FFT1024 yields 512 floats, which is 2048 bytes. Little-endian order makes the
        // float view read the values as BASS writes them.
        ByteBuffer buffer = ByteBuffer.allocateDirect(2048).order(ByteOrder.LITTLE_ENDIAN);
        float[] fft = new float[512];
        // Only the result of the last of the eight calls is kept.
        for (int i = 0; i < 8; i++) {
            BASS.BASS_ChannelGetData(player.getStreamHandle(), buffer, BASS.BASS_DATA_FFT1024);
        }
        buffer.asFloatBuffer().get(fft);
        // With the 44100 Hz rate the bin comment assumes, HIGH maps to round(9991.41 * 1024 /
        // 44100) = 232 and LOW to 1.
        return fft[(int) Math.round(frequency * 1024 / TestWavs.RATE)];
    }

    @Test
    public void playsAShortTrackToItsEnd() throws Exception {
        CountDownLatch ended = new CountDownLatch(1);
        PropertyChangeListener listener = event -> {
            if (EVENTS.TRACK_ENDED.equals(event.getPropertyName())) {
                ended.countDown();
            }
        };
        player.addPropertyChangeListener(listener);
        try {
            open(TestWavs.sine(tmp.newFile("short.wav"), 1, MID, 2));
            // A one-second tone must report 1000 ms, within 1 ms, and start at position 0.
            assertEquals(1000, player.getDuration(), 1);
            assertEquals(0, player.getPosition(), 1);
            player.play();
            // After 300 ms of playback the position must be past 100 ms but short of the end,
            // which shows it advances without having finished.
            Thread.sleep(300);
            double position = player.getPosition();
            assertTrue("position " + position, position > 100 && position < 1000);
            // The latch lets the test wait up to five seconds for TRACK_ENDED. After it, the
            // position must sit at the track's end.
            assertTrue(ended.await(5, TimeUnit.SECONDS));
            assertEquals(1000, player.getPosition(), 1);
        } finally {
            // The player outlives this test, so its listener and playback are removed even when an
            // assert fails.
            player.removePropertyChangeListener(listener);
            player.pause();
        }
    }

    @Test
    public void effectEnabledWithoutTrackAppliesOnceOneOpensAndOnTheNext() throws Exception {
        File high = tone("high.wav", HIGH, 1);
        open(high);
        // Level with every effect off, the baseline for the 0.3 and 0.5 thresholds below.
        float plain = level(HIGH);

        File notWav = tmp.newFile("song.mp3");
        // Text that is not a WAV file fails to open and leaves the default stream with handle 0.
        // The equalizer is then enabled while no track is loaded.
        Files.write(notWav.toPath(), "ID3 not a wave file".getBytes());
        open(notWav);
        assertEquals(0, player.getDefaultAudioStream().getStreamHandle());

        ThreeBandEq eq = (ThreeBandEq) player.getFx(AudioFxType.THREEBANDEQ);
        // A high gain of 0 removes the band that holds HIGH.
        eq.setHighGain(0);
        eq.setEnabled(true);
        try {
            open(high);
            // Below 30% of the baseline shows the equalizer was attached when this track opened,
            // and again when the next one replaced it.
            assertTrue(level(HIGH) < plain * 0.3f);
            open(tone("next.wav", HIGH, 1));
            assertTrue(level(HIGH) < plain * 0.3f);
        } finally {
            eq.setEnabled(false);
            eq.setHighGain(1);
        }
    }

    @Test
    public void sendSharesTheLevelAndInsertMutesTheEffectStream() throws Exception {
        open(tone("high.wav", HIGH, 1));
        float plain = level(HIGH);
        ThreeBandEq eq = (ThreeBandEq) player.getFx(AudioFxType.THREEBANDEQ);
        BaseFx echo = player.getFx(AudioFxType.ECHO);
        eq.setHighGain(0);
        eq.setEnabled(true);
        try {
            player.setAudioFxPosition(AudioFxType.THREEBANDEQ, AudioFxPosition.SEND);
            player.setAudioFxPosition(AudioFxType.ECHO, AudioFxPosition.SEND);
            // With two effects in SEND, three streams are heard: the main stream, the equalizer's
            // and the echo's. Each gets 1 / (1 + 2) = 1/3. Reverb stays in INSERT, so its own
            // stream is held at 0.
            assertEquals(1 / 3f, player.getDefaultAudioStream().getVolume(), 1e-6);
            assertEquals(1 / 3f, eq.getAudioStream().getVolume(), 1e-6);
            assertEquals(1 / 3f, echo.getAudioStream().getVolume(), 1e-6);
            assertEquals(0, player.getFx(AudioFxType.REVERB).getAudioStream().getVolume(), 0);
            // The main and echo streams keep the tone; only the equalizer's own third loses it.
            assertTrue(level(HIGH) > plain * 0.5f);

            player.setAudioFxPosition(AudioFxType.ECHO, AudioFxPosition.INSERT);
            player.setAudioFxPosition(AudioFxType.THREEBANDEQ, AudioFxPosition.INSERT);
            // Back in INSERT, the main stream returns to full volume and the equalizer's stream is
            // muted, so the cut applies to the whole mix again.
            assertEquals(1, player.getDefaultAudioStream().getVolume(), 1e-6);
            assertEquals(0, eq.getAudioStream().getVolume(), 0);
            assertTrue(level(HIGH) < plain * 0.3f);
        } finally {
            eq.setEnabled(false);
            eq.setHighGain(1);
        }
    }

    @Test
    public void stereoWidthZeroMovesALeftOnlyToneToTheRight() throws Exception {
        // The trailing true gives the left-only tone the test name and the pan check below rely
        // on.
        open(TestWavs.sine(tmp.newFile("left.wav"), 2, MID, 2, true));
        // Panned fully right, only the right channel is heard.
        player.setPan(1);
        // Below 0.001 confirms the right channel is silent before the enhancer is on.
        assertTrue(level(MID) < 0.001f);
        StereoEnhancer enhancer = (StereoEnhancer) player.getFx(AudioFxType.STEREOENHANCER);
        // At width 0 the channels are combined, so part of the left tone reaches the right channel
        // and the bin rises above 0.05.
        enhancer.setWidth(0);
        enhancer.setEnabled(true);
        try {
            assertTrue(level(MID) > 0.05f);
        } finally {
            enhancer.setEnabled(false);
        }
    }

    @Test
    public void threeBandEqKeepsTheChannelsApart() throws Exception {
        open(TestWavs.sine(tmp.newFile("left.wav"), 2, MID, 2, true));
        player.setPan(1);
        ThreeBandEq eq = (ThreeBandEq) player.getFx(AudioFxType.THREEBANDEQ);
        eq.setEnabled(true);
        try {
            // At unity gains the left-only tone stays out of the right channel.
            assertTrue(level(MID) < 0.001f);
        } finally {
            eq.setEnabled(false);
        }
    }

    @Test
    public void aDeviceWithoutAnOutputRateGetsAWholePlayer() throws Exception {
        // Every system-service lookup returns an AudioManager whose getProperty gives null, so the
        // player cannot read the device's output rate.
        Context noRate = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return new AudioManager(getBaseContext()) {
                    @Override
                    public String getProperty(String key) {
                        return null;
                    }
                };
            }
        };
        SynchrotonePlayer other = new SynchrotonePlayer(noRate);
        // Without a rate the player falls back to 44100 Hz and still builds its default stream and
        // its effects.
        assertEquals(44100, other.SamplingRate);
        assertNotNull(other.getDefaultAudioStream());
        assertNotNull(other.getFx(AudioFxType.BASSBOOST));
    }

    @Test
    public void firstPlayOfAStreamKeepsItsVolume() throws Exception {
        // A standalone stream, outside the player's mix, checks that the first play keeps the
        // volume set before it.
        AudioStream stream = new AudioStream();
        stream.setPath(tone("mid.wav", MID, 2).getPath());
        stream.open();
        stream.setVolume(0.5f);
        stream.play();
        assertEquals(0.5f, stream.getVolume(), 0);
    }

    @Test
    public void bassBoostRaisesTheLowEnd() throws Exception {
        open(tone("low.wav", LOW, 2));
        float plain = level(LOW);
        BassBoost boost = (BassBoost) player.getFx(AudioFxType.BASSBOOST);
        boost.setEnabled(true);
        try {
            // Enabling bass boost must raise the 43 Hz bin by more than 10% over the plain level.
            assertTrue(level(LOW) > plain * 1.1f);
        } finally {
            boost.setEnabled(false);
        }
    }
}
