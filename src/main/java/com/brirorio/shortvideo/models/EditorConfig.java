/*
 * Editing settings with public fields plus Lombok accessors; filter starts empty and
 * filterIntensity starts at full strength, 1.0.
 */
package com.brirorio.shortvideo.models;

import lombok.Data;

/**
 * 编辑配置
 */
@Data
public class EditorConfig {

    public String imgPath; // 图片路径
    public long startTime;
    public long endTime;
    public long maxTime;
    public String filter = "";
    public int imageWidth;
    public int imageHeight;
    public float speed;
    public float filterIntensity = 1.0f;
}
