/*
 * Drives a single-video editing screen. It builds one working video from the file paths in its
 * arguments, plus an optional audio path, shows it in an ExoPlayer preview, and sends each edit
 * either to a BriroRioVideoEditor job or to a native BriroRioFFmpegNativeLibrary call. Every
 * finished job reaches onFileProcessed, either through onSuccess or from an Rx observer. That
 * method branches on a type code, usually makes the output the new masterVideoFile, and calls
 * checkMasterVideo, which reloads the player and appends the path to the UserVideo history that
 * undo and redo walk. Editor activities report back through request codes that onActivityResult
 * maps to an edit, while showLoading blocks the window for the length of each job.
 */
package com.brirorio.shortvideo.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import cn.lkllkllkl.transformativeimageview.TransformativeImageView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brirorio.shortvideo.BriroRioVideoEditor
import com.brirorio.shortvideo.R
import com.brirorio.shortvideo.activities.AddVoiceOverActivity
import com.brirorio.shortvideo.activities.EditorActivity
import com.brirorio.shortvideo.activities.SoundListActivity
import com.brirorio.shortvideo.application.AppInstance
import com.brirorio.shortvideo.editor.EditEffectsActivity
import com.brirorio.shortvideo.editor.EditFilterActivity
import com.brirorio.shortvideo.editor.EditSpeedActivity
import com.brirorio.shortvideo.editor.EditTextAndStickerActivity
import com.brirorio.shortvideo.helpers.DbHelper
import com.brirorio.shortvideo.helpers.FileHelper
import com.brirorio.shortvideo.helpers.StorageHelper
import com.brirorio.shortvideo.interfaces.FFMpegCallback
import com.brirorio.shortvideo.models.EditorConfig
import com.brirorio.shortvideo.models.UserVideo
import com.brirorio.shortvideo.nativePort.BriroRioFFmpegNativeLibrary
import com.brirorio.shortvideo.nativePort.BriroRioNativeLibrary
import com.brirorio.shortvideo.utils.Constants
import com.brirorio.shortvideo.utils.BriroRioConstant
import com.brirorio.shortvideo.utils.OptiCommonMethods
import com.brirorio.shortvideo.utils.OptiSessionManager
import com.brirorio.shortvideo.utils.Utilities
import com.brirorio.shortvideo.utils.Utils
import com.brirorio.shortvideo.utils.VideoUtils
import com.brirorio.shortvideo.videoTrimmer.TrimmerActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import org.apache.commons.lang3.StringUtils

/**
 * Implements BaseCreatorDialogFragment.CallBacks and FFMpegCallback so that bottom sheets and
 * editor jobs can report back here. masterVideoFile is the shared state almost every method reads.
 * Most edit buttons dereference it with !!, so it has to be set before those buttons are used.
 */
@Suppress("HardCodedStringLiteral", "HckedStringLiteral")
class SingleVideoProcessorFragment : Fragment(), BaseCreatorDialogFragment.CallBacks, FFMpegCallback {
    /**
     * Source paths from the "file_paths" argument. Joined with commas, they also form the
     * saved-state key under which the current master path is stored.
     */
    private var filePaths: ArrayList<String>? = null
    private var mActivity: EditorActivity? = null
    private var mContext: Context? = null
    /**
     * Video currently previewed and edited. It is replaced by job outputs, by undo and redo, and
     * by a picked gallery file, and each replacement is loaded through checkMasterVideo.
     */
    private var masterVideoFile: File? = null
    /**
     * Audio from a type 3 or type 131 result. It is only held until mergeAudioWithVideo combines
     * it with masterVideoFile.
     */
    private var masterAudioFile: File? = null
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * Audio to merge into the first finished video. It is cleared as soon as its merge is started,
     * so the merge is applied once.
     */
    private var audioPath: String? = null

    /**
     * Saved by releasePlayer and used by initializePlayer to seek back. It is reset to 0 whenever
     * a new master file is loaded.
     */
    private var playbackPosition: Long = 0

    private var ePlayer: PlayerView? = null
    private var play_button: FloatingActionButton? = null

    private var currentWindow: Int = 0
    private lateinit var progressBar: ProgressBar
    private lateinit var progressLayout: LinearLayout
    private var btnNext: FloatingActionButton? = null
    private var pbLoading: ProgressBar? = null
    /**
     * Record persisted through DbHelper. Its filePaths list is the edit history and currFileIndex
     * marks the entry shown. Other classes can read it, but only this class assigns it.
     */
    var userVideo: UserVideo? = null
        private set
    /**
     * Duration of the last loaded master video, as returned by Utils.getVideoDuration. onProgress
     * divides by it, and a value of 0 disables that conversion.
     */
    private var totalDur: Long = 0

    private val tagName = "Brirorio"

    private lateinit var preferences: SharedPreferences
    /**
     * Replaced with a new list on every checkHasPermission call. It holds the permissions found
     * not granted.
     */
    private var permissionList = ArrayList<String>()
    private var layoutEffect: LinearLayout? = null
    private var layoutBrush: LinearLayout? = null
    private var layoutAudio: LinearLayout? = null
    private var layoutSpeed: LinearLayout? = null
    private var layoutFilter: LinearLayout? = null
    private var layoutSticker: LinearLayout? = null
    private var layoutText: LinearLayout? = null
    private var layoutTransition: LinearLayout? = null
    private var layoutCrop: LinearLayout? = null
    private var layoutFixAudio: LinearLayout? = null
    private var layoutUndo: LinearLayout? = null
    private var layoutRedo: LinearLayout? = null
    private var editingVideoOptions: ScrollView? = null
    private var layoutSaveDraft: LinearLayout? = null

    /**
     * Bound to the looper of the thread that constructs the fragment. setProgressValue posts
     * through it so that view updates leave the background thread.
     */
    internal var handler = Handler()

/**
 * Read with !! in onResume. While it is true, onResume does not rebuild the player. It is set back
 * to false when a processed file arrives without a pending audio merge.
 */
private var isLargeVideo: Boolean? = false

    private lateinit var rootView: View

