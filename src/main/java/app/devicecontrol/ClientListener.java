/*
 * Single-method callback that receives a ModbusRequest through onUpdate.
 */
package app.devicecontrol;

import app.modbus.ModbusRequest;

public interface ClientListener
{
  void onUpdate(ModbusRequest modbusRequest);
}
