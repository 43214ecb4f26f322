package com.gartera.callback;

import com.gartera.bean.response.bean.RechargeBean;

/**
 * Callback contract for recharge processing.
 */
public interface RechargeContract {

    /**
     * Callback for recharge processing.
     */
    interface RechargeCallback {

        /**
         * Called when recharge succeeds.
         *
         * @param rechargeBean recharge result
         */
        void onRechargeSuccess(RechargeBean rechargeBean);

        /**
         * Called when recharge fails.
         *
         * @param code error code
         */
        void onError(int code);
    }
}
