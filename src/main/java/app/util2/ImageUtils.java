package app.util2;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.MyApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.prefs.LocalPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

    /**
     * Only QR_CODE is encoded; the dataMatrixFormat variable is never used.
     */
    public static Bitmap createQrBitmap(String content, int dimens) throws WriterException {
        BitMatrix result;
        try {
           MultiFormatWriter writer = new MultiFormatWriter();
            BarcodeFormat dataMatrixFormat = BarcodeFormat.DATA_MATRIX;
            // Returns null when the encoder rejects the arguments with IllegalArgumentException.
            result = writer.encode(content, BarcodeFormat.QR_CODE, dimens, dimens, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // The colour resources are looked up again for every pixel.
                pixels[offset + x] = MyApplication.getAppContext().getResources().getColor(result.get(x, y) ? R.color.colorBlack:R.color.colorWhite);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Save bitmap as a jpeg file named with the current timestamp
     */
    public static File saveBitmap(Bitmap bitmap) {
        return saveBitmap(bitmap, null);
    }

    /**
     * Create jpeg file in storage
     * @param bitmap
     * @param fileName
     * @return
     */
    public static File saveBitmap(Bitmap bitmap, String fileName) {
        File file = createImageFile(fileName);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        FileOutputStream fo;
        try {
            fo = new FileOutputStream(file);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            // The media scan broadcast makes the saved file appear in the gallery; it needs a
            // current activity.
            MyApplication.getCurrentActivity().sendBroadcast(mediaScanIntent);
        } catch (IOException e) {
            e.printStackTrace();
            // Shown from the main thread, because a download also saves here on its worker thread.
            MyApplication.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.toastResource(R.string.unexpected_error);
                }
            });
            // An IO failure shows a toast and returns null instead of the file.
            return null;
        }
        return file;
    }

    /**
     * Get File object from a content URI
     * @param contentUri
     * @return
     */
    public static File getFileFromUri(Uri contentUri) {
        // The app's own FileProvider has no file path column: its address ends with the file's name
        // in the pictures directory (res/xml/file_paths.xml).
        if (contentUri.getAuthority().equals(MyApplication.getAppPackage() + ".fileprovider"))
            return new File(getPicturesDirectory(), contentUri.getLastPathSegment());
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = MyApplication.getCurrentActivity().getContentResolver().query(contentUri, proj, null, null, null);
        // Reads only the first row of the query result. No cursor or no row gives a File with an
        // empty path, which does not exist.
        String path = "";
        if (cursor != null && cursor.moveToFirst())
            path = cursor.getString(cursor.getColumnIndex(proj[0]));
        if (cursor != null)
            cursor.close();
        return new File(path);
    }

    /**
     * Create image file in the pictures directory, named with the current timestamp when no name is given
     *
     * @return
     */
    public static File createImageFile(String imageFileName) {
        File path = new File(getPicturesDirectory());
        if (!path.exists()) {
            path.mkdirs();
        }
        if (imageFileName == null) {
            // Uses a 24-hour clock, so names made twelve hours apart in the same day differ.
            imageFileName = "IMG_" + DateUtils.formatNow("yyyyMMdd_HHmmss");
        }

        String filePath = path.getPath() + File.separator + imageFileName + ".jpg";
        File imageFile = new File(filePath);

        return imageFile;
    }

    public static File createImageFile() {
        return createImageFile(null);
    }

    public static String getPicturesDirectory() {
        return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES;
    }

    public static Bitmap getQrBitmap(String content) {
        return getCachedQrBitmap(content, 500);
    }

    /**
     * Get qr code bitmap from cache if not found in cache create it save in cache and return it
     * @param content
     * @param dimens
     * @return
     */
    public static Bitmap getCachedQrBitmap(String content, int dimens) {
        // The cache is keyed by the QR content alone, so a cached bitmap is returned whatever
        // dimens is asked for.
        LocalPrefs localPrefs = new LocalPrefs();
        Bitmap bm = null;
        if(localPrefs.hasKey(content)) {
            String encodedBase64 = localPrefs.getString(content);
            byte[] imageAsBytes = Base64.decode(encodedBase64, Base64.DEFAULT);
            bm = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

        } else {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm = createQrBitmap(content, dimens);
                // The null from the encoder is returned directly and nothing is cached.
                if (bm == null) return null;
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                String encodedBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                localPrefs.putString(content, encodedBase64);
            } catch (WriterException e) {
                e.printStackTrace();
            }

        }

        return bm;
    }

    public static Bitmap downloadBitmap(String srcUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(srcUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // Blocking network call; it must run off the main thread.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public static File downloadImageFile(String url) {
        Bitmap bitmap = downloadBitmap(url);
        if(bitmap!= null)
            return saveBitmap(bitmap);
        else
            return null;
    }
}
