package app.ui;

/**
 * How a schedule range bar shows its thumbs (ExifEditFragment sets it, TaskRunnable kind 4 applies it).
 */
public enum ThumbMode {
    Hidden,
    VisibleDisabled,
    VisibleTOnEnabled,
    VisibleTOnTOffEnabled
}
