/*
 * Shows a digit-entry box for picking a channel by number and lists the matching channels under it
 * as the user types. Digit and delete keys handled in dispatchKeyEvent rewrite numberEdit. Its
 * watcher callback afterTextChanged stores the text and runs searchChannels, which switches
 * between the list and a no-channel hint and moves focus to match. A main-thread handler runs this
 * view as a Runnable: every key event pushes that post back, and when it finally runs the
 * no-control listener is told. The watcher is attached only while the view is in a window, so
 * setFirstNumber must be called before attach for its value to be searched.
 */
package com.gartera.ui.widget.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartera.adapter.NumberChannelAdapter;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.sdk.R;
import com.gartera.ui.listener.OnActionListener;
import com.gartera.ui.widget.TvListView;
import com.gartera.util.ChannelKeyUtils;
import com.gartera.util.debug.DebugKeyFilter;
import com.zalnotix.tvlayout.TvLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NumberChannelView extends TvLinearLayout implements TextWatcher, Runnable {

    private Context context;

    private EditText numberEdit;
    private TextView noChannelView;
    private TvListView channelListView;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * sees each search result.
     */
    private List<TvChannelBean> channelList;
    private NumberChannelAdapter adapter;

    /**
     * Focus holder used when no listed channel's number equals the typed number exactly.
     */
    private View tempFocusView;
    private Handler handler;

    /**
     * Latest text of numberEdit, set in afterTextChanged before each search so showChannelList can
     * compare against it.
     */
    private String inputNumber;
    private String firstNumber;

    private OnActionListener noControlListener;

    public NumberChannelView(Context context) {
        this(context, null);
    }

    public NumberChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.number_channel_layout, this);
        numberEdit= (EditText) findViewById(R.id.number_channel_edit);
        // Not focusable, so key presses reach dispatchKeyEvent and the text changes only through
        // setText there.
        numberEdit.setFocusable(false);
        noChannelView = (TextView) findViewById(R.id.no_channel);

        channelListView = (TvListView) findViewById(R.id.number_channel_lis_view);
        tempFocusView = findViewById(R.id.temp_focus);

        // Bound to the main looper so the Runnable posted by the hide timer runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        channelList = new ArrayList<>();
        adapter = new NumberChannelAdapter(this.context, channelList);
        channelListView.setAdapter(adapter);
    }

    public void setNoControlListener(OnActionListener listener){
        this.noControlListener = listener;
    }

    public void setOnItemClickListener(OnClickListener listener){
        if (adapter != null){
            adapter.setClickListener(listener);
        }
    }

    public void setFirstNumber(String number){
        this.firstNumber = number;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set again because onDetachedFromWindow clears the adapter.
        channelListView.setAdapter(adapter);
        // The watcher is added before setText so the initial number fires afterTextChanged and is
        // searched; a null firstNumber leaves the box empty, which shows the no-channel hint.
        numberEdit.addTextChangedListener(this);
        numberEdit.setText(firstNumber);
        resetHideTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending timer posts so the listener is not told after the view leaves the window.
        handler.removeCallbacksAndMessages(null);
        numberEdit.removeTextChangedListener(this);
        channelListView.setAdapter(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs for every key event, including key-up and keys passed on to the parent, so any key
        // restarts the 3-second timer.
        resetHideTimer();
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // Left on the D-pad acts as backspace, like the delete key.
            if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                deleteLastDigit();
                return true;
            } else if (ChannelKeyUtils.isNumberKey(event.getKeyCode())) {
                // Appends the digit; with text "1" and key 2 the box becomes "12", and
                // afterTextChanged then searches for 12.
                numberEdit.setText(numberEdit.getText().toString() + ChannelKeyUtils.toNumberValue(event.getKeyCode()));
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void run() {
        if (noControlListener != null){
            noControlListener.onAction();
        }
    }

    private void showChannelList() {
        noChannelView.setFocusableInTouchMode(false);
        channelListView.setVisibility(VISIBLE);
        noChannelView.setVisibility(GONE);
        // Put back because showNoChannelHint detaches the adapter.
        if (channelListView.getAdapter() == null){
            channelListView.setAdapter(adapter);
        }
        boolean hasFocused = false;
        // Looks for a channel whose number string equals the typed text exactly.
        for (int index = 0, size = channelList.size(); index < size; index++) {
            if (inputNumber.equals(channelList.get(index).getNum())) {
                hasFocused = true;
                break;
            }
        }
        noChannelView.setFocusable(false);
        // Without an exact match focus is parked on tempFocusView; with one, focus is left to the
        // list.
        if (!hasFocused) {
            tempFocusView.setFocusable(true);
            tempFocusView.requestFocus();
        } else {
            tempFocusView.setFocusable(false);
        }
        adapter.notifyDataSetChanged();
        // Posted so the selection is set after the list has processed the data change.
        channelListView.post(new Runnable() {
            @Override
            public void run() {
                channelListView.setSelection(0);
            }
        });
    }

    private void showNoChannelHint() {
        noChannelView.setFocusable(true);
        tempFocusView.setFocusable(false);
        noChannelView.setFocusableInTouchMode(true);
        channelListView.setFocusable(false);
        channelListView.setFocusableInTouchMode(false);
        noChannelView.setVisibility(VISIBLE);
        noChannelView.requestFocus();
        channelListView.setVisibility(GONE);
        // The adapter is removed while the hint shows; showChannelList reattaches it.
        channelListView.setAdapter(null);
    }

    // Notifies the listener once no key has been pressed for 3 seconds.
    private void resetHideTimer() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this, 3000);
    }

    private void searchChannels(String number) {
        // Cleared first so an empty number, or one with no results, leaves the list empty and the
        // hint is shown.
        channelList.clear();
        if (!TextUtils.isEmpty(number)) {
            // The number is parsed as an integer before the query, so "007" searches for 7.
            List<TvChannelBean> searchList = ChannelDataManager.getInstance().getChannelsByNumber(Integer.valueOf(number));
            if (searchList != null) {
                channelList.addAll(searchList);
            }
        }

        if (channelList.size() > 0) {
            showChannelList();
        } else {
            showNoChannelHint();
        }
        DebugKeyFilter keyFilter = new DebugKeyFilter(context);
        // When the debug key filter accepts the typed text, the listener is posted with no delay
        // and runs right after this call instead of after the idle timeout.
        if (keyFilter.handleFilterText(number)){
            handler.postDelayed(this,0);
        }
    }

    private void deleteLastDigit() {
        String string = numberEdit.getText().toString();
        // Empty text is left as is.
        if (string.length() > 0) {
            numberEdit.setText(string.substring(0, string.length() - 1));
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
        // Keeps the cursor at the end after each setText.
        numberEdit.setSelection(s.length());
        inputNumber = s.toString();
        // The adapter gets the typed number before the search refreshes the list.
        adapter.setSelectedNum(inputNumber);
        searchChannels(s.toString());
    }
}
