package com.ibm.di.plugin.mqe.config;

import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeQueueManager;
import com.ibm.mqe.administration.MQeCommunicationsListenerAdminMsg;
import com.ibm.mqe.administration.MQeConnectionAdminMsg;
import com.ibm.mqe.administration.MQeQueueAdminMsg;
import com.ibm.mqe.administration.MQeRemoteQueueAdminMsg;
import com.ibm.mqe.jms.MQeQueueConnectionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

/**
 * PasswordStore configuration class: takes at least three input arguments: the path to a 
 * properties configuration file, one of the modes (create, test, renewcert, delete) 
 * and one of the types (client, server, queue, remotequeue). 
 * Depending on the mode and type it performs the necessary configuration 
 * settings on MQe.
 * 
 */

public class MQeConfig {
  
  /**
   * <code>COPYRIGHT</code> String.
   */
  private static final String COPYRIGHT = "";
  
  // Property names read from the configuration file
  /**
   * <code>PROP_CLIENT_ROOT_FOLDER</code> String.
   */
  public static final String PROP_CLIENT_ROOT_FOLDER = "clientRootFolder";
  /**
   * <code>PROP_CLIENT_QM_NAME</code> String.
   */
  public static final String PROP_CLIENT_QM_NAME = "clientQueueManagerName";
  /**
   * <code>PROP_CLIENT_PIN</code> String.
   */
  public static final String PROP_CLIENT_PIN = "clientRegistryPin";
  /**
   * <code>PROP_CLIENT_KEY_RING_PASSWORD</code> String.
   */
  public static final String PROP_CLIENT_KEY_RING_PASSWORD = "clientKeyRingPassword";
  /**
   * <code>PROP_CLIENT_REGISTRY_TYPE</code> String.
   */
  public static final String PROP_CLIENT_REGISTRY_TYPE = "clientRegistryType";
  /**
   * <code>PROP_SERVER_ROOT_FOLDER</code> String.
   */
  public static final String PROP_SERVER_ROOT_FOLDER = "serverRootFolder";
  /**
   * <code>PROP_SERVER_QM_NAME</code> String.
   */
  public static final String PROP_SERVER_QM_NAME = "serverQueueManagerName";
  /**
   * <code>PROP_SERVER_IP</code> String.
   */
  public static final String PROP_SERVER_IP = "serverIP";
  /**
   * <code>PROP_SERVER_REG_PIN</code> String.
   */
  public static final String PROP_SERVER_REG_PIN = "serverRegistryPin";
  /**
   * <code>PROP_SERVER_KEY_RING_PASSWORD</code> String.
   */
  public static final String PROP_SERVER_KEY_RING_PASSWORD = "serverKeyRingPassword";
  /**
   * <code>PROP_SERVER_REGISTRY_TYPE</code> String.
   */
  public static final String PROP_SERVER_REGISTRY_TYPE = "serverRegistryType";
  /**
   * <code>PROP_SERVER_LISTENING_ADAPTER</code> String.
   */
  public static final String PROP_SERVER_LISTENING_ADAPTER = "serverListeningAdapter";
  /**
   * <code>PROP_CERT_SERVER_REQ_PIN</code> String.
   */
  public static final String PROP_CERT_SERVER_REQ_PIN = "certServerReqPin";
  /**
   * <code>PROP_CERT_SERVER_HOSTANDPORT</code> String.
   */
  public static final String PROP_CERT_SERVER_HOSTANDPORT = "certServerIPAndPort";
  /**
   * <code>PROP_CERT_RENEW_ENTITY_NAME</code> String.
   */
  public static final String PROP_CERT_RENEW_ENTITY_NAME = "certRenewalEntityName";
  /**
   * <code>PROP_COMMUNICATION_PORT</code> String.
   */
  public static final String PROP_COMMUNICATION_PORT = "communicationPort"; // a single port number
  /**
   * <code>PROP_DEBUG</code> String. debug=true to enable 
   */
  public static final String PROP_DEBUG = "debug";
  /**
   * <code>PROP_DISABLE_Q_REGISTRY</code> String. set to any value to disable the creation of queues on msg delivery
   */
  public static final String PROP_DISABLE_Q_REGISTRY = "disableQueueRegistry";
  /**
   * <code>PROP_QNAME</code> String. name of the store queue
   */
  public static final String PROP_QNAME = "queueName";
  
  
  /**
   * <code>DEFAULT_QM_NAME_CLIENT</code> String.
   */
  public static final String DEFAULT_QM_NAME_CLIENT = "PWStoreClient";
  /**
   * <code>DEFAULT_QM_NAME_SERVER</code> String.
   */
  public static final String DEFAULT_QM_NAME_SERVER = "PWStoreServer";
  
  /**
   * <code>DEFAULT_STORE_QUEUE_NAME</code> String.
   */
  public static final String DEFAULT_STORE_QUEUE_NAME = "passwords";
  /**
   * <code>DEFAULT_SYSTEM_QUEUE_NAME</code> String.
   */
  public static final String DEFAULT_SYSTEM_QUEUE_NAME = "_default";
  
