package cn.m4399.gamebox.support.persist;

import cn.m4399.gamebox.support.AlLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SdkFileIO {

    /** Makes dir/sub (with its parents); true when it is a directory afterwards. */
    public static boolean mkdirs(String dir, String sub) {
        File file = new File(dir, sub);
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean accessible(String path) {
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    /** The file's text, or "" when it can't be read. */
    public static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AlLog.e("Failed to read %s: %s", path, e);
            return "";
        }
    }
}
