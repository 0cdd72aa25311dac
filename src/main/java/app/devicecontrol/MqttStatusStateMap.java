/*
 * Holds two case-number tables. One maps AWS IoT MQTT client statuses to 1 to 4, and the other
 * maps ConnectionState constants to 1 to 8. Each entry is set inside its own try, so a constant
 * missing at run time leaves its slot at 0, which matches no case.
 */
package app.devicecontrol;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;

public abstract class MqttStatusStateMap {
    /**
     * Connecting 1, Connected 2, ConnectionLost 3, Reconnecting 4; any other status stays 0.
     */
    public static final int[] $SwitchMap$com$amazonaws$mobileconnectors$iot$AWSIotMqttClientStatusCallback$AWSIotMqttClientStatus = new int[AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.values().length];
    /**
     * Final with no initializer, so the static block assigns it exactly once, after the status
     * table is filled.
     */
    public static final int[] $SwitchMap$app$devicecontrol$ConnectionState;

    static {
        try {
            $SwitchMap$com$amazonaws$mobileconnectors$iot$AWSIotMqttClientStatusCallback$AWSIotMqttClientStatus[AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$amazonaws$mobileconnectors$iot$AWSIotMqttClientStatusCallback$AWSIotMqttClientStatus[AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$amazonaws$mobileconnectors$iot$AWSIotMqttClientStatusCallback$AWSIotMqttClientStatus[AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$amazonaws$mobileconnectors$iot$AWSIotMqttClientStatusCallback$AWSIotMqttClientStatus[AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        // Sized to the enum's constant count when the class loads.
        $SwitchMap$app$devicecontrol$ConnectionState = new int[ConnectionState.values().length];
        try {
            // Numbering here: None 1, NoInternet 2, HasInternet 3, Disconnected 4, Connecting 5,
            // Connected 6, Reconnecting 7, Online 8.
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.None.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.NoInternet.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            // This differs from ConnectivityStateMap, where HasInternet is 1 and None is 7, so a
            // case number read from one table must not be matched against the other's numbering.
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.HasInternet.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.Disconnected.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.Connecting.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.Connected.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.Reconnecting.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$app$devicecontrol$ConnectionState[ConnectionState.Online.ordinal()] = 8;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
