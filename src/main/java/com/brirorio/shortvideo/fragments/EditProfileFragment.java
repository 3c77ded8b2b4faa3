/*
 * Lets the logged-in user edit their profile and profile picture, with all state held in the view
 * binding, the user object from AppInstance and the file field. Text edits flow from onClick
 * through checkValidation to editProfile, which writes the form into user, sends it, stores the
 * returned user, posts ProfileUpdatedEvent and closes the activity. A new picture flows from
 * selectImage through onActivityResult to handleCrop, which copies and compresses it off the main
 * thread into file. updateUserProfileImage then previews file and uploads it, first running
 * checkUserProfileImage's label screening for users who are not verified. The later picture steps
 * read file, so they only run after handleCrop has set it.
 */
package com.brirorio.shortvideo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.label.ImageLabel;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.BriroRioDetector;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentEditProfileBinding;
import com.brirorio.shortvideo.events.ProfileUpdatedEvent;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.response.UpdateProfileResponse;
import com.brirorio.shortvideo.response.UploadResult;
import com.brirorio.shortvideo.utils.Utilities;
import com.lassi.data.media.MiMedia;
import com.lassi.domain.media.LassiOption;
import com.lassi.domain.media.MediaType;
import com.lassi.presentation.builder.Lassi;
import com.lassi.presentation.cropper.CropImageView;

