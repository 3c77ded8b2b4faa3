/*
 * For each effect, a temporary source file in the cache directory receives the image bytes, ffmpeg
 * turns it into a GIF, and the temporary file is deleted in finally. A failed ffmpeg run makes the
 * result false, but the loop goes on to the remaining effects. An exception from creating or
 * copying the temporary file stops the loop and leaves call().
 */
package com.brirorio.shortvideo.tasks;

import android.content.Context;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.ffmpeg.ExecuteBinaryResponseHandler;
import com.brirorio.shortvideo.ffmpeg.FFmpeg;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.models.BriroRioFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Renders the preview GIF of each effect to StorageHelper.getEffectFile(context, effect), with
 * the app's ffmpeg: from the effect's own image in the assets ("file:///android_asset/..."), or,
 * when it has none there, from the filter sample frame (R.drawable.imgfilter). Runs on the
 * calling thread; true when every GIF was written.
 */
public class GenerateEffectImages implements Callable<Boolean> {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final List<BriroRioFilter> effects;

    public GenerateEffectImages(List<BriroRioFilter> effects) {
        this.effects = effects;
    }

    @Override
    public Boolean call() throws Exception {
        Context context = AppInstance.getAppContext();
        boolean generated = true;
        for (BriroRioFilter effect : effects) {
            // Each effect gets its own temporary file name, so the runs never share a source.
            File source = File.createTempFile("effect", ".src", context.getCacheDir());
            try {
                copySource(context, effect, source);
                File gif = StorageHelper.getEffectFile(context, effect);
                // "-y" overwrites an existing GIF. scale=240:-2 keeps the aspect ratio with an
                // even height, so 480x360 becomes 240x180. split feeds palettegen and paletteuse,
                // and "-loop 0" makes the GIF repeat forever.
                String[] cmd = {"-y", "-i", source.getAbsolutePath(), "-filter_complex",
                        "[0:v]scale=240:-2,split[a][b];[a]palettegen[p];[b][p]paletteuse",
                        "-loop", "0", gif.getAbsolutePath()};
                // Once any run returns false, the &= keeps the result false.
                generated &= FFmpeg.getInstance(context).executeSync(cmd, new ExecuteBinaryResponseHandler());
            } finally {
                source.delete();
            }
        }
        return generated;
    }

    private static void copySource(Context context, BriroRioFilter effect, File target) throws IOException {
        InputStream in = null;
        String image = effect.getImage();
        // Only asset paths are opened here; a null image or any other form falls back at 1156.
        if (image != null && image.startsWith(ASSET_PREFIX)) {
            try {
                in = context.getAssets().open(image.substring(ASSET_PREFIX.length()));
            } catch (IOException e) {
                in = null;
            }
        }
        // This fallback also covers an asset path that does not open.
        if (in == null) {
            in = context.getResources().openRawResource(R.drawable.imgfilter);
        }
        // The chosen stream is copied to the temporary file that ffmpeg reads as its input.
        StorageHelper.copyFile(in, new FileOutputStream(target));
    }
}
