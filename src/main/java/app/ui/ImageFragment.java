package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.devicecontrol.LogTags;
import com.meltavex.au.R;
import views.ImageFrameBinding;
import widget.ViewFinder;

/**
 * Fragment showing one fixed image inside a frame.
 */
public class ImageFragment extends androidx.fragment.app.u_2 {
    public ImageFrameBinding binding = null;

    @Override // androidx.fragment.app.u_2
    public final View C(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.frame_layout, viewGroup, false);
        int i = R.id.image_view;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewFinder.findChildById(inflate, R.id.image_view);
        if (appCompatImageView != null) {
            this.binding = new ImageFrameBinding((FrameLayout) inflate, appCompatImageView);
            // A failure to set the drawable is swallowed, and the frame still shows empty.
            try {
                appCompatImageView.setImageResource(R.drawable.people);
            } catch (Exception unused) {
                int level = LogTags.level;
            }
            return (FrameLayout) this.binding.root;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override // androidx.fragment.app.u_2
    public final void D() {
        this.I = true;
        // binding stays null until C() inflates the view again.
        this.binding = null;
    }

    @Override // androidx.fragment.app.u_2
    public final void G() {
        this.I = true;
        // Posts a type-0 DispatchRunnable after 100 ms; that task only reads LogTags.level.
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(0, this), 100L);
    }
}
