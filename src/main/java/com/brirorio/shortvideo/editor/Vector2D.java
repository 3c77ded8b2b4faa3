/*
 * Computes the signed angle in degrees from one vector to another, normalizing both argument
 * vectors in place first.
 */
package com.brirorio.shortvideo.editor;

import android.graphics.PointF;

/**
 * Class used for computing the angle between two vectors
 */
class Vector2D extends PointF {
    private void normalize() {
        float d = (float) Math.sqrt(x * x + y * y);
        x /= d;
        y /= d;
    }

    static float getAngle(Vector2D from, Vector2D to) {
        from.normalize();
        to.normalize();
        // Example: from (1,0) to (0,1) gives 90 minus 0, so 90.
        return (float) ((Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x)) * (180.0 / Math.PI));
    }
}
