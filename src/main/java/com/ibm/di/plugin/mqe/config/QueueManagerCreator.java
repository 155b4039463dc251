/*
 * Writes client and server MQe queue manager ini files from Properties, and creates a queue
 * manager's registry definitions from such a file. The two create methods build an MQeFields tree
 * of named sections, filling gaps with defaults. saveConfigFile then writes the tree as bracketed
 * sections under the configured root folder. createQmDefaultStructure reads an ini file back and
 * checks that it names a queue manager. It then makes the queue folder and defines the manager and
 * its default queues, undoing what it created if a step fails.
 */
package com.ibm.di.plugin.mqe.config;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeQueueManagerConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class QueueManagerCreator {
  private static final String COPYRIGHT = "Licensed Materials - Property of Acme Systems \n(c) Copyright Acme Systems 2003, 2006     All Rights Reserved. \nUS Government Users Restricted Rights - Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n";

  public static final String DEFAULT_QUEUE_FOLDER_NAME = "Queues";
  public static final String DEFAULT_QUEUE_ADAPTER = "MsgLog";
  public static final String DEFAULT_CHANNEL_ATTR_RULE_ALIAS = "ChannelAttrRules";

  /**
   * Used when communicationPort is missing or is not an integer.
   */
  private static final int DEFAULT_LISTENER_PORT = 8082;

  /**
   * clientRootFolder must be set; a null value fails at endsWith. The QueueManager name written to
   * this client file is qmName.
   */
  public static void createClientQmIniFile(Properties props, String qmName) throws Exception {
    String rootDir = props.getProperty("clientRootFolder");

    // The separator is appended so that folder and file names can be concatenated directly. For
    // example, "/opt/mqe" becomes "/opt/mqe/", giving "/opt/mqe/Registry" and
    // "/opt/mqe/pwstore_client.ini".
    if (!rootDir.endsWith(File.separator)) {
      rootDir += File.separator;
    }

    String pin = props.getProperty("clientRegistryPin");
    String ringpw = props.getProperty("clientKeyRingPassword");
    String regType = props.getProperty("clientRegistryType");

    // Only the registry type gets a default. The PIN and key ring password are written only when
    // the properties exist, but they are written even when empty.
    if ((regType == null) || (regType.length() == 0)) {
      regType = "FileRegistry";
    }

    String certReqPin = props.getProperty("certServerReqPin");
    String certServerIPAndPort = props.getProperty("certServerIPAndPort");
    String disableQueueRegistry = props.getProperty("disableQueueRegistry");

    MQeFields top = new MQeFields();
    
    MQeFields qm = new MQeFields();
    qm.putAscii("Name", qmName);
    top.putFields("QueueManager", qm);

    MQeFields fields = new MQeFields();

    fields.putAscii("LocalRegType", regType);
    fields.putAscii("DirName", rootDir + "Registry");
    fields.putAscii("Adapter", "RegistryAdapter");

    if (pin != null) {
      fields.putAscii("PIN", pin);
    }
    if (ringpw != null) {
      fields.putAscii("KeyRingPassword", ringpw);
    }

    // Any value of disableQueueRegistry, even an empty string or "false", switches QueueRegistry
    // off. Only an absent property leaves it on.
    if (disableQueueRegistry != null) {
      fields.putBoolean("QueueRegistry", false);
    } else {
      fields.putBoolean("QueueRegistry", true);
    }

    // Unlike the PIN, the certificate request PIN and server address are skipped when they are
    // empty as well as when they are null.
    if ((certReqPin != null) && (certReqPin.length() > 0)) {
      fields.putAscii("CertReqPIN", certReqPin);
    }

    if ((certServerIPAndPort != null) && (certServerIPAndPort.length() > 0)) {
      fields.putAscii("CAIPAddrPort", certServerIPAndPort);
    }

    top.putFields("Registry", fields);

    // Save the configuration
    saveConfigFile(rootDir + "pwstore_client.ini", top);
  }

  /**
   * Builds the same QueueManager and Registry sections as the client file, and adds a
   * ChannelManager section with MaxChannels set to 0 and a Listener section. serverRootFolder must
   * be set, since a null value fails at endsWith.
   */
  public static void createServerQmIniFile(Properties props, String qmName) throws Exception {
    String rootDir = props.getProperty("serverRootFolder");

    if (!rootDir.endsWith(File.separator)) {
      rootDir += File.separator;
    }
    String commPort = props.getProperty("communicationPort");
        
    try {
      // The parse only validates the value; on success the original string is kept.
      // Integer.parseInt throws NumberFormatException for null, so a missing property also falls
      // back to 8082, as does " 9000" with spaces.
      Integer.parseInt(commPort);
    }
    catch (Exception e) {
      ConfigLog.logMsg("Listener port not specified; will use default value of " + 
                       DEFAULT_LISTENER_PORT);
      commPort = String.valueOf(DEFAULT_LISTENER_PORT);
    }

    String regType = props.getProperty("serverRegistryType");

    if ((regType == null) || (regType.length() == 0)) {
      regType = "FileRegistry";
    }

    String pin = props.getProperty("serverRegistryPin");
    String ringpw = props.getProperty("serverKeyRingPassword");
    String adapter = props.getProperty("serverListeningAdapter");

    if ((adapter == null) || (adapter.length() == 0)) {
      adapter = "FastNetwork";
    }

    String certReqPin = props.getProperty("certServerReqPin");
    String certServerIPAndPort = props.getProperty("certServerIPAndPort");
    String disableQueueRegistry = props.getProperty("disableQueueRegistry");

    MQeFields top = new MQeFields();

    MQeFields qm = new MQeFields();
    qm.putAscii("Name", qmName);
    top.putFields("QueueManager", qm);

    MQeFields cm = new MQeFields();
    cm.putInt("MaxChannels", 0);
    top.putFields("ChannelManager", cm);

    MQeFields fields = new MQeFields();

    fields.putAscii("LocalRegType", regType);
    fields.putAscii("DirName", rootDir + "Registry");
    fields.putAscii("Adapter", "RegistryAdapter");

    if (disableQueueRegistry != null) {
      fields.putBoolean("QueueRegistry", false);
    } else {
      fields.putBoolean("QueueRegistry", true);
    }

    if ((certReqPin != null) && (certReqPin.length() > 0)) {
      fields.putAscii("CertReqPIN", certReqPin);
    }

    if ((certServerIPAndPort != null) && (certServerIPAndPort.length() > 0)) {
      fields.putAscii("CAIPAddrPort", certServerIPAndPort);
    }

    if (pin != null) {
      fields.putAscii("PIN", pin);
    }

    if (ringpw != null) {
      fields.putAscii("KeyRingPassword", ringpw);
    }

    top.putFields("Registry", fields);

    MQeFields listener = new MQeFields();

    listener.putInt("TimeInterval", 300);
    // Listen joins the adapter and port with a double colon, while Network holds only the adapter.
    // With the defaults these are "FastNetwork::8082" and "FastNetwork:".
    listener.putAscii("Listen", adapter + "::" + commPort);
    listener.putAscii("Network", adapter + ":");

    top.putFields("Listener", listener);

    saveConfigFile(rootDir + "pwstore_server.ini", top);
  }
  
  /**
   * Each section becomes a "[name]" header, followed by its fields in the "(#0)#1=#2" template and
   * a blank line. This is the same template that Utils.loadConfigFile passes to restoreFromString,
   * so the written file can be loaded back. Sections appear in the order top.fields() enumerates
   * them.
   */
  private static void saveConfigFile(String fName, MQeFields top) throws Exception {
    StringBuffer config = new StringBuffer();
    Enumeration sectionNames = top.fields();

    while (sectionNames.hasMoreElements()) {
      String sectionName = (String)sectionNames.nextElement();
      MQeFields sectionFields = top.getFields(sectionName);

      config.append("[");
      config.append(sectionName);
      config.append("]\r\n");
      config.append(sectionFields.dumpToString("(#0)#1=#2\r\n"));
      config.append("\r\n");
    }

    File file = new File(fName);
    
    // The parent folder chain is created first, so writing works even when the root folder does
    // not yet exist.
    new File(file.getParent()).mkdirs();
    
    FileOutputStream fos = new FileOutputStream(file);
    // MQe.asciiToByte is the counterpart of the MQe.byteToAscii call used when loading.
    byte outBuf[] = MQe.asciiToByte(config.toString());
    try {
      fos.write(outBuf);
    } finally {
      fos.close();
    }
  }

  /**
   * Both arguments must be non-empty, and the ini file must load with a named queue manager;
   * otherwise an Exception is thrown before anything is created. The queue path is passed as the
   * adapter name plus the folder, for example "MsgLog:/opt/mqe/Queues".
   */
  public static void createQmDefaultStructure( String qmIniFile, String defQueueFolder) throws Exception  {
    if( (qmIniFile==null) || (qmIniFile.length() == 0) ){
      throw new Exception("MQe QueueManager ini file not specified");
    }
    
    if( (defQueueFolder==null) || (defQueueFolder.length() == 0) ){
      throw new Exception("MQe QueueManager Queues folder not specified");
    }

    MQeFields options = readConfigFromIniFile(qmIniFile);
    if( options == null ) {
      throw new Exception("'" + qmIniFile + "' is not a valid MQe configuration file, or does not exist.");
    }

    boolean foldercreated = createDirectory(defQueueFolder);
    try {
      defQmRegistry(options, DEFAULT_QUEUE_ADAPTER + ":" + defQueueFolder, 
                    true, true, true, true);
    } catch (Exception e) {
      // The folder is removed only if this call created it. File.delete removes only an empty
      // directory, so a folder that has gained content stays.
      if (foldercreated) {
        new File(defQueueFolder).delete();
      }
      throw e;
    }
  }

  /**
   * Returns the loaded sections only when they contain a QueueManager section with a Name field. A
   * load exception or a missing name yields null, which the caller reports as an invalid or
   * missing file.
   */
  private static MQeFields readConfigFromIniFile(String qmIniFile) {
    MQeFields options = null;
    String qmName = null;
    
    try {
      options = Utils.loadConfigFile(qmIniFile);
      if (options.contains("QueueManager")) {
        MQeFields qmSection = options.getFields("QueueManager");
        if (qmSection.contains("Name")){
          qmName = qmSection.getAscii("Name");
        }
      }
    } catch (Exception e) {
      qmName = null;
      ConfigLog.debug("Exception while checking QM configuration for validity: " + e.toString());
    }
    
    if (qmName == null) {
      options = null;
    }

    return options;
  }
  
  
  /**
   * Returns true only when the folder did not exist and mkdirs was called; the result of mkdirs is
   * not checked. An exception is logged, and the folder is then treated as already present, so it
   * will not be deleted on rollback.
   */
  private static boolean createDirectory(String folder) throws Exception {
    boolean foldercreated = false;

    File f = new File(folder);
    try {
      if (!f.exists()) {
        f.mkdirs();
        foldercreated = true;
      }
    } catch (Exception ex) {
      ConfigLog.logMsg("Error while checking for existence or creating folder '" + folder + "'; assuming that the folder exists.");
    }
    return foldercreated;
  }
  
  /**
   * Each 0/1 flag records a completed step. On failure, the catch deletes only the definitions
   * that were actually made, in reverse order: dead letter, system, admin reply, admin queue, then
   * the queue manager. It then closes the configurator. Errors during this cleanup are ignored,
   * and the original exception is rethrown. If the MQeQueueManagerConfigure constructor itself
   * fails, nothing is undone.
   */
  private static void defQmRegistry(MQeFields options, String defaultqueuepath,
                              boolean createadminqueue, boolean createadminreply,
                              boolean createsysqueue, boolean createdeadletq)
                              throws Exception {
    MQeQueueManagerConfigure qc = null;
    int initialized = 0; // qc created?
    int qdefined = 0; // queue manager created?
    int adminq = 0; // default admin queue created?
    int adminreq = 0; // default admin reply queue created?
    int sysq = 0; // default system queue created?
    int deadq = 0; // default dead letter queue created?

    // Before defining the new Queue Manager, process any aliases first!!
    try {
      Utils.processAlias(options);
      
      qc = new MQeQueueManagerConfigure(options, defaultqueuepath);
      initialized = 1;

      qc.setDescription("Queue Manager entry for " + qc.getName());
      qc.setChnlAttributeRuleName(DEFAULT_CHANNEL_ATTR_RULE_ALIAS);
      qc.defineQueueManager();
      qdefined = 1;
      
      if (createadminqueue) {
        qc.defineDefaultAdminQueue();
        adminq = 1;
      }
      if (createadminreply) {
        qc.defineDefaultAdminReplyQueue();
        adminreq = 1;
      }
      if (createsysqueue){
        qc.defineDefaultSystemQueue();
        sysq = 1;
      }
      if (createdeadletq) {
        qc.defineDefaultDeadLetterQueue();
        deadq = 1;
      }
      qc.close();      
    }
    catch (Exception e) {
      if (qc != null && initialized == 1) {
        try {
          if (deadq == 1) {
            qc.deleteDeadLetterQueueDefinition();
          }
          if (sysq == 1) {
            qc.deleteSystemQueueDefinition();
          }
          if (adminreq == 1) {
            qc.deleteAdminReplyQueueDefinition();
          }
          if (adminq == 1) {
            qc.deleteAdminQueueDefinition();
          }
          if (qdefined == 1) {
            qc.deleteQueueManagerDefinition();
          }

          // All queue definitions deleted.
          qc.close();
          
        } catch (Exception ex) {
        }
      }
      throw e;
    }
  }  
}
