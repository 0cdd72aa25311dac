package app.ui;

/**
 * How a schedule range bar shows its thumbs (ExifEditFragment sets it, TaskRunnable kind 4 applies it).
 */
public enum VisibilityState {
    Hidden,
    VisibleDisabled,
    VisibleTOnEnabled,
    VisibleTOnTOffEnabled
}
