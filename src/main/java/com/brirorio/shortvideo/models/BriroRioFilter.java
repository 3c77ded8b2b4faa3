package com.brirorio.shortvideo.models;

import java.io.Serializable;

import idv.luchafang.videotrimmer.data.TrimmerDraft;
import lombok.Data;

/**
 * A camera filter or effect offered in the recorder and the editors. Serializable because the
 * editors deep-copy it when an effect is added over a time window.
 */
@Data
public class BriroRioFilter implements Serializable {

    private String id;
    private String name;
    private String configStr;
    private String image;
    private boolean effect;
    private float selectedIntensity;
    private String finalEffectStr;

    /**
     * The window and state of an added copy; addedId tells apart two adds of the same filter.
     */
    private String addedId;
    private long startTime;
    private long endTime;
    private long maxTime;
    private TrimmerDraft trimmerDraft;
}
