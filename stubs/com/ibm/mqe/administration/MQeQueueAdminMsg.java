// A small replacement for the MQe library: admin requests on a queue definition qm+queue, a local
// queue when qm is the queue manager that carries it out, else a remote one.
package com.ibm.mqe.administration;

import com.ibm.mqe.MQeAdminMsg;

public class MQeQueueAdminMsg extends MQeAdminMsg {
  public MQeQueueAdminMsg() {
  }

  public MQeQueueAdminMsg(String qmName, String queueName) {
    setName(qmName, queueName);
  }

  public void setName(String qmName, String queueName) {
    setEntry("queue", qmName + "+" + queueName);
  }
}
