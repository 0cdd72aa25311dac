/*
 * Enumerates the stages of the device link, from startup and internet availability through
 * connecting to fully online, each with a user-facing label.
 */
package app.devicecontrol;

public enum ConnectionState
{
    None,
    
    NoInternet,
    HasInternet,
    
    Disconnected,
    Connecting,
    Connected,
    
    Reconnecting,
    Online;
    
    @Override
    public String toString()
    {
        // Labels are shifted against the names: Connecting shows Starting, Connected shows
        // Connecting, and Online shows Connected.
        switch (this)
        {
            case None:
                return "Initializing";
            case NoInternet:
                return "No internet connection";
            case HasInternet:
                return "Back online";
            case Disconnected:
                return "Disconnected";
            case Connecting:
                return "Starting";
            case Connected:
                return "Connecting";
            case Reconnecting:
                return "Reconnecting";
            case Online:
                return "Connected";
        }
        return "";
    }
}
