package app.devicecontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;

import util.SqlFormatter;
import util.ViewUtils;
import app.modbus.TimedValue;

public final class ReclaimDbHelper extends SQLiteOpenHelper
{
    /**
     * Set by getInstance on its first call; later calls return this helper whatever Context they
     * pass.
     */
    public static ReclaimDbHelper instance;
    /**
     * Kept from the constructor after it is also handed to SQLiteOpenHelper.
     */
    public final Context context;
    
    /**
     * Reads the string at key from map, converts it as bindType says and binds it at the 1-based
     * index of the statement. A missing key binds NULL and returns true when bindNullIfMissing is
     * set; otherwise it returns false and binds nothing. Any throw also gives false, such as
     * "12.5" with BindType_Long failing Long.parseLong, or a non-String value failing the cast.
     */
    public static boolean bindValue(final SQLiteStatement sqLiteStatement, final int index, final Map map, final String key, final BindType bindType, final boolean bindNullIfMissing) {
        try {
            final String value = (String) map.get(key);
            if (value == null) {
                if (!bindNullIfMissing) {
                    map.toString();
                    final int level = LogTags.level;
                    return false;
                }
                map.toString();
                final int level = LogTags.level;
                sqLiteStatement.bindNull(index);
            }
            else if (bindType == BindType.BindType_Long) {
                sqLiteStatement.bindLong(index, Long.parseLong(value));
            }
            else if (bindType == BindType.BindType_Timestamp) {
                // The text becomes a long through ViewUtils.parseTimestamp, and a parse failure
                // lands in the catch below.
                sqLiteStatement.bindLong(index, ViewUtils.parseTimestamp(value));
            }
            else if (bindType == BindType.BindType_Double) {
                sqLiteStatement.bindDouble(index, Double.parseDouble(value));
            }
            else {
                // BindType_String, the only remaining case, binds the text unchanged.
                sqLiteStatement.bindString(index, value);
            }
            return true;
        }
        catch (Exception ex) {
            final int level2 = LogTags.level;
            return false;
        }
    }
    
