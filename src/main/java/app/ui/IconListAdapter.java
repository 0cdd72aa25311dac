/*
 * Supplies the rows of a list dialog: each string becomes a row from the base adapter's
 * dialog_list_item layout, restyled on every getView call with a tinted bullet on its left and a
 * text size read from resources.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltavex.au.R;
import util.ViewUtils;

public final class IconListAdapter extends ArrayAdapter
    {
    public final SamplesFragment host;
    
    public IconListAdapter(SamplesFragment fragment, Context context, String[] items)
        {
        super(context, R.layout.dialog_list_item, items);
        this.host = fragment;
        }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
        {
        SamplesFragment fragment = this.host;
        Drawable icon = ViewUtils.loadDrawable(fragment.activity, R.drawable.ic_list_bullet, R.color.icon_tint);
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view;
        Resources res = fragment.getResources();
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension because that call
        // already returns pixels.
        textView.setTextSize(0, res.getDimension(R.dimen.dialog_list_text_size));
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return view;
        }
    }
