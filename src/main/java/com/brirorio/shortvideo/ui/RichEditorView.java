/*
 * Wires a Spyglass mentions editor, a length counter and a suggestion list that the screen already
 * owns. initViewViews registers this object as the editor's query receiver, suggestion visibility
 * manager and text watcher, and every other method reads the views it stores, so it must run
 * first. A typed token goes from the editor to onQueryReceived, then to the host receiver and the
 * adapter. Results come back through onReceiveSuggestionsResult into the adapter, and a tapped row
 * inserts the mention and hides the list. The counter and the list take turns on screen: the
 * counter hides while suggestions show, unless counting is switched off.
 */
package com.brirorio.shortvideo.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.adapter.MentionsSuggestionsAdapter;
import com.brirorio.shortvideo.helpers.MentionSuggestionsListBuilder;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import java.util.List;

/**
 * Controller of a caption/comment editor with @mentions, laid over the screen's own views: a
 * Spyglass MentionsEditText, a character counter and a RecyclerView of user suggestions. Typed
 * "@name" tokens go to the host's QueryTokenReceiver; the results it hands back fill the
 * suggestion list, and a tapped suggestion becomes a mention span in the text.
 */
public class RichEditorView implements TextWatcher, QueryTokenReceiver, SuggestionsResultListener,
        SuggestionsVisibilityManager {

    /**
     * Used to build the adapter and the list's layout manager.
     */
    private final Context context;
    private MentionsEditText mentionsEditText;
    private TextView textCounter;
    private RecyclerView suggestionsList;
    private MentionsSuggestionsAdapter suggestionsAdapter;
    private QueryTokenReceiver hostQueryTokenReceiver;
    private boolean displayTextCounter = true;

    public RichEditorView(Context context) {
        this.context = context;
    }

    public void initViewViews(MentionsEditText editText, TextView counter, RecyclerView suggestions) {
        this.mentionsEditText = editText;
        this.textCounter = counter;
        this.suggestionsList = suggestions;

        // A WordTokenizer with default settings decides which typed words are sent out as queries.
        mentionsEditText.setTokenizer(new WordTokenizer());
        mentionsEditText.setSuggestionsVisibilityManager(this);
        mentionsEditText.setQueryTokenReceiver(this);
        mentionsEditText.addTextChangedListener(this);

        suggestionsAdapter = new MentionsSuggestionsAdapter(context, this, new MentionSuggestionsListBuilder(),
                (view, position, mention) -> {
                    mentionsEditText.insertMention(mention);
                    // The list is cleared before it is hidden, so no old rows remain when the next
                    // query shows it again.
                    suggestionsAdapter.clear();
                    displaySuggestions(false);
                });
        suggestionsList.setLayoutManager(new LinearLayoutManager(context));
        suggestionsList.setAdapter(suggestionsAdapter);

        // Starts with the list hidden and the counter showing the current length, which is 0 for
        // an empty field.
        displaySuggestions(false);
        updateTextCounter();
    }

    public void setHint(String hint) {
        mentionsEditText.setHint(hint);
    }

    /**
     * Must be set before the user types, because onQueryReceived forwards each token to it without
     * a check.
     */
    public void setQueryTokenReceiver(QueryTokenReceiver receiver) {
        this.hostQueryTokenReceiver = receiver;
    }

    /**
     * Turning this off also stops displaySuggestions from showing the counter again when the list
     * hides.
     */
    public void displayTextCounter(boolean display) {
        this.displayTextCounter = display;
        textCounter.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public List<MentionSpan> getMentionSpans() {
        return mentionsEditText.getMentionsText().getMentionSpans();
    }

    public MentionsEditable getText() {
        return mentionsEditText.getMentionsText();
    }

    public void setText(String text) {
        mentionsEditText.setText(text);
        // Moves the cursor after the last character, so typing carries on at the end of the new
        // text.
        mentionsEditText.setSelection(mentionsEditText.length());
    }

    // QueryTokenReceiver: the host names the buckets that will answer and starts its search.
    @NonNull
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        // The host's bucket names go to the adapter before any results arrive, so it knows which
        // buckets to expect for this token.
        List<String> buckets = hostQueryTokenReceiver.onQueryReceived(queryToken);
        suggestionsAdapter.notifyQueryTokenReceived(queryToken, buckets);
        return buckets;
    }

    @Override
    public void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket) {
        // Each bucket's results arrive separately and are merged by the adapter; the editor is
        // passed along with them.
        suggestionsAdapter.addSuggestions(result, bucket, mentionsEditText);
    }

    @Override
    public void displaySuggestions(boolean display) {
        suggestionsList.setVisibility(display ? View.VISIBLE : View.GONE);
        if (displayTextCounter) {
            textCounter.setVisibility(display ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean isDisplayingSuggestions() {
        // The list's visibility is the only record of whether suggestions are showing; no separate
        // flag is kept.
        return suggestionsList.getVisibility() == View.VISIBLE;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, inserted mentions included, so the count is the length of the
        // whole text.
        updateTextCounter();
    }

    private void updateTextCounter() {
        textCounter.setText(String.valueOf(mentionsEditText.length()));
    }
}
