/*
 * Tests ModbusRequest.parse against JSON replies built by reply(). parse returns null for every
 * reply it rejects. A write built in code must print, parse back and compare equal, and
 * hasWriteRequest must find it in a queue.
 */
package app.modbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModbusRequestTest {

    private static String reply(String id, int reg, String values) {
        return "{\"messageId\":\"" + id + "\",\"modbusReg\":" + reg + ",\"modbusVal\":[" + values + "]}";
    }

    @Test
    public void readOfRegisterOneTakesAddressValuePairs() {
        // messageId is kept as sent, so an upper-case READ is accepted and stored as READ.
        ModbusRequest r = ModbusRequest.parse(reply("READ", 1, "149,200,17,3"));
        assertEquals("READ", r.messageId);
        assertEquals(1, r.register);
        assertArrayEquals(new int[] {149, 200, 17, 3}, r.values);
        // Three values cannot form address-value pairs, so this reply is rejected.
        assertNull(ModbusRequest.parse(reply("read", 1, "149,200,17")));
        // a write of register 1 is not accepted
        assertNull(ModbusRequest.parse(reply("write", 1, "149,200")));
    }

    @Test
    public void listedRegistersTakeOneToFifteenValues() {
        assertArrayEquals(new int[] {1, 2, 3}, ModbusRequest.parse(reply("write", 65488, "1,2,3")).values);
        // 41504 is accepted while 41505 and 100 are not, so a neighbouring register number does
        // not pass.
        assertEquals(41504, ModbusRequest.parse(reply("read", 41504, "7")).register);
        assertNull(ModbusRequest.parse(reply("read", 41505, "7")));
        assertNull(ModbusRequest.parse(reply("read", 100, "7")));
        assertNull(ModbusRequest.parse(reply("read", 149, "")));
        assertNull(ModbusRequest.parse(reply("read", 149, "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16")));
        assertNull(ModbusRequest.parse(reply("erase", 149, "1")));
        assertNull(ModbusRequest.parse("{\"messageId\":\"read\",\"modbusReg\":149}"));
        assertNull(ModbusRequest.parse("not json"));
    }

    @Test
    public void payloadParsesBackAndWritesAreFound() {
        ModbusRequest write = new ModbusRequest(65280, new int[] {6880}, "http://fw");
        assertEquals("{ \"messageId\" : \"write\",  \"modbusReg\" : 65280,  \"modbusVal\" : [6880], \"valueString\" : \"http://fw\" }",
                write.toString());
        // equals must compare the parsed fields, since the parsed copy is a different object from
        // write.
        assertEquals(write, ModbusRequest.parse(write.toString()));
        ArrayList<ModbusRequest> queue = new ArrayList<>();
        // A request made with the no-argument constructor does not count as a write.
        queue.add(new ModbusRequest());
        assertFalse(ModbusRequest.hasWriteRequest(queue));
        queue.add(write);
        assertTrue(ModbusRequest.hasWriteRequest(queue));
    }
}
