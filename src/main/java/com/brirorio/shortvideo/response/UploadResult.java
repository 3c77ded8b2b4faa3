package com.brirorio.shortvideo.response;

import lombok.Data;

/**
 * The answer to an upload: the stored object, or status 101 when the upload failed.
 */
@Data
public class UploadResult<T> {
    private int status;
    private T data;
}
