package app.sqlite;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.annotation.RequiresApi;

import java.io.Closeable;
import java.util.List;
import java.util.Locale;

/**
 * An open database that will be used by {@link SupportQuery} and {@link SupportStatement}.
 */
public interface SupportDatabase extends Closeable {

    /**
     * Begins a transaction in EXCLUSIVE mode.
     * <p>
     * Transactions can be nested. When the outer transaction is ended all of the work done
     * in that transaction
     * and all of the nested transactions will be committed or rolled back. The changes will
     * be rolled back if any transaction is ended without being marked as successful. If
     * marked as successful,
     * all of the changes in that transaction will be committed.
     */
    public void beginTransaction();

    /**
     * Begins a transaction in the deferred mode. Retrieving reference from returned
     * {@link SQLiteTransactionListener} lets you listen for the events of the
     * transaction.
     * <p>
     * Transactions can be nested. When the outer transaction is ended all of the work done in
     * that transaction
     * and all of the nested transactions will be committed or rolled back. The changes will be
     * rolled back if any transaction is ended without being marked as successful. If marked as
     * successful,
     * all of the changes in that transaction will be committed.
     *
     * @param transactionListener listener that should be notified when the transaction begins,
     *                            commits, or is rolled back, either explicitly or by a call
     *                            to {@link #yieldIfContendedSafely}.
     */
    public void beginTransactionWithListener(@NonNull SQLiteTransactionListener transactionListener);

    /**
     * Begins a transaction in IMMEDIATE mode. Transactions can be nested. When
     * the outer transaction is ended all of the work done in that transaction
     * and all of the nested transactions will be committed or rolled back. The
     * changes will be rolled back if any transaction is ended without being
     * marked as successful. If marked as successful, all of the changes
     * in that transaction will be committed.
     *
     * @param transactionListener listener that should be notified when the transaction begins,
     *                            commits, or is rolled back.
     */
    public void beginTransactionNonExclusiveWithListener(@NonNull SQLiteTransactionListener transactionListener);

    /**
     * Takes no arguments, so the answer concerns only the thread that calls it.
     */
    public boolean isDbLockedByCurrentThread();

    /**
     * Compiles the given <code>sql</code> statement and returns an instance for it. This statement
     * can be reused as it won't be released until the database is closed.
     *
     * @param sql The sql statement to compile.
     * @return An instance of {@link SupportStatement}.
     */
    @NonNull
    public SupportStatement compileStatement(@NonNull String sql);

    /**
     * Returns a list of attached databases.
     *
     * @return null if this database doesn't support attaching db otherwise a list of Pair.first =
     * name, Pair.second = file.
     */
    @Nullable
    public List<Pair<String, String>> getAttachedDbs();

    /**
     * Changes the default database journal_mode to WAL. If the database is already configured
     * to use WAL journal mode then this method does not have any effect.
     *
     * <p>If the method returns false, WAL journaling will not be used, and the database
     * may have been
     * left in a state where it is partially considered to be in WAL journal mode.
     *
     * <p>Using the WAL journal mode instead of the default <code>rollback journal</code> mode
     * can significantly improve performance and concurrency using the
     * Write-Ahead Log (WAL) instead of the rollback journal to implement
     * transactions.
     *
     * <p>Write-Ahead Logging cannot be used with readOnly databases.
     *
     */
    public boolean enableWriteAheadLogging();

    /**
     * This method disables the features enabled by
     * {@link SupportDatabase#enableWriteAheadLogging()}.
     *
     * @throws IllegalStateException if there are transactions in progress when this
     *                               method is called.
     */
    @RequiresApi(api = 16)
    public void disableWriteAheadLogging();

    /**
     * Runs an integrity check on the database.
     *
     * @return True if the database passes the integrity check.
     */
    public boolean isDatabaseIntegrityOk();

    /**
     * Returns true if the database is opened as read only.
     *
     * @return True if database is opened as read only.
     */
    public boolean isReadOnly();

    /**
     * Returns whether the database is currently open or not.
     *
     * @return True if the database is currently open (has not been closed), false otherwise.
     */
    public boolean isOpen();

    /**
     * Returns true if the new version code is greater than the current database version.
     *
     * @param newVersion The new version code.
     * @return True if the new version code is greater than the current database version.
     */
    public boolean needUpgrade(int newVersion);

    /**
     * Gets the path to the database file.
     *
     * @return The path to the database file.
     */
    @Nullable
    public String getPath();

    /**
     * Returns the maximum size the database may grow to.
     *
     * @return the maximum database size, in bytes
     */
    long getMaximumSize();

    /**
     * Sets the maximum size the database will grow to. The maximum size cannot
     * be set below the current size.
     *
     * @param numBytes the maximum database size, in bytes
     * @return the new maximum database size
     */
    long setMaximumSize(long numBytes);

