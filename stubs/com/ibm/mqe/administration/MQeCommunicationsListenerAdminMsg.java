// A small replacement for the MQe library: admin requests on a listener definition; the queue
// manager starts the listener when it is created and whenever it is activated.
package com.ibm.mqe.administration;

import com.ibm.mqe.MQeAdminMsg;
import com.ibm.mqe.MQeFields;

public class MQeCommunicationsListenerAdminMsg extends MQeAdminMsg {
  public void setName(String name) {
    setEntry("listener", name);
  }

  public void create(String adapter, int port, long timeInterval, int maxChannels) {
    MQeFields parameters = new MQeFields();
    parameters.putAscii("adapter", adapter);
    parameters.putInt("port", port);
    parameters.putInt("timeInterval", (int) timeInterval);
    parameters.putInt("maxChannels", maxChannels);
    create(parameters);
  }
}
