/*
 * Draws a chart marker placed centered above the highlighted point, with label text from an
 * optional LabelFormatter.
 */
package app.ui.dialog;

import app.ui.TaggedWrapper;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import android.content.Context;
import android.widget.TextView;

import com.meltavex.au.R;

public final class MarkerPopupView extends MarkerView {
    public static final TaggedWrapper TIME_LABEL_FORMATTER =
            new TaggedWrapper(5, (byte) 0);
    public final TextView label;
    public LabelFormatter markerViewFormatter;

    public MarkerPopupView(Context context) {
        super(context, R.layout.marker_popup);
        label = (TextView)findViewById(R.id.markerView_MPV_label);
    }

    @Override
    public MPPointF getOffset() {
        // Moves the marker left by half its width and up by its full height, so a 120 by 40 pixel
        // marker gets offset (-60, -40) and sits centered above the point.
        return new MPPointF( (float)(-((float)this.getWidth())) / 2.0f,
                (float)(-this.getHeight())
        );
    }

    /** Sets the label from the formatter (x, y and the entry's data) before each draw. */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Without a formatter, the label keeps its previous text. The entry's x is passed as value
        // and its y as threshold.
        if (markerViewFormatter != null) {
            label.setText(markerViewFormatter.formatLabel(e.getX(), e.getY(), e.getData()));
        }
        super.refreshContent(e, highlight);
    }

    public void setMarkerViewFormatter(LabelFormatter labelFormatter) {
        this.markerViewFormatter = labelFormatter;
    }
}