  /**
   * <code>REGISTRY_FOLDER</code> String.
   */
  public static final String REGISTRY_FOLDER = "Registry"; // folder with default capitalization
  /**
   * <code>QUEUES_FOLDER</code> String.
   */
  public static final String QUEUES_FOLDER = "Queues"; // folder with default capitalization
  
  /**
   * <code>INI_FILE_CLIENT</code> String.
   */
  public static final String INI_FILE_CLIENT = "pwstore_client.ini"; // ini file on client side - relative
  /**
   * <code>INI_FILE_SERVER</code> String.
   */
  public static final String INI_FILE_SERVER = "pwstore_server.ini"; // ini file on server side - relative
  
  /**
   * <code>REGISTRY_VALUE_FILE</code> String.
   */
  public static final String REGISTRY_VALUE_FILE = "FileRegistry";
  
  // adapter name used in connection addresses
  /**
   * <code>ADAPTER_VALUE_FAST_NETWORK</code> String.
   */
  public static final String ADAPTER_VALUE_FAST_NETWORK = "FastNetwork";

  private static final String DISK_FIELDS_ADAPTER = "com.ibm.mqe.adapters.MQeDiskFieldsAdapter:";
  
  // MQe config modes
  private static final String MODE_CREATE = "create";
  private static final String MODE_TEST = "test";
  private static final String MODE_DELETE = "delete";
  private static final String MODE_RENEW = "renewcert";

  private static final String TYPE_CLIENT= "client";
  private static final String TYPE_SERVER= "server";
    private static final String TYPE_QUEUE= "queue";
    private static final String TYPE_RQUEUE= "remotequeue";

  private static final String SECTION_CHANNEL_MANAGER = "ChannelManager";
    private static final String SECTION_LISTENER = "Listener";
    private static final String LISTENER_NAME= "StorageListener";
    
  private static final String TEST_MESSAGE_TEXT = "MQeConfig test message";

    private static final String MQE_WTLS_CERT_AUTH_CLASS= "com.ibm.mqe.attributes.MQeWTLSCertAuthenticator";

