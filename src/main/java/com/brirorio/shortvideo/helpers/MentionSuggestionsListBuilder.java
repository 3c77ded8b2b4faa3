/*
 * Collects mention suggestions from a map of suggestion results, keeping only results whose query
 * token matches the given token string, and returns them joined into one list in the map's
 * iteration order.
 */
package com.brirorio.shortvideo.helpers;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.impl.BasicSuggestionsListBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MentionSuggestionsListBuilder extends BasicSuggestionsListBuilder {
    public List<Mention> buildMentions(Map<String, SuggestionsResult> suggestionsResults, String tokenString) {
        List mList = new ArrayList<>();
        for (Map.Entry<String, SuggestionsResult> entry : suggestionsResults.entrySet()) {
            SuggestionsResult r = entry.getValue();
            // Case is ignored, so a result queried for "Ann" is kept when tokenString is "ann".
            if (tokenString.equalsIgnoreCase(r.getQueryToken().getTokenString())) {
                mList.addAll(r.getSuggestions());
            }
        }
        return mList;
    }
}
