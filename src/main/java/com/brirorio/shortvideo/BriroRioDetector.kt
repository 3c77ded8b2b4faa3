/*
 * Labels an image with an AutoML image-labeling model, using the remote model when it is already
 * downloaded and otherwise the one bundled with the app's assets. Both model descriptors are built
 * once, on first use of the object. isNSFW blocks only for the download check, then starts
 * labeling and returns the pending task without waiting, and the labeler closes itself when that
 * task ends. The returned task is null if the download check fails or is interrupted.
 */
package com.brirorio.shortvideo

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.label.ImageLabel
import com.google.mlkit.vision.label.ImageLabeler
import com.google.mlkit.vision.label.ImageLabeling
import com.google.mlkit.vision.label.automl.AutoMLImageLabelerLocalModel
import com.google.mlkit.vision.label.automl.AutoMLImageLabelerOptions
import com.google.mlkit.vision.label.automl.AutoMLImageLabelerRemoteModel
import com.brirorio.shortvideo.utils.Utilities
import java.io.IOException
import java.util.concurrent.ExecutionException

object BriroRioDetector {
    private val localModel: AutoMLImageLabelerLocalModel
    private val remoteModel: AutoMLImageLabelerRemoteModel

    init {
        localModel = AutoMLImageLabelerLocalModel.Builder()
            .setAssetFilePath("automl/manifest.json")
            .build()

        remoteModel =
            AutoMLImageLabelerRemoteModel.Builder("brirorio-nudity-detection")
                .build()
    }


    @Throws(IOException::class)
    fun isNSFW(context: Context, uri: Uri, minConfidenceScore: Float): Task<List<ImageLabel>>? {
        var labelResponse: Task<List<ImageLabel>>? = null
        val downloaded = RemoteModelManager.getInstance().isModelDownloaded(remoteModel)
        try {
            // Tasks.await blocks the calling thread until the check finishes, and a failed check
            // surfaces as ExecutionException.
            val success = Tasks.await(downloaded)
            // Prefer the downloaded remote model, fall back to the bundled one
            val optionsBuilder =
                if (success) AutoMLImageLabelerOptions.Builder(remoteModel) else AutoMLImageLabelerOptions.Builder(
                    localModel
                )
            if (minConfidenceScore < 0 || minConfidenceScore > 1) {
            }

            // Labels scoring below the threshold are dropped, so 0.6 keeps a label scored 0.7 and
            // drops one scored 0.5.
            val options = optionsBuilder.setConfidenceThreshold(minConfidenceScore).build()

            // An IOException from reading the URI is not caught here and reaches the caller, as
            // the @Throws declares.
            val image = InputImage.fromFilePath(context, uri)
            val labeler = ImageLabeling.getClient(options)
            labelResponse = labeler.process(image).addOnCompleteListener { labeler.close() } // asynchronous

        } catch (e: ExecutionException) {
            Utilities.handleError(e, null)
        } catch (e: InterruptedException) {
            Utilities.handleError(e, null)
        }
        return labelResponse;
    }
}
