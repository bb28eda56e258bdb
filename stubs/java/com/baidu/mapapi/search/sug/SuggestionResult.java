// Stand-in for the Baidu map SDK's SuggestionResult (com.baidu.mapapi.search.sug), which no
// registry serves: the place names suggested for a text.
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {

    public static class SuggestionInfo {
        /** The suggested place name. */
        public String key;
    }

    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
