/*
 * Static helpers that each forward one setter call to a StaticLayout.Builder, a LayerDrawable or a
 * MediaDescription.Builder, so callers can reach these framework builder and drawable methods
 * through one class.
 */
package app.snackbar;

import android.graphics.drawable.LayerDrawable;
import android.media.MediaDescription;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

public abstract class CompatHelper {
  public static StaticLayout.Builder obtainLayoutBuilder(
      CharSequence text, int end, TextPaint paint, int width) {
    // The layout always starts at character 0, so end is both the exclusive end index and the
    // length of text that gets laid out.
    return StaticLayout.Builder.obtain(text, 0, end, paint, width);
  }

  public static void applyLayerGravity(LayerDrawable drawable) {
    // Layer index 1 is fixed in both layer helpers, so the drawable must have at least two layers.
    drawable.setLayerGravity(1, Gravity.CENTER);
  }

  public static void applyLayerSize(LayerDrawable drawable, int widthChange, int heightChange) {
    drawable.setLayerSize(1, widthChange, heightChange);
  }

  public static void applyMediaUri(MediaDescription.Builder builder, Uri uri) {
    builder.setMediaUri(uri);
  }

  public static void applyAlignment(StaticLayout.Builder builder, Layout.Alignment alignment) {
    builder.setAlignment(alignment);
  }

  public static void applyTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
    builder.setTextDirection(heuristic);
  }

  public static void applyEllipsize(StaticLayout.Builder builder, TextUtils.TruncateAt truncateAt) {
    builder.setEllipsize(truncateAt);
  }

  public static void applyIncludePad(StaticLayout.Builder builder, boolean includePad) {
    builder.setIncludePad(includePad);
  }
}
