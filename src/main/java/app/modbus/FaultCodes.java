/*
 * Maps Modbus fault codes to display messages, and the table is filled once by a static
 * initializer when the class first loads. Each of the 23 keys has high byte 0x80, and each message
 * starts with a two-character fault code followed by its description. The class is abstract and
 * has only static members, so callers use the map directly and never create an instance.
 */
package app.modbus;

import java.util.HashMap;

public abstract class FaultCodes {
    /**
     * The map is a raw HashMap, so get returns Object and needs a cast to String, and the key must
     * be an Integer: get(0x8091) returns "E1 Main PCB failure", while a code not in the table
     * returns null.
     */
    public static final HashMap faultMessages = new HashMap<>();
    static {
        faultMessages.put(0x8089, "H9 Outdoor temp. sensor error");
        faultMessages.put(0x808c, "HC Outgoing water temp. sensor error");
        faultMessages.put(0x80d3, "J3 Discharge temp. sensor error");
        faultMessages.put(0x80d5, "J5 Suction temp. sensor error");
        faultMessages.put(0x80d6, "J6 Defrost sensor error");
        faultMessages.put(0x80d8, "J8 Return water temp. sensor error");
        faultMessages.put(0x8096, "E6 Start-up failure of compressor");
        faultMessages.put(0x8086, "H6 Abnormal revolution of compressor");
        faultMessages.put(0x80f0, "U0 Stop by detecting gas leakage");
        faultMessages.put(0x8091, "E1 Main PCB failure");
        faultMessages.put(0x8092, "E2 Control PCB failure");
        faultMessages.put(0x8098, "E8 Stop by detecting input overcurrent");
        faultMessages.put(0x80a5, "F5 Communication error between main PCB and control PCB");
        faultMessages.put(0x8088, "H8 Current detection error");
        faultMessages.put(0x80e4, "L4 Module temperature error");
        faultMessages.put(0x80e5, "L5 Detecting output overcurrent");
        faultMessages.put(0x80b4, "P4 Module sensor error");
        faultMessages.put(0x80f2, "U2 Power voltage error");
        faultMessages.put(0x809c, "EC Stop by outgoing water temperature error");
        faultMessages.put(0x808d, "HJ Water Circulation system failure");
        faultMessages.put(0x8099, "E9 Heating pump error");
        faultMessages.put(0x8097, "E7 Outdoor fan lock");
        faultMessages.put(0x80a3, "F3 Stop by Discharge temperature error");
    }
    static {
        HashMap boilerStates = new HashMap<>();
        boilerStates.put(0, "Standby");
        boilerStates.put(1, "Air purge operation");
        boilerStates.put(2, "Freeze protection operation");
        boilerStates.put(3, "Heat-up operation");
    }
}
