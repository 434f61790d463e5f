package com.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.framework.database.tables.BaseDBTable;
import com.framework.manager.threadpool.ThreadCallback;
import com.framework.manager.threadpool.ThreadPoolManager;
import com.framework.utils.AH;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * sqlite 数据库基类<br>
 * 如果子类要使用的子线程池，请阅读{@link ThreadPoolManager}
 */
@SuppressWarnings("unused")
public abstract class BaseDatabaseAccess {
    /**
     * Created in the constructor and set to null by clear; every database method dereferences it,
     * so none of them can run on this instance after clear.
     */
    protected SQLiteOpenHelper mOpenHelper = null;
    /**
     * Filled by the subclass in initTables. A table's position in this list is the mark accepted
     * by getTable, and the list order is the order used by createTables, dropTables and doUpgrade.
     */
    protected ArrayList<BaseDBTable> mTables = new ArrayList<>();
    /**
     * Each table is registered with code 0 under its bare name, so only a URI with exactly the
     * table segment matches; clear sets this to null.
     */
    protected UriMatcher mUriMatcher;  // 给URI分配用于匹配的“标识”，进行URI验证
    // 按表名区分的写线程池
    private ConcurrentHashMap<String,WriteDbThreadPool> mWritePools;// 写线程

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    abstract protected void initTables();

    /**
     * Order matters: initTables must fill mTables before initUriMatcher reads it. The abstract
     * methods called here run before the subclass's own field initializers, so they must not
     * depend on them. The helper opens nothing yet; SQLiteOpenHelper creates or opens the file,
     * e.g. "framework.db", on the first get…Database call.
     */
    protected BaseDatabaseAccess() {
        initTables();
        mUriMatcher = initUriMatcher();
        mOpenHelper = new DatabaseHelper(AH.getApplication(), getDatabaseName() + ".db");
    }

    /**
     * 开启数据库之前先做的一些事情
     */
    protected void beforeOpenDatabase() {

    }

