// Stand-in for the OmniConfig SDK's OmniCrypt: XOR with the phrase given to setPhase, cycled over the data.
package com.montage.omnicfgprivatelib.utils;

public class OmniCrypt {
    private static final OmniCrypt INSTANCE = new OmniCrypt();
    private volatile byte[] phase = new byte[0];

    public static OmniCrypt getInstance() {
        return INSTANCE;
    }

    public void setPhase(byte[] phase) {
        this.phase = phase == null ? new byte[0] : phase.clone();
    }

    /** Returns data XORed with the phrase (unchanged when no phrase is set). */
    public byte[] encrypt(byte[] data) {
        byte[] p = phase, out = data.clone();
        for (int i = 0; p.length > 0 && i < out.length; i++) out[i] ^= p[i % p.length];
        return out;
    }
}