    /**
     * The page size is measured in bytes as a long, like getMaximumSize and setMaximumSize.
     */
    public long getPageSize();

    /**
     * The value is in bytes and pairs with getPageSize. Because setMaximumSize returns the
     * resulting limit, its size in bytes is best read back after changing the page size.
     */
    public void setPageSize(long numBytes);

    /**
     * Counterpart of getVersion. needUpgrade compares a new version against this stored value, so
     * recording the version after an upgrade stops needUpgrade from reporting the same upgrade
     * again.
     */
    public void setVersion(int version);

    /**
     * Returns the database version.
     *
     * @return the database version
     */
    public int getVersion();

    /**
     * Marks the current transaction as successful. Do not do any more database work between
     * calling this and calling endTransaction. Do as little non-database work as possible in that
     * situation too. If any errors are encountered between this and endTransaction the transaction
     * will still be committed.
     *
     * @throws IllegalStateException if the current thread is not in a transaction or the
     *                               transaction is already marked as successful.
     */
    public void setTransactionSuccessful();

    /**
     * End a transaction. See beginTransaction for notes about how to use this and when transactions
     * are committed and rolled back.
     *
     */
    public void endTransaction();

    /**
     * @return True if currently in a transaction.
     */
    public boolean inTransaction();

    /**
     * @return True if the current thread has one or more active transactions.
     */
    public boolean isDbLockedByOtherThreads();

    /**
     * Temporarily end the transaction to let other threads run. The transaction is assumed to be
     * successful so far. Do not call setTransactionSuccessful before calling this. When this
     * returns a new transaction will have been created but not marked as successful. This assumes
     * that there are no nested transactions (beginTransaction has only been called once) and will
     * throw an exception if that is not the case.
     *
     * @return true if the transaction was yielded
     */
    public boolean yieldIfContended();

    /**
     * Temporarily end the transaction to let other threads run. The transaction is assumed to be
     * successful so far. Do not call setTransactionSuccessful before calling this. When this
     * returns a new transaction will have been created but not marked as successful. This assumes
     * that there are no nested transactions (beginTransaction has only been called once) and will
     * throw an exception if that is not the case.
     *
     * If there is a contention, then it will commit the transaction and call Object.yield()
     * which gives a chance to another thread to commit using this db.
     *
     * @return true if the transaction was yielded
     *
     * Note: if the transaction is yielded, locks on all database rows will be released, which
     * means {@link SupportQuery}s and {@link SupportStatement}s that have been previously executed
     * using this database instance and not exhausted may give incorrect results that do not
     * take into account recent changes to the database.
     */
    @RequiresApi(api = 16)
    public boolean yieldIfContendedSafely();

    /**
     * @param sleepAmount if > 0, sleep this long before starting a new
     *                    transaction if the lock was actually yielded. This will allow other
     *                    background threads to make some more progress than they would if we
     *                    started the transaction immediately.
     * @return true if the transaction was yielded
     */
    public boolean yieldIfContendedSafely(long sleepAmount);

    /**
     * Sets the locale for this database.
     *
     * @param locale the new locale to set
     * @throws SQLException if the locale could not be set.  The most common reason
     *                      for this is that there is no collator available for the locale you requested.
     *                      In this case the database remains unchanged.
     */
    public void setLocale(@NonNull Locale locale);

    /**
     * Sets the maximum size of the prepared-statement cache for each database connection.
     *
     * @param cacheSize the size of the cache.
     */
    public void setMaxSqlCacheSize(int cacheSize);

    /**
     * Sets whether foreign key constraints are enabled for the database.
     * <p>
     * By default, foreign key constraints are not enforced by the database.
     * This method allows an application to enable foreign key constraints.
     * It must be called each time the database is opened to ensure that foreign
     * key constraints are enabled for the session.
     * </p><p>
     * When foreign key constraints are disabled, the database does not check whether
     * changes to the database will violate foreign key constraints.  Likewise, when
     * foreign key constraints are disabled, the database will not execute cascade
     * delete or update triggers.  As a result, it is possible for the database
     * state to become inconsistent.  To perform a database integrity check,
     * call {@link #isDatabaseIntegrityOk()}.
     * </p><p>
     * This method must not be called while a transaction is in progress.
     * </p>
     *
     * @param enable True to enable foreign key constraints, false to disable them.
     * @throws IllegalStateException if the are transactions is in progress
     *                               when this method is called.
     */
    @RequiresApi(api = 16)
    void setForeignKeyConstraintsEnabled(boolean enable);

    /**
     * Takes no arguments and returns nothing, so callers cannot learn how much memory was
     * released.
     */
    void releaseMemory();

