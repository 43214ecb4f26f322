package com.gartera.callback;

import com.gartera.bean.response.TagResponse;
import com.gartera.bean.response.VodVideoResponse;

/**
 * Callback for tag-based video browsing states.
 */
public interface TagVideoCallback {

    /**
     * Called when tags are loaded.
     *
     * @param response tag response
     */
    void onTagsLoaded(TagResponse response);

    /**
     * Called when videos for a tag are loaded.
     *
     * @param response video list response
     * @param tab      the tag
     */
    void onVideosLoaded(VodVideoResponse response, String tab);

    /**
     * Called when an error occurs.
     *
     * @param code error code
     */
    void onError(int code);

    /**
     * Called when the selected tag index changes.
     *
     * @param index tag index
     */
    void onTagSelected(int index);

}
