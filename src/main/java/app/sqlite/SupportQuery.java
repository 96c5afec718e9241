package app.sqlite;

import androidx.annotation.NonNull;

/**
 * A simple query interface to provide a pre-compiled SQL statement.
 */
public interface SupportQuery {

    /**
     * Returns the SQL of this query.
     *
     * @return The SQL of this query.
     */
    @NonNull
    String getSql();

    /**
     * Callback to bind values to the SQL statement.
     *
     * @param statement The statement to bind the values to.
     */
    void bindTo(@NonNull SupportProgram statement);

    /**
     * Get the number of arguments this query contains.
     *
     * @return the number of arguments this query contains.
     */
    int getArgCount();
}
