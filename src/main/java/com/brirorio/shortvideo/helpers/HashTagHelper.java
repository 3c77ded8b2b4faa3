package com.brirorio.shortvideo.helpers;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the #tags and @mentions in a TextView's text, draws them in one colour and reports a tap
 * on one with its prefix ("#dance", "@john.doe"). The text is re-scanned whenever it is set, so
 * {@link #handle} can be called before the text.
 */
public class HashTagHelper {

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {

        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener);
        }
    }

    /** "#" + word characters, or "@" + a user name (letters, digits, '_' and inner '.'). */
    private static final Pattern TAG_PATTERN =
            Pattern.compile("#[\\p{L}\\p{N}_]+|@[\\p{L}\\p{N}_]+(?:\\.[\\p{L}\\p{N}_]+)*");

    /** The watcher each view got from its latest helper; a rebound row swaps it for the new one. */
    private static final Map<TextView, TextWatcher> WATCHERS = new WeakHashMap<>();

    private final int color;
    private final OnHashTagClickListener listener;

    private HashTagHelper(int color, OnHashTagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    public void handle(TextView textView) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                colorize(s);
            }
        };
        TextWatcher previous = WATCHERS.put(textView, watcher);
        if (previous != null) {
            textView.removeTextChangedListener(previous);
        }
        textView.addTextChangedListener(watcher);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        // Setting the text again passes it through the watcher above.
        textView.setText(textView.getText());
    }

    /**
     * Drops the spans left by an earlier helper of the same view (a recycled row) and marks every
     * tag and mention anew.
     */
    private void colorize(Spannable text) {
        for (TagSpan span : text.getSpans(0, text.length(), TagSpan.class)) {
            text.removeSpan(span);
        }
        Matcher matcher = TAG_PATTERN.matcher(text);
        while (matcher.find()) {
            text.setSpan(new TagSpan(matcher.group()), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class TagSpan extends ClickableSpan {
        private final String tag;

        TagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(@NonNull View widget) {
            listener.onHashTagClicked(tag);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
