package au.gov.jalritia.stats.data.database;

import au.gov.jalritia.stats.StatsException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * This is a database utility class that provides some useful methods for
 * database access.
 */
public class DatabaseUtilImpl extends JdbcDaoSupport implements DatabaseUtil {

	/** Threshold in msec above which a query is logged as long-running. */
	private static final int LONG_EXECUTE_TIME_THRESHOLD = 5000;

	/** log4j logger variable */
	private static final Logger log = Logger.getLogger(DatabaseUtilImpl.class
			.getName());

	/** This method gets a database connection */
	public final Connection getConn() {
		return getConnection();
	}

	/** Used to execute adhoc Query with a description for logging */
	public ResultSet executeAdhocQuery(final String query, String description)
			throws SQLException {
		if (log.isDebugEnabled()) {
			log.debug("executeAdhocQuery: " + description);
		}
		// The Statement and Connection opened for this query stay open after return. Only
		// closeAllResources on the returned ResultSet releases all of them.
		return executeSql(query, description);
	}

	/**
	 * For adhoc queries the description is simply the SQL itself.
	 */
	public ResultSet executeAdhocQuery(final String sql) throws SQLException {
		return executeAdhocQuery(sql, sql);
	}

	public ResultSet executePreparedStatement(PreparedStatement stmt,
			String description) throws SQLException {
		ResultSet rs = null;

		if (log.isDebugEnabled()) {
			log.debug("executePreparedStatement: " + description);
		}

		long start = System.currentTimeMillis();
		// The statement belongs to the caller and is not closed here, whatever the outcome.
		rs = stmt.executeQuery();
		logStatement(start, description);
		return rs;

	}

	public int executeStatement(final CallableStatement stmt,
			String description) throws SQLException {
		if (log.isDebugEnabled()) {
			log.debug("executeStatement: " + description);
		}
		long start = System.currentTimeMillis();
		// Returns the update count from executeUpdate unchanged. Nothing here checks that it is 1.
		int val = stmt.executeUpdate();
		logStatement(start, description);
		return val;
	}

	/**
	 * This closes all implicit objects for the passed in resultSet even if
	 * exception is met during processing. <br>
	 * 
	 * IGNORES ALL EXCEPTIONS!
	 */

	public void closeAllResources(final ResultSet rs) {
		Statement stmt = null;
		Connection con = null;

		try {
			if (rs != null) {
				// Statement and connection are looked up before anything is closed, because a
				// closed ResultSet cannot report its statement.
				stmt = rs.getStatement();
				if (stmt != null) {
					con = stmt.getConnection();
				}
			}
		} catch (final SQLException se) {
			if (log.isDebugEnabled()) {
				log.error("Unable to closeAllResources(ResultSet)", se);
			} else {
				log.warn("fail to close resource", se);
			}
		} finally {
			try {
				if (rs != null) {
					// Closing goes from the innermost resource outward: result set, then
					// statement, then connection.
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (final SQLException se) {
				if (log.isDebugEnabled()) {
					log.error("Unable to closeAllResources(ResultSet) finally",
							se);
				} else {
					log.error(se);
				}
			}
		}
	}

	/** Closes a result set only, without error checking */
	public void closeNoExRsOnly(final ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (final SQLException se) {
			log.error("closeRsOnly: Failed to close ResultSet: ", se);
		}
	}

	/** Closes a result set and its parent statement without error checking */
	public void closeNoEx(final ResultSet rs) {
		Statement stmt = null;
		try {
			if (rs != null) {
				// The statement is captured before rs.close(), for the same reason as in
				// closeAllResources.
				stmt = rs.getStatement();
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (final SQLException se) {
			log.error("Unable to closeNoEx(ResultSet)", se);
		}
	}

	/** Closes a statement without error checking */
	public void closeNoEx(final Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (final SQLException se) {
			log.error("Unable to closeNoEx(Statement) ", se);
		}
	}

	/** Closes a connection without error checking */
	public void closeNoEx(final Connection con) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (final SQLException se) {
			log.error("Unable to closeNoEx(Connection) ", se);
		}
	}

	/**
	 * This method will retrieve the next sequence number from the DB for the
	 * sequence name specified.
	 * 
	 * @param seqName
	 *            The DB sequence to get the next num from.
	 * @return The next sequence number.
	 * @throws StatsException
	 *             If anything untoward occurs like the sequence does not exist.
	 */
	public int getNextSeq(final String seqName) throws StatsException {

		ResultSet rsSeq = null;
		try {

			// Builds a sequence query such as "SELECT MY_SEQ.nextval FROM dual". The value is read
			// with getInt, so it must fit in an int.
			rsSeq = executeAdhocQuery("SELECT " + seqName
					+ ".nextval FROM dual", "get " + seqName + " nextSeq");
			if (!rsSeq.next()) {
				throw new StatsException(
						"Could not get sequence number from " + seqName);
			}
			return rsSeq.getInt(1);
		} catch (final SQLException sqlE) {
			// Only the SQLException message is carried over, not the exception itself.
			throw new StatsException(sqlE.getMessage());
		} finally {
			// Runs on success, on the empty-result throw and on SQLException. A null rsSeq is
			// ignored.
			closeAllResources(rsSeq);
		}
	}

	/**
	 * Log the query according to current logging levels.
	 * 
	 * @param start
	 *            - long representing time before query execution.
	 * @param description
	 *            - String, description of query, should include the query!
	 */
	private void logStatement(final long start, String description) {

		// Timing and the long-query warning happen only at debug level. With debug off, even
		// queries over 5000 ms are not reported.
		if (log.isDebugEnabled()) {
			final long executeTime = System.currentTimeMillis() - start;
			if (executeTime > LONG_EXECUTE_TIME_THRESHOLD) {
				log.warn("\n"
						+ "*********************  LONG QUERY ****************************\n"
						+ "Execution took " + executeTime + " msec.\n"
						+ description + "\n"
						+ "\n"
						+ "*************************************************************");
			} else {
				log.debug("Execution took " + executeTime + "ms. ");
			}
		}
	}

	/**
	 * Execute the SQL query, return the result. Don't mess with statements etc.
	 */
	private ResultSet executeSql(final String query, String description)
			throws SQLException {

		final Connection con = getConnection();
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			long start = System.currentTimeMillis();
			ResultSet rs = stmt.executeQuery(query);
			logStatement(start, description);
			return rs;
		} catch (final SQLException se) {
			closeNoEx(stmt);
			closeNoEx(con);
			throw se;
		}
	}

	public void setStmtNullableLong(PreparedStatement stmt, int index,
			Long element) throws SQLException {
		setStmtNullableLong(stmt, index, element, null);

	}

	public void setStmtNullableLong(PreparedStatement stmt, int index,
			Long element, String varibTag) throws SQLException {
		if (element != null) {
			stmt.setLong(index, element);
		} else {
			// set to null
			stmt.setNull(index, java.sql.Types.NUMERIC);
		}

	}

	public void setStmtNullableString(PreparedStatement stmt, int index,
			String element) throws SQLException {
		setStmtNullableString(stmt, index, element, null);
	}

	public void setStmtNullableString(PreparedStatement stmt, int index,
			String element, String varibTag) throws SQLException {
		if (element != null) {
			stmt.setString(index, element);
		} else {
			// set to null
			stmt.setNull(index, java.sql.Types.VARCHAR);
		}

	}

}
