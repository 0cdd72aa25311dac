// Small stand-in for MPAndroidChart's Legend (the library is not served here), written for this
// app: when enabled, the chart draws each data set's colour and label below the x labels.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
