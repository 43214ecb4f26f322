/*
 * TabLayout that runs its children through TvLayoutHelper when they are added. It also offers two
 * sizing helpers that reach into TabLayout's private fields by reflection: one sets the tab text
 * size scaled by ScreenAdapter.scale, and the other gives each existing custom tab view a fixed
 * size and margins. Both depend on the support library's internal field names. When a field is
 * missing, the stack trace is printed and the call returns.
 */
package com.gartera.mould.phone.widget.tvlayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalnotix.tvlayout.ScreenAdapter;
import com.zalnotix.tvlayout.TvLayoutHelper;

import java.lang.reflect.Field;

public class TvTabLayout extends TabLayout {

    public TvTabLayout(Context context) {
        super(context);
    }

    public TvTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        TvLayoutHelper.applyLayoutParams(child, params);
        super.addView(child, index, params);
    }

    public void setTabTextSize(int sizePx) {
        try {
            // mTabTextSize is private in TabLayout, so it is written through reflection rather
            // than through an API.
            Field field = TabLayout.class.getDeclaredField("mTabTextSize");
            field.setAccessible(true);
            // Example: 40 px with a scale of 0.75 gives 30. The cast truncates, so 41 × 0.75 =
            // 30.75 also gives 30.
            int scaledSize = (int) (sizePx * ScreenAdapter.scale);
            field.set(this, scaledSize);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改自定义的TabView的原始尺寸（按照原始尺寸进行屏幕布局）
     *
     * @param start  布局的左外边距
     * @param end    布局的右外边距
     */
    public void setCustomTabOriginSize(int start, int top, int end, int bottom) {
        try {
            Field tabStripField = TabLayout.class.getDeclaredField("mTabStrip");
            tabStripField.setAccessible(true);
            LinearLayout mTabStrip = (LinearLayout) tabStripField.get(this);
            // Only tabs already in the strip when this is called are resized, so call it after all
            // tabs are added.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                //遍历取得mTabStrip中的TabView
                View tabView = mTabStrip.getChildAt(i);
                tabView.setPadding(0, 0, 0, 0);
                // The field is looked up on the tab view's runtime class, which must declare
                // mCustomView itself.
                Field customViewField = tabView.getClass().getDeclaredField("mCustomView");
                customViewField.setAccessible(true);
                //取得TabView中的CustomView
                View customView = (View) customViewField.get(tabView);
                //取得CustomView的宽和高
                int width = customView.getWidth();
                int height = customView.getHeight();
                // Before the first layout pass, width and height are 0. measure(0, 0) passes
                // UNSPECIFIED specs, so the custom view reports its natural size.
                if (width == 0 || height == 0) {
                    customView.measure(0, 0);
                    width = customView.getMeasuredWidth();
                    height = customView.getMeasuredHeight();
                }
                //修改TabView的布局参数，因为getLayoutParams得到的是TabView的布局参数而不是CustomView的布局参数
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                params.setMargins(start, top, end, bottom);
                params.width = width;
                params.height = height;
                tabView.setLayoutParams(params);
                tabView.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
