/*
 * Stores one serialized object per key as a file named after the key plus ".jt" inside a single
 * directory, encoding through Output and decoding through Input with a new Jett each time. Each
 * keyed operation takes that key's lock in KeyLocker, calls assertInit so the directory exists,
 * works on the file from getOriginalFile, and releases the lock in finally. getAllKeys instead
 * takes the global lock, which also acquires every key semaphore created so far, so no keyed call
 * runs during the listing. In write, I/O errors are only printed. In read, a missing file is
 * printed and yields null.
 */
package com.m.objectss;

import android.content.Context;

import com.m.objectss.io.Input;
import com.m.objectss.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;

public class ObjectStore {
    /**
     * getAllKeys keeps only names with this suffix and strips it to recover the keys.
     */
    private static final String FILE_EXTENSION = ".jt";
    /** Per-key locks guarding access to the file stored for each key. */
    private KeyLocker mKeyLocker = new KeyLocker();
    /**
     * Set once assertInit has confirmed the directory, so later calls skip the file-system check.
     */
    private boolean isStoreDirCreated;

    private String mStoreFilePath = "";

    public ObjectStore(Context context,String dirName){
        // Only builds the path; the directory is created lazily by assertInit on first use.
        mStoreFilePath = context.getFilesDir() + File.separator + "jett_object" + File.separator + dirName;
    }

    /**
     * Validates eagerly, throwing JettException if the path is a regular file, cannot be created,
     * or is not both readable and writable.
     */
    public ObjectStore(String path){
        mStoreFilePath = path;

        File file = new File(mStoreFilePath);
        if (file.isFile()) {
            throw new JettException("not a directory: " + path);
        }
        if (!file.exists() && !file.mkdirs()) {
            throw new JettException("create dir fail: " + path);
        }
        if (!file.canRead() || !file.canWrite()) {
            throw new JettException("can't read or write: " + path);
        }
   }

    /**
     * Synchronized so that first calls on different keys do not race on mkdirs; throws if the
     * directory is absent and cannot be created.
     */
    private synchronized void assertInit() {
        if (!isStoreDirCreated) {
            if (!new File(mStoreFilePath).exists() && !new File(mStoreFilePath).mkdirs()) {
                throw new RuntimeException("Couldn't create Paper dir: " + mStoreFilePath);
            }
            isStoreDirCreated = true;
        }
    }

    /**
     * The key is used verbatim, e.g. key "user" under "/data/s" gives "/data/s/user.jt".
     */
    File getOriginalFile(String key) {
        return new File(mStoreFilePath + File.separator + key + FILE_EXTENSION);
    }

    /** Writes given object associated with given key to the disk. If key was previously in a store its value is overwritten.
     * @param key mandatory key
     * @param value mandatory object to be serialied.
     */
    public <E> void write(String key, E value) {
        try {
            // Held across the whole write, so another call on this store for the same key waits
            // until the file is complete.
            mKeyLocker.acquire(key);

            assertInit();
            File originalFile = getOriginalFile(key);

            // Opening the stream truncates any existing file, which is how a previous value gets
            // overwritten.
            FileOutputStream fos = new FileOutputStream(originalFile);
            Output output = new Output(fos);

            Jett jett = new Jett();
            jett.write(output, value);

            // Output's buffer must reach fos before sync, otherwise buffered bytes would not be
            // forced to disk.
            output.flush();

            fos.flush();
            fos.getFD().sync();
            output.close();
        } catch (FileNotFoundException e) {
            // Failures are swallowed, so the caller cannot tell that the write did not happen.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            mKeyLocker.release(key);
        }
    }

    /** Reads an object from a data store.
     * @param key mandatory key for an object
     * @param <E> Object Type
     * @return Object of type E associated with given parameter key or null if such a object doesn't exist in a store.
     */
    public <E> E read(String key) {

        Input input = null;
        try {
            mKeyLocker.acquire(key);
            assertInit();
            File originalFile = getOriginalFile(key);

            // A missing or zero-length file counts as absent; a zero-length file is left, for
            // example, when a write fails after opening the stream.
            if (!originalFile.exists() || originalFile.length() <= 0) {
                return null;
            }
            input = new Input(new FileInputStream(originalFile));
            Jett jett = new Jett();
            return jett.read(input);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }finally {
            // The input is closed before the key lock is released, so the next writer never
            // truncates a file that is still open here.
            if (input != null){
                input.close();
            }
            mKeyLocker.release(key);
        }
    }

