// A small replacement for the MQe library: a queue manager whose registry is a folder of
// definition files (DirName/<name>/...), whose local queues keep each message as a file, and whose
// listeners and remote queues carry messages over TCP. Only the members MQeConfig calls.
package com.ibm.mqe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MQeQueueManager {
  static final String DEFINITION = "QueueManager";
  private static final int NETWORK_TIMEOUT = 10000;

  private String name;
  private File registry;
  private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();

  /** The registry folder of a queue manager: its name under the Registry section's DirName. */
  static File registryOf(MQeFields sections, String qmName) throws MQeException {
    return new File(sections.getFields("Registry").getAscii("DirName"), qmName);
  }

  static File queueEntry(File registry, String qmName, String queueName) {
    return new File(registry, "queue." + qmName + "+" + queueName);
  }

  /** Writes beside the file first, so that a reader never sees half of it. */
  static void write(File file, Object value) throws MQeException {
    File part = new File(file.getPath() + ".part");
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(part))) {
      out.writeObject(value);
    } catch (IOException e) {
      throw new MQeException("Cannot write '" + file + "': " + e);
    }
    if (!part.renameTo(file)) {
      throw new MQeException("Cannot write '" + file + "'");
    }
  }

  private static Object read(File file) throws MQeException {
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
      return in.readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new MQeException("Cannot read '" + file + "': " + e);
    }
  }

  private MQeFields definition(File entry) throws MQeException {
    if (!entry.isFile()) {
      throw new MQeException("'" + entry.getName() + "' is not defined on queue manager " + name);
    }
    return (MQeFields) read(entry);
  }

  public void activate(MQeFields sections) throws MQeException {
    name = sections.getFields("QueueManager").getAscii("Name");
    registry = registryOf(sections, name);
    if (!new File(registry, DEFINITION).isFile()) {
      throw new MQeException("Queue manager " + name + " is not defined in '" + registry.getParent() + "'");
    }
    for (String entry : registry.list()) {
      if (entry.startsWith("alias.")) {
        MQe.alias(entry.substring("alias.".length()), name);
      } else if (entry.startsWith("listener.")) {
        startListener(definition(new File(registry, entry)));
      }
    }
  }

  public String getName() {
    return name;
  }

  public void close() {
    for (ServerSocket listener : listeners) {
      try {
        listener.close();
      } catch (IOException e) {
      }
    }
    listeners.clear();
  }

  private boolean isLocal(String qmName) {
    return qmName == null || MQe.resolve(qmName).equals(name);
  }

  /**
   * In this stub, attribute and confirmId are ignored: no attribute is applied to the message, and
   * a nonzero confirmId does not hold the put open for a later confirm, as MQe's assured delivery
   * does.
   */
  public void putMessage(String qmName, String queueName, MQeFields msg, Object attribute,
                         long confirmId) throws MQeException {
    if (isLocal(qmName)) {
      putLocal(queueName, msg);
    } else {
      send(qmName, queueName, msg);
    }
  }

  private void putLocal(String queueName, MQeFields msg) throws MQeException {
    if (queueName.equals("AdminQ")) {
      definition(queueEntry(registry, name, queueName));
      administer((MQeAdminMsg) msg);
    } else {
      write(new File(queueFolder(queueName), String.format("%016x.msg", MQe.uniqueValue())), msg);
    }
  }

  /** The folder of a local queue: its qfd without the adapter, then the manager and queue names. */
  private File queueFolder(String queueName) throws MQeException {
    String qfd = definition(queueEntry(registry, name, queueName)).getAscii("qfd");
    File folder = new File(qfd.substring(qfd.indexOf(':') + 1), name + File.separator + queueName);
    folder.mkdirs();
    return folder;
  }

  /** Takes the oldest message whose fields match, waiting up to timeout; null when none came. */
  public MQeFields waitForMessage(String qmName, String queueName, MQeFields match, Object attribute,
                                 long confirmId, long timeout) throws MQeException {
    // Here attribute and confirmId are ignored too, so even with a nonzero confirmId the matched
    // message is deleted at once, where MQe would lock it until the get is confirmed.
    if (!isLocal(qmName)) {
      throw new MQeException("Cannot wait for a message on remote queue " + qmName + "+" + queueName);
    }
    File folder = queueFolder(queueName);
    long deadline = System.currentTimeMillis() + timeout;
    do {
      String[] files = folder.list();
      Arrays.sort(files);
      for (String file : files) {
        if (file.endsWith(".msg")) {
          MQeFields msg = (MQeFields) read(new File(folder, file));
          if (msg.matches(match) && new File(folder, file).delete()) {
            return msg;
          }
        }
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return null;
      }
    } while (System.currentTimeMillis() < deadline);
    return null;
  }

  /** Carries out an admin request on this registry and puts the answer to its reply-to queue. */
  private void administer(MQeAdminMsg msg) throws MQeException {
    try {
      String kind = msg.getAscii(MQeAdminMsg.KIND);
      File entry = new File(registry, kind + "." + msg.getAscii(MQeAdminMsg.NAME));
      if (msg.getAscii(MQeAdminMsg.ACTION).equals("create")) {
        if (entry.exists()) {
          throw new MQeException("'" + entry.getName() + "' is already defined on queue manager " + name);
        }
        MQeFields parameters = msg.getFields(MQeAdminMsg.PARAMETERS);
        if (kind.equals("listener")) {
          startListener(parameters);
        } else if (kind.equals("alias")) {
          MQe.alias(msg.getAscii(MQeAdminMsg.NAME), name);
        }
        write(entry, parameters);
      } else if (!entry.delete()) {
        throw new MQeException("'" + entry.getName() + "' is not defined on queue manager " + name);
      }
      msg.putInt(MQeAdminMsg.RC, 0);
      msg.putAscii(MQeAdminMsg.REASON, "");
      msg.putFields(MQeAdminMsg.OUTPUT, new MQeFields());
    } catch (MQeException e) {
      msg.putInt(MQeAdminMsg.RC, 1);
      msg.putAscii(MQeAdminMsg.REASON, e.getMessage());
    }
    if (msg.contains("\u00b5")) {
      putMessage(msg.getAscii("\u00b6"), msg.getAscii("\u00b5"), msg, null, 0L);
    }
  }

  /** Sends over TCP to the address of the connection named after the remote queue's manager. */
  private void send(String qmName, String queueName, MQeFields msg) throws MQeException {
    definition(queueEntry(registry, qmName, queueName));
    MQeFields[] addresses = (MQeFields[]) definition(new File(registry, "connection." + qmName)).get("cads");
    String address = addresses[0].getAscii("cad");
    String[] parts = address.split(":");
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(parts[1], Integer.parseInt(parts[2])), NETWORK_TIMEOUT);
      socket.setSoTimeout(NETWORK_TIMEOUT);
      ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
      out.writeObject(new Object[] {queueName, msg});
      out.flush();
      Object error = new ObjectInputStream(socket.getInputStream()).readObject();
      if (error != null) {
        throw new MQeException((String) error);
      }
    } catch (IOException | ClassNotFoundException e) {
      throw new MQeException("Cannot send to " + qmName + " at '" + address + "': " + e);
    }
  }

  /** Puts each message that arrives on the port to the local queue it names, answering the error or null. */
  private void startListener(MQeFields parameters) throws MQeException {
    final ServerSocket server;
    try {
      server = new ServerSocket(parameters.getInt("port"));
    } catch (IOException e) {
      throw new MQeException("Listener cannot open port " + parameters.getInt("port") + ": " + e);
    }
    listeners.add(server);
    Thread thread = new Thread(() -> {
      while (!server.isClosed()) {
        try (Socket socket = server.accept()) {
          socket.setSoTimeout(NETWORK_TIMEOUT);
          Object[] request = (Object[]) new ObjectInputStream(socket.getInputStream()).readObject();
          String error = null;
          try {
            putLocal((String) request[0], (MQeFields) request[1]);
          } catch (MQeException e) {
            error = e.getMessage();
          }
          ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
          out.writeObject(error);
          out.flush();
        } catch (Exception e) {
          // closed, or a broken request: the next one is taken
        }
      }
    }, "Listener on port " + server.getLocalPort());
    thread.setDaemon(true);
    thread.start();
  }
}
