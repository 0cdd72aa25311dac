// Small stand-in for MPAndroidChart's IMarker (the library is not served here), written for this
// app.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** What the chart draws at a highlighted value. */
public interface IMarker {

    /** Where the marker's top left sits relative to the value's point. */
    MPPointF getOffset();

    /** getOffset(), moved so the marker stays inside the chart when drawn at posX, posY. */
    MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

    /** Called before each draw with the highlighted entry. */
    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
