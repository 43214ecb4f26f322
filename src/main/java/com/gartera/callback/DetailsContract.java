package com.gartera.callback;

import com.gartera.bean.response.DetailsResponse;

/**
 * Callback contract for details page events.
 */
public interface DetailsContract {

    /**
     * Callback for details page events.
     */
    interface DetailsCallback {

        /** Called when details data is loading. */
        void onLoading();

        /**
         * Called when an error occurs.
         *
         * @param code error code
         */
        void onErrorCode(int code);

        /**
         * Called when the details are loaded.
         *
         * @param statusBean details response
         */
        void onDetailsLoaded(DetailsResponse statusBean);

        /**
         * Called when the favorite status changes.
         *
         * @param isFavorited true if favorited, false if unfavorited
         * @param talking     second state flag
         */
        void onFavoriteChanged(boolean isFavorited, boolean talking);

        /**
         * Called when an episode is selected.
         *
         * @param episodeIndex episode index
         */
        void onEpisodeSelected(int episodeIndex);
    }
}