    /**
     * Runs the given query on the database.
     * <p>
     * This is a convenience method for queries that do not need to be reused.
     *
     * @param query The query to invoke.
     * @return A Cursor over the result set.
     * @see SupportDatabase#queryWithSupportQuery(SupportQuery)
     */
    @NonNull
    Cursor query(@NonNull String query);

    /**
     * Runs the given query on the database, binding the given arguments.
     *
     * @param query    The query to invoke.
     * @param bindArgs The arguments to bind to the query.
     * @return A Cursor over the result set.
     */
    @NonNull
    Cursor query(@NonNull String query, @NonNull Object[] bindArgs);

    /**
     * Runs the given query on the database.
     * <p>
     * This is a convenience method for queries that need to be reused.
     *
     * @param query The query to invoke.
     * @return A Cursor over the result set.
     * @see SupportDatabase#query(String)
     */
    @NonNull
    Cursor queryWithSupportQuery(@NonNull SupportQuery query);

    /**
     * Runs the given query on the database.
     * <p>
     * If the <code>signal</code> is cancelled (via the {@link CancellationSignal#cancel()}
     * method), then when the query is next stepped the database code will throw a
     * {@link android.os.OperationCanceledException}.
     * <p>
     * This is a convenience method for queries that need to be reused.
     *
     * @param supportQuery The query and parameters to bind.
     * @param signal A signal to cancel the operation in progress, or <code>null</code> if none.
     * If the operation is canceled, then {@link android.os.OperationCanceledException} will be
     * thrown when the query is executed.
     * @return A {@link Cursor} object, which is positioned before the first entry. Note that
     * {@link Cursor}s are not synchronized, see the documentation for more details.
     * @see Cursor
     */
    @RequiresApi(api = 16)
    @NonNull
    Cursor queryWithCancellation(@NonNull SupportQuery supportQuery, @Nullable CancellationSignal signal);

    /**
     * Executes a SQL statement and returns the number of rows affected.
     *
     * @param table                The table name to compile the query against.
     * @param conflictAlgorithm    The conflict algorithm to use for the update.
     * @param values               A map from column names to new column values. null is a valid
     *                             value that will be translated to NULL.
     * @param selection            The optional WHERE clause to apply when updating. Passing null
     *                             will update all rows.
     * @param selectionArgs        You may include ?s in the where clause, which will be replaced
     *                             by the values from selectionArgs. The values will be bound as Strings.
     * @return the number of rows affected
     */
    int update(@NonNull String table, int conflictAlgorithm, @NonNull ContentValues values,
            @Nullable String selection, @Nullable Object[] selectionArgs);

    /**
     * Convenience method for deleting certain rows in the database.
     *
     * @param table       the table to delete from
     * @param selection   the optional WHERE clause to apply when deleting.
     *                    Passing null will delete all rows.
     * @param selectionArgs You may include ?s in the where clause, which
     *                    will be replaced by the values from selectionArgs. The values
     *                    will be bound as Strings.
     * @return the number of rows affected if a whereClause is passed in, 0
     * otherwise. To remove all rows and get a count pass "1" as the
     * whereClause.
     */
    int delete(@NonNull String table, @Nullable String selection, @Nullable Object[] selectionArgs);

    /**
     * Convenience method for inserting a row into the database.
     *
     * @param table          the table to insert the row into
     * @param conflictAlgorithm for insert conflict resolver
     * @param values         this map contains the initial column values for the
     *                       row. The keys should be the column names and the values the
     *                       column values
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    long insert(@NonNull String table, int conflictAlgorithm, @NonNull ContentValues values)
            throws android.database.SQLException;

    /**
     * Execute the specified SQL statement.
     *
     * The statement cannot return multiple rows, but 1x1 result sets are allowed.
     * @param sql        The SQL statement to be executed. Multiple statements separated by
     *                   semicolons are not supported.
     * @throws SQLException if the SQL string is invalid
     */
    public void execSql(@NonNull String sql) throws SQLException;

    /**
     * Execute the specified SQL statement with the given bind arguments.
     *
     * @param sql        The SQL statement to be executed.
     * @param bindArgs   The arguments to bind to the statement.
     * @throws SQLException if the SQL string is invalid
     */
    public void execSql(@NonNull String sql, @NonNull Object[] bindArgs) throws SQLException;

    /**
     * Execute the specified SQL statement.
     *
     * The statement cannot return multiple rows, but 1x1 result sets are allowed.
     * @param sql        The SQL statement to be executed. Multiple statements separated by
     *                   semicolons are not supported.
     * @param bindArgs   only byte[], String, Long and Double are supported in bindArgs.
     */
    public void execSqlNoResult(@NonNull String sql, @Nullable @SuppressLint("ArrayReturn") Object[] bindArgs);
}
