// Stand-in for the Baidu map SDK's OnGetSuggestionResultListener (com.baidu.mapapi.search.sug),
// which no registry serves: receives SuggestionSearch's results on the main thread.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
