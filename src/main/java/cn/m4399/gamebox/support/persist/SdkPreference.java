package cn.m4399.gamebox.support.persist;

import android.util.Xml;

import cn.m4399.gamebox.support.AlLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A SharedPreferences file of another app, dir/name.xml, in Android's own format, so that the
 * game's SDK reads what is put here. Entries of other types in the file are kept as they are.
 */
public class SdkPreference {
    private final File mFile;
    /** Per key: the element's tag, then its value (attribute "value" or text), or for a set its strings. */
    private final Map<String, Object[]> mEntries = new LinkedHashMap<>();

    private SdkPreference(File file) {
        mFile = file;
    }

    /** The store, or null when the directory is missing or its file can't be read. */
    public static SdkPreference instance(String dir, String name) {
        if (!new File(dir).isDirectory()) {
            return null;
        }
        SdkPreference prefs = new SdkPreference(new File(dir, name + ".xml"));
        if (prefs.mFile.exists() && !prefs.load()) {
            return null;
        }
        return prefs;
    }

    private boolean load() {
        try (InputStream in = new FileInputStream(mFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String key = null;
            List<String> set = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || parser.getDepth() < 2) {
                    continue;
                }
                String tag = parser.getName();
                if (parser.getDepth() == 3 && set != null) {
                    set.add(parser.nextText());
                } else if ("set".equals(tag)) {
                    set = new ArrayList<>();
                    key = parser.getAttributeValue(null, "name");
                    mEntries.put(key, new Object[]{tag, set});
                } else {
                    key = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                    mEntries.put(key, new Object[]{tag, "string".equals(tag) ? parser.nextText() : value});
                    set = null;
                }
            }
            return true;
        } catch (Exception e) {
            AlLog.e("Failed to read %s: %s", mFile, e);
            return false;
        }
    }

    public SdkPreference putString(String key, String value) {
        mEntries.put(key, new Object[]{"string", value});
        return this;
    }

    public SdkPreference remove(String key) {
        mEntries.remove(key);
        return this;
    }

    public String getString(String key, String defValue) {
        Object[] entry = mEntries.get(key);
        return entry != null && "string".equals(entry[0]) ? (String) entry[1] : defValue;
    }

    /** Writes the file (through a temporary one); false when it fails. */
    @SuppressWarnings("unchecked")
    public boolean commit() {
        File tmp = new File(mFile.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, StandardCharsets.UTF_8.name());
            xml.startDocument("utf-8", true);
            xml.startTag(null, "map");
            for (Map.Entry<String, Object[]> e : mEntries.entrySet()) {
                String tag = (String) e.getValue()[0];
                xml.startTag(null, tag).attribute(null, "name", e.getKey());
                if ("set".equals(tag)) {
                    for (String s : (List<String>) e.getValue()[1]) {
                        xml.startTag(null, "string").text(s).endTag(null, "string");
                    }
                } else if ("string".equals(tag)) {
                    xml.text((String) e.getValue()[1]);
                } else if (e.getValue()[1] != null) {
                    xml.attribute(null, "value", (String) e.getValue()[1]);
                }
                xml.endTag(null, tag);
            }
            xml.endTag(null, "map");
            xml.endDocument();
        } catch (Exception e) {
            AlLog.e("Failed to write %s: %s", mFile, e);
            tmp.delete();
            return false;
        }
        return tmp.renameTo(mFile);
    }
}
