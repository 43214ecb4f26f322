/*
 * Builds the personal menu as a list of PhonePersonalBean rows. Which rows appear depends on
 * AppConfig flags and on whether a shopping URL is configured. Each row's list position is stored
 * in an index field when the row is added, and onItemClick matches the clicked position against
 * those fields to open the matching screen or dialog. refreshUserInfo runs on resume and on
 * UserInfoUpdate events. It refreshes the account name and the lock icon. The update row shows a
 * progress flag driven by an AppUpdateManager callback, which is cleared again in onDestroy.
 */
package com.gartera.mould.phone.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordara.base.version.listener2.CheckCallback;
import com.lordara.base.version.bean.AppVInfo;
import com.gartera.Session;
import com.gartera.config.AppConfig;
import com.gartera.config.SystemConfig;
import com.gartera.bean.PhonePersonalBean;
import com.gartera.bean.event.UserInfoUpdate;
import com.gartera.util.intent.IntentUtil;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.AskDialog;
import com.gartera.mould.phone.activity.ActivateCardActivity;
import com.gartera.mould.phone.activity.AdmobVideoActivity;
import com.gartera.mould.phone.activity.BuyPackageActivity;
import com.gartera.mould.phone.activity.ChangeLanguageActivity;
import com.gartera.mould.phone.activity.ChangePasswordActivity;
import com.gartera.mould.phone.activity.MyPackageActivity;
import com.gartera.mould.phone.activity.RechargeActivity;
import com.gartera.mould.phone.activity.personal.PhoneAgentActivity;
import com.gartera.mould.phone.adapter.PersonalAdapter;
import com.gartera.mould.phone.control.AppUpdateManager;
import com.gartera.mould.phone.widget.PersonalFooterView;
import com.gartera.mould.phone.widget.TitleView;
import com.gartera.sdk.phone.activity.UnlockedActivity;
import com.gartera.ui.widget.TvListView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Row positions come from addItem and are kept in the index fields below, so the rows can change
 * without renumbering the click handling.
 */
