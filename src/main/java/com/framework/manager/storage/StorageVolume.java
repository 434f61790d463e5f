/*
 * Wraps a directory path as a storage location, creating the directory on construction and
 * reporting its free and total bytes through StatFs. checkIsAvalible combines the free-space
 * figure with a write probe on the directory to decide whether data of a given size can be saved
 * there. The size queries return 0 instead of throwing when the path is empty, missing or cannot
 * be read.
 */
package com.framework.manager.storage;

import android.os.StatFs;
import android.text.TextUtils;

import com.framework.utils.FileUtils;

import java.io.File;

import timber.log.Timber;

public class StorageVolume {

    private int mStorageType;
    private String mPath;

    /**
     * mkdirs is called only when the path does not exist yet, and its result is not checked here.
     */
    public StorageVolume(String path) {
        this.mPath = path;
        File file = new File(mPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * With the one-argument constructor, mStorageType keeps its default of 0.
     */
    public StorageVolume(String path, int storageType) {
        this(path);
        this.mStorageType = storageType;
    }

    public String getPath() {
        return mPath;
    }

    public int getStorageType() {
        return mStorageType;
    }

    public long getFreeSpace() {
        long freeSpace = 0;

        try {
            if ((!TextUtils.isEmpty(mPath))
                    && (new File(mPath).exists()) ) {
                StatFs stat = new StatFs(mPath);

                // Free bytes are the block size times the blocks available to the app, e.g. 4096 ×
                // 1000 = 4,096,000.
                freeSpace = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();


            }
        } catch (Throwable e) {
            Timber.e(e);
        }

        return freeSpace;

    }

    /**
     * @param needSpace 传入目标所需的大小，以 byte 为单位
     * @return true 安全；false 不安全
     */
    public boolean checkIsAvalible(long needSpace) {
        long checkSize  =  needSpace;
        // A need of 0 is treated as 10,240 bytes, so a zero-byte request still requires some
        // headroom.
        if(needSpace == 0){
            checkSize = 1024 *10;
        }
        // Free space must be strictly greater than the need, so an exact match is rejected.
        long freeSpace = getFreeSpace();
        //内存空间多于超过checkSize ，反之不安全不安
        if(freeSpace > checkSize){
            //在保存的目录下尝试进行文件新建与删除操作，防止出现挂在模式不对的情况
            return FileUtils.checkPathAllowWrite(new File(mPath));
        }
        return false;
    }

    public long getTotalSpace() {
        long totalSpace = 0;
        // Unlike getFreeSpace, this does not check that the path exists first; any StatFs failure
        // is logged and 0 is returned.
        if (!TextUtils.isEmpty(mPath)) {
            try {
                StatFs stat = new StatFs(mPath);

                totalSpace = stat.getBlockSizeLong() * stat.getBlockCountLong();

            } catch (Throwable e) {
                Timber.e(e);
            }
        }

        return totalSpace;
    }

    @Override
    public String toString() {
        // Each call runs two StatFs queries, through getFreeSpace and getTotalSpace.
        return "StorageVolume{" +
                "mPath='" + mPath + '\'' +
                ", mStorageType=" + mStorageType + ",spaceInfo " + getFreeSpace() + "/" + getTotalSpace() +
                '}';
    }
}
