package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import views.ViewFinder;

import app.devicecontrol.LogTags;
import com.meltavex.au.R;
import views.ImageFrameBinding;

/**
 * Fragment showing one fixed image inside a frame.
 */
public class ImageFragment extends Fragment {
    public ImageFrameBinding binding = null;

    @Override // androidx.fragment.app.u_2
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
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
    public final void onDestroyView() {
        super.onDestroyView();
        // binding stays null until C() inflates the view again.
        this.binding = null;
    }

    @Override // androidx.fragment.app.u_2
    public final void onResume() {
        super.onResume();
        // Posts a type-0 DispatchRunnable after 100 ms; that task only reads LogTags.level.
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(0, this), 100L);
    }
}