    /**
     * Adds or replaces the systems row for mac, keyed on sysmac.
     */
    public final void insertSystem(final String mac, final String name) {
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("sysmac", mac);
        contentValues.put("sysname", name);
        // With CONFLICT_REPLACE and UNIQUE (sysmac), saving a known mac deletes the old row and
        // inserts a new one. sysmodel and systankmodel then fall back to 0, sysver and sysdesc to
        // NULL, and sysid changes.
        writableDatabase.insertWithOnConflict("systems", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }
    
    /**
     * Synchronized so that two threads calling at once cannot build two helpers; the Context of
     * the first caller is the one kept.
     */
    public static synchronized ReclaimDbHelper getInstance(final Context context) {
        if (ReclaimDbHelper.instance == null) {
            ReclaimDbHelper.instance = new ReclaimDbHelper(context);
        }
        return ReclaimDbHelper.instance;
    }
    
    public static boolean hasColumn(final SQLiteDatabase sqLiteDatabase, final String table, final String column) {
        final boolean none = false;
        boolean result;
        if (sqLiteDatabase == null || table.isEmpty() || column.isEmpty()) {
            result = none;
        } else {
            final Cursor rawQuery = sqLiteDatabase.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            final int columnIndex = rawQuery.getColumnIndex("name");
            boolean found;
            if (columnIndex != -1) {
                found = false;
                while (rawQuery.moveToNext()) {
                    // The |= keeps reading after a match, so every row is visited before the
                    // cursor is closed.
                    found |= rawQuery.getString(columnIndex).equals(column);
                }
            } else {
                found = false;
            }
            rawQuery.close();
            result = found;
        }
        return result;
    }
    
    /**
     * Returns the values of one logdata column for device key, with logtm between from and to
     * inclusive, in ascending time order, each multiplied by factor. For example, a stored 215
     * with factor 0.1 becomes 21.5. An exception is swallowed, and the list keeps whatever points
     * it already held, possibly none.
     */
    public final ArrayList getLogSeries(final String key, final String column, final long from, final long to, final double factor) {
        final ArrayList<TimedValue> list = new ArrayList<TimedValue>();
        try {
            final ArrayList<String> requiredColumns = new ArrayList<String>();
            requiredColumns.add("logudid");
            requiredColumns.add("logtm");
            requiredColumns.add(column);
            final SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            // only query when every needed column exists in logdata
            boolean hasColumns;
            if (sqLiteDatabase != null && !requiredColumns.isEmpty()) {
                final Cursor rawQuery = sqLiteDatabase.rawQuery("PRAGMA table_info(\"logdata\")", null);
                final int columnIndex = rawQuery.getColumnIndex("name");
                if (columnIndex != -1) {
                    final ArrayList<String> existingColumns = new ArrayList<String>();
                    while (rawQuery.moveToNext()) {
                        existingColumns.add(rawQuery.getString(columnIndex));
                    }
                    // Through containsAll on a set, this is true only if logudid, logtm and column
                    // all appear among the table's column names.
                    hasColumns = new HashSet<String>(existingColumns).containsAll(requiredColumns);
                } else {
                    hasColumns = false;
                }
                rawQuery.close();
            } else {
                hasColumns = false;
            }
            if (hasColumns) {
                // The column name is spliced into the SQL text, which the check above confines to
                // real logdata columns. IFNULL turns NULL cells into Double.MAX_VALUE so the loop
                // can drop them.
                String query = "SELECT logudid, logtm, IFNULL(" + column + ", 1.7976931348623157E308) FROM logdata WHERE logudid = ? AND logtm BETWEEN ? AND ?";
                final ArrayList<String> args = new ArrayList<String>();
                args.add(key);
                args.add("" + from);
                args.add("" + to);
                // Only for tank temperature, rows whose stored value is 255 are excluded; every
                // other column keeps all rows in range.
                if (column.equals("logtanktemp")) {
                    query += " AND logtanktemp != ?";
                    args.add("255");
                }
                final Cursor rawQuery2 = sqLiteDatabase.rawQuery(query + " ORDER BY logtm ASC", args.toArray(new String[0]));
                if (rawQuery2.moveToFirst()) {
                    while (!rawQuery2.isAfterLast()) {
                        final long logTime = rawQuery2.getLong(1);
                        final double logValue = rawQuery2.getDouble(2);
                        // Double.MAX_VALUE marks a missing value
                        if (logValue != Double.MAX_VALUE) {
                            list.add(new TimedValue(logTime, logValue * factor));
                        }
                        else {
                            final int level = LogTags.level;
                        }
                        rawQuery2.moveToNext();
                    }
                }
                rawQuery2.close();
            }
        }
        catch (Exception ex) {
            final int level = LogTags.level;
        }
        return list;
    }
    
    /**
     * Gives the newest logtm stored for udid, or 0 when the device has no rows, logtm is absent or
     * the query throws.
     */
    public final long getLastLogTime(final String udid) {
        long lastTime = 0L;
        try {
            final SQLiteDatabase readableDatabase = this.getReadableDatabase();
            if (hasColumn(readableDatabase, "logdata", "logtm")) {
                final Cursor rawQuery = readableDatabase.rawQuery("SELECT logtm FROM logdata WHERE logudid = ? ORDER BY logtm DESC LIMIT 1", new String[] { udid });
                if (rawQuery.moveToFirst()) {
                    lastTime = rawQuery.getLong(0);
                }
                rawQuery.close();
            }
        }
        catch (Exception ex) {
            final int level = LogTags.level;
        }
        return lastTime;
    }
    
    /**
     * Returns one point per local day between from and to, stamped at local midnight. Only rows
     * whose logtm is an exact multiple of 60000 count. Each hour's average is sum/(count*1000);
     * for example, 60 readings summing to 120000 give 2.0, and 24 such hours make the day 48.0. An
     * hour whose readings are all NULL divides by a zero count, which SQLite yields as NULL, so
     * IFNULL makes that hour 0.
     */
    public final ArrayList getPowerHistory(final String udid, final long from, final long to) {
        final ArrayList<TimedValue> list = new ArrayList<TimedValue>();
        try {
            // daily sums of the hourly average power
            final Cursor rawQuery = this.getReadableDatabase().rawQuery("WITH pwr_avg AS ( SELECT logtm, IFNULL(sum(logpowerusage)/(count(logpowerusage) * 1000.0), 0) as 'power' FROM logdata WHERE logudid = ? AND logtm BETWEEN ? AND ? AND logtm % 60000 == 0 GROUP BY strftime('%Y-%m-%d %H', logtm/1000, 'unixepoch', 'localtime')) SELECT logtm, sum(power) from pwr_avg GROUP BY strftime('%Y-%m-%d', logtm/1000, 'unixepoch', 'localtime')", new String[] { udid, "" + from, "" + to });
            if (rawQuery.moveToFirst()) {
                while (!rawQuery.isAfterLast()) {
                    final long logtm = rawQuery.getLong(0);
                    // Uses a fresh Calendar in the default time zone for each row, matching the
                    // 'localtime' grouping in the query.
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(logtm);
                    // Every time field below the day is cleared. The outer
                    // logtm comes from an arbitrary row of the day group, so the point is moved to
                    // local midnight, matching the 'localtime' day grouping.
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    final long timeInMillis = calendar.getTimeInMillis();
                    // This is the sum over the day's hour groups from the WITH clause.
                    final double power = rawQuery.getDouble(1);
                    list.add(new TimedValue(timeInMillis, power));
                    rawQuery.moveToNext();
                }
            }
            rawQuery.close();
        }
        catch (Exception ex) {
            final int level = LogTags.level;
        }
        return list;
    }

    /**
     * Hourly average power (kW) between from and to, one point per local hour that has readings,
     * from the same whole-minute rows as getPowerHistory.
     */
    public final ArrayList getAveragePowerByHour(final String udid, final long from, final long to) {
        final ArrayList<TimedValue> list = new ArrayList<TimedValue>();
        try {
            // Unlike getPowerHistory, each point keeps min(logtm), the earliest whole-minute row
            // of its hour, rather than a truncated start. For example, readings at 10:05 and 10:06
            // give one point stamped 10:05, with nothing summed per day.
            final Cursor rawQuery = this.getReadableDatabase().rawQuery("SELECT min(logtm), IFNULL(sum(logpowerusage)/(count(logpowerusage) * 1000.0), 0) FROM logdata WHERE logudid = ? AND logtm BETWEEN ? AND ? AND logtm % 60000 == 0 GROUP BY strftime('%Y-%m-%d %H', logtm/1000, 'unixepoch', 'localtime') ORDER BY logtm", new String[] { udid, "" + from, "" + to });
            while (rawQuery.moveToNext()) {
                list.add(new TimedValue(rawQuery.getLong(0), rawQuery.getDouble(1)));
            }
            rawQuery.close();
        }
        catch (Exception ex) {
            final int level = LogTags.level;
        }
        return list;
    }

    /**
     * Returns the stored value for address, or -1 when no row exists, so a stored -1 reads the
     * same as a missing one.
     */
    public final int getRegisterValue(final int address) {
        final String query = SqlFormatter.concat("SELECT regval FROM regdata WHERE regaddr = ", address);
        final Cursor rawQuery = this.getReadableDatabase().rawQuery(query, null);
        final int value = rawQuery.moveToFirst() ? rawQuery.getInt(0) : -1;
        rawQuery.close();
        return value;
    }
    
    /**
     * Turns addresses into an IN list; for example, {3, 7} becomes "(3, 7)" through
     * Arrays.toString and the bracket swaps. It maps each address found to its regval, and absent
     * addresses get no entry. It returns null for an empty array or when no address has a row.
     */
    public final SparseIntArray getRegisterMap(final int[] addresses) {
        SparseIntArray sparseIntArray = null;
        if (addresses.length > 0) {
            final String query = "SELECT * FROM regdata WHERE regaddr IN " + Arrays.toString(addresses).replace('[', '(').replace(']', ')');
            final Cursor rawQuery = this.getReadableDatabase().rawQuery(query, null);
            if (rawQuery.moveToFirst() && rawQuery.getCount() > 0) {
                sparseIntArray = new SparseIntArray();
                final int addressIndex = rawQuery.getColumnIndex("regaddr");
                final int valueIndex = rawQuery.getColumnIndex("regval");
                // regaddr is UNIQUE, so the query returns no more rows than there are distinct
                // addresses, and the addresses.length cap never cuts a row.
                for (int i = 0; i < addresses.length && !rawQuery.isAfterLast(); ++i) {
                    sparseIntArray.put(rawQuery.getInt(addressIndex), rawQuery.getInt(valueIndex));
                    rawQuery.moveToNext();
                }
            }
            rawQuery.close();
        }
        return sparseIntArray;
    }

    /**
     * Because sysmac is UNIQUE, this equals the number of rows in systems; an empty table gives 0.
     */
    public final int countSystems() {
        final Cursor rawQuery = getReadableDatabase().rawQuery("SELECT COUNT(DISTINCT sysmac) FROM systems", null);
        final int count = rawQuery.moveToFirst() ? rawQuery.getInt(0) : 0;
        rawQuery.close();
        return count;
    }
    
    /**
     * Returns the value for key, or an empty string when no row has that key.
     */
    public final String getConfigValue(final String key) {
        String string = "";
        final Cursor rawQuery = this.getReadableDatabase().rawQuery("SELECT cfgval FROM cfgdata WHERE cfgkey = ?", new String[] { key });
        if (rawQuery.moveToFirst()) {
            string = rawQuery.getString(0);
        }
        rawQuery.close();
        return string;
    }
    
    /**
     * The REPLACE deletes any row with the same cfgkey and inserts a new one, so cfgid changes.
     * The result is false only when the insert returns -1.
     */
    public final boolean saveConfig(final String key, final String value) {
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("cfgkey", key);
        contentValues.put("cfgval", value);
        return writableDatabase.insertWithOnConflict("cfgdata", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) != -1L;
    }
    
    /**
     * Writes count address/value pairs, all stamped with time, in one transaction and returns how
     * many statements ran. It returns 0 without opening the database unless both arrays hold
     * exactly count entries. If a statement throws, the transaction is never marked successful, so
     * endTransaction rolls back every row of the batch.
     */
    public final int insertRegisterValues(final long time, final int[] addresses, final int[] values, int count) {
        int inserted = 0;
        if (addresses.length == count && values.length == count) {
            final SQLiteDatabase writableDatabase = this.getWritableDatabase();
            // Compiled once and reused for every pair, with only the bindings changing.
            final SQLiteStatement compileStatement = writableDatabase.compileStatement("INSERT OR REPLACE INTO regdata (regtm, regaddr, regval) VALUES(?, ?, ?)");
            writableDatabase.beginTransaction();
            try {
                while (inserted < count) {
                    compileStatement.clearBindings();
                    compileStatement.bindLong(1, time);
                    compileStatement.bindLong(2, addresses[inserted]);
                    compileStatement.bindLong(3, values[inserted]);
                    compileStatement.execute();
                    ++inserted;
                }
                writableDatabase.setTransactionSuccessful();
            }
            catch (Exception ex) {
                final int level = LogTags.level;
            }
            finally {
                writableDatabase.endTransaction();
            }
        }
        return inserted;
    }
    
    /**
     * Single-row form of insertRegisterValues: the REPLACE on regaddr keeps one row per address,
     * holding the latest time and value.
     */
    public final boolean saveRegister(final long time, final int address, final int value) {
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("regtm", time);
        contentValues.put("regaddr", address);
        contentValues.put("regval", value);
        return writableDatabase.insertWithOnConflict("regdata", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) != -1L;
    }

    /**
     * Opens reclaimv2.db at schema version 10, and SQLiteOpenHelper runs onUpgrade when an
     * existing file is at a lower version.
     */
    public ReclaimDbHelper(final Context context) {
        super(context, "reclaimv2.db", null, 10);
        this.context = context;
    }
    
    /**
     * Runs only when the database file is new. The four CREATE statements run in order, and a
     * throw is swallowed after the failing statement, so the tables after it are not created. The
     * UNIQUE clauses keep one row per regaddr, per cfgkey, per (logudid, logtm) pair and per
     * sysmac.
     */
    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("CREATE TABLE regdata (regid INTEGER PRIMARY KEY AUTOINCREMENT, regtm INTEGER NOT NULL, regaddr INTEGER NOT NULL, regval INTEGER NOT NULL, UNIQUE (regaddr) ON CONFLICT REPLACE);");
            sqLiteDatabase.execSQL("CREATE TABLE cfgdata (cfgid INTEGER PRIMARY KEY AUTOINCREMENT, cfgkey TEXT NOT NULL, cfgval TEXT NOT NULL, UNIQUE (cfgkey) ON CONFLICT REPLACE);");
            // Only logudid, logtm, logtanktemp and logcasetemp are NOT NULL; the other readings
            // may be NULL, which is what the IFNULL calls in the queries above deal with.
            sqLiteDatabase.execSQL("CREATE TABLE logdata (logid INTEGER PRIMARY KEY AUTOINCREMENT, logudid TEXT NOT NULL, logtm INTEGER NOT NULL, logtanktemp INTEGER NOT NULL, logcasetemp INTEGER NOT NULL, logoutlettemp INTEGER, loginlettemp INTEGER, logdischargetemp INTEGER, logsuctiontemp INTEGER, logevaporatortemp INTEGER, logambienttemp INTEGER, logcompressorspeed INTEGER, logwaterpumpspeed INTEGER, logfanmotorspeed INTEGER, logcompressortime INTEGER, logcompressorstarts INTEGER, loginputcurrent INTEGER, logpowerusage INTEGER, UNIQUE (logudid, logtm) ON CONFLICT REPLACE);");
            sqLiteDatabase.execSQL("CREATE TABLE systems (sysid INTEGER PRIMARY KEY AUTOINCREMENT, sysmac TEXT NOT NULL, sysname TEXT, sysmodel INTEGER DEFAULT 0, sysver TEXT, sysdesc TEXT, systankmodel INTEGER DEFAULT 0, UNIQUE (sysmac) ON CONFLICT REPLACE);");
        }
        catch (Exception ex) {
            final int level = LogTags.level;
        }
    }
    
    /**
     * Whatever oldVersion is, it only adds what is missing from systems and leaves the other
     * tables and their rows as they are.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        final int level = LogTags.level;
        try {
            if (sqLiteDatabase != null) {
                // Looks systems up in sqlite_master, where any count other than 1 is treated as
                // the table being absent.
                final Cursor rawQuery = sqLiteDatabase.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", "systems" });
                int tableCount = 0;
                if (rawQuery.moveToFirst()) {
                    tableCount = rawQuery.getInt(0);
                }
                rawQuery.close();
                if (tableCount != 1) {
                    sqLiteDatabase.execSQL("CREATE TABLE systems (sysid INTEGER PRIMARY KEY AUTOINCREMENT, sysmac TEXT NOT NULL, sysname TEXT, sysmodel INTEGER DEFAULT 0, sysver TEXT, sysdesc TEXT, systankmodel INTEGER DEFAULT 0, UNIQUE (sysmac) ON CONFLICT REPLACE);");
                }
            }
            else {
                sqLiteDatabase.execSQL("CREATE TABLE systems (sysid INTEGER PRIMARY KEY AUTOINCREMENT, sysmac TEXT NOT NULL, sysname TEXT, sysmodel INTEGER DEFAULT 0, sysver TEXT, sysdesc TEXT, systankmodel INTEGER DEFAULT 0, UNIQUE (sysmac) ON CONFLICT REPLACE);");
            }
            // This runs after the create step, so a table just created already has the column; an
            // older systems table gains it with default 0.
            if (!hasColumn(sqLiteDatabase, "systems", "systankmodel")) {
                sqLiteDatabase.execSQL("ALTER TABLE systems ADD COLUMN systankmodel INTEGER DEFAULT 0");
            }
        }
        catch (Exception ex) {
            final int level2 = LogTags.level;
        }
    }
}
