package app.devicecontrol;

/**
 * Fixed code tables of the device.
 */
public final class DeviceConstants {
    /** CRC-8 polynomials; the first one checks the device code in its QR code. */
    public static final int[] crcPolynomials = {0x07};
    /** Working-mode register values (65303), in picker order. */
    public static final int[] modeCodes = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    /** Device status register values (41010), in picker order. */
    public static final int[] statusCodes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    /** System models (register 51) the app knows. */
    public static final int[] knownModels = {1};
    /** System models that can have a tank model. */
    public static final int[] tankCapableModels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
}
