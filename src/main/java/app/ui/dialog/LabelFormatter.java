package app.ui.dialog;

/**
 * Implementations decide how value, threshold and obj shape the label.
 */
public interface LabelFormatter {

    String formatLabel(float value, float threshold, Object obj);
}
