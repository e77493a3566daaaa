package org.obvelia.codecs;

/**
 * A voice codec: 16-bit linear samples to and from encoded bytes.
 */
public interface Codec
{
    void init();

    int decode(byte[] in, short[] lin, int size);

    int encode(short[] lin, int offset, byte[] out, int size);

    void close();
}
