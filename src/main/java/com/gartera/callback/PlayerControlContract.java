package com.gartera.callback;

/**
 * Callback contract for player control interactions.
 */
public interface PlayerControlContract {

    /**
     * Callback for player control interactions.
     */
    interface PlayerControlCallback extends BaseCallback {

        /**
         * Called when a seek should be performed.
         *
         * @param position target position
         */
        void onSeekTo(int position);

        /**
         * Called when the volume should be adjusted.
         *
         * @param action volume change
         */
        void onVolumeChanged(int action);

        /** Called when playback is started. */
        void onPlay();

        /** Called when playback is paused. */
        void onPause2();
    }
}
