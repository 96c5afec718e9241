package app.sqlite;

import D4.l_2;

/**
 * A simple query interface to provide a pre-compiled SQL statement.
 */
public interface SupportQuery {

    /**
     * Returns the SQL of this query.
     *
     * @return The SQL of this query.
     */
    @l_2
    String getSql();

    /**
     * Callback to bind values to the SQL statement.
     *
     * @param statement The statement to bind the values to.
     */
    void bindTo(@l_2 SupportProgram statement);

    /**
     * Get the number of arguments this query contains.
     *
     * @return the number of arguments this query contains.
     */
    int getArgCount();
}
