/*
 * Shows agent details and contact pages, and lets the user submit a code typed into the add field,
 * all driven by an InvitationCodePresenter that reports back through the UserContactCallback
 * methods here. onCreate reads the "isAes" extra, gives the presenter the add and info views,
 * hides most of them and asks it to load the agent. onAgentLoaded fills a one-row info list and
 * passes the agent's contacts to onContactsLoaded, which builds one AgentFragment page per
 * contact. A code goes through a confirm dialog that calls presenter.submitCode, and failures come
 * back either as dialogs or as inline error text under the add field.
 */
package com.gartera.mould.phone.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartera.bean.PhonePersonalBean;
import com.gartera.bean.response.UserAgentResponse;
import com.gartera.bean.response.UserContactList;
import com.gartera.callback.UserContactContract;
import com.gartera.fragment.AgentFragment;
import com.gartera.presenter.InvitationCodePresenter;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.ErrorMessages;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.AskDialog;
import com.gartera.mould.phone.activity.PhoneBaseActivity;
import com.gartera.mould.phone.adapter.AgentAdapter;
import com.gartera.mould.phone.adapter.PersonalAdapter;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.ui.widget.TvListView;

import java.util.ArrayList;
import java.util.List;

public class PhoneAgentActivity extends PhoneBaseActivity implements UserContactContract.UserContactCallback {

    private TitleView       titleView;

    private LinearLayout    addRoot;
    private EditText        addEdit;
    private TextView        addErrorText;
    private TextView        addButton;

    private TvListView      infoList;

    private LinearLayout    pagerRoot;
    private ImageView       pagerLeft;
    private ImageView       pagerRight;
    private ViewPager       pagerContent;

    private AgentAdapter    agentAdapter;
    private PersonalAdapter infoAdapter;

    /**
     * Created on the first contacts load and later cleared and refilled, so the AgentAdapter keeps
     * reading the same list instance.
     */
    private List<Fragment>           fragments;
    /**
     * Created on the first agent load and later cleared and refilled, so the PersonalAdapter keeps
     * reading the same list instance.
     */
    private List<PhonePersonalBean>  personalBeans;

    private InvitationCodePresenter presenter;

    /**
     * Position id for the next info row; reset to 0 on each agent load and incremented by
     * addPersonalItem.
     */
    private int beanIndex;

    /**
     * Read once from the "isAes" intent extra, false when absent; it picks the title and is passed
     * to the presenter.
     */
    private boolean aesMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        aesMode = intent.getBooleanExtra("isAes", false);
        setContentView(R.layout.activity_phone_agent);

        titleView    = findViewById(R.id.phone_agent_title);
        if (aesMode) {
            titleView.setTitle(getString(R.string.agent_info_contact));
        } else {
            titleView.setTitle(getString(R.string.agent_title_name));
        }
        titleView.setBackIcon(R.drawable.back_black_2);
        addRoot      = findViewById(R.id.phone_agent_add_root);
        addEdit      = findViewById(R.id.phone_agent_add_edit);
        addErrorText = findViewById(R.id.phone_agent_add_error_text);
        addButton    = findViewById(R.id.phone_agent_add);
        infoList     = findViewById(R.id.phone_agent_info_list);
        pagerRoot    = findViewById(R.id.phone_agent_pager_root);
        pagerLeft    = findViewById(R.id.phone_agent_pager_left);
        pagerRight   = findViewById(R.id.phone_agent_pager_right);
        pagerContent = findViewById(R.id.phone_agent_pager_content);

