/*
 * A bottom sheet form for creating a challenge: title, subtitle, description, tag, start and end
 * dates, a status and one thumbnail image, all sent to the server in a single multipart request.
 * onCreateView inflates the binding, and onActivityCreated then calls init, which wires every
 * listener and, when a CHALLENGE_ID argument is present, fetches that challenge. The start and end
 * fields share one DatePickerDialog; chooseDateType, set just before the picker opens, tells its
 * callback which field to fill. The image comes back through onActivityResult under request code
 * 10198 and is kept in masterFile until createChallenge validates and uploads everything.
 */
package com.brirorio.shortvideo.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.api.ApplicationApi;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentCreateChallengeBinding;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.models.Challenge;
import com.brirorio.shortvideo.request.GetChallengeRequest;
import com.brirorio.shortvideo.response.UploadResult;
import com.brirorio.shortvideo.utils.Utilities;
import com.lassi.data.media.MiMedia;
import com.lassi.domain.media.LassiOption;
import com.lassi.domain.media.MediaType;
import com.lassi.presentation.builder.Lassi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

public class CreateChallengeFragment extends BottomSheetDialogFragment {

    /**
     * Set in onCreateView and used from init onward, so init must run after the view exists, which
     * onActivityCreated ensures.
     */
    private FragmentCreateChallengeBinding binding;
    /**
     * Read from the "CHALLENGE_ID" argument; when not empty it triggers fetchChallenge and serves
     * as the fallback id in the upload.
     */
    private String challengeId;
    /**
     * Holds a "yyyy-MM-dd" string set only by the picker callback; it stays null until a date is
     * chosen, and createChallenge rejects null.
     */
    private String startDate;
    private String endDate;
    /**
     * The thumbnail to upload; createChallenge refuses to submit unless it exists and is readable.
     */
    private File masterFile;
    /**
     * Built on first use and reused afterwards, so one listener serves both date fields.
     */
    private DatePickerDialog picker;
    private Challenge challenge;
    /**
     * Must be set before pickDate is called; the callback reads it when a date is set, not when
     * the dialog opens.
     */
    private int chooseDateType;
    private static int PICK_START_DATE = 0;
    private static int PICK_END_DATE = 1;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * A missing or unreadable file leaves the image view unchanged.
     */
    private void setImage() {
        if (masterFile != null && masterFile.canRead()) {
            GlideApp.with(getActivity())
                    .load(Uri.fromFile(masterFile))
                    .into(binding.ivImage);
        }
    }

