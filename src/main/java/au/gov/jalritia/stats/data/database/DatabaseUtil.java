package au.gov.jalritia.stats.data.database;

import au.gov.jalritia.stats.StatsException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This is a database utility interface that provides some useful methods required by all types of
 * database access objects. WHEN YOU ADD TO THIS INTERFACE THEN UPDATE THE DatabaseUtilImpl class,
 * too!!!
 */

public interface DatabaseUtil
{

    /**
     * The connection belongs to the caller and is released with closeNoEx(Connection). A ResultSet
     * from executeAdhocQuery carries its own statement and connection, so it is released with
     * closeAllResources. A ResultSet from executePreparedStatement belongs to the caller's
     * statement, so closeNoExRsOnly or closeNoEx(ResultSet) fits there. closeNoExRsOnly leaves the
     * statement open so it can be rebound and run again. The nullable setters bind SQL NULL when
     * the element is null, as NUMERIC for Long and VARCHAR for String.
     */
    Connection getConn();
    
    /**
     * This executes an adhoc SQL query against the database. It basically accepts any SQL string
     * and does something with it, which may generate a SQLException.
     * If you want your database logging to provide a further, more detailed explanation of what the 
     * adhoc SQL is doing then use the other executeAdhocQuery method. 
     * 
     * @param sql
     *            - the SQL string to be executed.
     * @return ResultSet
     * @throws SQLException
     */
    public ResultSet executeAdhocQuery(String sql) throws SQLException;

    /**
     * This executes an adhoc SQL query against the database. It basically accepts any SQL string
     * and does something with it, which may generate a SQLException. Include a description of what
     * your adhoc query is doing for the benefit of the logging.
     * 
     * @param description
     *            - Describe what the query is for.
     * @param sql
     *            - the SQL string to be executed.
     * @return ResultSet
     * @throws SQLException
     */
    public ResultSet executeAdhocQuery(String sql, String description) throws SQLException;

    /**
     * This executes a query using a PreparedStatement bound variables etc. It is the only place
     * where the statement should be executed from in the DAO layer. Include a description of what
     * your adhoc query is doing for the benefit of the logging.
     * 
     * @param stmt
     *            - the prepared statement to be executed.
     * @param description
     *            - Describe what the query is for.
     * @return ResultSet result set from query
     * @throws SQLException
     */
    public ResultSet executePreparedStatement(PreparedStatement stmt, String description) throws SQLException;

    /**
     * This executes a database statement which is to perform an update e.g. INSERT, UPDATE,
     * DELETE. It is the only place where the statement should be executed from in the DAO layer.
     * Include a description of what your adhoc query is doing for the benefit of the logging.
     * 
     * @param stmt
     * @param description
     *            - Describe what the query is for.
     * @return int the value returned as the result of calling executeUpdate() on the
     *         PreparedStatement, should be 1.
     * @throws SQLException
     */
    public int executeStatement(CallableStatement stmt, String description) throws SQLException;

    /**
     * Close a ResultSet only, leaving its parent Statement open.
     * 
     * @param results
     *            - resultset to be closed
     */
    public void closeNoExRsOnly(ResultSet results);

    /**
     * Close a ResultSet and its parent Statement.
     * 
     * @param results
     *            - resultset to be closed
     */
    void closeNoEx(ResultSet results);

    /**
     * Close a Statement.
     * 
     * @param statement
     */
    void closeNoEx(Statement statement);

    /**
     * Close a Connection.
     * 
     * @param connection
     */
    void closeNoEx(Connection connection);

    /**
     * This method will retrieve the next sequence number from the DB for the sequence name
     * specified.
     * 
     * @param seqName
     *            The DB sequence to get the next num from.
     * @return The next sequence number.
     * @throws StatsException
     */
    public int getNextSeq(String seqName) throws StatsException;

    /**
     * This closes all implicit objects for the passed in resultSet even if exception is met during
     * processing.
     * 
     * @param resultSet
     */
    void closeAllResources(ResultSet resultSet);

    /**
     * For a possibly null Long obj add the value to the prepared statement
     * 
     * @param stmt 
     * @param index the position in the statement, 1
     * @param element Long
     */
    public void setStmtNullableLong(PreparedStatement stmt, int index, Long element) throws SQLException;

    /**
     * For a possibly null Long obj add the value to the prepared statement
     * @param stmt 
     * @param index the position in the statement, 1
     * @param element Long
     * @param varibTag identifier
     */    
    public void setStmtNullableLong(PreparedStatement stmt, int index, Long element, String varibTag) throws SQLException;
    
    
    /**
     * For a possibly null String obj add the value to the prepared statement
     * 
     * @param stmt 
     * @param index the position in the statement, 1
     * @param element String
     */
    public void setStmtNullableString(PreparedStatement stmt, int index, String element) throws SQLException;    
    
    /**
     * For a possibly null String obj add the value to the prepared statement
     * @param stmt 
     * @param index the position in the statement, 1
     * @param element String
     * @param varibTag identifier
     */
    public void setStmtNullableString(PreparedStatement stmt, int index, String element, String varibTag) throws SQLException;
    
}
