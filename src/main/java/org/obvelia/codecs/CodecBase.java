package org.obvelia.codecs;

/**
 * Names and settings every codec sets in its constructor.
 */
class CodecBase
{
    protected String CODEC_NAME;
    protected String CODEC_USER_NAME;
    protected String CODEC_DESCRIPTION;
    protected int CODEC_NUMBER;
    protected String CODEC_DEFAULT_SETTING;

    /**
     * The codecs here are plain Java, so there is no native library to load.
     */
    void load()
    {
    }
}
