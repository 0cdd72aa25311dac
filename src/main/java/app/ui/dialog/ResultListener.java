/*
 * Receives the text a dialog produced, or null when there is none.
 */
package app.ui.dialog;

public interface ResultListener {
    void onResult(String result);
}
