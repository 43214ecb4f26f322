/*
 * Playback event callbacks covering buffering, progress within a loop count, duration, start,
 * selection, player readiness, seeking, play-state changes and stop.
 */
package com.gartera.ui.listener;

import android.media.MediaPlayer;

public interface OnPlayerEventListener {

    void onBufferChanged(long percent);

    void onProgress(int index, int maxLoop, long progress);

    void onDurationChanged(long progress);

    void onStart();

    void onSelect(int index);

    void onMediaPlayerReady(MediaPlayer mediaPlayer);

    void onSeek(long time);

    void onPlayStateChanged(int playType, boolean isPlaying, long seek);

    void onStop();
}
