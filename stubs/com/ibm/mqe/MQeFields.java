// A small replacement for the MQe library: an ordered map of typed fields, only the members
// MQeConfig calls, written from its callers.
package com.ibm.mqe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MQeFields implements Serializable {
  // Type codes, and the names dumpToString writes and restoreFromString reads, in the same order.
  private static final String TYPE_CODES = "aizbfFB\u00ca";
  private static final String[] TYPE_NAMES =
      {"ascii", "int", "boolean", "byte", "fields", "fieldsArray", "arrayOfByte", "asciiArray"};

  private final Map<String, Object> values = new LinkedHashMap<String, Object>();
  private final Map<String, Character> types = new HashMap<String, Character>();

  private void put(String name, int type, Object value) {
    values.put(name, value);
    types.put(name, TYPE_CODES.charAt(type));
  }

  Object get(String name) throws MQeException {
    if (!values.containsKey(name)) {
      throw new MQeException("Field '" + name + "' not found");
    }
    return values.get(name);
  }

  public void putAscii(String name, String value) { put(name, 0, value); }
  public void putInt(String name, int value) { put(name, 1, value); }
  public void putBoolean(String name, boolean value) { put(name, 2, value); }
  public void putByte(String name, byte value) { put(name, 3, value); }
  public void putFields(String name, MQeFields value) { put(name, 4, value); }
  public void putFieldsArray(String name, MQeFields[] value) { put(name, 5, value); }
  public void putArrayOfByte(String name, byte[] value) { put(name, 6, value); }

  public String getAscii(String name) throws MQeException { return (String) get(name); }
  public int getInt(String name) throws MQeException { return (Integer) get(name); }
  public MQeFields getFields(String name) throws MQeException { return (MQeFields) get(name); }
  public byte[] getArrayOfByte(String name) throws MQeException { return (byte[]) get(name); }
  public String[] getAsciiArray(String name) throws MQeException { return (String[]) get(name); }

  public boolean contains(String name) {
    return values.containsKey(name);
  }

  public Enumeration fields() {
    return Collections.enumeration(new ArrayList<String>(values.keySet()));
  }

  public char dataType(String name) throws MQeException {
    get(name);
    return types.get(name);
  }

  /** True when every field of match is here with an equal value; a null match takes any. */
  boolean matches(MQeFields match) {
    for (String name : match == null ? Collections.<String>emptySet() : match.values.keySet()) {
      if (!contains(name) || !Objects.deepEquals(values.get(name), match.values.get(name))) {
        return false;
      }
    }
    return true;
  }

  /** Each field in the template's form: #0 its type name, #1 its name, #2 its value. */
  public String dumpToString(String template) {
    StringBuilder out = new StringBuilder();
    for (Map.Entry<String, Object> field : values.entrySet()) {
      Object value = field.getValue();
      String[] parts = {TYPE_NAMES[TYPE_CODES.indexOf(types.get(field.getKey()))], field.getKey(),
          value instanceof byte[] ? MQe.byteToAscii((byte[]) value)
              : value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value)};
      Matcher marker = Pattern.compile("#([0-2])").matcher(template);
      while (marker.find()) {
        marker.appendReplacement(out, Matcher.quoteReplacement(parts[marker.group(1).charAt(0) - '0']));
      }
      marker.appendTail(out);
    }
    return out.toString();
  }

  public String toString() {
    return "{" + dumpToString("#1=#2; ") + "}";
  }

  /**
   * Reads back what dumpToString wrote: lines in the section template start a section of nested
   * fields, lines in the field template (of ascii, int, boolean or byte) add a field to it.
   */
  public static MQeFields restoreFromString(String lineSep, String sectionTemplate,
                                            String fieldTemplate, String text) throws MQeException {
    MQeFields top = new MQeFields();
    MQeFields section = top;
    for (String line : text.split(Pattern.quote(lineSep))) {
      String[] parts;
      if (line.trim().length() == 0) {
        continue;
      } else if ((parts = match(sectionTemplate, line)) != null) {
        section = new MQeFields();
        top.putFields(parts[0], section);
      } else if ((parts = match(fieldTemplate, line)) != null) {
        switch (Arrays.asList(TYPE_NAMES).indexOf(parts[0])) {
          case 0: section.putAscii(parts[1], parts[2]); break;
          case 1: section.putInt(parts[1], Integer.parseInt(parts[2])); break;
          case 2: section.putBoolean(parts[1], Boolean.parseBoolean(parts[2])); break;
          case 3: section.putByte(parts[1], Byte.parseByte(parts[2])); break;
          default: throw new MQeException("Unknown field type '" + parts[0] + "' in line: " + line);
        }
      } else {
        throw new MQeException("Unreadable line: " + line);
      }
    }
    return top;
  }

  /** The parts #0, #1 and #2 of a line in the template's form, or null when it is not. */
  private static String[] match(String template, String line) {
    StringBuilder regex = new StringBuilder();
    List<Integer> order = new ArrayList<Integer>();
    Matcher marker = Pattern.compile("#([0-2])").matcher(template);
    int literal = 0;
    while (marker.find()) {
      regex.append(Pattern.quote(template.substring(literal, marker.start()))).append("(.*?)");
      order.add(marker.group(1).charAt(0) - '0');
      literal = marker.end();
    }
    regex.append(Pattern.quote(template.substring(literal)));
    Matcher matcher = Pattern.compile(regex.toString()).matcher(line);
    if (!matcher.matches()) {
      return null;
    }
    String[] parts = new String[3];
    for (int group = 0; group < order.size(); group++) {
      parts[order.get(group)] = matcher.group(group + 1);
    }
    return parts;
  }
}
