// Stand-in for the BASS_FX add-on of the BASS audio library (native, not served by any registry).
// Only the effect parameter classes the project uses; BASS stores them per effect handle and does
// not compute the effects' sounds.
package com.un4seen.bass;

public class BASS_FX {

    public static class BASS_BFX_ECHO3 {
        public float fDryMix, fWetMix, fDelay;
        public int lChannel;
    }

    public static class BASS_BFX_PEAKEQ {
        public int lBand;
        public float fBandwidth, fQ, fCenter, fGain;
        public int lChannel;
    }

    public static class BASS_BFX_PHASER {
        public float fDryMix, fWetMix, fFeedback, fRate, fRange, fFreq;
        public int lChannel;
    }

    public static class BASS_BFX_FREEVERB {
        public float fDryMix, fWetMix, fRoomSize, fDamp, fWidth;
        public int lMode, lChannel;
    }

    public static class BASS_BFX_AUTOWAH {
        public float fDryMix, fWetMix, fFeedback, fRate, fRange, fFreq;
        public int lChannel;
    }

    public static class BASS_BFX_CHORUS {
        public float fDryMix, fWetMix, fFeedback, fMinSweep, fMaxSweep, fRate;
        public int lChannel;
    }

    public static class BASS_BFX_COMPRESSOR2 {
        public float fGain, fThreshold, fRatio, fAttack, fRelease;
        public int lChannel;
    }

    public static class BASS_BFX_DAMP {
        public float fTarget, fQuiet, fRate, fGain, fDelay;
        public int lChannel;
    }
}
