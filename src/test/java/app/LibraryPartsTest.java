/*
 * Tests code that depends on outside libraries, running under Robolectric with native graphics so
 * bitmaps hold real pixels. The first test stores notifications through the repository and watches
 * them through the view model. The second draws a QR bitmap and reads it back with a zxing
 * decoder. The third builds a multipart body and checks both the bytes it writes and the progress
 * it reports.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ViewModel.NotificationViewModel;
import app.model2.NotificationItem;
import app.repository.NotificationRepository;
import app.util.ProgressRequestBody;
import app.util2.ImageUtils;
import host.Host;

/** The parts of the jobs that rest on outside libraries: Room, zxing and httpmime. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPartsTest {

    @Test
    public void notificationsAreKeptNewestFirstAndCleared() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationRepository repository = new NotificationRepository(app);
        repository.insert(new NotificationItem("Token booked", "Token 3 at 9:30", 1000));
        repository.insert(new NotificationItem("Doctor late", "Dr. Amit Mehta is 15 minutes late", 2000));

        NotificationViewModel viewModel = new NotificationViewModel(app);
        List<String> titles = new ArrayList<>();
        viewModel.getNotifications().observeForever(list -> {
            titles.clear();
            list.forEach(item -> titles.add(item.getTitle()));
        });
        Host host = new Host();
        host.waitUntil("two notifications", () -> titles.size() == 2);
        assertEquals(List.of("Doctor late", "Token booked"), titles);

        viewModel.clearNotifications();
        host.waitUntil("no notifications", titles::isEmpty);
    }

    @Test
    public void qrImageDecodesBackToItsText() throws Exception {
        String text = "{\"shift_id\":1512,\"doctor_id\":1}";
        // made anew, then read from the cache
        for (int i = 0; i < 2; i++) {
            Bitmap bitmap = ImageUtils.getQrBitmap(text);
            // getPixels fills one ARGB int per pixel, row by row, which is the layout
            // RGBLuminanceSource reads. HybridBinarizer turns those into black and white before
            // decoding, and the decoded text must match the JSON exactly on both passes.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
            assertEquals(text, new QRCodeReader().decode(binary).getText());
        }
    }

    @Test
    public void multipartBodyIsWrittenWithProgressToItsTotal() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        // A few bytes ending in the ASCII letters JPEG, which the check below searches for in the
        // written body.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 'J', 'P', 'E', 'G'});
        List<Long> progress = new ArrayList<>();
        // The callback appends each progress value it gets, so the last entry is the final count.
        ProgressRequestBody body = new ProgressRequestBody(progress::add);
        body.addPart("title", new StringBody("New NICU wing", ContentType.DEFAULT_TEXT));
        body.addPart("mediaPic", new FileBody(photo));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);

        // ISO-8859-1 maps each byte to one char, so the file's raw bytes cannot break the string
        // and the contains checks.
        String written = out.toString("ISO-8859-1");
        assertTrue(written, written.contains("name=\"title\"") && written.contains("New NICU wing"));
        assertTrue(written, written.contains("name=\"mediaPic\"; filename=\"" + photo.getName() + "\"") && written.contains("JPEG"));
        // The declared length must equal the bytes actually written, and the last progress report
        // must equal that same total.
        assertEquals(body.getContentLength(), out.size());
        assertEquals(Long.valueOf(out.size()), progress.get(progress.size() - 1));
    }
}
