/*
 * Information dialog with a title, an optional icon, a message and up to three buttons. Its views,
 * sizes and text color are looked up in applyBlur while the base constructor runs, so the setters
 * work right after construction. Each setter switches only its own part to VISIBLE. A button click
 * dismisses the dialog unless told otherwise and reports 1, 2 or 3 to the listener. When
 * keyCheatEnabled is set, key events also feed a one-second digit buffer that is compared against
 * a host key from ServerConfig.
 */
package com.gartera.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lordara.base.utils.StringUtils;
import com.gartera.config.ServerConfig;
import com.gartera.sdk.R;
import com.gartera.ui.view.century.CenturyButton;
import com.gartera.ui.view.century.CenturyTextView;
import com.gartera.util.intent.IntentUtil;
import com.zalnotix.tvlayout.TvLinearLayout;

/**
 * 悬浮信息框
 *
 */
public class InfoDialog extends BaseDialog implements View.OnClickListener {

    private CenturyTextView titleView;
    private ImageView iconView;
    private CenturyTextView messageView;
    private TvLinearLayout infoLayout;
    private CenturyTextView differenceView;
    private CenturyButton topButton;
    private CenturyButton middleButton;
    private CenturyButton bottomButton;
    private TvLinearLayout buttonLayout;

    private int buttonWidth;
    private int buttonHeight;
    private int textColor;

    private boolean boldMessage = false;
    private boolean keyCheatEnabled = false;
    private boolean dismissOnClick = true;
    private OnButtonClickListener listener;
    private long lastKeyTime2;
    private String keyBuffer2;

    public InfoDialog(Context context) {
        super(context);
    }

    /**
     * Runs inside the base constructor, before this class's field initializers. Giving any of
     * these view, size or color fields an initializer would reset it after it is assigned here.
     */
    @Override
    protected void applyBlur() {
        setContentView(R.layout.dialog_layout_infos);
        Resources resources = getContext().getResources();
        buttonWidth = resources.getDimensionPixelOffset(R.dimen.dialog_button_layout_width_2);
        buttonHeight = resources.getDimensionPixelOffset(R.dimen.dialog_button_layout_height);
        textColor = ContextCompat.getColor(getContext(), R.color.global_c_02);
        titleView = (CenturyTextView) findViewById(R.id.dialog_info_title);
        iconView = (ImageView) findViewById(R.id.dialog_info_icon);
        messageView = (CenturyTextView) findViewById(R.id.dialog_info_text);
        // Adds 10 px of extra spacing between message lines, with the line-height multiplier kept
        // at 1.
        messageView.setLineSpacing(10, 1);
        infoLayout = (TvLinearLayout) findViewById(R.id.dialog_info_info);
        differenceView = (CenturyTextView) findViewById(R.id.dialog_info_difference_text);
        topButton = (CenturyButton) findViewById(R.id.dialog_info_top);
        middleButton = (CenturyButton) findViewById(R.id.dialog_info_middle);
        bottomButton = (CenturyButton) findViewById(R.id.dialog_info_bottom);
        buttonLayout = (TvLinearLayout) findViewById(R.id.dialog_info_button_layout);
        titleView.setAllCaps(true);
        titleView.setSelected(true);
        topButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    public interface OnButtonClickListener {
        void onButtonClick(int buttonId, InfoDialog dlg);
    }

    /**
     * An id of 0 leaves the icon as it was rather than hiding it.
     */
    public void setIcon(int iconId) {
        if (iconId != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconId);
        }
    }

    /**
     * Each call also shows the surrounding info area and reapplies textColor. Selected and bold
     * styling are added only when boldMessage is true, and nothing here removes them.
     */
    public void setMessage(CharSequence text) {
        infoLayout.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(text);
        messageView.setTextColor(textColor);
        if (boldMessage) {
            messageView.setSelected(true);
            messageView.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * The button row becomes visible even when stringId is 0; the top button itself is shown only
     * for a nonzero id.
     */
    public void setTopButton(int stringId) {
        buttonLayout.setVisibility(View.VISIBLE);
        if (stringId != 0) {
            topButton.setText(stringId);
            topButton.setAllCaps(true);
            topButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A middle id of 0 leaves the middle button untouched, while the top button follows the rules
     * of setTopButton.
     */
    public void setButtons(int topStringId, int middleStringId) {
        setTopButton(topStringId);
        if(middleStringId != 0) {
            middleButton.setVisibility(View.VISIBLE);
            middleButton.setAllCaps(true);
            middleButton.setText(middleStringId);
        }
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Dismissal happens before the listener runs, so the listener is called on an already
     * dismissed dialog. The top, middle and bottom buttons map to 1, 2 and 3.
     */
    @Override
    public void onClick(View v) {
        if(dismissOnClick) {
            dismiss();
        }
        int id = v.getId();
        if(listener != null) {
            if(id == R.id.dialog_info_top) {
                listener.onButtonClick(1, this);
            } else if(id == R.id.dialog_info_middle) {
                listener.onButtonClick(2, this);
            } else if(id == R.id.dialog_info_bottom) {
                listener.onButtonClick(3, this);
            }
        }
    }

    /**
     * The event always goes on to the base dispatch, so digit tracking never consumes a key.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if(keyCheatEnabled) {
            handleKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Both down and up events refresh the timer, but only ACTION_DOWN digits are appended. A gap
     * over 1000 ms clears the buffer first, and the first event always does because lastKeyTime2
     * starts at 0. The host is replaced only when the buffer equals a non-empty ServerConfig key
     * exactly; for example, a key of "12" matches after 1 then 2 are pressed within a second of
     * each other.
     */
    private void handleKeyEvent(KeyEvent event) {
        long currentTimeMillis = System.currentTimeMillis();
        long time = currentTimeMillis - lastKeyTime2;
        if(time > 1000) {
            keyBuffer2 = "";
        }
        lastKeyTime2 = currentTimeMillis;
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                keyBuffer2 += (keyCode - KeyEvent.KEYCODE_0);
            }
            if(keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
                keyBuffer2 += (keyCode - KeyEvent.KEYCODE_NUMPAD_0);
            }
        }
        ServerConfig serverConfig = ServerConfig.getInstance();
        String replaceHostKey = serverConfig.getReplaceHostKey();
        if(!StringUtils.isEmpty(keyBuffer2)
                && !StringUtils.isEmpty(replaceHostKey)
                && keyBuffer2.equals(replaceHostKey)) {
            IntentUtil.replaceHost(getContext());
        }
    }
}
