package com.gartera.callback;

import com.gartera.bean.response.UserAgentResponse;
import com.gartera.bean.response.UserContactList;

import java.util.List;

/**
 * Callback contract for user contact information.
 */
public interface UserContactContract {

    /**
     * Callback for user contact information.
     */
    interface UserContactCallback extends BaseCallback {

        /** Called when contact data is loading. */
        void onLoading();

        /**
         * Called when an error occurs.
         *
         * @param code error code
         */
        void onErrorCode(int code);

        /**
         * Called when the toggle state changes.
         *
         * @param flag new state
         */
        void onToggle(boolean flag);

        /**
         * Called when agent data is loaded.
         *
         * @param response agent response
         */
        void onAgentLoaded(UserAgentResponse response);

        /**
         * Called with a message.
         *
         * @param msg message text
         */
        void onMessage(String msg);

        /**
         * Called when the count changes.
         *
         * @param count new count
         */
        void onCountChanged(int count);

        /**
         * Called when the contact list is loaded.
         *
         * @param list list of user contact items
         */
        void onContactsLoaded(List<UserContactList> list);
    }
}
