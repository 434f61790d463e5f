/*
 * Chooses the storage volume and directories the app writes to. A static initializer builds the
 * volume list once and reads the app root directory name. The list holds the writable app-specific
 * external directories from getExternalFilesDirs, classed as inner (type 1) or external (type 2);
 * the app cache volume (type 0) is kept separately. getCurrentStorageVolum picks a volume by the
 * configured priority and caches it. getAppPath, getDir and getFile build paths under that volume,
 * creating directories with createLivestrongPath's numbered-suffix retries. getStorageFreeSpace
 * can replace the cached volume with one that has enough free space.
 */
package com.framework.manager.storage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.framework.config.BaseConfig;
import com.framework.config.ConfigValueType;
import com.framework.swapper.ApplicationSwapper;
import com.framework.utils.AH;
import com.framework.utils.FileUtils;
import com.framework.utils.RefInvoker;
import com.framework.utils.SDCardUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * 存储设备管理类
 */
public class StorageManager {
	/**
	 * Name of the directory created under the volume root; static init sets it from
	 * ApplicationSwapper or to "app", and setAppRootPath can replace it.
	 */
	private static String appRootPath;

	private static final String APP_SD_M4399_DIR_BROKEN = "app_sd_m4399_dir_broken";

	/**
	 * Inner volumes come before external ones; the list may be empty but is not null after static
	 * init.
	 */
	private static List<StorageVolume> storageVolumes;

	private static String mAppCachePath;
	/**
	 * Volume for the app's private cache directory, type 0; it is the last fallback when no listed
	 * volume exists.
	 */
	private static StorageVolume mAppCacheStorage;
	/**
	 * Cached selection; once set it stays until getStorageFreeSpace picks a different volume.
	 */
	private static StorageVolume mCurrentStorage;

	static {
		buildStorageVolumes();
	}

	/**
	 * 获取存储设备列表
	 * @return
	 */
	public static List<StorageVolume> getStorageVolumes(){
		return storageVolumes;
	}

	public static String getAppPath() {
		return getAppPath(getCurrentStorageVolum());
	}

	public static String getAppPath(StorageVolume node) {
		if (node != null) {
			String appDirPath = null;
			// Retry index 0 makes the plain root name the first directory tried.
			appDirPath = createLivestrongPath(node.getPath(), appRootPath, 0);
			return appDirPath;
		}
		return "";
	}

	public static String getAppCachePath() {
		if (TextUtils.isEmpty(mAppCachePath)) {
			// Computed once and cached; a missing directory is created and its permissions
			// adjusted through FileUtils.
			mAppCachePath = AH.getApplication().getCacheDir().getPath();

			File file = new File(mAppCachePath);

			if (!file.exists()) {
				file.mkdir();
				FileUtils.chmodAppCacheFile(file);
			}
		}

		return mAppCachePath;
	}

	public static String getStorageRootPath() {
		return getCurrentStorageVolum().getPath();
	}

