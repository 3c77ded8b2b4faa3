/*
 * Checked exception carrying an error message together with the throwable that caused it.
 */
package com.brirorio.shortvideo.exceptions;

public class UploadException extends Exception {
    public UploadException(String error, Throwable err) {
        super(error, err);
    }
}
