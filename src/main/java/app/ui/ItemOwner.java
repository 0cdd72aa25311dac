package app.ui;

import app.modbus.ModbusRequest;

/**
 * A screen that sends register requests and waits for their replies (ExifEditFragment); the
 * confirm dialogs hand it the chosen request through ActionClickListener.
 */
public interface ItemOwner {
    boolean addPendingItem(ModbusRequest item);
}
