// A small replacement for the MQe library: what it throws.
package com.ibm.mqe;

public class MQeException extends Exception {
  public MQeException(String reason) {
    super(reason);
  }
}
