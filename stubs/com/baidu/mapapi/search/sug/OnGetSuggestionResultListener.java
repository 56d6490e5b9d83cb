// Stand-in for the Baidu search SDK's OnGetSuggestionResultListener: told of each suggestion answer.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
