// Stand-in for the native frame renderer of the app's camera/filter/encoder library, which can't
// be had here. Written from its callers (the app's GL views): it keeps the output size (the
// recorder writes its clip at it) but renders nothing: drawing the frames through the geometry,
// filters and effects set on it is the native library's work, so those calls have no effect.
package com.brirorio.shortvideo.nativePort;

/**
 * Renders a camera or video texture through filters and effects into a GL viewport.
 */
public class BriroRioFrameRenderer {

    protected int dstWidth, dstHeight;

    public boolean init(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        this.dstWidth = dstWidth;
        this.dstHeight = dstHeight;
        return true;
    }

    public void release() {
    }

    public void srcResizeWithoutScaling(int width, int height) {
    }

    public void setSrcRotation(float rad) {
    }

    public void setSrcFlipScale(float x, float y) {
    }

    public void setRenderFlipScale(float x, float y) {
    }

    /** Takes the source texture and its transform matrix for the next frame. */
    public void update(int textureID, float[] transform) {
    }

    /** Runs the filters over the current frame. */
    public void runProc() {
    }

    /** Draws the processed frame into the viewport. */
    public void render(int x, int y, int width, int height) {
    }

    public void setFilterWithConfig(String config, String id) {
    }

    public void setEffectWithConfig(String config, String id) {
    }

    public void addFilterWithConfig(String config, String id, float intensity) {
    }

    public void addEffectWithConfig(String config, String id, float intensity) {
    }

    public void removeEffect(String id) {
    }

    public void setFilterIntensity(float intensity, String id) {
    }

    /** A filter applied under all others ("" for none). */
    public void setGlobalFilter(String config) {
    }

    public void setBeautifyFilter() {
    }
}
