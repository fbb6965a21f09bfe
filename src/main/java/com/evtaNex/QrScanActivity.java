/*
 * Lets the user take a photo or pick one from the library, decodes a QR code in it with ZXing, and
 * returns the code's text to the activity that started this one. The camera path first goes
 * through PermissionHelper, and only a grant leads to takePhoto, which creates the target file.
 * Both paths come back through onActivityResult, which matches the request code and passes the
 * image's Uri to scanImage. scanImage either finishes with RESULT_OK and the text, or shows a
 * toast and leaves the screen open for another try.
 */
package com.evtaNex;

import Views.MyButton;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;

import com.docalarm.sanganichildrenhospital.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import app.util2.AppUtils;
import app.util2.ImageUtils;
import app.util2.PermissionHelper;
import app.util2.StringUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Reads a QR code from a photo taken with the camera app or picked from the library, and returns
 * its text as "scan_result".
 */
public class QrScanActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell the camera answer from the library answer; they
     * only need to differ from each other.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int PICK_PHOTO_REQUEST = 2;

    PermissionHelper permissionHelper;
    /**
     * Set in takePhoto and read in onActivityResult, because the photo is read back from this file
     * rather than from the result intent.
     */
    File photoFile;

    private void takePhoto() {
        // The camera app writes the photo to this file; photoFile is kept to read it back.
        photoFile = ImageUtils.createImageFile();
        // The file is shared through a FileProvider content Uri so the camera app can write to it;
        // the authority string must match the app's FileProvider authority.
        Uri photoUri = FileProvider.getUriForFile(this, "com.docalarm.sanganichildrenhospital.fileprovider", photoFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    private void pickFromLibrary() {
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chooser lets the user pick which gallery app answers; the picked image's Uri comes
        // back in the result data.
        startActivityForResult(Intent.createChooser(pickPhotoIntent, getResources().getString(R.string.choose_from_library)), PICK_PHOTO_REQUEST);
    }

    private void requestCameraPermissions() {
        // A new helper is made on each tap and asks for storage and camera access together; the
        // listener below decides what follows.
        permissionHelper = new PermissionHelper(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        });
        permissionHelper.setListenerWithFlag(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                takePhoto();
            }

            @Override
            public void onPermissionDenied() {
                // A denial asks again at once, so the prompt returns until the user grants it or
                // denies it for good.
                permissionHelper.requestPermissions();
            }

            @Override
            public void onPermissionPermanentlyDenied() {

            }
        }, true);
    }

    /**
     * Returns the code's text to the caller, or shows the no-code toast and stays for another try
     * when the image holds none.
     */
    private void scanImage(Uri imageUri) {
        // Stays null when any step throws, and the check below turns that into the no-code toast.
        String scanResult = null;
        try {
            InputStream imageStream = getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
            // If the stream is not an image, decodeStream gives null and this call throws, which
            // ends in the toast.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // RGBLuminanceSource reads packed ARGB ints row by row, so the stride passed to
            // getPixels equals the width; a 1000x800 photo gives 800000 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // HybridBinarizer picks black and white per local block, which copes with uneven
            // lighting across a photo.
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // On a sharp image the plain reader can take a block of the data for a corner mark; the
            // multi-code reader tries every set of corner marks it finds.
            scanResult = new QRCodeMultiReader().decodeMultiple(binaryBitmap)[0].getText();
        } catch (Exception e) {
            // When ZXing finds no code it throws NotFoundException, landing here with scanResult
            // still null.
            e.printStackTrace();
        }

        if (StringUtils.isEmpty(scanResult)) {
            AppUtils.toastResource(R.string.err_no_qr_code);
            return;
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("scan_result", scanResult);
        // The caller reads the text from the "scan_result" extra of this result.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        setTitle(getResources().getString(R.string.title_qr_scan));

        MyButton takePhotoButton = (MyButton) findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermissions();
            }
        });

        MyButton pickPhotoButton = (MyButton) findViewById(R.id.btn_choose_from_library);
        pickPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromLibrary();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves the screen as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request codes not listed here are ignored.
        switch (requestCode) {
            case CAMERA_REQUEST:
                // The camera app wrote the photo to photoFile, so the Uri is built from that file
                // and not taken from data.
                scanImage(Uri.fromFile(photoFile));
                break;
            case PICK_PHOTO_REQUEST:
                scanImage(data.getData());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null until requestCameraPermissions has run, and then no helper is waiting for a result.
        if (permissionHelper != null) {
            permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
