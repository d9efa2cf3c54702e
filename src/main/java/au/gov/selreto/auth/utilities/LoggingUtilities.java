/*
 * Sends log messages to SLF4J loggers at one of five levels, checking first that the level is
 * enabled. The overloads that take a Class look up that class's logger and then call the overloads
 * that take a Logger. The varargs overloads join their arguments only after the level check
 * passes, so a disabled level builds no string. Logger instances are created once per class and
 * kept in one static map for the life of the class loader.
 */
package au.gov.selreto.auth.utilities;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggingUtilities
{
	public enum Level
	{
		TRACE,
		DEBUG,
		INFO,
		WARNING,
		ERROR
	}

	/**
	 * Holds one logger per class and is shared by all callers; it is read and written only inside
	 * the synchronized getLoggerForClass.
	 */
	private static final HashMap<Class, Logger> m_loggers = new HashMap<Class, Logger>();

	/**
	 * A null level makes the switch throw NullPointerException before anything is logged.
	 */
	public static void log( Level level, Logger logger, String message, Throwable throwable )
	{
		switch ( level )
		{
			case TRACE:
				if ( logger.isTraceEnabled() )
				{
					logger.trace( message, throwable );
				}
				break;
			case DEBUG:
				if ( logger.isDebugEnabled() )
				{
					logger.debug( message, throwable );
				}
				break;
			case INFO:
				if ( logger.isInfoEnabled() )
				{
					logger.info( message, throwable );
				}
				break;
			case WARNING:
				if ( logger.isWarnEnabled() )
				{
					logger.warn( message, throwable );
				}
				break;
			case ERROR:
				if ( logger.isErrorEnabled() )
				{
					logger.error( message, throwable );
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Arguments are joined with no separator, so log(INFO, logger, "count=", 3) logs "count=3" and
	 * a null element is written as "null".
	 */
	public static void log( Level level, Logger logger, Object... strings )
	{
		switch ( level )
		{
			case TRACE:
				if ( logger.isTraceEnabled() )
				{
					logger.trace( buildMessage( strings ) );
				}
				break;
			case DEBUG:
				if ( logger.isDebugEnabled() )
				{
					logger.debug( buildMessage( strings ) );
				}
				break;
			case INFO:
				if ( logger.isInfoEnabled() )
				{
					logger.info( buildMessage( strings ) );
				}
				break;
			case WARNING:
				if ( logger.isWarnEnabled() )
				{
					logger.warn( buildMessage( strings ) );
				}
				break;
			case ERROR:
				if ( logger.isErrorEnabled() )
				{
					logger.error( buildMessage( strings ) );
				}
				break;
			default:
				break;

		}
	}

	public static void log( Level level, Class clazz, String message, Throwable throwable )
	{
		log( level, getLoggerForClass( clazz ), message, throwable );
	}

	public static void log( Level level, Class clazz, Object... strings )
	{
		log( level, getLoggerForClass( clazz ), strings );
	}

	/**
	 * The method is synchronized because HashMap is not thread-safe; the first call for a class
	 * creates its logger, and later calls return that same instance.
	 */
	private static synchronized Logger getLoggerForClass( Class clazz )
	{
		if ( !m_loggers.containsKey( clazz ) )
		{
			m_loggers.put( clazz, LoggerFactory.getLogger( clazz ) );
		}
		return m_loggers.get( clazz );
	}

	private static String buildMessage( Object... strings )
	{
		StringBuilder sb = new StringBuilder();
		for ( Object string : strings )
		{
			sb.append( string );
		}
		return sb.toString();
	}
}
