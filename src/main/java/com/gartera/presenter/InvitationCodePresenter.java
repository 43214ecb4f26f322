/*
 * Drives an invitation-code screen in two steps. It first loads either a contact or the user's
 * agent. When no agent comes back it shows the input container, focuses the field and opens the
 * soft keyboard, and the user can then submit a code through bindAgent. The two replies are told
 * apart by the ids kept in agentRequestId and codeRequestId. It also watches the input field,
 * switching the toggle when the text is exactly four characters long and showing or hiding the
 * keyboard as focus changes. bindViews must run before submitCode, onClick or an agent reply that
 * shows the input, because all of these use the bound views.
 */
package com.gartera.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.UserAgentResponse;
import com.gartera.callback.UserContactContract.UserContactCallback;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.R;
import com.gartera.ui.widget.TvListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 邀请码
 */
public class InvitationCodePresenter extends BasePresenter implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Held strongly, unlike the activity, so the callback lives as long as the presenter.
     */
    private UserContactCallback listener;
    /**
     * Used only to get the input method service in bindViews.
     */
    private WeakReference<Activity> activityRef;
    private String agentRequestId;
    private String codeRequestId;
    private InputMethodManager inputMethod;
    private EditText inputView;
    private ViewGroup container;
    /**
     * Chooses getContact over getUserAgent in loadAgent.
     */
    private boolean isAgentMode = false;

    public InvitationCodePresenter(Activity activity, boolean isAgentMode, UserContactCallback listener) {
        this.isAgentMode = isAgentMode;
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    public void bindViews(EditText input, TextView confirmView, TvListView contactView, ViewGroup container) {
        this.inputView = input;
        this.container = container;
        // If the activity has already been collected, inputMethod stays null and every keyboard
        // call is skipped.
        if (activityRef.get() != null) {
            inputMethod = (InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        confirmView.setOnClickListener(this);
        this.inputView.setOnFocusChangeListener(this);
        this.inputView.addTextChangedListener(this);
    }

    public void loadAgent() {
        if(listener!= null){
            listener.onFlagChanged(true);
        }
        if (isAgentMode) {
            agentRequestId = CommonRequest.getInstance().getContact(this);
        } else {
            agentRequestId = CommonRequest.getInstance().getUserAgent(this);
        }
    }

    public void submitCode(){
        if(listener== null){
            return;
        }
        // The busy flag is raised before validation, and for an empty code isEmptyCode lowers it
        // again.
        listener.onFlagChanged(true);
        String text = inputView.getText().toString();
        if(isEmptyCode(text)){
            return;
        }
        codeRequestId = CommonRequest.getInstance().bindAgent(text,this);
    }

    /**
     * For empty text, reports the empty-code message and lowers the busy flag; listener is used
     * without a check here, so it must be non-null.
     */
    public boolean isEmptyCode(String code){
        if(TextUtils.isEmpty(code)){
            List<Integer> messageIds = new ArrayList<>();
            messageIds.add(R.string.code_invitation_code_empty);
            listener.onIdsLoaded(messageIds);
            listener.onFlagChanged(false);
            return true;
        }
        return false;
    }

    @Override
    public void onTaskSuccess(String taskKey, LicListenerResponse bean) {
        if(listener== null){
            return;
        }
        // The flag is lowered for every reply, including replies that match neither stored id.
        listener.onFlagChanged(false);
        if (taskKey.equals(agentRequestId)) {
            if (bean.isSuccess()) {
                UserAgentResponse response = bean.getDataObject(UserAgentResponse.class);
                // A missing body or a body with no agent opens the input so the user can enter a
                // code; contacts are passed on only when a body exists.
                if (response == null || response.isAgentNull()) {
                    container.setVisibility(View.VISIBLE);
                    focusAndShow(inputView);
                    if(response != null){
                        listener.onContactsLoaded(response.getContactList());
                    }
                } else {
                    listener.onAgentLoaded(response);
                }
            } else {
                listener.onErrorCode(bean.getCode());
            }
        } else if (taskKey.equals(codeRequestId)) {
            if (bean.isSuccess()) {
                // A successful bind is reported through onLoading, and a refused bind through
                // onCountChanged with the server code.
                listener.onLoading();
            } else {
               listener.onCountChanged(bean.getCode());
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int code, LicListenerResponse bean) {
        if(listener== null){
            return;
        }
        listener.onFlagChanged(false);
        if (taskId.equals(agentRequestId)) {
           // Both branches report bean.getCode() and not the code argument, so bean must be
           // non-null here.
           listener.onErrorCode(bean.getCode());
        } else if (taskId.equals(codeRequestId)) {
            listener.onCountChanged(bean.getCode());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(listener != null){
            // The toggle is true only at exactly four characters, so three or five both give
            // false.
            listener.onToggle(s.length() == 4);
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike submitCode, a click sends no request; it passes the non-empty text to onMessage.
        String text = inputView.getText().toString();
        if(isEmptyCode(text)){
            return;
        }
        if(listener != null) {
            listener.onMessage(text);
        }
    }

    private void focusAndShow(final View view) {
        view.requestFocus();
        if (inputMethod != null) {
            // SHOW_FORCED keeps the keyboard open until something hides it on purpose.
            inputMethod.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(inputMethod == null){
            return;
        }
        // Only EditText views get the keyboard: it is shown when they gain focus and hidden
        // through the view's window token when they lose it.
        if (hasFocus) {
            if (v instanceof EditText) {
                inputMethod.showSoftInput(v, 0);
            }
        } else {
            if (v instanceof EditText) {
                inputMethod.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
}
