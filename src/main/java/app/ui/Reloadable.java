package app.ui;

//All fragments that need to be reloaded should implement this interface
public interface Reloadable {
    /**
     * UsageFragment returns true only when exactly one new request was sent.
     */
    boolean reload();
}
