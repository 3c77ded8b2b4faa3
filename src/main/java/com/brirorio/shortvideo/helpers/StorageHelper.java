/*
 * Copies, saves and deletes the app's media files on external storage. Many public methods first
 * call checkStorage, which passes only when storage is mounted read-write, and return null or
 * false when it does not, sometimes after a short Toast. New files get time-stamped names from
 * createNewFileName and go into the app-specific external files or cache directory, or into
 * folders under the shared external storage root. Uri content is copied through the
 * ContentResolver and the stream copyFile, with path-based Commons IO copies as fallbacks, and
 * most failures are recorded to Crashlytics or passed to Utilities.handleError instead of being
 * thrown.
 */
package com.brirorio.shortvideo.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.models.BriroRioFilter;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserSavedAudio;
import com.brirorio.shortvideo.utils.Utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class StorageHelper {

    /**
     * Subfolder of the app's external files directory that both checkUserAudioFile and
     * checkUserVideoFile use, so both kinds of file land in one folder.
     */
    private static String AUDIO_PATH = "Audio";

    /**
     * Yields true only for MEDIA_MOUNTED. A read-only mount sets available but not writeable, so
     * it still yields false, as does every other state such as removed or unmounted.
     */
    public static boolean checkStorage() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();
        switch (state) {
            case Environment.MEDIA_MOUNTED:
                mExternalStorageAvailable = mExternalStorageWriteable = true;
                break;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
                break;
            default:
                mExternalStorageAvailable = mExternalStorageWriteable = false;
                break;
        }
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Creates a time-stamped file in the app's external files directory, with newFileName used as
     * the name suffix, and copies the Uri's content into it. Returns that file, or null when
     * storage is not writable or every copy attempt fails.
     */
    public static File createExternalStoragePrivateFile(Context context, Uri sourceFileUri, String newFileName) {
        if (!checkStorage()) {
            Toast.makeText(context, context.getString(R.string.storage_not_available), Toast.LENGTH_SHORT).show();
            return null;
        }
        File newFile = createNewFile(context, newFileName);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            ContentResolver content;
            content = context.getContentResolver();
            inputStream = content.openInputStream(sourceFileUri);
            outputStream = new FileOutputStream(newFile);
            // The stream copy signals failure by returning false rather than throwing, so a false
            // result drops the file reference.
            if (!copyFile(inputStream, outputStream)) {
                newFile = null;
            }
        } catch (IOException ex) {
            // Fall back to copying from the file path behind the uri.
            try {
                // Runs when the ContentResolver or the output stream could not be opened. It
                // copies from the filesystem path that FileHelper.getPath resolves for the Uri; if
                // that path is null, new File throws NullPointerException, which leads to the next
                // fallback.
                FileUtils.copyFile(new File(FileHelper.getPath(context, sourceFileUri)), newFile);
            } catch (NullPointerException e) {
                try {
                    FileUtils.copyFile(new File(sourceFileUri.getPath()), newFile);
                } catch (IOException ignored) {
                    FirebaseCrashlytics.getInstance().log("Uri " + sourceFileUri);
                    FirebaseCrashlytics.getInstance().log("Original Exception " + ex);
                    FirebaseCrashlytics.getInstance().recordException(ignored);
                    newFile = null;
                }
            } catch (IOException ignored) {
                // The path copy hit an I/O error, so both exceptions are recorded and the result
                // becomes null.
                FirebaseCrashlytics.getInstance().recordException(ignored);
                FirebaseCrashlytics.getInstance().recordException(ex);
                newFile = null;
            }
            // The fallback branch returns here, and the finally block below still runs first,
            // closing whichever streams were opened before the exception.
            return newFile;
        } finally {
            // Runs on every path. A stream stays null when its open call threw, hence the checks;
            // the stream copy may already have closed both.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return newFile;
    }

    /**
     * Uses the same copy and fallbacks as the overload above, but writes into a caller-supplied
     * file instead of a fresh time-stamped one. The fallback branch falls through to the shared
     * return at the end.
     */
    public static File createExternalStoragePrivateFile(Context context, Uri sourceFileUri, File newFile) {
        if (!checkStorage()) {
            Toast.makeText(context, context.getString(R.string.storage_not_available), Toast.LENGTH_SHORT).show();
            return null;
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            ContentResolver content;
            content = context.getContentResolver();
            inputStream = content.openInputStream(sourceFileUri);
            outputStream = new FileOutputStream(newFile);
            if (!copyFile(inputStream, outputStream)) {
                newFile = null;
            }
        } catch (IOException ex) {
            // Fall back to copying from the file path behind the uri.
            try {
                FileUtils.copyFile(new File(FileHelper.getPath(context, sourceFileUri)), newFile);
            } catch (NullPointerException e) {
                try {
                    FileUtils.copyFile(new File(sourceFileUri.getPath()), newFile);
                } catch (IOException ignored) {
                    FirebaseCrashlytics.getInstance().log("Uri " + sourceFileUri);
                    FirebaseCrashlytics.getInstance().log("Original Exception " + ex);
                    FirebaseCrashlytics.getInstance().recordException(ignored);
                    newFile = null;
                }
            } catch (IOException ignored) {
                FirebaseCrashlytics.getInstance().recordException(ignored);
                FirebaseCrashlytics.getInstance().recordException(ex);
                newFile = null;
            }

        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return newFile;
    }

    /**
     * Copies an asset, named by its path inside the app's assets, to a file with exactly the given
     * name in the app's external files directory. Any exception, including a missing asset, goes
     * to Utilities.handleError and yields null.
     */
    public static File copyFile(String sourceFileName, String newFileName) {

            AssetManager assetManager = AppInstance.getAppContext().getAssets();

            InputStream in = null;
            OutputStream out = null;

            try {

                in = assetManager.open(sourceFileName);

                // createNewFileWithName returns null when storage is not writable.
                // FileOutputStream then throws NullPointerException, which the generic catch
                // handles.
                File newFile = StorageHelper.createNewFileWithName(AppInstance.getAppContext(), newFileName);

                out = new FileOutputStream(newFile);

                byte[] buffer = new byte[1024];
                int read;
                // Copies in chunks of up to 1024 bytes until read returns -1. For example, a
                // 2500-byte asset takes writes of 1024, 1024 and 452 bytes.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Closes the streams on success. The finally block repeats the close for paths
                // where an exception skipped these lines.
                in.close();

                out.flush();
                out.close();

                return newFile;

            } catch (Exception e) {
                Utilities.handleError(e, null);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

         return null;

    }

   /**
    * Opens both files as streams and delegates to the stream overload, returning its result.
    * Returns false, with the FileNotFoundException recorded, when either file cannot be opened.
    */
   public static boolean copyFile(File source, File dest) {

       InputStream inputStream = null;
       OutputStream outputStream = null;
       try {
           inputStream = new FileInputStream(source);

           outputStream = new FileOutputStream(dest);

           // The stream overload closes both streams when it succeeds, so the closes below and in
           // finally repeat that.
           boolean result = copyFile(inputStream, outputStream);

           try {
               inputStream.close();
               outputStream.close();
           } catch (IOException e) {
               FirebaseCrashlytics.getInstance().recordException(e);
           }

           return result;
       } catch (FileNotFoundException e) {
           FirebaseCrashlytics.getInstance().recordException(e);
       } finally {
           try {
               if (inputStream != null) {
                   inputStream.close();
               }
               if (outputStream != null) {
                   outputStream.close();
               }
           } catch (IOException e) {
               FirebaseCrashlytics.getInstance().recordException(e);
           }
       }
       return false;
   }

    /**
     * Copies every byte from input to output in 1024-byte chunks, then closes both streams, so
     * callers cannot reuse them. Returns true on success. On an IOException it records the error,
     * leaves the streams open and returns false.
     */
    public static boolean copyFile(InputStream inputStream, OutputStream outputStream)
    {
        byte[] buffer = new byte[1024];
        int read;

        try {
            // The loop ends when read returns -1 at end of stream. With a non-empty buffer, read
            // blocks until it returns at least one byte.
            while ((read = inputStream.read(buffer)) > 0){
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.close();
            return true;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }


    /**
     * Deletes a file, or a directory after first deleting its contents recursively. Only the
     * result for the given path is returned; a directory fails to delete, giving false, while any
     * child remains. A path that does not exist also gives false. Each recursive call re-checks
     * storage.
     */
    public static boolean delete(Context context, String fileOrDirectory) {
        if (!checkStorage()) {
            Toast.makeText(context, context.getString(R.string.storage_not_available), Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean isDeleted = false;
        File file = new File(fileOrDirectory);
        if (file.isFile()) {
            isDeleted = file.delete();
        } else if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delete(context, child.getAbsolutePath());
            }
            isDeleted = file.delete();
        }
        return isDeleted;
    }

    /**
     * Uses the same recursion as the String overload and passes each child's absolute path back to
     * that overload.
     */
    public static boolean delete(Context context, File fileOrDirectory) {
        if (!checkStorage()) {
            Toast.makeText(context, context.getString(R.string.storage_not_available), Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean isDeleted = false;
        if (fileOrDirectory.isFile()) {
            isDeleted = fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                delete(context, child.getAbsolutePath());
            }
            isDeleted = fileOrDirectory.delete();
        }
        return isDeleted;
    }

    /**
     * Writes the bitmap as a JPEG named from filterId in the external cache directory, so filter 7
     * becomes filter-7.jpg and a later save for id 7 overwrites it. bitmapName plays no part in
     * the name. Returns the path, or null if writing fails.
     */
    public static String saveFilterBitmap(Bitmap bitmap, String bitmapName, int filterId) {
        String cacheDirPath = getCacheDir(AppInstance.getAppContext()).getAbsolutePath();
        String filename = "filter-" + filterId;
        filename = filename+".jpg";
        String filePath = cacheDirPath + "/" + filename;
        return saveBitmap(bitmap, filePath);
    }

    /**
     * Builds the same cache path that saveFilterBitmap writes, for example filter-7.jpg for id 7.
     * It does not check that the file exists.
     */
    public static File getFilterBitmap(String bitmapName, int filterId) {
        String cacheDirPath = getCacheDir(AppInstance.getAppContext()).getAbsolutePath();
        String filename = "filter-" + filterId;
        filename = filename+".jpg";
        File bitmapFile = new File(cacheDirPath, filename);
        return bitmapFile;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 at the given path, replacing any existing file
     * there. Returns the path, or null after printing the stack trace of an IOException.
     */
    public static String saveBitmap(Bitmap bitmap, String filePath) {
        FileOutputStream fos = null;
        BufferedOutputStream stream = null;
        try {
            fos = new FileOutputStream(filePath);
            stream = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            // Closing the buffered stream also closes fos. The finally block closes fos again for
            // the case where an exception came first.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String message = "Bitmap " + filePath + " saved!";
        return filePath;
    }

    /**
     * Chooses PNG or JPEG from the file's extension and compresses at quality 100. Returns the
     * same File, or null after an IOException is passed to Utilities.handleError.
     */
    public static File saveBitmap(Bitmap bitmap, File newFile) {
        FileOutputStream fos = null;
        BufferedOutputStream stream = null;
        try {
            fos = new FileOutputStream(newFile);
            String extension = FilenameUtils.getExtension(newFile.getName());
            String pngExtensions = ".png";

            // Tests whether ".png" contains the extension, ignoring case. "png" or "PNG" selects
            // PNG and "jpg" selects JPEG, but an empty extension is contained in any string, so a
            // name without an extension is also written as PNG.
            if (pngExtensions.toLowerCase().contains(extension.toLowerCase())) {
                stream = new BufferedOutputStream(fos);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
            } else {
                stream = new BufferedOutputStream(fos);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
            }
        } catch (IOException e) {
            Utilities.handleError(e, null);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String message = "Bitmap " + newFile.getAbsolutePath() + " saved!";
        return newFile;
    }

    /**
     * Returns a File in the app's external files directory named by the time stamp plus the
     * suffix, for example ".jpg". Nothing is created on disk. Returns null when storage is not
     * writable.
     */
    public static File createNewFile(Context context, String suffix) {
        if (checkStorage()) {
            return new File(context.getExternalFilesDir(null), createNewFileName(suffix));
        }
        return null;
    }

    /**
     * Returns the path of the GIF for a numeric effect id, for example effect-12.gif, without
     * creating anything.
     */
    public static File getEffectFile(Context context, int effectId) {
        if (checkStorage()) {
            return new File(context.getExternalFilesDir(null), "effect-" + effectId + ".gif");
        }
        return null;
    }

    /**
     * Strips everything but ASCII letters and digits from the effect's name and lower-cases it, so
     * "Neon Glow!" maps to effect-neonglow.gif. Names that differ only in case or punctuation
     * share one file.
     */
    public static File getEffectFile(Context context, BriroRioFilter effect) {
        if (checkStorage()) {
            return new File(context.getExternalFilesDir(null), "effect-" + effect.getName().replaceAll("[^a-zA-Z0-9]", "").toLowerCase() + ".gif");
        }
        return null;
    }

    /**
     * Unlike createNewFile, uses the name as given, so the returned File may point at a file that
     * already exists.
     */
    public static File createNewFileWithName(Context context, String fileName) {
        if (checkStorage()) {
            return new File(context.getExternalFilesDir(null), fileName);
        }
        return null;
    }

    /**
     * Places saved audio in a ".audios" folder inside the shared BriroRio folder, creating both
     * folders when needed. The leading dot marks the folder as hidden by Unix convention.
     */
    public static File createNewUserSavedAudioFile(Context context, String suffix) {
        if (checkStorage()) {
            File mediaStorageDir = getExternalStoragePublicDir();
            mediaStorageDir = new File(mediaStorageDir, ".audios");
            if (!mediaStorageDir.exists())
                mediaStorageDir.mkdirs();
            return new File(mediaStorageDir, createNewFileName(suffix));
        }
        return null;
    }

    /**
     * Returns a time-stamped File in the shared "BriroRio Videos" folder, which
     * getExternalStoragePublicVideoDir creates if it is absent.
     */
    public static File createNewUserSavedVideoFile(Context context, String suffix) {
        if (!checkStorage()) {
            return null;
        }
        File mediaStorageDir = getExternalStoragePublicVideoDir();
        return new File(mediaStorageDir, createNewFileName(suffix));
    }

    /**
     * Names the file as the time stamp followed by newFileName, inside the app's external files
     * directory. With a source Uri, the content is copied in, and the result becomes null if that
     * copy fails. With a null Uri, the File is returned without being created.
     */
    public static File createNewUserProfileImageFile(String suffix, Context context, String newFileName, Uri sourceFileUri) {
        if (!checkStorage()) {
            return null;
        }
        File newFile = createNewFileWithName(context, createNewFileName(newFileName));
        if (sourceFileUri != null)
            newFile = createExternalStoragePrivateFile(context, sourceFileUri, newFile);
        return newFile;
    }

    /**
     * Creates a directory in the app's external files directory named only by the current time
     * stamp, without a suffix.
     */
    public static File createExternalStoragePrivateDirectory(Context context) {
        if (!checkStorage()) {
            return null;
        }
        File newDirectory = new File(context.getExternalFilesDir(null), StorageHelper.createNewDirectoryName());
        newDirectory.mkdirs();
        return newDirectory;
    }

    /**
     * Maps an audio record to Audio/<dbId>.mp4 under the app's external files directory, creating
     * the Audio folder if needed. The File is returned whether or not it exists on disk.
     */
    public static File checkUserAudioFile(UserAudio audio) {
        if (!checkStorage()) {
            return null;
        }
        File myDir = new File(AppInstance.getInstance().getExternalFilesDir(null), AUDIO_PATH);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File file = new File(myDir, audio.getDbId() + ".mp4");
        return file;
    }

    /**
     * Uses the same folder and naming as checkUserAudioFile but is keyed by the given id, so an id
     * equal to an audio's dbId resolves to the same file.
     */
    public static File checkUserVideoFile(String id) {
        if (!checkStorage()) {
            return null;
        }
        File myDir = new File(AppInstance.getInstance().getExternalFilesDir(null), AUDIO_PATH);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File file = new File(myDir, id + ".mp4");
        return file;
    }

    /**
     * Only wraps the path stored on the audio record; the folder is neither checked nor created.
     */
    public static File checkUserSavedAudioFile(UserSavedAudio audio) {
        if (!checkStorage()) {
            return null;
        }
        return new File(audio.getFilePath());
    }

    /**
     * Formats the current local time to the millisecond as
     * year.month.day.hour.minute.second.millis and appends the suffix; a null suffix adds nothing.
     * Calls are serialized, but two calls within the same millisecond still return the same name.
     */
    public static synchronized String createNewFileName(String suffix) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SSS");
        return sdf.format(cal.getTime()) + (suffix == null ? "" : suffix);
    }

    public static synchronized String createNewDirectoryName() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SSS");
        return sdf.format(cal.getTime());
    }


    /**
     * Returns the app-specific external cache directory and creates it if it is missing.
     */
    public static File getCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Builds the BriroRio folder directly under the shared external storage root, outside the
     * app-specific directories, and creates it when absent.
     */
    public static File getExternalStoragePublicDir() {
        String path = Environment.getExternalStorageDirectory() + File.separator + "BriroRio" + File.separator;
        // Create the folder.
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }


    public static File getExternalStoragePublicVideoDir() {
        String path = Environment.getExternalStorageDirectory() + File.separator + "BriroRio Videos" + File.separator;
        // Create the folder.
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }

    /**
     * Imports a Uri into a new time-stamped file in the app's external files directory, using the
     * source name's lower-cased extension as the suffix. When move is true, the Uri's path is
     * treated as a file path and moved; a failed move is only recorded, and the target File is
     * still returned. Otherwise the content is copied through createExternalStoragePrivateFile.
     */
    public static File createFileFromUri(Context context, Uri uri, boolean move) {
        FileHelper.getNameFromUri(context, uri);
        String fileExtension = FileHelper.getFileExtension(FileHelper.getNameFromUri(context, uri)).toLowerCase(Locale.getDefault());
        File newFile = null;
        if (move) {
            newFile = StorageHelper.createNewFile(context, fileExtension);
            try {
                FileUtils.moveFile(new File(uri.getPath()), newFile);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            newFile = StorageHelper.createExternalStoragePrivateFile(context, uri,  fileExtension);
        }

        return newFile;
    }

    /**
     * Works like the three-argument version, except that a non-null processedExtension replaces
     * the extension taken from the Uri's name.
     */
    public static File createFileFromUri(Context context, Uri uri, boolean move, String processedExtension) {
        FileHelper.getNameFromUri(context, uri);
        String fileExtension = processedExtension == null ?  FileHelper.getFileExtension(FileHelper.getNameFromUri(context, uri)).toLowerCase(Locale.getDefault()):processedExtension;
        File newFile = null;
        if (move) {
            newFile = StorageHelper.createNewFile(context, fileExtension);
            try {
                FileUtils.moveFile(new File(uri.getPath()), newFile);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            newFile = StorageHelper.createExternalStoragePrivateFile(context, uri,  fileExtension);
        }

        return newFile;
    }
}
