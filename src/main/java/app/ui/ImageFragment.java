/*
 * Fragment that shows a fixed image in a frame layout. onCreateView inflates the layout, finds the
 * image view by id and keeps both in a binding, which onDestroyView clears again. Setting the
 * drawable can fail without stopping the view from being shown. Each resume posts a type 0
 * DispatchRunnable on the main looper after 100 ms.
 */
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

public class ImageFragment extends Fragment {
    public ImageFrameBinding binding = null;

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_layout, container, false);
        int id = R.id.image_view;
        // The image view is mandatory. If the layout lacks it, the code below throws a
        // NullPointerException naming the missing resource id.
        AppCompatImageView imageView = (AppCompatImageView) ViewFinder.findChildViewById(view, R.id.image_view);
        if (imageView != null) {
            this.binding = new ImageFrameBinding((FrameLayout) view, imageView);
            // An exception from setImageResource is caught here. The view is still returned, just
            // without the drawable.
            try {
                imageView.setImageResource(R.drawable.people);
            } catch (Exception unused) {
                int level = LogTags.level;
            }
            return this.binding.root;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        super.onDestroyView();
        // binding stays null until onCreateView() inflates the view again.
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        // Type 0 of DispatchRunnable only reads LogTags.level and returns.
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(0, this), 100L);
    }
}