    public boolean exists(String key) {
        try {
            mKeyLocker.acquire(key);
            return existsInternal(key);
        } finally {
            mKeyLocker.release(key);
        }
    }

    /** Logic of exists() without taking the key lock; callers hold it. */
    private boolean existsInternal(String key) {
        assertInit();

        return getOriginalFile(key).exists();
    }

    public long lastModified(String key) {
        try {
            mKeyLocker.acquire(key);
            assertInit();

            File originalFile = getOriginalFile(key);
            // Returns -1 for an absent key, otherwise the file's modification time in
            // milliseconds.
            return originalFile.exists() ? originalFile.lastModified() : -1;
        } finally {
            mKeyLocker.release(key);
        }
    }

    /** Returns all keys in a store. The returned keys are the ones added by {@link #write(String, Object)} method. */
    public List<String> getAllKeys() {
        try {
            mKeyLocker.acquireGlobal();
            assertInit();
            String[] keysArr = new File(mStoreFilePath).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(FILE_EXTENSION);
                }
            });
            List<String> keys;
            // File.list returns null when the directory cannot be listed; that case yields an
            // empty list.
            if (keysArr != null) {
                for (int i = 0; i < keysArr.length; i++) {
                    keysArr[i] = keysArr[i].replace(FILE_EXTENSION, "");
                }
                // Arrays.asList gives a fixed-size list, so add or remove on the result throws
                // UnsupportedOperationException.
                keys = Arrays.asList(keysArr);
            } else {
                keys = new ArrayList<>();
            }

            return keys;
        } finally {
            mKeyLocker.releaseGlobal();
        }
    }

    public void deleteIfExists(String key) {
        try {
            mKeyLocker.acquire(key);
            assertInit();

            File originalFile = getOriginalFile(key);

            // Deleting an absent key is a no-op; only a failed delete of an existing file throws.
            if (!originalFile.exists()) {
                return;
            }
            boolean isDeleted = originalFile.delete();
            if (!isDeleted) {
                throw new RuntimeException("Couldn't delete file " + originalFile + " for table " + key);
            }
        } finally {
            mKeyLocker.release(key);
        }
    }

    static class KeyLocker {
        /**
         * One fair single-permit semaphore per key ever acquired; entries are never removed.
         */
        private ConcurrentMap<String, Semaphore> semaphoreMap;
        private Semaphore global; //mutex

        KeyLocker() {
            semaphoreMap = new ConcurrentHashMap<>();
            global = new Semaphore(1, true);
        }

        void acquire(String key) {
            // While the global lock is held, waits by acquiring and immediately releasing it
            // before taking the key's semaphore.
            if (global.availablePermits() == 0) { //wait until the thread holding the global lock releases it
                global.acquireUninterruptibly();
                global.release();
            }
            if (key == null) {
                throw new IllegalArgumentException("Key couldn't be null");
            }
            // putIfAbsent makes threads racing on a new key share one semaphore; the losing
            // thread's new Semaphore is discarded.
            semaphoreMap.putIfAbsent(key, new Semaphore(1, true));
            semaphoreMap.get(key).acquireUninterruptibly();
        }

        void release(String key) {
            if (key == null) {
                throw new IllegalArgumentException("Key couldn't be null");
            }
            Semaphore semaphore = semaphoreMap.get(key);
            // Releasing a key that was never acquired throws.
            if (semaphore == null) {
                throw new IllegalStateException("Couldn't release semaphore. The acquire() with the same key '" + key + "' has to be called prior to calling release()");
            }
            semaphore.release();
        }

        void acquireGlobal() {
            // Takes global first, then each key semaphore present now, so it waits for keyed
            // operations already in progress.
            global.acquireUninterruptibly();
            for (Semaphore s : semaphoreMap.values()) {
                s.acquireUninterruptibly();
            }
        }

        void releaseGlobal() {
            // Releases key semaphores before global, the reverse of acquireGlobal.
            for (Semaphore s : semaphoreMap.values()) {
                s.release();
            }
            global.release();
        }
    }

}