  /**
   * <code>main</code> method. This class is intended to be used as a command: pass an argument containing  
   * the path to a properties file containing the parameters, an argument with the mode
   * (create|test|renewcert|delete) and an argument with the type (client|server|queue|remotequeue).
   * The queue types take further arguments: queue name, target queue manager name, host and port.
   *
   * @param args a <code>String[]</code> value.
   *
   */
  public static void main(String[] args) {
    // config file path
    if (args.length < 3)
    {
    	// Fewer than three arguments exits with -1 before the configuration file is touched.
    	MQeConfig.showUsage();
      System.exit(-1);
    }
    String configFile = args[0];
    
    // Load config file
    Properties properties = null;
    try {
      properties = new Properties();
      FileInputStream in= new FileInputStream(configFile);
      properties.load(in);
      in.close();
    } catch (Exception e) {
      // A missing or unreadable configuration file exits with -1.
      ConfigLog.logException("Could not load configuration file '" + configFile + "'", e);
      System.exit(-1);
    }
    
    // mode: create|test|renewcert|delete
    String mode = args[1];
    if (!(mode.equalsIgnoreCase(MODE_CREATE) || mode.equalsIgnoreCase(MODE_TEST) || mode.equalsIgnoreCase(MODE_RENEW) || mode.equalsIgnoreCase(MODE_DELETE)))
    {
      ConfigLog.logError("Invalid mode '" + mode + "'.");
      MQeConfig.showUsage();
      System.exit(-1);
    }

    // type: client|server|queue|remotequeue
    String type= args[2];
    if (!(type.equalsIgnoreCase(TYPE_CLIENT) || type.equalsIgnoreCase(TYPE_SERVER) || type.equalsIgnoreCase(TYPE_QUEUE) || type.equalsIgnoreCase(TYPE_RQUEUE)))
    {
      ConfigLog.logError("Invalid type '" + type + "'.");
      MQeConfig.showUsage();
      System.exit(-1);
    }
    // Boolean.valueOf gives true only for "true" in any case. A missing property or any other
    // value leaves debug off.
    ConfigLog.setDebugEnabled(Boolean.valueOf(properties.getProperty(PROP_DEBUG)));
    // Runs before any queue manager is opened. Every failed check exits with -1.
    MQeConfig.validatePropertyValues(properties, type, mode);
    
    String commPort = properties.getProperty(PROP_COMMUNICATION_PORT);
    ConfigLog.logMsg("MQeConfig started in '" + mode + "' mode, '" + type + "' type; configuration file: " + configFile + ".");
           
    // perform actual configuration
    if (type.equalsIgnoreCase(TYPE_CLIENT))
    {
      // check that the server address is present
      String serverIP = properties.getProperty(PROP_SERVER_IP);

      // Checked for every client mode, including test and renewcert, even though only create uses
      // the address.
      if (serverIP==null || serverIP.trim().length()==0) {
        ConfigLog.logError("Property '"+PROP_SERVER_IP+"' is NULL or empty.");
        System.exit(-1);
      }
      
      String clientRoot= properties.getProperty(PROP_CLIENT_ROOT_FOLDER);
      if (clientRoot==null || clientRoot.length()==0) {
        ConfigLog.logError("Client QueueManager root folder property '"+PROP_CLIENT_ROOT_FOLDER+"' not specified in configuration file.");
        System.exit(-1);
      }
      // Guarantees a trailing separator so the plain concatenations below form paths. For example,
      // "/opt/mqe" becomes "/opt/mqe/pwstore_client.ini" and "/opt/mqe/Queues".
      if (!clientRoot.endsWith(File.separator))
        clientRoot+= File.separator;
      String iniFile= clientRoot + INI_FILE_CLIENT; // relative to root
      String queuesFolder= clientRoot + QUEUES_FOLDER;
      
      if (mode.equalsIgnoreCase(MODE_CREATE))
      {
        try {
          // Create ini file
          String clientQmName= properties.getProperty(PROP_CLIENT_QM_NAME);
          // Only a missing property falls back to the default. An empty value is used as the name
          // unchanged.
          if (clientQmName==null)
            clientQmName= DEFAULT_QM_NAME_CLIENT;
          QueueManagerCreator.createClientQmIniFile(properties, clientQmName);
          
          // Create queue manager default structure
          QueueManagerCreator.createQmDefaultStructure(iniFile, queuesFolder);
          
          // Start QM
          QueueManager qm= new QueueManager(iniFile);
          // The alias is always the default client name, whatever clientQueueManagerName is set
          // to.
          qm.addAlias(DEFAULT_QM_NAME_CLIENT);
          
          // Create connection to the server
          String fastNetworkAddress= ADAPTER_VALUE_FAST_NETWORK + ":" + serverIP + ":" + commPort;
          String serverQmName= properties.getProperty(PROP_SERVER_QM_NAME);
          // As above, only a missing property takes the default server name; an empty value is
          // kept.
          if (serverQmName==null)
            serverQmName= DEFAULT_QM_NAME_SERVER;
          // The connection is named after the server queue manager and is defined on the client
          // queue manager itself.
          createConnection(serverQmName, fastNetworkAddress, null, clientQmName, qm.getQueueManager());
          
          // Create the default remote queue
          String certReqPin= properties.getProperty(PROP_CERT_SERVER_REQ_PIN);
          String certAuthClass=null;
          // An authenticator is attached only when a non-empty certificate request PIN is
          // configured. Otherwise the queue has no qau field.
          if (certReqPin!=null && certReqPin.length()>0)
            certAuthClass= MQE_WTLS_CERT_AUTH_CLASS;
          String queueName= properties.getProperty(PROP_QNAME);
          if (queueName==null)
            queueName= DEFAULT_STORE_QUEUE_NAME;
          // The qfd value is the disk adapter class prefix followed by the folder, e.g.
          // "com.ibm.mqe.adapters.MQeDiskFieldsAdapter:/opt/mqe/Queues". Registry creation is
          // disabled whenever disableQueueRegistry is present at all, even with an empty value.
          createRemoteQueue(queueName, clientQmName, serverQmName, qm.getQueueManager(), (byte) 1, null, null, certAuthClass, DISK_FIELDS_ADAPTER+queuesFolder, properties.getProperty(PROP_DISABLE_Q_REGISTRY) != null);
          
          // The queue manager is closed only on the success path. A create failure in this block
          // is logged, and main then exits with -1.
          qm.close();
          ConfigLog.logMsg("Client MQe configuration successfully completed.");
        } catch (Exception ex) {
          ConfigLog.logException("Client MQe configuration failed", ex);
          System.exit(-1);
        }
      }
      else if (mode.equalsIgnoreCase(MODE_TEST))
      {
        // test connection to server with a simple test message
        String queueName= properties.getProperty(PROP_QNAME);
        if (queueName==null)
          queueName= DEFAULT_STORE_QUEUE_NAME;
        testSend(iniFile, DEFAULT_QM_NAME_SERVER, queueName);
      }
      else if (mode.equalsIgnoreCase(MODE_RENEW))
      {
        // registry renewal for a named entity
        try {
          // For lowercase "renewcert" the entity name, host and port, and PIN have already been
          // checked non-empty in validatePropertyValues.
          TDIMQeRegistry renewer= new TDIMQeRegistry(properties.getProperty(PROP_CERT_RENEW_ENTITY_NAME), iniFile);
          renewer.renew(properties.getProperty(PROP_CERT_SERVER_REQ_PIN), properties.getProperty(PROP_CERT_SERVER_HOSTANDPORT));
          renewer.close();
          ConfigLog.logMsg("Certificate renewal for entity '"+properties.getProperty(PROP_CERT_RENEW_ENTITY_NAME)+"' completed successfully.");
        } catch (Exception ex) {
          ConfigLog.logException("Client MQe certificate renewal failed", ex);
          System.exit(-1);
        }
      }
    }
    else if (type.equalsIgnoreCase(TYPE_SERVER))
    {
      String serverRoot= properties.getProperty(PROP_SERVER_ROOT_FOLDER);
      if (serverRoot==null || serverRoot.length()==0) {
        ConfigLog.logError("Server QueueManager root folder property '"+PROP_SERVER_ROOT_FOLDER+"' not specified in configuration file.");
        System.exit(-1);
      }
      if (!serverRoot.endsWith(File.separator))
        serverRoot+= File.separator;
      String iniFile= serverRoot + INI_FILE_SERVER; // relative to root
      String queuesFolder= serverRoot + QUEUES_FOLDER;

      if (mode.equalsIgnoreCase(MODE_CREATE))
      {
        try {
          // Create ini file
          String serverQmName= properties.getProperty(PROP_SERVER_QM_NAME);
          if (serverQmName==null)
            serverQmName= DEFAULT_QM_NAME_SERVER;
          QueueManagerCreator.createServerQmIniFile(properties, serverQmName);
          
          // Create queue manager default structure
          QueueManagerCreator.createQmDefaultStructure(iniFile, queuesFolder);
          
          // Start QM
          QueueManager qm= new QueueManager(iniFile);
          // The alias is always the default server name. The test modes address the server by that
          // name even when serverQueueManagerName differs.
          qm.addAlias(DEFAULT_QM_NAME_SERVER);
          
          // Register listener
          createListener(qm.getSections(), qm.getQueueManager());
            
          // Create the store queue
          String certReqPin= properties.getProperty(PROP_CERT_SERVER_REQ_PIN);
          String certAuthClass=null;
          if (certReqPin!=null && certReqPin.length()>0)
            certAuthClass= MQE_WTLS_CERT_AUTH_CLASS;
          String queueName= properties.getProperty(PROP_QNAME);
          if (queueName==null)
            queueName= DEFAULT_STORE_QUEUE_NAME;
          createLocalQueue(queueName, null, null, certAuthClass, null, new Integer(-1), serverQmName,
            DISK_FIELDS_ADAPTER + queuesFolder, qm.getQueueManager(), 
            properties.getProperty(PROP_DISABLE_Q_REGISTRY) != null);
            
          // Create the _default system queue
          // The _default local system queue - turn off security
          createLocalQueue(DEFAULT_SYSTEM_QUEUE_NAME, null, null, null, null, new Integer(-1), serverQmName,
            DISK_FIELDS_ADAPTER + queuesFolder, qm.getQueueManager(), 
            properties.getProperty(PROP_DISABLE_Q_REGISTRY) != null);
    
          qm.close();
          ConfigLog.logMsg("Server MQe configuration successfully completed.");
        } catch (Exception ex) {
          ConfigLog.logException("Server MQe configuration failed", ex);
          System.exit(-1);
        }
      }
      else if (mode.equalsIgnoreCase(MODE_TEST))
      {
        String queueName= properties.getProperty(PROP_QNAME);
        if (queueName==null)
          queueName= DEFAULT_STORE_QUEUE_NAME;
        testReceive(iniFile, DEFAULT_QM_NAME_SERVER, queueName);
      }
      else if (mode.equalsIgnoreCase(MODE_RENEW))
      {
        // registry renewal for a named entity
        try {
          TDIMQeRegistry renewer= new TDIMQeRegistry(properties.getProperty(PROP_CERT_RENEW_ENTITY_NAME), iniFile);
          renewer.renew(properties.getProperty(PROP_CERT_SERVER_REQ_PIN), properties.getProperty(PROP_CERT_SERVER_HOSTANDPORT));
          renewer.close();
          ConfigLog.logMsg("Certificate renewal for entity '"+properties.getProperty(PROP_CERT_RENEW_ENTITY_NAME)+"' completed successfully.");
        } catch (Exception ex) {
          ConfigLog.logException("Server MQe certificate renewal failed", ex);
          System.exit(-1);
        }
      }
    }
    else if (type.equalsIgnoreCase(TYPE_QUEUE))
    { // using server side only
      // The queue type needs the queue name as the fourth argument.
      if (args.length < 4) {
      	MQeConfig.showUsage();
        System.exit(-1);
      }
      String queueName= args[3];
      String serverRoot= properties.getProperty(PROP_SERVER_ROOT_FOLDER);
      if (serverRoot==null || serverRoot.length()==0) {
        ConfigLog.logError("Server QueueManager root folder property '"+PROP_SERVER_ROOT_FOLDER+"' not specified in configuration file.");
        System.exit(-1);
      }
      if (!serverRoot.endsWith(File.separator))
        serverRoot+= File.separator;
      String iniFile= serverRoot + INI_FILE_SERVER; // relative to root
      String queuesFolder= serverRoot + QUEUES_FOLDER;

      try {
        QueueManager qm= new QueueManager(iniFile);
        // For test or renewcert with this type, the queue manager is only opened and closed, and
        // success is still logged.
        if (mode.equalsIgnoreCase(MODE_CREATE))
        {
          // The owning queue manager name is taken from the running queue manager, not from
          // serverQueueManagerName.
          createLocalQueue(queueName, null, null, null, null, new Integer(-1), qm.getQueueManager().getName(),
            DISK_FIELDS_ADAPTER + queuesFolder, qm.getQueueManager(), 
            properties.getProperty(PROP_DISABLE_Q_REGISTRY) != null); // this is a local queue
        }
        else if (mode.equalsIgnoreCase(MODE_DELETE))
        {
          deleteQueue(queueName, qm.getQueueManager().getName(), null, qm.getQueueManager());
        }
        qm.close();
        ConfigLog.logMsg("Queue operation successfully completed.");
      } catch (Exception ex) {
        ConfigLog.logException("Queue operation failed", ex);
        System.exit(-1);
      }
    }
    else if (type.equalsIgnoreCase(TYPE_RQUEUE))
    { // using server side only
      // The remotequeue type needs both the queue name and the target queue manager name, args[3]
      // and args[4].
      if (args.length < 5) {
      	MQeConfig.showUsage();
        System.exit(-1);
      }
      String queueName= args[3];
      String serverRoot= properties.getProperty(PROP_SERVER_ROOT_FOLDER);
      if (serverRoot==null || serverRoot.length()==0) {
        ConfigLog.logError("Server QueueManager root folder property '"+PROP_SERVER_ROOT_FOLDER+"' not specified in configuration file.");
        System.exit(-1);
      }
      if (!serverRoot.endsWith(File.separator))
        serverRoot+= File.separator;
      String iniFile= serverRoot + INI_FILE_SERVER; // relative to root
      String queuesFolder= serverRoot + QUEUES_FOLDER;

      try {
        QueueManager qm= new QueueManager(iniFile);
        if (mode.equalsIgnoreCase(MODE_CREATE))
        {
          String serverQmName= properties.getProperty(PROP_SERVER_QM_NAME);
          if (serverQmName==null)
            serverQmName= DEFAULT_QM_NAME_SERVER;
            
          // A connection is created only when both host and port are given, which needs at least
          // seven arguments. With exactly six arguments args[5] is ignored and only the remote
          // queue definition is created.
          if (args.length > 6) {
            // For example, host "myhost" and port "8082" give "FastNetwork:myhost:8082".
            String connectionString = ADAPTER_VALUE_FAST_NETWORK + ":" + args[5] + ":" + args[6];
            ConfigLog.logMsg("Will create Connection for: " + connectionString);
            // The connection is named after the target queue manager from args[4]. The admin
            // message is sent to the local server queue manager, which owns it.
            createConnection(args[4], connectionString, null, serverQmName, qm.getQueueManager());
          }
          // Create the remote queue; no authenticator is used here
          // The remote queue lives on the local server queue manager and points at args[4]. No
          // authenticator is set, so no qtr field is written.
          createRemoteQueue(queueName, serverQmName, args[4], qm.getQueueManager(), (byte) 1, null, null, null, DISK_FIELDS_ADAPTER+queuesFolder, properties.getProperty(PROP_DISABLE_Q_REGISTRY) != null);
        }
        else if (mode.equalsIgnoreCase(MODE_DELETE))
        {
          // Here args[4] is the queue's owning queue manager. The delete request is routed through
          // the local queue manager.
          deleteQueue(queueName, args[4], qm.getQueueManager().getName(), qm.getQueueManager());
        }
        qm.close();
        ConfigLog.logMsg("Queue operation successfully completed.");
      } catch (Exception ex) {
        ConfigLog.logException("Queue operation failed", ex);
        System.exit(-1);
      }
    }
  }
 