    /**
     * Views are bound before initData runs, so layoutFixAudio already exists when the duet flag is
     * applied. proceedAfterTrim is restored only after initData may already have started a job.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.video_processor_fragment, container, false)
        initView(rootView)
        initData(savedInstanceState)
        if (savedInstanceState != null) {
            proceedAfterTrim = savedInstanceState.getBoolean(IS_PROCEED_AFTER_TRIM)
        }
        return rootView
    }

    /**
     * Reads the arguments, finds or creates the UserVideo, then chooses how to get the first
     * master file. Preference order is: the master path saved under the joined source paths, if
     * that file still exists; then an existing masterVideoFile; then new work. For new work,
     * several paths start a type 8 job on all of them, and a single path is either merged with
     * audioPath by a type 4 job or loaded directly. An empty path list does nothing.
     */
    private fun initData(savedInstanceState: Bundle?) {
        filePaths = arguments?.getStringArrayList("file_paths")
        audioPath = arguments?.getString("audio_path")
        // A missing IS_DUET argument counts as false. For duets, the fix-audio action is made
        // visible.
        isDuet = arguments?.getBoolean("IS_DUET",false)
        videoPathDuet = arguments?.getString("video_path")
        duetUserId = arguments?.getString("DUET_USER_ID")
        duetUserName = arguments?.getString("DUET_USER_NAME")
        if(isDuet == true){
            layoutFixAudio?.visibility = View.VISIBLE
        }
        // A missing argument counts as true. next() reads this flag to decide whether to run the
        // type 11 job.
        IS_AUDIO_IN_VIDEO = arguments?.getBoolean("IS_AUDIO_IN_VIDEO",true)


        // A saved VIDEO_ID restores the stored record. Otherwise a new record with creation status
        // and the duet fields is written through DbHelper, so later saves have a dbId.
        if (userVideo == null) {
            if (savedInstanceState?.getString("VIDEO_ID") != null) {
                userVideo = DbHelper.getInstance().getVideoObject(savedInstanceState.getString("VIDEO_ID"))
            }
            if (userVideo == null) {
                userVideo = UserVideo()
                userVideo?.type = "USER::VIDEO"
                userVideo?.duetUserId = duetUserId
                userVideo?.duetUserName = duetUserName
                userVideo?.status = Constants.VideoType.TYPE_CREATION.getType()
                DbHelper.getInstance().updateVideoObject(userVideo)
                userVideo!!.dbId
            }
        }

        if (filePaths != null) {
            // Same key that onSaveInstanceState writes. Example: paths a.mp4 and b.mp4 give the
            // key "a.mp4,b.mp4".
            val savedMasterPath = savedInstanceState?.getString(StringUtils.join(filePaths, ","))
            if (savedMasterPath != null && File(savedMasterPath).exists()) {
                masterVideoFile = File(savedMasterPath)
                checkMasterVideo()
            } else if (masterVideoFile != null && masterVideoFile!!.exists()) {
                checkMasterVideo()
            } else {
                val context = context!!
                val outputFile = Utils.createVideoFile(context)
                val files = ArrayList<File>()
                for (path in filePaths!!) {
                    files.add(File(path))
                }
                // Example: two paths start a type 8 job that writes to the file from
                // Utils.createVideoFile. Its result then reaches onFileProcessed and becomes the
                // master.
                if (files.size > 1) {
                    showLoading(true)
                    val instance = BriroRioVideoEditor.with(context)
                    instance.setType(8)
                    instance.setFilesToMerge(files)
                    instance.setOutputPath(outputFile.path)
                    instance.setCallback(this)
                    instance.main()
                } else if (files.size == 1) {
                    masterVideoFile = files[0]
                    if (!TextUtils.isEmpty(audioPath)) {
                        val audioFile = File(audioPath!!)
                        // Cleared before the job starts. Otherwise, when the type 4 result
                        // arrives, onFileProcessed would see audioPath and merge the same audio a
                        // second time.
                        audioPath = null
                        showLoading(true)
                        val instance = BriroRioVideoEditor.with(context)
                        instance.setType(4)
                        instance.setFile(masterVideoFile!!)
                        instance.setAudioFile(audioFile)
                        instance.setOutputPath(outputFile.path)
                        instance.setCallback(this)
                        instance.main()
                    } else {
                        checkMasterVideo()
                    }
                }
            }
        }
    }

    /**
     * Caches the host, cast to EditorActivity, on first use. Later calls return the cached
     * reference.
     */
    private fun getMainActivity(): EditorActivity? {
        if (mActivity == null)
            mActivity = activity as EditorActivity?
        return mActivity
    }

    /**
     * Binds the views, wires the click handlers, and starts the storage permission check. Editor
     * activities return through three request codes: 1071 for text, emoji and brush; 1072 for
     * speed and voice over; 1073 for effects and filters. Each editor receives the current master
     * path as video_path.
     */
    private fun initView(rootView: View) {
        ePlayer = rootView.findViewById(R.id.e_player)
        btnNext = rootView.findViewById(R.id.nextIV)
        pbLoading = rootView.findViewById(R.id.pb_loading)
        progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)!!
        progressLayout = rootView.findViewById<LinearLayout>(R.id.progressLayout)!!
        tvVideoProcessing = rootView.findViewById(R.id.tvVideoProcessing)

        play_button = rootView.findViewById(R.id.play_button)

        layoutEffect = rootView.findViewById(R.id.layoutEffect)
        layoutAudio = rootView.findViewById(R.id.layoutAudio)
        layoutSpeed = rootView.findViewById(R.id.layoutSpeed)
        layoutFilter = rootView.findViewById(R.id.layoutFilter)
        layoutText = rootView.findViewById(R.id.layoutText)
        layoutSticker = rootView.findViewById(R.id.layoutSticker)
        layoutBrush = rootView.findViewById(R.id.layoutBrush)
        layoutTransition=rootView.findViewById(R.id.layoutTransition)

        editingVideoOptions=rootView.findViewById(R.id.editingVideoOptions)

        layoutSaveDraft=rootView.findViewById(R.id.layoutSaveDraft)

        transformative_image_view=rootView.findViewById(R.id.transformative_image_view)

        layoutUndo=rootView.findViewById(R.id.layoutUndo)
        layoutRedo=rootView.findViewById(R.id.layoutRedo)

        layoutCrop=rootView.findViewById(R.id.layoutCrop)

        layoutFixAudio=rootView.findViewById(R.id.layoutFixAudio)

        // Source of the isFirstTimePermission flag that isPermissionBlocked reads.
        preferences = activity!!.getSharedPreferences("fetch_permission", Context.MODE_PRIVATE)

        mContext = context
        // When storage access is already granted, this copies the sticker and font assets during
        // view creation.
        checkStoragePermission(BriroRioConstant.PERMISSION_STORAGE)

        play_button?.setOnClickListener { playPauseVideo() }

        btnNext?.setOnClickListener { next() }
        layoutSaveDraft?.setOnClickListener{ saveDraft() }

        layoutCrop?.setOnClickListener{crop()}

        layoutUndo?.setOnClickListener{undo()}
        layoutRedo?.setOnClickListener{redo()}

        // Undo and redo start at half opacity. Only setUndoRedo, which runs after an undo or redo,
        // changes that.
        layoutUndo?.alpha= 0.5f
        layoutRedo?.alpha= 0.5f

        // This row is only made visible for duets, in initData.
        layoutFixAudio?.setOnClickListener{ fixDuetMusic() }

        layoutEffect?.setOnClickListener {
            val intent = Intent(activity, EditEffectsActivity::class.java)
            intent.putExtra("video_path", masterVideoFile!!.absolutePath)
            startActivityForResult(intent, 1073)
        }
        layoutFilter?.setOnClickListener {
            val intent = Intent(activity, EditFilterActivity::class.java)
            intent.putExtra("video_path", masterVideoFile!!.absolutePath)
            startActivityForResult(intent, 1073)
        }
        // Music goes through videoOption, which releases the player before opening the sound list.
        layoutAudio?.setOnClickListener { videoOption("music") }
        layoutSpeed?.setOnClickListener {
            val intent = Intent(activity, EditSpeedActivity::class.java)
            intent.putExtra("video_path", masterVideoFile!!.absolutePath)
            startActivityForResult(intent, 1072)
        }
        layoutText?.setOnClickListener {
            val intent = Intent(activity, EditTextAndStickerActivity::class.java)
            intent.putExtra("video_path", masterVideoFile!!.absolutePath)
            intent.action = EditTextAndStickerActivity.ACTION_OPEN_TEXT
            startActivityForResult(intent, 1071)
        }

