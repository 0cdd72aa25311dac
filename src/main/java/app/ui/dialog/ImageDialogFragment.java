/*
 * Shows an optional image, text and title in a dialog, filled from the fragment arguments
 * "bitmap", "text", "title", "colorBackground" and "colorText". onCreateView looks up the three
 * views in turn and throws as soon as one is missing, naming that view's resource.
 */
package app.ui.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;
import views.ViewFinder;

import com.meltavex.au.R;

public class ImageDialogFragment extends DialogFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_image, container, false);

        // id tracks the id being looked up so the exception names the first missing view.
        int id = R.id.image;
        AppCompatImageView image = (AppCompatImageView) ViewFinder.findChildViewById(rootView, R.id.image);
        if (image != null) {
            // The layout root must be a LinearLayoutCompat, because it takes the background color
            // and is returned as the dialog's view.
            LinearLayoutCompat rootLayout = (LinearLayoutCompat) rootView;
            id = R.id.text;
            AppCompatTextView text = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.text);
            if (text != null) {
                id = R.id.title;
                AppCompatTextView title = (AppCompatTextView) ViewFinder.findChildViewById(rootView, R.id.title);
                if (title != null) {
                    Bundle args = getArguments();
                    // Without arguments, every view keeps its layout defaults.
                    if (args != null) {
                        Bitmap bitmapValue = (Bitmap) args.getParcelable("bitmap");
                        if (bitmapValue != null) {
                            image.setImageBitmap(bitmapValue);
                        } else {
                            // A missing bitmap, or a null or empty text or title, hides that view
                            // with GONE, so it takes no space.
                            image.setVisibility(View.GONE);
                        }
                        String textValue = args.getString("text");
                        if (textValue != null && !textValue.isEmpty()) {
                            text.setText(textValue);
                        } else {
                            text.setVisibility(View.GONE);
                        }
                        String titleValue = args.getString("title");
                        if (titleValue != null && !titleValue.isEmpty()) {
                            title.setText(titleValue);
                        } else {
                            title.setVisibility(View.GONE);
                        }
                        // getInt returns 0 for an absent key, so 0 means keep the layout color. A
                        // fully transparent color, which is also 0, cannot be set this way.
                        int colorBackground = args.getInt("colorBackground");
                        if (colorBackground != 0) {
                            rootLayout.setBackgroundColor(colorBackground);
                        }
                        int colorText = args.getInt("colorText");
                        if (colorText != 0) {
                            // One text color applies to both the title and the text.
                            title.setTextColor(colorText);
                            text.setTextColor(colorText);
                        }
                    }
                    return rootLayout;
                }
            }
        }
        // Reached when any lookup returned null; id still holds that lookup's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