    /**
     * 为每张表注册对应的 URI
     */
    private UriMatcher initUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);//NO_MATCH 匹配不成功时返回的常量值
        final ArrayList<BaseDBTable> tables = getTables();
        for (BaseDBTable table : tables) {
            uriMatcher.addURI(getDatabaseAuthorities(), table.getTableName(), 0);
        }
        return uriMatcher;
    }

    /**
     * The authority is a fixed prefix followed by the database name; buidTableUri and
     * initUriMatcher both use it, so a URI built by buidTableUri for a registered table matches
     * the matcher.
     */
    private String getDatabaseAuthorities() {
        return ("4399" + getDatabaseName());
    }

    public Uri buidTableUri(String tableName) {
        return Uri.parse("content://" + getDatabaseAuthorities() + "/" + tableName);
    }

    public ArrayList<BaseDBTable> getTables() {
        return mTables;
    }

    /**
     * Returns the table at index mark, or null when mark is outside 0..size-1, instead of
     * throwing. Because indexOf finds the first equal element, a table added twice is only
     * reachable at its first index.
     */
    public BaseDBTable getTable(int mark) {
        for (BaseDBTable table : mTables) {
            if (mTables.indexOf(table) == mark) {
                return table;
            }
        }
        return null;
    }

    /**
     * 获取写线程池，每张表一个，无表名时使用默认键
     */
    private synchronized WriteDbThreadPool getWriteDbThreadPool(Uri uri) {
        String defaultKey="defaultKey";
        if (uri!=null&&!uri.equals(Uri.EMPTY)){
            defaultKey=getTableNameFromUri(uri);
        }
        WriteDbThreadPool writeDbThreadPool=null;
        if (mWritePools==null){
            mWritePools=new ConcurrentHashMap<>();
        }else {
            writeDbThreadPool= mWritePools.get(defaultKey);
        }
        if (writeDbThreadPool==null){
            writeDbThreadPool=new WriteDbThreadPool();
            mWritePools.put(defaultKey,writeDbThreadPool);
        }
        return writeDbThreadPool;
    }


    // Insert
    public void insert(final Uri uri, final ContentValues values, final ThreadCallback<Long> listener) {
        if (uri == null) {
            Timber.i("uri==null,insert");
        }
        WriteThreadTask task = new WriteThreadTask() {
            @Override
            public void run() {
                long rowID = 0;
                try {
                    // 添加数据
                    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                    rowID = db.insert(getTableNameFromUri(uri), null, values);
                    if (listener != null) {
                        listener.onCompleted(rowID);
                    }
                } catch (Exception ex) {
                    Timber.d(ex, "");
                    logException(ex);
                }
            }
        };
        getWriteDbThreadPool(uri).execute(task);
    }

    // 批量插入
    public void insert(final Uri uri, final List<ContentValues> values, final ThreadCallback<long[]> listener) {
        WriteThreadTask task = new WriteThreadTask() {
            @Override
            public void run() {
                final long[] rowIDs = insert(uri, values);
                if (listener != null) {
                    listener.onCompleted(rowIDs);
                }
            }
        };
        getWriteDbThreadPool(uri).execute(task);
    }

    /**
     * 批量插入<pre>
     * 在一个事务中写入所有数据，返回各行的 rowId；
     * uri 为空、数据为空或出现异常时返回 null
     */
    public long[] insert(Uri uri, List<ContentValues> values) {
        if (uri == null) {
            Timber.i("uri==null,insert");
            return null;
        }
        if (values == null || values.size() == 0) {
            Timber.i("values is empty");
            return null;
        }
        long[] rowIDs = new long[values.size()];
        SQLiteDatabase db = null;
        try {
            db = mOpenHelper.getWritableDatabase();
            // 添加数据
            final String tableName = getTableNameFromUri(uri);
            // All rows go in one transaction. If any insert throws, setTransactionSuccessful is
            // skipped and endTransaction in finally rolls every row back.
            db.beginTransaction();
            for (int i = 0; i < values.size(); i++) {
                rowIDs[i] = -1;
                // SQLiteDatabase.insert returns -1 for a row it could not insert without throwing,
                // so the result can hold -1 entries while the other rows commit; e.g. three rows
                // may give {12, -1, 14}.
                rowIDs[i] = db.insert(tableName, null, values.get(i));
            }
            db.setTransactionSuccessful();
            // The array is returned before finally runs; endTransaction there commits, because the
            // transaction was already marked successful.
            return rowIDs;
        } catch (Exception e) {
            Timber.e(e);
            logException(e);
        } finally {
            // inTransaction keeps endTransaction from being called when beginTransaction was never
            // reached, e.g. because getWritableDatabase threw.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

        return null;
    }

    /**
     * Gives callers the helper's writable connection directly, bypassing the write pools;
     * beforeOpenDatabase still runs.
     */
    public SQLiteDatabase getWriteDb() {
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * Runs on the caller's thread. Returns 0 when opening the database throws, otherwise the
     * insert result, which is -1 for a failed row.
     */
    public long insert(Uri uri, ContentValues values) {
        if (uri == null) {
            Timber.i("uri==null,insert");
        }
        long rowID = 0;
        String tableName = getTableNameFromUri(uri);
        try {
            // 添加数据
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            rowID = db.insert(tableName, null, values);
        } catch (Exception ex) {
            Timber.d(ex, "");
            logException(ex);
        }

        return rowID;
    }

    // Delete
    public void delete(final Uri uri, final String where, final String[] whereArgs, final ThreadCallback<Integer> listener) {
        if (uri == null) {
            Timber.i("uri==null,delete");
        }
        WriteThreadTask task = new WriteThreadTask() {
            @Override
            public void run() {
                String tableName = getTableNameFromUri(uri);
                SqlSelection selection = getWhereClause(uri, where, whereArgs);
                int rowID = 0;
                try {
                    // 删除数据
                    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                    rowID = db.delete(tableName, selection.getSelection(), selection.getParameters());
                    if (listener != null) {
                        listener.onCompleted(rowID);
                    }
                } catch (Throwable ex) {
                    Timber.d(ex, "");
                    logException(ex);
                }
            }
        };
        getWriteDbThreadPool(uri).execute(task);
    }

    // Update：没有更新到数据时改为插入
    public void update(final Uri uri, final ContentValues values, final String where, final String[] whereArgs, final ThreadCallback<Long> listener) {
        if (uri == null) {
            Timber.i("uri==null,update");
        }
        WriteThreadTask task = new WriteThreadTask() {
            @Override
            public void run() {
                String tableName = getTableNameFromUri(uri);

                SqlSelection selection = new SqlSelection();
                selection.appendClause(where, whereArgs);
                // Table URIs without an id match; a URI with an id segment gives NO_MATCH, and
                // only then is its second segment added as an _id condition.
                int flag = mUriMatcher.match(uri);
                // 更新数据
                long rowID = -1;
                if (flag == UriMatcher.NO_MATCH) {// 不相适配时
                    String id = getIdFromUri(uri);
                    selection.appendClause("_id = ?", new String[]{id});
                }
                SQLiteDatabase db = null;
                try {
                    db = mOpenHelper.getWritableDatabase();
                    rowID = db.update(tableName, values, selection.getSelection(), selection.getParameters());
                } catch (Exception ex) {
                    Timber.d(ex, "");
                    logException(ex);
                }
                // db != null keeps the fallback insert from running when opening the database
                // threw. This insert is outside the try, so an exception here leaves run and the
                // listener is not called.
                if (rowID == 0 && db != null) {
                    rowID = db.insert(tableName, null, values);
                    if (rowID <= 0) {
                        rowID = 0;
                    }
                } else if (rowID > 0) {
                    rowID = 0;
                }
                if (listener != null) {
                    listener.onCompleted(rowID);
                }
            }
        };
        getWriteDbThreadPool(uri).execute(task);
    }

    // sqlQuery
    public void sqlQuery(final String sql, final String[] selectionArgs, final ThreadCallback<Cursor> listener) {
        WriteThreadTask task = new WriteThreadTask() {
            @Override
            public void run() {
                // Do query
                Cursor cursor = null;
                try {
                    cursor = mOpenHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
                } catch (Exception ex) {
                    Timber.d(ex, "");
                    logException(ex);
                }
                if (listener != null) {
                    try {
                        listener.onCompleted(cursor);
                    } catch (Exception e) {
                        Timber.d(e, "");
                        logException(e);
                    } finally {
                        if (cursor != null) {
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
        getWriteDbThreadPool(Uri.EMPTY).execute(task);
    }

    /**
     * Only an unmatched URI throws IllegalArgumentException; database errors are logged and give
     * null. The caller owns the returned cursor and must close it. Reads go through
     * getReadableDatabase, which in DatabaseHelper returns a cached read-only connection.
     */
    public Cursor syncQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sorts) {
        if (uri == null) {
            Timber.i("uri==null,syncQuery");
        }
        int flag = mUriMatcher.match(uri);

        if (flag == UriMatcher.NO_MATCH) {// 不相适配时
            Timber.d("querying unknown URI: %s", uri);
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // A URI that passed the match holds only the table segment, so getWhereClause adds no _id
        // condition on this path.
        SqlSelection whereClause = getWhereClause(uri, selection, selectionArgs);
        String tableName = getTableNameFromUri(uri);
        // Do query
        Cursor cursor = null;
        try {
            cursor = mOpenHelper.getReadableDatabase().query(tableName, projection, whereClause.getSelection(), whereClause.getParameters(), null, null,
                    sorts);
        } catch (Exception ex) {
            Timber.d(ex, "");
            logException(ex);
        }
        return cursor;
    }

    /**
     * Same rules as the five-argument syncQuery, adding GROUP BY and HAVING clauses that are
     * passed unchanged to SQLiteDatabase.query.
     */
    public Cursor syncQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sorts) {
        if (uri == null) {
            Timber.i("uri==null,syncQuery");
        }
        int flag = mUriMatcher.match(uri);

        if (flag == UriMatcher.NO_MATCH) {// 不相适配时
            Timber.d("querying unknown URI: %s", uri);
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SqlSelection whereClause = getWhereClause(uri, selection, selectionArgs);
        String tableName = getTableNameFromUri(uri);
        // Do query
        Cursor cursor = null;
        try {
            cursor = mOpenHelper.getReadableDatabase().query(tableName, projection, whereClause.getSelection(), whereClause.getParameters(), groupBy, having,
                    sorts);
        } catch (Exception ex) {
            Timber.d(ex, "");
            logException(ex);
        }

        return cursor;
    }

    /**
     * Runs on the caller's thread against the writable connection. Returns null if the SQL fails,
     * otherwise a cursor that the caller must close.
     */
    public Cursor syncSqlQuery(String sql, String[] selectionArgs) {
        // Do query
        Cursor cursor = null;
        try {
            cursor = mOpenHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception ex) {
            Timber.d(ex, "");
            logException(ex);
        }
        return cursor;
    }

    /**
     * Submitted to ThreadPoolManager as a ReadThreadTask, not to a write pool. Nothing is queried
     * when uri or listener is null. For an unknown URI syncQuery throws, which is caught and
     * logged here without calling the listener. A database error instead passes null to the
     * listener, and any cursor is closed after onCompleted returns.
     */
    public void query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sorts,
                      final ThreadCallback<Cursor> listener) {
        ReadThreadTask task = new ReadThreadTask() {

            @Override
            public void run() {
                if (uri == null) {
                    return;
                }
                if (listener != null) {
                    Cursor cursor = null;
                    try {
                        cursor = syncQuery(uri, projection, selection, selectionArgs, sorts);
                        listener.onCompleted(cursor);
                    } catch (Exception e) {
                        Timber.d(e, "");
                        logException(e);
                    } finally {
                        if (cursor != null) {
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        };
        ThreadPoolManager.getInstance().addTask(task);
    }

    /**
     * Asynchronous form of the seven-argument syncQuery, with the same null, error and
     * cursor-closing rules as the other query.
     */
    public void query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String groupBy, final String having,
                      final String sorts, final ThreadCallback<Cursor> listener) {

        ReadThreadTask task = new ReadThreadTask() {

            @Override
            public void run() {
                if (uri == null) {
                    return;
                }
                if (listener != null) {
                    Cursor cursor = null;
                    try {
                        cursor = syncQuery(uri, projection, selection, selectionArgs, groupBy, having, sorts);
                        listener.onCompleted(cursor);
                    } catch (Exception e) {
                        Timber.d(e, "");
                        logException(e);
                    } finally {
                        if (cursor != null) {
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        };

        ThreadPoolManager.getInstance().addTask(task);
    }

    /**
     * Returns without queuing anything when uri is null or sql is empty; the uri only selects the
     * table's write pool. Only SQLException is caught, so other exceptions leave run.
     */
    public void execRawSQL(final Uri uri, final String sql) {
        if (uri == null || TextUtils.isEmpty(sql)) {
            return;
        }
        WriteThreadTask task = new WriteThreadTask() {

            @Override
            public void run() {
                try {
                    mOpenHelper.getWritableDatabase().execSQL(sql);
                } catch (SQLException ex) {
                    Timber.d(ex, "");
                    logException(ex);
                }
            }
        };
        getWriteDbThreadPool(uri).execute(task);
    }

    /**
     * Calls shutdownNow on each write pool, then closes the helper, which also closes its cached
     * read-only connection. Afterwards mOpenHelper and mUriMatcher are null, so later database
     * calls on this instance fail.
     */
    public void clear() {
        mUriMatcher = null;
        if (mTables != null) {
            mTables.clear();
        }
        if (mWritePools!=null){
            for (WriteDbThreadPool writeDbThreadPool : mWritePools.values()) {
                if (writeDbThreadPool != null) {
                    writeDbThreadPool.shutdownNow();
                }
            }
            mWritePools=null;
        }

        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
    }

    /**
     * Hook through which subclasses can report the exceptions that most methods here otherwise
     * only log; the base version does nothing.
     */
    protected void logException(Throwable ex) {

    }

    /**
     * Opens <name>.db at getDatabaseVersion and keeps a separately opened read-only connection,
     * which getReadableDatabase caches and close releases.
     */
    protected class DatabaseHelper extends SQLiteOpenHelper {
        private String mDbName;
        // 用来保存只读方式打开的数据库
        private SQLiteDatabase mOnlyReadDb;

        public DatabaseHelper(Context context, String name) {
            super(context, name, null, getDatabaseVersion());
            mDbName = name;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Timber.d("create the new database...");
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Timber.d("update the database...oldVersion=%d,newVersion=%d", oldVersion, newVersion);
            BaseDatabaseAccess.this.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public synchronized void close() {
            super.close();
            if (mOnlyReadDb != null && mOnlyReadDb.isOpen()) {// 之前已经有了就关了
                mOnlyReadDb.close();
            }
            mOnlyReadDb = null;
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            beforeOpenDatabase();//开启数据库之前先做的一些事情
            return super.getWritableDatabase();
        }

        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            beforeOpenDatabase();//开启数据库之前先做的一些事情
            // Once cached, the read-only connection is reused for every read without checking the
            // version again.
            if (mOnlyReadDb != null) {
                return mOnlyReadDb;
            }
            try {
                // 先以可写方式打开，以便完成创建或升级
                getWritableDatabase();
            } catch (SQLiteException e) {
                Timber.w(e, "DatabaseHelper Couldn't open %s for writing (will try read-only):", mDbName);
            }

            String local_path = AH.getApplication().getDatabasePath(mDbName).getPath();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(local_path, null, SQLiteDatabase.OPEN_READONLY);
            final int version_db = db.getVersion();
            final int version_code = getDatabaseVersion();
            // A read-only connection cannot be migrated, so a mismatch, e.g. a file at version 1
            // while getDatabaseVersion returns 2, throws instead of returning an old schema.
            if (version_db != version_code) {// 版本不一致
                db.close();
                // 抛出异常
                throw new SQLiteException("Can't upgrade read-only database from version " + version_db + " to " + version_code + ": " + local_path);
            }
            mOnlyReadDb = db;
            // onOpen is called by hand because this connection was opened with
            // SQLiteDatabase.openDatabase, not by the helper.
            onOpen(mOnlyReadDb);
            return mOnlyReadDb;
        }
    }

    /**
     * 更新版本<br>
     * 请阅读官方文档 {@link SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)}
     */
    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);


    /**
     * For subclass onUpgrade implementations: passes the old version to each table's upgradeTable
     * in registration order; the new version is not passed on.
     */
    protected void doUpgrade(SQLiteDatabase db, int oldVersion) {
        // 逐表升级
        final ArrayList<BaseDBTable> tables = getTables();
        for (BaseDBTable table : tables) {
            table.upgradeTable(db, oldVersion);
        }
    }

    /**
     * 删除表
     */
    protected void dropTables(SQLiteDatabase db) {
        // Drops every registered table on the given connection, in mTables order.
        final ArrayList<BaseDBTable> tables = getTables();
        for (BaseDBTable table : tables) {
            table.dropTable(db);
        }
    }

    /**
     * 创建表
     */
    protected void createTables(SQLiteDatabase db) {
        // Called from onCreate; each table creates itself in mTables order.
        final ArrayList<BaseDBTable> tables = getTables();
        for (BaseDBTable table : tables) {
            table.createTable(db);
        }
    }

    private String getIdFromUri(Uri uri) {
        String id = "";
        // content://<authority>/<table>/<id>
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() > 1) {
            id = uri.getPathSegments().get(1);
        }
        return id;
    }

    private String getTableNameFromUri(Uri uri) {
        String tableName = "";
        if (uri != null) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                tableName = pathSegments.get(0);
            }
        }
        return tableName;
    }

    /**
     * The caller's where and arguments go in first, then the id condition if the URI has one; e.g.
     * where "k = ?" with {"a"} on .../t/42 adds "_id = ?" with "42". SqlSelection does the
     * combining.
     */
    private SqlSelection getWhereClause(Uri uri, String where, String[] selectionArgs) {
        SqlSelection selection = new SqlSelection();
        selection.appendClause(where, selectionArgs);
        String id = getIdFromUri(uri);
        if (!TextUtils.isEmpty(id)) {
            selection.appendClause("_id = ?", new String[]{id});
        }
        return selection;
    }

}