  private static void validatePropertyValues(Properties properties, String type, String mode){
    // This comparison is case-sensitive, unlike the checks in main. Only the exact lowercase
    // "renewcert" gets the certificate-property checks. Any other spelling, such as "RenewCert",
    // falls into the else branch and must supply a numeric communicationPort.
    if(MQeConfig.MODE_RENEW.equals(mode)){
      //check 'certServerIPAndPort' 
      String serverHostAndPort = properties.getProperty(MQeConfig.PROP_CERT_SERVER_HOSTANDPORT);
      if (serverHostAndPort==null || serverHostAndPort.length()==0) {
        ConfigLog.logError("Property '"+MQeConfig.PROP_CERT_SERVER_HOSTANDPORT+"' is NULL or empty.");
        System.exit(-1);
      }
      
      //check 'certServerReqPin'
      String certReqPin= properties.getProperty(MQeConfig.PROP_CERT_SERVER_REQ_PIN);
      if (certReqPin==null || certReqPin.length()==0) {
        ConfigLog.logError("Property '"+MQeConfig.PROP_CERT_SERVER_REQ_PIN+"' is NULL or empty.");
        System.exit(-1);
      }
      
      //check 'certRenewalEntityName'
      String entityName= properties.getProperty(MQeConfig.PROP_CERT_RENEW_ENTITY_NAME);
      if (entityName==null || entityName.length()==0) {
        ConfigLog.logError("Property '"+MQeConfig.PROP_CERT_RENEW_ENTITY_NAME+"' is NULL or empty.");
        System.exit(-1);
      }
    } else {
      //PROP_COMMUNICATION_PORT numeric check
      String commPort = properties.getProperty(PROP_COMMUNICATION_PORT);
      if (commPort==null || commPort.trim().length()==0) {
        ConfigLog.logError("Property '"+PROP_COMMUNICATION_PORT+"' is NULL or empty.");
        System.exit(-1);
      }
      try {
        // Only the format is checked. A negative or out-of-range value such as "-1" or "99999"
        // passes. The value is not trimmed before parsing, so "8082 " passes the empty check above
        // but fails here and exits with -1.
        Integer.parseInt(commPort);
      } catch (NumberFormatException e) {
          ConfigLog.logError("Invalid numeric value for property '" + PROP_COMMUNICATION_PORT + "': '" + commPort + "'.");
          System.exit(-1);
      }
    }
  }
  /**
   * Creates a connection to a recipient queue manager.
   * 
   * @param name The name of the queue manager to create the connection with.
   * @param address The address for this connection, supported by an adapter on the 
   *                local machine.
   * @param ccc The Communication Context Class or CCC string for this connection. 
   * @param senderQmName Name of queue manager to send the message to.
   * @param manager MQeQueueManager object to perform the connection command on.
   * @throws Exception if no response is received or message responds with errors
   */
  private static void createConnection(String name, String address, String ccc,
      String senderQmName, MQeQueueManager manager) throws Exception 
  {
    // Build the administration message
    ConfigLog.debug("Building connection admin message...");
    MQeConnectionAdminMsg msg= new MQeConnectionAdminMsg(name);
    
    MQeFields fields= new MQeFields();
    fields.putAscii("ccc", ccc);
    MQeFields[] addrFields;
    // With a null address the "cads" array is left out of the fields entirely.
    if(address!=null){
      addrFields = new MQeFields[1];
      addrFields[0] = new MQeFields();
      addrFields[0].putAscii("cad", address);
      fields.putFieldsArray("cads", addrFields);
    }
    
    msg.create(fields);
    // The name is set again after create, on the same object the constructor named.
    msg.setName(name);  
    
    // Send the message to senderQmName using transport of sending QM
    AdminMsg.sendWaitMessage(manager, senderQmName, msg);
  }
    
