/*
 * Builds a three-column live-TV browser, with channel types, the channels of the chosen type, and
 * a sliding EPG panel holding a program list and a day list, and drives it from remote-control
 * focus. setChannelData fills the type column, setCurrentChannel chooses which type and channel
 * get focus, and focusSearch decides where LEFT and RIGHT go, opening or closing the EPG and day
 * panels with translation animations. When focus settles after a key is released, handleFocusLost
 * receives the newly focused view and either switches the channel column or loads programs for a
 * channel or a day through EpgManager. The view posts itself as a Runnable that hides the browser
 * after ten seconds without keys, but postpones this while an EPG load is pending.
 */
package com.gartera.ui.widget.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.adapter.ChannelInfoAdapter;
import com.gartera.adapter.ChannelTypeAdapter;
import com.gartera.adapter.EpgDayAdapter;
import com.gartera.adapter.EpgProgramAdapter;
import com.gartera.bean.EpgDate;
import com.gartera.bean.response.EpgData;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.EpgPrograms;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.bean.response.bean.TvTypeContent;
import com.gartera.config.MenuConfig;
import com.gartera.config.SystemConfig;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.data.epg.EpgManager;
import com.gartera.sdk.R;
import com.gartera.ui.listener.OnActionListener;
import com.gartera.ui.listener.OnEpgLoadedListener;
import com.gartera.ui.listener.OnItemClickListener;
import com.gartera.ui.listener.OnTextSelectedListener;
import com.gartera.ui.view.AdImageView;
import com.gartera.ui.view.ImageProgress;
import com.gartera.ui.view.century.CenturyTextView;
import com.gartera.ui.widget.ChannelListView;
import com.gartera.ui.widget.ChannelTypeItemView;
import com.gartera.util.DateUtils;
import com.zalnotix.tvlayout.ScreenAdapter;
import com.zalnotix.tvlayout.TvFrameLayout;
import com.zalnotix.tvlayout.TvRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class LiveTvChannelView extends TvFrameLayout implements
        ViewTreeObserver.OnGlobalFocusChangeListener, Runnable {

    /**
     * Kept for inflating the layout and creating the adapters in initViews.
     */
    private Context context;

    private ImageProgress loadingProgress;
    private CenturyTextView noChannelText, loadText;
    private TextView noEpgText;
    private ChannelListView typeListView, channelListView, epgListView,
            dayListView;
    /**
     * epgLayout slides in and out along translationX. directIcon's translationX is moved with it
     * so that it sits near the panel's right edge while the panel is open.
     */
    private TvRelativeLayout epgLayout;
    private ImageView directIcon;

    private ChannelTypeAdapter typeAdapter;
    private ChannelInfoAdapter channelAdapter;

    private List<TvTypeBean> types;
    /**
     * Entries of currentType shown in the channel column. Its size decides whether RIGHT from a
     * type row may enter the channel column.
     */
    private List<TvTypeContent> typeContents;

    /**
     * Both handlers run on the main looper because they touch views. mainHandler only ever carries
     * this view's hide runnable, so clearing it cancels just the timer. focusHandler carries
     * delayed focus requests and is cleared at the start of every focusSearch, so a stale request
     * cannot move focus after a newer key press.
     */
    private Handler mainHandler, focusHandler;

    private EpgProgramAdapter programAdapter;
    private EpgDayAdapter dayAdapter;
    private List<EpgPrograms> programs;
    /**
     * channelId is the channel whose EPG loadEpg fetches. typeIndex and channelIndex are the
     * positions that onAttachedToWindow restores.
     */
    private int channelId, typeIndex, channelIndex;
    private TvTypeBean currentType;
    private TvChannelBean currentChannel;

    private View focusedView;
    /**
     * keyInput is false while up or down is held, so intermediate focus changes are ignored.
     * epgLoading is true between showEpgLoading and hideEpgLoading and makes run() postpone
     * hiding.
     */
    private boolean keyInput, epgLoading;
    private OnActionListener noControlListener;
    private OnItemClickListener channelClickListener;
    private OnTextSelectedListener typeClickListener;
    private OnEpgLoadedListener epgClickListener;

    /**
     * View ids of the row roots. focusSearch, onGlobalFocusChanged, handleFocusLost and
     * dispatchKeyEvent branch on them to tell which column a view belongs to before casting it to
     * its row class.
     */
    private static final int CHANNEL_TYPE_ID = R.id.channel_type_item;
    private static final int CHANNEL_INFO_ID = R.id.channel_info_item;
    private static final int AD_ROOT_ID = R.id.channel_item_ad_root;
    private static final int EPG_CONTENT_ID = R.id.epg_content_item;
    private static final int EPG_DAY_ID = R.id.epg_day_item;
    /**
     * Held so that a new animation can end() the running one first, which jumps it to its final
     * values and fires its end listener.
     */
    private AnimatorSet panelAnimator;
    private ObjectAnimator dayAnimator;
    /**
     * The channel row last left with RIGHT. onEpgClicked reads the channel from it.
     */
    private ChannelItemView pendingChannelItem;
    private String currentDate;

    public LiveTvChannelView(Context context) {
        this(context, null);
    }

    public LiveTvChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The container itself never takes focus, so focus always lands on a row inside one of the
        // lists.
        setFocusable(false);
        mainHandler = new Handler(Looper.getMainLooper());
        focusHandler = new Handler(Looper.getMainLooper());
        initViews();
    }

    private void initViews() {
        // Inflates the layout directly into this view, so the findViewById calls below resolve
        // against its children.
        inflate(context, R.layout.live_tv_channel_view, this);
        noChannelText = findViewById(R.id.no_channel_content);
        directIcon = findViewById(R.id.level_direct);
        noEpgText = findViewById(R.id.no_epg_content);
        loadText = findViewById(R.id.load_text_view);
        typeListView = findViewById(R.id.channel_type_list_view);
        channelListView = findViewById(R.id.channel_info_list_view);
        epgListView = findViewById(R.id.channel_epg_list_view);
        dayListView = findViewById(R.id.channel_day_list_view);
        epgLayout = findViewById(R.id.epg_layout);
        loadingProgress = findViewById(R.id.image_progress);

        // Each adapter is created once here. The backing lists are reused and cleared in place,
        // never replaced.
        typeContents = new ArrayList<>();
        channelAdapter = new ChannelInfoAdapter(context);
        channelListView.setAdapter(channelAdapter);

        types = new ArrayList<>();
        typeAdapter = new ChannelTypeAdapter(context);
        typeListView.setAdapter(typeAdapter);

        programs = new ArrayList<>();
        programAdapter = new EpgProgramAdapter(context);
        epgListView.setAdapter(programAdapter);
        dayAdapter = new EpgDayAdapter(context);
        dayListView.setAdapter(dayAdapter);
    }

    public void setNoControlListener(OnActionListener noControlListener) {
        this.noControlListener = noControlListener;
    }

    public void setChannelClickListener(
            OnItemClickListener channelClickListener) {
        this.channelClickListener = channelClickListener;
    }

    public void setOnChannelTypeClickListener(
            OnTextSelectedListener typeClickListener) {
        this.typeClickListener = typeClickListener;
    }

    /**
     * A null list leaves the type column empty. typeContents is cleared, so RIGHT from a type row
     * is blocked until selectType refills it. The adapter receives the same list instance that
     * types holds.
     */
    public void setChannelData(List<TvTypeBean> list) {
        types.clear();
        typeContents.clear();
        if (list != null) {
            types.addAll(list);
        }
        typeAdapter.setTypes(types);
    }

    /**
     * Drops any pending hide and posts this view to run after 10000 ms (ten seconds). Every key
     * press except BACK calls this.
     */
    public void resetHideTimer() {
        cancelHideTimer();
        mainHandler.postDelayed(this, 10000);
    }

    public void setOnEpgClickListener(OnEpgLoadedListener epgClickListener) {
        this.epgClickListener = epgClickListener;
    }

    public void cancelHideTimer() {
        // Clearing with null removes every callback on mainHandler, and the only one ever posted
        // there is this view's hide runnable.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Requires that setChannelData has supplied at least one type; a null type or channel is
     * ignored. The type is matched by id against the types list. For example, with type ids [3, 7,
     * 9] and curType id 7, typeIndex becomes 1. The forced selectType refills the channel column
     * and sets channelIndex to the channel's position. If the type has channels, focus goes to
     * that channel row with the type row marked; otherwise focus goes to the type row itself.
     */
    public void setCurrentChannel(TvTypeBean curType, TvChannelBean channel) {
        if (types.size() == 0 || channel == null || curType == null) {
            return;
        }
        typeIndex = channelIndex = 0;

        this.currentType = curType;
        this.currentChannel = channel;
        this.channelId = currentChannel.getId();
        // The loop does not break, so if two types share an id the last one wins. With no match,
        // typeIndex stays 0.
        for (int i = 0, len = types.size(); i < len; i++) {
            if (currentType.getId() == types.get(i).getId()) {
                typeIndex = i;
            }
        }
        selectType(currentType, true);
        if (channelAdapter.getCount() != 0) {
            typeAdapter.selectPositionAt(typeIndex);
            channelAdapter.requestFocusAt(channelIndex);
        } else {
            typeAdapter.requestFocusAt(typeIndex);
        }
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Cancels delayed focus requests left by earlier presses so they cannot land after this
        // move.
        focusHandler.removeCallbacksAndMessages(null);
        View nextView = focused;
        int id = focused.getId();
        if (direction == FOCUS_LEFT) {
            // LEFT from a channel or ad row closes the EPG panel if it is open, unmarks the row
            // and returns the marked type row. Passing loop as true makes the first type row the
            // fallback.
            if (id == CHANNEL_INFO_ID || id == AD_ROOT_ID) {
                if (epgLayout.getVisibility() == VISIBLE) {
                    animatePanel(false);
                }
                View selectedChannelType = findSelectedChild(typeListView, true);
                if (focused instanceof ChannelItemView) {
                    ((ChannelItemView) focused).setSelected(false, true);
                }
                if (selectedChannelType != null) {
                    return selectedChannelType;
                }
            } else if (id == EPG_CONTENT_ID) {
                ((EpgItemView) focused).setSelected(false, true);
                // LEFT from a program row hides the day list if it is showing. It then returns the
                // marked channel row, which is found with the overload that searches one level
                // deeper. If none is marked, focus stays put.
                if (dayListView.getVisibility() == VISIBLE) {
                    animateDayPanel(false);
                }
                View selected = findSelectedChild(channelListView);
                if (selected != null) {
                    return selected;
                }
            } else if (id == EPG_DAY_ID) {
                // LEFT from a day row, while programs are loaded, returns to the marked program
                // row or the first one. The setSelection(0) fallback is reached only when the
                // program list is not visible and the search returns null.
                if (programs.size() > 0) {
                    ((EpgDayItemView) focused).setSelected(true, true);
                    View selected = findSelectedChild(epgListView, true);
                    if (selected != null) {
                        return selected;
                    }
                    epgListView.setSelection(0);
                    return epgListView.getChildAt(0);
                }

                // With no programs loaded, the day list closes and focus skips the empty program
                // column, going straight back to the channel column.
                animateDayPanel(false);
                ((EpgDayItemView) focused).setSelected(false, true);
                View selected = findSelectedChild(channelListView);
                if (selected != null) {
                    return selected;
                }
                // If no channel row is marked, the channel list is scrolled to the top and its
                // first child is taken.
                channelListView.setSelection(0);
                return channelListView.getChildAt(0);
            }
        } else if (direction == FOCUS_RIGHT) {
            if (id == CHANNEL_TYPE_ID) {
                // RIGHT from a type row is allowed only when the current type has channels;
                // otherwise the focused view is returned.
                if (typeContents.size() > 0) {
                    ((ChannelTypeItemView) focused).setSelected(true, true);
                    View findChannelFocus = findChannelFocus();
                    if (findChannelFocus != null) {
                        return findChannelFocus;
                    }
                    // findChannelFocus returns null when the list has no child to hand over. Focus
                    // then stays on the type row, and 80 ms later the view whose tag is Integer 0
                    // is asked to take focus.
                    focusHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View childAt = channelListView.findViewWithTag(0);
                            if (childAt != null) {
                                childAt.requestFocus();
                            }
                        }
                    }, 80);
                    return nextView;
                }
            } else if (id == CHANNEL_INFO_ID) {
                // RIGHT from a channel row remembers that row for onEpgClicked and marks it. If
                // the program list is visible and has rows, the EPG panel is opened if needed and
                // focus goes to the marked program.
                pendingChannelItem = (ChannelItemView) focused;
                pendingChannelItem.setSelected(true, true);
                View selectedEpgItem = findSelectedChild(epgListView, true);
                if (selectedEpgItem != null) {
                    if (epgLayout.getVisibility() != VISIBLE) {
                        animatePanel(true);
                    }
                    return selectedEpgItem;
                } else {
                    // No program row is available, so the panel is placed at its open position
                    // without animation. The day list slides in instead, and its first row gets
                    // focus 20 ms later, while this call returns the current view.
                    epgLayout.setTranslationX(0f);
                    directIcon.setVisibility(INVISIBLE);
                    epgLayout.setVisibility(VISIBLE);
                    pendingChannelItem.setSelected(true, true);
                    animateDayPanel(true);
                    dayListView.setSelection(0);
                    focusHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dayListView.getChildAt(0).requestFocus();
                        }
                    }, 20);
                }
            } else if (id == EPG_CONTENT_ID) {
                // RIGHT from a program row opens the day list if needed and marks the program. It
                // then hands focus to the marked day row, or the first day row. The focus request
                // is repeated 20 ms later on that view.
                if (dayListView.getVisibility() != VISIBLE) {
                    animateDayPanel(true);
                }
                ((EpgItemView) focused).setSelected(true, true);
                final View firstDayView = findSelectedChild(dayListView, true);
                firstDayView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstDayView.requestFocus();
                    }
                }, 20);
                return firstDayView;
            } else if (id == EPG_DAY_ID) {
                // 子列表不可右移
            }
        }
        return nextView;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Stops the marquee on the row that lost focus for channel, type and program rows; day
        // rows have none here. The new focus goes to handleFocusLost and is remembered so that a
        // later up or down release can replay it.
        if (oldFocus != null) {
            if (oldFocus.getId() == CHANNEL_INFO_ID) {
                ((ChannelItemView) oldFocus).setMarquee(false);
            } else if (oldFocus.getId() == CHANNEL_TYPE_ID) {
                ((ChannelTypeItemView) oldFocus).setMarquee(false);
            } else if (oldFocus.getId() == EPG_CONTENT_ID) {
                ((EpgItemView) oldFocus).setMarquee(false);
            }
        }
        handleFocusLost(newFocus);
        focusedView = newFocus;
    }

    /**
     * Receives the newly focused view and does nothing while up or down is held. For example, when
     * DOWN is held across five channels, no EPG requests are made until ACTION_UP replays the last
     * focused row, so only that channel loads. Type rows switch the channel column (force false,
     * so the same type is a no-op), channel rows load today's EPG, and day rows load that date.
     */
    private void handleFocusLost(View lostView) {
        if (lostView == null || !keyInput) return;

        int id = lostView.getId();
        if (id == CHANNEL_TYPE_ID) {
            ChannelTypeItemView typeView = (ChannelTypeItemView) lostView;
            TvTypeBean lostType = (TvTypeBean) typeView.getTag();
            selectType(lostType, false);
            typeView.setMarquee(true);
            typeView.setSelected(false, true);
        } else if (id == CHANNEL_INFO_ID) {
            ChannelItemView itemView = (ChannelItemView) lostView;
            itemView.setMarquee(true);
            itemView.setSelected(false, true);
            TvChannelBean channel = (TvChannelBean) lostView.getTag();
            if (channel != null) {
                // The tag must be a TvChannelBean; a row without a tag leaves the EPG as it is.
                setChannelIdAndLoad(channel.getId());
            }
        } else if (id == EPG_CONTENT_ID) {
            EpgItemView itemView = (EpgItemView) lostView;
            itemView.setSelected(false, true);
            itemView.setMarquee(true);
        } else if (id == EPG_DAY_ID) {
            EpgDayItemView itemView = (EpgDayItemView) lostView;
            EpgDate epgDate = (EpgDate) lostView.getTag();
            itemView.setSelected(false, true);
            if (epgDate != null) {
                // Day rows carry an EpgDate tag, and a null tag triggers no load.
                loadEpgForDate(epgDate);
            }
        }
    }

    // Hides the view after inactivity; while EPG is loading the timer restarts instead.
    @Override
    public void run() {
        if (!epgLoading) {
            if (noControlListener != null) {
                noControlListener.onAction();
            }
            cancelHideTimer();
        } else {
            // Re-posts for another ten seconds, so hiding waits in ten-second steps until
            // epgLoading clears.
            resetHideTimer();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The focus listener is registered only while attached and removed again in
        // onDetachedFromWindow.
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        // The adapters are set again because onDetachedFromWindow removes the channel adapter. The
        // positions saved by setCurrentChannel are restored, and today's EPG for channelId is
        // loaded or requested.
        typeListView.setAdapter(typeAdapter);
        channelListView.setAdapter(channelAdapter);
        typeListView.setSelection(typeIndex);
        channelListView.setSelection(channelIndex);
        loadEpg(DateUtils.getTodayDate(), true);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        // Detaching resets the browser to its first type and hides both panels without animation.
        // It also drops the channel adapter, which onAttachedToWindow sets again.
        cancelHideTimer();
        typeListView.setSelection(0);
        if (types.size() > 0) {
            selectType(types.get(0), true);
        }
        resetDayList();
        channelListView.setAdapter(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null) {
            // While up/down is held, focus changes are not handled until the key is released
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Key repeats of a held up or down arrive as ACTION_DOWN and keep keyInput false.
                // Only the release re-enables handling and replays the last focus change. Any
                // other key re-enables it immediately.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    keyInput = true;
                    handleFocusLost(focusedView);
                } else {
                    keyInput = false;
                }
            } else {
                keyInput = true;
            }

            // Enter or center on ACTION_DOWN acts on the focused row by kind. Ad and channel
            // clicks consume the event and skip super, while type and program clicks still pass
            // through to super.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    View focus = this.findFocus();
                    if (focus != null) {
                        final int focusId = focus.getId();
                        if (focusId == CHANNEL_TYPE_ID) {
                            TvTypeBean channelType = (TvTypeBean) focus.getTag();
                            if (typeClickListener != null && channelType != null) {
                                typeClickListener.onTextSelected(channelType.getName());
                            }
                        } else if (focusId == AD_ROOT_ID) {
                            AdBean adBean = (AdBean) focus.getTag();
                            // The ad image handles the click even when no listener is set or the
                            // tag is missing; only the listener call needs both.
                            AdImageView adImageView = focus.findViewById(R.id.channel_item_ad);
                            if (adImageView != null) {
                                adImageView.handleClick();
                            }
                            if (channelClickListener != null && adBean != null) {
                                channelClickListener.onItemClick(focus, adBean);
                                return true;
                            }
                        } else if (focusId == CHANNEL_INFO_ID) {
                            TvChannelBean channel = (TvChannelBean) focus.getTag();
                            if (channelClickListener != null && channel != null) {
                                channelClickListener.onItemClick(focus, currentType, channel);
                                return true;
                            }
                        } else if (focusId == EPG_CONTENT_ID) {
                            onEpgClicked(focus);
                        }
                    }
                }

                // Every key-down except BACK restarts the ten-second hide timer, Enter included.
                // BACK leaves the running timer untouched.
                if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                    resetHideTimer();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Needs a marked type row (no first-row fallback) and a channel row remembered by a RIGHT
     * move. Only time-shift channels with a program tag reach the listener, and the type id is -1
     * when the type row has no tag.
     */
    private void onEpgClicked(View focus) {
        final EpgPrograms program = (EpgPrograms) focus.getTag();
        View channelTypeItem = findSelectedChild(typeListView, false);
        if (channelTypeItem == null || pendingChannelItem == null) {
            return;
        }

        TvTypeBean channelType = (TvTypeBean) channelTypeItem.getTag();
        TvChannelBean channel = pendingChannelItem.getChannelInfo();
        if (channel != null && channel.isTimeShift() && program != null && epgClickListener != null) {
            int tid = channelType == null ? -1 : channelType.getId();
            epgClickListener.onEpgLoaded(tid, channel.getId(), program);
        }
    }

    private void showEpgLoading() {
        // Setting epgLoading makes run() postpone hiding until hideEpgLoading clears it.
        epgLoading = true;
        noEpgText.setVisibility(INVISIBLE);
        epgListView.setVisibility(INVISIBLE);
        loadingProgress.setVisibility(VISIBLE);
        loadText.setVisibility(VISIBLE);
        loadingProgress.startLoading();
    }

    private void hideEpgLoading() {
        // Clears epgLoading, shows the program list again and stops the progress animation.
        epgLoading = false;
        epgListView.setVisibility(VISIBLE);
        loadingProgress.setVisibility(GONE);
        loadText.setVisibility(GONE);
        loadingProgress.stopLoading();
    }

    private void showEpgEmpty() {
        // INVISIBLE keeps the program list's layout space while the message shows in its place.
        noEpgText.setVisibility(VISIBLE);
        epgListView.setVisibility(INVISIBLE);
    }

    private void showEpgList() {
        noEpgText.setVisibility(GONE);
        epgListView.setVisibility(VISIBLE);
    }

    private void resetDayList() {
        // Hides both panels immediately, without animation, and returns the indicator to
        // translationX 0. Each day row currently laid out is unmarked.
        hideEpgLoading();
        epgLayout.setVisibility(INVISIBLE);
        dayListView.setVisibility(INVISIBLE);
        directIcon.setTranslationX(0);
        if (dayListView.getChildCount() > 0) {
            int count = dayListView.getChildCount();
            for (int i = 0; i < count; i++) {
                dayListView.setSelection(0);
                ((EpgDayItemView) dayListView.getChildAt(i)).setSelected(false, true);
            }
        }
    }

    /**
     * Opening slides epgLayout from minus its width to 0 while moving directIcon to the width
     * minus 20 scaled pixels. For example, a width of 600 with scaleX 1.5 ends the icon at 570.
     * Closing hides the day list at once, slides the panel back off to the left and returns the
     * icon to 0. On end or cancel it hides the panel and shows the icon. Both run together for 400
     * ms.
     */
    private void animatePanel(boolean out) {
        // end() fires the previous close's listener before this call sets visibility, so a quick
        // close and reopen still leaves the panel visible.
        if (panelAnimator != null) {
            panelAnimator.end();
            panelAnimator = null;
        }
        ObjectAnimator animator, direct;
        if (out) {
            epgLayout.setVisibility(VISIBLE);
            animator = ObjectAnimator.ofFloat(epgLayout, "translationX", -epgLayout.getMeasuredWidth(), 0);
            direct = ObjectAnimator.ofFloat(directIcon, "translationX", 0, epgLayout.getMeasuredWidth() - 20 * ScreenAdapter.scaleX);
        } else {
            dayListView.setVisibility(INVISIBLE);
            animator = ObjectAnimator.ofFloat(epgLayout, "translationX", epgLayout.getTranslationX(), -epgLayout.getMeasuredWidth());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    epgLayout.setVisibility(INVISIBLE);
                    directIcon.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    epgLayout.setVisibility(INVISIBLE);
                    directIcon.setVisibility(VISIBLE);
                }
            });
            direct = ObjectAnimator.ofFloat(directIcon, "translationX", directIcon.getTranslationX(), 0);
        }
        panelAnimator = new AnimatorSet();
        panelAnimator.playTogether(animator, direct);
        panelAnimator.setDuration(400L);
        panelAnimator.start();
    }

    /**
     * Opening refreshes the day rows, hides the indicator and slides the list from its current
     * offset to 0. This relies on the previous close having left it at minus its width. Closing
     * slides it to minus its width, then on end or cancel unmarks the day rows, hides the list and
     * shows the indicator at the open-panel position.
     */
    private void animateDayPanel(boolean out) {
        if (dayAnimator != null) {
            dayAnimator.end();
            dayAnimator = null;
        }

        if (out) {
            dayAdapter.notifyDataSetChanged();
            dayListView.setVisibility(VISIBLE);
            directIcon.setVisibility(INVISIBLE);
            dayAnimator = ObjectAnimator.ofFloat(dayListView, "translationX", dayListView.getTranslationX(), 0);
        } else {
            dayAnimator = ObjectAnimator.ofFloat(dayListView, "translationX", dayListView.getTranslationX(), -dayListView.getMeasuredWidth());
            dayAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (dayListView.getChildCount() > 0) {
                        int count = dayListView.getChildCount();
                        for (int i = 0; i < count; i++) {
                            dayListView.setSelection(0);
                            ((EpgDayItemView) dayListView.getChildAt(i)).setSelected(false, true);
                        }
                    }

                    dayListView.setVisibility(INVISIBLE);
                    directIcon.setTranslationX(epgLayout.getMeasuredWidth() - 20 * ScreenAdapter.scaleX);
                    directIcon.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (dayListView.getChildCount() > 0) {
                        int count = dayListView.getChildCount();
                        for (int i = 0; i < count; i++) {
                            dayListView.setSelection(0);
                            ((EpgDayItemView) dayListView.getChildAt(i)).setSelected(false, true);
                        }
                    }

                    dayListView.setVisibility(INVISIBLE);
                    directIcon.setTranslationX(epgLayout.getMeasuredWidth() - 20 * ScreenAdapter.scaleX);
                    directIcon.setVisibility(VISIBLE);
                }
            });
        }
        dayAnimator.setDuration(400L);
        dayAnimator.start();
    }

    private void showLockText() {
        // The lock and empty messages both replace the channel list and hide the indicator, and
        // showChannelList reverses this.
        noChannelText.setText(R.string.channel_info_list_lock);
        noChannelText.setVisibility(VISIBLE);
        directIcon.setVisibility(GONE);
        channelListView.setVisibility(GONE);
    }

    private void showEmptyText() {
        noChannelText.setText(R.string.channel_info_list_empty);
        noChannelText.setVisibility(VISIBLE);
        directIcon.setVisibility(GONE);
        channelListView.setVisibility(GONE);
    }

    private void showChannelList() {
        noChannelText.setVisibility(GONE);
        channelListView.setVisibility(VISIBLE);
        directIcon.setVisibility(VISIBLE);
    }

    private void loadEpgForDate(EpgDate epgDate) {
        // Formats the instant one minute (1000 * 60 ms) after the day's begin time into the date
        // string used as the EPG key.
        String date = DateUtils.formatDate(epgDate.getBeginTime() + 1000 * 60);
        loadEpg(date, true);
    }

    private void setChannelIdAndLoad(int id) {
        // Switches the EPG to the given channel and always loads today's schedule.
        this.channelId = id;
        loadEpg(DateUtils.getTodayDate(), true);
    }

    /**
     * Clears programs first, so stale rows never survive a switch. Cached data is read through
     * loadVodEpg, and the first program with play status 1 is selected, or row 0 if none has it.
     * For example, statuses [2, 2, 1, 0] select row 2. Without cached data it either shows the
     * loading state and requests the data, or shows the empty message. Every call here passes
     * request as true.
     */
    private void loadEpg(String date, boolean request) {
        currentDate = date;
        programs.clear();
        EpgManager epgManager = EpgManager.getInstance();
        if (epgManager.hasVodEpg(channelId, date)) {
            hideEpgLoading();
            epgManager.loadVodEpg(channelId, date, new EpgManager.EpgCallback() {
                @Override
                public void onLoaded(EpgData epgData) {
                    if (epgData == null || epgData.getPrograms() == null
                            || epgData.getPrograms().size() <= 0) {
                        showEpgEmpty();
                    } else {
                        showEpgList();
                        programs.addAll(epgData.getPrograms());
                    }
                    // The adapter gets the shared list even when it is empty, along with the
                    // channel looked up by channelId, so old rows are replaced.
                    programAdapter.setPrograms(programs,
                            ChannelDataManager.getInstance().findChannelById(channelId));
                    for (int i = 0, len = programs.size(); i < len; i++) {
                        EpgPrograms program = programs.get(i);
                        if (program.getPlayStatus() == 1) {
                            epgListView.setSelection(i);
                            return;
                        }
                    }
                    epgListView.setSelection(0);
                }
            });
        } else {
            if (request) {
                showEpgLoading();
                EpgManager.getInstance().requestVodEpg(channelId, date);
            } else {
                showEpgEmpty();
            }
        }
    }

    /**
     * The type is compared by reference, so an equal but distinct bean is still reloaded. When the
     * type has channels, channelIndex becomes the position of currentChannel, or keeps its old
     * value if the channel is absent. An empty type shows the lock message only when the menu has
     * a lock, the type's name equals the lock name and the lock is not open; otherwise it shows
     * the empty message. In the empty case the adapter keeps its previous rows while the list is
     * hidden.
     */
    private void selectType(TvTypeBean channelType, boolean force) {
        if (!force && currentType == channelType) {
            return;
        }
        currentType = channelType;

        typeContents.clear();
        if (channelType != null && channelType.getTvTypeContentList() != null) {
            typeContents.addAll(channelType.getTvTypeContentList());
        }

        if (typeContents.size() > 0) {
            showChannelList();
            for (int i = 0, len = typeContents.size(); i < len; i++) {
                TvChannelBean bean = typeContents.get(i).getTvChannelBean();
                if (bean != null && currentChannel.getId() == bean.getId()) {
                    channelIndex = i;
                    break;
                }
            }
            channelAdapter.setChannels(typeContents);
        } else {
            boolean present = currentType.getName().equals(ChannelDataManager.getInstance().getLockName());
            boolean openLock = SystemConfig.getInstance().isOpenLock();
            if (MenuConfig.getInstance().isHaveLock() && present && !openLock) {
                showLockText();
            } else {
                showEmptyText();
            }
        }
    }

    /**
     * Scrolls the channel list so that the current channel's position, or else the first visible
     * position, is selected, and returns the list's first child. That child is null when the list
     * has no children yet.
     */
    private View findChannelFocus() {
        if (currentChannel != null) {
            for (int i = 0, len = typeContents.size(); i < len; i++) {
                TvTypeContent bean = typeContents.get(i);
                TvChannelBean channel = bean.getTvChannelBean();
                if (channel != null && currentChannel.getId() == channel.getId()) {
                    channelListView.setSelection(i);
                    return channelListView.getChildAt(0);
                }
            }
        }
        int position = channelListView.getFirstVisiblePosition();
        channelListView.setSelection(position);
        return channelListView.getChildAt(0);
    }

    /**
     * Returns the first direct child that is focusable, selected and visible. With loop set, it
     * falls back to the first child, which is null for an empty list. It always returns null when
     * the parent itself is not visible.
     */
    private View findSelectedChild(ViewGroup parent, boolean loop) {
        if (parent.getVisibility() == View.VISIBLE) {
            for (int i = 0, len = parent.getChildCount(); i < len; i++) {
                View child = parent.getChildAt(i);
                if (child != null && child.isFocusable() && child.isSelected()
                        && child.getVisibility() == View.VISIBLE) {
                    return child;
                }
            }

            if (loop) {
                return parent.getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Searches one level deeper: each child is cast to ViewGroup and its children are checked with
     * the same rule. There is no fallback. This is used for the channel list, where the marked
     * view is found among the children of each row group.
     */
    private View findSelectedChild(ViewGroup parent) {
        if (parent.getVisibility() == View.VISIBLE) {
            for (int i = 0, len = parent.getChildCount(); i < len; i++) {
                ViewGroup child = (ViewGroup) parent.getChildAt(i);
                for (int j = 0; j < child.getChildCount(); j++) {
                    View childAt = child.getChildAt(j);
                    if (childAt != null && childAt.isFocusable()
                            && childAt.isSelected()
                            && childAt.getVisibility() == View.VISIBLE) {
                        return childAt;
                    }
                }
            }
        }
        return null;
    }
}
