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

/**
 * One class serves three roles, chosen by constructor: a complex color (a gradient shader, or a
 * selector color list), the mode-picker callback for ChoiceClickListener, and the rename callback
 * for ItemListAdapter. holder and value are plain Objects that each role casts back to its own
 * type, so an instance used by another role's method throws ClassCastException.
 */
public final class ColorValue implements NumberPickedListener, ResultListener
{
    public final Object holder;
    public final Object value;
    /**
     * For a selector color this is its default color, and for a gradient 0. For the mode picker it
     * is the tapped field's tag index. For a rename it is the adapter position to refresh.
     */
    public int kind;

    public ColorValue(ChoiceClickListener holder, String value, int kind)
    {
        this.holder = holder;
        this.value = value;
        this.kind = kind;
    }

    /**
     * Only a <gradient> or <selector> root is accepted; any other root tag throws. A gradient
     * yields value = shader and holder = null. A selector yields value = null and holder = the
     * color list.
     */
    public static ColorValue parseColorResource(Resources r,
                                                int id,
                                                Resources.Theme theme)
            throws IOException, XmlPullParserException
    {
        XmlResourceParser parser;
        TypedArray a;
        boolean hasCenterColor;

        parser = r.getXml(id);
        try {
            final AttributeSet attrs = Xml.asAttributeSet(parser);

            int type2;
            // Skips everything before the root element; a document with no element throws.
            do {
                type2 = parser.next();
            } while (type2 != XmlPullParser.START_TAG && type2 != XmlPullParser.END_DOCUMENT);

            if (type2 != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }

            String name = parser.getName();

            switch (name) {
                case "gradient":
                    String gradientName = parser.getName();
                    if (!gradientName.equals("gradient")) {
                        throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag " + gradientName);
                    } else {
                        a = TypedArrayUtils.obtainAttributes(r, theme, attrs, AttrIds.colorAttrs);
                        GradientStops temporary_var;
                        Shader shader;
                        float particalAttr;
                        float particalAttr2;
                        float particalAttr3;
                        float particalAttr4;
                        float particalAttr5;
                        float particalAttr6;
                        int particalAttri;
                        int particalAttri2;
                        int particalAttri3;
                        int particalAttri4;
                        int particalAttri5;
                        float particalAttr7;

                        // Presence is checked by attribute name, but the value is read by index into
                        // AttrIds.colorAttrs, so the two must refer to the same attribute. An absent
                        // attribute yields 0.
                        if(!TypedArrayUtils.hasAttribute(parser,"startX")) {
                            particalAttr = 0;
                        }
                        else {
                            particalAttr = a.getFloat(8, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"startY")) {
                            particalAttr2 = 0;
                        }
                        else{
                            particalAttr2 = a.getFloat(9, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"endX")) {
                            particalAttr3 = 0;
                        }
                        else {
                            particalAttr3 = a.getFloat(10, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"endY")) {
                            particalAttr4 = 0;
                        }
                        else {
                            particalAttr4 = a.getFloat(11, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"centerX")) {
                            particalAttr5 = 0;
                        }
                        else {
                            particalAttr5 = a.getFloat(3, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"centerY")) {
                            particalAttr6 = 0;
                        }
                        else {
                            particalAttr6 = a.getFloat(4, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"type")) {
                            particalAttri = 0;
                        }
                        else {
                            particalAttri = a.getInt(2,0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"startColor")) {
                            particalAttri2 = 0;
                        }
                        else{
                            particalAttri2 = a.getColor(0,0);
                        }

                        // Whether centerColor is written, not its value, picks the three-color
                        // fallback. A center color of 0 is still a real color.
                        hasCenterColor = TypedArrayUtils.hasAttribute(parser,"centerColor");

                        if(!TypedArrayUtils.hasAttribute(parser,"centerColor")) {
                            particalAttri3 = 0;
                        }
                        else {
                            particalAttri3 = a.getColor(7, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"endColor")) {
                            particalAttri4 = 0;
                        }
                        else{
                            particalAttri4 = a.getColor(1,0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"tileMode")) {
                            particalAttri5 = 0;
                        }
                        else {
                            particalAttri5 = a.getInt(6, 0);
                        }

                        if(!TypedArrayUtils.hasAttribute(parser,"gradientRadius")) {
                            particalAttr7 = 0;
                        }
                        else {
                            particalAttr7 = a.getFloat(5, 0);
                        }

                        // Recycled before the child walk, which obtains its own typed arrays.
                        a.recycle();
                        // Only direct children of <gradient> are read. The walk stops at the
                        // gradient's closing tag or at end of document.
                        int innerDepth = parser.getDepth() + 1;
                        ArrayList<Integer> colorList = new ArrayList<>(20);
                        ArrayList<Float> offsetList = new ArrayList<>(20);

                        while (true) {
                            int depth = parser.next();
                            if (depth == XmlPullParser.END_DOCUMENT) {
                                temporary_var = null;
                                break;
                            } else {
                                int outerDepth = parser.getDepth();
                                if (outerDepth < innerDepth && depth == XmlPullParser.END_TAG) {
                                    temporary_var = null;
                                    break;
                                } else {
                                    // Children not named "item" are ignored; an <item> missing either
                                    // color or offset aborts the whole parse.
                                    if (depth == XmlPullParser.START_TAG && outerDepth <= innerDepth && parser.getName().equals("item")) {
                                        TypedArray colorO = TypedArrayUtils.obtainAttributes(r, theme, attrs, AttrIds.fontAttrs);

                                        boolean hasColor = colorO.hasValue(0); // color
                                        boolean hasOffset = colorO.hasValue(1); // offset

                                        if (hasColor && hasOffset) {
                                            int color = colorO.getColor(0, 0);
                                            float offset = colorO.getFloat(1, 0);
                                            colorO.recycle();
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

                        // Any valid <item> replaces startColor, centerColor and endColor completely.
                        if (colorList.size() > 0) {
                            temporary_var = new GradientStops(colorList, offsetList);
                        }

                        if (temporary_var == null) {
                            if (hasCenterColor) {
                                temporary_var = new GradientStops(particalAttri2, particalAttri3, particalAttri4);
                            } else {
                                temporary_var = new GradientStops(particalAttri2, particalAttri4);
                            }
                        }

                        // type 1 is radial, 2 is sweep, and 0 or any other value is linear. tileMode 1
                        // is REPEAT, 2 is MIRROR, and anything else is CLAMP. Sweep has no tile mode.
                        switch (particalAttri) {
                            case 1:
                                // A missing gradientRadius reads as 0, so a radial gradient without it
                                // always throws.
                                if (particalAttr7 <= 0) {
                                    throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
                                } else {
                                    Shader.TileMode tileMode1 = Shader.TileMode.CLAMP;
                                    switch (particalAttri5) {
                                        case 2:
                                            tileMode1 = Shader.TileMode.MIRROR;
                                            break;
                                        case 1:
                                            tileMode1 = Shader.TileMode.REPEAT;
                                            break;
                                    }
                                    shader = new RadialGradient(
                                            particalAttr5, particalAttr6, particalAttr7,
                                            (int[]) temporary_var.colors, (float[]) temporary_var.positions, tileMode1);
                                }
                                break;
                            case 2:
                                shader = new SweepGradient(particalAttr5, particalAttr6,
                                        (int[]) temporary_var.colors, (float[]) temporary_var.positions);
                                break;
                            default:
                                Shader.TileMode tileMode1 = Shader.TileMode.CLAMP;
                                switch (particalAttri5) {
                                    case 2:
                                        tileMode1 = Shader.TileMode.MIRROR;
                                        break;
                                    case 1:
                                        tileMode1 = Shader.TileMode.REPEAT;
                                        break;
                                }
                                shader = new LinearGradient(particalAttr, particalAttr2, particalAttr3, particalAttr4,
                                        (int[]) temporary_var.colors, (float[]) temporary_var.positions, tileMode1);
                                break;
                        }
                        return new ColorValue(shader, null, 0);
                    }
                case "selector":
                    ColorStateList colors = ColorStateListInflaterCompat.inflate(r, id, theme);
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
     * A gradient value is never stateful. A selector value is stateful only when its list holds
     * state-specific colors.
     */
    public boolean isStatefulColor()
    {
        Shader shader = (Shader)value;
        return (shader == null)
                && (holder != null) && ((ColorStateList)holder).isStateful();
    }

    /**
     * Nothing is queued when text is null, equals the current value, no mode names exist, or text
     * matches no name.
     */
    @Override
    public void onNumberPicked(NumberPicker picker, String text)
    {
        String[] modeNames;
        int code;
        ExifEditFragment fragment; 
        
        if (text != null) {
            fragment = ((ChoiceClickListener)holder).host;
            modeNames = fragment.modeNames;
            if (modeNames != null && modeNames.length > 0 
                && !text.equals((String)value) ) {
                code = -1;
                int i;
                for (i = 0; i < fragment.modeNames.length; i++) {
                    if (fragment.modeNames[i].equals(text)) {
                        break;
                    }
                }
                // When the loop finishes without a match, i equals the array length and becomes -1
                // here.
                if (i >= fragment.modeNames.length) {
                    i = -1;
                }
                
                // The register depends on currentMode. For modes 6 and 7 it also depends on
                // whether kind (the field tag) is 1. Modes other than 6, 7, 8 and 10 queue
                // nothing.
                if (i != -1) {
                    if (fragment.currentMode == 6) {
                        code = (kind == 1) ? 0xa00d : 0xa00b;
                    }
                    else if (fragment.currentMode == 7) {
                        code = (kind == 1) ? 0xa01f : 0xa010;
                    }
                    else if (fragment.currentMode == 8) {        
                        code = 0xa014;        
                    }
                    else if (fragment.currentMode == 10) {
                        code = 0xa02d;                
                    }
                    
                    if (code != -1) {                        
                        // the chosen index goes in the high byte
                        int[] r = new int[1];
                        // For example, index 3 gives 3 << 8 = 0x0300 (768), with the low byte left
                        // 0.
                        r[0] = i << 8;
                        fragment.addPendingItem(new ModbusRequest(r, code));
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

        // Conditions run left to right and assign host, argValue and regs as they go. The row is
        // rewritten only after addItem has accepted the request.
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
            // The name is stored against the row whose sysmac equals the selected MAC.
            db.update("systems", values, "sysmac = ?", new String[]{argValue});
            if (host.binding != null && host.pagerAdapter != null) {
                // Only the row at position kind is redrawn, and only while the view is bound.
                host.pagerAdapter.notifyItemChanged(kind);
            }
            // Posted to the main looper, so the follow-up runs on the UI thread 2000 ms later
            // whichever thread called this.
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(host,
                    0), 2000);
        }
    }

    public ColorValue(Shader value, ColorStateList holder, int kind)
    {
        this.value = value;
        this.holder = holder;
        this.kind = kind;
    }

    public ColorValue(ItemListAdapter holder, int kind, String value)
    {
        this.holder = holder;
        this.kind = kind;
        this.value = value;
    }
}
