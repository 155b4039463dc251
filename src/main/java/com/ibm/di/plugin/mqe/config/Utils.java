/*
 * Reads MQe ini files into MQeFields and registers the aliases they declare. loadConfigFile
 * normalizes line endings and parses bracketed sections, and processAlias registers every entry of
 * the Alias section.
 */
package com.ibm.di.plugin.mqe.config;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeFields;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;

public class Utils {
  private static final String COPYRIGHT = "Licensed Materials - Property of Acme Systems \n(c) Copyright Acme Systems 2003, 2006     All Rights Reserved. \nUS Government Users Restricted Rights - Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n";

  public static final String SECTION_ALIAS = "Alias";
  public static final String SECTION_PRELOAD = "PreLoad";
  
  /**
   * Loads QM configuration file
   * 
   * @param fileName Name of the file to load
   * @return fields Loaded fields 
   * @throws Exception if any errors occur
   */
  public static MQeFields loadConfigFile(String fileName) throws Exception {
    File f = new File(fileName);
    // The buffer is sized from the file length and filled by a single read call.
    byte ba[] = new byte[(int)f.length()];
    FileInputStream fis = new FileInputStream(f);

    fis.read(ba);
    fis.close();

    StringBuffer sbuf = new StringBuffer(MQe.byteToAscii(ba));
    char ch = 0;
    char prev = 0;

    // Normalize bare LF line endings to CRLF
    for (int i = 0; i < sbuf.length(); i++) {
      prev = ch;
      ch = sbuf.charAt(i);            
      if ((ch == '\n') && (prev != '\r')) {
        sbuf.insert(i++, '\r');
      }
    }

    // The trailing CRLF terminates the last line when the file does not end with a newline.
    return (MQeFields.restoreFromString("\r\n", "[#0]", "(#0)#1=#2", sbuf.toString() + "\r\n"));
  }
  
  /**
   * Maps each alias field name to its trimmed ASCII value. Without an Alias section, nothing
   * happens.
   */
  public static void processAlias(MQeFields qmConfig) throws Exception {
    if (qmConfig.contains(Utils.SECTION_ALIAS)) {
      MQeFields sect = qmConfig.getFields(Utils.SECTION_ALIAS);
      Enumeration aliases = sect.fields();
      while (aliases.hasMoreElements()) {
        String alias = (String)aliases.nextElement();
        MQe.alias(alias, sect.getAscii(alias).trim());
      }
    }
  }
}
