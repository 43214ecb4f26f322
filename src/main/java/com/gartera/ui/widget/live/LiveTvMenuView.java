/*
 * Builds the remote-driven side menu of the live player. setCurrentChannel rebuilds the menu rows
 * from the configured entry list and the current channel, and a LiveMenuAdapter shows them in the
 * left list. A global focus listener watches which row holds focus: the lock row or the feedback
 * row fills and shows a second list with lock options or feedback reasons, and any other row hides
 * it. focusSearch moves focus between the two lists on left and right and remembers the menu row
 * that opened the side list. Confirm keys pass the focused view to the click listener set from
 * outside, and detaching clears focus, selection and the side list.
 */
package com.gartera.ui.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartera.adapter.FeedbackAdapter;
import com.gartera.adapter.FeedbackOptionAdapter;
import com.gartera.adapter.LiveMenuAdapter;
import com.gartera.bean.bean.FeedbackBean;
import com.gartera.bean.bean.LiveMenuBean;
import com.gartera.bean.response.TvUrlResponse;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.config.MenuConfig;
import com.gartera.config.SystemConfig;
import com.gartera.data.epg.PlayUrlManager;
import com.gartera.sdk.R;
import com.gartera.ui.view.ItemLiveMenu;
import com.gartera.util2.GarteraLogger;
import com.zalnotix.tvlayout.TvFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class LiveTvMenuView extends TvFrameLayout implements ViewTreeObserver.OnGlobalFocusChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * View ids that focusSearch and findSelectedChild use to tell menu rows apart from side-list
     * rows.
     */
    private static final int adapterLiveMenuId = R.id.adapter_live_menu;
    private static final int feedbackItemId = R.id.feedback_item;

    private Context context;
    private LiveMenuAdapter menuAdapter;
    private FeedbackAdapter feedbackAdapter;
    private FeedbackOptionAdapter lockAdapter;
    private TextView titleView;
    private ListView menuListView;
    private ListView feedbackListView;
    private ItemLiveMenu marqueeItem;
    /**
     * Counts configured entries as they are processed. Collection and source rows that are not
     * added decrement it again, so the indices recorded for later rows skip the missing row.
     */
    private int menuIndex = -1;
    private int collectionIndex = -1;
    private int sourceIndex = -1;
    private TvChannelBean channel;
    private List<FeedbackBean> feedbackList;
    private List<LiveMenuBean> menuItems;
    /**
     * Menu row that held focus when focus moved right into the side list; a later left move
     * returns focus to it.
     */
    private View focusedMenuView;
    private android.view.View.OnClickListener itemClickListener;
    private int upgradeIndex = -1;
    /**
     * Group and position last passed for the source row; they are formatted into that row's label.
     */
    private int sourceGroup = -1;
    private int sourcePosition = -1;
    /**
     * Picks which of two labels the upgrade row shows while no new version is known.
     */
    private boolean checking = false;

    public LiveTvMenuView(Context context) {
        this(context, null);
    }

    public LiveTvMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout must be inflated before the findViewById calls below, which read its
        // children.
        inflate(context, R.layout.live_tv_menu_layout, this);
        titleView = (TextView) findViewById(R.id.menu_title);
        menuListView = (ListView) findViewById(R.id.menu_list_view);
        feedbackListView = (ListView) findViewById(R.id.feedback_list_view);
        titleView.getPaint().setFakeBoldText(true);
        menuItems = new ArrayList<>();
        // The channel is still null here, so this first lock list holds only the open-lock option
        // (when the lock is off) and modify-password. setCurrentChannel rebuilds it once a channel
        // is set.
        initFeedbackAdapter();
        initLockAdapter();
        menuAdapter = new LiveMenuAdapter(context, menuItems);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemSelectedListener(this);
    }

    private void initLockAdapter() {
        List<Integer> list = new ArrayList<>();
        // A lock or unlock choice is offered only for a channel whose isLock is false. A channel
        // with isLocalLock true gets "unlock"; otherwise it gets "lock".
        if (channel != null && !channel.isLock()) {
            if (channel.isLocalLock()) {
                list.add(MenuStringIds.lockUnlock);
            } else {
                list.add(MenuStringIds.lockLock);
            }
        }

        // The open-lock option appears only while the lock setting is off. Modify-password is
        // always the last entry.
        if (!SystemConfig.getInstance().isOpenLock()) {
            list.add(MenuStringIds.lockOpen);
        }
        list.add(MenuStringIds.menuModifyPassword);
        lockAdapter = new FeedbackOptionAdapter(context, list);
    }

    private void initFeedbackAdapter() {
        feedbackList = new ArrayList<>();
        // Each reason pairs a numeric code with a string, and the list order here is the display
        // order in the side list.
        feedbackList.add(new FeedbackBean(103, R.string.tv_feedback_video_slow));
        feedbackList.add(new FeedbackBean(101, R.string.tv_feedback_channel_slow));
        feedbackList.add(new FeedbackBean(102, R.string.tv_feedback_video_voice_error));
        feedbackList.add(new FeedbackBean(104, R.string.tv_feedback_video_static));
        feedbackList.add(new FeedbackBean(105, R.string.tv_feedback_video_can_not_play));
        feedbackList.add(new FeedbackBean(106, R.string.tv_feedback_screen_black));
        feedbackList.add(new FeedbackBean(107, R.string.tv_feedback_video_exception));
        feedbackAdapter = new FeedbackAdapter(context, feedbackList);
    }

    /**
     * Rebuilds the lock options first, so the side list matches the new channel. It then clears
     * the rows and re-adds one per configured entry, in configuration order. resetFocus asks the
     * adapter for pending focus on row 0 before the adapter is notified.
     */
    public void setCurrentChannel(TvChannelBean channel, int group, int position, boolean resetFocus) {
        GarteraLogger.info("LiveTvMenuView", "setCurrentChannel:" + channel);
        this.channel = channel;
        initLockAdapter();
        menuItems.clear();
        String[] menuConfig = MenuConfig.getInstance().getMenuConfig();
        // Starting at -1 makes the first processed entry index 0.
        menuIndex = -1;
        for (String itemStr : menuConfig) {
            addMenuItem(itemStr, group, position);
        }
        if (resetFocus) {
            menuAdapter.setPendingFocus(0);
        }
        menuAdapter.notifyDataSetChanged();
    }

    private void addMenuItem(String s, int group, int position) {
        LiveMenuBean item = null;
        menuIndex++;
        int muKey = -1;
        // Menu config entries are matched by their display titles
        switch (s) {
            case "\u6536\u85cf":
                muKey = 0;
                break;
            case "\u4e2a\u4eba\u4e2d\u5fc3":
                muKey = 1;
                break;
            case "\u8d2d\u4e70\u5957\u9910":
                muKey = 2;
                break;
            case "\u6fc0\u6d3b\u5957\u9910\u5361":
                muKey = 3;
                break;
            case "\u4eb2\u5b50\u9501":
                muKey = 4;
                break;
            case "\u7f51\u7edc\u6d4b\u901f":
                muKey = 5;
                break;
            case "\u95ee\u9898\u53cd\u9988":
                muKey = 6;
                break;
            case "\u9009\u6e90":
                muKey = 7;
                break;
            case "\u5347\u7ea7":
                muKey = 8;
                break;
        }

        // The third LiveMenuBean argument is the row type that onGlobalFocusChanged switches on: 6
        // opens the lock list and 8 opens the feedback list. The collection and source rows are
        // added directly by their helpers, with types 1 or 2 and 9.
        switch (muKey) {
            case 0:
                addCollectionItem();
                break;
            case 1:
                item = new LiveMenuBean(R.drawable.menu_personal_center_selector, R.string.global_personal, 3);
                break;
            case 2:
                item = new LiveMenuBean(R.drawable.menu_buy_package_selector, R.string.buy_package, 4);
                break;
            case 3:
                item = new LiveMenuBean(R.drawable.menu_activation_package_selector, R.string.tv_menu_activation_package, 5);
                break;
            case 4:
                item = new LiveMenuBean(R.drawable.menu_lock_selector, R.string.global_lock, 6);
                break;
            case 5:
                item = new LiveMenuBean(R.drawable.menu_network_test_selector, R.string.tv_menu_network_test, 7);
                break;
            case 6:
                item = new LiveMenuBean(R.drawable.menu_feedback_selector, R.string.tv_menu_feedback, 8);
                break;
            case 7:
                sourceIndex = menuIndex;
                addSourceItem(group, position);
                break;
            case 8:
                upgradeIndex = menuIndex;
                item = new LiveMenuBean(R.drawable.menu_upgrade_selector, R.string.settings_about_check_version, 10);
                // With no known new version, the label depends on checking. A known version, for
                // example "2.1", is formatted into the new-version string instead.
                String version = SystemConfig.getInstance().getNewVersion();
                if (version == null) {
                    item.setNameString(checking ? context.getString(R.string.settings_about_latest_version) : context.getString(R.string.settings_about_check_version));
                } else {
                    item.setNameString(context.getString(R.string.settings_about_new_version, version));
                }
                break;
        }

        if (item != null) {
            menuItems.add(item);
        }
    }

    /**
     * Adds the source row only when the channel's cached play URL response holds at least two
     * addresses. For example, a cached list with one URL adds no row and undoes the index
     * increment. A missing channel returns before anything is recorded.
     */
    private void addSourceItem(int group, int position) {
        if (channel == null) {
            return;
        }
        sourceGroup = group;
        sourcePosition = position;
        TvUrlResponse cachedUrl = PlayUrlManager.getInstance().getCachedUrl(channel.getId());
        if (cachedUrl == null || cachedUrl.getUrl() == null || cachedUrl.getUrl().size() <= 1) {
            menuIndex--;
            return;
        }
        // Group and position are turned into strings for the formatted label.
        menuItems.add(new LiveMenuBean(R.drawable.menu_source_selector, context.getString(R.string.tv_menu_select_source, group + "", position + ""), 9));
    }

    /**
     * With no channel, no row is added and the index increment is undone. A favourite channel gets
     * the delete row (type 2); any other channel gets the add row (type 1).
     */
    private void addCollectionItem() {
        if (channel == null) {
            --menuIndex;
            return;
        }
        collectionIndex = menuIndex;
        if (channel.isFav()) {
            menuItems.add(new LiveMenuBean(R.drawable.menu_delect_collection_selector, R.string.tv_menu_delete_collection, 2));
        } else {
            menuItems.add(new LiveMenuBean(R.drawable.menu_add_collection_selector, R.string.tv_menu_add_collection, 1));
        }
    }

    public void setOnItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is handled, so one press acts once. Every event still goes on to super, so
        // normal focus movement runs after this.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // findFocus returns the focused descendant. Nothing is sent when no view has
                    // focus or no listener is set.
                    View view = findFocus();
                    if (view != null && itemClickListener != null) {
                        itemClickListener.onClick(view);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    setCurrentChannel(true);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    setCurrentChannel(false);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void setCurrentChannel(boolean up) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The global focus listener is registered only while the view is attached. It is removed
        // on detach, so the window's tree observer stops calling this view.
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears focus and selection before the listener is removed, so the menu opens again with
        // no leftover selected rows and a hidden side list.
        resetFocus();
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Relies on a non-null focused view, since its id decides the branch.
        int id = focused.getId();
        // Moving left from a side-list row deselects the remembered menu row and returns it. With
        // no remembered row, it scans the menu list for a selected row.
        if (direction == View.FOCUS_LEFT && id == feedbackItemId) {
            if (focusedMenuView != null) {
                focusedMenuView.setSelected(false);
                return focusedMenuView;
            }
            return findSelectedChild(menuListView, adapterLiveMenuId);
        } else if (id == adapterLiveMenuId && feedbackListView.getVisibility() == VISIBLE
                && direction == View.FOCUS_RIGHT) {
            // Moving right from a menu row while the side list is shown marks that row selected,
            // so it stays highlighted, stores it, and moves to the first side-list child.
            focused.setSelected(true);
            focusedMenuView = focused;
            return feedbackListView.getChildAt(0);
        }
        // In every other case the current view is returned, so this search does not move focus.
        return focused;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (newFocus != null) {
            // Menu rows are expected to carry their LiveMenuBean as the view tag, and the cast
            // depends on that.
            if (newFocus.getId() == adapterLiveMenuId) {
                LiveMenuBean liveMenuBean = (LiveMenuBean) newFocus.getTag();
                switch (liveMenuBean.getType()) {
                    case 6:
                        feedbackListView.setAdapter(lockAdapter);
                        feedbackListView.setVisibility(VISIBLE);
                        break;
                    case 8:
                        feedbackListView.setAdapter(feedbackAdapter);
                        feedbackListView.setVisibility(VISIBLE);
                        break;
                    default:
                        feedbackListView.setVisibility(INVISIBLE);
                        break;
                }
            }
        }
        // Turns the marquee off on the previously focused row and on only for the new
        // ItemLiveMenu, so at most one row scrolls its text.
        if (marqueeItem != null) {
            marqueeItem.setMarquee(false);
        }
        boolean target = newFocus instanceof ItemLiveMenu;
        GarteraLogger.info("LiveTvMenuView", "newFocus:" + newFocus);
        GarteraLogger.info("LiveTvMenuView", "onGlobalFocusChanged:" + target);
        if (target) {
            marqueeItem = (ItemLiveMenu) newFocus;
            marqueeItem.setMarquee(true);
        }
    }

    /**
     * Returns the first visible child whose view with the given id is focusable and selected.
     * Otherwise it falls back to the first child, which is null when the list is empty.
     */
    private View findSelectedChild(ViewGroup parent, int viewId) {
        View target;

        for (int i = 0, len = parent.getChildCount(); i < len; i++) {
            View childAt = parent.getChildAt(i);
            if (childAt.getVisibility() == View.VISIBLE) {
                target = childAt.findViewById(viewId);
                if (target != null && target.isFocusable() && target.isSelected()) {
                    return target;
                }
            }
        }
        return parent.getChildAt(0);
    }

    /**
     * Clears focus, unselects every row in both lists and hides the side list.
     */
    private void resetFocus() {
        clearFocus();
        int childCount = feedbackListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            feedbackListView.getChildAt(i).setSelected(false);
        }

        int childCount1 = menuListView.getChildCount();
        for (int i = 0; i < childCount1; i++) {
            menuListView.getChildAt(i).setSelected(false);
        }
        feedbackListView.setVisibility(INVISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * String ids of the lock side-list options that initLockAdapter picks from.
     */
    public interface MenuStringIds {
        int lockUnlock = R.string.lock_unlock;
        int lockLock = R.string.lock_lock;
        int lockOpen = R.string.lock_open;
        int menuModifyPassword = R.string.menu_modify_password;
    }
}