	/**
	 * 在根目录下创建目录,创建失败时在目录名后加重试计数再试
	 * 
	 * @param rootPath
	 *            根目录
	 * @param dirName
	 *            目录名
	 * @param retryIndex
	 *            加入重试后的重试计数
	 * @return 返回目录的绝对路径
	 */
	public synchronized static String createLivestrongPath(final String rootPath, final String dirName, int retryIndex) {
		boolean hasStoragePermission = true;
		// Example with dirName "app": it tries "app", then "app1", "app2" and so on up to
		// "app100". On Android 6.0+ without write permission the loop stops after "app", "app1"
		// and "app2" fail. If every attempt fails, rootPath/dirName is returned even though that
		// directory does not exist.
		while (retryIndex <= APPPATH_MKDIR_MAX_COUNT) {
			String path = retryIndex == 0 ? dirName : dirName + retryIndex;

			File filePath = createPathWithRetry(rootPath, path);
			if (filePath.exists()) {
				return filePath.getAbsolutePath();
			} else {
				// 6.0 获取系统权限
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Application application = AH.getApplication();
					Integer integer = (Integer) RefInvoker.invoke("android.support.v4.app.ActivityCompat",
							"checkSelfPermission", new Object[] { application, Manifest.permission.WRITE_EXTERNAL_STORAGE });
					// ActivityCompat is reached by reflection; a null result counts as no
					// permission.
					hasStoragePermission = integer != null && integer.intValue() == PackageManager.PERMISSION_GRANTED;
				}
			}
			retryIndex++;
			if (!sIsSendedUmeng) {
				sIsSendedUmeng = true;
			}
			// 没有存储权限时最多重试两次
			if (retryIndex > 2 && !hasStoragePermission) {
				break;
			}
		}
		return rootPath + File.separator + dirName;
	}

	private static File createPathWithRetry(final String rootPath, final String path) {
		File filePath = null;
		int retry = 2;
		// Each name is tried twice with mkdirs; the returned File may still not exist, so the
		// caller checks exists.
		while (retry > 0) {
			filePath = new File(rootPath, path);
			if (filePath.exists()) {
				break;
			}
			filePath.mkdirs();
			if (filePath.exists()) {
				break;
			}
			retry--;
		}

		return filePath;
	}

	public static StorageVolume getStoragVolume(int storageType) {
		switch (storageType) {
		// Type 0 returns the cache volume directly; other types return the first matching volume
		// in list order, or null.
		case 0:
			return mAppCacheStorage;
		}

		for (StorageVolume volume : storageVolumes) {
			if (volume.getStorageType() == storageType)
				return volume;
		}

		return null;
	}

	public static StorageVolume getStorageFreeSpace(int storageType, long freespace) {

		// Preference order: the cache volume for type 0 if it has room, then the first volume of
		// the requested type with room, then any listed volume with room. A found volume becomes
		// the current storage, so later getAppPath calls use it; a null result leaves the current
		// storage unchanged.
		if (storageType == 0) {
			if (mAppCacheStorage.checkIsAvalible(freespace))
				return mAppCacheStorage;
		}

		StorageVolume node = null;
		for (StorageVolume volume : storageVolumes) {
			if (volume.getStorageType() == storageType && volume.checkIsAvalible(freespace)) {
				node = volume;
				break;
			}
		}

		if (node == null) {
			for (StorageVolume volume : storageVolumes) {
				if (volume.checkIsAvalible(freespace)) {
					node = volume;
					break;
				}
			}
		}

		if (node != null && node != mCurrentStorage)
			mCurrentStorage = node;

		return node;
	}

	public static StorageVolume getCurrentStorageVolum() {
		if (mCurrentStorage == null) {
			
			// Priority 0, the default, prefers the first inner volume (type 1); any other value
			// prefers the first external one (type 2). Fallbacks are the first listed volume, then
			// the cache volume.
			Integer priority = (Integer) BaseConfig.getInstance(AH.getApplication()).getValue(ConfigValueType.Integer, "pref.key.storage.priority",
					0);
			

			for (StorageVolume volume : storageVolumes) {
				if (priority == 0) {
					if (volume.getStorageType() == 1) {
						mCurrentStorage = volume;
						break;
					}
				} else {
					if (volume.getStorageType() == 2) {
						mCurrentStorage = volume;
						break;
					}
				}
			}

			if (mCurrentStorage == null && storageVolumes.size() > 0) {
				mCurrentStorage = storageVolumes.get(0);
			}

			if (mCurrentStorage == null) {
				mCurrentStorage = mAppCacheStorage;
			}
		}
		return mCurrentStorage;
	}

	private static void buildStorageVolumes() {
		storageVolumes = new ArrayList<StorageVolume>();
		try {
			Context application = AH.getApplication();

			String cachePath = application.getCacheDir().getPath();
			mAppCacheStorage = new StorageVolume(cachePath, 0);

			buildStorageHightKitkat(application);

		} catch (Throwable e) {
			Timber.e(e);
		}

		String rootPath = ApplicationSwapper.getInstance().getStorage().getRootPath();
		if (rootPath != null) {
			appRootPath = rootPath;
		} else {
			appRootPath = "app";
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void buildStorageHightKitkat(Context context) {
		try {

			// getExternalFilesDirs may return null entries for volumes that are not mounted; the
			// loop skips them.
			File[] files = context.getExternalFilesDirs(null);
			Timber.d("application.getExternalFilesDirs 返回 " + Arrays.toString(files));
			if (files == null)
				return;

			// 内置存储信息
			String innerStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
			ArrayList<StorageVolume> inner = new ArrayList<StorageVolume>();
			ArrayList<StorageVolume> external = new ArrayList<StorageVolume>();

			for (File item : files) {

				if (item == null)
					continue;

				if (!item.exists()) {
					item.mkdirs();
				}

				String path = item.getAbsolutePath();
				boolean isExists = item.isDirectory();
				// Only existing, writable directories become volumes; a path under the primary
				// external storage root is inner (1), and any other path is external (2).
				boolean isRoot = isExists ? FileUtils.checkPathAllowWrite(item) : false;

				if (!isRoot)
					continue;

				if (path.startsWith(innerStorage)) {
					inner.add(new StorageVolume(path, 1));
				} else {
					external.add(new StorageVolume(path, 2));
				}
			}

			// 先放内置SD卡，再放外置SD卡
			for (StorageVolume item : inner) {
				storageVolumes.add(item);
				Timber.d("添加内部存储目录 " + item);
			}

			for (StorageVolume item : external) {
				storageVolumes.add(item);
				Timber.d("添加外部存储目录 " + item);
			}

		} catch (Exception e) {
			Timber.w(e);
		}
	}

	/**
	 * 通过反射获取存储卷路径
	 * 
	 * @param application
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void buildStorageLowKitkat(Context application) {
		// 内置存储信息
		String innerStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Adds the primary external storage root as an inner volume, then reads volume paths
		// through the hidden getVolumePaths method by reflection; paths outside the inner root
		// become external volumes when they are writable directories.
		StorageVolume volume = new StorageVolume(innerStorage, 1);
		storageVolumes.add(volume);
		Timber.d("添加内部存储目录 " + volume);
		ArrayList<String> paths = new ArrayList<String>();
		try {
			android.os.storage.StorageManager sm = (android.os.storage.StorageManager) application
					.getSystemService(Context.STORAGE_SERVICE);
			Method methodGetPaths = android.os.storage.StorageManager.class.getDeclaredMethod(
					"getVolumePaths");
			methodGetPaths.setAccessible(true);
			Object result = methodGetPaths.invoke(sm);

			String path = "";

			if (result != null) {
				if (result instanceof String[]) {
					String[] volumes = (String[]) result;
					for (String data : volumes) {
						if (!TextUtils.isEmpty(innerStorage))

						{

							if (data.startsWith(innerStorage) || data.equals(innerStorage)) {
								if (!TextUtils.isEmpty(path)) {
									path += ",";
								}
								path += data;
							} else {
								paths.add(data);
							}

						}
					}

				}
			}

			for (String item : paths) {
				File file = new File(item);
				boolean isExists = file.exists() && file.isDirectory();
				// 检查是否可写
				boolean isRoot = isExists ? FileUtils.checkPathAllowWrite(file) : false;
				if (isRoot) {

					StorageVolume node = new StorageVolume(file.getAbsolutePath(), 2);
					storageVolumes.add(node);

					Timber.d("添加外部存储目录 " + node);

				}
			}
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	public static File getDir(String appDir, String subPath) {
		// With an SD card the result is appPath+appDir/subPath, otherwise cacheDir+appDir/subPath.
		// appDir is appended without a separator, e.g. ".../files/app" + "/img" + "/" + "thumb".
		// The result is null when there is no SD card and no cache path. A failed mkdirs is only
		// logged, so the returned File may not exist.
		if (appDir == null) {
			appDir = "";
		}
		File file = null;

		// 是否支持SDCard
		boolean checkSDCard = SDCardUtils.checkSDCard();
		if (checkSDCard) {

			StringBuilder builder = new StringBuilder(getAppPath())
					.append(appDir);

			if (subPath == null) {
				subPath = "";
			}

			builder.append(File.separatorChar).append(subPath);
			file = new File(builder.toString());
			if (!file.exists()) {
				if (file.mkdirs()) {
					Timber.d("创建目录成功");
				} else {
					Timber.d("创建目录失败");
				}
			}
		} else if (TextUtils.isEmpty(StorageManager.getAppCachePath())) {

		} else {
			StringBuilder builder = new StringBuilder(StorageManager.getAppCachePath());
			builder.append(appDir);

			if (subPath == null) {
				subPath = "";
			}

			builder.append(File.separatorChar).append(subPath);
			file = new File(builder.toString());

			if (!file.exists()) {
				if (file.mkdirs()) {
					Timber.d("创建目录成功");
				} else {
					Timber.d("创建目录失败");
				}
			}

		}

		return file;

	}

	public static File getFile(String appDir, String fileName) {
		// Example: "a/b/c.png" gives dir "a/b" and file "c.png", while "c.png" gives a null dir. A
		// null fileName throws, and a null getDir result makes new File(null, file) a relative
		// path.
		int position = fileName.lastIndexOf(File.separator);

		String file = fileName;
		String dir = null;

		if (position != -1) {
			dir = fileName.substring(0, position);
			file = fileName.substring(position + 1, fileName.length());
		}

		// 空白目录名按无子目录处理
		if (dir != null && TextUtils.isEmpty(dir.trim())) {
			dir = null;
		}

		File targetDir = StorageManager.getDir(appDir, dir);
		return new File(targetDir, file);
	}

	public static void setAppRootPath(String rootPath) {
		appRootPath = rootPath;
	}

	/**
	 * 创建目录的重试次数(文件名+重试计数)
	 */
	private static final int APPPATH_MKDIR_MAX_COUNT = 100;

	private static boolean sIsSendedUmeng = false;

}
