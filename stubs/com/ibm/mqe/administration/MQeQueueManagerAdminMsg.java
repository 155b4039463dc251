// A small replacement for the MQe library: admin requests on the queue manager itself.
package com.ibm.mqe.administration;

import com.ibm.mqe.MQeAdminMsg;

public class MQeQueueManagerAdminMsg extends MQeAdminMsg {
  public MQeQueueManagerAdminMsg(String qmName) {
    setEntry("qmgr", qmName);
  }

  /** The queue manager answers to this name from then on, also after a restart. */
  public void addAlias(String alias) {
    setEntry("alias", alias);
    create(null);
  }
}
