/*
 * Maps each ConnectionState constant to a fixed case number from 1 to 8, so a switch that reads
 * this table keeps working when the enum's constant order changes.
 */
package app.devicecontrol;

public abstract class ConnectivityStateMap {
    /**
     * Indexed by ordinal and sized to the enum's constant count at class load; a slot left unset
     * stays 0, which matches no case number.
     */
    public static final int[] $SwitchMap$app$devicecontrol$ConnectionState = new int[ConnectionState.values().length];

    static {
        try {
            // Each try lets a constant missing from the enum at run time leave just its slot at 0
            // instead of failing class loading; HasInternet reads 1 and NoInternet reads 8.
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.HasInternet.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.Disconnected.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.Connecting.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.Connected.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.Reconnecting.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.Online.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.None.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.NoInternet.ordinal()] = 8;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
