/*
 * Runs keyword searches page by page and caches each result under its keyword and page, so
 * repeating the search for a page is answered from memory without a request. Cached and fresh
 * results both reach the view through onResultsLoaded.
 */
package com.gartera.presenter;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.SearchResultResponse;
import com.gartera.callback.SearchCallback;
import com.gartera.request.VodRequest;

import java.util.HashMap;

public class SearchPresenter extends BasePresenter {

    private SearchCallback view;
    private String keyword;
    /**
     * Keys have the form keyword_page, such as "news_2"; no entry is ever removed in this class.
     */
    private HashMap<String, SearchResultResponse> resultCache = new HashMap<>();

    public SearchPresenter(SearchCallback view){
        this.view = view;
    }

    public void search(String keyword, int page, boolean clearCache){
        this.keyword = keyword;
        // The flag only decides whether onLoading is called.
        if(!clearCache){
            view.onLoading();
        }
        SearchResultResponse searchResultResponse = resultCache.get(buildCacheKey(this.keyword, page));
        if(searchResultResponse != null){
            if(view != null){
                view.onResultsLoaded(searchResultResponse);
            }
        }else{
            String taskId = VodRequest.getInstance().search(0, keyword, page, this);
            addTaskId(taskId);
        }
    }

    private String buildCacheKey(String keyword, int page){
        return keyword + "_" + page;
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        SearchResultResponse searchResultResponse = response.getAesObject(SearchResultResponse.class);
        if(searchResultResponse != null){
            // The key uses the keyword of the latest search call and the page number carried in
            // the reply.
            resultCache.put(buildCacheKey(keyword, searchResultResponse.getCurrentPage()), searchResultResponse);
        }
        // A null result is still passed to the view.
        if(view != null){
            view.onResultsLoaded(searchResultResponse);
        }
    }

    @Override
    public void onTaskError(String taskId, int errorCode, LicListenerResponse errorResponse) {
        if(view != null){
            view.onError(errorCode);
        }
    }
}
