/*
 * Names the four ways bindValue parses a map string before binding it.
 */
package app.devicecontrol;

public enum BindType
{
    BindType_Long, BindType_Timestamp, BindType_Double, BindType_String;
}
