/*
 * Loads VOD categories through either the lock-category request or the regular request, and
 * reports them to a weakly held listener.
 */
package com.gartera.presenter;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.VodCategoryResponse;
import com.gartera.callback.CategoryContract.CategoryListener;
import com.gartera.request.VodRequest;

import java.lang.ref.WeakReference;

/**
 * 分类
 */
public class VodCategoryPresenter extends BasePresenter {
    private WeakReference<CategoryListener> viewRef;
    /**
     * Taken from the isLock argument; chooses getLockCategory over getCategory.
     */
    private boolean isLocal;

    public VodCategoryPresenter(CategoryListener listener, boolean isLock) {
        viewRef = new WeakReference<>(listener);
        isLocal = isLock;
    }

    public void loadCategories() {
        // No request is sent when the listener has already been collected.
        CategoryListener listener = viewRef.get();
        if (listener != null) {
            listener.onLoading();
            if (isLocal) {
                addTaskId(VodRequest.getInstance().getLockCategory(this));
            } else {
                addTaskId(VodRequest.getInstance().getCategory(this));
            }
        }
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse bean) {
        CategoryListener listener = viewRef.get();
        if (listener != null) {
            // onEmpty is called on every reply before the result, so a null parsed body leaves the
            // view with no categories and no error.
            listener.onEmpty();
            VodCategoryResponse response = bean.getAesObject(VodCategoryResponse.class);
            if (response != null) {
                listener.onCategoriesLoaded(response.getList());
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int code, LicListenerResponse bean) {
        if (viewRef.get() != null) {
            viewRef.get().onEmpty();
            // Errors report an empty message and drop the code.
            viewRef.get().onLoadError("");
        }
    }

}
