/*
 * Sends Wi-Fi credentials to devices by running an EsptouchAsyncTask. onCreate looks up every
 * view, failing with a NullPointerException that names the first one missing. It then either asks
 * for fine location (Android 9 and later, when not granted) or registers the Wi-Fi state receiver
 * at once; a later grant registers it from the permission result. Confirm turns the SSID, BSSID,
 * password, device count and mode into byte arrays and starts a new task, cancelling any earlier
 * one. onDestroy cancels the task, unregisters the receiver if it was registered and sets
 * destroyed.
 */
package com.meltavex.au;

import util.ViewUtils;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import views.ViewFinder;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

import ui.WifiStateReceiver;

import callbacks.RefreshCallback;

import app.devicecontrol.EsptouchAsyncTask;
import app.devicecontrol.LogTags;

import databinding.EsptouchBinding;

public class EsptouchActivity extends AppCompatActivity implements View.OnClickListener
{
  public static final int DEFAULT_VALUE = 0;

  /**
   * Stays null unless onCreate found every view, so onClick and resetViews check it first.
   */
  public EsptouchBinding binding = null;
  /**
   * Must hold colon-separated hex octets when confirm is pressed. onClick splits it on ':' and
   * parses each part in base 16.
   */
  public String bssid = null;
  /**
   * At most one task is kept; confirm cancels the old one before replacing it, and onDestroy
   * cancels it and clears the field.
   */
  public EsptouchAsyncTask task = null;
  /* Is receiver registered, needed for unregistering on UI dismiss. */
  public boolean receiverRegistered = false;
  /* If the view is currently destroyed, needed to ignore the callbacks from the permission handler. */
  public boolean destroyed = false;

  public final RefreshCallback refreshCallback = new RefreshCallback(10, this);
  public final WifiStateReceiver stateReceiver = new WifiStateReceiver(1, this);

  /**
   * Puts the screen into its no-Wi-Fi state: no SSID, no details, password disabled, status shown
   * and confirm hidden.
   */
  public final void resetViews()
  {
    if (this.binding != null)
    {
      this.binding.ssidText.setText("");
      // Clearing the tag matters because confirm prefers the tag's bytes over the text, so stale
      // bytes would otherwise be sent.
      this.binding.ssidText.setTag(null);
      this.binding.detailsText.setText("");
      this.binding.detailsPanel.setVisibility(View.GONE);
      this.binding.passwordEdit.setEnabled(false);
      this.binding.statusText.setText(R.string.esptouch_status_no_wifi);
      this.binding.statusText.setVisibility(View.VISIBLE);
      this.binding.confirmButton.setVisibility(View.GONE);
    }
  }

  public final void registerWifiReceiver()
  {
    // From Android 9, Wi-Fi connection details need location access, so changes of the location
    // providers are listened for too.
    IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
    {
      filter.addAction("android.location.PROVIDERS_CHANGED");
    }

    this.registerReceiver(this.stateReceiver, filter);
    // onDestroy reads this flag, because unregistering a receiver that was never registered throws
    // IllegalArgumentException.
    this.receiverRegistered = true;
  }

