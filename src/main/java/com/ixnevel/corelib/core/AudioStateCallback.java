package com.ixnevel.corelib.core;

/**
 * What the shared player reports about the audio it plays.
 */
public interface AudioStateCallback {
    void audioPlayComplete();

    void audioPlayError();

    /**
     * The length of the audio, in ms, once it is ready to play.
     */
    void audioUrlDuration(long duration);
}
