/*
 * Shows mention suggestions for a spyglass mention editor in a RecyclerView and decides when the
 * suggestion list is visible. notifyQueryTokenReceived records which buckets a query token still
 * expects. addSuggestions stores each bucket's result and crosses that bucket off the pending set.
 * It then rebuilds the displayed list from every stored bucket through the list builder and shows
 * or hides the list through the visibility manager. mLock guards the result map, the pending map
 * and the displayed list while addSuggestions and notifyQueryTokenReceived change them. Row taps
 * go to the OnItemClickListener with the bound position and Mention.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.databinding.SingleItemMentionBinding;
import com.brirorio.shortvideo.helpers.Mention;
import com.brirorio.shortvideo.helpers.MentionSuggestionsListBuilder;
import com.brirorio.shortvideo.utils.Utilities;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.TokenSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MentionsSuggestionsAdapter extends RecyclerView.Adapter<MentionsSuggestionsAdapter.CustomViewHolder> {


    // Local member variables
    private final Object mLock = new Object();
    /**
     * Holds the latest SuggestionsResult for each bucket name. A newer result for the same bucket
     * replaces the old one, and every stored bucket feeds each rebuild of the list.
     */
    private final Map<String, SuggestionsResult> mResultMap = new HashMap<>();
    /**
     * Buckets still expected for each query token. An entry is removed once its set empties, so a
     * missing key and an empty set both mean nothing is pending.
     */
    private final Map<QueryToken, Set<String>> mWaitingForResults = new HashMap<>();
    /**
     * Resolved once from R.color.transparent and reused as the placeholder and error color for
     * every row image.
     */
    private final int transparentColor;
    /**
     * Rows currently shown, kept free of duplicates; addSuggestions is the only method that fills
     * it.
     */
    private final List<Mention> mSuggestions;
    private SuggestionsVisibilityManager mSuggestionsVisibilityManager;
    private MentionSuggestionsListBuilder mSuggestionsListBuilder;
    private OnItemClickListener listener;

    public MentionsSuggestionsAdapter(@NonNull Context context, @NonNull SuggestionsVisibilityManager suggestionsVisibilityManager, @NonNull MentionSuggestionsListBuilder mMentionsListBuilder, @NonNull OnItemClickListener listener) {
        Resources r = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSuggestionsVisibilityManager = suggestionsVisibilityManager;
        mSuggestionsListBuilder = mMentionsListBuilder;
        transparentColor = ContextCompat.getColor(context, R.color.transparent);
        mSuggestions = new ArrayList<>();
        this.listener = listener;
    }

    @Nullable
    public Mention getItem(int position) {
        // Returns null instead of throwing when position is at or past the end, e.g. position 3 on
        // a list of 3 rows.
        if (mSuggestions != null && mSuggestions.size() > position) {
            return mSuggestions.get(position);
        } else {
            return null;
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The binding is inflated without a parent, so the root gets no layout params from XML;
        // they are set here to full width and content height.
        SingleItemMentionBinding singleItemMentionBinding = SingleItemMentionBinding.inflate(LayoutInflater.from(parent.getContext()));
        singleItemMentionBinding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(singleItemMentionBinding);
    }

    @Override
    public int getItemCount() {
        return mSuggestions.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Mention mention = mSuggestions.get(position);
        holder.binding.userName.setText(mention.getSuggestiblePrimaryText());
        holder.binding.userId.setText(mention.getSuggestibleSecondaryText());
        // The fallback avatar text is the initials of the primary text, shown in tvTxt.
        String user_char = Utilities.getInitials(mention.getSuggestiblePrimaryText(), "");
        holder.binding.tvTxt.setText(user_char);
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(transparentColor);
        try {
            // Only a non-empty image URL starts a Glide load, and the transparent drawable covers
            // both loading and failure. The signature keys the cache on
            // Utilities.getCurrentHourTime(), so a cached image is reused while that value stays
            // the same and fetched again after it changes.
            if (StringUtils.isNotEmpty(mention.getImage()))
                GlideApp.with(holder.itemView.getContext())
                        .load(mention.getImage())
                        .error(cd)
                        .placeholder(cd)
                        .signature(new ObjectKey(Utilities.getCurrentHourTime()))
                        .into(holder.binding.userImage);
        } catch (Exception e) {
            // An exception while starting the load is recorded so the rest of the row still binds.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        holder.binding.fansLayout.setVisibility(View.GONE);

        holder.bind(position, mention, listener);
    }

    /**
     * Merges buckets into the token's pending set rather than replacing it. The set ignores
     * duplicates, so receiving [a] after [a, b] still leaves two pending buckets.
     */
    public void notifyQueryTokenReceived(QueryToken queryToken, List<String> buckets) {
        Set<String> pendingBuckets;
        synchronized (mLock) {
            pendingBuckets = mWaitingForResults.get(queryToken);
            if (pendingBuckets == null) {
                pendingBuckets = new HashSet<>();
            }

            pendingBuckets.addAll(buckets);

            mWaitingForResults.put(queryToken, pendingBuckets);
        }
    }

    public void addSuggestions(@NonNull SuggestionsResult result, @NonNull String bucket, @NonNull TokenSource tokenSource) {
        final QueryToken token = result.getQueryToken();

        // Records the result and crosses its bucket off. Example: a token waiting on {a, b}
        // receives bucket a, leaving {b}; when b arrives the set is empty and the token entry is
        // dropped.
        synchronized (mLock) {
            mResultMap.put(bucket, result);
            Set<String> pendingResults = mWaitingForResults.get(token);
            if (pendingResults != null) {
                pendingResults.remove(bucket);
                if (pendingResults.size() == 0) {
                    mWaitingForResults.remove(token);
                }
            }
        }

        // Read outside the lock. This is the editor's current token, which may differ from the
        // token that produced the result.
        final String currentQuery = tokenSource.getCurrentTokenString();

        synchronized (mLock) {
            // The list is rebuilt from scratch from all stored bucket results, and contains()
            // drops a Mention that equals one already added from another bucket.
            mSuggestions.clear();

            List<Mention> mentions = mSuggestionsListBuilder.buildMentions(mResultMap, currentQuery);

            if (mentions.size() > 0) {
                for (Mention mention : mentions) {
                    if (!mSuggestions.contains(mention)) {
                        mSuggestions.add(mention);
                    }
                }
                mSuggestionsVisibilityManager.displaySuggestions(true);
            } else {
                // With nothing to show, the list is hidden only when no bucket is pending for the
                // token and its string still matches the editor's current token. An empty first
                // bucket therefore leaves the list up while other buckets are still pending.
                hideSuggestionsIfNecessary(result.getQueryToken(), tokenSource);
            }
        }

        // Runs after the lock is released; every row rebinds because the whole list was replaced.
        notifyDataSetChanged();
    }

    public void clear() {
        // Drops stored bucket results so later rebuilds use only buckets that arrive afterwards.
        mResultMap.clear();
        notifyDataSetChanged();
    }

    private void hideSuggestionsIfNecessary(@NonNull QueryToken queryToken, @NonNull TokenSource tokenSource) {
        final String queryString = queryToken.getTokenString();
        final String currentQuery = tokenSource.getCurrentTokenString();
        // A null token string never hides the list.
        if (!isWaitingForResults(queryToken) && queryString != null && queryString.equals(currentQuery)) {
            mSuggestionsVisibilityManager.displaySuggestions(false);
        }
    }

    private boolean isWaitingForResults(QueryToken queryToken) {
        // Java monitors are reentrant, so calling this from inside addSuggestions' synchronized
        // block does not block on mLock.
        synchronized (mLock) {
            Set<String> pendingResults = mWaitingForResults.get(queryToken);
            return pendingResults != null && pendingResults.size() > 0;
        }
    }

    public void setSuggestionsManager(SuggestionsVisibilityManager suggestionsVisibilityManager) {
        this.mSuggestionsVisibilityManager = suggestionsVisibilityManager;
    }

    public void setSuggestionsListBuilder(MentionSuggestionsListBuilder suggestionsListBuilder) {
        this.mSuggestionsListBuilder = suggestionsListBuilder;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        SingleItemMentionBinding binding;

        public CustomViewHolder(@NonNull SingleItemMentionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Only mainlayout gets the click listener; the callback receives the position and item
         * captured at bind time.
         */
        public void bind(final int pos, final Mention item, final OnItemClickListener listener) {
            binding.mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, pos, item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Mention uf);
    }
}
