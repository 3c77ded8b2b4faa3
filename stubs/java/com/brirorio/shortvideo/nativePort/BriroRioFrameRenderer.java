// Stand-in for the native frame renderer of the app's camera/filter/encoder library, which can't
// be had here. Written from its callers (the app's GL views): it keeps the source and output
// geometry and the filters and effects set on it, but renders nothing: drawing the frames through
// the filter configs is the native library's work.
package com.brirorio.shortvideo.nativePort;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Renders a camera or video texture through filters and effects into a GL viewport.
 */
public class BriroRioFrameRenderer {

    /** One filter or effect set on the renderer. */
    protected static class Layer {
        final String config;
        final boolean effect;
        float intensity;

        Layer(String config, boolean effect, float intensity) {
            this.config = config;
            this.effect = effect;
            this.intensity = intensity;
        }
    }

    protected int srcWidth, srcHeight, dstWidth, dstHeight;
    protected float srcRotation;
    protected float srcFlipScaleX = 1f, srcFlipScaleY = 1f;
    protected float renderFlipScaleX = 1f, renderFlipScaleY = 1f;
    protected int textureID;
    protected float[] transform;
    protected String globalFilter = "";
    protected final Map<String, Layer> layers = new LinkedHashMap<>();

    public boolean init(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.dstWidth = dstWidth;
        this.dstHeight = dstHeight;
        return true;
    }

    public void release() {
        layers.clear();
    }

    public void srcResizeWithoutScaling(int width, int height) {
        srcWidth = width;
        srcHeight = height;
    }

    public void setSrcRotation(float rad) {
        srcRotation = rad;
    }

    public void setSrcFlipScale(float x, float y) {
        srcFlipScaleX = x;
        srcFlipScaleY = y;
    }

    public void setRenderFlipScale(float x, float y) {
        renderFlipScaleX = x;
        renderFlipScaleY = y;
    }

    /** Takes the source texture and its transform matrix for the next frame. */
    public void update(int textureID, float[] transform) {
        this.textureID = textureID;
        this.transform = transform;
    }

    /** Runs the filters over the current frame. */
    public void runProc() {
    }

    /** Draws the processed frame into the viewport. */
    public void render(int x, int y, int width, int height) {
    }

    /** Replaces the filter (non-effect layers) with the config; an empty config removes it. */
    public void setFilterWithConfig(String config, String id) {
        replace(false, config, id);
    }

    /** Replaces the effect layers with the config; an empty config removes them. */
    public void setEffectWithConfig(String config, String id) {
        replace(true, config, id);
    }

    private void replace(boolean effect, String config, String id) {
        layers.values().removeIf(layer -> layer.effect == effect);
        if (config != null && !config.isEmpty()) {
            layers.put(id, new Layer(config, effect, 1f));
        }
    }

    public void addFilterWithConfig(String config, String id, float intensity) {
        layers.put(id, new Layer(config, false, intensity));
    }

    public void addEffectWithConfig(String config, String id, float intensity) {
        layers.put(id, new Layer(config, true, intensity));
    }

    public void removeEffect(String id) {
        layers.remove(id);
    }

    public void setFilterIntensity(float intensity, String id) {
        Layer layer = layers.get(id);
        if (layer != null) {
            layer.intensity = intensity;
        }
    }

    /** A filter applied under all others ("" for none). */
    public void setGlobalFilter(String config) {
        globalFilter = config;
    }

    public void setBeautifyFilter() {
        globalFilter = "@beautify face 1 " + dstWidth + " " + dstHeight;
    }
}
