/*
 * Shows a scrollable screen with one required button, allow_access_location. onCreate tints the
 * button, registers an activity-result launcher whose results go to PermissionResultCallback, and
 * attaches ClickHandler(7, this) as the button's listener. Every menu item performs back
 * navigation.
 */
package com.meltavex.au;

import listeners.PermissionResultCallback;

import app.ui.dialog.ClickHandler;

import util.ViewUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

public class WifiManagerActivity extends AppCompatActivity {

    public static final int ZERO;

    /**
     * Assigned in onCreate with StartActivityForResult, since activity-result launchers must be
     * registered before the activity is started.
     */
    public ActivityResultLauncher requestLauncher = null;

    static {
        ZERO = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.activity_wifi_manager, null, false);
        AppCompatButton button = (AppCompatButton) ViewBindings.findChildViewById(view, R.id.allow_access_location);
        // The button is the only view checked; without it onCreate throws, giving the button's
        // resource name.
        if (button == null) {
            int resId = R.id.allow_access_location;
            String resName = view.getResources().getResourceName(resId);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        // The cast requires the layout's top element to be a NestedScrollView.
        NestedScrollView root = (NestedScrollView) view;
        setContentView(root);

        int color = ContextCompat.getColor(this, R.color.primary_dark_3);
        ViewUtils.setStatusBarColor(getWindow(), color, false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        int icon = R.drawable.floating_action_green;
        int fabColor = ContextCompat.getColor(this, R.color.gradient_end);
        // The floating_action_green icon is tinted with the gradient_end colour before being set
        // on the button.
        ViewUtils.setTintedIcon(button, icon, fabColor);

        requestLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PermissionResultCallback(this));

        button.setOnClickListener(new ClickHandler(7, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every item, not only home, goes to the back dispatcher, and true marks the item as
        // handled.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
