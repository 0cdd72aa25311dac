package com.meltavex.au;

import listeners.PermissionResultCallback;

import app.ui.dialog.ClickHandler;

import utils.ViewUtils;

import android.os.Bundle;
import android.support.v4.media.session.a_2;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.c;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.H_2;

import base.BaseActivity;

import views.ViewLookup;

import resources.ResourceUtils;

/**
 * Screen with a single button whose click goes to ClickHandler; a result launcher is registered
 * alongside it.
 */
public class WifiManagerActivity extends BaseActivity {

    public static final int ZERO;

    public c requestLauncher = null;

    static {
        ZERO = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.activity_wifi_manager, null, false);
        AppCompatButton button = (AppCompatButton) ViewLookup.findChildViewById(view, R.id.allow_access_location);
        // The layout must contain allow_access_location, or onCreate throws with that ID's name.
        if (button == null) {
            int resId = R.id.allow_access_location;
            String resName = view.getResources().getResourceName(resId);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }

        NestedScrollView coordinatorLayout = (NestedScrollView) view;
        setContentView(coordinatorLayout);

        int color = ResourceUtils.getColor(this, R.color.primary_dark_3);
        ViewUtils.setStatusBarColor(getWindow(), color, false);

        a_2 actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.i0(true);

        AppCompatButton fab = button;

        int icon = R.drawable.floating_action_green;
        int fabColor = ResourceUtils.getColor(this, R.color.gradient_end);
        ViewUtils.setTintedIcon(fab, icon, fabColor);

        // Result launchers must be registered before the activity reaches STARTED, so this stays
        // in onCreate, ahead of the click listener.
        requestLauncher = registerForActivityResult(new H_2(2), new PermissionResultCallback(this));

        AppCompatButton fab2 = button;
        fab2.setOnClickListener(new ClickHandler(7, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item acts as Back.
        getBackDispatcher().onBackPressed();
        return true;
    }
}
