package com.ibm.di.plugin.mqe.config;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeAdminMsg;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeQueueManager;

import java.util.Enumeration;

/**
 * Sends admin messages to an MQe queue manager and waits for the reply.
 * 
 * The utility provides a simple way to execute administration tasks through
 * sending messages to MQe.
 */
public class AdminMsg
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
     * The name of the queue that is used as the administration queue.
     */
    public static final String ADMIN_Q_NAME = "AdminQ";

    /**
     * The name of the queue that is used as the reply-to queue.
     */
    public static final String REPLY_TO_Q = "AdminReplyQ";
    
    /**
     * The time in milliseconds that the admin function will wait while
     * trying to 'wait for a message'.
     */
    public static int WAIT_INTERVAL = 10000;
    
    /**
     * Send an MQe administration message to a qmgr and wait until the
     * reply is received.
     * 
     * @param qm - the queue manager used to send the message.
     * @param qmName - the name of the queue manager to send the message to.
     * @param message - the admin message to be sent as an  admin request.
     * @return - MQeFields - The output fields.
     * @exception Exception - The admin action failed.
     */
    public static MQeFields sendWaitMessage( MQeQueueManager qm, 
                                             String qmName,
                                             MQeAdminMsg message )
    	throws Exception
    {
        // The priming call runs as an argument, so the target, reply-to fields and message id are
        // all set before processAdminMsg puts the message.
        MQeAdminMsg response = processAdminMsg( qm, 
                                                qmName, 
                                                message, 
                                                primeAdminMsg( qmName, message ) );

        // This throws on a null reply or a non-zero RC, so the output fields are returned only for
        // a successful reply.
        checkAdminReply( response );
        ConfigLog.debug( "Admin request was successful." );

        return response.getOutputFields();
    }

    /**
     * Prime the MQeAdminMsg with the needed fields in preparation to send it.
     * 
     * @param qm - the name of the queue manager to send the message to.
     * @param message - the admin message to be sent as an  admin request.
     * @return MQeFields - Fields holding the message id, used to match the reply.
     * @exception Exception - The admin action failed during construction.
     */
    private static MQeFields primeAdminMsg( String qm, MQeAdminMsg message )
    	throws Exception
    {
        // prime the message here...
        message.setTargetQMgr( qm );

        // action, reply-to queue and reply-to queue manager
        message.putInt( "\u00b7", 1 );
        message.putAscii( "\u00b5", REPLY_TO_Q );
        message.putAscii( "\u00b6", qm );
        
        // Record message ID for this message... simple address!
        String messageID = Long.toHexString( MQe.uniqueValue() );
        
        // The id is the hex form of MQe.uniqueValue(), so each call gets a fresh value to tell its
        // reply apart from others on the shared reply queue.
        message.putArrayOfByte( "\u00b0", messageID.getBytes() );
    
        MQeFields messageFields = new MQeFields();
    
        // The returned fields carry the same id bytes that were stored on the message, and they
        // become the match fields for waitForMessage.
        messageFields.putArrayOfByte( "\u00b0", 
                                      message.getArrayOfByte( "\u00b0" ) );
    
        return messageFields;
    }

    /**
     * Process the MQeAdminMsg to the queuemanager and wait for it to respond.
     * 
     * @param qm - the queue manager used to send the message.
     * @param qmName - the name of the queue manager to send the message to.
     * @param message - the admin message to be sent as an  admin request.
     * @param messageFields - the fields used to match the reply.
     * @return - MQeAdminMsg - The response from the queue manager, or null.
     * @exception Exception - The put or the wait failed.
     */
    private static MQeAdminMsg processAdminMsg( MQeQueueManager qm, 
                                                String qmName,
                                                MQeAdminMsg message, 
                                                MQeFields messageFields )
    throws Exception
    {
    	ConfigLog.debug( "Put admin message to QM/queue: " 
    			+ qmName + "/" + ADMIN_Q_NAME 
    			+ "; using QM: " + qm.getName() );
        // The put must come before the wait, since the wait can only see a reply to a message
        // already sent.
        qm.putMessage( qmName, ADMIN_Q_NAME, message, null, 0L );
    
        ConfigLog.debug( "... waiting for a response to the admin message" );        
        // This waits at most WAIT_INTERVAL milliseconds, for example 10000 ms, which is 10
        // seconds. A null result means no reply arrived, and checkAdminReply turns that into an
        // exception. A reply of another type fails this cast.
        return (MQeAdminMsg) qm.waitForMessage( qmName,
                                                REPLY_TO_Q, 
                                                messageFields, 
                                                null, 
                                                0L, 
                                                WAIT_INTERVAL );
    }

    /**
     * Validate the response message and throw an exception if there was no
     * response or the action failed.
     *
     * @param response - The response message form the queue manager.
     * @return boolean - true if response successful
     */
    private static boolean checkAdminReply( MQeAdminMsg response )
    throws Exception
    {
        // check response.
        if ( response == null ) 
        {
        	// No response.
        	ConfigLog.debug( "No response received to the request." );
        	throw new Exception( "No response message received." );
        }
        else if ( response.getRC() != 0 )
        {
        	// Response. RC != 0.
        	ConfigLog.debug( "Action failed: " + response.getReason() );
        	
        	// Only RC 2 has its error fields dumped; every other non-zero RC goes straight to the
        	// exception.
        	if ( response.getRC() == 2 )
            {
                MQeFields errorFields = response.getErrorFields();
                Enumeration fields = errorFields.fields();
    
                ConfigLog.debug( "ERRORS: " + errorFields.dumpToString( "#0 \t #1\t #2\r\n" ) );
            
                while ( fields.hasMoreElements() )
                {
                	// This is reset to empty for each field, so a field that matches neither
                	// branch logs nothing.
                	String[] mergedFieldData = new String[ 0 ];
                	
                	String fieldName = (String)fields.nextElement();
            
                    if ( errorFields.dataType( fieldName ) == '\u00ca' ) 
                    {
                        mergedFieldData = errorFields.getAsciiArray( fieldName );
                    }
                    else if (fieldName.indexOf( ':' ) < 0) // ignore ':.*' fields
                    {
                        // Names containing ':' that are not of the array type are skipped
                        // entirely.
                        mergedFieldData = new String[] { errorFields.getAscii( fieldName ) };
                    }
                     
                    for ( int i = 0; i < mergedFieldData.length; i++ )
                    {
                    	ConfigLog.debug( "Field in error: " + fieldName 
                    			  + "  " + mergedFieldData[ i ] );
                    }
                } 
            }
        	
            // Every non-zero RC ends here, whether or not the error fields were logged.
            throw new Exception( response.getReason() );
        }
        
        // The method never returns false; failure is always signalled by an exception.
        return true;
    }
}