  /**
   * Shows the usage details for this command.
   */
  private static void showUsage() {
    System.out.println("");
    System.out.println("MQeConfig usage:");
    System.out.println("MQeConfig <configuration file> <mode: create|test|renewcert|delete> <type: client|server|queue|remotequeue> [queuename [targetQMname [QM_ip_or_hostname comm_port]]]");
  }
  
  /**
   * <code>createRemoteQueue</code> method. Creates a remote queue definition.
   *
   * @param queueName a <code>String</code> value that contains the queue name.
   * @param qmName a <code>String</code> containing the local queue manager name.
   * @param remoteQmName a <code>String</code> containing the remote queue manager name.
   * @param manager a <code>MQeQueueManager</code> value
   * @param queueManagerType a <code>byte</code> value stored in the <code>qm</code> field.
   * @param cco a <code>String</code> stored in the <code>qco</code> field, may be null.
   * @param qcr a <code>String</code> stored in the <code>qcr</code> field, may be null.
   * @param qau a <code>String</code> with the authenticator class name, may be null.
   * @param qfd a <code>String</code> with the queue storage adapter and folder.
   * @param disableRegistry a <code>boolean</code> to disable the creation of the queue on message delivery.
   * @exception Exception if an error occurs
   */
  private static void createRemoteQueue(String queueName, String qmName, String remoteQmName,
    MQeQueueManager manager, byte queueManagerType, String cco, String qcr, String qau,
    String qfd, boolean disableRegistry)
      throws Exception 
  {
    ConfigLog.debug("Building admin message to create remote queue: " + remoteQmName + "+" + queueName
        + "; QM: " + qmName + "; adapter: " + qfd + ".");
    // Build a admin message to create remote queue
    MQeRemoteQueueAdminMsg msg= new MQeRemoteQueueAdminMsg(remoteQmName, queueName);

    MQeFields fields= new MQeFields();
    fields.putByte("qm", queueManagerType);
    if (qcr!=null)
      fields.putAscii("qcr",qcr);
    if (qau!=null){
      fields.putAscii("qau", qau);
      
      // The qtr field is written only for the WTLS certificate authenticator. Any other
      // authenticator class is stored without a throttling strategy. With disableRegistry the
      // strategy is 1 instead of 2.
      if(qau.equals(MQE_WTLS_CERT_AUTH_CLASS)){
        //if you are trying to use a certificate authenticator a throttling strategy is required.
        byte throttlingStrategy= 2;
            
        if(disableRegistry)
          throttlingStrategy = 1;
        
        fields.putByte("qtr", throttlingStrategy);
      }
    }
    if (cco!=null)
      fields.putAscii("qco",cco);
    
    fields.putAscii("qfd", qfd);
    msg.create(fields);
    
    // Send the message
    AdminMsg.sendWaitMessage(manager, qmName, msg);
  }
  
