/*
 * Exposes G711 mu-law conversion as the PCMU codec. The constructor sets the name, description,
 * number 0 and default setting before load runs. decode and encode convert size samples and report
 * size as their result.
 */
package org.obvelia.codecs;

class ulaw extends CodecBase implements Codec
{
    ulaw()
    {
	CODEC_NAME = "PCMU";
	CODEC_USER_NAME = "PCMU";
	CODEC_DESCRIPTION = "64kbit";
	CODEC_NUMBER = 0;
	CODEC_DEFAULT_SETTING = "never";
	load();
    }
    
    public void init()
    {
	G711.init();
    }
    
    public int decode(byte[] in, short[] lin,int size)
    {
	G711.ulaw2linear(in, lin,size);
	return size;
    }
    
    public int encode(short[] lin, int offset, byte[] out, int size)
    {
	G711.linear2ulaw(lin, offset, out,size);
	return size;
    }
    
    public void close()
    {
    }
}