  @Override
  public void onClick(View view)
  {
    // Clicks that arrive before the binding exists are ignored.
    if (this.binding == null)
    {
      return;
    }

    if (view == this.binding.confirmButton)
    {
      if (this.binding == null || this.binding.passwordEdit.getText() == null)
      {
        return;
      }

      String ssid = this.binding.ssidText.getText().toString();
      String password = this.binding.passwordEdit.getText().toString();
      String bssidText = this.bssid;
      Object ssidRawData = this.binding.ssidText.getTag();
      // A tag, when set, holds the SSID as bytes and wins over the shown text; without one, the
      // text goes through ViewUtils.toBytes.
      byte[] ssidBytes = (ssidRawData == null ?  ViewUtils.toBytes(ssid) : (byte[])ssidRawData);
      byte[] passwordBytes = ViewUtils.toBytes(password);
      // Example: "aa:bb:cc:00:11:22" gives six bytes, and "aa" parses to 170, which the cast
      // stores as -86. A part that is not hex makes parseInt throw NumberFormatException.
      String[] bssidParts = bssidText.split(":");
      byte[] bssidBytes = new byte[bssidParts.length];

      for (int i = 0; i < bssidParts.length; i++)
      {
        bssidBytes[i] = (byte)Integer.parseInt(bssidParts[i], 16);
      }

      byte[] deviceCountData = "1".getBytes();
      // Mode position 0 sends 1; every other position sends 0.
      byte broadcast = (byte)((this.binding.modeGroup.getPosition() == 0) ? 1 : 0);
      byte[] broadcastData = new byte[]{ broadcast };
      EsptouchAsyncTask t = this.task;

      // Cancelling first keeps only one task running at a time.
      if (t != null)
      {
        t.cancelTask();
      }

      t = new EsptouchAsyncTask(this);
      this.task = t;

      // The five arrays reach the task by position, so their order is part of what the task reads.
      byte[][] taskInput = new byte[][]{
        ssidBytes,
        bssidBytes,
        passwordBytes, deviceCountData, broadcastData
      };

      t.execute(taskInput);
    }
    else if (view == this.binding.detailsToggle)
    {
      if (this.binding.detailsPanel.getVisibility() == View.VISIBLE)
      {
        this.binding.detailsPanel.setVisibility(View.GONE);
      }
      else
      {
        // The details panel is not opened while there is no detail text.
        if (this.binding.detailsText.getText().length() <= 0)
        {
          return;
        }

        this.binding.detailsPanel.setVisibility(View.VISIBLE);
      }
    }
    else if (view == this.binding.passwordToggle)
    {
      // The content description doubles as the toggle's state: while it reads "show password", the
      // password is hidden and this click reveals it.
      if (this.binding.passwordToggle.getContentDescription().toString().equals(getString(R.string.content_desc_show_password)))
      {
        this.binding.passwordToggle.setImageResource(R.drawable.ic_visibility_off);
        this.binding.passwordToggle.setContentDescription(this.getString(R.string.content_desc_hide_password));
        this.binding.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      }
      else
      {
        this.binding.passwordToggle.setImageResource(R.drawable.ic_visibility);
        this.binding.passwordToggle.setContentDescription(getString(R.string.content_desc_show_password));
        this.binding.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
      }

      AppCompatEditText passwordField = this.binding.passwordEdit;
      // Moves the cursor back to the end of the password after the transformation change.
      passwordField.setSelection(passwordField.length());
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Reading this field makes sure LogTags is initialized.
    int logLevel = LogTags.level;

    // Inflated without a parent, because setContentView attaches it below.
    View root = this.getLayoutInflater().inflate(R.layout.activity_esptouch, null, false);
    // Holds the ID of the lookup under way, so the exception at the end names the first view that
    // was not found.
    int id;

    id = R.id.esptouch_confirm;

    {
      // Each lookup runs only if every earlier one succeeded; any null drops out of the nesting to
      // the throw below.
      AppCompatButton confirmButton = (AppCompatButton) ViewFinder.findChildViewById(root, id);

      if (confirmButton != null)
      {
        id = R.id.esptouch_password;
        AppCompatEditText passwordEdit = (AppCompatEditText) ViewFinder.findChildViewById(root, id);

        if (passwordEdit != null)
        {
          id = R.id.esptouch_details_toggle;
          AppCompatImageButton detailsToggle = (AppCompatImageButton) ViewFinder.findChildViewById(root, id);

          if (detailsToggle != null)
          {
            id = R.id.esptouch_password_toggle;
            AppCompatImageButton passwordToggle = (AppCompatImageButton) ViewFinder.findChildViewById(root, id);

            if (passwordToggle != null)
            {

              id = R.id.esptouch_details_panel;
              LinearLayoutCompat detailsPanel = (LinearLayoutCompat) ViewFinder.findChildViewById(root, id);

              if (detailsPanel != null)
              {
                id = R.id.esptouch_mode;
                SegmentedButtonGroup modeGroup = (SegmentedButtonGroup) ViewFinder.findChildViewById(root, id);

                if (modeGroup != null)
                {
                  id = R.id.esptouch_ssid;
                  AppCompatTextView ssidText = (AppCompatTextView) ViewFinder.findChildViewById(root, id);

                  if (ssidText != null)
                  {
                    id = R.id.esptouch_details;
                    AppCompatTextView detailsText = (AppCompatTextView) ViewFinder.findChildViewById(root, id);

                    if (detailsText != null)
                    {

                      id = R.id.esptouch_status;
                      AppCompatTextView statusText = (AppCompatTextView) ViewFinder.findChildViewById(root, id);

                      if (statusText != null)
                      {
                        this.binding = new EsptouchBinding((NestedScrollView)root, confirmButton, passwordEdit, detailsToggle, passwordToggle,
                          detailsPanel, modeGroup,
                          ssidText,
                          detailsText, statusText);

                        // The binding is built before the content is set and the listeners are
                        // attached, so onClick never sees it null once views can be clicked.
                        this.setContentView(root);

                        int color = ContextCompat.getColor(this, R.color.primary_dark_3);
                        ViewUtils.setStatusBarColor(this.getWindow(), color, false);
                        this.binding.detailsToggle.setOnClickListener(this);
                        this.binding.passwordToggle.setOnClickListener(this);
                        int buttonBackground = ContextCompat.getColor(this, R.color.colorAccent);
                        ViewUtils.setTintedIcon(this.binding.confirmButton,
                                R.drawable.dialog_button_background, buttonBackground);
                        this.binding.confirmButton.setOnClickListener(this);
                        // Starts in the no-Wi-Fi state until the receiver reports otherwise.
                        this.resetViews();
                        ActionBar actionBar = this.getSupportActionBar();

                        if (actionBar != null)
                        {
                          actionBar.setDisplayHomeAsUpEnabled(true);
                        }

                        // Below Android 9, or with the grant already held, the receiver is
                        // registered at once; otherwise request code 1 is checked in
                        // onRequestPermissionsResult.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED))
                        {
                          String[] permissions =  new String[]{ Manifest.permission.ACCESS_FINE_LOCATION };
                          ActivityCompat.requestPermissions(this, permissions, 1);
                        }
                        else
                        {
                          this.registerWifiReceiver();
                        }

                        // Returning here skips the throw below, which is reached only when a view
                        // is missing.
                        return;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    // Example: if R.id.esptouch_mode is missing, id still holds it, and the message names that
    // resource.
    String resourceName = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: " + resourceName);
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // Reading this field makes sure LogTags is initialized.
    int logLevel = LogTags.level;
    // Clears the shared inBackground flag each time this screen comes to the front.
    ViewUtils.inBackground = false;
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    // Reading this field makes sure LogTags is initialized.
    int logLevel = LogTags.level;

    EsptouchAsyncTask t = this.task;

    if (t != null)
    {
      // Cancelling here stops the task from going on after the screen is gone.
      t.cancelTask();
      this.task = null;
    }

    if (this.receiverRegistered)
    {
      this.unregisterReceiver(this.stateReceiver);
    }

    // Set last, so that a permission result arriving after destruction does not register the
    // receiver again.
    this.destroyed = true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    // Every menu item, the up arrow included, acts as the back button.
    getOnBackPressedDispatcher().onBackPressed();
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Only a grant of request 1 registers the receiver; a denial leaves the screen as resetViews
    // left it.
    if ((requestCode == 1) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    {
      /* Once location access is granted, register the broadcast receiver for WiFi state changes,
         unless the activity has already been destroyed. */

      if (!this.destroyed)
      {
        this.registerWifiReceiver();
      }
    }

    // The superclass is called for every request code, whether or not it was handled here.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
