// A small replacement for the MQe library: an admin request naming a registry entry (its kind and
// name) and an action on it; the target queue manager carries it out when it reaches its AdminQ
// and answers with the same message, its RC and reason set.
package com.ibm.mqe;

public class MQeAdminMsg extends MQeFields {
  static final String TARGET = "adminTarget";
  static final String KIND = "adminKind";
  static final String NAME = "adminName";
  static final String ACTION = "adminAction";
  static final String PARAMETERS = "adminParameters";
  static final String RC = "adminRC";
  static final String REASON = "adminReason";
  static final String OUTPUT = "adminOutput";
  static final String ERRORS = "adminErrors";

  protected void setEntry(String kind, String name) {
    putAscii(KIND, kind);
    putAscii(NAME, name);
  }

  public void setTargetQMgr(String qmName) {
    putAscii(TARGET, qmName);
  }

  public void create(MQeFields parameters) {
    putAscii(ACTION, "create");
    putFields(PARAMETERS, parameters);
  }

  public void delete(MQeFields parameters) {
    putAscii(ACTION, "delete");
    putFields(PARAMETERS, parameters);
  }

  public int getRC() throws MQeException {
    return getInt(RC);
  }

  public String getReason() throws MQeException {
    return getAscii(REASON);
  }

  public MQeFields getOutputFields() throws MQeException {
    return getFields(OUTPUT);
  }

  public MQeFields getErrorFields() throws MQeException {
    return getFields(ERRORS);
  }
}