  /**
   * Creates a local queue with the specified name, maximum messages, 
   * authenticator class name and storage adapter.
   * 
   * @param queueName The name of the new local queue to create.
   * @param cco Value for the <code>qco</code> field, may be null
   * @param qcr Value for the <code>qcr</code> field, may be null
   * @param qau Authenticator class name, may be null
   * @param qms Maximum number of messages in queue. This can be null, indicating no limit
   * @param qmqs Maximum message size. This can be null, indicating no limit
   * @param qmName Name of the queue manager owning the queue; the message is sent to it.
   * @param qfd Queue storage adapter and folder
   * @param manager The local MQeQueueManager object to perform the queue command on
   * @param disableRegistry a <code>boolean</code> to disable the creation of the queue on message delivery.
   * @throws Exception if response is not received or message responds with errors
   */
  private static void createLocalQueue(String queueName, String cco, String qcr,
                                       String qau, Integer qms, Integer qmqs, String qmName,
                                       String qfd, MQeQueueManager manager,
                                       boolean disableRegistry) throws Exception
  {
    ConfigLog.debug("Building admin message to create local queue: " + queueName + "; on QM: " + qmName + ".");
    // Build an admin message to create queue
    MQeQueueAdminMsg msg= new MQeQueueAdminMsg(qmName, queueName);

    MQeFields fields= new MQeFields();
    if (qcr!=null)
      fields.putAscii("qcr",qcr);
    if (qau!=null){
      fields.putAscii("qau", qau);
      
      // Same rule as for remote queues: qtr is written only for the WTLS certificate
      // authenticator, with 1 instead of 2 when disableRegistry is set.
      if(qau.equals(MQE_WTLS_CERT_AUTH_CLASS)){
        //if you are trying to use a certificate authenticator a throttling strategy is required.
        byte throttlingStrategy= 2;
            
        if(disableRegistry)
          throttlingStrategy = 1;
        
        fields.putByte("qtr", throttlingStrategy);
      }
    }
    if (cco!=null)
      fields.putAscii("qco",cco);
      
    if (qms!=null)
      fields.putInt("qms", qms.intValue());
    if (qmqs!=null)
      fields.putInt("qmqs", qmqs.intValue());
    
    fields.putAscii("qfd", qfd);
    msg.create(fields);

    // The queue manager and queue names are set again after create, just before sending.
    msg.setName(qmName, queueName);

    // Send the message to the sending QM using the correct transport
    AdminMsg.sendWaitMessage(manager, qmName, msg);
  }

