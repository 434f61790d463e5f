package com.framework.models;

import android.database.Cursor;

/**
 *  每个model都继承自此类实现database对象的实体化
 *
 *
 */
public abstract class BaseModel {

	/**
	 * 由Modle自己实现针对自己的数据库cursor
	 */
	public void parseCursor(Cursor cursor) {

	}

	/**
	 * 判断modle是否为空数据模型
	 */
	public abstract boolean isEmpty();

	/**
	 * 清空modle
	 */
	public abstract void clear();
	
	/**
	 * 获取String数据类型cursor
	 * @param cursor
	 * @param columnName
	 * @return
	 */
	public String getString(Cursor cursor, String columnName) {
		// getColumnIndexOrThrow throws IllegalArgumentException for an unknown column, so a
		// column-name mismatch fails at once instead of reading index -1.
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}

	/**
	 * 获取Integer数据类型cursor
	 * @param cursor
	 * @param columnName
	 * @return
	 */
	public int getInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
	}

	/**
	 * 获取Long数据类型cursor
	 * @param cursor
	 * @param columnName
	 * @return
	 */
	public long getLong(Cursor cursor, String columnName) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
	}

	/**
	 * 获取Boolean数据类型cursor
	 * @param cursor
	 * @param columnName
	 * @return
	 */
	public boolean getBoolean(Cursor cursor, String columnName) {
		// Only exactly 1 reads as true. 0, 2 and -1 all read as false.
		int intBoolean = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
		return (intBoolean == 1);
	}
}
