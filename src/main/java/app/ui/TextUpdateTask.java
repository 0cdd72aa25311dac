package app.ui;

import databinding.ChartLayoutBinding;

/**
 * Clears the busy flag of the signal fragment and shows the given text.
 */
public final class TextUpdateTask  implements Runnable
{

  /**
   * Flag used to indicate a serial read event.
   */
  public static final int ACTION_SERIAL = 0x0;

  /**
   * The action to be served.
   */
  public final int action;

  /**
   * Reference to the parent fragment.
   */
  public final SignalFragment owner;

  /**
   * The text to set
   */
  public final String text;

  /**
   * Constructor that saves a reference to the parent object.
   *
   * @param aOwner The parent fragment object.
   * @param aText The text to show.
   * @param aAction The action to be served.
   */
  public TextUpdateTask(
    final SignalFragment aOwner, String aText, int aAction)
  { action = aAction; owner = aOwner; text = aText; }

  @Override
  public final void run() {

    // Both branches clear busy and set the text, so every action behaves the same.
    switch (action) {

      // Update serial time UI
      case TextUpdateTask.ACTION_SERIAL: {
        // busy is cleared even after the view is gone, so the fragment is not left marked busy.
        owner.busy = false;
        ChartLayoutBinding binding = owner.binding;
        if (binding != null) {
          binding.toggleButton.setText(text);
        }
      }
      break;

      default: {
        owner.busy = false;
        ChartLayoutBinding binding = owner.binding;
        if (binding != null) {
          binding.toggleButton.setText(text);
        }
      }
      break;
    }
  }
}
