package callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meltavex.au.R;
import com.meltavex.au.ScanQRCodeActivity;

import java.io.InputStream;

import common.ActionDialog;

import util.ViewUtils;

/**
 * The scan screen's "select image" action: lets the user pick an image, reads the QR code in it and
 * hands its text to the screen as if the camera had read it.
 */
public final class ActionCallback implements ActionDialog.ActionListener {
    public final ScanQRCodeActivity activity;
    public ActivityResultLauncher<String> launcher;

    /** kind is the caller's task number (12: QR code from an image). */
    public ActionCallback(int kind, ScanQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(int code) {
        // Registered for this one pick, outside the lifecycle, and unregistered on the result.
        this.launcher = this.activity.getActivityResultRegistry().register("select_qr_code_image",
                new ActivityResultContracts.GetContent(), this::onImagePicked);
        this.launcher.launch("image/*");
    }

    public void onImagePicked(Uri uri) {
        this.launcher.unregister();
        if (uri == null) {
            return;
        }
        String text;
        try (InputStream in = this.activity.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))))
                    .getText();
        } catch (Exception e) {
            ViewUtils.showMessage(this.activity, R.string.no_qr_code_detected, R.drawable.error);
            return;
        }
        this.activity.handleScannedText(text);
    }
}
