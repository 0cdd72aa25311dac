/*
 * Unlike the other bindings here, this one has no constructor and its fields are not final, so
 * each field stays null until its code assigns it. Readers must not use a field before it is
 * filled.
 */
package bindings;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * Views of one system card (layout item_system), filled in by ItemListAdapter.
 */
public final class ViewBindingHolder {
    public LinearLayoutCompat root;
    public AppCompatButton button;
    public AppCompatImageView refreshIcon;
    public AppCompatImageView icon;
    public AppCompatTextView subName;
    public AppCompatTextView titleDate;
    public AppCompatTextView titleVersion;
    public AppCompatTextView msgSendValue;
    public AppCompatTextView numberValue;
    public AppCompatTextView productValue;
    public AppCompatTextView versionValue;
    public AppCompatTextView voltageValue;
}
