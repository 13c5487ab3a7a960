// Stand-in for the BASS audio library (com.un4seen.bass): it is native and no registry serves it.
// Here it is the device and the renderer: it decodes RIFF WAV files (PCM 16-bit, 32-bit float) to
// float samples, advances the sources of a playing mixer with the wall clock, keeps volume and pan,
// BASS_FX parameter sets (their sounds are not computed) and DSP callbacks per channel, and renders
// the mix for BASS_ChannelGetData's FFT. BASSmix and the add-on decoders delegate to it.
package com.un4seen.bass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BASS {

    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_SAMPLE_FLOAT = 256;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_CONFIG_FLOATDSP = 25;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_ATTRIB_PAN = 3;
    public static final int BASS_DATA_FFT1024 = 0x80000002;

    // BASS error codes used here
    static final int ERROR_FILEOPEN = 2, ERROR_HANDLE = 5, ERROR_POSITION = 7, ERROR_ALREADY = 14,
            ERROR_ILLTYPE = 19, ERROR_ILLPARAM = 20, ERROR_NOPLAY = 24, ERROR_NOTAVAIL = 37,
            ERROR_DECODE = 38, ERROR_FILEFORM = 41;

    public interface DSPPROC {
        void DSPPROC(int handle, int channel, ByteBuffer buffer, int length, Object user);
    }

    public static class BASS_INFO {
        public int latency;
    }

    public static class BASS_CHANNELINFO {
        public int chans;
    }

    /** A volume or pan value, sliding linearly over time after a slide call. */
    private static class Attrib {
        float from, to;
        long start, time;

        Attrib(float value) {
            from = to = value;
        }

        float get(long now) {
            return time <= 0 || now >= start + time ? to : from + (to - from) * (now - start) / time;
        }

        void set(float value, long now, int ms) {
            from = get(now);
            to = value;
            start = now;
            time = ms;
        }
    }

    private static class Dsp {
        int handle, priority;
        DSPPROC proc;
        Object user;
    }

    private static class Fx {
        int channel;
        // stored public fields, keyed by lBand (0 for parameter classes without bands)
        final Map<Object, Map<String, Object>> bands = new HashMap<>();
    }

    /** A decode stream (samples set) or a mixer (samples null). */
    private static class Channel {
        int handle, rate, chans;
        float[] samples;
        double frame;               // a stream's position in frames
        Channel mixer;              // the mixer a stream was added to
        final List<Channel> sources = new ArrayList<>();
        boolean playing;
        long tick;                  // a playing mixer's last clock reading (ns)
        final Attrib vol = new Attrib(1), pan = new Attrib(0);
        final List<Dsp> dsps = new ArrayList<>();

        int frames() {
            return samples.length / chans;
        }
    }

    private static final int FFT_SIZE = 1024;
    private static final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> 0);
    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static final Map<Integer, Fx> fxs = new HashMap<>();
    private static int nextHandle = 1;

    /** Records the error code of this thread's last failure and returns 0. */
    static int fail(int code) {
        error.set(code);
        return 0;
    }

    private static boolean no(int code) {
        fail(code);
        return false;
    }

    private static long nowMs() {
        return System.nanoTime() / 1000000;
    }

    private static Channel channel(int handle) {
        Channel c = channels.get(handle);
        if (c == null) {
            fail(ERROR_HANDLE);
        }
        return c;
    }

    private static Channel stream(int handle) {
        Channel c = channel(handle);
        if (c != null && c.samples == null) {
            fail(ERROR_NOTAVAIL);
            return null;
        }
        return c;
    }

    private static Channel mixer(int handle) {
        Channel c = channel(handle);
        if (c != null && c.samples != null) {
            fail(ERROR_DECODE);
            return null;
        }
        return c;
    }

    private static Channel add(Channel c) {
        c.handle = nextHandle++;
        channels.put(c.handle, c);
        return c;
    }

    /** Advances the sources of playing mixers to the wall clock, each up to its length. */
    private static void sync() {
        // Sources advance with the wall clock, not with what the mixer has rendered, so positions
        // move with no output and no buffering delay.
        long now = System.nanoTime();
        for (Channel m : channels.values()) {
            if (m.playing) {
                double seconds = (now - m.tick) / 1e9;
                m.tick = now;
                for (Channel s : m.sources) {
                    s.frame = Math.min(s.frames(), s.frame + seconds * s.rate);
                }
            }
        }
    }

    /**
     * Always succeeds and opens no device; the real BASS_Init fails with BASS_ERROR_ALREADY on a
     * second call and can fail for a missing device.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        return true;
    }

    /**
     * The option and value are ignored and true is always returned, where the real call fails for
     * an unknown option.
     */
    public static boolean BASS_SetConfig(int option, int value) {
        return true;
    }

    public static boolean BASS_GetInfo(BASS_INFO info) {
        // Only latency is filled, always with 10; the real BASS_INFO has many more fields taken
        // from the device.
        info.latency = 10;
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return error.get();
    }

    /** Opens a RIFF WAV file whole (offset and length are not used) as a float stream. */
    public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(file));
        } catch (Exception e) {
            return fail(ERROR_FILEOPEN);
        }
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // "RIFF" and "WAVE"
        if (data.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
            return fail(ERROR_FILEFORM);
        }
        int format = 0, chans = 0, rate = 0, bits = 0, pos = 12;
        while (pos + 8 <= data.length) {
            int id = b.getInt(pos), body = pos + 8;
            long size = b.getInt(pos + 4) & 0xffffffffL;
            if (id == 0x20746d66 && body + 16 <= data.length) { // "fmt "
                format = b.getShort(body) & 0xffff;
                chans = b.getShort(body + 2);
                rate = b.getInt(body + 4);
                bits = b.getShort(body + 14);
                if (format == 0xfffe && body + 26 <= data.length) {
                    format = b.getShort(body + 24) & 0xffff; // WAVE_FORMAT_EXTENSIBLE's sub-format
                }
            } else if (id == 0x61746164 && chans > 0) { // "data"
                boolean pcm16 = format == 1 && bits == 16, float32 = format == 3 && bits == 32;
                if (!pcm16 && !float32 || rate <= 0) {
                    return fail(ERROR_FILEFORM);
                }
                int n = (int) (Math.min(size, data.length - body) / (bits / 8)) / chans * chans;
                Channel c = new Channel();
                c.rate = rate;
                c.chans = chans;
                c.samples = new float[n];
                for (int i = 0; i < n; i++) {
                    c.samples[i] = pcm16 ? b.getShort(body + 2 * i) / 32768f : b.getFloat(body + 4 * i);
                }
                return add(c).handle;
            }
            pos = (int) Math.min(data.length, body + size + (size & 1));
        }
        return fail(ERROR_FILEFORM);
    }

    static synchronized int mixerCreate(int freq, int chans) {
        Channel m = new Channel();
        m.rate = freq;
        m.chans = chans;
        return add(m).handle;
    }

    static synchronized boolean mixerAdd(int handle, int channel) {
        sync();
        Channel m = mixer(handle), s = m == null ? null : stream(channel);
        if (s == null) {
            return false;
        }
        if (s.mixer != null) {
            return no(ERROR_ALREADY);
        }
        s.mixer = m;
        m.sources.add(s);
        return true;
    }

    /** Frees a stream or mixer with its FX and DSPs; a freed mixer's sources stay. */
    public static synchronized boolean BASS_StreamFree(int handle) {
        Channel c = channel(handle);
        if (c == null) {
            return false;
        }
        sync();
        channels.remove(handle);
        if (c.mixer != null) {
            c.mixer.sources.remove(c);
        }
        for (Channel s : c.sources) {
            s.mixer = null;
        }
        fxs.values().removeIf(f -> f.channel == handle);
        return true;
    }

    /** The channel count of a stream or mixer. */
    public static synchronized boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        // Only chans is filled; the real call also fills the frequency, flags and type.
        Channel c = channel(handle);
        if (c == null) {
            return false;
        }
        info.chans = c.chans;
        return true;
    }

    /** A stream's length in bytes (only BASS_POS_BYTE is used). */
    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        // The mode is ignored, so every mode answers in bytes.
        Channel s = stream(handle);
        return s == null ? -1 : s.samples.length * 4L;
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        sync();
        Channel s = stream(handle);
        return s == null ? -1 : (long) s.frame * s.chans * 4L;
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        sync();
        Channel s = stream(handle);
        if (s == null) {
            return false;
        }
        if (pos < 0 || pos > s.samples.length * 4L) {
            return no(ERROR_POSITION);
        }
        s.frame = pos / (s.chans * 4L);
        return true;
    }

    public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Channel c = channel(handle);
        return c == null ? -1 : pos / (c.rate * c.chans * 4.0);
    }

    public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Channel c = channel(handle);
        return c == null ? -1 : (long) (pos * c.rate) * c.chans * 4L;
    }

    /** Plays a mixer; decode streams cannot play on their own. */
    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        sync();
        // A stream always fails here, even one made without BASS_STREAM_DECODE, which real BASS
        // plays on its own.
        Channel m = mixer(handle);
        if (m == null) {
            return false;
        }
        m.playing = true;
        m.tick = System.nanoTime();
        return true;
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        sync();
        Channel m = mixer(handle);
        if (m == null) {
            return false;
        }
        if (!m.playing) {
            return no(ERROR_NOPLAY);
        }
        m.playing = false;
        return true;
    }

    public static synchronized boolean BASS_ChannelStop(int handle) {
        sync();
        Channel m = mixer(handle);
        if (m == null) {
            return false;
        }
        m.playing = false;
        return true;
    }

    private static Attrib attrib(int handle, int attrib) {
        Channel c = channel(handle);
        if (c == null) {
            return null;
        }
        // Only volume and pan exist here; other attributes that real BASS supports, such as
        // frequency, fail with the illegal-type error.
        if (attrib != BASS_ATTRIB_VOL && attrib != BASS_ATTRIB_PAN) {
            fail(ERROR_ILLTYPE);
            return null;
        }
        return attrib == BASS_ATTRIB_VOL ? c.vol : c.pan;
    }

    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Attrib a = attrib(handle, attrib);
        if (a != null) {
            a.set(value, nowMs(), 0);
        }
        return a != null;
    }

    public static synchronized boolean BASS_ChannelSlideAttribute(int handle, int attrib, float value, int time) {
        Attrib a = attrib(handle, attrib);
        if (a != null) {
            a.set(value, nowMs(), time);
        }
        return a != null;
    }

    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        if (channel(handle) == null) {
            return 0;
        }
        // Any type is accepted and the priority is dropped: the effect only stores parameters and
        // never alters the sound, and an unknown type does not fail as it does in real BASS.
        Fx f = new Fx();
        f.channel = handle;
        int h = nextHandle++;
        fxs.put(h, f);
        return h;
    }

    public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Fx f = fxs.get(fx);
        if (f == null || f.channel != handle) {
            return no(ERROR_HANDLE);
        }
        fxs.remove(fx);
        return true;
    }

    private static Map<String, Object> band(Fx f, Object params) throws IllegalAccessException {
        Object key = 0;
        try {
            key = params.getClass().getField("lBand").get(params);
        } catch (NoSuchFieldException ignored) {
        }
        return f.bands.computeIfAbsent(key, k -> new HashMap<>());
    }

    /** Copies the values last set (for the object's lBand) into the object's public fields. */
    public static synchronized boolean BASS_FXGetParameters(int handle, Object params) {
        Fx f = fxs.get(handle);
        if (f == null) {
            return no(ERROR_HANDLE);
        }
        try {
            for (Map.Entry<String, Object> e : band(f, params).entrySet()) {
                params.getClass().getField(e.getKey()).set(params, e.getValue());
            }
        } catch (ReflectiveOperationException e) {
            return no(ERROR_ILLPARAM);
        }
        return true;
    }

    public static synchronized boolean BASS_FXSetParameters(int handle, Object params) {
        Fx f = fxs.get(handle);
        if (f == null) {
            return no(ERROR_HANDLE);
        }
        try {
            Map<String, Object> values = band(f, params);
            for (Field field : params.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    values.put(field.getName(), field.get(params));
                }
            }
        } catch (IllegalAccessException e) {
            return no(ERROR_ILLPARAM);
        }
        return true;
    }

    /** Adds a DSP; higher priorities run first, equal ones in the order they were set. */
    public static synchronized int BASS_ChannelSetDSP(int handle, DSPPROC proc, Object user, int priority) {
        Channel c = channel(handle);
        if (c == null) {
            return 0;
        }
        Dsp d = new Dsp();
        d.handle = nextHandle++;
        d.proc = proc;
        d.user = user;
        d.priority = priority;
        c.dsps.add(d);
        c.dsps.sort((a, b) -> Integer.compare(b.priority, a.priority));
        return d.handle;
    }

    public static synchronized boolean BASS_ChannelRemoveDSP(int handle, int dsp) {
        Channel c = channel(handle);
        if (c == null) {
            return false;
        }
        return c.dsps.removeIf(d -> d.handle == dsp) || no(ERROR_HANDLE);
    }

    /** Passes interleaved float samples through a channel's DSPs in a little-endian direct buffer. */
    private static void runDsps(Channel c, float[] samples) {
        // DSPs run only when BASS_ChannelGetData renders, on the frames it reads, not continuously
        // during playback as in real BASS.
        if (c.dsps.isEmpty()) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(samples.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asFloatBuffer().put(samples);
        for (Dsp d : new ArrayList<>(c.dsps)) {
            buffer.clear();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            d.proc.DSPPROC(d.handle, c.handle, buffer, samples.length * 4, d.user);
        }
        buffer.clear();
        buffer.order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(samples);
    }

    /** Pan gain of output channel ch: pan < 0 lowers the right (1), pan > 0 the left (0). */
    private static float panGain(float pan, int ch) {
        return ch == 0 ? Math.min(1, 1 - pan) : ch == 1 ? Math.min(1, 1 + pan) : 1;
    }

    /**
     * Renders the next 1024 frames of a mixer at its sources' positions (sources' channels on the
     * mixer's first channels, mono on the first two) and writes the 512 FFT magnitudes of their
     * mono mix as little-endian floats (a full-scale sine gives about 1). Returns the bytes written.
     */
    public static synchronized int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        sync();
        Channel m = mixer(handle);
        if (m == null) {
            return -1;
        }
        // Only FFT1024 is served; real BASS also returns raw sample data and other FFT sizes,
        // which fail here.
        if (length != BASS_DATA_FFT1024) {
            fail(ERROR_ILLPARAM);
            return -1;
        }
        long now = nowMs();
        int mc = m.chans, used = 1;
        float[] mix = new float[FFT_SIZE * mc];
        for (Channel s : m.sources) {
            int c = s.chans, from = (int) s.frame, n = Math.min(FFT_SIZE, s.frames() - from);
            if (n <= 0) {
                continue;
            }
            float[] d = Arrays.copyOfRange(s.samples, from * c, (from + n) * c);
            runDsps(s, d);
            float vol = s.vol.get(now), pan = s.pan.get(now);
            int outs = Math.min(c == 1 ? 2 : c, mc);
            used = Math.max(used, outs);
            for (int f = 0; f < n; f++) {
                for (int o = 0; o < outs; o++) {
                    mix[f * mc + o] += d[f * c + (c == 1 ? 0 : o)] * vol * panGain(pan, o);
                }
            }
        }
        runDsps(m, mix);
        float vol = m.vol.get(now), pan = m.pan.get(now);
        float[] mono = new float[FFT_SIZE];
        for (int f = 0; f < FFT_SIZE; f++) {
            for (int o = 0; o < used; o++) {
                mono[f] += mix[f * mc + o] * vol * panGain(pan, o) / used;
            }
        }
        buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().put(fft(mono));
        return FFT_SIZE * 2;
    }

    /** Hann-windowed DFT magnitudes of the first half of the bins. */
    private static float[] fft(float[] x) {
        int n = x.length;
        double[] cos = new double[n], sin = new double[n], w = new double[n];
        for (int i = 0; i < n; i++) {
            cos[i] = Math.cos(2 * Math.PI * i / n);
            sin[i] = Math.sin(2 * Math.PI * i / n);
            w[i] = x[i] * (0.5 - 0.5 * cos[i]);
        }
        float[] out = new float[n / 2];
        for (int k = 0; k < n / 2; k++) {
            double re = 0, im = 0;
            for (int i = 0; i < n; i++) {
                int j = k * i % n;
                re += w[i] * cos[j];
                im -= w[i] * sin[j];
            }
            out[k] = (float) (Math.hypot(re, im) * (k == 0 ? 2 : 4) / n);
        }
        return out;
    }
}