  /**
   * Creates the listener for the queue manager from the Listener and
   * ChannelManager sections of its configuration.
   * 
   * @param fields queue manager fields info.
   * @param manager The local MQeQueueManager object to perform the command on.
   * @throws Exception if the Listener section is missing or message responds with errors
   */
  private static void createListener( MQeFields fields, MQeQueueManager manager) throws  Exception 
  {
  	if(!fields.contains(SECTION_LISTENER))
    throw new Exception("Listener section not specified in QueueManager config.");
    
    MQeFields listenerFields= fields.getFields(SECTION_LISTENER);
    
    // Now take from listener section hostName:port and timeInterval
    String listen= listenerFields.getAscii("Listen").trim();
    String host= listen.substring(0,listen.indexOf(':')).trim();
    int port= Integer.parseInt(listen.substring(listen.lastIndexOf(':')+1).trim());
    // This default applies when the Listener section has no TimeInterval.
    long timeInterval= 300000; // 5 minutes as default
    if (listenerFields.contains("TimeInterval"))
      timeInterval= listenerFields.getInt("TimeInterval") * 1000L;
    // This stays 0 when either the ChannelManager section or its MaxChannels entry is absent.
    int maxChannels= 0;
    if (fields.contains(SECTION_CHANNEL_MANAGER)){
      MQeFields channelManagerFields= fields.getFields(SECTION_CHANNEL_MANAGER);

      if (channelManagerFields.contains("MaxChannels"))
        maxChannels= channelManagerFields.getInt("MaxChannels");
    }
    ConfigLog.debug("Building admin message to create a listener.");
    MQeCommunicationsListenerAdminMsg msg = new MQeCommunicationsListenerAdminMsg();

    msg.setName(LISTENER_NAME);

    msg.create(host, port, timeInterval, maxChannels);

    // The listener admin message is addressed to the queue manager that executes it.
    AdminMsg.sendWaitMessage(manager, manager.getName(), msg);
  }