    private void pickDate() {
        // Today's date is used only as the initial selection when the dialog is first built; later
        // calls reuse the existing dialog.
        final Calendar cldr = Calendar.getInstance();
        int day = cldr.get(Calendar.DAY_OF_MONTH);
        int month = cldr.get(Calendar.MONTH);
        int year = cldr.get(Calendar.YEAR);
        if (picker == null) {
            // date picker dialog
            picker = new DatePickerDialog(getActivity(), R.style.datePickerTheme,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            Calendar c = Calendar.getInstance();
                            // The picker's month is zero-based like Calendar.MONTH, so it passes
                            // straight through; for example, monthOfYear 0 is formatted as "01".
                            c.set(year, monthOfYear, dayOfMonth);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            String strDate = format.format(c.getTime());
                            // Any value other than PICK_START_DATE fills the end date.
                            if (chooseDateType == PICK_START_DATE) {
                                binding.etStartDate.setText(strDate);
                                startDate = strDate;
                            } else {
                                binding.etEndDate.setText(strDate);
                                endDate = strDate;
                            }
                        }
                    }, year, month, day);
        }
        picker.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10198 is the request code selectImage passes to startActivityForResult.
        if (requestCode == 10198) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<MiMedia> miMediaArrayList =
                        (ArrayList<MiMedia>) data.getSerializableExtra("selected_media");
                if (miMediaArrayList != null && !miMediaArrayList.isEmpty()) {
                    // Only the first item is used, which matches the picker's max count of 1.
                    MiMedia miMedia = miMediaArrayList.get(0);
                    // The picked path is wrapped as a file Uri and handed to StorageHelper; the
                    // File it returns becomes the thumbnail.
                    masterFile = StorageHelper.createFileFromUri(getActivity(), Uri.fromFile(new File(miMedia.getPath())), false);
                    setImage();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        // TYPE_NULL keeps the keyboard from editing these fields, so they are filled only through
        // the picker.
        binding.etStartDate.setInputType(InputType.TYPE_NULL);
        binding.etEndDate.setInputType(InputType.TYPE_NULL);
        binding.startDate.setOnClickListener(view -> {
            chooseDateType = PICK_START_DATE;
            pickDate();
        });
        binding.endDate.setOnClickListener(view -> {
            chooseDateType = PICK_END_DATE;
            pickDate();
        });
        // Focus listeners open the picker only when a field gains focus, not when it loses it.
        binding.etStartDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    chooseDateType = PICK_START_DATE;
                    pickDate();
                }
            }
        });
        binding.etEndDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    chooseDateType = PICK_END_DATE;
                    pickDate();
                }
            }
        });
        binding.nextButton.setOnClickListener(view -> {
            createChallenge();
        });
        binding.selectImage.setOnClickListener(v -> selectImage());
        if (getArguments() != null) {
            challengeId = getArguments().getString("CHALLENGE_ID", null);
        }
        // isNotEmpty is false for both null and "", so no fetch happens without an id.
        if (StringUtils.isNotEmpty(challengeId)) {
            fetchChallenge();
        }
    }

    /**
     * Only stores the challenge, so that createChallenge sends its id in preference to the
     * argument id.
     */
    private void renderChallenge(Challenge challenge) {
        hideLoading();
        this.challenge = challenge;
    }

    /**
     * The loading view is shown before the request, and both callbacks hide it. The login user id
     * is attached only when someone is logged in. The network call runs on the io scheduler, and
     * results arrive on the main thread.
     */
    private void fetchChallenge() {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        GetChallengeRequest challengeRequest = new GetChallengeRequest();
        challengeRequest.setChallengeId(challengeId);
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            challengeRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        Utilities.getAPI().publicChallenge(challengeRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Challenge>() {
                    @Override
                    public void onSuccess(Challenge challenge) {
                        // Skips rendering if the fragment is no longer active when the response
                        // arrives.
                        if (Utilities.isFragmentActive(CreateChallengeFragment.this)) {
                            renderChallenge(challenge);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            hideLoading();
                        }
                        Utilities.handleError(e, getActivity());
                    }
                });

    }

    /**
     * Opens a gallery for a single image with a 16:9 crop, and launches it under code 10198 so
     * that onActivityResult can pick up the result.
     */
    private void selectImage() {
        Lassi lassi = new Lassi(getActivity());
        lassi.with(LassiOption.GALLERY)
                .setMaxCount(1)
                .setGridSize(3)
                .setCropAspectRatio(16, 9)
                .setMediaType(MediaType.IMAGE)
                .setCompressionRation(10)
                .setMinTime(10L) // minimum time of video
                .setMaxTime(60L) // maximum time of video
                .setStatusBarColor(R.color.colorPrimaryDark)
                .setToolbarResourceColor(R.color.white)
                .setTitle(getString(R.string.select_a_image))
                .setProgressBarColor(R.color.colorAccent)
                .setPlaceHolder(R.drawable.ic_image_placeholder)
                .setErrorDrawable(R.drawable.ic_image_placeholder)
                .enableFlip()
                .enableRotate()
                .enableActualCircleCrop();
        startActivityForResult(lassi.build(), 10198);
    }

    /**
     * Any exception while hiding the view is recorded to Crashlytics rather than thrown.
     */
    private void hideLoading() {
        try {
            if (binding.loadingView.loadingView.getVisibility() == View.VISIBLE) {
                binding.loadingView.loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the returned root becomes the fragment's view.
        binding = FragmentCreateChallengeBinding.inflate(inflater);
        return binding.getRoot();
    }

    /**
     * Without a logged-in user nothing is sent and the activity's login is shown instead. Only the
     * title is trimmed, so a description, subtitle or tag made only of spaces passes the emptiness
     * check.
     */
    private void createChallenge() {
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            String title = binding.etTitle.getText().toString().trim();
            String description = binding.etDescription.getText().toString();
            String subtitle = binding.etSubtitle.getText().toString();
            String tag = binding.etTag.getText().toString();
            if (StringUtils.isEmpty(title) || StringUtils.isEmpty(description) ||
                    StringUtils.isEmpty(subtitle) || StringUtils.isEmpty(tag) ||
                    StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate) ||
                    (masterFile == null || !masterFile.exists() || !masterFile.canRead())) {
                // Every missing field gives the same single message, and the method returns before
                // any request is built.
                Utilities.showMessageDialog(getActivity(), R.string.error, R.string.fill_all_fields);
                return;
            }
            // The spinner position indexes the challenge_status_codes array; for example, position
            // 1 sends the second code as plain text.
            int selectedStatus = binding.challengeStatus.getSelectedItemPosition();
            int[] status = getResources().getIntArray(R.array.challenge_status_codes);
            ApplicationApi api = Utilities.getAPI();
            // The image goes under the form part name "thumbnail", with the file's own name.
            MultipartBody.Part fileRequestBody = MultipartBody.Part.createFormData("thumbnail", masterFile.getName(), RequestBody.create(okhttp3.MediaType.parse("image/*"), masterFile));
            RequestBody title1 = RequestBody.create(okhttp3.MediaType.parse("text/plain"), title);
            RequestBody statusbody = RequestBody.create(okhttp3.MediaType.parse("text/plain"), String.valueOf(status[selectedStatus]));
            RequestBody subtitleRequest = RequestBody.create(okhttp3.MediaType.parse("text/plain"), subtitle);
            RequestBody desc = RequestBody.create(okhttp3.MediaType.parse("text/plain"), String.valueOf(description));
            // Both dates are turned into long values by Utilities.dateToLong and sent as decimal
            // strings.
            RequestBody startDateRequest = RequestBody.create(okhttp3.MediaType.parse("text/plain"), String.valueOf(Utilities.dateToLong(startDate)));
            RequestBody endDateRequest = RequestBody.create(okhttp3.MediaType.parse("text/plain"), String.valueOf(Utilities.dateToLong(endDate)));
            RequestBody tagRequest = RequestBody.create(okhttp3.MediaType.parse("text/plain"), tag);
            // The fetched challenge's id is sent, else the id from the arguments; an empty id is
            // sent when neither is known.
            RequestBody idRequest = RequestBody.create(okhttp3.MediaType.parse("text/plain"), challenge != null ? challenge.getChallengeId() : (challengeId != null ? challengeId : ""));
            // The loading view stays visible until either callback hides it.
            binding.loadingView.loadingView.setVisibility(View.VISIBLE);
            api.addChallenge(fileRequestBody, title1, subtitleRequest, desc, tagRequest, startDateRequest, endDateRequest, statusbody, idRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<UploadResult<Challenge>>() {
                        @Override
                        public void onSuccess(UploadResult<Challenge> response) {
                            // The dialog and hiding are skipped once the fragment is detached, but
                            // errors below are still passed to handleError.
                            if (isAdded()) {
                                hideLoading();
                                response.getData();
                                Utilities.showMessageDialog(getActivity(), R.string.blank, R.string.success);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isAdded()) {
                                hideLoading();
                            }
                            Utilities.handleError(e, getActivity());
                        }
                    });
        } else {
            ((BaseActivity) getActivity()).showLogin();

        }

    }
}
