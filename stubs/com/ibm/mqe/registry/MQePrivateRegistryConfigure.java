// A small replacement for the MQe library: opens the registry of an entity (a queue manager's
// registry folder, DirName/<name>/) and keeps there the certificate the certificate server issues.
package com.ibm.mqe.registry;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeFields;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;

public class MQePrivateRegistryConfigure {
  private final String entity;
  private final File registry;

  public MQePrivateRegistryConfigure(String name, MQeFields registrySection, String pin) throws MQeException {
    entity = name;
    registry = new File(registrySection.getAscii("DirName"), name);
    if (!registry.isDirectory()) {
      throw new MQeException("No registry for entity '" + name + "' in '" + registry.getParent() + "'");
    }
  }

  /** Asks the certificate server at host:port for a new certificate, kept as prefix + "Certificate". */
  public void renewCertificates(String regPin, String reqPin, String certServerHostAndPort, String prefix)
      throws MQeException {
    int colon = certServerHostAndPort.lastIndexOf(':');
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(certServerHostAndPort.substring(0, colon),
          Integer.parseInt(certServerHostAndPort.substring(colon + 1))), 10000);
      socket.setSoTimeout(10000);
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      out.writeUTF(entity);
      out.writeUTF(reqPin);
      out.flush();
      DataInputStream in = new DataInputStream(socket.getInputStream());
      boolean granted = in.readBoolean();
      String answer = in.readUTF();
      if (!granted) {
        throw new MQeException("Certificate server refused the request: " + answer);
      }
      Files.writeString(new File(registry, prefix + "Certificate").toPath(), answer);
    } catch (IOException | RuntimeException e) {
      throw new MQeException("Certificate server '" + certServerHostAndPort + "' not reached: " + e);
    }
  }

  public void close() {
  }
}
