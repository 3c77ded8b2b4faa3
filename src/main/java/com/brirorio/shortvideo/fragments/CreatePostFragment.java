/*
 * Collects the details for a recorded video, builds a UserVideo record from them, saves it locally
 * and schedules its upload through UploadWorker. onCreateView inflates the binding and links the
 * terms text. onActivityCreated reads the arguments and the audio selection held in the
 * AppInstance singleton, then init wires the buttons, the mention-aware RichEditorView and the
 * language spinner. onResume loads an existing record and fetches top tags. uploadPost validates
 * the form, fills the record and saves it when online. checkVideoCount then enqueues the upload at
 * once for verified users, or after a daily-count check for everyone else.
 */
package com.brirorio.shortvideo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.work.Constraints;
import androidx.work.NetworkType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.api.ApplicationApi;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentCreatePostBinding;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.models.ContentLanguage;
import com.brirorio.shortvideo.models.Tag;
import com.brirorio.shortvideo.models.TagViewItem;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserAudioCategory;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetUserRequest;
import com.brirorio.shortvideo.request.PaginationRequest;
import com.brirorio.shortvideo.request.SearchRequest;
import com.brirorio.shortvideo.ui.RichEditorView;
import com.brirorio.shortvideo.ui.TagView;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;
import com.brirorio.shortvideo.worker.UploadWorker;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

/**
 * Implementing QueryTokenReceiver lets the rich editor hand each typed mention token to
 * onQueryReceived, which answers asynchronously through searchUsers.
 */
public class CreatePostFragment extends BaseFragment implements QueryTokenReceiver {

  private RichEditorView richEditorView;
  private FragmentCreatePostBinding binding;
  /**
   * masterVideoFile is required: an empty value makes onActivityCreated navigate back. uploadPost
   * uses the path as the record's file path and its DbId, and checkVideoCount uses it as the
   * worker's WORK_ID.
   */
  private String masterVideoFile, audioFile, tagId;
  private String audioId, duetUserId, duetUserName;
  /**
   * Loaded once in onResume from the VIDEO_ID argument, or created by uploadPost if still null, so
   * repeated upload taps reuse and overwrite the same object.
   */
  private UserVideo userVideo;

  /**
   * When null, uploadPost stores a null sound category id on the record.
   */
  private UserAudioCategory audioCategory;

  /**
   * setAudioCategories resets this to an empty list, and the category check in uploadPost only
   * blocks when the list holds more than one entry.
   */
  private List<UserAudioCategory> userAudioCategories;
  /**
   * Index 0 is a placeholder entry carrying only the title label, and the real languages from
   * Utilities follow it.
   */
  private List<ContentLanguage> contentLanguages;
  private ArrayAdapter<ContentLanguage> contentLanguageArrayAdapter;
  /**
   * Set by the spinner listener. The placeholder at position 0 has only its label set, which
   * uploadPost treats as no choice when real languages exist.
   */
  private ContentLanguage contentLanguage;

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the editor built in init once the fragment is destroyed.
    richEditorView = null;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Assumes arguments are present. Audio and duet values read here are stored on the record
    // later by uploadPost.
    masterVideoFile = getArguments().getString("video_path");
    audioFile = getArguments().getString("audio_path");

    // Duet values default to an empty string rather than null, so uploadPost's isEmpty test on the
    // duet user id works for non-duet videos.
    duetUserId = getArguments().getString("DUET_USER_ID", "");
    duetUserName = getArguments().getString("DUET_USER_NAME", "");

    tagId = getArguments().getString("tag_id");

    // A complete audio file selected in the shared AppInstance takes precedence over the
    // audio_path argument.
    if (AppInstance.getInstance().getSelectedCompleteAudioFile() != null) {
      audioFile = AppInstance.getInstance().getSelectedCompleteAudioFile().getAbsolutePath();
    }
    // The audio_id argument wins, and the shared selection is only the fallback when the argument
    // is missing or empty.
    audioId = getArguments().getString("audio_id");
    if (StringUtils.isEmpty(audioId)) {
      audioId = AppInstance.getInstance().getSelectedAudioId();
    }

    if (StringUtils.isNotEmpty(AppInstance.getInstance().getSelectedAudioName())) {
      // Writes to binding, which relies on onCreateView having run before this callback.
      binding.etTitleAudio.setText(AppInstance.getInstance().getSelectedAudioName());
    }

