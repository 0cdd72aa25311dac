package views;

import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Views of the launch image screen (layout frame_layout).
 */
public final class ImageFrameBinding {
    public final FrameLayout root;
    public final AppCompatImageView imageView;

    public ImageFrameBinding(FrameLayout root, AppCompatImageView imageView) {
        this.root = root;
        this.imageView = imageView;
    }
}
