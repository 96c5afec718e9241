package app.sqlite;

import androidx.annotation.Nullable;

/**
 * An interface to map the behavior of {@link android.database.sqlite.SQLiteStatement} using Java
 * types.
 */
public interface SupportStatement extends SupportProgram {

    /**
     * Execute this SQL statement and clear bindings.
     */
    void execute();

    /**
     * Execute this SQL statement and clear bindings.
     *
     * @return the number of rows affected by this SQL statement execution.
     */
    int executeUpdateDelete();

    /**
     * Execute this SQL statement, if it is not a SELECT / INSERT / DELETE / UPDATE, for example
     * CREATE / DROP table, view, trigger, index etc.
     *
     * @return the row id of the last row inserted, if this statement is an INSERT. Otherwise, the
     * result is undefined.
     */
    long executeInsert();

    /**
     * Execute a statement that returns a 1 by 1 table with a numeric value. For example, SELECT
     * COUNT(*) FROM table; Returns the result of simpleQueryForLong() or 0 if the result is empty
     * or not a number.
     *
     * @return The value of first column in the first row of the result set as a long, or 0 if none.
     */
    long simpleQueryForLong();

    /**
     * Execute a statement that returns a 1 by 1 table with a text value. For example, SELECT
     * COUNT(*) FROM table; Returns the result of simpleQueryForString() or null if the result is
     * empty or not a string.
     *
     * @return The value of first column in the first row of the result set as a String, or null if
     * none.
     */
    @Nullable
    String simpleQueryForString();
}
