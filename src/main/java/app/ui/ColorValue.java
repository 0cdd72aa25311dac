/*
 * Serves three unrelated roles depending on which constructor built it, and each method expects
 * the matching one. Built by parseColorResource, it holds a gradient Shader or a ColorStateList
 * read from a color XML resource, and isStatefulColor asks whether that list reacts to state.
 * Built by ChoiceClickListener, it receives the picked hour name in onNumberPicked and queues a
 * ModbusRequest on ExifEditFragment. Built with an ItemListAdapter, it receives a new system name
 * in onResult, sends it as a ModbusRequest, stores it in the systems table and refreshes the list.
 */
package app.ui;

import android.content.ContentValues;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Xml;
import android.widget.NumberPicker;

import androidx.core.content.res.ColorStateListInflaterCompat;
import androidx.core.content.res.TypedArrayUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.chart.history.ItemListAdapter;
import app.modbus.ByteCodec;
import app.modbus.ModbusRequest;
import app.res.attrs.AttrIds;
import app.ui.dialog.NumberPickedListener;
import app.ui.dialog.ResultListener;

public final class ColorValue implements NumberPickedListener, ResultListener
{
    /**
     * Holds the ChoiceClickListener, the ColorStateList or the ItemListAdapter, according to the
     * constructor; the listener methods cast it without checking.
     */
    public final Object holder;
    /**
     * Holds the field's text before picking, the gradient Shader, or a MAC string compared with
     * the selected system.
     */
    public final Object value;
    /**
     * The field index for the picker role, the default color of a selector, or the pager position
     * to refresh after a rename.
     */
    public int kind;

    public ColorValue(ChoiceClickListener holder, String value, int kind)
    {
        this.holder = holder;
        this.value = value;
        this.kind = kind;
    }

