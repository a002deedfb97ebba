/*
 * Checks CPManager's public API under Robolectric: text verification by scene and content type,
 * and vectors for PNG, GIF and video files. It also covers processOnImage on a Bitmap and how
 * CPConfig becomes native values. start() is shared with OpsTest, so both suites set up the SDK
 * the same way. Vectors are compared as text, with one line per frame giving its index, size and
 * mean colour.
 */
package com.bytedance.mobile.cpsdk;

import static com.bytedance.mobile.cpsdk.CPConfig.CPScenes.kCPSceneTypeGeneralPrivateChat;
import static com.bytedance.mobile.cpsdk.CPConfig.CPScenes.kCPSceneTypeGeneralPublicChat;
import static com.bytedance.mobile.cpsdk.CPConfig.CPScenes.kCPSceneTypeRoleName;
import static com.bytedance.mobile.cpsdk.CPConfig.CPVerrificationResult.CPVerificationResultPass;
import static com.bytedance.mobile.cpsdk.CPConfig.CPVerrificationResult.CPVerificationResultReject;
import static com.bytedance.mobile.cpsdk.CPConfig.ContentType.kCPContentTypeImage;
import static com.bytedance.mobile.cpsdk.CPConfig.ContentType.kCPContentTypeText;
import static com.bytedance.mobile.cpsdk.CPConfig.ContentType.kCPContentTypeVideo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import app.monitor.ContextHolder;
import app.monitor.GifDecoderTest;

@RunWith(RobolectricTestRunner.class)
public class CPManagerTest {
    /**
     * Starts the SDK as an app does; the first call in the process does the work. Robolectric
     * gives each test a new application, so the shared context is pointed at the current one.
     */
    public static CPManager start() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the public chat and role name scenes are added, and
        // textCheckPassesWhatItDoesNotCheck relies on private chat being absent.
        CPManager.init(new CPConfig.Builder().setAppID("test-app")
                .addScene(kCPSceneTypeGeneralPublicChat).addScene(kCPSceneTypeRoleName).build(), app);
        ContextHolder.getInstance().context = app;
        return CPManager.get();
    }

    private static Bitmap solid(int color) {
        // Every pixel of the 4x3 bitmap is one colour, so the mean in the expected vector line is
        // exactly that colour.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static String vectorize(String path, CPConfig.ContentType type) {
        // The vector is text in bytes, so the tests compare it as a String.
        return new String(start().vectorizeContent(path, type, kCPSceneTypeGeneralPublicChat));
    }

    @Test
    public void textCheck() {
        // In the role name scene, which start adds, text containing "Scam" is rejected and plain
        // text passes.
        assertEquals(CPVerificationResultReject, start().verifyContent("what a Scam", kCPContentTypeText, kCPSceneTypeRoleName));
        assertEquals(CPVerificationResultPass, start().verifyContent("hello", kCPContentTypeText, kCPSceneTypeRoleName));
    }

    @Test
    public void textCheckPassesWhatItDoesNotCheck() {
        CPManager manager = start();
        // Each of these passes for its own reason: a scene that start did not add, empty or null
        // text, or a content type other than text.
        assertEquals(CPVerificationResultPass, manager.verifyContent("scam", kCPContentTypeText, kCPSceneTypeGeneralPrivateChat));
        assertEquals(CPVerificationResultPass, manager.verifyContent("", kCPContentTypeText, kCPSceneTypeRoleName));
        assertEquals(CPVerificationResultPass, manager.verifyContent(null, kCPContentTypeText, kCPSceneTypeRoleName));
        assertEquals(CPVerificationResultPass, manager.verifyContent("scam", kCPContentTypeImage, kCPSceneTypeRoleName));
        // No vector comes back for a scene that was not added, nor for text content even in an
        // added scene.
        assertNull(manager.vectorizeContent("scam", kCPContentTypeImage, kCPSceneTypeGeneralPrivateChat));
        assertNull(manager.vectorizeContent("scam", kCPContentTypeText, kCPSceneTypeRoleName));
    }

    @Test
    public void pngVector() throws IOException {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "green.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            solid(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // PNG is lossless whatever the quality argument, so the mean stays exactly green.
        assertEquals("frame 0 4x3 mean #00ff00\n", vectorize(png.getPath(), kCPContentTypeImage));

        // Overwriting the file with bytes that are not an image must give null rather than throw.
        Files.write(png.toPath(), "not an image".getBytes());
        assertNull(start().vectorizeContent(png.getPath(), kCPContentTypeImage, kCPSceneTypeGeneralPublicChat));
    }

    @Test
    public void gifVectorKeepsAtMostTenFrames() throws IOException {
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "anim.gif");
        Files.write(gif.toPath(), GifDecoderTest.gif(0, 1));
        // The red and blue frames each give one line, indexed from 0.
        assertEquals("frame 0 1x1 mean #ff0000\nframe 1 1x1 mean #0000ff\n", vectorize(gif.getPath(), kCPContentTypeImage));

        // Twelve frames are written, but at most ten lines may come back.
        Files.write(gif.toPath(), GifDecoderTest.gif(0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1));
        assertEquals(10, vectorize(gif.getPath(), kCPContentTypeImage).split("\n").length);
    }

    @Test
    public void videoVector() {
        String path = "/sdcard/clip.mp4";
        // The shadow answers the registered duration and frames. Frame times are in microseconds,
        // so 500000 is half of the 1000 ms duration, and the expected vector has one line for each
        // frame.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(path, 0, solid(Color.RED));
        ShadowMediaMetadataRetriever.addFrame(path, 500000, solid(Color.BLUE));
        assertEquals("frame 0 4x3 mean #ff0000\nframe 1 4x3 mean #0000ff\n", vectorize(path, kCPContentTypeVideo));
    }

    @Test
    public void processOnImage() {
        // start() runs first so the SDK is set up with the role name scene that is passed below.
        start();
        byte[] vector = CPManagerUtils.processOnImage(solid(Color.WHITE), kCPContentTypeImage, kCPSceneTypeRoleName);
        assertEquals("frame 0 4x3 mean #ffffff\n", new String(vector));
    }

    @Test
    public void configToNativeValue() {
        // The test expects the app id trimmed, a null channel turned into an empty string, and the
        // two scenes appended as "3" and "4" after the device and session ids.
        CPConfig config = new CPConfig.Builder().setAppID(" 42 ").setChannel(null).setDeviceID("d")
                .setSecssionID("s").addScene(kCPSceneTypeGeneralPrivateChat).addScene(kCPSceneTypeRoleName).build();
        assertArrayEquals(new String[]{"42", "", "d", "s", "3", "4"}, config.toNativeValue());
        try {
            // A null app id must be refused when build is called, with an
            // IllegalArgumentException.
            new CPConfig.Builder().setAppID(null).build();
            fail("a config without app id was built");
        } catch (IllegalArgumentException expected) {
        }
    }
}
