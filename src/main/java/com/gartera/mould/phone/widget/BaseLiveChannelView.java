/*
 * Two-pane live channel picker: a list of channel types and, beside it, the channels of the
 * selected type, with a "no channel" text shown instead of the channel list when that type is
 * empty. setChannelData fills the type list, restores the earlier selected type by id or falls
 * back to the given type and channel, and then refreshChannels copies that type's contents into
 * the channel list and scrolls both lists to the selection. Clicks come back through onItemClick:
 * a type tag switches the channel pane and may prompt to unlock, and a channel tag posts a
 * ChannelListChooseEvent. The adapters are created only in refreshAdapters, so setLockPage must be
 * called before setChannelData or any click reaches the adapters.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartera.bean.event.ChannelListChooseEvent;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.bean.response.bean.TvTypeContent;
import com.gartera.config.AppConfig;
import com.gartera.config.LanguageManager;
import com.gartera.config.SystemConfig;
import com.gartera.mould.phone.dialog.AskDialog;
import com.gartera.mould.phone.adapter.ChannelAdapter;
import com.gartera.mould.phone.adapter.ChannelBaseAdapter;
import com.gartera.mould.phone.adapter.TypeAdapter;
import com.gartera.presenter.FavoritePresenter;
import com.gartera.sdk.phone.R;
import com.gartera.sdk.phone.activity.UnlockedActivity;
import com.gartera.ui.listener.OnChannelSelectedListener;
import com.gartera.ui.listener.OnItemClickListener;
import com.zalnotix.tvlayout.TvRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BaseLiveChannelView extends TvRelativeLayout implements OnItemClickListener, OnChannelSelectedListener {
    protected ListView channelTypeListView;
    protected ListView channelListView;
    protected Context context;

    /**
     * Both lists are handed to the adapters and are cleared and refilled in place, never replaced,
     * so the adapters always read the current data.
     */
    protected List<TvTypeBean> typeList;
    protected List<TvTypeContent> contentList;

    protected ChannelBaseAdapter typeAdapter;
    protected ChannelBaseAdapter channelAdapter;
    private TextView noChannelView;
    /**
     * The selection outlives data reloads: setChannelData looks selectedType up again by id in the
     * new list, and both fields are reset when the view leaves the window.
     */
    private TvTypeBean selectedType;
    private TvChannelBean selectedChannel;
    /**
     * Passed into each adapter when it is built, so a change only takes effect through
     * setLockPage, which rebuilds both adapters.
     */
    public boolean lockPage;

    public BaseLiveChannelView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        init(context, layoutId);
        initLists();
    }

    protected void init(Context context, int layoutId) {
        LanguageManager.getInstance().initLanguage();
        this.context = context;
        inflate(this.context, layoutId, this);
        channelTypeListView = (ListView) findViewById(R.id.channel_type_list_view);
        channelListView = (ListView) findViewById(R.id.channel_list_view);
        noChannelView = (TextView) findViewById(R.id.no_channel);
    }

    private void initLists() {
        typeList = new ArrayList<>();
        contentList = new ArrayList<>();
    }

    public void setLockPage(boolean lockPage) {
        this.lockPage = lockPage;
        refreshAdapters();
    }

    /**
     * Creates new adapter objects over the same two lists; ids set earlier through
     * setSelectedChannelId on the previous adapters are not copied over here.
     */
    protected void refreshAdapters() {
        typeAdapter = new TypeAdapter(context, typeList, lockPage);
        channelTypeListView.setAdapter(typeAdapter);
        // This view listens to both adapters; onItemClick tells type clicks from channel clicks by
        // the clicked view's tag.
        typeAdapter.setOnItemClickListener(this);

        channelAdapter = new ChannelAdapter(context, contentList, lockPage);
        channelListView.setAdapter(channelAdapter);
        channelAdapter.setOnItemClickListener(this);
        channelAdapter.setOnChannelSelectedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearSelection();
    }

    /**
     * After this, the next setChannelData call has no saved type and falls back to the type and
     * channel passed to it.
     */
    public void clearSelection() {
        if (selectedType != null) {
            selectedType = null;
        }
        if (selectedChannel != null) {
            selectedChannel = null;
        }
    }

    /**
     * Returns early when tvType or channelBean is null, so selectedType is non-null from the
     * fallback step on. Example: if type id 5 was selected and liveTypes still has an entry with
     * id 5, that new entry is selected and selectedChannel keeps its old value; if id 5 is gone,
     * tvType and channelBean take over.
     */
    public void setChannelData(List<TvTypeBean> liveTypes, TvTypeBean tvType, TvChannelBean channelBean) {
        if (tvType == null || channelBean == null) {
            return;
        }
        typeList.clear();
        if (liveTypes != null && liveTypes.size() > 0) {
            typeList.addAll(liveTypes);
        }

        //选择前一次保存的类型
        if (selectedType != null) {
            // The saved object belongs to the old list, so the match is by id and the new list's
            // instance is used, with its current channel contents.
            int id = selectedType.getId();
            // Reset first so that an id missing from the new list leads to the fallback below.
            selectedType = null;
            int size = typeList.size();
            for (int i = 0; i < size; i++) {
                if (id == typeList.get(i).getId()) {
                    selectedType = typeList.get(i);
                    break;
                }
            }
        }
        // selectedChannel is replaced only on this fallback path; a restored type keeps the
        // channel chosen earlier.
        if (selectedType == null && tvType != null && channelBean != null) {
            selectedType = tvType;
            selectedChannel = channelBean;
        }
        typeAdapter.setSelectedChannelId(selectedType != null ? selectedType.getId() : -1);
        typeAdapter.notifyDataSetChanged();
        int size = typeList.size();
        // Scrolls the type list to the selected type; if its id is not in typeList, for example a
        // tvType absent from liveTypes, no scrolling happens but its channels are still shown.
        for (int i = 0; i < size; i++) {
            if (selectedType.getId() == typeList.get(i).getId()) {
                channelTypeListView.setSelection(i);
                break;
            }
        }

        refreshChannels(selectedType);
    }

    /**
     * The parameter shadows the field. Fills contentList from the type's content list (nothing for
     * a null type or null contents), toggles the empty text, then scrolls to the entry whose
     * channel id equals selectedChannel's, skipping entries without a channel bean.
     */
    private void refreshChannels(TvTypeBean selectedType) {
        contentList.clear();
        if (selectedType != null) {
            List<TvTypeContent> contents = selectedType.getTvTypeContentList();
            if (contents != null && contents.size() > 0) {
                contentList.addAll(contents);
            }
        }
        // Uses selectedChannel, which a type click does not change, so after switching types it
        // still holds the channel picked in another type.
        channelAdapter.setSelectedChannelId(selectedChannel != null ? selectedChannel.getId() : -1);
        channelAdapter.notifyDataSetChanged();
        if (contentList.size() > 0) {
            showChannels();
        } else {
            hideChannels();
        }
        if (selectedChannel != null) {
            int size = contentList.size();
            for (int i = 0; i < size; i++) {
                TvChannelBean channelBean = contentList.get(i).getTvChannelBean();
                if (channelBean != null && selectedChannel.getId() == channelBean.getId()) {
                    channelListView.setSelection(i);
                    return;
                }
            }
        }
    }

    private void hideChannels() {
        channelListView.setVisibility(GONE);
        noChannelView.setVisibility(VISIBLE);
    }

    private void showChannels() {
        channelListView.setVisibility(VISIBLE);
        noChannelView.setVisibility(GONE);
    }

    public void setNoChannelTextColor(int color) {
        noChannelView.setTextColor(color);
    }

    @Override
    public void onChannelSelected(TvChannelBean channel, boolean add) {
        if (channel != null) {
            if (channel.isFav()) {
                new FavoritePresenter(null).removeFavorite(channel);
            } else {
                new FavoritePresenter(null).addFavorite(channel);
            }
        }
    }

    @Override
    public void onItemClick(View view, AdBean adBean) {
    }

    @Override
    public void onItemClick(View view, TvTypeBean tvTypeBean, TvChannelBean channelBean) {
        // The beans passed as arguments are not used; the clicked view's tag decides what was
        // clicked, and untagged views are ignored.
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        if (tag instanceof TvTypeBean) {
            selectedType = (TvTypeBean) tag;
            refreshChannels(selectedType);

            //电视类型为收费锁定，且锁定功能开关为false，点击后提示打开锁定功能
            if (selectedType != null && selectedType.getId() == -3 && !SystemConfig.getInstance().isOpenLock()) {
                AskDialog askDialog = new AskDialog(context);
                askDialog.setMessagePadding(100, 60);
                askDialog.setAllTexts(context.getString(R.string.global_prompt),
                        context.getString(R.string.ask_goto_unlock),
                        context.getString(R.string.goto_unlock),
                        context.getString(R.string.global_cancel));
                askDialog.setResultCallback(new AskDialog.ResultCallback() {
                    @Override
                    public void onResult(boolean confirmed, AskDialog which) {
                        which.dismiss();
                        if (confirmed) {
                            Intent unlockIntent = null;
                            boolean intentReady = false;
                            AppConfig appConfig = AppConfig.getInstance();
                            // On pads the configured unlock action is tried first, limited to this
                            // app's package; resolveActivity checks that some activity handles it,
                            // otherwise UnlockedActivity is opened.
                            if (appConfig.isPad()) {
                                unlockIntent = new Intent(appConfig.getPadUnlockAction());
                                unlockIntent.setPackage(context.getPackageName());
                                if (unlockIntent.resolveActivity(context.getPackageManager()) != null) {
                                    intentReady = true;
                                }
                            }
                            if (unlockIntent == null || !intentReady) {
                                unlockIntent = new Intent(context, UnlockedActivity.class);
                            }
                            context.startActivity(unlockIntent);
                        }
                    }
                });
                askDialog.setCancelable(false);
                askDialog.show();
            }
        } else if (tag instanceof TvChannelBean) {
            // The event carries the type currently shown together with the clicked channel, for
            // EventBus subscribers.
            selectedChannel = (TvChannelBean) tag;
            EventBus.getDefault().post(new ChannelListChooseEvent(selectedType, selectedChannel));
        }
    }
}
