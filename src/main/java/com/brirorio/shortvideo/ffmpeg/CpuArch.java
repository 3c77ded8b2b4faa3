/*
 * Names the CPU architectures this FFmpeg package distinguishes, plus NONE.
 */
package com.brirorio.shortvideo.ffmpeg;

public enum CpuArch {ARMv7, x86, NONE}
