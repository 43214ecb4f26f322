/*
 * Draws a focus highlight by handing onDraw to a ViewFocusDecorator, and animates that decorator's
 * focus rectangle from baseRect by deltaRect over 100 steps. Each step is a message to a
 * DrawHandler on a Looper thread started in init. The step moves the rectangle, asks for a redraw
 * with postInvalidate and schedules the next step with a delay that grows over time. After the
 * final step the handler posts the ScrollStateListener callback on the main thread 100 ms later.
 * The decorator must be set before the first draw or step.
 */
package com.lordara.ui.widget.flow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import java.lang.ref.SoftReference;

public class ViewFocusDrawer extends FrameLayout {
    private Rect baseRect;//动画起始Rect
    private RectF deltaRect;//动画偏移量
    /**
     * Read and incremented by advanceAnimation; the interpolation fraction is this value over 100,
     * so the rectangle reaches its full offset at step 100.
     */
    private int animationStep;//动画步骤
    private ViewFocusDecorator decorator;
    private DrawHandler drawHandler;
    private Interpolator interpolator;
    ScrollStateListener scrollStateListener;
    /**
     * Main-looper handler, so the listener runs on the UI thread even though animation steps run
     * on the background looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable scrollStateRunnable = new Runnable() {
        @Override
        public void run() {
            if(scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged();
            }
        }
    };

    /**
     * Runs on the background looper: what 0 performs one animation step, what 1 ends the animation
     * by scheduling the listener callback. The SoftReference lets the view be reclaimed under
     * memory pressure, in which case messages are dropped.
     */
    private static class DrawHandler extends Handler {
        private SoftReference<ViewFocusDrawer> drawerRef;

        public DrawHandler(ViewFocusDrawer drawer) {
            drawerRef = new SoftReference<>(drawer);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewFocusDrawer drawer = drawerRef.get();
            if (drawer == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // postInvalidate is used because this runs off the UI thread.
                    drawer.postInvalidate();
                    drawer.advanceAnimation();
                    break;
                case 1:
                    drawer.postScrollState();
                    break;
            }
        }
    }

    public ViewFocusDrawer(Context context) {
        super(context);
        init();
    }

    public ViewFocusDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // FrameLayout skips onDraw by default; without this the decorator would never draw.
        setWillNotDraw(false);
        interpolator = new DecelerateInterpolator(1.7f);
        baseRect = new Rect();
        deltaRect = new RectF();
        // 动画消息在独立线程的Looper中处理
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // Assigned on the new thread, so drawHandler stays null until that thread has
                // started its looper.
                drawHandler = new DrawHandler(ViewFocusDrawer.this);
                Looper.loop();
            }
        });
        thread.start();
    }

    public void setViewFocusDecorator(ViewFocusDecorator decorator) {
        this.decorator = decorator;
    }

    private void advanceAnimation() {
        // The test uses the value before the increment, so steps 1 to 100 are drawn and the call
        // after step 100 sends message 1 instead. A null focus rect returns without sending
        // anything, which stops the chain.
        if (animationStep++ < 100) {
            Rect currentRect = decorator.getFocusRect();
            if (currentRect == null) {
                return;
            }
            // At step 50 the fraction 0.5 becomes 1 - 0.5^3.4, about 0.905, so each edge moves by
            // its delta times 50 times 0.905.
            float currentInterpolation = (animationStep / 100f);
            currentInterpolation = interpolator.getInterpolation(currentInterpolation);
            currentRect.set((int) (baseRect.left + deltaRect.left * animationStep * currentInterpolation),
                    (int) (baseRect.top + deltaRect.top * animationStep * currentInterpolation),
                    (int) (baseRect.right + deltaRect.right * animationStep * currentInterpolation),
                    (int) (baseRect.bottom + deltaRect.bottom * animationStep * currentInterpolation));
            // Steps 1 to 50 wait 1 ms, 51 to 69 wait 2 ms, 70 to 89 wait 5 ms and 90 to 100 wait 7
            // ms, slowing the end of the motion.
            if (animationStep <= 50) {
                drawHandler.sendEmptyMessageDelayed(0, 1);
            } else if (animationStep < 70) {
                drawHandler.sendEmptyMessageDelayed(0, 2);
            } else if (animationStep < 90) {
                drawHandler.sendEmptyMessageDelayed(0, 5);
            } else {
                drawHandler.sendEmptyMessageDelayed(0, 7);
            }
        } else {
            drawHandler.sendEmptyMessageDelayed(1, 1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        decorator.drawFocus(canvas);
    }

    public void setScrollStateListener(ScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    private void postScrollState() {
        // Runs the listener on the main looper 100 ms after the last step.
        handler.postDelayed(scrollStateRunnable, 100L);
    }

    public static interface ScrollStateListener {
        void onScrollStateChanged();
    }
}
