package app.ui.dialog;

import app.ui.TaggedWrapper;

import chart.BaseMarkerView;
import chartmath.FloatPoint;

import android.content.Context;
import android.widget.TextView;

import com.meltavex.au.R;

/**
 * Marker popup whose label text comes from an optional formatter.
 */
public final class MarkerPopupView extends BaseMarkerView {
    public static final TaggedWrapper DEFAULT_CONFIG =
            new TaggedWrapper(5, (byte) 0);
    public final TextView label;
    public LabelFormatter markerViewFormatter;

    public MarkerPopupView(Context context) {
        super(context);
        // Null when the inflated layout has no view with this id.
        label = (TextView)findViewById(R.id.markerView_MPV_label);
    }

    @Override
    public FloatPoint getOffset() {
        // Centres the popup horizontally above the point. For example, a 120×40 view gives an
        // offset of (-60, -40).
        return new FloatPoint( (float)(-((float)this.getWidth())) / 2.0f,
                (float)(-this.getHeight())
        );
    }

    public void setMarkerViewFormatter(LabelFormatter labelFormatter) {
        this.markerViewFormatter = labelFormatter;
    }
}
