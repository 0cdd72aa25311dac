/*
 * Shows a camera preview that accepts only QR codes and turns a 17-character numeric payload into
 * a 12-hex-digit value guarded by a 2-hex-digit checksum. onCreate builds the layout, the scanner
 * view and its view finder. It also uses the stored system count to decide whether the tip is
 * shown and whether its switch is checked. onResume and onPause start and stop the camera along
 * with the activity. Each decode reaches handleResult, which hands QR text to handleScannedText.
 * An accepted value is saved to the config store, inserted as a system when the switch is checked,
 * and the camera is stopped before ActionRunnable(this, 1) is posted.
 */
package com.meltavex.au;

import me.dm7.barcodescanner.core.ViewFinderView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import common.ActionDialog;

import bindings.LayoutBinding;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.Helpers;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import app.devicecontrol.DeviceConstants;
import app.devicecontrol.LogTags;
import app.devicecontrol.ReclaimDbHelper;
import app.devicecontrol.ActionRunnable;
import app.ui.TaggedWrapper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;

import callbacks.ActionCallback;

import java.util.ArrayList;
import java.util.EnumMap;

import util.LibraryAccess;
import util.ViewUtils;

/**
 * Screen that scans a QR code with the camera, checks it against a checksum, stores the accepted
 * value and then posts ActionRunnable.
 */
