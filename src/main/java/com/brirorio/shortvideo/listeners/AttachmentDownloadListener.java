/*
 * Reports a download's file path, success flag and error text together.
 */
package com.brirorio.shortvideo.listeners;

public interface AttachmentDownloadListener {

    void onAttachmentDownloaded(String filePath, boolean success, String error);
}
