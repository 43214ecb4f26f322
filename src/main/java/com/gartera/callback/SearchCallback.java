package com.gartera.callback;

import com.gartera.bean.response.SearchResultResponse;

/**
 * Callback contract for search results loading states.
 */
public interface SearchCallback {

    /** Called when the search operation starts. */

    void onLoading();

    /** Called when search results are loaded.
     *
     * @param response search result response
     */
    void onResultsLoaded(SearchResultResponse response);

    /** Called when an error occurs during search.
     *
     * @param code error code
     */

    void onError(int code);
}