public class PersonalFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private View topHeaderView;
    private TitleView titleView;
    private TextView accountNameView;
    private TvListView listView;
    private PersonalAdapter adapter;
    private List<PhonePersonalBean> items;

    /**
     * -1 means the row was not added. List positions start at 0, so an index left at -1 never
     * matches a click in onItemClick.
     */
    private int accountItemIndex = -1;
    private int activateCardIndex = -1;
    private int myPackageIndex = -1;
    private int buyPackageIndex = -1;
    private int shoppingIndex = -1;
    private int rechargeIndex = -1;
    private int agentIndex = -1;
    private int lockIndex = -1;
    private int languageIndex = -1;
    private int passwordIndex = -1;
    private int updateIndex = -1;
    private int admobIndex = -1;
    private int changeAccountIndex = -1;

    /**
     * Counts the rows added so far; it is reset to 0 at the start of buildItems before any row is
     * added.
     */
    private int itemCount = -1;
    /**
     * Filled from a string resource in buildItems. An empty value leaves the shopping row out, so
     * shoppingIndex stays -1.
     */
    private String shoppingUrl = "";
    private boolean hideTitle;

    /**
     * The flag is kept in the fragment arguments rather than a field, so it is still there when
     * the framework re-creates the fragment; onCreate reads it back.
     */
    public static PersonalFragment newInstance(boolean hideTitle) {
        PersonalFragment fragment = new PersonalFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_hide_title", hideTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to false when the argument is missing, which shows the title.
            hideTitle = args.getBoolean("is_hide_title", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        topHeaderView = view.findViewById(R.id.fragment_personal_top_header);
        accountNameView = (TextView) view.findViewById(R.id.fragment_personal_account_name);
        titleView = (TitleView) view.findViewById(R.id.fragment_personal_title_view);
        listView = (TvListView) view.findViewById(R.id.fragment_personal_list_view);

        listView.setOnItemClickListener(this);

        // Rows are built before the title and background are set, and only once per view, because
        // onViewCreated is their only caller.
        this.buildItems();

        if (hideTitle) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setTitle(getString(R.string.global_personal), ContextCompat.getColor(getContext(), R.color.phone_c_00));
            titleView.setVisibility(View.VISIBLE);
        }

        applyBackground();
    }

    private void buildItems() {
        shoppingUrl = getString(R.string.web_view_shopping_url);
        String strUpdate = getResources().getString(R.string.settings_about_check_version);
        String versionName = SystemConfig.getInstance().getNowVersionName();
        // The row label is the check-version text followed by the current version name in
        // parentheses.
        strUpdate = strUpdate + "(" + versionName + ")";
        items = new ArrayList<>();
        itemCount = 0;

        // Rows are added in display order, so each index is the row's final position. For example,
        // with no activation card, a package row and no shopping URL: my package 0, buy package 1,
        // recharge 2, agent 3.
        if (AppConfig.getInstance().isHappyHome()) {
            activateCardIndex = addItem(R.drawable.activate_card, R.string.activate_card);
        }
        myPackageIndex = addItem(R.drawable.icon_my_package, R.string.settings_account_details_my_package);
        if (AppConfig.getInstance().isHavePackage()) {
            buyPackageIndex = addItem(R.drawable.icon_buy_package, R.string.buy_package);
        }
        if (!TextUtils.isEmpty(shoppingUrl)) {
            shoppingIndex = addItem(R.drawable.icon_shopping, R.string.shopping);
        }
        rechargeIndex = addItem(R.drawable.icon_recharge, R.string.settings_account_balance_recharge);
        agentIndex = addItem(R.drawable.icon_personal_agent, R.string.agent_title_name);
        // With the lock row present it carries the true flag for setHaveTop; without it, the
        // language row carries that flag instead.
        if (AppConfig.getInstance().isHaveLock()) {
            lockIndex = addItem(R.drawable.child_locked, R.string.global_lock, true);
            languageIndex = addItem(R.drawable.icon_language, R.string.change_language_item);
        } else {
            languageIndex = addItem(R.drawable.icon_language, R.string.change_language_item, true);
        }
        passwordIndex = addItem(R.drawable.icon_change_password, R.string.menu_modify_password, true);
        updateIndex = addItem(R.drawable.icon_check_update, strUpdate);
        changeAccountIndex = addItem(R.drawable.icon_chenge_account, R.string.authorization_error_change);
        adapter = new PersonalAdapter(getContext(), items);
        listView.setAdapter(adapter);
        // The footer sits after all rows. No header view is added here, so rows keep positions 0
        // to n-1, and the footer's position n matches no index.
        PersonalFooterView footerView = new PersonalFooterView(getContext());
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footerView);
    }

    private int addItem(int iconId, int textId) {
        return addItem(iconId, getString(textId));
    }

    private int addItem(int iconId, String text) {
        return addItem(iconId, text, false);
    }

    private int addItem(int iconId, int textId, boolean hasMarginTop) {
        return addItem(iconId, getString(textId), hasMarginTop);
    }

    /**
     * All overloads end here. The row's id equals its position, and the value returned is the
     * position just used; for example, the third call stores id 2, raises itemCount to 3 and
     * returns 2.
     */
    private int addItem(int iconId, String text, boolean hasMarginTop) {
        PhonePersonalBean item = new PhonePersonalBean(itemCount, iconId, text);
        item.setHaveTop(hasMarginTop);
        itemCount++;
        items.add(item);
        return itemCount - 1;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so that changes made in the opened screens, such as the lock state,
        // show up on return.
        refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The anonymous update callback holds a reference to this fragment; clearing it stops
        // AppUpdateManager from calling it after the fragment is destroyed.
        AppUpdateManager.getInstance().setCallback(null);
    }

    private void applyBackground() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // false is the default and means the pixels are decoded, not just the size.
        options.inJustDecodeBounds = false;
        // Each side is halved, giving a quarter of the pixels, and RGB_565 uses 2 bytes per pixel
        // with no alpha. For example, a 1080x600 image becomes 540x300, or 324,000 bytes.
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        topHeaderView.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.personal_background, options)));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(UserInfoUpdate event) {
        // Delivered on the main thread, so the same refresh as onResume can update the views
        // directly.
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        Session session = Session.getInstance();
        // The account name is set before the empty-list guard, so it updates even when no rows
        // exist.
        accountNameView.setText(session.getAccount());
        if (null == items || 0 == items.size()) {
            return;
        }
        if (-1 != accountItemIndex) {
            // The text is the session scale followed by two asterisks.
            items.get(accountItemIndex).setNextText(session.getScale() + "**");
        }

        if (-1 != lockIndex) {
            // Shows the unlocked icon when the lock is open and the locked icon otherwise, so it
            // mirrors SystemConfig each time.
            if (SystemConfig.getInstance().isOpenLock()) {
                items.get(lockIndex).setIconId(R.drawable.child_unlocked);
            } else {
                items.get(lockIndex).setIconId(R.drawable.child_locked);
            }
        }
        // One notify after all row changes redraws the list once.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks are made in order against the stored positions. Absent rows hold -1, so they
        // never match, and a position matching none, such as the footer, does nothing.
        if (position == accountItemIndex) {
            return;
        } else if (position == activateCardIndex) {
            startActivity(new Intent(getActivity(), ActivateCardActivity.class));
        } else if (position == myPackageIndex) {
            startActivity(new Intent(getActivity(), MyPackageActivity.class));
        } else if (position == buyPackageIndex) {
            startActivity(new Intent(getActivity(), BuyPackageActivity.class));
        } else if (position == shoppingIndex) {
            IntentUtil.openWeb(getContext(), shoppingUrl);
        } else if (position == rechargeIndex) {
            startActivity(new Intent(getActivity(), RechargeActivity.class));
        } else if (position == agentIndex) {
            startActivity(new Intent(getActivity(), PhoneAgentActivity.class));
        } else if (position == lockIndex) {
            startActivity(new Intent(getActivity(), UnlockedActivity.class));
        } else if (position == languageIndex) {
            startActivity(new Intent(getActivity(), ChangeLanguageActivity.class));
        } else if (position == passwordIndex) {
            startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
        } else if (position == updateIndex) {
            // Checks for an update in place instead of opening a screen; progress on this row
            // comes from the callback in checkUpdate.
            checkUpdate();
        } else if (position == admobIndex) {
            startActivity(new Intent(getActivity(), AdmobVideoActivity.class));
        } else if (position == changeAccountIndex) {
            showChangeAccountDialog();
        }
    }

    private void showChangeAccountDialog() {
        final AskDialog askDialog = new AskDialog(getActivity());
        askDialog.centerMessage();
        askDialog.setAllTexts("",
                getString(R.string.ask_to_change_account), getString(R.string.global_cancel),
                getString(R.string.global_ok));
        askDialog.setButtonListener(new AskDialog.ButtonClickListener() {
            @Override
            public void onLeftClick(AskDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(AskDialog dialog) {
                // The dialog is dismissed and the session logged out before the login screen is
                // opened with false as its flag.
                dialog.dismiss();
                Session session = Session.getInstance();
                session.logout();
                IntentUtil.gotoLogin(getContext(), false);
            }
        });
        askDialog.show();
    }

    private void checkUpdate() {
        CheckCallback checkCallback = new CheckCallback() {

            @Override
            public void onNoUpdate() {
                // Here no update sets the row's progress flag to true, while all three other
                // outcomes set it to false.
                setItemProgress(true);
            }

            @Override
            public void onUpdateFound(AppVInfo appVInfo) {
                setItemProgress(false);
                Toast.makeText(getActivity(), R.string.new_apk_downloading, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUpdateFinished(AppVInfo appVInfo) {
                setItemProgress(false);
                // The result can arrive after the fragment has been detached, and then no dialog
                // is shown.
                if (PersonalFragment.this.isDetached()) {
                    return;
                }
                AppUpdateManager.getInstance().showUpdateDialog(getActivity(), appVInfo);
            }

            @Override
            public void onError(int i) {
                setItemProgress(false);
                // An error is reported to the user with the latest-version message.
                Toast.makeText(getActivity(), R.string.settings_about_latest_version, Toast.LENGTH_SHORT).show();
            }


            private void setItemProgress(boolean isShow) {
                // Does nothing if no rows exist or the update row is absent.
                if (null == items || 0 == items.size()) {
                    return;
                }
                if (-1 != updateIndex) {
                    items.get(updateIndex).setShowProgress(isShow);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // The callback is set before the check starts, so every result of this check reaches it. A
        // later call replaces it, and onDestroy clears it.
        AppUpdateManager.getInstance().setCallback(checkCallback);
        AppUpdateManager.getInstance().checkUpdate(false);
    }
}
