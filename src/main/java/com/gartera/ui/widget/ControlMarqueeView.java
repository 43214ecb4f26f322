/*
 * Scrolls a list of marquee ads across a horizontal scroll view, one at a time. Each ad gets a new
 * TextView whose translationX is animated linearly from the right edge to past the left. When that
 * animation ends, the view posts itself as a Runnable after the ad's interval, and run moves to
 * the next index, wrapping at the end, and shows that ad. clearMarquee cancels the pending post
 * and the animation and removes the text; it also runs on detach.
 */
package com.gartera.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartera.bean.response.MarqueeAdResponse;
import com.gartera.sdk.R;
import com.zalnotix.tvlayout.ScreenAdapter;
import com.zalnotix.tvlayout.TvHorizontalScrollView;

import java.util.List;

/**
 * 通过TextView实现水平滚动
 */
public class ControlMarqueeView extends TvHorizontalScrollView implements Animator.AnimatorListener, Runnable {
    private Context context;
    private TextView textView;
    private ObjectAnimator animator;
    private List<MarqueeAdResponse.MarqueeAdBean> marqueeAds;
    private MarqueeAdResponse.MarqueeAdBean currentAd;
    /**
     * Width from the last onSizeChanged; it is 0 until the first layout and is read each time an
     * animator is built.
     */
    private int containerWidth;
    private int currentIndex = 0;
    private int textWidth;


    public ControlMarqueeView(Context context) {
        this(context, null);
    }

    public ControlMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void measureText2() {
        TextPaint paint = textView.getPaint();
        textWidth = (int) paint.measureText(currentAd.getContent());
    }

    public void setMarqueeAdBeanList(List<MarqueeAdResponse.MarqueeAdBean> list) {
        this.marqueeAds = list;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //监听布局大小变化，才能知道滚动控件最大宽度
        containerWidth = w;
    }

    private void showCurrentAd() {
        clearMarquee();
        // A null entry clears the view and returns without starting an animation, so nothing
        // schedules the following ad.
        currentAd = marqueeAds.get(currentIndex);
        if (currentAd == null) {
            return;
        }

        textView = new TextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setSingleLine();
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        textView.setBackgroundResource(R.color.bg_black_60);

        // The dimension is scaled by ScreenAdapter.scale and set in pixels; it is set before
        // measuring so the measured width matches the drawn text.
        float textSize = context.getResources().getDimension(R.dimen.global_t_03) * ScreenAdapter.scale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 测量文字宽度
        measureText2();
        // 设置文字内容
        textView.setText(currentAd.getContent());
        // 添加到父容器中
        addView(textView, params);
        // 创建属性动画控制textView移动
        if (animator == null) {
            // clearMarquee at the top has already set animator to null, so each ad gets a new
            // animator with its own target and duration. Example: a 1000px container, 400px of
            // text and a time of 10 give a 10000 ms slide from 1000 to -1400.
            animator = ObjectAnimator.ofFloat(textView, "translationX", containerWidth, -textWidth - containerWidth);
            animator.setDuration(currentAd.getTime() * 1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(this);
        }
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are never handled, so the user cannot drag the text.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearMarquee();
    }

    public void clearMarquee() {
        removeCallbacks(this);
        if (animator != null) {
            // Listeners are removed before cancel, because cancel also fires onAnimationEnd, which
            // would post the next ad.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        if (textView != null) {
            textView = null;
        }
        removeAllViews();
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * An interval of 5 waits 5000 ms before run shows the next ad.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        //间隔时间后播放下一条广告
        postDelayed(this, currentAd.getIntervalTime() * 1000);
    }

    @Override
    public void run() {
        //判断是最后一个则重置循环
        if (currentIndex >= marqueeAds.size() - 1) {
            // Example with three ads: index 2 wraps to 0. run moves the index before showing, so a
            // first call at index 0 shows the ad at index 1.
            currentIndex = 0;
        } else {
            //继续下一个
            currentIndex++;
        }
        showCurrentAd();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
