/*
 * Searches the shared channel data as the user types and lists matching channels; choosing one
 * switches playback to it and closes the screen. The caller passes the lock flag and the current
 * channel id as extras, and applyLanguage reads them to pick the channel set, the highlighted row
 * and the light or dark colors. The list and the no-result view are made visible or hidden
 * according to the outcome of each search.
 */
package com.gartera.sdk.phone;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordara.base.utils.StringUtils;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.util.ChannelSwitcher;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.mould.phone.adapter.ChannelListAdapter2;
import com.gartera.ui.listener.OnItemClickListener;
import com.zalnotix.tvlayout.TvListView;

import java.util.ArrayList;
import java.util.List;

public class PhoneLiveTvSearchActivity extends BaseSearchActivity implements OnItemClickListener {
    private TvListView channelListView;
    private ChannelListAdapter2 channelAdapter;
    private List<TvChannelBean> channelList;
    private ViewGroup rootLayout;
    private boolean lockPage = false;
    private LinearLayout errorLayout;
    private TextView noContentText;
    private View searchInput;
    private int channelId;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_live_search);
        channelListView = (TvListView) this.findViewById(R.id.live_phone_search_list);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        errorLayout = (LinearLayout) this.findViewById(R.id.live_phone_search_error);
        searchInput = findViewById(R.id.search_input);
        noContentText = (TextView) this.findViewById(R.id.no_content);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    protected void applyLanguage() {
        // Both extras come from the live screen's search button; without them the screen uses the
        // unlocked set and highlights no channel (-1).
        lockPage = getIntent().getBooleanExtra("LOCK_PAGE", false);
        channelId = getIntent().getIntExtra("channel_id", -1);

        setSearchHint(R.string.live_search_prompt);

        // The adapter holds this same list object, so onSearch changes its contents in place and
        // then notifies the adapter.
        channelList = new ArrayList<>();
        channelAdapter = new ChannelListAdapter2(this, channelList);
        channelAdapter.setSelectedId(channelId);
        channelListView.setAdapter(channelAdapter);
        channelAdapter.setLockMode(lockPage);
        channelAdapter.setListener(this);

        // Lock mode uses the dark color set; otherwise the screen is white with an underlined
        // search box.
        if (lockPage) {
            rootLayout.setBackgroundResource(R.color.phone_c_16);
            searchInput.setBackgroundResource(R.color.black);
            noContentText.setTextColor(ContextCompat.getColor(this, R.color.phone_c_26));
        } else {
            rootLayout.setBackgroundResource(R.color.white);
            searchInput.setBackgroundResource(R.drawable.bg_bottom_line);
            noContentText.setTextColor(ContextCompat.getColor(this, R.color.phone_c_29));
        }
    }

    /**
     * With no search button, each text change runs a search through afterTextChanged.
     */
    @Override
    protected boolean shouldShowSearchButton() {
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        onSearch(editable.toString());
    }

    @Override
    protected void onSearch(String keyword) {
        // An empty query hides both the list and the no-result view.
        if(StringUtils.isEmpty(keyword)){
            channelListView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            return;
        }

        ChannelDataManager channels = ChannelDataManager.getInstance();
        // When the current type has no channels, only the no-result view is shown and the list
        // visibility is left as it was.
        if (channels.hasCurrentTypeChannels()) {
            channelList.clear();
            channelList.addAll(channels.searchChannels(keyword, this.lockPage));
            if(channelList != null && channelList.size() > 0){
                channelListView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                channelAdapter.notifyDataSetChanged();
            }else{
                errorLayout.setVisibility(View.VISIBLE);
                channelListView.setVisibility(View.GONE);
            }
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, TvTypeBean typeBean, TvChannelBean channelBean) {
        // The channel to switch to is taken from the clicked view's tag; the screen then closes.
        ChannelSwitcher.getInstance().switchChannel((TvChannelBean) view.getTag());
        finish();
    }

    @Override
    public void onAdClick(View view, AdBean adBean) {
    }
}
