/*
 * Five callbacks covering a missing video, the start and end of playback, and whether enough of
 * the video was watched.
 */
package com.dorrinex.lib.vungle;

/**
 * Hears the videos played through DorrinexVungle.
 */
public interface IVungleListener {
    
    public void onNoVideoAvailable();
    
    public void onVideoStart();
    
    public void onVideoEnd();
    
    /**
     * @param   watched                                 true when the watched part of the video reaches VungleConsts.MIN_LENGTH_TO_WATCH.
     */
    public void onVideoWatched(boolean watched);
    
}
