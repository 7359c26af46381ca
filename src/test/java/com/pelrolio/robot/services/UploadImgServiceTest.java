/*
 * Exercises UploadImgService in two ways. An intent handed to onStartCommand uploads a plate image
 * through the SDK to the stub upload host. A direct uploadPassImg call sends the image to the back
 * end instead. Each test starts from an empty host folder and a fresh image file written by
 * makeImage, then checks the service's log lines, toasts, stop state and the files the host keeps,
 * which land under a folder for the signed-in guard's park (park-101 for guard01).
 */
package com.pelrolio.robot.services;

import android.content.Intent;

import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.models.bean.CarHomeItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Stream;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Plate images: to the Qiniu upload host (stubs/server UploadApi) through the SDK, or as Base64 to the back end. */
public class UploadImgServiceTest extends AppTestCase {
    private final File host = new File("target/upload-host"); // where the upload host stores files
    private final byte[] image = "plate 京A12345".getBytes(StandardCharsets.UTF_8);
    private File file;

    @Before
    public void makeImage() throws Exception {
        if (host.exists()) { // the last run's files
            try (Stream<Path> old = Files.walk(host.toPath())) {
                // Paths are deleted deepest first, because File.delete does nothing on a folder
                // that still holds files; the host folder itself goes last, so a test can check
                // that no upload recreated it.
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        // The image lives in the app's cache folder, and only its path travels in the intent extra
        // "image".
        file = new File(app.getCacheDir(), "plate.jpg");
        Files.write(file.toPath(), image);
    }

    private void start(Intent intent) {
        // create runs before startCommand so the service is set up first; the flags are 0 and the
        // start id is 1.
        Robolectric.buildService(UploadImgService.class, intent).create().startCommand(0, 1);
    }

    private Intent upload(String name) {
        return new Intent(app, UploadImgService.class).putExtra("image_name", name).putExtra("image", file.getPath());
    }

    private static boolean logged(String tag, String text) {
        // A match on part of the message is enough, since the service's log lines carry other text
        // around the value being checked.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void uploadsTheImageUnderItsNameAndLogsTheHash() throws Exception {
        signIn("guard01", "123456");
        start(upload("in/京A12345.jpg"));
        // The expected hash is the byte 0x16 followed by the 20-byte SHA-1 of the whole image, 21
        // bytes in all, which URL-safe Base64 turns into 28 characters with no padding because 21
        // is a multiple of 3.
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(image), 0, etag, 1, 20);
        await("hash logged", () -> logged("Linphone", "upload img suc " + Base64.getUrlEncoder().encodeToString(etag)));
        // The folder part of the image name becomes a subfolder on the host, under the park's
        // folder.
        assertArrayEquals(image, Files.readAllBytes(new File(host, "park-101/in/京A12345.jpg").toPath()));
    }

    @Test
    public void noIntentNoParkOrNoTokenDataUploadsNothing() throws Exception {
        // get() without startCommand leaves the call to the test, so onStartCommand can be given a
        // null intent; nothing about a plate image name may be logged then.
        UploadImgService service = Robolectric.buildService(UploadImgService.class).create().get();
        service.onStartCommand(null, 0, 1);
        assertFalse(logged("Linphone", "plateImgName"));
        // no park stored: the back end refuses the token, its text shows (on the main thread)
        start(upload("a.jpg"));
        await("refusal shown", () -> "unknown park".equals(ShadowToast.getTextOfLatestToast()));
        signIn("guard01", "123456");
        // This route answers success with no data, so the reply is logged under RESP but no file
        // may reach the host.
        server.route("/api/uploadPlateImage", req -> StubServer.ok(null));
        start(upload("b.jpg"));
        await("reply handled", () -> logged("RESP", "{\"code\":\"200\",\"desc\":\"success\"}"));
        // Only the earlier refusal toast counts; the success reply shows none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(host.exists());
    }

    @Test
    public void uploadPassImgSendsBase64AndStopsOnFailureOrError() throws Exception {
        signIn("guard01", "123456");
        UploadImgService ok = Robolectric.buildService(UploadImgService.class).create().get();
        // uploadPassImg is called directly, not through onStartCommand; on success the image is
        // stored on the host and the service keeps running.
        ok.uploadPassImg("pass.jpg", file.getPath());
        await("reply handled", () -> logged("RESP", "success"));
        assertArrayEquals(image, Files.readAllBytes(new File(host, "park-101/pass.jpg").toPath()));
        assertFalse(shadowOf(ok).isStoppedBySelf());
        CarHomeItem park = new CarHomeItem();
        // A park id the back end does not know gives a failure reply, after which the service
        // stops itself.
        park.parkId = "999";
        data.saveParkInfo(park);
        UploadImgService refused = Robolectric.buildService(UploadImgService.class).create().get();
        refused.uploadPassImg("pass.jpg", file.getPath());
        await("stopped on failure", () -> shadowOf(refused).isStoppedBySelf());
        // A plain "down" body instead of a JSON reply takes the error path, which also stops the
        // service.
        server.route("/api/uploadPlateImage", req -> "down");
        UploadImgService failed = Robolectric.buildService(UploadImgService.class).create().get();
        failed.uploadPassImg("pass.jpg", file.getPath());
        await("stopped on error", () -> shadowOf(failed).isStoppedBySelf());
    }
}
