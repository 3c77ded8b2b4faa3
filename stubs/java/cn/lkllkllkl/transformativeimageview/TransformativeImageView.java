// Stand-in for TransformativeImageView (com.github.lkllkllkl:TransformativeImageView), written from
// the caller in fragments/SingleVideoProcessorFragment.kt.
package cn.lkllkllkl.transformativeimageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view (the caller only finds it by id).
 */
public class TransformativeImageView extends AppCompatImageView {
    public TransformativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
