/*
 * Wraps an MQe queue manager that is started from configuration sections, which are passed in
 * directly or read from a file by Utils.loadConfigFile. Both constructors run init, which
 * registers the aliases and logs the fields. It then creates and activates the manager only when a
 * QueueManager section is present; otherwise getQueueManager returns null. close releases the
 * manager and clears the reference.
 */
package com.ibm.di.plugin.mqe.config;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeQueueManager;
import com.ibm.mqe.administration.MQeQueueManagerAdminMsg;

/**
 * QueueManager is a wrapper of <code>com.ibm.mqe.MQeQueueManager</code> that is activated
 * from <code>MQeFields</code> configuration sections, given directly or loaded from a file.
 */
public class QueueManager {
  private static final String COPYRIGHT = "Licensed Materials - Property of Acme Systems \n(c) Copyright Acme Systems 2003, 2006     All Rights Reserved. \nUS Government Users Restricted Rights - Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n";

  public static final String SECTION_QUEUE_MANAGER = "QueueManager";

  private MQeQueueManager mQueueManager;
  private MQeFields mSections;

  public QueueManager(MQeFields sections) throws Exception {
    init(sections);
  }

  public QueueManager(String sourceFileName) throws Exception {
    init(Utils.loadConfigFile(sourceFileName));
  }

  private void init(MQeFields sections) throws Exception {
    if (mQueueManager != null) {
      throw new Exception("QueueManager already running");
    }
    mSections = sections;

    // Aliases are registered through MQe.alias before instantiateQueueManager runs, so they are in
    // place when activate reads the sections.
    Utils.processAlias(mSections);
    ConfigLog.debug("QueueManager config fields: \n" + mSections.dumpToString("#1\t=\t#2\r\n"));

    instantiateQueueManager();
  }

  public MQeQueueManager getQueueManager() {
    return (mQueueManager);
  }

  public MQeFields getSections() {
    return (mSections);
  }

  public void close() throws Exception {
    if (mQueueManager != null) {
      mQueueManager.close();
    }
    mQueueManager = null;
  }

  /**
   * Adds the name as an alias of the running manager by sending an admin message to the manager
   * itself and waiting on it through AdminMsg.sendWaitMessage. Nothing is sent when the name
   * equals the manager's own name. Failures are logged, not thrown, including the exception raised
   * when no manager was created.
   */
  public void addAlias(String queueManagerName) {
    try {
      if (!getQueueManager().getName().equals(queueManagerName)) {
        MQeQueueManagerAdminMsg msg = new MQeQueueManagerAdminMsg(getQueueManager().getName());
        msg.addAlias(queueManagerName);
        AdminMsg.sendWaitMessage(getQueueManager(), getQueueManager().getName(), msg);
      }
    }
    catch (MQeException me) {
      ConfigLog.logException("Failed to add QM Alias name: " + queueManagerName, me);
    }
    catch (Exception e) {
      ConfigLog.logException("Failed to add QM Alias name: " + queueManagerName, e);
    }
  }

  private void instantiateQueueManager() throws Exception {
    if (mSections.contains(SECTION_QUEUE_MANAGER)) {
      mQueueManager = new MQeQueueManager();
      if (mQueueManager != null) {
        mQueueManager.activate(mSections);
      }
    }
  }
}
