/*
 * Represents one queued Modbus read or write: a message id, a start register, the values and a
 * creation timestamp. parse builds a read or write request from incoming JSON only when its
 * register and value count pass the checks, and otherwise returns null. hasWriteRequest scans a
 * queue for pending writes. equals compares only the id and register, and toString writes the
 * request back out as JSON-like text.
 */
package app.modbus;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.devicecontrol.LogTags;
import util.SqlFormatter;

public final class ModbusRequest {
    public final String messageId;
    public final int register;
    public final int[] values;
    public final String valueString;
    public final long timestamp;
    /**
     * A read of register 1 with the single value 1.
     */
    public ModbusRequest() {
        messageId = "read";
        register = 1;
        values = new int[] {1};
        valueString = null;
        timestamp = System.currentTimeMillis();
    }
    public ModbusRequest(String id, int reg, int[] value) {
        messageId = id;
        register = reg;
        // The caller's array is stored as given, so later changes the caller makes to it also show
        // up here.
        values = value;
        valueString = null;
        timestamp = System.currentTimeMillis();
    }
    /**
     * A write that also carries a text form of the value; toString emits it only when it is
     * non-empty.
     */
    public ModbusRequest(int reg, int[] value, String text) {
        messageId = "write";
        register = reg;
        values = value;
        valueString = text;
        timestamp = System.currentTimeMillis();
    }
    public ModbusRequest(int[] value, int reg) {
        messageId =  "write";
        register = reg;
        values = value;
        valueString = null;
        timestamp = System.currentTimeMillis();
    }
    /**
     * Any exception, such as malformed JSON, is caught and the method returns null; optString
     * gives "" and optInt gives 0 for missing keys, so a message without an id or register fails
     * both checks below and also yields null.
     */
    public static ModbusRequest parse(String json) {
        ModbusRequest request = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String id = jsonObject.optString("messageId");
            int reg = jsonObject.optInt("modbusReg");
            JSONArray jsonArray = jsonObject.optJSONArray("modbusVal");
            int len = -1;
            if (jsonArray != null) {
                // A read of register 1 accepts any even number of values, including zero, which
                // gives an empty array; a write to register 1, or an odd count, falls to the next
                // check, which rejects register 1.
                if (id.equalsIgnoreCase("read") &&
                        reg == 1 &&
                        jsonArray.length() %2 == 0)
                    len = jsonArray.length();
                else if ((id.equalsIgnoreCase("read") || id.equalsIgnoreCase("write")) &&
                        (reg >= 0x0010 && reg <= 0x00F5 &&      //   16-245
                                (reg >= 0x0010 && reg <= 0x0013 ||      //     16-19
                                        reg >= 0x0030 && reg <= 0x0033 ||       //     48-51
                                        reg == 0x0040 ||                      //     64
                                        reg >= 0x004D && reg <= 0x004F ||       //     77-79
                                        reg >= 0x0094 && reg <= 0x009A ||       //     148-154
                                        reg >= 0x00C8 && reg <= 0x00E9 ||       //     200-233
                                        reg >= 0x00F0 && reg <= 0x00F5) ||      //     240-245
                                reg >= 0xFF10 && reg <= 0xFF1A ||                    //   65296-65306
                                reg >= 0xFF00 && reg <= 0xFF09 ||                    //   65280-65289
                                reg >= 0xFFCF && reg <= 0xFFD7 ||                    //   65487-65495
                                reg >= 0xA000 && reg <= 0xA035 ||                    //   40960-41013
                                reg >= 0xA21C && reg <= 0xA220)) {                   //   41500-41504
                    len = jsonArray.length();
                    // Listed registers accept 1 to 15 values, so
                    // {"messageId":"write","modbusReg":200,"modbusVal":[5,6]} passes because 200
                    // lies in 200–233, while 16 values are rejected.
                    if (len < 1 || len > 15) len = -1;
                }
                if (len != -1) {
                    int[] values = new int[len];
                    for (int i=0; i<len; i++) {
                        // optInt stores 0 for an element that is not a number.
                        values[i] = jsonArray.optInt(i);
                    }
                    return new ModbusRequest(id, reg, values);
                } else jsonArray.toString();
            }
            int logLevel = LogTags.level;
        } catch (Exception e) {
            int logLevel = LogTags.level;
        }
        return request;
    }
    /**
     * The id is matched case-insensitively, so "WRITE" counts as a write.
     */
    public static boolean hasWriteRequest(List<ModbusRequest> requestQueue) {
        if (!requestQueue.isEmpty())
            for (ModbusRequest request: requestQueue)
                if (request.messageId.equalsIgnoreCase("write")) return true;
        return false;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ModbusRequest)) return false;
        ModbusRequest request = (ModbusRequest) obj;
        // Values, valueString and timestamp are ignored, so two requests for the same id and
        // register count as equal even when their values differ; the id match here is
        // case-sensitive.
        return request.messageId.equals(messageId) && request.register == register;
    }
    @NonNull
    @Override
    public String toString() {
        String str = "{ \"messageId\" : \"" + messageId + "\", "
                + " \"modbusReg\" : " + register + ", "
                + " \"modbusVal\" : " + Arrays.toString(values);
        // The default request prints as { "messageId" : "read",  "modbusReg" : 1,  "modbusVal" :
        // [1] }, with the closing brace added through SqlFormatter.concat.
        return SqlFormatter.concat((valueString != null && !valueString.isEmpty() ? str + ", \"valueString\" : \"" + valueString + "\"" : str), " }");
    }
}
