/*
 * Extracts from a zip archive only the entries whose names start with a given prefix, writing them
 * under a target directory. Each entry name is filtered twice before any directory or file is
 * created: first by a plain "../" text check, then by comparing canonical paths in isInsideDir.
 * Entries are streamed one at a time through 1 KB buffers, and the first failure ends the whole
 * extraction.
 */
package com.framework.helpers;

import com.framework.utils.FileUtils;
import com.framework.utils.io.FileOutputStreamWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipHelper {

    public static void unzipFile(String zipFilePath, String descDir, String preFixName) {
        ZipFile zf = null;
        FileOutputStreamWrapper out = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            zf = new ZipFile(zipFilePath);
            for (Enumeration entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                // An empty prefix matches every entry, since every string starts with "".
                if (!zipEntryName.startsWith(preFixName) || isZipNameInvalid(zipEntryName)) {
                    continue;
                }
                String outPath = (descDir + "/" + zipEntryName);
                // Canonical paths resolve "." and ".." segments, so an entry that would land
                // outside descDir is skipped even if it passed the text check.
                if (!isInsideDir(new File(descDir + "/"), new File(outPath))) {
                    continue;
                }
                //判断路径是否存在,不存在则创建文件路径
                if (entry.isDirectory()) {
                    System.out.println("正在创建解压目录 - " + zipEntryName);
                    File folder = new File(outPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    continue;
                }

                System.out.println("正在创建解压文件 - " + zipEntryName);
                // outPath always contains the "/" added after descDir, so lastIndexOf never
                // returns -1 here; the file's parent directories are created before it is written.
                File out_file = new File(outPath.substring(0, outPath.lastIndexOf("/")));
                if (!out_file.exists()) {
                    out_file.mkdirs();
                }

                int len = 0, BUFFER_SIZE = 1024;
                byte[] buf = new byte[BUFFER_SIZE];
                out = new FileOutputStreamWrapper(descDir + "/" + zipEntryName);
                bos = new BufferedOutputStream(out);
                bis = new BufferedInputStream(zf.getInputStream(entry));
                //读取文件流,并写入文件到本地
                while ((len = bis.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                bos.flush();
                // Streams are closed after each entry so the next one can reuse the same
                // variables; the finally block covers the entry that is open when an error occurs.
                FileUtils.closeSilent(bis, bos);
            }

        } catch (Throwable e) {
            // Any error, even one from a single entry, abandons the remaining entries, and files
            // already written stay on disk.
            e.printStackTrace();
        } finally {
            FileUtils.closeSilent(bis, bos);
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }

    public static boolean isZipNameInvalid(String fileName) {
        return fileName.contains("../");
    }

    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // The separator is appended so that a sibling such as /data/out2 is not accepted for base
        // /data/out just because the two share a text prefix.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

}
