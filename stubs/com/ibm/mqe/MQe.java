// A small replacement for the MQe library: only the members MQeConfig calls, written from its callers.
package com.ibm.mqe;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MQe {
  private static final Map<String, String> aliases = new HashMap<String, String>();
  private static long lastUnique;

  public static String byteToAscii(byte[] bytes) {
    return new String(bytes, StandardCharsets.ISO_8859_1);
  }

  public static byte[] asciiToByte(String text) {
    return text.getBytes(StandardCharsets.ISO_8859_1);
  }

  /** Microseconds since the epoch, raised past the last value given, so no two calls repeat. */
  public static synchronized long uniqueValue() {
    lastUnique = Math.max(lastUnique + 1, System.currentTimeMillis() * 1000);
    return lastUnique;
  }

  public static synchronized void alias(String name, String value) {
    aliases.put(name, value);
  }

  /** Follows the aliases from name to the name they end at. */
  static synchronized String resolve(String name) {
    for (int hops = 0; aliases.containsKey(name) && hops < 16; hops++) {
      name = aliases.get(name);
    }
    return name;
  }
}
