package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.Helpers;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import app.ui.dialog.TextInputDialogFragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.devicecontrol.ClientListener;
import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.ReclaimDbHelper;
import databinding.SamplesBinding;
import views.ViewFinder;
import app.modbus.ByteCodec;
import app.modbus.ModbusRequest;
import app.modbus.VersionInfo;
import util.ViewUtils;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows the connected pod's model, build, serial and load buttons. Requests sent from here are
 * kept in pendingRequests until onUpdate removes them, and the last removal triggers the final UI
 * refresh.
 */
public class SamplesFragment extends Fragment implements Reloadable, View.OnClickListener, ClientListener {

  /** Log tag */
  public final String TAG = SamplesFragment.class.getCanonicalName();

  /** Binding object that stores component references */
  public SamplesBinding binding = null;

  /** Hosting activity */
  public AppCompatActivity activity = null;

  /** Session store */
  public DeviceConnectionManager connectionManager = null;

  /** App preferences helper */
  public ReclaimDbHelper prefs = null;

  /** Requests sent and still awaiting a reply */
  public List<ModbusRequest> pendingRequests = new CopyOnWriteArrayList<>();

  /** State control for first load sequencing */
  public boolean firstLoad = true;

  /** Pod name */
  public String label = null;

  /** Pod load code */
  public String code = null;

  /** Intervention notes */
  public String[] notes = null;

  /** Pod serial number */
  public String serial = null;

  /** Progress dialog */
  public ProgressDialog progressDialog = null;

  /** State flag indicating user confirmation is required */
  public boolean pendingConfirm = false;

  /*-------------------------------------------------------------------------*
   * ACTIVITY LIFECYCLE METHODS
   *-------------------------------------------------------------------------*/

