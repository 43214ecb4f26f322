/*
 * Lets the user type a channel number and shows the matching channels, or a no-channel hint when
 * none match. Each text change stores the input and searches through ChannelDataManager using the
 * current lock state. It then refills the channel list in place, and the adapter built from that
 * list renders it. The view is also the Runnable for an inactivity countdown: attaching, any
 * intercepted touch, a touch on the list, or a non-empty text change restarts the 10-second delay,
 * and when it runs it calls the no-control listener. The text watcher and pending callbacks exist
 * only while the view is attached.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lordara.base.utils.StringUtils;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.mould.phone.adapter.LandChannelListAdapter;
import com.gartera.sdk.phone.R;
import com.gartera.ui.listener.OnActionListener;
import com.gartera.ui.listener.OnItemClickListener;
import com.gartera.ui.widget.TvListView;
import com.gartera.util.debug.DebugKeyFilter;
import com.zalnotix.tvlayout.TvLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NumberSelectView extends TvLinearLayout implements TextWatcher, View.OnTouchListener, OnItemClickListener, Runnable {

    /**
     * 用于获取后去输入框
     */
    private EditText editText;
    private TextView noChannelText;

    /**
     * 按输入号码查找到的频道列表
     */
    private List<TvChannelBean> channels;
    private LandChannelListAdapter adapter;
    /**
     * 去显示频道号的列表
     */
    private TvListView channelListView;

    /**
     * 上下文对象
     */
    private Context context;
    /**
     * 本次输入框的输入值
     */
    private String numberInput;

    /**
     * 是否处于锁定状态
     */
    private boolean locked = false;
    /**
     * 没有操作，倒计时
     */

    private OnActionListener noControlListener;
    /**
     * 当前选择频道后回调
     */
    private OnClickListener itemClickListener;

    public NumberSelectView(Context context) {
        this(context, null);
    }


    public NumberSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setOrientation(VERTICAL);
        inflate(context, R.layout.number_channel_phone_layout, this);

        editText = (EditText) findViewById(R.id.number_channel_edit);
        noChannelText = (TextView) findViewById(R.id.no_channel);
        channelListView = (TvListView) findViewById(R.id.number_channel_lis_view);
        channelListView.setOnTouchListener(this);

        // loadChannels clears and refills this list rather than replacing it, and showList then
        // calls notifyDataSetChanged on the adapter that was constructed from it.
        channels = new ArrayList<>();
        adapter = new LandChannelListAdapter(this.context, channels);
        adapter.setOnItemClickListener(this);
        channelListView.setAdapter(adapter);
    }

    /**
     * 设置是否处于锁定状态
     *
     * @param locked true 锁定， false 未锁定
     */
    public void setLock(boolean locked) {
        this.locked = locked;
        // The same flag is passed to searchChannels in loadChannels, so the lock state affects
        // both how rows are shown and which channels a search returns.
        adapter.setLock(this.locked);
    }
    /**
     * 设置没有操作时候的监听函数
     */

    public void setNoControlListener(OnActionListener noControlListener) {
        this.noControlListener = noControlListener;
    }
    /**
     * 设置当前选中后的回调
     */

    public void setOnItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    /**
     * 设置当前播放的频道，为了在列表中去高亮显示
     */
    public void setCurrentPlChannelBean(TvChannelBean channelBean) {
        if (adapter != null && channelBean != null) {
            adapter.setCurrentChannelId(channelBean.getId());
        }
    }


    /**
     * @return 获取当前的频道号
     */
    public TvChannelBean getCurrentChannel() {
        // The result comes from the last search, not a fresh lookup. It is the first channel whose
        // number, turned into a string, equals the whole input. For example, input "12" with
        // results numbered 12, 120 and 121 returns the one numbered 12. If no number matches
        // exactly, the result is null even when the list is not empty.
        if (TextUtils.isEmpty(numberInput)) {
            return null;
        }
        int count = channels.size();
        for (int i = 0; i < count; i++) {
            if (numberInput.equals(channels.get(i).getNum() + "")) {
                return channels.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed at detach, so typing only drives searches while the view is
        // in a window.
        editText.addTextChangedListener(this);
        resetTimeout();
        // 软键盘显示
        editText.post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText,
                                                                                                    InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending countdown so the no-control listener cannot fire after the view has
        // left the window.
        removeCallbacks(this);
        editText.removeTextChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs for every touch routed through this layout, including touches its children consume.
        // The super result is returned, so touches are not stolen from children.
        resetTimeout();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 无操作超时的回调
     */
    @Override
    public void run() {
        if (noControlListener != null) {
            noControlListener.onAction();
        }
    }

    private void showList() {
        channelListView.setVisibility(VISIBLE);
        noChannelText.setVisibility(GONE);
        // Re-attaches the adapter only if the list has lost it; normally it was set in the
        // constructor.
        if (channelListView.getAdapter() == null) {
            channelListView.setAdapter(adapter);
        }
        int count = channels.size();
        for (int i = 0; i < count; i++) {
            if (numberInput.equals(channels.get(i).getNum())) {
                break;
            }
        }
        // Needed after loadChannels refilled the list, otherwise the rows keep showing the
        // previous search.
        adapter.notifyDataSetChanged();
    }

    private void showNoChannelHint() {
        noChannelText.setVisibility(VISIBLE);
        channelListView.setVisibility(GONE);
    }

    /**
     * 重新启动超时操作的倒计时
     */
    private void resetTimeout() {
        // 发送延时
        removeCallbacks(this);
        // Removing first keeps at most one countdown pending; the delay is 10000 ms, that is 10
        // seconds.
        postDelayed(this, 10000);
    }
    /**
     * 查找输入号码的频道列表
     */

    private void loadChannels(String s) {
        // Cleared first, so a null result or a thrown exception leaves an empty list and leads to
        // the no-channel hint.
        channels.clear();
        try {
            List<TvChannelBean> tvChannelBeanList = ChannelDataManager.getInstance().searchChannels(s, this.locked);
            if (tvChannelBeanList != null) {
                channels.addAll(tvChannelBeanList);
            }
        } catch (Exception e) {
            // A failed search is only logged and is treated the same as a search with no results.
            e.printStackTrace();
        }
        if (channels.size() > 0) {
            showList();
        } else {
            showNoChannelHint();
        }
        // 特定输入时立即触发回调
        if (new DebugKeyFilter(context).handleFilterText(s)) {
            postDelayed(this, 0);
        }
    }

    /**==========TextWatcher==========**/


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Clearing the field only hides the list: numberInput keeps its last value and the
        // countdown is not restarted here.
        if (StringUtils.isEmpty(text)) {
            // 隐藏
            channelListView.setVisibility(GONE);
            return;
        }
        // 光标移到末尾
        editText.setSelection(s.length());
        // 读取列表
        numberInput = text;
        loadChannels(text);
        // 重启一个倒计时
        resetTimeout();
    }

    /**==========OnTouchListener==========**/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        resetTimeout();
        // Returning false leaves scrolling and row clicks to the list itself; this listener only
        // restarts the countdown.
        return false;
    }

    @Override
    public void onItemClick(View view, TvTypeBean data, TvChannelBean channelBean) {
        // Only the clicked view is forwarded; the type and channel arguments are dropped.
        if (itemClickListener != null) {
            itemClickListener.onClick(view);
        }
    }

    @Override
    public void onItemClick(View view, AdBean adBean) {
        // no-op
    }

}