        // The activity is both the context and the callback that receives every presenter result
        // handled below.
        presenter = new InvitationCodePresenter(PhoneAgentActivity.this, aesMode, PhoneAgentActivity.this);
        // The presenter must hold the views before loadAgent runs, so that results can act on
        // them.
        presenter.bindViews(addEdit, addButton, infoList, addRoot);
        // The add area, the info list and both pager arrows start hidden; the load callbacks show
        // them once there is data.
        addRoot.setVisibility(View.GONE);
        infoList.setVisibility(View.GONE);
        pagerLeft.setVisibility(View.GONE);
        pagerRight.setVisibility(View.GONE);
        presenter.loadAgent();
    }

    /**
     * 要求校验这个值才能继续的对话框
     * @param message 展示值
     */
    @Override
    public void onMessage(String message) {
        // Any earlier inline error is hidden while the confirmation is up.
        addErrorText.setVisibility(View.INVISIBLE);
        final AskDialog askDialog = new AskDialog(this);
        askDialog.centerMessage();
        // Empty title, the message formatted into agent_add_prompt, cancel on the left and OK on
        // the right.
        askDialog.setAllTexts("", getString(R.string.agent_add_prompt, message),
                getString(R.string.global_cancel), getString(R.string.global_ok));
        askDialog.setButtonListener(new AskDialog.ButtonClickListener() {
            @Override
            public void onLeftClick(AskDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(AskDialog dialog) {
                dialog.dismiss();
                // Only the right button submits, after the dialog is dismissed; the left one just
                // closes it.
                presenter.submitCode();
            }
        });
        askDialog.show();
    }

    @Override
    public void onFlagChanged(boolean flag) {
        // True shows the progress indicator and false hides it.
        if (flag) {
            onShowProgress();
        } else {
            onHideProgress();
        }
    }

    @Override
    public void onIdsLoaded(List<Integer> errorIds) {
        // Only the first id is shown, used as a string resource id; the list must hold at least
        // one entry, since get(0) throws on an empty list.
        addErrorText.setText(getString(errorIds.get(0)));
        addErrorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAgentLoaded(UserAgentResponse agentResponse) {
        // The first call creates the list and adapter and attaches them; later calls clear the
        // same list instead of replacing the adapter.
        if (personalBeans == null) {
            personalBeans = new ArrayList<PhonePersonalBean>();
            infoAdapter    = new PersonalAdapter(this, personalBeans);
            infoList.setAdapter(infoAdapter);
        } else {
            personalBeans.clear();
        }
        // Reset so the rows are numbered from 0 again after a reload.
        beanIndex = 0;
        // Only the name row is added, so each load leaves exactly one row.
        addPersonalItem(R.string.agent_title_name, agentResponse.getName());
        // addPersonalItem changes only the backing list, so the adapter is told afterwards.
        infoAdapter.notifyDataSetChanged();
        infoList.setVisibility(View.VISIBLE);
        // The contact list must be non-null, because onContactsLoaded iterates over it.
        onContactsLoaded(agentResponse.getContactList());
    }

    @Override
    public void onContactsLoaded(List<UserContactList> contactLists) {
        if (fragments == null) {
            fragments    = new ArrayList<Fragment>();
            agentAdapter = new AgentAdapter(getSupportFragmentManager(), fragments);
            pagerContent.setAdapter(agentAdapter);
        } else {
            fragments.clear();
        }
        // Each contact gets its own AgentFragment with black text.
        for(UserContactList contact : contactLists) {
            final AgentFragment fragment = new AgentFragment();
            fragment.setContact(contact);
            fragment.setTextColor(R.color.black);
            fragments.add(fragment);
        }
        int size = fragments.size();
        // With no contacts it returns before touching the pager visibility.
        if (size == 0) {
            return;
        }
        pagerRoot.setVisibility(View.VISIBLE);
        // The arrows appear only when there is more than one page: one contact hides both arrows
        // and three contacts show both.
        if (size <= 1) {
            pagerLeft.setVisibility(View.GONE);
            pagerRight.setVisibility(View.GONE);
        } else {
            pagerLeft.setVisibility(View.VISIBLE);
            pagerRight.setVisibility(View.VISIBLE);
        }
        agentAdapter.notifyDataSetChanged();
    }

    private void addPersonalItem(int titleId, String value) {
        // The current beanIndex becomes the row id and is then incremented; rows get no next arrow
        // and no icon.
        final PhonePersonalBean personalBean = new PhonePersonalBean(beanIndex, getString(titleId), value);
        personalBean.setHaveNext(false);
        personalBean.setIconIdGone();
        beanIndex++;
        personalBeans.add(personalBean);
    }

    @Override
    public void onErrorCode(int errorCode) {
        // Error codes use the same dialog as onCountChanged.
        onCountChanged(errorCode);
    }

    @Override
    public void onLoading() {
        final AskDialog askDialog = new AskDialog(this);
        askDialog.centerMessage();
        askDialog.setTextResources(R.string.global_prompt, R.string.agent_banding_success, R.string.global_ok);
        askDialog.setResultCallback(new AskDialog.ResultCallback() {
            @Override
            public void onResult(boolean isOk, AskDialog askDialog) {
                // Whatever the dialog result, it opens login through IntentUtil.gotoLoginInternal
                // with the flags false, false, true.
                IntentUtil.gotoLoginInternal(PhoneAgentActivity.this, false, false, true);
            }
        });
        askDialog.show();
    }

    @Override
    public void onCountChanged(int errorCode) {
        final AskDialog tipDialog = new AskDialog(this);
        tipDialog.centerMessage();
        // ErrorMessages resolves the text from the code, and both buttons only dismiss the dialog.
        tipDialog.setTexts("", ErrorMessages.getMessage(this, errorCode), getString(R.string.global_ok));
        tipDialog.setButtonListener(new AskDialog.ButtonClickListener() {
            @Override
            public void onLeftClick(AskDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(AskDialog dialog) {
                dialog.dismiss();
            }
        });
        tipDialog.show();
    }

    @Override
    public void onToggle(boolean isCollect) {
        // The isCollect value is ignored; only the inline error text is hidden.
        addErrorText.setVisibility(View.INVISIBLE);
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_name_phone_agent);
    }
}