public class ScanQRCodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public static final int ZERO;

    // Declare Variables
    public final String className = ScanQRCodeActivity.class.getCanonicalName();
    /**
     * Set once in onCreate; the menu, result and scan methods read tipSwitch and scannerFrame from
     * it, so they rely on onCreate having reached its end.
     */
    public LayoutBinding binding = null;

    /**
     * Torch state chosen in the menu; onResume reapplies it after the camera restarts, so the
     * choice survives pause and resume.
     */
    public boolean flashOn = false;

    /**
     * Created in onCreate and used by the menu, lifecycle and result methods, all of which assume
     * it is non-null.
     */
    public ZXingScannerView scannerView = null;
    /**
     * Store from ReclaimDbHelper.getInstance, used for the tip preference, the saved scan value
     * and the inserted system.
     */
    public ReclaimDbHelper prefs = null;

    static {
        ZERO = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int logLevel = LogTags.level;

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.activity_scan_qr_code, null, false);
        // missingId always holds the ID of the view being looked up, so when any lookup returns
        // null the exception at the end reports that view's resource name.
        int missingId = R.id.content_frame;
        FrameLayout scannerFrame = (FrameLayout) ViewBindings.findChildViewById(view, R.id.content_frame);
        if (scannerFrame != null) {
            missingId = R.id.tip_layout;
            LinearLayout tipLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.tip_layout);
            if (tipLayout != null) {
                missingId = R.id.tip_switch;
                SwitchCompat tipSwitch = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.tip_switch);
                if (tipSwitch != null) {
                    missingId = R.id.toolbar;
                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                    if (toolbar != null) {
                        missingId = R.id.tip_text;
                        AppCompatTextView tipText = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.tip_text);
                        if (tipText != null) {
                            // All five children were found; the cast requires the layout's top
                            // element to be a FrameLayout.
                            FrameLayout root = (FrameLayout) view;
                            binding = new LayoutBinding(root, scannerFrame, tipLayout, tipSwitch, toolbar, tipText);
                            setContentView(root);

                            setSupportActionBar(binding.toolbar);
                            ActionBar actionBar = getSupportActionBar();
                            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

                            // Start QR Scanning View
                            scannerView = new ZXingScannerView(this);
                            scannerView.setAutoFocus(true);
                            scannerView.setShouldScaleToFill(true);
                            scannerView.setLaserEnabled(true);
                            scannerView.setLaserColor(scannerView.getResources().getColor(R.color.scanner_laser));
                            scannerView.setBorderColor(scannerView.getResources().getColor(R.color.texts_icons));
                            scannerView.setMaskColor(scannerView.getResources().getColor(R.color.texts_icons_transp));
                            scannerView.setBorderStrokeWidth(scannerView.getResources().getInteger(R.integer.stroke_width));
                            scannerView.setBorderLineLength(scannerView.getResources().getInteger(R.integer.stroke_length));
                            scannerView.setIsBorderCornerRounded(false);
                            scannerView.setBorderCornerRadius(0);
                            scannerView.setSquareViewFinder(false);
                            scannerView.setAspectTolerance(0.1f);

                            // Configure View Finder
                            Context context = scannerView.getContext();

                            // A new ViewFinderView replaces the scanner's own: each value that
                            // LibraryAccess.get returns for scannerView and a field name is cast
                            // to int or boolean and applied to it, and LibraryAccess.set then
                            // stores the finder under mViewFinderView.
                            ViewFinderView viewFinderView = new ViewFinderView(context);
                            viewFinderView.setBorderColor((int) LibraryAccess.get(scannerView, "mBorderColor"));
                            viewFinderView.setLaserColor((int) LibraryAccess.get(scannerView, "mLaserColor"));
                            viewFinderView.setLaserEnabled((boolean) LibraryAccess.get(scannerView, "mIsLaserEnabled"));
                            viewFinderView.setBorderStrokeWidth((int) LibraryAccess.get(scannerView, "mBorderWidth"));
                            viewFinderView.setBorderLineLength((int) LibraryAccess.get(scannerView, "mBorderLength"));
                            viewFinderView.setMaskColor((int) LibraryAccess.get(scannerView, "mMaskColor"));
                            viewFinderView.setBorderCornerRounded((boolean) LibraryAccess.get(scannerView, "mRoundedCorner"));
                            viewFinderView.setBorderCornerRadius((int) LibraryAccess.get(scannerView, "mCornerRadius"));
                            viewFinderView.setSquareViewFinder((boolean) LibraryAccess.get(scannerView, "mSquaredFinder"));
                            viewFinderView.setViewFinderOffset(0);
                            LibraryAccess.set(scannerView, "mViewFinderView", viewFinderView);

                            // The POSSIBLE_FORMATS hint takes whatever getFormats returns at this
                            // point, before setFormats below narrows the list; a fresh
                            // MultiFormatReader is stored under mMultiFormatReader and read back
                            // to receive the hints.
                            EnumMap<DecodeHintType, Object> hintMap = new EnumMap<>(DecodeHintType.class);
                            hintMap.put(DecodeHintType.POSSIBLE_FORMATS, scannerView.getFormats());
                            LibraryAccess.set(scannerView, "mMultiFormatReader", new MultiFormatReader());
                            ((MultiFormatReader) LibraryAccess.get(scannerView, "mMultiFormatReader")).setHints(hintMap);

                            // Detect only QR Format
                            ArrayList<BarcodeFormat> formats = new ArrayList<>();
                            formats.add(BarcodeFormat.QR_CODE);
                            // After this only QR_CODE is requested, though handleResult still
                            // checks the format of each result.
                            scannerView.setFormats(formats);

                            // Show QR Scanning View
                            binding.scannerFrame.addView(scannerView);

                            // The tinted dismiss_tip drawable is placed at the left of the tip
                            // text, and the other three positions are cleared.
                            Drawable drawable = ViewUtils.getTintedDrawable(this, R.drawable.dismiss_tip, R.color.contrast);
                            binding.tipText
                                    .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                            // Tip visibility depends on the stored count
                            prefs = ReclaimDbHelper.getInstance(this);

                            // With fewer than 5 stored systems the switch is checked. The tip is
                            // then shown only when at least one system exists and the stored
                            // preference is not "true"; a stored "true" is rewritten as "false"
                            // and hides the tip this time. Example: 3 systems with no preference
                            // give a visible tip and a checked switch, 0 systems give a hidden tip
                            // and a checked switch, and 5 or more leave both off.
                            int systemCount = prefs.countSystems();
                            int tipVisibility = View.GONE;
                            boolean showTip = false;

                            if (systemCount < 5) {

                                String preference = prefs.getConfigValue(getString(R.string.SHOW_SCAN_QR_CODE_TIP));

                                if (preference != null && preference.equals("true")) {

                                    prefs.saveConfig(getString(R.string.SHOW_SCAN_QR_CODE_TIP), "false");
                                    tipVisibility = View.GONE;

                                } else if (systemCount > 0) {

                                    tipVisibility = View.VISIBLE;

                                } else {

                                    tipVisibility = View.GONE;
                                }

                                showTip = true;
                            }

                            // Update Switch
                            binding.tipSwitch.setChecked(showTip);

                            // Update Visibility
                            binding.tipLayout.setVisibility(tipVisibility);
                            // Reached only when every lookup succeeded, so the exception below is
                            // skipped.
                            return;
                        }
                    }
                }
            }
        }
        String resName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    /* Toolbar Menu Options Functions  */

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Up arrow: finishes with RESULT_CANCELED and an empty intent, so no scanned value is
        // returned this way.
        if (itemId == android.R.id.home) {
            // Back Arrow
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
            return true;

        } else if (itemId == R.id.toggle_flashlight) {
            // Toggle Light
            flashOn = !flashOn;

            // The title and icon show what the next tap will do: with the light on, the item
            // offers to turn it off and shows flash_off.
            int src;
            if (flashOn) {
                item.setTitle(R.string.turn_flashlight_off);
                src = R.drawable.flash_off;
            } else {
                item.setTitle(R.string.turn_flashlight_on);
                src = R.drawable.flash_on;
            }
            item.setIcon(src);
            // Acts on the running camera; onResume calls setFlash again after a restart.
            scannerView.setFlash(flashOn);
            return true;

        } else if (itemId == R.id.select_image) {
            // Show the image selection dialog
            ActionDialog dialog = ActionDialog.newInstance(
                    getString(R.string.select_qr_code_image),
                    R.drawable.photos,
                    getString(R.string.photo_permission_rationale),
                    R.drawable.contacts_description,
                    getString(R.string.action_grant),
                    2,
                    -1,
                    null,
                    false);
            // The listener is attached before show, so it is in place when the dialog appears.
            dialog.actionListener = new ActionCallback(12, this);
            dialog.show(getSupportFragmentManager(), null);
            return true;
        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan_qr_code, menu);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        int logLevel = LogTags.level;

        // Cleared each time the screen returns to the front.
        ViewUtils.isScanning = false;

        // The result handler is registered before startCamera so decodes reach handleResult, and
        // setFlash follows startCamera because it acts on the open camera. An exception skips the
        // remaining steps silently; for example, if startCamera throws, the flash stays unset.
        try {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
            scannerView.setFlash(flashOn);

        } catch (Exception e) {
            int errorLevel = LogTags.level;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        int logLevel = LogTags.level;

        // Releases the camera while paused, and onResume reopens it; a failure here is swallowed
        // so it does not escape onPause.
        try {
            scannerView.stopCamera();

        } catch (Exception e) {
            int errorLevel = LogTags.level;
        }
    }

    /**
     * Called by the scanner view with each decoded code. Only QR codes are checked; any other
     * format shows an error. A rejected code resumes the preview 2000 ms later.
     */
    @Override
    public final void handleResult(Result rawResult) {
        boolean handled;
        // A non-QR result counts as handled, so it gets the same delayed ActionRunnable(this, 0)
        // as rejected QR text.
        if (rawResult.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
            handled = handleScannedText(rawResult.getText());
        } else {
            ViewUtils.showMessage(this, R.string.scan_not_qr, R.drawable.ic_dialog_error);
            handled = true;
        }
        // handleScannedText returns true only on rejection, so an accepted code skips this post
        // and instead posts its own ActionRunnable(this, 1).
        if (handled) {
            new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(this, 0), 2000L);
        }
    }

    /**
     * Returns true when the text is rejected and false when it is accepted. The text must be
     * exactly 17 characters that parse as a long. Printed as hex, that number must be exactly 14
     * digits long: the first 12 form data, which must pass Helpers.isMac, and the last 2 are the
     * expected checksum.
     */
    public final boolean handleScannedText(String result) {

        String data = null;
        String macAddress = null;

        if (result != null && result.length() == 17) {
            try {
                long code = Long.parseLong(result);
                // %014x pads to 14 digits but never truncates, so only values 0 through
                // 72057594037927935 (2^56 − 1) pass the length check. A value such as
                // 80000000000000000 yields 15 digits, and a negative value, such as one with a
                // leading minus, yields 16.
                String hex = String.format("%014x", code);

                if (hex.length() == 14) {

                    data = hex.substring(0, 12);

                    if (Helpers.isMac(data)) {

                        // The checksum covers the characters of the 12-digit lowercase hex string
                        // from data.getBytes(), not the 6 bytes they spell. The last two hex
                        // digits give expectedCrc, in the range 0 to 255, which is compared with
                        // computeCrc under the first entry of DeviceConstants.crcPolynomials.
                        byte[] dataBytes = data.getBytes();
                        int expectedCrc = Integer.parseInt(hex.substring(12), 16);
                        int crc = new TaggedWrapper(DeviceConstants.crcPolynomials[0]).computeCrc(dataBytes);

                        if (crc == expectedCrc) {

                            // macAddress is set only when every check passes; any failure leaves
                            // it null.
                            macAddress = data;
                        }
                    }
                }
            } catch (Exception e) {
                // Parse errors, and anything else thrown by the checks, leave macAddress null, so
                // they are reported below as a rejected code.
                int logLevel = LogTags.level;
            }
        }

        boolean isError = false;

        if (macAddress == null || macAddress.isEmpty()) {

            ViewUtils.showMessage(this, R.string.no_qr_code_detected, R.drawable.error);
            isError = true;

        } else {

            ViewUtils.showMessage(this, R.string.scaned_qr_code, R.drawable.correct);
            // Every accepted value is stored under PREF_SCANED_QR_CODE. insertSystem, with an
            // empty second argument, runs only when the tip switch is checked, which onCreate does
            // when fewer than 5 systems are stored.
            prefs.saveConfig(getString(R.string.PREF_SCANED_QR_CODE), macAddress);

            if (binding.tipSwitch.isChecked()) {
                prefs.insertSystem(macAddress, "");
            }

            // The preview and camera are stopped before ActionRunnable runs on the main thread 2000 ms
            // later.
            scannerView.stopCameraPreview();
            scannerView.stopCamera();

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ActionRunnable(this, 1), 2000L);
        }

        return isError;
    }
}
