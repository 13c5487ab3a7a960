/*
 * Writes a canonical 44-byte WAV header followed by interleaved little-endian 16-bit samples into
 * one buffer. It then saves the buffer in a single write, replacing the file's contents.
 */
package com.cyretro.synchrotone;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Writes short 16-bit PCM WAV files for tests. */
public final class TestWavs {

    public static final int RATE = 44100;

    private TestWavs() {
    }

    /** A sine of the given frequency at half of full scale in every channel. */
    public static File sine(File file, double seconds, double frequency, int channels) throws IOException {
        return sine(file, seconds, frequency, channels, false);
    }

    /** As above; with firstChannelOnly the other channels are silent. */
    public static File sine(File file, double seconds, double frequency, int channels,
                            boolean firstChannelOnly) throws IOException {
        // One second gives 44100 frames, and in mono 88200 data bytes; fractional frames are
        // truncated toward zero.
        int frames = (int) (seconds * RATE), bytes = frames * channels * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data. The byte rate and block align follow from 2 bytes per sample per channel.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(RATE).putInt(RATE * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
        for (int i = 0; i < frames; i++) {
            // 16384 is half of the 32768 range of a 16-bit sample, so the peak cannot clip.
            short s = (short) (16384 * Math.sin(2 * Math.PI * frequency * i / RATE));
            for (int c = 0; c < channels; c++) {
                b.putShort(c == 0 || !firstChannelOnly ? s : 0);
            }
        }
        Files.write(file.toPath(), b.array());
        return file;
    }
}
