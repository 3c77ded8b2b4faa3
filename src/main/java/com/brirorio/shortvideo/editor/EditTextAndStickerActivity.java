/*
 * Lets the user place text, emoji, stickers and brush strokes on an overlay above a looping,
 * muted-control video preview, choose a time range with a trimmer, and save the overlay as a PNG
 * described by an EditorConfig appended to the application-wide list. onCreate reads the
 * "video_path" extra and wires views, bottom sheets and the PhotoEditor; onResume builds the
 * player and a polling subscription, and onPause releases both. The trimmer's range-end callback
 * stores the chosen start, end and playerRange, which the polling loop reads to show the overlay
 * only while playback is inside that range. A successful save returns RESULT_OK and finishes.
 */
package com.brirorio.shortvideo.editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.editor.tools.EditingToolsAdapter;
import com.brirorio.shortvideo.editor.tools.ToolType;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.models.EditorConfig;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;

import idv.luchafang.videotrimmer.VideoTrimmerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Range;

/**
 * Acts as the listener for every editing source it opens (overlay events, brush properties, emoji
 * and sticker sheets, tool list, player and trimmer), so each callback below ends up driving the
 * single mPhotoEditor instance.
 */
public class EditTextAndStickerActivity extends BaseActivity implements OnPhotoEditorListener, View.OnClickListener,
        PropertiesBSFragment.Properties, EmojiBSFragment.EmojiListener,
        Player.EventListener,
        StickerBSFragment.StickerListener, EditingToolsAdapter.OnItemSelected, VideoTrimmerView.OnSelectedRangeChangedListener {
    private static final String TAG = EditTextAndStickerActivity.class.getSimpleName();
    /**
     * Intent actions checked in onPostCreate to open a tool right away; they are public and not
     * final, so other code can reassign them.
     */
    public static String ACTION_OPEN_TEXT = "ACTION_OPEN_TEXT";
    public static String ACTION_OPEN_EMOJI = "ACTION_OPEN_EMOJI";
    public static String ACTION_OPEN_BRUSH = "ACTION_OPEN_BRUSH";
    private RecyclerView mRvTools;
    /**
     * Created at field initialisation with this activity as its selection callback; initViews
     * fills its tool list before the RecyclerView shows it.
     */
    private EditingToolsAdapter mEditingToolsAdapter = new EditingToolsAdapter(this);
    private PropertiesBSFragment mPropertiesBSFragment;
    private StickerBSFragment mStickerBSFragment;
    private EmojiBSFragment mEmojiBSFragment;
    private TextView mTxtCurrentTool;
    /**
     * Built only in onSelectRangeEnd; stays null until the user first finishes dragging the
     * trimmer, which the polling loop treats as "no range chosen".
     */
    private Range<Long> playerRange;
    /**
     * Trimmer start and end of the chosen segment; both start at 0 and are copied into the saved
     * EditorConfig and used as the seek target when pausing.
     */
    private long startPosition, endPosition;
    private FloatingActionButton play_button;
    private PhotoEditor mPhotoEditor;

    private PhotoEditorView mPhotoEditorView;

    /**
     * Set from the file's duration each time initializePlayer runs and reused as the trimmer
     * maximum and as the saved max time.
     */
    private long maxDuration;
    private String videoPath;

    private PlayerView videoSurfaceView;

    private SimpleExoPlayer videoPlayer;

    /**
     * Copied into EditorConfig as the filter on save; this activity never assigns it, so it
     * carries whatever value it holds at that moment.
     */
    private String mCurrentConfig;

    private VideoTrimmerView videoTrimmerView;

    private float filterIntensity = 1f;

    /**
     * The polling subscription from startObservable; null means no loop is running, which onResume
     * uses to avoid starting a second one.
     */
    private Disposable disposable;

    @Override
    protected void onResume() {
        super.onResume();
        // Both guards make onResume idempotent: onPause nulls the player and disposable, so each
        // resume after a pause rebuilds exactly one of each.
        if (videoPlayer == null) {
            initializePlayer();
        }
        if (disposable == null) {
            startObservable();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeFullScreen();
        setContentView(R.layout.activity_edit_video_one);
        videoPath = getIntent().getStringExtra("video_path");
        // Without a path there is nothing to edit, so the activity reports cancellation and
        // returns before any view or editor setup.
        if (videoPath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        initViews();

        mPropertiesBSFragment = new PropertiesBSFragment();
        mEmojiBSFragment = new EmojiBSFragment();
        mStickerBSFragment = new StickerBSFragment();
        // Each bottom sheet gets this activity as its callback, so emoji, sticker and
        // brush-property picks arrive in onEmojiClick, onStickerClick and the onXxxChanged
        // methods.
        mStickerBSFragment.setStickerListener(this);
        mEmojiBSFragment.setEmojiListener(this);
        mPropertiesBSFragment.setPropertiesChangeListener(this);

        LinearLayoutManager llmTools = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvTools.setLayoutManager(llmTools);
        mRvTools.setAdapter(mEditingToolsAdapter);

        PhotoEditor.Builder builder = new PhotoEditor.Builder(this, mPhotoEditorView);
        // Pinch gestures scale added text views as well as images.
        builder.setPinchTextScalable(true);
        mPhotoEditor = builder.build();
        mPhotoEditor.setOnPhotoEditorListener(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate so the editor and fragments exist; the intent action picks which
        // tool opens first, and an absent or unknown action opens none.
        if (getIntent() != null && getIntent().getAction() != null && ACTION_OPEN_EMOJI.equals(getIntent().getAction())) {
            onToolSelected(ToolType.EMOJI);
        } else if (getIntent() != null && getIntent().getAction() != null && ACTION_OPEN_TEXT.equals(getIntent().getAction())) {
            onToolSelected(ToolType.TEXT);
        } else if (getIntent() != null && getIntent().getAction() != null && ACTION_OPEN_BRUSH.equals(getIntent().getAction())) {
            onToolSelected(ToolType.BRUSH);

        }
    }

    /**
     * Called one second after initViews; by then onResume has run initializePlayer, which is where
     * maxDuration is read from the file before being passed to the trimmer here.
     */
    private void displayTrimmerView(String videoPath) {
        videoTrimmerView.setVideo(new File(videoPath));
        videoTrimmerView.setMaxDuration(maxDuration);
        // Selections shorter than 1000 are rejected by the trimmer, and eight frame thumbnails
        // fill its visible window.
        videoTrimmerView.setMinDuration(1000);
        videoTrimmerView.setFrameCountInWindow(8);
        videoTrimmerView.setExtraDragSpace(Utilities.dpToPx(2));
        videoTrimmerView.setOnSelectedRangeChangedListener(this);
        videoTrimmerView.show();
    }

    /**
     * Reassigns videoSurfaceView to the view with id ePlayer, replacing the reference initViews
     * stored, and attaches a new player to it without on-screen controls.
     */
    private void initializePlayer() {
        videoSurfaceView = findViewById(R.id.ePlayer);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, adaptiveTrackSelectionFactory);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
        builder.setTrackSelector(trackSelector);
        builder.setBandwidthMeter(bandwidthMeter);
        videoPlayer = builder.build();
        videoSurfaceView.setUseController(false);
        videoSurfaceView.setPlayer(videoPlayer);

        videoPlayer.setPlayWhenReady(true);
        // Refreshes maxDuration from the file on every player rebuild, so the trimmer and the
        // saved config always see the current file's length.
        maxDuration = Utils.getVideoDuration(this, new File(videoPath));
        // Reads the local path through the shared cache data source factory, then wraps it in a
        // LoopingMediaSource so playback restarts from the beginning instead of ending.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(AppInstance.getInstance().getCacheDataSourceFactory())
                .createMediaSource(Uri.parse(videoPath));

        // Loop the content
        LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);

        // Prepare the player with the source.
        videoPlayer.prepare(loopingSource);
        // Leaves the prepared player paused until the play button or a trimmer selection starts
        // it, overriding the earlier setPlayWhenReady(true).
        videoPlayer.setPlayWhenReady(false);
        videoPlayer.addListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the decoder and drops the reference so onResume builds a fresh player; the
        // listener is removed first so no player callbacks reach a paused activity.
        if (videoPlayer != null) {
            videoPlayer.removeListener(this);
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.release();
            videoPlayer = null;
        }
        // Stops the polling loop while paused; nulling it lets onResume start a new one.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

    }

    private void initViews() {
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        play_button = findViewById(R.id.play_button);
        mRvTools = findViewById(R.id.rvConstraintTools);
        videoTrimmerView = findViewById(R.id.videoViewTrimmer);
        ImageView imgUndo = findViewById(R.id.imgUndo);
        ImageView imgRedo = findViewById(R.id.imgRedo);
        ImageView imgSave = findViewById(R.id.imgSave);
        ImageView imgClose = findViewById(R.id.imgClose);
        mTxtCurrentTool = findViewById(R.id.txtCurrentTool);
        play_button.setOnClickListener(this);
        imgUndo.setOnClickListener(this);
        imgRedo.setOnClickListener(this);
        imgSave.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        // This reference is replaced by initializePlayer, which binds the player to the ePlayer
        // view instead.
        videoSurfaceView = findViewById(R.id.videoSurfaceView);
        List<EditingToolsAdapter.ToolModel> mToolList = mEditingToolsAdapter.getmToolList();
        // Adds four tools in display order; STICKER is handled in onToolSelected but has no entry
        // here, so it cannot be picked from this list.
        mToolList.add(new EditingToolsAdapter.ToolModel("Text", R.drawable.ic_text_format_white_24dp, ToolType.TEXT));
        mToolList.add(new EditingToolsAdapter.ToolModel("Eraser", R.drawable.ic_eraser, ToolType.ERASER));
        mToolList.add(new EditingToolsAdapter.ToolModel("Emoji", R.drawable.ic_insert_emoticon, ToolType.EMOJI));
        mToolList.add(new EditingToolsAdapter.ToolModel("Brush", R.drawable.ic_brush, ToolType.BRUSH));
        // Delays the trimmer setup by one second on the main thread so it runs after onResume has
        // created the player and set maxDuration.
        new Handler().postDelayed(() -> displayTrimmerView(videoPath), 1000);
    }

    @Override
    public void onEditTextChangeListener(final View rootView, String text, int colorCode, int backgroundcolorcode, int filledColor) {
        TextEditorDialogFragment textEditorDialogFragment =
                TextEditorDialogFragment.show(this, text, colorCode, backgroundcolorcode, filledColor);
        textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
            @Override
            public void onDone(String inputText, int color, int strokeColor, int backgroundAlpha) {
                final TextStyleBuilder styleBuilder = new TextStyleBuilder();
                styleBuilder.withTextColor(color);
                // Unlike the new-text path in onToolSelected, the background drawable here also
                // gets the alpha applied directly, besides being passed through
                // withBackgroundAlpha.
                ColorDrawable colorDrawable = new ColorDrawable(strokeColor);
                colorDrawable.setAlpha(backgroundAlpha);
                styleBuilder.withBackgroundDrawable(colorDrawable);
                styleBuilder.withBackgroundAlpha(backgroundAlpha);
                mPhotoEditor.editText(rootView, inputText, styleBuilder);
                mTxtCurrentTool.setText(R.string.label_text);
            }
        });
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        Log.d(TAG, "onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        Log.d(TAG, "onRemoveViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStopViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgSave:
                saveImage();
                break;

            case R.id.imgClose:
                onBackPressed();
                break;

            case R.id.imgUndo:
                // Undo and redo first force the overlay visible so the user sees the change even
                // while the polling loop had hidden it.
                showEditor();
                mPhotoEditor.undo();
                break;

            case R.id.imgRedo:
                showEditor();
                mPhotoEditor.redo();
                break;

            case R.id.play_button:
                // Toggles playback and then reads the new state back to pick the icon: pause while
                // playing, play arrow while paused.
                videoPlayer.setPlayWhenReady(!videoPlayer.getPlayWhenReady());
                if (videoPlayer.getPlayWhenReady()) {
                    play_button.setImageResource(R.drawable.ic_pause_white);
                } else {
                    play_button.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
                break;

        }
    }

    /**
     * Allows one automatic retry of a failed save: the first failure drops it from 1 to 0 and
     * calls saveImage again, and a second failure shows the error snackbar.
     */
    private int retryCount = 1;

    @SuppressLint("MissingPermission")
    private void saveImage() {
        // When permission is not yet held, nothing happens here; isPermissionGranted re-enters
        // this method once a grant is reported.
        if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Forces the overlay visible before capture, because the polling loop may have hidden
            // it when playback was outside the chosen range.
            mPhotoEditorView.setVisibility(View.VISIBLE);
            showLoading(getString(R.string.saving));

            // The PNG file is created eagerly so an IOException surfaces here and is shown in a
            // snackbar instead of reaching the editor.
            final File file = StorageHelper.createNewFile(this, ".png");
            try {
                file.createNewFile();
                SaveSettings.Builder builder = new SaveSettings.Builder();
                // Editor views are cleared after saving, the output is opaque, and compression
                // quality is maximal.
                builder.setClearViewsEnabled(true);
                builder.setTransparencyEnabled(false);
                builder.setCompressQuality(100);
                SaveSettings saveSettings =
                        builder.build();

                // The video's width is passed as the target width of the saved overlay, and
                // onSuccess receives the image's resulting width and height.
                int videoWidth = Utils.getVideoWidth(this, new File(videoPath));
                mPhotoEditor.saveAsFile(file.getAbsolutePath(), videoWidth, saveSettings, new PhotoEditor.OnSaveListener() {
                    @Override
                    public void onSuccess(String imgPath, int imageWidth, int imageHeight) {
                        // Records everything the later composition step needs, including the
                        // trimmed range and the full duration, then returns RESULT_OK to the
                        // caller.
                        hideProgressLoading();
                        EditorConfig editorConfig = new EditorConfig();
                        editorConfig.setImgPath(imgPath);
                        editorConfig.setStartTime(startPosition);
                        editorConfig.setEndTime(endPosition);
                        editorConfig.setFilter(mCurrentConfig);
                        editorConfig.setImageWidth(imageWidth);
                        editorConfig.setImageHeight(imageHeight);
                        editorConfig.setMaxTime(maxDuration);
                        editorConfig.setFilterIntensity(filterIntensity);
                        // The config is appended to the list held by AppInstance, so each
                        // successful save adds one entry there.
                        AppInstance.getInstance().getEditorConfigs().add(editorConfig);
                        setResult(RESULT_OK);
                        finish();

                    }

                    @Override
                    public void onFailure(Exception exception) {
                        // Every failure is reported to Crashlytics, including the first one that
                        // triggers the retry.
                        FirebaseCrashlytics.getInstance().recordException(exception);
                        hideProgressLoading();
                        if (retryCount > 0) {
                            retryCount--;
                            saveImage();
                        } else {
                            showSnackbar(getString(R.string.error_saving_video));
                        }
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                hideProgressLoading();
                showSnackbar(e.getMessage());
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onColorChanged(int colorCode) {
        // Each brush-property change makes the overlay visible and relabels the current tool as
        // brush, so the user sees the effect immediately.
        showEditor();
        mPhotoEditor.setBrushColor(colorCode);
        mTxtCurrentTool.setText(R.string.label_brush);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        showEditor();
        mPhotoEditor.setOpacity(opacity);
        mTxtCurrentTool.setText(R.string.label_brush);
    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        showEditor();
        mPhotoEditor.setBrushSize(brushSize);
        mTxtCurrentTool.setText(R.string.label_brush);
    }

    @Override
    public void onEmojiClick(String emojiUnicode) {
        // The emoji is added as a new movable view on the overlay and the tool label switches to
        // emoji.
        showEditor();
        mPhotoEditor.addEmoji(emojiUnicode);
        mTxtCurrentTool.setText(R.string.label_emoji);
    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        showEditor();
        // The picked sticker bitmap is added as an image view on the overlay.
        mPhotoEditor.addImage(bitmap);
        mTxtCurrentTool.setText(R.string.label_sticker);
    }

    @Override
    public void isPermissionGranted(boolean isGranted, String permission) {
        // A denial is ignored, leaving the activity open without saving.
        if (isGranted) {
            saveImage();
        }
    }

    /**
     * Offers three outcomes: Save runs saveImage, Cancel only closes the dialog and keeps editing,
     * Discard returns RESULT_CANCELED and finishes without saving.
     */
    private void showSaveDialog() {
        MaterialDialog builder = new MaterialDialog(this, ModalDialog.INSTANCE);
        builder.title(R.string.confirm, null);
        builder.icon(R.mipmap.ic_launcher, null);
        builder.message(R.string.msg_save_image, null, null);
        builder.positiveButton(R.string.save, null, materialDialog -> {
            materialDialog.dismiss();
            saveImage();
            return null;
        });
        builder.negativeButton(R.string.cancel, null, materialDialog -> {
            materialDialog.dismiss();
            return null;
        });
        builder.neutralButton(R.string.discard, null, materialDialog -> {
            materialDialog.dismiss();
            setResult(RESULT_CANCELED);
            finish();
            return null;
        });

        builder.show();
    }

    /**
     * Only changes visibility when needed; the polling loop may hide the overlay again on its next
     * tick if playback is outside the range.
     */
    private void showEditor() {
        if (mPhotoEditorView != null && mPhotoEditorView.getVisibility() != View.VISIBLE) {
            mPhotoEditorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onToolSelected(ToolType toolType) {
        // If the video is playing, it is rewound to the range start and paused before editing, so
        // the user draws on a still frame; the long start is cast to int for seekTo.
        if (videoPlayer != null) {
            if (videoPlayer.getPlayWhenReady()) {
                videoPlayer.seekTo((int) startPosition);
                videoPlayer.setPlayWhenReady(false);
                play_button.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        }
        showEditor();
        switch (toolType) {
            case BRUSH:
                mPhotoEditor.setBrushDrawingMode(true);
                mTxtCurrentTool.setText(R.string.label_brush);
                mPropertiesBSFragment.show(getSupportFragmentManager(), mPropertiesBSFragment.getTag());
                break;

            case TEXT:
                // Opens an empty text dialog; onDone adds a new text view styled with the chosen
                // colour, background colour and alpha.
                TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.show(this);
                textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
                    @Override
                    public void onDone(String inputText, int color, int strokeColor, int backgroundAlpha) {
                        final TextStyleBuilder styleBuilder = new TextStyleBuilder();
                        styleBuilder.withTextColor(color);
                        styleBuilder.withBackgroundDrawable(new ColorDrawable(strokeColor));
                        styleBuilder.withBackgroundAlpha(backgroundAlpha);
                        mPhotoEditor.addText(inputText, styleBuilder);
                        mTxtCurrentTool.setText(R.string.label_text);
                    }
                });
                break;

            case ERASER:
                // Switches the brush into eraser mode instead of opening a property sheet.
                mPhotoEditor.brushEraser();
                mTxtCurrentTool.setText(R.string.label_eraser_mode);
                break;

            case EMOJI:
                mEmojiBSFragment.show(getSupportFragmentManager(), mEmojiBSFragment.getTag());
                break;

            case STICKER:
                mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A non-empty editor cache means there are edits on the overlay, so the save dialog is
        // shown instead of leaving.
        if (!mPhotoEditor.isCacheEmpty()) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelectRangeStart() {
        // Pauses while the user starts dragging the trimmer handles so the preview does not move
        // during selection.
        videoPlayer.setPlayWhenReady(false);
    }

    private void startObservable() {
        if (disposable == null) {
            // Polls the player on a tick every 900 microseconds, observed on the main thread so it
            // can change view visibility directly.
            disposable = Observable.interval(900, TimeUnit.MICROSECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        if (videoSurfaceView != null && videoSurfaceView.getPlayer() != null) {
                            long currentDuration = videoSurfaceView.getPlayer().getCurrentPosition();
                            // The overlay is shown when the position lies inside playerRange or
                            // when the whole clip is selected (start 0 and end equal to
                            // maxDuration). Example: with range 2000 to 5000 and position 6000 it
                            // is hidden. Before any range is chosen, playerRange is null and
                            // endPosition is 0, so it is hidden unless maxDuration is also 0.
                            if ((playerRange != null && playerRange.contains(currentDuration)) || (startPosition == 0L && endPosition == maxDuration)) {
                                // Visibility is only set when it differs, avoiding a redundant
                                // view update on each tick.
                                if (mPhotoEditorView.getVisibility() != View.VISIBLE) {
                                    mPhotoEditorView.setVisibility(View.VISIBLE);

                                }
                            } else {
                                if (mPhotoEditorView.getVisibility() != View.INVISIBLE) {
                                    mPhotoEditorView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }


                    });
        }
    }

    /**
     * Intermediate drag positions are ignored; the range is only applied when the drag ends.
     */
    @Override
    public void onSelectRange(long start, long end) {

    }

    /**
     * Stores the final selection for saving and for the polling loop, then jumps playback to its
     * start and plays it, swapping the icon to pause.
     */
    @Override
    public void onSelectRangeEnd(long start, long end) {
        startPosition = start;
        endPosition = end;
        playerRange = Range.between(start, end);
        if (videoPlayer != null) {
            videoPlayer.seekTo((int) startPosition);
            videoPlayer.setPlayWhenReady(true);
            play_button.setImageResource(R.drawable.ic_pause_white);
        } else {
            // If no player exists yet, one is built instead, which leaves it prepared but paused,
            // so the seek and play above do not happen in this case.
            initializePlayer();
        }

    }
}
