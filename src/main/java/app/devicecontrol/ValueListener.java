/*
 * Declares two callbacks: one takes an int address and one a long time.
 */
package app.devicecontrol;

public interface ValueListener
{
    void onIntReceived( int regaddr );

    void onTimeReceived( long regvalTime );
}
