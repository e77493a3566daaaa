package org.obvelia.codecs;

/**
 * G.711 mu-law, computed per sample: bias 0x84, clip 32635, 3-bit segment and 4-bit mantissa,
 * all bits inverted.
 */
class G711
{
    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    // Computed directly, so there is no table to build.
    public static void init()
    {
    }

    public static void ulaw2linear(byte[] ulaw, short[] lin, int frames)
    {
	for (int i = 0; i < frames; i++) {
	    int u = ~ulaw[i] & 0xFF;
	    int exponent = (u >> 4) & 0x07;
	    int sample = ((((u & 0x0F) << 3) + BIAS) << exponent) - BIAS;
	    lin[i] = (short) ((u & 0x80) != 0 ? -sample : sample);
	}
    }

    public static void linear2ulaw(short[] lin, int offset, byte[] ulaw, int frames)
    {
	for (int i = 0; i < frames; i++) {
	    int pcm = lin[offset + i];
	    int sign = 0;
	    if (pcm < 0) {
		sign = 0x80;
		pcm = -pcm;
	    }
	    if (pcm > CLIP)
		pcm = CLIP;
	    pcm += BIAS;
	    // 段号：0x4000 往下找最高位
	    int exponent = 7;
	    for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1)
		exponent--;
	    int mantissa = (pcm >> (exponent + 3)) & 0x0F;
	    ulaw[i] = (byte) ~(sign | (exponent << 4) | mantissa);
	}
    }
}
