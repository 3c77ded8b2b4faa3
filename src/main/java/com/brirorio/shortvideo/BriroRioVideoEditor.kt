package com.brirorio.shortvideo

import android.content.Context
import com.brirorio.shortvideo.ffmpeg.ExecuteBinaryResponseHandler
import com.brirorio.shortvideo.ffmpeg.FFmpeg
import com.brirorio.shortvideo.interfaces.FFMpegCallback
import java.io.File
import java.io.IOException

/**
 * Builds the ffmpeg command of one editing job, chosen by its type number, and runs it through
 * the app's [FFmpeg]. The callback gets onProgress with the processed time in milliseconds,
 * onSuccess with the output file, its kind ("video", "audio" or "image"), the type number and the
 * files the job worked on, or onFailure; then onFinish.
 *
 * Types: 2 trim a video to start..end, 3 cut an audio file to start..end, 4 put an audio track
 * under a video (cut at the video's end, or padded with silence to it), 8 join videos, 10 convert
 * a video (AVI) to MP4, 11 and 131 extract the audio of a video into the audio file, 12 convert a
 * recorded audio file, 16 overlay an image on a video (during the start,end seconds when given),
 * 119 extract one frame per second into a directory.
 */
class BriroRioVideoEditor private constructor(private val context: Context) {

    private var type = 0
    private lateinit var file: File
    private lateinit var audioFile: File
    private lateinit var outputPath: String
    private lateinit var imagePath: String
    private var imageWidth = 0
    private var imageHeight = 0
    private lateinit var startTime: String
    private lateinit var endTime: String
    private var startEnd: String? = null
    private lateinit var filesToMerge: ArrayList<File>
    private var callback: FFMpegCallback? = null
    private var mergeList: File? = null

    fun setType(type: Int) {
        this.type = type
    }

    fun setFile(file: File) {
        this.file = file
    }

    fun setAudioFile(audioFile: File) {
        this.audioFile = audioFile
    }

    fun setOutputPath(outputPath: String) {
        this.outputPath = outputPath
    }

    fun setImagePath(imagePath: String) {
        this.imagePath = imagePath
    }

    fun setImageWidth(imageWidth: Int) {
        this.imageWidth = imageWidth
    }

    fun setImageHeight(imageHeight: Int) {
        this.imageHeight = imageHeight
    }

    /** Start position as "hh:mm:ss". */
    fun setStartTime(startTime: String) {
        this.startTime = startTime
    }

    /** End position as "hh:mm:ss". */
    fun setEndTime(endTime: String) {
        this.endTime = endTime
    }

    /** Overlay range in whole seconds, "start,end". */
    fun setStartEnd(startEnd: String) {
        this.startEnd = startEnd
    }

    fun setFilesToMerge(filesToMerge: ArrayList<File>) {
        this.filesToMerge = filesToMerge
    }

    fun setCallback(callback: FFMpegCallback) {
        this.callback = callback
    }

    fun main() {
        // A job that can't be built (a value it needs was never set) is reported like a failed run.
        val job = try {
            buildJob()
        } catch (e: Exception) {
            mergeList?.delete()
            callback?.onFailure(e)
            callback?.onFinish()
            return
        }
        FFmpeg.getInstance(context).execute(job.command, object : ExecuteBinaryResponseHandler() {
            override fun onProgress(message: String) {
                val time = TIME.find(message) ?: return
                val (h, m, s) = time.destructured
                val ms = ((h.toLong() * 3600 + m.toLong() * 60) * 1000 + (s.toDouble() * 1000).toLong())
                callback?.onProgress(ms.toString())
            }

            override fun onSuccess(message: String) {
                callback?.onSuccess(job.output, job.kind, type, job.inputs)
            }

            override fun onFailure(message: String) {
                callback?.onFailure(IOException("ffmpeg failed for type $type: " + message.trim().lines().takeLast(3).joinToString(" | ")))
            }

            override fun onFinish() {
                mergeList?.delete()
                callback?.onFinish()
            }
        })
    }

    private class Job(val command: Array<String>, val output: File, val kind: String, val inputs: Array<File>)

    private fun buildJob(): Job {
        when (type) {
            2 -> {
                val out = File(outputPath)
                return Job(arrayOf("-y", "-ss", startTime, "-to", endTime,
                    "-i", file.path) + VIDEO_ENCODE + out.path, out, VIDEO, arrayOf(file))
            }
            3 -> {
                val out = File(outputPath)
                return Job(arrayOf("-y", "-ss", startTime, "-to", endTime,
                    "-i", audioFile.path, "-vn", out.path), out, AUDIO, arrayOf(audioFile))
            }
            4 -> {
                val out = File(outputPath)
                return Job(arrayOf("-y", "-i", file.path, "-i", audioFile.path, "-map", "0:v:0", "-map", "1:a:0",
                    "-c:v", "copy", "-c:a", "aac", "-af", "apad", "-shortest", out.path),
                    out, VIDEO, arrayOf(audioFile, file))
            }
            8 -> {
                val out = File(outputPath)
                // The concat demuxer joins the clips without re-encoding; the recorder's segments
                // share one format.
                val list = File.createTempFile("merge", ".txt", context.cacheDir)
                mergeList = list
                list.writeText(filesToMerge.joinToString("\n") { "file '" + it.absolutePath.replace("'", "'\\''") + "'" } + "\n")
                return Job(arrayOf("-y", "-f", "concat", "-safe", "0", "-i", list.path, "-c", "copy", out.path),
                    out, VIDEO, filesToMerge.toTypedArray())
            }
            10 -> {
                val out = File(outputPath)
                return Job(arrayOf("-y", "-i", file.path) + VIDEO_ENCODE + out.path, out, VIDEO, arrayOf(file))
            }
            11, 131 -> {
                return Job(arrayOf("-y", "-i", file.path, "-vn", audioFile.path), audioFile, AUDIO, arrayOf(audioFile, file))
            }
            12 -> {
                val out = File(outputPath)
                return Job(arrayOf("-y", "-i", audioFile.path, "-vn", "-c:a", "aac", "-b:a", "128k", out.path),
                    out, AUDIO, arrayOf(audioFile))
            }
            16 -> {
                val out = File(outputPath)
                val scale = if (imageWidth > 0 && imageHeight > 0) "scale=$imageWidth:$imageHeight" else "null"
                var overlay = "overlay=(W-w)/2:(H-h)/2"
                val range = startEnd?.split(",")?.mapNotNull { it.trim().toLongOrNull() }
                if (range != null && range.size == 2 && range[1] > range[0]) {
                    overlay += ":enable='between(t,${range[0]},${range[1]})'"
                }
                return Job(arrayOf("-y", "-i", file.path, "-i", imagePath, "-filter_complex",
                    "[1:v]$scale[ov];[0:v][ov]$overlay[v]", "-map", "[v]", "-map", "0:a?") + VIDEO_ENCODE + out.path,
                    out, VIDEO, arrayOf(file))
            }
            119 -> {
                val dir = File(outputPath)
                return Job(arrayOf("-y", "-i", file.path, "-vf", "fps=1", File(dir, "frame-%03d.jpg").path),
                    dir, IMAGE, arrayOf(file))
            }
        }
        throw IllegalArgumentException("Unknown editor type $type")
    }

    companion object {
        private const val VIDEO = "video"
        private const val AUDIO = "audio"
        private const val IMAGE = "image"
        private val VIDEO_ENCODE = arrayOf("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac")
        private val TIME = Regex("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)")

        fun with(context: Context): BriroRioVideoEditor = BriroRioVideoEditor(context)
    }
}
