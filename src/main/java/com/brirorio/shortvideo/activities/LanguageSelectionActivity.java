/*
 * Lets the user pick content languages from the list Utilities.contentLanguages supplies, shown in
 * a two-column staggered grid. Next collects the codes of the selected entries and shows a message
 * instead of going on when none are selected. For a logged-in user the codes are sent to the
 * server and, on success, stored on the cached user; without a user they are kept in shared
 * preferences as one string. Both paths end in languagesSet, which sets a result and finishes,
 * while Skip finishes with a different result code.
 */
package com.brirorio.shortvideo.activities;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.adapter.ContentLanguagesAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.ActivityContentLanguageBinding;
import com.brirorio.shortvideo.models.ContentLanguage;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.request.UpdateContentLanguagesRequest;
import com.brirorio.shortvideo.response.UpdateContentLanguagesResponse;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LanguageSelectionActivity extends AppCompatActivity {

    private ActivityContentLanguageBinding binding;
    /**
     * Handed to the adapter; validateSelection later reads the selection flags from these same
     * objects.
     */
    List<ContentLanguage> contentLanguages;
    private ContentLanguagesAdapter contentLanguagesAdapter;

    public LanguageSelectionActivity() {
        contentLanguages = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure here is recorded to Crashlytics and does not stop setup.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        this.binding = ActivityContentLanguageBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        setLanguages();
    }

    private void setLanguages() {
        // Cleared first so a repeat call does not duplicate entries.
        this.contentLanguages.clear();
        this.contentLanguages.addAll(Utilities.contentLanguages());
        this.binding.rvLanguages.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        this.contentLanguagesAdapter = new ContentLanguagesAdapter(this, this.contentLanguages);
        this.binding.rvLanguages.setAdapter(this.contentLanguagesAdapter);
        this.binding.next.setOnClickListener(view -> validateSelection());
        this.binding.skip.setOnClickListener(view -> {
            // A result code distinct from the one languagesSet uses, so the caller can tell
            // skipping from saving.
            setResult(0);
            finish();
        });
    }

    private void validateSelection() {
        List<String> selectedLanguages = new ArrayList<>();
        for (ContentLanguage language : this.contentLanguages) {
            if (language.isSelected())
                selectedLanguages.add(language.getCode());
        }
        // Goes on only with at least one code; an empty pick shows a prompt and leaves the screen
        // open.
        if (CollectionUtils.isEmpty(selectedLanguages)) {
            Utilities.showMessageDialog(this, R.string.info, R.string.select_content_language);
        } else {
            updateContentLanguages(selectedLanguages);
        }
    }

    private void languagesSet() {
        setResult(-1);
        finish();
    }

    /**
     * Picks where to store the codes by login state: the server and the cached user when someone
     * is logged in, shared preferences otherwise.
     */
    public void updateContentLanguages(final List<String> contentLanguages) {

        User loggedInUser = AppInstance.getInstance().getLoggedInUser();
        if (loggedInUser != null) {
            UpdateContentLanguagesRequest request = new UpdateContentLanguagesRequest();
            request.setLanguages(contentLanguages);
            request.setUserId(loggedInUser.getId());
            Utilities.getAPI().updateContentLanguages(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<UpdateContentLanguagesResponse>() {
                        @Override
                        public void onSuccess(UpdateContentLanguagesResponse response) {
                            // Ignores a response that arrives after the activity has started
                            // finishing.
                            if (!LanguageSelectionActivity.this.isFinishing()) {
                                // The user is read again here rather than captured, so the cached
                                // object at response time is the one updated and saved back.
                                User loggedInUser = AppInstance.getInstance().getLoggedInUser();
                                if (loggedInUser != null) {
                                    loggedInUser.setContentLanguages(contentLanguages);
                                    AppInstance.getInstance().setLoggedInUser(loggedInUser);
                                }
                                languagesSet();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error the screen stays open and nothing is stored, so Next can be
                            // pressed again.
                            Utilities.handleError(e, null);
                        }
                    });
            return;
        }
        // With no logged-in user the codes are joined by colons, so codes a and b become "a:b";
        // commit writes synchronously before the activity finishes.
        String joinedCodes = StringUtils.join(contentLanguages, ":");
        AppInstance.getSharedPreferences().edit().putString("CONTENT_LANGUAGES", joinedCodes).commit();
        languagesSet();
    }
}
