/*
 * Recursively copies an asset file or directory tree to a filesystem path and reports success as a
 * boolean.
 */
package app.monitor;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class AssetUtils {
    //把assets中的文件或目录复制到指定路径
    static boolean copyAssets(Context context, String asset, String path) {
        boolean success = false;
        try {
            // A non-empty listing marks a directory: the target is created and each child is
            // copied to the matching subpath. An empty listing is treated as a file, so an empty
            // asset directory fails to open and gives false.
            String assets[] = context.getAssets().list(asset);

            if (assets.length > 0) {//是目录，创建目标目录后逐个复制
                File f = new File(path);
                f.mkdirs();
                // Child results are ignored, so a directory copy returns true even if some
                // children fail.
                for (String s : assets) {
                    copyAssets(context, asset + "/" + s, path + "/" + s);
                }
            } else {
                try (InputStream is = context.getAssets().open(asset);
                     FileOutputStream fos = new FileOutputStream(new File(path))) {
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                }
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
