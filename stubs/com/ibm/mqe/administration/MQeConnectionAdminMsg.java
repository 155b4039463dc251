// A small replacement for the MQe library: admin requests on a connection definition, whose
// "cads" fields hold "cad" addresses of the form Adapter:host:port.
package com.ibm.mqe.administration;

import com.ibm.mqe.MQeAdminMsg;

public class MQeConnectionAdminMsg extends MQeAdminMsg {
  public MQeConnectionAdminMsg(String name) {
    setName(name);
  }

  public void setName(String name) {
    setEntry("connection", name);
  }
}
