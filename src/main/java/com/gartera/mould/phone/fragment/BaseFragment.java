/*
 * Base fragment that lets subclasses show and hide one loading layout, and hides it again when the
 * fragment is destroyed.
 */
package com.gartera.mould.phone.fragment;

import android.support.v4.app.Fragment;

import com.gartera.mould.phone.widget.LoadingLayout;

/**
 * Fragment基类
 *
 */
public class BaseFragment extends Fragment {

    //加载组件
    protected LoadingLayout loadingLayout;


    /**
     * 显示加载界面
     */
    public void showLoading() {
        // Subclasses must assign loadingLayout themselves; while it is null, both methods do
        // nothing.
        if (loadingLayout != null) {
            loadingLayout.showLoading("");
        }
    }

    /**
     * 隐藏加载界面
     */
    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
    }


}
