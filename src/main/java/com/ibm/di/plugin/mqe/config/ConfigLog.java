package com.ibm.di.plugin.mqe.config;

import com.ibm.icu.text.DateFormat;

import java.util.Date;

/**
 * Logs messages to allow administration of Webmqe.
 */
public class ConfigLog
{
	/**
	 * A multi-line string that contains the copyright text.
	 */
    private final static String COPYRIGHT = 
            "Licensed Materials - Property of Acme \n" +
            "(c) Copyright Acme Corp. 2003, 2006     All Rights Reserved. \n" +
            "US Government Users Restricted Rights - Use, duplication or \n" +
            "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n";

    /**
     * The MQeConfig log prefix.
     */
   private static final String LOG_PREFIX = "[MQeConfig]";

    /**
      * Date formatter for logging.
      */
    private static DateFormat mLogDateFormatter = 
    	DateFormat.getDateTimeInstance( 
    			DateFormat.SHORT, 
    			DateFormat.MEDIUM );

    /**
     * Is logging enabled?
     */
    private static boolean logEnabled = true;

    /**
     * Is debugging enabled?
     */
    private static boolean debugEnabled = true;
    
    /**
     * Set Log enabled.
     * 
     * @param logEnabledFlag True to enable logging.
     */
    public static synchronized void setLogEnabled( boolean logEnabledFlag )
    {
    	// The flags are written and read only inside synchronized methods, so a change made on one
    	// thread is seen by later calls on others.
    	logEnabled = logEnabledFlag;
    }

    /**
     * Set debug enabled.
     * 
     * @param debugEnabledFlag True to enable debugging.
     */
    public static synchronized void setDebugEnabled( boolean debugEnabledFlag )
    {
    	debugEnabled = debugEnabledFlag;
    }
    
    /**
     * Is log debug enabled?
     * 
     * @return boolean True if debugging is enabled.
     */
    public static synchronized boolean isDebugEnabled()
    {
    	return( debugEnabled );
    }

    /**
     * Is log enabled?
     * 
     * @return boolean True if logging is enabled.
     */
    public static synchronized boolean isLogEnabled()
    {
    	return( logEnabled );
    }

    /**
     * Print a message with the log prefix and a timestamp to standard output
     * when logging is enabled.
     * 
     * @param msg The message to log.
     */
    public static synchronized void logMsg( String msg )
    {
    	if ( logEnabled )
    	{
	    	// The shared date formatter is used only under this method's lock, so concurrent
	    	// callers never format through it at the same time.
	    	String outLine = LOG_PREFIX + " [" 
	        				+ mLogDateFormatter.format( new Date() ) + "]: " 
	        				+ msg;
	            	
	        System.out.println( outLine );
    	}
    }

    /**
     * Log a message when debugging is enabled.
     * 
     * @param msg The message to log.
     */
    public static synchronized void debug( String msg )
    {
    	if ( debugEnabled )
    	{
    		// Debug output needs both flags, because logMsg checks logEnabled again.
    		logMsg( msg );
    	}
    }

    /**
     * Errors ignore debugEnabled but still depend on logEnabled; the lock is taken inside logMsg.
     */
    public static void logError( String msg )
    {
    	logMsg( "Error: " + msg );
    }
    
    public static void logException( String msg, Exception exception )
    {
    	// The exception must be non-null, because toString is called on it.
    	logMsg( "Error: " + msg + "; exception: " + exception.toString() );
    }
}