        layoutSticker?.setOnClickListener {
            val intent = Intent(activity, EditTextAndStickerActivity::class.java)
            intent.putExtra("video_path", masterVideoFile!!.absolutePath)
            intent.action = EditTextAndStickerActivity.ACTION_OPEN_EMOJI
            startActivityForResult(intent, 1071)
        }

        layoutBrush?.setOnClickListener {
            val intent = Intent(activity, EditTextAndStickerActivity::class.java)
            intent.putExtra("video_path", masterVideoFile!!.absolutePath)
            intent.action = EditTextAndStickerActivity.ACTION_OPEN_BRUSH
            startActivityForResult(intent, 1071)
        }
        layoutTransition?.setOnClickListener { 	videoOption("transition") }
        rootView.findViewById<View>(R.id.layout_add_voice_over)?.setOnClickListener {
            startActivityForResult(Intent(activity, AddVoiceOverActivity::class.java).putExtra("video_path", masterVideoFile!!.absolutePath), 1072)
        }

    }

    /**
     * Copies the master file to the internal drafts store and records the copy's path with
     * DbHelper. The confirmation dialog appears only when that internal copy returned a file. The
     * second copy, to the app's external video directory, runs either way, provided
     * masterVideoFile and context exist.
     */
    private fun saveDraft(){
        val savedDraftFile=masterVideoFile?.let{ masterVideoFile ->
            context?.let{
                Utils.copyFileToInternalStorageDrafts(masterVideoFile,it)
            }
        }
        if(savedDraftFile!=null){
            DbHelper.getInstance().saveDraft(savedDraftFile.absolutePath)
            val materialDialog = activity?.let { MaterialDialog(it) }
            materialDialog?.message(R.string.draft_saved)
					materialDialog?.icon(R.mipmap.ic_launcher)
            materialDialog?.positiveButton(R.string.ok, click = { dialog -> dialog.dismiss() })
            materialDialog?.show()
        }
        masterVideoFile?.let{ masterVideoFile ->
            context?.let{
                Utils.copyFileToExternalStorageAppVideoDir(masterVideoFile,it)
            }
        }

    }

    /**
     * Opens TrimmerActivity on the master file with a VideoDuration extra of 25. The chosen range
     * comes back under request code 107.
     */
    private fun crop(){
        val intent  = Intent(activity, TrimmerActivity::class.java)
        intent.putExtra("VideoPath", masterVideoFile!!.absolutePath)
        intent.putExtra("VideoDuration", 25L )
        startActivityForResult(intent, 107)
    }


    /**
     * Sets the undo and redo opacity from the position of the current master path in
     * userVideo.filePaths. Undo is fully opaque only at index 1 or above. Redo is fully opaque
     * only when the path is present and not the last entry. Example: with three paths and the
     * master at index 1, both are lit. At index 2 only undo is lit. A path missing from the list
     * (index -1) dims both.
     */
    private fun setUndoRedo(){
        if (userVideo!!.filePaths.isEmpty()){
			layoutUndo?.alpha= 0.5f
			layoutRedo?.alpha= 0.5f
        }
        else {
            val index= userVideo!!.filePaths.indexOf(masterVideoFile?.absolutePath)
            if(index<1){
				layoutUndo?.alpha= 0.5f
            }
            else{
				layoutUndo?.alpha= 1f
            }
            if(index>-1 && index<userVideo!!.filePaths.size-1){
				layoutRedo?.alpha= 1f
            }
            else{
				layoutRedo?.alpha= 0.5f
            }
        }
    }
    /**
     * Pauses playback, then loads the entry before currFileIndex; at index 0 it does nothing.
     * checkMasterVideo recomputes currFileIndex from the loaded path. So the index only moves if
     * that file exists and reports a non-zero duration.
     */
    private fun undo(){
        if(userVideo!!.filePaths.isNotEmpty()) {
            exoPlayer?.playWhenReady = false
            play_button?.setImageResource(R.drawable.ic_play_arrow_white_24dp)
            if (userVideo!!.currFileIndex > 0) {
                // step back to the previous file
                val index = userVideo!!.currFileIndex - 1
                if (index > -1) {
                    if (userVideo!!.filePaths.size > index) {
                        // load the file at the new index as master video
                        val nextFileName = userVideo!!.filePaths[index]
                        if (StringUtils.isNotEmpty(nextFileName)) {
                            masterVideoFile = File(nextFileName)
                            checkMasterVideo()
                        }
                    }
                }
                setUndoRedo()
            }
        }
    }
    /**
     * Mirror of undo. It loads the entry after currFileIndex, and only when such an entry exists.
     */
    private fun redo(){
        if(userVideo!!.filePaths.isNotEmpty()) {
            exoPlayer?.playWhenReady = false
            play_button?.setImageResource(R.drawable.ic_play_arrow_white_24dp)
            if (userVideo!!.currFileIndex < userVideo!!.filePaths.size-1) {
                // increment the index
                val index = userVideo!!.currFileIndex + 1
                if (userVideo!!.filePaths.size > index) {
                    // load the file at the new index as master video
                    val nextFileName = userVideo!!.filePaths[index]
                    if (StringUtils.isNotEmpty(nextFileName)) {
                        masterVideoFile = File(nextFileName)
                        checkMasterVideo()
                    }
                }
                setUndoRedo()
            }
        }
    }

    /**
     * Toggles playWhenReady, then picks the icon from the new state. The pause icon shows while
     * playing; the play icon shows when paused or when no player exists.
     */
    private fun playPauseVideo() {
        exoPlayer?.let { it.playWhenReady = !it.playWhenReady }
        var st = R.drawable.ic_play_arrow_white_24dp
        if (exoPlayer != null) {
            val playWhenReady = exoPlayer!!.playWhenReady
            if (playWhenReady)
                st = R.drawable.ic_pause_white_24dp
        }
        play_button?.setImageResource(st)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
        }
    }

    /**
     * Set by next() when the video is too long. When the type 2 trim result arrives,
     * onFileProcessed clears it and calls next() again. It is saved together with the master path
     * in onSaveInstanceState.
     */
    private var proceedAfterTrim: Boolean = false

    /**
     * Unlike getMainActivity, this casts on every access and is not nullable, so it requires an
     * attached EditorActivity host.
     */
    private val editorActivity: EditorActivity
        get() = activity as EditorActivity

    /**
     * Receives every finished job, keyed by type, and returns at once when the fragment is not
     * active. Types 3 and 131 produce audio that is merged into the master video. Type 7 is
     * ignored. Type 11 hands the audio to the activity and AppInstance, then calls next() again.
     * Any other type makes outputFile the master, reloads it, and either starts the pending
     * audioPath merge or checks for an .avi file. After that, type 4 also passes on its audio, and
     * type 2 resumes a deferred next().
     */
    override fun onFileProcessed(outputFile: File, type: Int?, inputFiles: Array<File>?) {
        if (!Utilities.isFragmentActive(this)) return
        if (type == 3) {
            // Type 3 is the job that mergeAudio starts when the audio outlasts the video. Its
            // output is the shortened audio.
            masterAudioFile = outputFile
            mergeAudioWithVideo(masterAudioFile!!)
        } else if(type==131){
            if (inputFiles != null) {
                val file = inputFiles[0]
                if (file != null) {
                    masterAudioFile = file
                    mergeAudioWithVideo(masterAudioFile!!)
                }
            }
        }
        else if(type==7){
            // nothing to do for this result
        }
        else {
            // Type 11 is started by next(). Once its first input file is stored as the selected
            // audio, the repeated next() call takes its selected-audio branch and opens the post
            // screen.
            if (type == 11) {
                if (inputFiles != null) {
                    val file = inputFiles[0]
                    if (file != null) {
                        editorActivity.setAudioFile(file)
                        val instance = AppInstance.getInstance()
                        instance.setSelectedAudioFile(file)
                        next()
                    }
                }
                return
            }

            // From here on outputFile is the master. The playback position is reset so the new
            // file starts from its beginning.
            masterVideoFile = outputFile
            playbackPosition = 0
            currentWindow = 0

            checkMasterVideo()

            // A pending audioPath is merged once and then cleared. The merge result comes back
            // here as a new type 4 or type 3 result.
            if (!TextUtils.isEmpty(audioPath)) {
                showLoading(true)
                if (audioPath != null) {
                    mergeAudio(File(audioPath!!))
                }
                audioPath = null
            } else {
                isLargeVideo=false
                if (OptiCommonMethods.getFileExtension(masterVideoFile!!.absolutePath) == ".avi") {
                    convertAviToMp4()
                }
            }
            // Type 4 is the merge started by mergeAudioWithVideo and initData. Its first input
            // file is passed to the activity as the chosen audio.
            if (type == 4) {
                IS_AUDIO_IN_VIDEO=true
                if (inputFiles != null) {
                    val file = inputFiles[0]
                    if (file != null) {
                        editorActivity.setAudioFile(file)
                    }
                }
            }

            if(type==2)
            {
                if (proceedAfterTrim) {
                    proceedAfterTrim = false
                    next()
                }
            }
        }
    }

    /**
     * When the audio is longer than the master video, a type 3 job first cuts it, from
     * secToTime(0) to the video length converted to seconds. The cut goes into a new file with the
     * audio's lowercased extension, and its result reaches onFileProcessed, which then merges it.
     * Otherwise the audio is merged directly. Example: 40 s of audio on a 15 s video is cut to 15
     * s before merging.
     */
    fun mergeAudio(audio: File) {
        val audioDuration = Utils.getVideoDuration(AppInstance.getInstance(), audio)
        val videoDuration = Utils.getVideoDuration(AppInstance.getInstance(), masterVideoFile!!)
        if (audioDuration > videoDuration) {
            val format = FileHelper.getFileExtension(audio.absolutePath)
            val newAudio = StorageHelper.createNewFile(activity, format.toLowerCase())

            val instance = BriroRioVideoEditor.with(context!!)
            instance.setType(3)
            instance.setAudioFile(audio)
            instance.setOutputPath(newAudio!!.absolutePath)
            instance.setStartTime(VideoUtils.secToTime(0))
            instance.setEndTime(VideoUtils.secToTime(OptiCommonMethods.convertDurationInSec(videoDuration)))
            instance.setCallback(this)
            instance.main()
        } else {
            mergeAudioWithVideo(audio)
        }
    }

    /**
     * Starts a type 4 job that writes a new video file from masterVideoFile and the given audio.
     * It needs a non-null master and an attached context.
     */
    private fun mergeAudioWithVideo(audio: File) {
        val context = context!!
        val outputFile = Utils.createVideoFile(context)
        val instance = BriroRioVideoEditor.with(context)
        instance.setType(4)
        instance.setFile(masterVideoFile!!)
        instance.setAudioFile(audio)
        instance.setOutputPath(outputFile.path)
        instance.setCallback(this)
        instance.main()
    }

    /**
     * When loading is true, FLAG_NOT_TOUCHABLE on the host window blocks every touch and the
     * progress views are shown. When loading is false, the flag is cleared and input returns. Each
     * true call therefore needs a matching false call. The method does nothing while the fragment
     * is not added.
     */
    override fun showLoading(loading: Boolean) {
        if (isAdded) {
            if (loading) {
                activity?.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                editingVideoOptions?.isClickable=false
                progressLayout.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
                tvVideoProcessing!!.text = getString(R.string.processing_video)
                tvVideoProcessing!!.visibility = View.VISIBLE
            } else {

                editingVideoOptions?.isClickable=true
                progressLayout.visibility = View.GONE
                progressBar.visibility = View.INVISIBLE
                tvVideoProcessing!!.visibility = View.INVISIBLE
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        }
    }

    /**
     * Simulates progress. A background thread reports 1 through 90, one value every 500 ms, so it
     * reaches 90 after about 45 seconds whether or not the job has finished. Each value is posted
     * through handler.
     */
    private fun setProgressValue() {

        val mProgressStatus = Ref.IntRef()
        mProgressStatus.element = 1

        // Start a lengthy operation in a background thread
        Thread(Runnable {
            while (mProgressStatus.element <= 90) {
                try {
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                setProgressValue(mProgressStatus.element)
                mProgressStatus.element++
            }
        }).start()
    }

    /**
     * Set progress value to progress bar and text view
     */
    @SuppressLint("SetTextI18n")
    internal fun setProgressValue(progress: Int) {
        try {
            // Update the progress bar
            handler.post {
                // Values that arrive after the fragment is no longer active are dropped, so the
                // views are not touched.
                if (!Utilities.isFragmentActive(this@SingleVideoProcessorFragment))
                    return@post

                progressBar.progress = progress
                tvVideoProcessing!!.text = getString(R.string.processing_video) + " " + progress + "%"
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    /**
     * When nothing is missing, the assets are copied at once. Otherwise app settings open if a
     * permission counts as blocked. If none is blocked, the whole set is requested under code 106,
     * whose result runs itemStorageAction for each granted permission.
     */
    private fun checkStoragePermission(permissions: Array<String>) {
        val permissionList = checkHasPermission(activity, permissions)
        if (permissionList != null && permissionList.size > 0) {
            if (isPermissionBlocked(activity, permissionList)) {
                callPermissionSettings()
            } else {
                requestPermissions(permissions, 106)
            }
        } else {
            itemStorageAction()
        }
    }

    /**
     * On the first run recorded by OptiSessionManager, this copies the nineteen sticker drawables
     * and one font into internal storage. It then clears the flag, so later calls copy nothing.
     */
    private fun itemStorageAction() {
        val sessionManager = OptiSessionManager()
        if (sessionManager.isFirstTime(activity!!)) {
            val context = context!!

            Utils.copyFileToInternalStorage(R.drawable.sticker_1, "sticker_1", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_2, "sticker_2", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_3, "sticker_3", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_4, "sticker_4", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_5, "sticker_5", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_6, "sticker_6", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_7, "sticker_7", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_8, "sticker_8", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_9, "sticker_9", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_10, "sticker_10", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_11, "sticker_11", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_12, "sticker_12", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_13, "sticker_13", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_14, "sticker_14", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_15, "sticker_15", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_16, "sticker_16", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_17, "sticker_17", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_18, "sticker_18", context)
            Utils.copyFileToInternalStorage(R.drawable.sticker_19, "sticker_19", context)

            Utils.copyFontToInternalStorage(R.font.roboto_black, "roboto_black", context)

            sessionManager.setFirstTime(activity!!, false)
        }
    }

    /**
     * Defaults to false when the key is absent, and in that case isPermissionBlocked returns
     * false.
     */
    private val isFirstTimePermission: Boolean
        get() = preferences.getBoolean("isFirstTimePermission", false)

    /**
     * True on API 23 and above, and also on API 22.
     */
    private val isMarshmallow: Boolean
        get() {
            val requestApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            val hackApi22 = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
            return requestApi or hackApi22
        }

    /**
     * check permission list if has permission or not
     *
     * @param permissions permission list to check
     * @return the permissions that are not granted yet
     */
    fun checkHasPermission(activity: Activity?, permissions: Array<String>?): ArrayList<String> {
        // Below API 22, or with a null activity or permission array, the returned list is empty,
        // which callers treat as nothing missing.
        permissionList = ArrayList()
        if (isMarshmallow && activity != null && permissions != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission)
                }
            }
        }
        return permissionList
    }

    /**
     * check if request permission is blocked or not
     *
     * @param permissions to get permission to check
     * @return true if blocked permission, else return false
     */
    fun isPermissionBlocked(activity: Activity?, permissions: ArrayList<String>?): Boolean {
        // shouldShowRequestPermissionRationale is also false for a permission that was never
        // requested. So a false result only counts as blocked once isFirstTimePermission is set.
        if (isMarshmallow && activity != null && permissions != null && isFirstTimePermission) {
            for (permission in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Stores the master path under the comma-joined source paths, which is the key initData looks
     * up, together with proceedAfterTrim. Both are skipped when either value is null. The record
     * id is stored as VIDEO_ID.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (filePaths != null && masterVideoFile != null) {
            outState.putString(StringUtils.join(filePaths, ","), masterVideoFile!!.absolutePath)
            outState.putBoolean(IS_PROCEED_AFTER_TRIM, proceedAfterTrim)
        }
        if (userVideo != null) {
            outState.putString("VIDEO_ID", userVideo!!.dbId)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

/**
 * For duets, starts a type 131 job on the duet video with a new audio file. onFileProcessed then
 * merges the job's first input file into the master. Does nothing when videoPathDuet is null or
 * empty.
 */
private fun fixDuetMusic() {
    if (StringUtils.isNotEmpty(videoPathDuet)) {
        val context = context!!
        val outputFile = Utils.createAudioFile(context)
        showLoading(true)
        val instance = BriroRioVideoEditor.with(context)
        instance.setType(131)
        instance.setAudioFile(outputFile!!)
        instance.setFile(File(videoPathDuet!!))
        instance.setCallback(this)
        instance.main()
    }
}

    /**
     * BriroRioVideoEditor type 2 trim, using start and end seconds formatted by secToTime. It is
     * the fallback of the native trim. Without an attached activity, no output path is set.
     */
    private fun trimVideo(videoFile: File, startTime: Long, endTime: Long) {
        val startTimeStr = VideoUtils.secToTime(startTime)
        val endTimeStr = VideoUtils.secToTime(endTime)
        val outputFile = if (activity != null)
            Utils.createVideoFile(activity!!)
        else
            null
        val instance = BriroRioVideoEditor.with(context!!)
        instance.setType(2)
        instance.setFile(videoFile)
        if (outputFile != null) {
            instance.setOutputPath(outputFile.path)
        }
        instance.setStartTime(startTimeStr)
        instance.setEndTime(endTimeStr)
        instance.setCallback(this)
        // The loading overlay and simulated progress start before the job, which may end at once.
        showLoading(true)
        setProgressValue()
        instance.main()
    }

    /**
     * Cancelled results are dropped for every request code. 1071 and 1072 remove and use the first
     * queued EditorConfig from AppInstance. 1073 reads SELECTED_EFFECTS from the result. 342
     * merges the selected audio, 107 trims to the returned range, and 101 loads a picked video.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
if(resultCode==Activity.RESULT_CANCELED) return
        when (requestCode) {
            1071 ->{
                val instance= AppInstance.getInstance()
            // 1071 overlays the config's image on the master video through a type 16 job. The
            // overlay is limited to the config's times, converted from milliseconds to whole
            // seconds. Example: 2500 ms to 7900 ms becomes "2,7".
            if(instance.getEditorConfigs().size>0 && masterVideoFile!=null) {
                val instance= AppInstance.getInstance()
                val config: EditorConfig = instance.getEditorConfigs().removeAt(0)
                val outputFile =StorageHelper.createNewFile(activity,".mp4")
                val instance2 = BriroRioVideoEditor.with(context!!)
                instance2.setType(16)
                instance2.setFile(masterVideoFile!!)
                // Only setOutputPath depends on this condition. The following calls run whether or
                // not an output file was created.
                if(outputFile!=null)
                    instance2.setOutputPath(outputFile.path)
                    instance2.setImageWidth(config.imageWidth)
                    instance2.setImageHeight(config.imageHeight)
                    instance2.setImagePath(config.imgPath)
                   val startTime=TimeUnit.MILLISECONDS.toSeconds(config.startTime)
                    val endTime= TimeUnit.MILLISECONDS.toSeconds(config.endTime)
                    instance2.setCallback(this)
                    instance2.setStartEnd("$startTime,$endTime")
                    // The loading overlay appears before the job is started.
                    showLoading(true)
                    instance2.main()

                }
            }
            1072->{
                val instance= AppInstance.getInstance()
                // 1072 consumes the config, and a speed of exactly 1.0 returns without processing.
                // Otherwise the native speed call runs on an io thread over config.startTime to
                // endTime, passed as Int, and the result is handled on the main thread.
                if(instance.getEditorConfigs().size>0 && masterVideoFile!=null) {
                    val instance= AppInstance.getInstance()
                    val config: EditorConfig = instance.getEditorConfigs().removeAt(0)
                    if(config.speed==1.0f) return
                    showLoading(true)
                    setProgressValue()
                    val outputFile =StorageHelper.createNewFile(activity,".mp4")
                    Observable.fromCallable {
                        val out:String =outputFile.absolutePath
                        val masterVideoFileName:String? =masterVideoFile?.absolutePath
                        BriroRioFFmpegNativeLibrary.generateVideoWithSpeed(out,masterVideoFileName,config.filter,config.filterIntensity,null,BriroRioNativeLibrary.TextureBlendMode.CGE_BLEND_ADDREV, 1f, config.startTime.toInt(),config.endTime.toInt(), config.speed, false)
                        true
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({ b ->
                        showLoading(false)
                        if (b)
                            // Reported as type 1072, which onFileProcessed handles in its general
                            // branch, so the output becomes the new master.
                            onFileProcessed(outputFile, 1072,null)
                        else {
                            Utilities.showGlideToast(
                                activity,
                                R.string.error
                            )
                        }
                    }, { e ->
                        showLoading(false)
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Utilities.showGlideToast(activity, R.string.error)
                    })

            }
            }
            // 1073 applies the effect string to the master video on an io thread. It passes
            // whether the video lacks an audio track as the native call's last argument. An empty
            // effect string returns before loading is shown.
            1073 -> if (masterVideoFile != null && data != null) {
                val selectedEffects = data.getStringExtra("SELECTED_EFFECTS")
                if (StringUtils.isEmpty(selectedEffects)) return
                showLoading(true)
                setProgressValue()
                val outputFile =StorageHelper.createNewFile(activity,".mp4")
                Observable.fromCallable {
                    if (masterVideoFile != null) {
                        val videoHaveAudioTrack = Utils.isVideoHaveAudioTrack(masterVideoFile!!.absolutePath)
                        BriroRioFFmpegNativeLibrary.generateVideoWithFilter(outputFile.absolutePath, masterVideoFile?.absolutePath, selectedEffects, 1f, null, BriroRioNativeLibrary.TextureBlendMode.CGE_BLEND_ADDREV, 1f, 0, 0, !videoHaveAudioTrack)
                        true
                    } else {
                        false
                    }
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({ b ->
                        showLoading(false)
                        if (b)
                            // Reported as 1071, which also falls to the general branch of
                            // onFileProcessed.
                            onFileProcessed(outputFile, 1071,null)
                        else {
                            Utilities.showGlideToast(
                                activity,
                                R.string.error
                            )
                        }
                    }, { e ->
                        showLoading(false)
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Utilities.showGlideToast(activity, R.string.error)
                    })
            }
            // 342 returns from SoundListActivity. AppInstance's selected audio is merged, after
            // being cut first if it is longer than the video.
            342 -> {
                val file = AppInstance.getInstance().selectedAudioFile
                mergeAudio(file)

            }
            // 107 comes from TrimmerActivity, opened by crop. Positions default to 0 and are
            // passed unchanged to the native trim. The fallback trim treats them as milliseconds.
            107 -> if (resultCode == Activity.RESULT_OK) {
                val startPosition = data?.getLongExtra("startPosition", 0) ?: 0L
                val endPosition = data?.getLongExtra("endPosition", 0) ?: 0L
                val outputFile = Utils.createVideoFile(context!!)
                Log.i(
                    tagName, "outputFile: "
                            + outputFile.absolutePath
                )
                trimVideo(
                    masterVideoFile!!,
                    startPosition,
                    endPosition,
                    outputFile
                )
            }
            // 101 is the gallery pick started in onRequestPermissionsResult.
            101 -> if (data != null) {
                setFilePath(resultCode, data, 101)
            }

            else -> {
            }
        }

    }

    /**
     * Native trim. On an io thread it copies start to end at speed 1, with an empty filter, into
     * outputFile, then reports the result as type 2 so a deferred next() can resume. Example:
     * start 3000 and end 18000 become 3 and 18 seconds if the fallback job runs.
     */
    private fun trimVideo(convertedFile: File, start: Long, end: Long, outputFile: File) {
        showLoading(true)

        Observable.fromCallable {
            BriroRioFFmpegNativeLibrary.generateVideoWithSpeed(outputFile.absolutePath, convertedFile.absolutePath, "", 1f, null, BriroRioNativeLibrary.TextureBlendMode.CGE_BLEND_ADDREV, 1f, start.toInt(), end.toInt(), 1f, false)
            true
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ b ->
                showLoading(false)
                if (b) {
                    try {
                        // If handling the native result throws, the same range is retried through
                        // the BriroRioVideoEditor type 2 job.
                        onFileProcessed(outputFile, 2, arrayOf<File>(convertedFile))

                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().log("Error in trim j")
                        FirebaseCrashlytics.getInstance().recordException(e)
                        trimVideo(
                            convertedFile,
                            TimeUnit.MILLISECONDS.toSeconds(start),
                            TimeUnit.MILLISECONDS.toSeconds(end)
                        )

                    }

                } else
                    trimVideo(
                        convertedFile,
                        TimeUnit.MILLISECONDS.toSeconds(start),
                        TimeUnit.MILLISECONDS.toSeconds(end)
                    )

            }, { e ->
                showLoading(false)
                FirebaseCrashlytics.getInstance().recordException(e)
                Utilities.showGlideToast(activity, R.string.error)
            })

    }

    /**
     * Called when a BriroRioVideoEditor job finishes. It hides loading and forwards requestCode as
     * the type that onFileProcessed branches on. The type string is not used.
     */
    override fun onSuccess(convertedFile: File, type: String,
                              requestCode: Int?, files: Array<File>?) {
        showLoading(false)

        onFileProcessed(convertedFile, requestCode,files)
    }

    /**
     * Shows a toast and hides loading. Nothing is rolled back, so masterVideoFile keeps its
     * previous value.
     */
    override fun onFailure(error: Exception) {
        Log.i(tagName, "onFailure() " + error.localizedMessage)
        Toast.makeText(mContext,"Video processing failed",Toast.LENGTH_LONG).show()

        showLoading(false)
    }

    override fun onFinish() {
        showLoading(false)
    }

    /**
     * Validates and loads masterVideoFile, then records it in the history. A null file shows
     * invalid_file. A zero duration returns before the player or the history change. An .avi file
     * goes to convertAviToMp4 instead of the player. The path is appended only if absent,
     * currFileIndex is set to its position, and the record is saved. Example: history [a,b] with
     * new master c gives [a,b,c] and index 2. Reloading a gives index 0 with no append, and an
     * edit made afterwards is appended at the end.
     */
    private fun checkMasterVideo() {
        if (masterVideoFile == null) {
            Utilities.showMessage(activity,R.string.invalid_file)
            return
        }
        val oldFileName = masterVideoFile!!.getAbsolutePath()
        val extension = OptiCommonMethods.getFileExtension(oldFileName)
        val timeInMillis = Utils.getVideoDuration(context!!, masterVideoFile!!)
        if (timeInMillis == 0L) {
            return
        }
        Log.i(tagName, "timeInMillis: $timeInMillis")
        Log.i(tagName, "videoDuration: " + OptiCommonMethods.convertDurationInMin(timeInMillis))
        if (extension == ".avi") {
            convertAviToMp4()
        } else {
            playbackPosition = 0
            currentWindow = 0
            initializePlayer()
        }
        // Creates a record when none exists, as initData does, but without the duet fields.
        if (userVideo == null) {
            userVideo = UserVideo()
            userVideo?.type = "USER::VIDEO"
            userVideo?.status = Constants.VideoType.TYPE_CREATION.getType()
            DbHelper.getInstance().updateVideoObject(userVideo)
            userVideo!!.dbId
        }
        if (!userVideo!!.filePaths.contains(masterVideoFile!!.absolutePath)) {
            userVideo!!.filePaths.add(masterVideoFile!!.absolutePath)
        }
        userVideo!!.currFileIndex = userVideo!!.filePaths.indexOf(masterVideoFile!!.absolutePath)
        DbHelper.getInstance().saveUserVideo(userVideo)
        // update global var here
        totalDur = timeInMillis
    }

    /**
     * Resolves the picked content Uri to a path through the MediaStore DATA column. For request
     * 101 that path becomes the master. Any exception is caught and ignored, leaving the master
     * unchanged.
     */
    private fun setFilePath(resultCode: Int, data: Intent, requestCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                var cursor: Cursor? = null
                var filePath = ""
                val uri = data.data
                val projection = arrayOf(MediaStore.MediaColumns.DATA)

                cursor = context!!.contentResolver.query(uri!!, projection, null, null, null)
                if (cursor != null) {
                    cursor.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(projection[0])
                    filePath = cursor.getString(columnIndex)
                    cursor.close()

                    if (requestCode == 101) {
                        Log.i(tagName, "filePath: " + filePath)
                        // set videoPath
                        masterVideoFile = File(filePath)
                        checkMasterVideo()
                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Rebuilds the player when a master exists and isLargeVideo is false, either on SDK 23 and
     * below or after a release. Because onPause releases the player, returning from an editor
     * activity restores the preview at the saved position.
     */
    override fun onResume() {
        super.onResume()
        if ((Util.SDK_INT <= 23 || exoPlayer == null) && masterVideoFile != null && !isLargeVideo!!) {
            initializePlayer()
        }
    }

    /**
     * Saves the position and window for initializePlayer, then releases and clears the player, so
     * the next initializePlayer builds a new one.
     */
    private fun releasePlayer() {
        if (exoPlayer != null) {
            playbackPosition = exoPlayer!!.currentPosition
            currentWindow = exoPlayer!!.currentWindowIndex
            exoPlayer!!.playWhenReady
            exoPlayer!!.release()

            exoPlayer = null
        }
    }

    /**
     * Builds the player only when none exists. On every call it pauses, shows the play icon, adds
     * playerListener, prepares masterVideoFile, and seeks to the saved window and position.
     * Exceptions are logged and swallowed, leaving the view without media.
     */
    private fun initializePlayer() {
        try {
            if (exoPlayer == null) {
                ePlayer?.useController = false
                val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
                val trackSelectorDef = AdaptiveTrackSelection.Factory()
                val trackSelector = DefaultTrackSelector(context!!, trackSelectorDef)
                val builder = SimpleExoPlayer.Builder(context!!)
                builder.setTrackSelector(trackSelector)
                builder.setBandwidthMeter(bandwidthMeter)
                exoPlayer = builder.build()
                ePlayer?.player = exoPlayer
            }
            exoPlayer?.playWhenReady = false
            play_button?.setImageResource(R.drawable.ic_play_arrow_white_24dp)
            ePlayer?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            exoPlayer?.addListener(playerListener)

            val mediaUri = Uri.fromFile(masterVideoFile)
            val mediaSource = VideoUtils.buildMediaSource(mediaUri, "LOCAL")
            if (mediaSource != null)
                exoPlayer?.prepare(mediaSource)
            exoPlayer?.seekTo(0)
            exoPlayer?.seekTo(currentWindow, playbackPosition)
        } catch (e: Exception) {
            Log.i(tagName, "exception: " + e.localizedMessage)
        }

    }

    /**
     * Asks the user before starting a type 10 job on masterVideoFile. Yes starts the job and shows
     * loading, and the result arrives through onSuccess as a new master. No releases the player.
     */
    private fun convertAviToMp4() {

        AlertDialog.Builder(context!!)
            .setTitle("BriroRio")

            .setMessage(getString(R.string.not_supported_video))
            .setPositiveButton(
                getString(R.string.yes)
            ) { _, _ ->
                val outputFile = Utils.createVideoFile(context!!)
                Log.i(tagName, "outputFile: " + outputFile.absolutePath)
                val instance = BriroRioVideoEditor.with(context!!)
                instance.setType(10)
                instance.setFile(masterVideoFile!!)
                instance.setOutputPath(outputFile.path)
                instance.setCallback(this@SingleVideoProcessorFragment)
                instance.main()
                showLoading(true)
            }
            .setNegativeButton(
                R.string.no
            ) { dialog, which -> releasePlayer() }
            .show()

    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    /**
     * Reports player errors with a toast and shows pbLoading while media is loading. When playback
     * ends it rewinds to 0, pauses, and resets the icon, so the preview does not loop.
     */
    private val playerListener = object : Player.EventListener {

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}

        override fun onPlayerError(error: ExoPlaybackException) {
            Log.i(tagName, "onPlayerError: $error")
Toast.makeText(mContext,"Video format is not supported",Toast.LENGTH_LONG).show()
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            if (pbLoading != null)
                pbLoading!!.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if ((playWhenReady == true) && (playbackState == Player.STATE_READY)) {

            }else if(playbackState==Player.STATE_ENDED)
            {
                play_button?.setImageResource(R.drawable.ic_play_arrow_white_24dp)
                exoPlayer?.seekTo(0)
                exoPlayer?.playWhenReady = false
            }

        }

        override fun onRepeatModeChanged(repeatMode: Int) {}

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

        }

        override fun onSeekProcessed() {

        }

        override fun onPositionDiscontinuity(reason: Int) {

        }
    }

    /**
     * Handles codes 101, 102, 103 and 106 once for each permission. For 101, 102 and 106, a
     * permission without a rationale either runs the action, if granted, or opens settings. A
     * permission with a rationale shows Permission Denied and stops the loop. 103 checks the
     * rationale first and never stops early. The action runs once for every permission that
     * passes.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            101 -> for (permission in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission)) {
                    if (ContextCompat.checkSelfPermission(activity!!, permission) == PackageManager.PERMISSION_GRANTED) {
                        Utils.refreshGalleryAlone(context!!)
                        val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                        intent.type = "video/*"
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
                        startActivityForResult(intent, 101)
                    } else {
                        callPermissionSettings()
                    }
                } else {
                    Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show()
                    break
                }
            }
            102 -> for (permission in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission)) {
                    if (ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED) {
                        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        videoFile = Utils.createVideoFile(context!!)
                        Log.i(tagName, "videoPath1: " + videoFile!!.absolutePath)
                        videoUri = FileProvider.getUriForFile(
                            context!!,
                            "com.brirorio.shortvideo.provider",
                            videoFile!!
                        )
                        // The capture is limited to 240 seconds and asked for quality 1. It writes
                        // to the FileProvider Uri of videoFile.
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 240)
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)

                        startActivityForResult(intent, 102)
                    } else {
                        callPermissionSettings()
                    }
                } else {
                    Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show()
                    break
                }
            }
            103 -> for (permission in permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission)) {
                    Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show()
                } else if (ContextCompat.checkSelfPermission(activity!!, permission) == PackageManager.PERMISSION_GRANTED) {
                    Utils.refreshGalleryAlone(context!!)
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                    intent.type = "video/*"
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
                    startActivityForResult(intent, 103)
                } else {
                    callPermissionSettings()
                }
            }
            106 -> for (permission in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission)) {
                    if (ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED) {
                        itemStorageAction()
                    } else {
                        callPermissionSettings()
                    }
                } else {
                    Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show()
                    break
                }
            }
        }
    }

    /**
     * Opens this app's details page in system settings. Request code 300 has no branch in
     * onActivityResult.
     */
    private fun callPermissionSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", context!!.applicationContext.packageName, null)
        intent.data = uri
        startActivityForResult(intent, 300)
    }

    /**
     * Target file for the capture started under code 102; videoUri is its FileProvider Uri.
     */
    private var videoFile: File? = null
    private var videoUri: Uri? = null
    /**
     * Duet source video read by fixDuetMusic.
     */
    private var videoPathDuet:String?=null
    private var duetUserId:String ?= null
    private var duetUserName:String ?= null
    /**
     * next() treats null the same as true.
     */
    private var IS_AUDIO_IN_VIDEO: Boolean? =true
    private var isDuet:Boolean? =false



    private var tvVideoProcessing: TextView? =null

    private var transformative_image_view:TransformativeImageView?=null

    /**
     * Replaces the sheet's arguments with an empty Bundle, then shows it. Does nothing when the
     * fragment manager is null.
     */
    private fun showBottomSheetDialogFragment(bottomDialogFragment: BottomSheetDialogFragment) {
        bottomDialogFragment.arguments = Bundle()
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            bottomDialogFragment.show(fragmentManager, bottomDialogFragment.tag)
        }
    }

    /**
     * Opens the tool for the named option when masterVideoFile exists and shows the matching error
     * toast otherwise. music releases the player and opens SoundListActivity with MAX_DURATION set
     * to the video length; the result returns under 342. trim reads the duration from exoPlayer,
     * so it needs an existing player. playback resets the saved position before showing its
     * dialog. Unknown options do nothing.
     */
    fun videoOption(option: String) {
        when (option) {
            "object" -> {
                if (masterVideoFile != null) {
                    val instance = AddClipArtFragment()
                    instance.setHelper(this)
                    instance.setFilePathFromSource(masterVideoFile!!)
                    showBottomSheetDialogFragment(instance)
                }
                if (masterVideoFile == null) Utils.showGlideToast(activity!!,getString(R.string.error_sticker))
            }
            "text" -> {
                if (masterVideoFile != null) {
                    val instance = AddTextFragment()
                    instance.setHelper(this)
                    instance.setFilePathFromSource(masterVideoFile!!)
                    showBottomSheetDialogFragment(instance)
                }
                if (masterVideoFile == null) Utils.showGlideToast(activity!!,getString(R.string.error_text))
            }
            "trim" -> {
                if (masterVideoFile != null) {
                    val instance = TrimFragment()
                    instance.setHelper(this@SingleVideoProcessorFragment)
                    instance.setFilePathFromSource(
                        masterVideoFile!!,
                        exoPlayer!!.duration
                    )
                    showBottomSheetDialogFragment(instance)
                }
                if (masterVideoFile == null) Utils.showGlideToast(activity!!,getString(R.string.error_crop))
            }
            "music" -> {
                if (masterVideoFile != null) {
                    releasePlayer()
                    val intent = Intent(activity, SoundListActivity::class.java)
                    intent.putExtra(
                        "MAX_DURATION",
                        if (masterVideoFile != null) Utils.getVideoDuration(
                            AppInstance.getInstance(),
                            masterVideoFile!!
                        ) else null
                    )
                    startActivityForResult(intent, 342)
                }
                if (masterVideoFile == null) Utils.showGlideToast(activity!!,getString(R.string.error_music))
            }
            "playback" -> {
                if (masterVideoFile != null) {
                    releasePlayer()
                    playbackPosition = 0
                    currentWindow = 0
                    val manager = fragmentManager
                    if (manager != null) {
                        val instance = PlaybackSpeedDialogFragment.newInstance()
                        instance.setHelper(this@SingleVideoProcessorFragment)
                        instance.setFilePathFromSource(
                            masterVideoFile!!
                        )
                        instance.show(
                            manager,
                            "OptiPlaybackSpeedDialogFragment"
                        )
                    }
                }
                if (masterVideoFile == null) Utils.showGlideToast(activity!!,getString(R.string.error_speed))
            }
        }
    }

    /**
     * Converts a reported time into a percentage of totalDur. Example: "4500" with totalDur 9000
     * gives 50. Text that cannot be parsed as a number throws, and the exception is reported to
     * Crashlytics. A totalDur of 0 skips the update.
     */
    override fun onProgress(time: String) {
        try {
            if (StringUtils.isNotEmpty(time) && totalDur != 0L) {

                setProgressValue(
                    (time.toFloat() / totalDur * 100).toInt())

            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Bundle key under which proceedAfterTrim is saved and restored.
         */
        private const val IS_PROCEED_AFTER_TRIM = "proceedAfterTrim"
    }

    /**
     * Gate before the post screen. When Utilities.isVideoHaveAudioTrack returns false, it shows
     * no_audio_error and stops. A duration more than 1000 above MAX_VIDEO_TIME sets
     * proceedAfterTrim and opens the trimmer. With a selected audio file in AppInstance, it hands
     * the master and record to EditorActivity. If audio in video is true or null, a type 11 job
     * runs first and its result calls next() again. Otherwise it goes straight to the post screen.
     */
    private fun next() {
        val isNoAudioTrack = Utilities.isVideoHaveAudioTrack(masterVideoFile!!.absolutePath)
        if (!isNoAudioTrack) {
            Utilities.showMessageDialog(activity, R.string.error, R.string.no_audio_error)
            return
        }
        val videoTime =
            if (activity != null) Utils.getVideoDuration(activity!!, masterVideoFile!!) else null
        if (videoTime != null) {
            val duration = videoTime!!

            // Example: a duration exactly 1000 above MAX_VIDEO_TIME still passes; one more unit
            // sends the video to the trimmer.
            if (duration > Constants.MAX_VIDEO_TIME + 1000) {
                proceedAfterTrim = true
                crop()
                return
            } else if (masterVideoFile != null && AppInstance.getInstance().getSelectedAudioFile() != null) {
                getMainActivity()?.setOutputFile(masterVideoFile)
                getMainActivity()?.showCreatePostFragment(userVideo)
                return
            } else if (masterVideoFile != null && (IS_AUDIO_IN_VIDEO==null || IS_AUDIO_IN_VIDEO!!)) {

                val context = context!!
                val audioFile = Utils.createAudioFile(context)
                showLoading(true)
                val instance = BriroRioVideoEditor.with(context)
                instance.setType(11)
                instance.setAudioFile(audioFile!!)
                instance.setFile(masterVideoFile!!)
                instance.setCallback(this)
                instance.main()

                return

            }
        }
        getMainActivity()?.setOutputFile(masterVideoFile)
        getMainActivity()?.showCreatePostFragment(userVideo)

    }
}
