// A small replacement for the MQe library: admin requests on a remote queue definition.
package com.ibm.mqe.administration;

public class MQeRemoteQueueAdminMsg extends MQeQueueAdminMsg {
  public MQeRemoteQueueAdminMsg(String remoteQmName, String queueName) {
    super(remoteQmName, queueName);
  }
}
