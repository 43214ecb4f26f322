/*
 * Single callback that receives the player's current playback position.
 */
package com.gartera.player;

public interface ProgressListener {
    void onProgress(int currentPosition);
}