    // Returning before init leaves no listeners or editor in place, so nothing can be uploaded
    // without a video path.
    if (StringUtils.isEmpty(masterVideoFile)) {
      getActivity().onBackPressed();
      return;
    }
    init();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only looks up the stored record while none is held, so a resume does not discard edits made
    // to an existing object.
    if (userVideo == null) {
      if (getArguments() != null) {
        String videoId = getArguments().getString("VIDEO_ID");
        if (StringUtils.isNotEmpty(videoId)) {
          userVideo = DbHelper.getInstance().getVideoObject(videoId);
        }
      }
    }

    // Fetching only while the tag view is empty avoids a new request on every resume once tags are
    // shown.
    if (binding.tags.getTags() == null || binding.tags.getTags().isEmpty()) {
      fetchTopTags();
    }

    try {
      // Makes the window accept touches again. A failure here is recorded to Crashlytics instead
      // of crashing the screen.
      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  private void init() {

    if (!TextUtils.isEmpty(audioFile) && StringUtils.isEmpty(AppInstance.getInstance().getSelectedAudioId())) {
      binding.layoutAudioDesc.setVisibility(View.GONE);
    } else {
      binding.layoutAudioDesc.setVisibility(View.GONE);
    }

    binding.uploadPostButton.setOnClickListener(view -> uploadPost());
    binding.backButton.setOnClickListener(view -> getActivity().onBackPressed());

    binding.backButton.setOnClickListener(view -> getActivity().onBackPressed());

    // The editor wraps the message, counter and suggestion views from the binding, and registering
    // this fragment as receiver routes mention queries to onQueryReceived.
    richEditorView = new RichEditorView(getContext());
    richEditorView.initViewViews(binding.messageEdit, binding.textCounter, binding.suggestionsList);
    richEditorView.setHint(getString(R.string.hint_description));
    richEditorView.setQueryTokenReceiver(this);
    richEditorView.displayTextCounter(false);

    setAudioCategories(true);
    setContentLanguages();
  }

  private void setAudioCategories(boolean bool) {
    userAudioCategories = new ArrayList<>();
  }

  private void saveDraft() {
    // Copies the record's video file into internal draft storage and saves its new path. It needs
    // userVideo populated, which holds because it is only reached after uploadPost. A null copy
    // result shows nothing and saves nothing.
    final File destFile = Utils.copyFileToInternalStorageDrafts(new File(userVideo.getFilePath()), getActivity());
    if (destFile != null) {
      DbHelper.getInstance().saveDraft(destFile.getAbsolutePath());
      MaterialDialog materialDialog = new MaterialDialog(getActivity(), ModalDialog.INSTANCE);
      materialDialog.title(R.string.info, null);
      materialDialog.icon(R.mipmap.ic_launcher, null);
      materialDialog.message(R.string.draft_saved, null, null);
      materialDialog.positiveButton(R.string.ok, null, materialDialog1 -> {
        materialDialog1.dismiss();
        return null;
      });
      materialDialog.show();
    }
  }

  /**
   * Does nothing when no user is logged in. Verified users skip the server-side count check
   * entirely.
   */
  private void checkVideoCount() {
    if (AppInstance.getInstance().getLoggedInUser() != null) {
      if (AppInstance.getInstance().getLoggedInUser().isVerified()) {
        // The same work id value was set as the record's DbId in uploadPost just before this call.
        Intent intent = new Intent(getActivity(), UploadWorker.class);
        intent.putExtra(UploadWorker.WORK_ID, masterVideoFile);
        UploadWorker.enqueueWork(getActivity(), intent);
        // Runs only after the work is enqueued, then the scheduled dialog ends the flow.
        Utilities.deletePrevProcessedFiles(userVideo);
        showVideoUploadScheduled();
      } else {
        ApplicationApi api = Utilities.getAPI();
        String loggedInId = AppInstance.getInstance().getLoggedInUser().getId();
        GetUserRequest request = new GetUserRequest();
        request.setUserId(loggedInId);
        // Fetches the user's video aggregates on the io scheduler and delivers the result on the
        // main thread, where the dialogs are built.
        api.userVideoAggregates(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<User>() {
          @Override
          public void onSuccess(User user) {
            if (Utilities.isFragmentActive(CreatePostFragment.this)) {
              // Unverified users may upload at most 4 videos per day
              if (user != null && user.getTodayVideoCount() >= 4L) {
                // For example, a count of 4 shows this dialog, while 3 or a null user falls
                // through to scheduling the upload.
                MaterialDialog materialDialog = new MaterialDialog(getActivity(), ModalDialog.INSTANCE);
                materialDialog.title(R.string.info, null);
                materialDialog.icon(R.mipmap.ic_launcher, null);
                materialDialog.message(null, getString(R.string.max_video_count_exceeded, String.valueOf(4)), null);

                // Offering a draft keeps the video when the daily limit blocks the upload.
                materialDialog.positiveButton(R.string.save_draft, null, materialDialog1 -> {
                  materialDialog1.dismiss();
                  saveDraft();
                  return null;
                });

                materialDialog.negativeButton(R.string.close, null, materialDialog1 -> {
                  materialDialog1.dismiss();
                  return null;
                });

                materialDialog.show();
              } else {
                Intent intent = new Intent(getActivity(), UploadWorker.class);
                intent.putExtra(UploadWorker.WORK_ID, masterVideoFile);
                UploadWorker.enqueueWork(getActivity(), intent);
                Utilities.deletePrevProcessedFiles(userVideo);
                showVideoUploadScheduled();
              }
            }
          }

          @Override
          public void onError(Throwable e) {
            // On failure nothing is enqueued and the saved record stays unsynced.
            Utilities.handleError(e, getActivity());
          }
        });
      }
    }
  }

  private void setContentLanguages() {
    contentLanguages = new ArrayList<>();
    // The placeholder is added first so the spinner opens on the prompt and position 0 never
    // carries a language code.
    ContentLanguage item = new ContentLanguage();
    item.setLang(getResources().getString(R.string.content_language_title));
    contentLanguages.add(item);
    contentLanguages.addAll(Utilities.contentLanguages());
    contentLanguageArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, contentLanguages);
    contentLanguageArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    binding.spinnerLanguages.setAdapter(contentLanguageArrayAdapter);

    binding.spinnerLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight into contentLanguages because the adapter was built over this
        // same list.
        contentLanguage = contentLanguages.get(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });


  }

  /**
   * Checks run in order: music category, content language, agreement checkbox, then login. Each
   * failing check shows a message and returns before anything is saved.
   */
  private void uploadPost() {
    // A category is demanded only when no audio id is known, none is chosen, and more than one
    // category exists.
    if (StringUtils.isEmpty(audioId)) {
      if (audioCategory == null || StringUtils.isEmpty(audioCategory.getDbId())) {
        if (userAudioCategories != null && userAudioCategories.size() > 1) {
          Utilities.showMessageDialog(getActivity(), R.string.info, R.string.select_valid_music_category);
          return;
        }
      }
    }

     // A language is demanded only when the list holds real entries beyond the placeholder, that
     // is a size above 1.
     if (contentLanguage == null || StringUtils.isEmpty(contentLanguage.getCode())) {
       if (contentLanguages != null && contentLanguages.size() > 1) {
         Utilities.showMessageDialog(getActivity(), R.string.info, R.string.select_content_language);
         return;
       }
     }
    if (!binding.cbAgree.isChecked()) {
      try {
        binding.cbAgree.requestFocus();
      } catch (Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }
      Utilities.showMessageDialog(getActivity(), R.string.info, R.string.cb_authorized_not_checked);
      return;
    }

    if (AppInstance.getInstance().getLoggedInUser() != null) {
      String description = richEditorView.getText().toString();
      String audioTitle = binding.etTitleAudio.getText().toString();

      if (!TextUtils.isEmpty(audioTitle)) {
        audioTitle = audioTitle.trim();
      }
      if (!TextUtils.isEmpty(description)) {
        description = description.trim();
      }

      // For example, description "my clip" with tagId "Dance" becomes "#Dance", and the
      // description becomes "my clip #dance". The field keeps its "#", so a second tap does not
      // add another.
      if (StringUtils.isNotEmpty(tagId)) {
        if (!tagId.startsWith("#")) tagId = "#" + tagId;
        description = description + " " + tagId.toLowerCase();
      }

      Constraints.Builder builder = new Constraints.Builder();
      builder.setRequiresBatteryNotLow(true);
      int type;
      // The public switch picks between the public and private video type codes.
      if (binding.switchPublic.isOn()) {
        type = Constants.VideoType.TYPE_PUBLIC.getType();
      } else {
        type = Constants.VideoType.TYPE_PRIVATE.getType();
      }
      boolean isViewCommentOn;

        isViewCommentOn = binding.switchComments.isOn();


      builder.setRequiredNetworkType(NetworkType.CONNECTED);
      // Duet fields are set only on a newly created record; a record loaded in onResume keeps its
      // own.
      if (userVideo == null) {
        userVideo = new UserVideo();
        userVideo.setDuetUserName(duetUserName);
        userVideo.setDuetUserId(duetUserId);
      }
      userVideo.setAudioFilePath(audioFile);
      userVideo.setAudioThumbnailFilePath(AppInstance.getInstance().getSelectedAudioThumbnail());
      userVideo.setBlockComments(!isViewCommentOn);
      // Duets are allowed only when the switch is on and this video is not itself a duet; an empty
      // duet user id counts as not a duet.
      userVideo.setAllowDuet(binding.allowDuet.isOn() && StringUtils.isEmpty(userVideo.getDuetUserId()));
      userVideo.setFilePath(masterVideoFile);
      userVideo.setDbId(masterVideoFile);
      userVideo.setVideoType(type);
      userVideo.setDescription(description);
      // The status starts as queued and sync false, so the record is marked as pending upload when
      // saved.
      userVideo.setStatus(Constants.VideoType.TYPE_QUEUED.getType());
      userVideo.setType("USER::VIDEO");
      userVideo.setVideoSoundId(audioId);
      userVideo.setSync(false);
      userVideo.setDeleted(0);
      // The code is upper-cased, so "en" is stored as "EN". With no selection the language is
      // null.
      userVideo.setLang(contentLanguage != null && contentLanguage.getCode() != null ? contentLanguage.getCode().toUpperCase() : null);
      userVideo.setVideoSoundDescription(audioTitle);
      userVideo.setSoundCategoryId(audioCategory != null ? audioCategory.getDbId() : null);
      // Maps the user name to the id for each mention span whose mention is a User. A user
      // mentioned twice yields one entry, since the later put overwrites the same key.
      Map<String, String> mentionsMap = new HashMap<>();
      if (richEditorView.getMentionSpans() != null) {
        for (MentionSpan span : richEditorView.getMentionSpans()) {
          if (span != null && span.getMention() != null && span.getMention() instanceof User) {
            User mention = (User) span.getMention();
            mentionsMap.put(mention.getUserName(), mention.getId());
          }
        }
      }
      userVideo.setMentionsMap(mentionsMap);
      // Offline, nothing is saved and no work is queued.
      if (Utilities.isOnline(getActivity())) {
        // The count check and upload scheduling only happen after the local save succeeds.
        if (DbHelper.getInstance().saveUserVideo(userVideo)) {
          checkVideoCount();
        } else {
          Utilities.showMessageDialog(getActivity(), R.string.blank, R.string.error_saving_video);
        }
      } else {
        Utilities.showMessageDialog(getActivity(), R.string.blank, R.string.device_offline);
      }
    } else {
      ((BaseActivity) getActivity()).showLogin();
    }
  }

  private void showVideoUploadScheduled() {
    // On OK the shared audio selection in AppInstance is cleared so the next recording starts
    // without it, then the host activity is finished.
    MaterialDialog materialDialog = new MaterialDialog(getActivity(), ModalDialog.INSTANCE);
    materialDialog.title(R.string.info, null);
    materialDialog.icon(R.mipmap.ic_launcher, null);
    materialDialog.message(R.string.upload_scheduled, null, null);
    materialDialog.positiveButton(R.string.ok, null, materialDialog1 -> {
      materialDialog1.dismiss();
      AppInstance.getInstance().setSelectedCompleteAudioFile(null);
      AppInstance.getInstance().setSelectedAudioFile(null);
      AppInstance.getInstance().setSelectedAudioId(null);
      AppInstance.getInstance().setSelectedAudioName(null);
      AppInstance.getInstance().setSelectedAudioThumbnail(null);
      getActivity().finish();
      return null;
    });
    materialDialog.show();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent, and the root is returned as this fragment's view.
    binding = FragmentCreatePostBinding.inflate(inflater);
    String terms = getResources().getString(R.string.terms_conditions);
    // The terms title is inserted into the authorization message, and Linkify then turns each
    // match of that title into a link built from the given URL prefix.
    String content = String.format(getResources().getString(R.string.authorized_video_message), terms);

    binding.authorizedContent.setText(content);
    Pattern pattern = Pattern.compile(terms);
    Linkify.addLinks(binding.authorizedContent, pattern, "https://www.shortclips.example/terms_conditions.html?");
    binding.authorizedContent.setMovementMethod(LinkMovementMethod.getInstance());
    return binding.getRoot();
  }

  /**
   * A null or empty response leaves the current tags untouched. Otherwise existing tags are
   * cleared before the new ones are added.
   */
  private void setTopTags(List<Tag> tags) {
    if (tags != null && !tags.isEmpty()) {
      if (binding.tags.getTags() != null) {
        binding.tags.getTags().clear();
      }
      binding.tags.addTags(Utilities.getTags(tags, getActivity(), false));
      binding.tags.setOnTagClickListener(new TagView.OnTagClickListener() {
        @Override
        public void onTagClick(TagViewItem view, int position) {
          // A tapped tag is appended after a single space, or becomes the whole text when the
          // editor is empty.
          if (Utilities.isFragmentActive(CreatePostFragment.this)) {
            String tag = view.getTag();
            String messageText = richEditorView.getText().toString();
            String newText;
            if (!StringUtils.isEmpty(messageText)) {
              newText = messageText + " " + tag;
            } else {
              newText = tag;
            }
            richEditorView.setText(newText);
          }
        }
      });
    }
  }

  private void fetchTopTags() {
    PaginationRequest request = new PaginationRequest();
    // Requests the first page of 20 tags.
    request.setLimit(20);
    request.setOffset(0);
    Utilities.getApplicationAPI().publicTopLatestTags(request, false)
      .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new FlowableSubscriber<List<Tag>>() {
        @Override
        public void onSubscribe(Subscription s) {
          // Requests every item at once, so the flowable emits without further demand signals.
          s.request(Long.MAX_VALUE);
        }

        @Override
        public void onNext(List<Tag> response) {
          if (Utilities.isFragmentActive(CreatePostFragment.this)) {
            setTopTags(response);
          }
        }

        @Override
        public void onError(Throwable t) {
          Utilities.handleError(t, getActivity());
        }

        @Override
        public void onComplete() {
        }
      });

  }

  @Override
  public List<String> onQueryReceived(QueryToken queryToken) {
    // The "users" bucket is returned at once, and searchUsers later delivers results under the
    // same bucket name.
    List<String> buckets = Collections.singletonList("users");
    searchUsers(queryToken);
    return buckets;
  }

  private void searchUsers(final QueryToken queryToken) {
    // Only explicit-character tokens with at least 4 non-blank characters trigger a search. For
    // example, keywords "anna" search and "ann" does not.
    if ((queryToken.getExplicitChar() != 0) && (queryToken.getKeywords() != null) && (queryToken.getKeywords().trim().length() >= 4)) {
      SearchRequest mentionRequest = new SearchRequest();
      // The lowercased name is sent with offset 0 and a limit of 100 results.
      mentionRequest.setName(queryToken.getKeywords().toLowerCase());
      mentionRequest.setOffset(0);
      mentionRequest.setLimit(100);
      // Mentions are searched only for a logged-in user. Guests get no suggestions.
      User loggedInUser = AppInstance.getInstance().getLoggedInUser();
      if (loggedInUser == null) {
        return;
      }
      mentionRequest.setLoginUserId(loggedInUser.getId());
      Utilities.getAPI().searchUserMentions(mentionRequest)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new FlowableSubscriber<List<User>>() {
          @Override
          public void onSubscribe(Subscription s) {
            s.request(Long.MAX_VALUE);
          }

          @Override
          public void onNext(List<User> users) {
            // A response of exactly one user with status 102 is dropped, leaving the current
            // suggestions unchanged.
            if (users != null && users.size() == 1 && users.get(0).getStatus() == 102) {
              return;
            }
            if (Utilities.isFragmentActive(CreatePostFragment.this)) {
              SuggestionsResult result = new SuggestionsResult(queryToken, users);
              // The bucket name must match the one returned by onQueryReceived for the editor to
              // show these results.
              richEditorView.onReceiveSuggestionsResult(result, "users");
            }

          }

          @Override
          public void onError(Throwable t) {
            Utilities.handleError(t, getActivity());
          }

          @Override
          public void onComplete() {
          }
        });
    }
  }
}
