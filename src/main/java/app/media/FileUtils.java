/*
 * Creates empty files for output, using the app-specific external directory on Android 10 and
 * later and a Test folder under external storage on earlier versions.
 */
package app.media;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * The static block runs once when the class loads, so both directories exist before createFile
     * first uses TEST_PATH.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
    public static final String TEST_PATH = ROOT_PATH + "Test" + File.separator;

    static {
        // 创建根目录如果不存在
        File rootDir = new File(ROOT_PATH);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        // 创建测试目录如果不存在
        File testDir = new File(TEST_PATH);
        if (!testDir.exists()) {
            testDir.mkdirs();
        }
    }

    public static File createFile(Context context, String fileName) {
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new File(context.getExternalFilesDir("mounted").getAbsolutePath(), fileName);
        } else {
            file = new File(TEST_PATH + fileName);
        }

        // 删除同名文件（如果存在）
        if (file.exists()) {
            file.delete();
        }

        // 创建新文件，失败时返回 null
        try {
            // Any file with the same name was deleted first, so the caller gets an empty file; an
            // IOException returns null, which VoiceRecorder treats as a failed start.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }
}
