package cn.m4399.gamebox.support.persist;

import cn.m4399.gamebox.support.AlLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of one object to the file dir/name, as a game's SDK keeps its user there.
 */
public class SdkSerialize {

    public static void serialize(String dir, String name, Serializable object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)))) {
            out.writeObject(object);
        } catch (Exception e) {
            AlLog.e("Failed to serialize %s/%s: %s", dir, name, e);
        }
    }

    /** The stored object, or null when there is none of that class. */
    public static <T> T deserialize(String dir, String name, Class<T> clazz) {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object object = in.readObject();
            return clazz.isInstance(object) ? clazz.cast(object) : null;
        } catch (Exception e) {
            AlLog.e("Failed to deserialize %s/%s: %s", dir, name, e);
            return null;
        }
    }
}