import de.greenrobot.event.EventBus;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class EditProfileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreateView; every other method reaches the views through it, so they all rely on
     * onCreateView having run first.
     */
    private FragmentEditProfileBinding binding;
    /**
     * Image to preview and upload; null until handleCrop produces one.
     */
    File file;
    /**
     * The logged-in user as AppInstance returns it when the view is created; editProfile writes
     * the form values into this object and sends it.
     */
    private User user;
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static int PICK_IMAGE = 321;

    public EditProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without the container, so the returned root is attached by the framework rather
        // than here.
        binding = FragmentEditProfileBinding.inflate(inflater);
        // init reads user without a null check, so a logged-in user must exist when this view is
        // created.
        user = AppInstance.getInstance().getLoggedInUser();
        init();
        return binding.getRoot();
    }

    /**
     * Fills the five link fields from the social map, keyed by upper-case network names. A value
     * is shown only if it is non-empty and matches Patterns.WEB_URL; anything else leaves its
     * field empty. Because editProfile writes every field back, such a hidden value is stored as
     * an empty string on the next save.
     */
    private void addSocial() {

        if (user != null && user.getSocialMap() != null) {
            String userInstagram = user.getSocialMap().get("INSTAGRAM");
            String userFacebook = user.getSocialMap().get("FACEBOOK");
            String userYoutube = user.getSocialMap().get("YOUTUBE");
            String userTwitter = user.getSocialMap().get("TWITTER");
            String userSnapchat = user.getSocialMap().get("SNAPCHAT");


            if (StringUtils.isNotEmpty(userInstagram) && Patterns.WEB_URL.matcher(userInstagram).matches()) {

                binding.userInstagramEdit.setText(userInstagram);
            }
            if (StringUtils.isNotEmpty(userFacebook) && Patterns.WEB_URL.matcher(userFacebook).matches()) {

                binding.userFacebookEdit.setText(userFacebook);
            }
            if (StringUtils.isNotEmpty(userYoutube) && Patterns.WEB_URL.matcher(userYoutube).matches()) {

                binding.userYoutubeEdit.setText(userYoutube);
            }
            if (StringUtils.isNotEmpty(userTwitter) && Patterns.WEB_URL.matcher(userTwitter).matches()) {

                binding.userTwitterEdit.setText(userTwitter);
            }
            if (StringUtils.isNotEmpty(userSnapchat) && Patterns.WEB_URL.matcher(userSnapchat).matches()) {

                binding.userSnapchatEdit.setText(userSnapchat);
            }


        }
    }

    /**
     * Disk and memory caching are both off for this load, so each opening fetches the picture from
     * the profile URL instead of a cached copy; the placeholder covers loading and failure.
     */
    private void init() {
        GlideApp
                .with(getActivity())
                .load(Utilities.getUserProfilePicUrl(user.getId()))
                .error(R.drawable.profile_image_placeholder)
                .placeholder(R.drawable.profile_image_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(binding.profileImage);
        binding.lastnameEdit.setText(user.getLastName());
        binding.firstnameEdit.setText(user.getFirstName());
        binding.usernameEdit.setText(user.getUserName());
        binding.userBioEdit.setText(user.getBio());
        // Gender codes 0, 1 and 2 select male, female and other; any other code leaves all three
        // unchecked. editProfile maps the buttons back to the same codes.
        if (user.getGender() == 0) {
            binding.maleBtn.setChecked(true);
        } else if (user.getGender() == 1) {
            binding.femaleBtn.setChecked(true);
        } else if (user.getGender() == 2) {
            binding.otherBtn.setChecked(true);
        }
        // All three listeners route to onClick, which tells them apart by view id.
        binding.changeProfilePicture.setOnClickListener(this);
        binding.saveBtn.setOnClickListener(this);
        binding.Goback.setOnClickListener(this);
        addSocial();
    }

    @Override
    public void onClick(View v) {
        // Save only submits when checkValidation passes; on failure that method has already put an
        // error on the first bad field.
        switch (v.getId()) {
            case R.id.changeProfilePicture:
                selectImage();
                break;
            case R.id.save_btn:
                if (checkValidation())
                    editProfile();
                break;
            case R.id.Goback:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Configures the picker for a single image from camera or gallery, cropped to a 1:1 rectangle
     * with flip and rotate enabled; the result returns to onActivityResult under PICK_IMAGE.
     */
    private void selectImage() {
        Lassi lassi = new Lassi(getActivity());
        lassi.with(LassiOption.CAMERA_AND_GALLERY);
        lassi.setMaxCount(1);
        lassi.setGridSize(3);
        lassi.setMediaType(MediaType.IMAGE);
        lassi.setCompressionRation(10);
        lassi.setStatusBarColor(R.color.colorPrimaryDark);
        lassi.setToolbarResourceColor(R.color.white);
        lassi.setTitle(getString(R.string.select_picture));
        lassi.setProgressBarColor(R.color.colorAccent);
        lassi.setPlaceHolder(R.drawable.ic_image_placeholder);
        lassi.setErrorDrawable(R.drawable.ic_image_placeholder);
        lassi.setCropType(CropImageView.CropShape.RECTANGLE);
        lassi.setCropAspectRatio(1, 1);
        lassi.enableFlip();
        lassi.enableRotate();
        lassi.enableActualCircleCrop();
        startActivityForResult(lassi.build(), PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picker returns its selection as a serializable list under "selected_media"; with
            // max count 1 only the first entry is used.
            ArrayList<MiMedia> result = (ArrayList<MiMedia>) data.getSerializableExtra("selected_media");
            if (result != null && !result.isEmpty()) {
                final MiMedia media = result.get(0);
                if (media != null && media.getPath() != null) {
                    // The path string is parsed as-is into a Uri; handleCrop copies the image from
                    // it and also takes the file extension from its text.
                    final Uri contentUri = Uri.parse(media.getPath());
                    handleCrop(contentUri);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows per
     * press: username empty, username format, first name, last name, then the Instagram, Facebook,
     * YouTube, Snapchat and Twitter links. Empty links pass. For example, an empty first name plus
     * a bad Instagram link shows only the first-name error; the link error appears on the next
     * press. Name errors go on the input layouts, the others on the edit texts.
     */
    public boolean checkValidation() {
        String firstName = binding.firstnameEdit.getText().toString();
        String lastName = binding.lastnameEdit.getText().toString();
        String userName = binding.usernameEdit.getText().toString();
        String userInstagram = binding.userInstagramEdit.getText().toString();
        String userFacebook = binding.userFacebookEdit.getText().toString();
        String userYoutube = binding.userYoutubeEdit.getText().toString();
        String userTwitter = binding.userTwitterEdit.getText().toString();
        String userSnapchat = binding.userSnapchatEdit.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            binding.usernameEdit.setError(getString(R.string.user_name_required));
            return false;
        } else if (!Utilities.isValidUsername(userName)) {
            binding.usernameEdit.setError(getString(R.string.user_name_invalid_format));
            return false;
        } else if (TextUtils.isEmpty(firstName)) {
            binding.inputLayoutFname.setError(getString(R.string.first_name_required));
            return false;
        } else if (TextUtils.isEmpty(lastName)) {
            binding.inputLayoutLname.setError(getString(R.string.last_name_required));
            return false;
        } else if (StringUtils.isNotEmpty(userInstagram) && !Patterns.WEB_URL.matcher(userInstagram).matches()) {
            binding.userInstagramEdit.setError(getString(R.string.invalid_url));
            return false;
        } else if (StringUtils.isNotEmpty(userFacebook) && !Patterns.WEB_URL.matcher(userFacebook).matches()) {
            binding.userFacebookEdit.setError(getString(R.string.invalid_url));
            return false;
        } else if (StringUtils.isNotEmpty(userYoutube) && !Patterns.WEB_URL.matcher(userYoutube).matches()) {
            binding.userYoutubeEdit.setError(getString(R.string.invalid_url));
            return false;
        } else if (StringUtils.isNotEmpty(userSnapchat) && !Patterns.WEB_URL.matcher(userSnapchat).matches()) {
            binding.userSnapchatEdit.setError(getString(R.string.invalid_url));
            return false;
        } else if (StringUtils.isNotEmpty(userTwitter) && !Patterns.WEB_URL.matcher(userTwitter).matches()) {
            binding.userTwitterEdit.setError(getString(R.string.invalid_url));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the loading view, copies and compresses the picked image on the io scheduler, then
     * hides the loading view on the main thread and either continues to the preview and upload or
     * shows an error toast.
     */
    private void handleCrop(final Uri uri) {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        Observable
                .fromCallable(() -> {
                    try {
                        // Falls back to ".jpeg" only if extracting the extension throws.
                        String extension = ".jpeg";
                        try {
                            extension = FilenameUtils.getExtension(uri.toString());
                        } catch (Exception e) {
                            Utilities.handleError(e, null);
                        }

                        // getExtension returns the extension without its dot, so "photo.png" gives
                        // "png" and then ".png"; a path with no extension gives "" and then just
                        // ".".
                        extension = extension.startsWith(".") ? extension : ("." + extension);
                        String userId = user.getId();
                        // The file field is written here on the io thread and read later on the
                        // main thread by updateUserProfileImage, checkUserProfileImage and
                        // uploadUserProfileImage. It is cleared first, so a copy that throws
                        // leaves no earlier file behind to upload.
                        file = null;
                        file = StorageHelper.createNewUserProfileImageFile(userId, getActivity(), extension, uri);
                        Compressor compressor = new Compressor(AppInstance.getAppContext());
                        // The compressed copy is limited to 640 wide by 480 high, saved as JPEG at
                        // quality 80 in the public Pictures directory.
                        compressor.setMaxWidth(640);
                        compressor.setMaxHeight(480);
                        compressor.setQuality(80);
                        compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                        compressor.setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getAbsolutePath());
                        File compressedFile = compressor.compressToFile(file);
                        // When compression returns null the uncompressed copy is kept in file and
                        // uploaded instead.
                        if (compressedFile != null) {
                            file = compressedFile;
                        }
                    } catch (Exception e) {
                        Utilities.handleError(e, null);
                        return file != null;
                    }
                    // Errors above are logged. When the copy failed the result is false, which
                    // shows the error toast; when only compression failed the copy is uploaded.
                    // updateUserProfileImage then decides by whether the file exists.
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            // Runs on the main thread, so the loading view can be hidden before
                            // the next step shows its own.
                            binding.loadingView.loadingView.setVisibility(View.GONE);
                            if (result) {
                                updateUserProfileImage();
                            } else {
                                Utilities.showGlideToast(getActivity(), R.string.error);
                            }
                        }
                );

    }

    /**
     * Does nothing unless file exists on disk and the fragment is still active. It shows the local
     * file in the profile image at once, before any screening or upload has finished.
     */
    public void updateUserProfileImage() {
        if (file != null && file.exists() && Utilities.isFragmentActive(this)) {
            GlideApp
                    .with(getActivity())
                    .load(Uri.fromFile(file))
                    .placeholder(R.drawable.profile_image_placeholder)
                    .error(R.drawable.profile_image_placeholder)
                    .into(binding.profileImage)
            ;
            // Verification is re-read from AppInstance rather than taken from user; with no
            // logged-in user the image is uploaded without screening.
            if (AppInstance.getInstance().getLoggedInUser() != null && !AppInstance.getInstance().getLoggedInUser().isVerified()) {
                checkUserProfileImage();
            } else {
                uploadUserProfileImage();
            }

        }
    }

    /**
     * Runs the detector on file with a 0.7 threshold on the io scheduler, where Tasks.await blocks
     * until labelling finishes. Only the first returned label counts. Traced against the rule
     * above: "nude" at 0.69 passes, "nonnude" at 0.25 is flagged, "nonnude" at 0.4 passes, and any
     * other label passes. A null task or any exception also leaves nsfwDetected false, so the
     * upload goes ahead.
     */
    private void checkUserProfileImage() {
        // Flags the image when the top label is a confident "nude" or a weak "nonnude"
        Observable.fromCallable(() -> {
            boolean nsfwDetected = false;
            try {
                Task<List<ImageLabel>> instance = BriroRioDetector.INSTANCE.isNSFW(getActivity(), Uri.fromFile(file), 0.7F);
                if (instance != null) {
                    List<ImageLabel> imageLabels = Tasks.await(instance);
                    if (imageLabels != null && !imageLabels.isEmpty()) {
                        ImageLabel imageLabel = imageLabels.get(0);
                        switch (imageLabel.getText()) {
                            case "nude":
                                if (imageLabel.getConfidence() >= 0.7F) {
                                    nsfwDetected = true;
                                }
                                break;
                            case "nonnude":
                                if (imageLabel.getConfidence() < 0.3F) {
                                    nsfwDetected = true;
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                Utilities.handleError(e, getActivity());
            }
            return nsfwDetected;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result) {
                        // A flagged image is not uploaded, but the local preview set by
                        // updateUserProfileImage stays on screen.
                        Utilities.showMessage(getActivity(), R.string.suspicion_detected);
                    } else {
                        uploadUserProfileImage();
                    }
                });

    }

    private void uploadUserProfileImage() {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        Utilities.getAPI()
                .profileImage(MultipartBody.Part.createFormData("image", file.getName(), RequestBody.create(okhttp3.MediaType.parse("image/*"), file)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<UploadResult<User>>() {
                    @Override
                    public void onSuccess(UploadResult<User> uploadResult) {
                        if (isAdded()) {
                            hideLoading();
                            if (uploadResult.getData() != null) {
                                // The current auth token is set on the returned user before it
                                // replaces the logged-in user, so the stored user keeps that
                                // token.
                                uploadResult.getData().setToken(AppInstance.getInstance().getAuthToken());
                                AppInstance.getInstance().setLoggedInUser(uploadResult.getData());
                            }
                            Utilities.showMessageDialog(getActivity(), R.string.blank, R.string.profile_image_updated);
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
     * Any exception while hiding is recorded to Crashlytics and not rethrown, so the response
     * callbacks continue.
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


    /**
     * Copies the form into user before the request is sent, so those values stay on that object
     * even when the request fails. The whole user object is sent, not just the changed fields.
     */
    public void editProfile() {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        String firstName = binding.firstnameEdit.getText().toString();
        String lastName = binding.lastnameEdit.getText().toString();
        String userName = binding.usernameEdit.getText().toString();
        int gender;
        // The buttons are tested in order; with none checked the result is 0, the same code as
        // male.
        gender = binding.maleBtn.isChecked() ? 0 : binding.femaleBtn.isChecked() ? 1 : binding.otherBtn.isChecked() ? 2 : 0;
        String bio = binding.userBioEdit.getText().toString();
        String userInstagram = binding.userInstagramEdit.getText().toString();
        String userFacebook = binding.userFacebookEdit.getText().toString();
        String userYoutube = binding.userYoutubeEdit.getText().toString();
        String userTwitter = binding.userTwitterEdit.getText().toString();
        String userSnapchat = binding.userSnapchatEdit.getText().toString();
        // Empty link fields are stored as empty strings, replacing any earlier value for that
        // network.
        user.getSocialMap().put("FACEBOOK", userFacebook);
        user.getSocialMap().put("INSTAGRAM", userInstagram);
        user.getSocialMap().put("YOUTUBE", userYoutube);
        user.getSocialMap().put("TWITTER", userTwitter);
        user.getSocialMap().put("SNAPCHAT", userSnapchat);
        user.setFirstName(firstName);
        user.setUserName(userName);
        user.setLastName(lastName);
        user.setGender(gender);
        user.setBio(bio);
        Utilities.getAPI()
                .updateProfile(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<UpdateProfileResponse>() {
                    @Override
                    public void onSuccess(UpdateProfileResponse updateProfileResponse) {
                        // Views are only touched while the fragment is still active.
                        if (Utilities.isFragmentActive(EditProfileFragment.this)) {
                            hideLoading();
                            // Status 0 means saved. Status 1 marks the username as taken; any
                            // other non-zero status only hides the loading view and the user stays
                            // on the form.
                            if (updateProfileResponse == null || updateProfileResponse.getStatus() != 0) {
                                if (updateProfileResponse.getStatus() == 1) {
                                    binding.usernameEdit.setError(getString(R.string.user_name_not_available));
                                }
                            } else {

                                // The stored user is replaced only when the response carries a
                                // user with a non-empty id; otherwise the previous stored user
                                // stays.
                                if (updateProfileResponse != null && updateProfileResponse.getUser() != null && StringUtils.isNotEmpty(updateProfileResponse.getUser().getId()) && updateProfileResponse.getStatus() != 102) {
                                    AppInstance.getInstance().setLoggedInUser(updateProfileResponse.getUser());
                                }
                                // The event is posted before the activity finishes, so subscribers
                                // receive it while this screen is closing.
                                EventBus.getDefault().post(new ProfileUpdatedEvent());
                                // Closes the hosting activity, not just this fragment.
                                getActivity().finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Loading is hidden only while attached; the error is still reported
                        // either way.
                        if (isAdded()) {
                            hideLoading();
                        }
                        Utilities.handleError(e, getActivity());


                    }
                });
    }

    /**
     * Does nothing beyond the base class behaviour.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }


}