  /**
   * Called when the fragment has been attached to a context.
   *
   * @param context The context of the activity.
   */
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    // The cast requires the host to implement HostActivity. Any other host throws
    // ClassCastException when the fragment attaches.
    activity = (AppCompatActivity)context;
  }

  /**
   * Called when the fragment is ready to create it's view heirarchy. This
   * method should create the view heirarchy and configure components in use.
   *
   * @param inflater The inflater service to read the view layout with.
   * @param root The root view to bind the layout to.
   *
   * @return A new instance of the view object.
   */
  @Override
  public final View onCreateView(
    LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState
  ) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.samples, root, false);

    // Look up each required view, remembering the last ID tried
    int id = R.id.load_button;
    // Each lookup runs only when the previous view was found, and id is set before each lookup. On
    // failure, id therefore holds the first view that was missing.
    AppCompatButton load = (AppCompatButton) ViewFinder.findChildViewById(view, R.id.load_button);
    if (load != null) {
      id = R.id.info_button;
      AppCompatButton info = (AppCompatButton) ViewFinder.findChildViewById(view, R.id.info_button);
      if (info != null) {
        id = R.id.status_image;
        AppCompatImageView status = (AppCompatImageView) ViewFinder.findChildViewById(view, R.id.status_image);
        if (status != null) {
          id = R.id.pending_layout;
          LinearLayoutCompat pending = (LinearLayoutCompat) ViewFinder.findChildViewById(view, R.id.pending_layout);
          if (pending != null) {
            id = R.id.buttons_layout;
            LinearLayoutCompat buttons = (LinearLayoutCompat) ViewFinder.findChildViewById(view, R.id.buttons_layout);
            if (buttons != null) {
              id = R.id.model_text;
              AppCompatTextView model = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.model_text);
              if (model != null) {
                id = R.id.build_text;
                AppCompatTextView build = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.build_text);
                if (build != null) {
                  id = R.id.version_text;
                  AppCompatTextView version = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.version_text);
                  if (version != null) {
                    id = R.id.about_status_text;
                    AppCompatTextView aboutStatus = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.about_status_text);
                    if (aboutStatus != null) {
                      id = R.id.serial_text;
                      AppCompatTextView serialView = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.serial_text);
                      if (serialView != null) {
                        // The layout root is cast to NestedScrollView, so the layout must keep
                        // that type at its root.
                        binding = new SamplesBinding((NestedScrollView) view, load, info, status, pending,
                          buttons, model, build, version, aboutStatus, serialView);
                        // The warning row starts hidden. refreshStatus shows it once stored
                        // register values exist.
                        binding.pending.setVisibility(View.GONE);
                        binding.load.setOnClickListener(this);
                        binding.info.setOnClickListener(this);

                        return binding.root;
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
    // The exception message names the missing view by its resource name rather than its raw
    // number.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  /**
   * Called when the hierarchy associated with the fragment is being removed,
   * which may happen even if the fragment instance will be re-used.
   */
  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Callbacks check binding for null, so clearing it here makes late callbacks skip view work
    // once the views are gone.
    binding = null;
    // The shared manager's readings stop coming here with the view.
    if (connectionManager != null && connectionManager.readingListener == this) {
      connectionManager.readingListener = null;
    }
  }

  /**
   * Called when the fragment is no longer attached to it's activity.
   */
  @Override
  public final void onDetach() {
    super.onDetach();
    // Callbacks check this for null or for MainActivity, so after detach they skip work that needs
    // the host.
    activity = null;
  }

  /**
   * Called when the fragment is in the foreground and is ready to recieve
   * user interaction.
   */
  @Override
  public final void onResume() {
    super.onResume();

    // All setup is skipped under any other host. connectionManager and prefs then stay null, and
    // refreshStatus and onClick skip the work that needs them.
    if (activity instanceof MainActivity) {
      // Update main activity
      ((MainActivity)activity).updateNavigation();

      // Resize the status image
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      // The status image is kept square at 42% of the screen width. For example, 1080 px gives
      // 1080 * 420 / 1000 = 453 px, with integer division dropping the fraction.
      int dimen = (metrics.widthPixels * 420) / 1000;
      binding.status.getLayoutParams().width = dimen;
      binding.status.getLayoutParams().height = dimen;

      // Sync button colors to theme primary
      int primary = ContextCompat.getColor(
        activity, R.color.colorPrimary
      );
      ViewUtils.tintView(binding.load , R.drawable.load_bkgnd, primary);
      ViewUtils.tintView(binding.info , R.drawable.load_bkgnd, primary);

      // Obtain a reference to the connection manager
      connectionManager = DeviceConnectionManager.getInstance(activity);
      // This replaces any earlier listener, so only the most recently resumed fragment receives
      // onUpdate.
      connectionManager.readingListener = this;

      // Get an instance of the preferences helper
      prefs = ReclaimDbHelper.getInstance(activity);
      // label must be read before refreshStatus, which uses it for the status text and for the
      // load flag key.
      label = prefs.getConfigValue(getString(R.string.cfgPodName));

      // Get last know connection state
      String connected = prefs.getConfigValue(getString(R.string.cfgConnected));
      // "true" is the value onUpdate saves once every request is answered. Only in that state are
      // the stored registers shown before the new request goes out.
      if (connected != null && connected.equals("true")) {
        this.refreshStatus();
      }

      // Reload
      this.reload();
    }
  }

  /*-------------------------------------------------------------------------*
   * SAMPLE LOAD METHODS
   *-------------------------------------------------------------------------*/

  /**
   * Method that sends a sample request and records it as pending. Sample
   * responses are reported through the <code>onUpdate</code> method.
   *
   * @param sample The sample to add.
   *
   * @return <code>True</code> if exactly one request was sent,
   *         <code>False</code> otherwise.
   */
  public final boolean addSamples(ModbusRequest sample) {

    // The single request is wrapped in a list so the write check and the send loop below serve it.
    List<ModbusRequest> samples = new ArrayList<>();
    samples.add(sample);

    // Initialize return value assuming all samples failed
    int result = 0;

    // Clean leftover samples
    pendingRequests = Helpers.clean(pendingRequests);

    // Connect and begin extracting data
    if (Helpers.isConnected(connectionManager)) {

      // Verify the model
      boolean isValid = true;
      // The model is checked only when the request writes. Read-only requests go to any model.
      boolean hasWrite = ModbusRequest.hasWriteRequest(samples);
      if (hasWrite) {
        isValid = VersionInfo.isModelMatch(activity, prefs);
      }
      if (isValid) {
        for (int index = 0; index < samples.size(); index++) {
          ModbusRequest entry = samples.get(index);
          // A request counts only when it was sent and added to pendingRequests. A failed send is not
          // tracked, so onUpdate never waits for it.
          // It is added before it is sent, as the device's reply can arrive before sendCommand
          // returns.
          pendingRequests.add(entry);
          if (connectionManager != null && connectionManager.sendCommand(
            entry.toString()))
          { result++; }
          else { pendingRequests.remove(entry); }
        }

        // Write success?
        if (result > 0 && activity instanceof MainActivity) {
          // PingTask sends from its background thread, and the progress bar may only be touched
          // on the main thread: it starts there, while the fragment is still attached.
          activity.runOnUiThread(() -> {
            if (activity instanceof MainActivity) {
          ((MainActivity)activity).startProgress(TAG, pendingRequests.size());
            }
          });
        }

      // Writing invalid model
      } else if (activity instanceof MainActivity){
        ((MainActivity)activity).showAboutScreen();
      }

    // Disconnected, only fetch offline results
    } else {

      // Capture last connected state
      String connected = prefs.getConfigValue(getString(R.string.cfgConnected));
      if (connected != null && connected.equals("true")) {
        this.refreshStatus();
      }
    }

    // With one request, result is 0 or 1. True means the request was sent and is now pending.
    return result == 1;
  }

  /**
   * Shows a dialog listing the given entries.
   *
   * @param title The title to display at the top of the window.
   * @param message The message to display below the window title.
   * @param entries The entries to be displayed.
   */
  public final void showMessageDialog(
    String title, String message, String[] entries
  ) {

    // Nothing is shown without an activity, a message or at least one entry. A null title is still
    // passed into the formatted title.
    if (activity != null && message != null && entries != null && entries.length > 0) {

      // List adapter for the entries
      IconListAdapter adapter = new IconListAdapter(this, activity, entries);

      // Create the icon to be displayed in the dialog
      Drawable icon = ViewUtils.getTintedDrawable(
        activity, R.drawable.ic_information,
        R.color.colorForegroundInvert
      );

      // Create dialog
      AlertDialog.Builder builder = new AlertDialog.Builder(
        activity, R.style.DefaultAlertDialog
      );
      // The dialog title is formatted from both title and message.
      String dialogTitle = getString(R.string.icliTitle, title, message);
      builder.setTitle(dialogTitle);

      // Single choice list with nothing checked
      // -1 leaves every row unchecked. With no click listener, only the OK button closes the
      // dialog.
      builder.setSingleChoiceItems(adapter, -1, null);
      builder.setIcon(icon);
      builder.setPositiveButton(
        android.R.string.ok, null
      );

      // Present the modal dialog
      Dialog dialog = builder.create();
      ViewUtils.styleDialog(dialog);
      dialog.show();
    }
  }

  /**
   * Called after the initial sample requests complete to update the device
   * specific UI components.
   */
  public final void refreshStatus() {

    // Runs from onResume and from addSamples with stored values, and needs prefs set and a live
    // view. Without MainActivity, prefs or binding, nothing is updated.
    if (activity instanceof MainActivity && prefs != null && binding != null) {

      // Create a list of registers that we're interested in
      List<Integer> spans = new ArrayList<>();
      // Registers 17, 18 and 19 feed the model name and version below. Register 65487 decides
      // whether the serial can be edited. The loop adds 65488 through 65495.
      spans.add(17);
      spans.add(18);
      spans.add(19);
      spans.add(51);
      spans.add(65487);
      for (int i = 0; i < 8; i++) {
        spans.add(65488 + i);
      }

      // Get all these reads values in one
      int[] registers = Helpers.toIntArray(spans);
      // Values come from the stored register map, so this also works while disconnected.
      SparseIntArray result = prefs.getRegisterMap(registers);
      int major;
      int minor;
      // A null or empty map leaves major at 0, which hides the action buttons further down.
      if (result != null && result.size() > 0) {

        // Show warning
        binding.pending.setVisibility(View.VISIBLE);

        // Reset model timeout
        ((MainActivity)activity).resetModelTimeout();

        // Set UI components
        String name = activity != null ? activity.getString(R.string.dialogDefaultFirmware) : "";
        binding.model     .setText(name);
        binding.status    .setImageResource(R.drawable.lock);
        String guid = ByteCodec.decodeText(result);
        binding.serial    .setText(guid);

        // Set full serial number value, falling back to the default text
        String serialText = guid.isEmpty() ? activity.getString(R.string.dialogDefaultFirmware) : guid;
        final Handler handler = new Handler(Looper.getMainLooper());
        // The chosen text reaches TaskRunnable 200 ms later on the main thread.
        handler.postDelayed(
          new TaskRunnable(this, 0, serialText), 200L);

        // Test for firmware value existing
        if (result.get(65487, 65535) != 65535) {
          binding.serial.setOnClickListener(null);
          binding.serial.setEnabled(false);

        // Allow change otherwise
        } else {
          binding.serial.setOnClickListener(this);
          binding.serial.setEnabled(true);
        }

        // Display model name and version
        String firmware = VersionInfo.formatVersion(result.get(17));
        binding.version.setText(firmware);
        // get returns 0 for an absent register, so a missing register 18 counts as no firmware.
        major = result.get(18);
        minor = result.get(19);
        String buildVersion = VersionInfo.formatVersionPair(major, minor);
        binding.build.setText(buildVersion);
      } else {
        minor = 0;
        major = 0;
      }

      // Update UI
      binding.aboutStatus.setText(label != null && !label.isEmpty() ?
        Helpers.formatMac(label) : getString(R.string.sNotConfigured));

      // Pod opened information when version is present
      boolean hasFirmware;
      if (major != 0) {

        // Retrieve the current load code
        code = prefs.getConfigValue(
          getString(R.string.cfgPodCode));

        // Attempt to obtain serial number and compare
        serial = prefs.getConfigValue(
          getString(R.string.cfgPodSerial)
        );
        if (Helpers.isWebUrl(serial)) {
          // Buttons appear only when a serial is stored and verifyCode accepts the version
          // together with the load code.
          hasFirmware = ByteCodec.verifyCode(major, minor, code);
        } else {
          hasFirmware = false;
        }

        // See if there is a message saved for this pod
        String message = prefs.getConfigValue(getString(R.string.cfgPodNotes,code));
        if (message != null && !message.isEmpty()) {
          // Each line of the stored notes becomes one entry in the instructions dialog.
          notes = message.split("\n");
        } else { notes = new String[]{ }; }

        // What options do we have?
        if (notes.length > 0) {
          // The weight sum is doubled while the info button is shown next to load. Both labels
          // wrap, one word per line.
          binding.buttons.setWeightSum(4.0F);
          setButtonText(binding.load, R.string.btnLoadPatient,
            true, R.dimen.text_size_very_large);
          setButtonText(binding.info, R.string.btnViewPodInt,
            true, R.dimen.text_size_very_large);
          binding.info.setVisibility(View.VISIBLE);
        } else {
          binding.buttons.setWeightSum(2.0F);
          setButtonText(binding.load, R.string.btnLoadPatient,
            false, R.dimen.text_size_large);
          binding.info.setVisibility(View.GONE);
        }
      } else {
        hasFirmware = false;
      }

      // Enable/Disable button based on state
      int visibility = hasFirmware ? View.VISIBLE : View.GONE;
      binding.buttons.setVisibility(visibility);

      // Check to see if a load request has been flagged
      String loadKey = getString(R.string.cfgPodLoadFlag, label);
      String valueKey = prefs.getConfigValue(loadKey);
      // The flag is keyed by pod name and acts only when its value equals the current load code.
      if (!valueKey.isEmpty() && valueKey.equals(code)) {

        // Reset flag
        SQLiteDatabase database = prefs.getWritableDatabase();
        String where = "cfgkey = ?";
        String[] filter = new String[] { loadKey };
        // The flag row is deleted before the click, so a flagged load starts at most once.
        database.delete("cfgdata", where, filter);

        // Enter to start load process if applicable
        if (hasFirmware) {
          // Set before performClick so onClick adds the neutral button. onClick clears the flag
          // again.
          pendingConfirm = true;
          binding.load.performClick();
        }
      }
    }
  }

  /**
   * Sets the text of the button
   *
   * @param button The button object to apply the label to.
   * @param resource The resource ID of the text string to use.
   * @param multiline Indicator to display as multiline.
   * @param textSizeId The text size to apply.
   */
  public final void setButtonText(AppCompatButton button, int resource,
    boolean multiline, int textSizeId)
  {
    // Load the string
    String label = getString(resource);
    // Every space becomes a line break, giving one word per line.
    if (multiline) { label = label.replace(' ', '\n'); }
    button.setText(label);

    // Set the label size for easy viewing
    Resources resources = getResources();
    float textSizePx = resources.getDimension(textSizeId);
    // getDimension already returns pixels. Passing the value without COMPLEX_UNIT_PX would scale
    // it a second time as sp.
    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
  }

  /**
   * Called when the activty has requested all pending samples be reloaded.
   * On the first successful request all pending values are published.
   *
   * @return <code>True</code> when the request was sent.
   */
  @Override
  public final boolean reload() {
    // Pending values are published once, after the first successful send. firstLoad stays true
    // until then, so a failed first attempt is retried on the next reload.
    boolean result = addSamples(new ModbusRequest());
    if (result && firstLoad) {
      result = connectionManager.publishAllPending();
      firstLoad = false;
    }

    return result;
  }

  /**
   * Called by the connection manager when a new sample mode has been extracted,
   * which trigger UI updates.
   *
   * @param sample Model containing data extracted.
   */
  @Override
  public final void onUpdate(ModbusRequest sample) {

    // Verify this came from this context
    for (int index = 0; index < pendingRequests.size(); index++) {
      ModbusRequest request = pendingRequests.get(index);
      if (request.equals(sample)) {
        pendingRequests.remove(index);
        break;
      }
    }

    // Determine if samples loading is finished
    boolean finished = pendingRequests.isEmpty();

    // Update the progress indicator
    if (activity instanceof MainActivity) {
      ((MainActivity)activity).incrementProgress();

      if (finished) {

        // Save last know connection state
        Helpers.saveRegistersRead(activity, "true");

        // Update UI on MAIN thread
        Helpers.runOnMainThread(new ScreenDispatchRunnable(0, this));
      }
    }
  }

  /**
   * Called when the device asked for the load job to be retried: runs the job again, as the
   * confirm button of the load dialog does.
   */
  public final void onTaskDone() {
    if (activity != null) {
      new DialogClickHandler(this, 0).onClick(null, 0);
    }
  }

  /*-------------------------------------------------------------------------*
   * USER CALLBACKS
   *-------------------------------------------------------------------------*/

  /**
   * Callback for button controls.
   *
   * @param view The view that fired this event.
   */
  @Override
  public final void onClick(View view) {

    if (binding != null) {

      // Load button pressed
      if (view == binding.load) {

        // Initialize information used in this method
        if (prefs != null) {
          // Code and serial are read from prefs only when refreshStatus has not already filled
          // them.
          if (code == null || code.isEmpty()) {
            code = prefs.getConfigValue(getString(R.string.cfgPodCode));
          }
          if (serial == null || serial.isEmpty()) {
            serial = prefs.getConfigValue(getString(R.string.cfgPodSerial));
          }
        }

        // Create the icon to be displayed in the dialog
        Drawable icon = ViewUtils.getTintedDrawable(
          activity, R.drawable.ic_load_pod,
          R.color.colorForegroundInvert
        );

        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(
          activity, R.style.DefaultAlertDialog
        );
        builder.setTitle(
          R.string.sLoadTitle
        );
        String message = getString(R.string.sLoadConfirm, code);
        builder.setMessage(message);
        builder.setIcon(icon);
        builder.setPositiveButton(
          R.string.btnLoadConfirm, new DialogClickHandler(
            this, 0
          )
        );
        builder.setNegativeButton(
          R.string.btnLoadCancel, null
        );
        // The dialog cannot be dismissed without choosing a button.
        builder.setCancelable(false);

        // Auto start
        if (pendingConfirm) {
          // Only an auto-started load gets the neutral button. The flag is cleared so a later
          // manual press shows the plain dialog.
          DialogClickHandler bypass = new DialogClickHandler(this, 1);
          builder.setNeutralButton(R.string.btnViewPodInt, bypass);
          pendingConfirm = false;
        }

        // Present the modal dialog
        Dialog dialog = builder.create();
        ViewUtils.styleDialog(dialog);
        dialog.show();

      // Pod optional instructions
      } else if (view == binding.info) {

        this.showMessageDialog(
          getString(R.string.sInstructionsTitle),
          code,
          notes
        );

      // User is requesting code change
      } else if (view == binding.serial) {

        String title = getString(R.string.btnViewPodSpin);
        // The input is prefilled with the serial currently shown, and the result comes back
        // through TaggedWrapper with tag 1.
        TextInputDialogFragment dialog = TextInputDialogFragment.newInstance(
          title, R.drawable.ic_fingerprint,
          getString(R.string.dialog_hint_pod_serial_changer),
          0, title, InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
          16, binding.serial.getText()
            .toString(), true
        );
        dialog.listener = new TaggedWrapper(
          1, this
        );

        // Present the text input dialog
        if (activity != null) {
          // The dialog is not shown once the fragment is detached.
          dialog.show(activity.getSupportFragmentManager(), null);
        }
      }
    }
  }
}
