package callara.client.android.petstar.ui.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * Scans a QR code with the camera: a user's QR card opens that user's space, a petlink is routed,
 * a web address opens in the web view, any other text is shown.
 */
public class CaptureActivity extends PetstarActivity {
    private DecoratedBarcodeView mBarcodeView;
    /**
     * Set once the camera permission was asked, so that a resume after a denial does not ask again
     * and again.
     */
    private boolean mAskedCamera;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, CaptureActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture);
        mBarcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        // decodeSingle delivers a single result, so onScanned runs once per scan.
        mBarcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                onScanned(result.getText());
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    void onScanned(String text) {
        if (text == null) return;
        Uri uri = Uri.parse(text);
        // The uid is read only from links to that page; for example,
        // "...download/qrcode.do?uid=123" gives "123".
        String uid = text.contains("/download/qrcode.do") ? uri.getQueryParameter("uid") : null;
        // Only an all-digit uid opens a user space; any other text falls through to the checks
        // below, so an http link still opens in the web view.
        if (uid != null && uid.matches("\\d+")) {
            UserSpaceActivity.launch(getActivity(), Long.parseLong(uid));
        } else if (text.startsWith("youchong://")) {
            new DraviDorCommandHandlers(getActivity()).executeCommand(text);
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            PublicWebViewActivity.launch(getActivity(), text, null);
        } else {
            ToastUtils.show(getContext(), text);
        }
        // Every branch ends the scan screen, the toast branch included.
        finish();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // The camera opens once the user allows it; asked once, the screen resumes after the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mBarcodeView.resume();
        } else if (!mAskedCamera) {
            mAskedCamera = true;
            // Answering the dialog resumes the activity; once the permission is granted, the first
            // branch starts the camera.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // The camera is stopped whenever the screen leaves the foreground, and onSafeResume
        // restarts it.
        mBarcodeView.pause();
    }
}