  /**
   * <code>testSend</code> method. This method tries to send the message through
   * the remote queue manager to see if everything is set up correctly.
   * The message is sent to the given queue on the given server queue manager.
   *
   */
  private static void testSend(String iniFileName, String qmName, String queueName) {
    System.out.println("");
    QueueConnection connection= null;
    try {
      // Connect
      MQeQueueConnectionFactory factory= new MQeQueueConnectionFactory();
      factory.setIniFileName(iniFileName);
      connection= factory.createQueueConnection();
      connection.start();
      QueueSession session= connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
      // The target is written as "queue manager+queue", for example "PWStoreServer+passwords".
      QueueSender sender= session.createSender(session.createQueue(qmName + "+" + queueName));
      
      // Wait for user input
      System.out.print("Press Enter to send test message ...");
      System.in.read();
      // Drain whatever is still buffered after the first byte, such as the rest of a typed line or
      // the line terminator. Otherwise those bytes would satisfy the later "Press Enter to close"
      // read immediately.
      while (System.in.available()>0)
        System.in.read();
        
      System.out.println("");
        
      // Send test message
      sender.send(session.createTextMessage(TEST_MESSAGE_TEXT));
      System.out.println("Test message sent.");
    }  catch (Exception ex) {
      System.out.println("Test failed: Could not send test message.");
      System.out.println("Exception thrown: " + ex.toString());
      System.out.println();
      ex.printStackTrace();
    }
    try {
      // The close prompt appears whenever a connection was created, even if sending failed.
      if (connection!=null) {
        System.out.println("");
        System.out.print("Press Enter to close ...");
        System.in.read();
        while (System.in.available()>0)
          System.in.read();
        connection.close();
        System.out.println("QueueManager terminated.");
      }
    } catch (Exception ex) {
      System.out.println("Exception while terminating QueueManager: " + ex.toString());
    }
  }
  
  /**
   * <code>testReceive</code> method. This method tries to receive the message sent by a remote queue manager
   * to see if everything is set up correctly. The message is read from the given local queue.
   *
   * @param iniFileName pwstore ini file name
   * @param qmName PWStore queue manager name - local
   * @param queueName PWStore local queue name on local queue manager
   */
  private static void testReceive(String iniFileName, String qmName, String queueName) {
    System.out.println("");
    QueueConnection connection= null;
    try {
      // Connect to local system
      MQeQueueConnectionFactory factory= new MQeQueueConnectionFactory();
      factory.setIniFileName(iniFileName);
      connection= factory.createQueueConnection();
      connection.start();
      QueueSession session= connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
      QueueReceiver receiver= session.createReceiver(session.createQueue(queueName));
      
      // Wait for user input
      System.out.print("Press Enter to receive test message ...");
      System.in.read();
      while (System.in.available()>0)
        System.in.read();
        
      System.out.println("");
        
      // Receive test message
      Message msg= receiver.receive(5000);
      if (msg==null)
        System.out.println("Test failed: Could not receive MQe message. Queue is empty.");
      else if (!(msg instanceof TextMessage))
        System.out.println("Test failed: message received but not of expected type 'TextMessage'");
      else {
        String text= ((TextMessage)msg).getText();
        // The text must match the sent constant exactly; case or whitespace differences fail the
        // test.
        if (!text.equals(TEST_MESSAGE_TEXT))
          System.out.println("Test failed: message received but text does not match - expected '" + TEST_MESSAGE_TEXT + "', received '" + text + "'.");
        else
          System.out.println("Success: test MQe message successfully received.");
      }
    }  catch (Exception ex) {
      System.out.println("Test failed.");
      System.out.println("Exception thrown: " + ex.toString());
      System.out.println();
      ex.printStackTrace();
    }
    try {
      if (connection!=null) {
        System.out.println("");
        System.out.print("Press Enter to close ...");
        System.in.read();
        while (System.in.available()>0)
          System.in.read();
        connection.close();
        System.out.println("QueueManager terminated.");
      }
    } catch (Exception ex) {
      System.out.println("Exception while terminating QueueManager: " + ex.toString());
    }
  }

  /**
   * Deletes a queue from the specified queue manager.
   * 
   * @param queueName The name of the queue to delete
   * @param qmName The queue's queue manager name
   * @param senderQmName The queue manager name to send the message to.
   * @param manager The local MQeQueueManager object to perform the queue command on
   * @return the response fields of the admin msg
   * @throws Exception if no response is received or message responds with errors
   */

  private static MQeFields deleteQueue( String queueName,
                                        String qmName,
                                        String senderQmName,
                                        MQeQueueManager manager )
    throws Exception
  {
    System.out.println( "Build an admin message to delete a queue" );

    // Build an admin message to delete a queue
    MQeQueueAdminMsg msg = new MQeQueueAdminMsg();
    msg.setName( qmName, queueName );

    // The delete action is sent with no extra fields.
    msg.delete( null );

    MQeFields fields= AdminMsg.sendWaitMessage(manager, senderQmName, msg);
    System.out.println( "Queue deleted successfully." );
    return fields;
  }
}
