/*
 * Runs the SDK as an app would: it inits with one scene, then verifies the text and vectorizes the
 * image named by the system properties text and image, printing each answer. Either property may
 * be left out, and that step is then skipped; with neither, the run only initialises.
 */
package example;

import android.content.Context;

import com.bytedance.mobile.cpsdk.CPConfig;
import com.bytedance.mobile.cpsdk.CPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the app's part under Robolectric; it is run by name, not as one of the tests:
 * mvn -q test -Dtest=ExampleApp -Dtext="..." -Dimage=path/to/picture.png
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        CPConfig config = new CPConfig.Builder().setAppID("example-app")
                .addScene(CPConfig.CPScenes.kCPSceneTypeGeneralPublicChat).build();
        // CPManager.get() is called below only after this init, the same order CPManagerTest.start
        // uses.
        CPManager.init(config, context);

        CPConfig.CPScenes scene = CPConfig.CPScenes.kCPSceneTypeGeneralPublicChat;
        String text = System.getProperty("text");
        if (text != null) {
            System.out.println("verifyContent(\"" + text + "\"): "
                    + CPManager.get().verifyContent(text, CPConfig.ContentType.kCPContentTypeText, scene));
        }
        String image = System.getProperty("image");
        if (image != null) {
            byte[] vector = CPManager.get().vectorizeContent(image, CPConfig.ContentType.kCPContentTypeImage, scene);
            // A null vector, as for a file that is not an image, is printed as "null".
            System.out.print("vectorizeContent(" + image + "):\n" + (vector == null ? "null\n" : new String(vector)));
        }
    }
}
