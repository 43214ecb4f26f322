package com.gartera.callback;

import com.gartera.bean.response.bean.TvChannelBean;

/**
 * Callback contract for TV channel interactions.
 */
public interface TvChannelContract {

    /**
     * Callback for channel list events.
     */
    interface TvChannelCallback extends BaseCallback {

        /** Called when the channel list needs to be refreshed. */
        void onRefreshChannels();

        /**
         * Called when a channel is selected at the given position.
         *
         * @param position index of the selected channel
         */
        void onChannelSelected(int position);
    }

    /**
     * Listener for channel interactions.
     */
    interface TvChannelListener {

        /**
         * Called when a channel is clicked.
         *
         * @param channel the clicked channel data
         */
        void onChannelClick(TvChannelBean channel);

        /**
         * Called when a channel receives focus.
         *
         * @param channel the focused channel data
         */
        void onChannelFocus(TvChannelBean channel);

        /**
         * Called to play the channel.
         *
         * @param channel the channel to play
         */
        void onChannelPlay(TvChannelBean channel);

        /**
         * Called when a channel's favorite status is toggled.
         *
         * @param channel the channel whose favorite state changed
         */
        void onChannelFavorite(TvChannelBean channel);
    }
}