    /**
     * Skips to the first start tag and dispatches on its name: gradient builds a Shader, selector
     * inflates a ColorStateList, and any other tag, or a document with no start tag, throws
     * XmlPullParserException. The finally block closes the parser on every path, including the
     * throwing ones.
     */
    public static ColorValue parseColorResource(Resources resources,
                                                int id,
                                                Resources.Theme theme)
            throws IOException, XmlPullParserException
    {
        XmlResourceParser parser;
        TypedArray gradientAttrs;
        boolean hasCenterColor;

        parser = resources.getXml(id);
        try {
            final AttributeSet attrs = Xml.asAttributeSet(parser);

            int eventType;
            do {
                eventType = parser.next();
            } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);

            if (eventType != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }

            String name = parser.getName();

            switch (name) {
                case "gradient":
                    String gradientName = parser.getName();
                    if (!gradientName.equals("gradient")) {
                        throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag " + gradientName);
                    } else {
                        // All attributes of the gradient tag are read here and the TypedArray is
                        // recycled before the children are walked, because the item loop moves the
                        // parser past this tag.
                        gradientAttrs = TypedArrayUtils.obtainAttributes(resources, theme, attrs, AttrIds.colorAttrs);
                        GradientStops stops;
                        Shader shader;
                        float startX;
                        float startY;
                        float endX;
                        float endY;
                        float centerX;
                        float centerY;
                        int gradientType;
                        int startColor;
                        int centerColor;
                        int endColor;
                        int tileModeValue;
                        float gradientRadius;

                        // Presence is checked by attribute name, but the value is read by index into
                        // AttrIds.colorAttrs, so the two must refer to the same attribute. An absent
                        // attribute yields 0.
                        if(!TypedArrayUtils.hasAttribute(parser,"startX")) {
                            startX = 0;
                        }
                        else {
                            startX = gradientAttrs.getFloat(8, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"startY")) {
                            startY = 0;
                        }
                        else{
                            startY = gradientAttrs.getFloat(9, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"endX")) {
                            endX = 0;
                        }
                        else {
                            endX = gradientAttrs.getFloat(10, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"endY")) {
                            endY = 0;
                        }
                        else {
                            endY = gradientAttrs.getFloat(11, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"centerX")) {
                            centerX = 0;
                        }
                        else {
                            centerX = gradientAttrs.getFloat(3, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"centerY")) {
                            centerY = 0;
                        }
                        else {
                            centerY = gradientAttrs.getFloat(4, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"type")) {
                            gradientType = 0;
                        }
                        else {
                            gradientType = gradientAttrs.getInt(2,0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"startColor")) {
                            startColor = 0;
                        }
                        else{
                            startColor = gradientAttrs.getColor(0,0);
                        }

                        // Kept separately so the fallback below can choose between a two-color and
                        // a three-color gradient.
                        hasCenterColor = TypedArrayUtils.hasAttribute(parser,"centerColor");

                        if(!TypedArrayUtils.hasAttribute(parser,"centerColor")) {
                            centerColor = 0;
                        }
                        else {
                            centerColor = gradientAttrs.getColor(7, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"endColor")) {
                            endColor = 0;
                        }
                        else{
                            endColor = gradientAttrs.getColor(1,0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"tileMode")) {
                            tileModeValue = 0;
                        }
                        else {
                            tileModeValue = gradientAttrs.getInt(6, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"gradientRadius")) {
                            gradientRadius = 0;
                        }
                        else {
                            gradientRadius = gradientAttrs.getFloat(5, 0);
                        }

                        gradientAttrs.recycle();
                        // Children of gradient sit one level deeper. The loop ends at the closing
                        // gradient tag, where depth drops below innerDepth, or at the end of the
                        // document, and stops is null either way.
                        int innerDepth = parser.getDepth() + 1;
                        ArrayList<Integer> colorList = new ArrayList<>(20);
                        ArrayList<Float> offsetList = new ArrayList<>(20);

                        while (true) {
                            int event = parser.next();
                            if (event == XmlPullParser.END_DOCUMENT) {
                                stops = null;
                                break;
                            } else {
                                int depth = parser.getDepth();
                                if (depth < innerDepth && event == XmlPullParser.END_TAG) {
                                    stops = null;
                                    break;
                                } else {
                                    // Only item elements are read, each adding one color and one
                                    // offset in document order; other elements are passed over.
                                    if (event == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {
                                        TypedArray itemAttrs = TypedArrayUtils.obtainAttributes(resources, theme, attrs, AttrIds.fontAttrs);

                                        boolean hasColor = itemAttrs.hasValue(0); // color
                                        boolean hasOffset = itemAttrs.hasValue(1); // offset

                                        // An item missing either attribute aborts the whole parse.
                                        if (hasColor && hasOffset) {
                                            int color = itemAttrs.getColor(0, 0);
                                            float offset = itemAttrs.getFloat(1, 0);
                                            itemAttrs.recycle();
                                            colorList.add(color);
                                            offsetList.add(offset);
                                        } else {
                                            throw new XmlPullParserException(parser.getPositionDescription()
                                                    + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
                                        }
                                    }
                                }
                            }
                        }

                        // Explicit items take precedence; the start, center and end attributes are
                        // used only when no item was found, so a tag with just startColor and
                        // endColor gives a two-stop gradient.
                        if (colorList.size() > 0) {
                            stops = new GradientStops(colorList, offsetList);
                        }

                        if (stops == null) {
                            if (hasCenterColor) {
                                stops = new GradientStops(startColor, centerColor, endColor);
                            } else {
                                stops = new GradientStops(startColor, endColor);
                            }
                        }

                        // Type 1 makes a radial gradient, type 2 a sweep gradient, and any other
                        // value, including an absent type read as 0, a linear gradient from the
                        // start point to the end point.
                        switch (gradientType) {
                            case 1:
                                // A radius of zero, which is also what an absent attribute yields,
                                // is rejected along with negative values.
                                if (gradientRadius <= 0) {
                                    throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
                                } else {
                                    Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                                    // Tile mode 1 maps to REPEAT, 2 to MIRROR, and any other value
                                    // stays CLAMP.
                                    switch (tileModeValue) {
                                        case 2:
                                            tileMode = Shader.TileMode.MIRROR;
                                            break;
                                        case 1:
                                            tileMode = Shader.TileMode.REPEAT;
                                            break;
                                    }
                                    shader = new RadialGradient(
                                            centerX, centerY, gradientRadius,
                                            (int[]) stops.colors, (float[]) stops.positions, tileMode);
                                }
                                break;
                            case 2:
                                // A sweep gradient takes only the center and the stops, so
                                // tileMode and the start and end points have no effect here.
                                shader = new SweepGradient(centerX, centerY,
                                        (int[]) stops.colors, (float[]) stops.positions);
                                break;
                            default:
                                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                                switch (tileModeValue) {
                                    case 2:
                                        tileMode = Shader.TileMode.MIRROR;
                                        break;
                                    case 1:
                                        tileMode = Shader.TileMode.REPEAT;
                                        break;
                                }
                                shader = new LinearGradient(startX, startY, endX, endY,
                                        (int[]) stops.colors, (float[]) stops.positions, tileMode);
                                break;
                        }
                        // The shader goes in value and holder stays null, which isStatefulColor
                        // reads as not stateful.
                        return new ColorValue(shader, null, 0);
                    }
                case "selector":
                    // The list is inflated again from the resource id rather than from the open
                    // parser, and its default color is stored in kind.
                    ColorStateList colors = ColorStateListInflaterCompat.inflate(resources, id, theme);
                    return new ColorValue(null, colors, colors.getDefaultColor());
                default:
                    String message = parser.getPositionDescription()
                            + ": unsupported complex color tag " + name;
                    throw new XmlPullParserException(message);
            }
        } finally {
            parser.close();
        }
    }

    /**
     * True only for a selector result whose ColorStateList changes with state; a gradient result
     * holds a shader and gives false.
     */
    public boolean isStatefulColor()
    {
        Shader shader = (Shader)value;
        return (shader == null)
                && (holder != null) && ((ColorStateList)holder).isStateful();
    }

    @Override
    public void onNumberPicked(NumberPicker picker, String text)
    {
        String[] hourNames;
        int register;
        ExifEditFragment fragment; 
        
        if (text != null) {
            fragment = ((ChoiceClickListener)holder).host;
            hourNames = fragment.hourNames;
            if (hourNames != null && hourNames.length > 0 
                && !text.equals((String)value) ) {
                // For example, a pick at index 3 is sent as 0x0300, which is 768.
                register = -1;
                int i;
                // Linear search; if names repeat, the first match wins.
                for (i = 0; i < fragment.hourNames.length; i++) {
                    if (fragment.hourNames[i].equals(text)) {
                        break;
                    }
                }
                if (i >= fragment.hourNames.length) {
                    i = -1;
                }
                
                // The register depends on currentMode, and for modes 6 and 7 also on whether kind,
                // the field index, is 1; any other mode leaves register at -1 and nothing is sent.
                if (i != -1) {
                    if (fragment.currentMode == 6) {
                        register = (kind == 1) ? 0xa00d : 0xa00b;
                    }
                    else if (fragment.currentMode == 7) {
                        register = (kind == 1) ? 0xa01f : 0xa010;
                    }
                    else if (fragment.currentMode == 8) {        
                        register = 0xa014;        
                    }
                    else if (fragment.currentMode == 10) {
                        register = 0xa02d;                
                    }
                    
                    if (register != -1) {                        
                        // the chosen index goes in the high byte
                        int[] values = new int[1];
                        values[0] = i << 8;
                        fragment.addPendingItem(new ModbusRequest(values, register));
                    }
                } 
            }
        }        
    }

    @Override
    public void onResult(String result)
    {
        String argValue;
        SystemListFragment host;
        int[] regs;

        if(result != null && !result.isEmpty()
                && (host = ((ItemListAdapter)holder).host) != null
                && host.database != null
                && android.support.v4.media.session.Helpers.isMac(argValue = (String)value)
                && argValue.equals(host.selectedMac)
                && (regs = ByteCodec.encode(result)) != null && regs.length > 0
                && host.addItem(new ModbusRequest(regs, 0xffd0))) {
            SQLiteDatabase db = host.database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sysname", result);
            // Every row of systems whose sysmac equals the MAC gets the new sysname.
            db.update("systems", values, "sysmac = ?", new String[]{argValue});
            // The list item at position kind is refreshed only while both the binding and the
            // pager adapter exist.
            if (host.binding != null && host.pagerAdapter != null) {
                host.pagerAdapter.notifyItemChanged(kind);
            }
            // Schedules a DelayedAction for the host on the main thread two seconds later.
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(host,
                    0), 2000);
        }
    }

    /**
     * Used by parseColorResource: a gradient gives (shader, null, 0) and a selector gives (null,
     * list, default color).
     */
    public ColorValue(Shader value, ColorStateList holder, int kind)
    {
        this.value = value;
        this.holder = holder;
        this.kind = kind;
    }

    /**
     * Rename role: value carries the system's MAC string and kind its position in the pager.
     */
    public ColorValue(ItemListAdapter holder, int kind, String value)
    {
        this.holder = holder;
        this.kind = kind;
        this.value = value;
    }
}
