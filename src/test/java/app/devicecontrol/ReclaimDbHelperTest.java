/*
 * Tests ReclaimDbHelper's register and config storage directly. Each test gets its helper through
 * db(), which clears the static instance so getInstance builds a new one.
 */
package app.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseIntArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReclaimDbHelperTest {

    private ReclaimDbHelper db() {
        ReclaimDbHelper.instance = null;
        return ReclaimDbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void registersAreStoredAndReadBack() {
        ReclaimDbHelper db = db();
        // An unknown register reads as -1. A second save to the same register replaces the first
        // value.
        assertEquals(-1, db.getRegisterValue(149));
        assertTrue(db.saveRegister(1000L, 149, 200));
        assertTrue(db.saveRegister(2000L, 149, 201));
        assertEquals(201, db.getRegisterValue(149));

        assertEquals(3, db.insertRegisterValues(3000L, new int[] {17, 18, 19}, new int[] {5, 6, 7}, 3));
        // a count that does not match the arrays writes nothing
        assertEquals(0, db.insertRegisterValues(3000L, new int[] {20}, new int[] {1, 2}, 1));
        // Only registers that are found go into the map, so 400 is left out. A request where none
        // is found gives null rather than an empty map.
        SparseIntArray map = db.getRegisterMap(new int[] {17, 19, 400});
        assertEquals(2, map.size());
        assertEquals(5, map.get(17));
        assertEquals(7, map.get(19));
        assertNull(db.getRegisterMap(new int[] {400}));
    }

    @Test
    public void configValuesAreReplacedUnderTheirKey() {
        ReclaimDbHelper db = db();
        assertEquals("", db.getConfigValue("device_id"));
        assertTrue(db.saveConfig("device_id", "a1b2c3d4e5f6"));
        assertTrue(db.saveConfig("device_id", "0011223344ff"));
        assertEquals("0011223344ff", db.getConfigValue("device_id"));

        // Inserting the same MAC twice, even with a different name, keeps one row, so two distinct
        // MACs count as 2.
        db.insertSystem("0011223344ff", "");
        db.insertSystem("0011223344ff", "Tank");
        db.insertSystem("a1b2c3d4e5f6", "");
        assertEquals(2, db.countSystems());
    }
}
