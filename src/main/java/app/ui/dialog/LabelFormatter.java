package app.ui.dialog;

/**
 * Implementations decide how value, threshold and data shape the label.
 */
public interface LabelFormatter {

    String formatLabel(float value, float threshold, Object data);
}
