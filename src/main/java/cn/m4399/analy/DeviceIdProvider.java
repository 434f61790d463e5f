/*
 * Builds a 62-character device id, and owns a shared raw list that its static setup seeds with one
 * NoopComparable and sorts through EventSorter. generateDeviceId takes a random UUID, either from
 * the Java runtime or from the kernel's uuid file on older releases. It then joins a local-time
 * stamp, the UUID's MD5, a fixed "00", and a checksum MD5 over the preceding text.
 */
package cn.m4399.analy;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DeviceIdProvider {
    public static final LinkedList queue = new LinkedList();

    static {
        getQueue().add(new NoopComparable(0));
        EventSorter.sortEvents();
    }

    public static String cachedDeviceId;

    /**
     * Generate an id of the form:
     *
     * <code>[timestamp][md5(uuid)][00][checksum]</code>
     *
     * @return literal deviceId
     */
    public static String generateDeviceId() throws IOException {
        StringBuilder sb = new StringBuilder();

        String uuid;
        // On Android O and later the UUID comes from UUID.randomUUID; older releases read it from
        // the kernel and throw IOException if the file is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            uuid = UUID.randomUUID().toString();
        } else {
            File uuidFile = new File("/proc/sys/kernel/random/uuid");
            if (!uuidFile.exists()) {
                throw new IOException("not exist");
            }

            FileLock lock = null;
            FileChannel channel = null;
            FileInputStream input = null;
            try {
                input = new FileInputStream(uuidFile);
                channel = input.getChannel();
                // Shared lock over bytes 0 to 62, held while reading; any failure in this block is
                // rethrown wrapped in an IOException.
                lock = channel.lock(0, 63L, true);

                // 读取 /proc/sys/kernel/random/uuid 的值
                byte[] uuidBytes = IoUtils.readBytesFromChannel(channel);
                String s = new String(uuidBytes, "utf-8");
                // The alternation matches whitespace, so any trailing newline from the file is
                // stripped before hashing.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(s);
                uuid = m.replaceAll("");
            } catch (Exception ex) {
                throw new IOException(ex);
            } finally {
                // The lock is released before the channel closes, since release needs an open
                // channel.
                if (lock != null) lock.release();
                if (channel != null) channel.close();
                IoUtils.closeQuietly(input);
            }
        }

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; the format gives 14 digits, a zero-padded
        // 4-digit year and five 2-digit fields.
        int year = c.get(Calendar.YEAR),
                month = c.get(Calendar.MONTH) + 1,
                day = c.get(Calendar.DAY_OF_MONTH),
                hour = c.get(Calendar.HOUR),
                minute = c.get(Calendar.MINUTE),
                second = c.get(Calendar.SECOND);

        sb.append(String.format(Locale.getDefault(), "%04d%02d%02d%02d%02d%02d",
                year, month, day, hour, minute, second));

        // MD5 here yields 32 lowercase hex characters, so the substring keeps the whole digest.
        sb.append(Md5Util.md5(uuid).substring(0, 32));

        sb.append("00");

        // The checksum is the first 14 hex characters of the MD5 of the fixed prefix plus the 48
        // characters built so far, giving 14 + 32 + 2 + 14 = 62 in total.
        sb.append(Md5Util.md5("cn.m4399.uuid" + sb.toString()).substring(0, 14));

        return sb.toString();
    }

    public static List getQueue() {
        return queue;
    }
}
