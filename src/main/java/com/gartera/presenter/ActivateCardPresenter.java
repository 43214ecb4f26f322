/*
 * Validates a card number, sends an activation package through CommonRequest and reports the
 * outcome to a weakly held view callback. The busy flag is raised before the request is sent and
 * lowered on either reply. Replies whose id differs from the last request sent are ignored, so
 * only the newest request reaches the view.
 */
package com.gartera.presenter;

import android.text.TextUtils;

import com.gartera.bean.data.CardData;
import com.gartera.bean.response.ActivateCardResponse;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.ActivateCardCallback;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivateCardPresenter extends BasePresenter {
    /**
     * Held weakly so the presenter does not keep the view alive; each use reads it again and skips
     * the view when it has been collected.
     */
    private WeakReference<ActivateCardCallback> viewRef;
    /**
     * Id of the newest request; a new call overwrites it, so replies to earlier requests stop
     * matching.
     */
    private String pendingRequestId;

    public ActivateCardPresenter(ActivateCardCallback listener) {
        viewRef = new WeakReference<>(listener);
    }

    public void activateCard(String cardNumber) {
        List<Integer> messageIds = new ArrayList<>();
        if (TextUtils.isEmpty(cardNumber)) {
            messageIds.add(R.string.can_not_empty_activate_card);
        }
        ActivateCardCallback callback = viewRef.get();
        // Empty input reports the message id list and sends nothing.
        if (messageIds.size() > 0) {
            if (callback != null) {
                callback.onIdsLoaded(messageIds);
            }
        } else {
            if (callback != null) {
                callback.onFlagChanged(true);
            }
            CardData data = new CardData(cardNumber);
            pendingRequestId = CommonRequest.getInstance().addPackage(data, this);
        }
    }

    @Override
    public void onTaskSuccess(String requestId, LicListenerResponse bean) {
        if (requestId.equals(pendingRequestId)) {
            ActivateCardCallback callback = viewRef.get();
            if (callback != null) {
                callback.onFlagChanged(false);
                if (bean.isSuccess()) {
                    // Success passes a null response object, so the view gets no data from the
                    // reply.
                    callback.onActivateSuccess((ActivateCardResponse) null);
                } else {
                    // A reply marked unsuccessful reports its own code through the same error
                    // callback as a request failure.
                    callback.onActivateError(bean.getCode());
                }
            }
        }
    }

    @Override
    public void onTaskError(String requestId, int code, LicListenerResponse bean) {
        if (requestId.equals(pendingRequestId)) {
            ActivateCardCallback callback = viewRef.get();
            if (callback != null) {
                callback.onFlagChanged(false);
                callback.onActivateError(code);
            }
        }
    }
}
