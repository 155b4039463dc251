/*
 * Tests MQeConfig end to end by writing a properties file into a temporary folder and running
 * MQeConfig on it in child JVMs that share this test's class path, as a user would from a shell.
 * Each test edits the shared properties, saves them with saveConfig before any run that should see
 * the change, and then checks the child's printed text, its exit status and the files it leaves in
 * the server or client root folder. Helpers give a child typed input and either read all of its
 * output after it exits, or read up to a given line while it keeps running. Every child started is
 * killed after the test, so long-running test servers and the certificate server never outlive it.
 */
package com.ibm.di.plugin.mqe.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mqe.MQeFields;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs MQeConfig as a user does, in a child java process, on a properties file for a client and a
 * server on this machine.
 */
public class MQeConfigTest {
  /**
   * The folder and the client, server and config files inside it are deleted after each test, so
   * no queue manager definition carries over between tests.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Shared settings; changes reach a child process only after saveConfig writes them to the config
   * file.
   */
  private Properties properties = new Properties();
  private File config;
  /**
   * Every child started by start, including long-running ones, so stopProcesses can kill them.
   */
  private List<Process> processes = new ArrayList<Process>();

  @Before
  public void writeConfig() throws Exception {
    properties.setProperty("clientRootFolder", folder.newFolder("client").getPath());
    properties.setProperty("serverRootFolder", folder.newFolder("server").getPath());
    properties.setProperty("serverIP", "127.0.0.1");
    // Binding port 0 lets the OS pick a port that is unused at this moment, so parallel or
    // repeated runs do not collide on a fixed listener port.
    properties.setProperty("communicationPort", String.valueOf(freePort()));
    config = new File(folder.getRoot(), "mqe.properties");
    saveConfig();
  }

  @After
  public void stopProcesses() {
    for (Process process : processes) {
      // Forcible, because a server in test mode waits for Enter and would otherwise keep the JVM
      // and its port alive.
      process.destroyForcibly();
    }
  }

  private void saveConfig() throws IOException {
    try (FileOutputStream out = new FileOutputStream(config)) {
      // A null comment writes only the timestamp line before the properties, which Properties.load
      // skips.
      properties.store(out, null);
    }
  }

  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      // The socket is closed on return, which frees the port for a child process to bind.
      return socket.getLocalPort();
    }
  }

  private Process start(String mainClass, String... args) throws IOException {
    // Uses the same java executable and class path as the test, so the child sees the built
    // MQeConfig and the stub libraries.
    List<String> command = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), mainClass));
    command.addAll(Arrays.asList(args));
    // Merging stderr into stdout puts error text into the one stream that the assertions search.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    processes.add(process);
    return process;
  }

  /** Runs MQeConfig with the config file and args, typing input, and returns what it printed. */
  private String mqeConfig(String input, int exitStatus, String... args) throws Exception {
    List<String> all = new ArrayList<String>();
    all.add(config.getPath());
    all.addAll(Arrays.asList(args));
    Process process = start(MQeConfig.class.getName(), all.toArray(new String[0]));
    // Closing stdin right after the typed input lets the child see end of input rather than block
    // on a prompt that gets no answer.
    process.getOutputStream().write(input.getBytes());
    process.getOutputStream().close();
    // Read to end of stream before waitFor, so a child that prints a lot cannot block on a full
    // pipe while the test waits for it to exit.
    String output = new String(process.getInputStream().readAllBytes());
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    // The output is the assertion message, so a wrong exit status shows what the child printed.
    assertEquals(output, exitStatus, process.exitValue());
    return output;
  }

  private String mqeConfig(String... args) throws Exception {
    // No input and exit status 0: the form for runs that must succeed without prompting.
    return mqeConfig("", 0, args);
  }

  /** Reads the process's output up to and including the given text. */
  private static String awaitOutput(Process process, String text) throws IOException {
    StringBuilder output = new StringBuilder();
    InputStream in = process.getInputStream();
    // Reads one byte at a time and stops as soon as the text has arrived, so the process keeps
    // running and a later call continues from that point.
    while (output.indexOf(text) < 0) {
      int c = in.read();
      // A negative read means the process closed its output, so the text can never come and the
      // test fails with what was read.
      assertTrue("no '" + text + "' in: " + output, c >= 0);
      // The cast is one byte to one char, so this matches only single-byte text such as ASCII.
      output.append((char) c);
    }
    return output.toString();
  }

  private File serverRoot() {
    return new File(properties.getProperty("serverRootFolder"));
  }

  @Test
  public void createServerDefinesItsQueueManagerOnce() throws Exception {
    String output = mqeConfig("create", "server");
    assertTrue(output, output.contains("Server MQe configuration successfully completed."));
    assertTrue(new File(serverRoot(), "pwstore_server.ini").isFile());
    assertTrue(new File(serverRoot(), "Registry/PWStoreServer").isDirectory());

    // The queue manager is already defined in the registry, so a second create must fail with
    // status 255.
    output = mqeConfig("", 255, "create", "server");
    assertTrue(output, output.contains("Server MQe configuration failed"));
  }

  @Test
  public void createClientDefinesItsQueueManager() throws Exception {
    String output = mqeConfig("create", "client");
    assertTrue(output, output.contains("Client MQe configuration successfully completed."));
    assertTrue(new File(properties.getProperty("clientRootFolder"), "pwstore_client.ini").isFile());
  }

  @Test
  public void iniFileIsReadBackWithItsValuesAndTypes() throws Exception {
    // Writes the ini file directly in this JVM rather than through a child process, so
    // Utils.loadConfigFile can be checked against it.
    QueueManagerCreator.createServerQmIniFile(properties, "Server");
    File ini = new File(serverRoot(), "pwstore_server.ini");
    MQeFields sections = Utils.loadConfigFile(ini.getPath());

    // MaxChannels must come back as an int, not as text, which shows that the type written in the
    // file is kept.
    assertEquals(0, sections.getFields("ChannelManager").getInt("MaxChannels"));
    assertEquals("FastNetwork::" + properties.getProperty("communicationPort"),
                 sections.getFields("Listener").getAscii("Listen"));
    StringBuilder dumped = new StringBuilder();
    for (String section : new String[] {"QueueManager", "ChannelManager", "Registry", "Listener"}) {
      // Rebuilds the file from the parsed sections: each field is written as (type)name=value, for
      // example "(int)MaxChannels=0", with CRLF endings and a blank line after each section;
      // equality holds only if the creator writes exactly these four sections in this order.
      dumped.append("[" + section + "]\r\n" + sections.getFields(section).dumpToString("(#0)#1=#2\r\n") + "\r\n");
    }
    assertEquals(new String(Files.readAllBytes(ini.toPath())), dumped.toString());
  }

  @Test
  public void testMessageCrossesTheNetwork() throws Exception {
    mqeConfig("create", "server");
    mqeConfig("create", "client");
    // Runs in the background: the server in test mode waits for Enter before it reads its queue.
    Process server = start(MQeConfig.class.getName(), config.getPath(), "test", "server");
    // Waiting for this prompt makes sure the server is up before the client sends.
    awaitOutput(server, "Press Enter to receive test message ...");

    // Two newlines answer the client's prompts, because the input is closed after them.
    String output = mqeConfig("\n\n", 0, "test", "client");
    assertTrue(output, output.contains("Test message sent."));

    OutputStream keys = server.getOutputStream();
    // The first Enter makes the server take the message the client sent.
    keys.write('\n');
    keys.flush();
    awaitOutput(server, "Success: test MQe message successfully received.");
    // The second Enter lets the server shut its queue manager down.
    keys.write('\n');
    keys.flush();
    awaitOutput(server, "QueueManager terminated.");
  }

  @Test
  public void testWithoutPeerFails() throws Exception {
    mqeConfig("create", "server");
    mqeConfig("create", "client");

    // No server process runs, so the send fails, yet MQeConfig still exits with status 0 and
    // reports the failure only in its text.
    String output = mqeConfig("\n\n", 0, "test", "client");
    assertTrue(output, output.contains("Test failed: Could not send test message."));
    output = mqeConfig("\n\n", 0, "test", "server");
    assertTrue(output, output.contains("Test failed: Could not receive MQe message. Queue is empty."));
  }

  /** Starts the certificate server stand-in, accepting PIN 4321, and creates the entity's queue manager. */
  private void setUpRenewal(String type, String entity, String reqPin) throws Exception {
    int certPort = freePort();
    // The certificate server takes its port and the request PIN it accepts, and prints a line
    // containing "listening" once it is bound.
    Process certServer = start("certserver.CertificateServer", String.valueOf(certPort), "4321");
    awaitOutput(certServer, "listening");
    // The key is built from the type, for example serverRegistryPin or clientRegistryPin.
    properties.setProperty(type + "RegistryPin", "12345678");
    properties.setProperty("certServerIPAndPort", "127.0.0.1:" + certPort);
    properties.setProperty("certServerReqPin", reqPin);
    properties.setProperty("certRenewalEntityName", entity);
    // Saved before create, so the queue manager is created with the registry PIN that renewcert
    // will use.
    saveConfig();
    mqeConfig("create", type);
  }

  @Test
  public void renewcertKeepsTheIssuedCertificate() throws Exception {
    setUpRenewal("server", "PWStoreServer", "4321");

    String output = mqeConfig("renewcert", "server");
    assertTrue(output, output.contains("Certificate renewal for entity 'PWStoreServer' completed successfully."));
    // Exactly one certificate file must exist, and it holds the text that the certificate server
    // issued for the entity.
    File[] certificates = new File(serverRoot(), "Registry/PWStoreServer").listFiles((dir, name) -> name.endsWith("_Certificate"));
    assertEquals(1, certificates.length);
    assertTrue(new String(Files.readAllBytes(certificates[0].toPath())).contains("Subject=PWStoreServer"));
  }

  @Test
  public void renewcertWithWrongPinFails() throws Exception {
    setUpRenewal("client", "PWStoreClient", "9999");

    // Request PIN 9999 does not match the 4321 that the certificate server accepts, so it refuses,
    // and its reason must appear in MQeConfig's output.
    String output = mqeConfig("", 255, "renewcert", "client");
    assertTrue(output, output.contains("Client MQe certificate renewal failed"));
    assertTrue(output, output.contains("wrong request PIN"));
  }

  @Test
  public void queueIsCreatedOnceAndDeletedOnce() throws Exception {
    mqeConfig("create", "server");

    String output = mqeConfig("create", "queue", "extra");
    assertTrue(output, output.contains("Queue operation successfully completed."));
    // Opens the server queue manager in this JVM to check that the new queue really stores and
    // returns messages.
    QueueManager qm = new QueueManager(new File(serverRoot(), "pwstore_server.ini").getPath());
    MQeFields message = new MQeFields();
    message.putAscii("text", "hello");
    qm.getQueueManager().putMessage(null, "extra", message, null, 0L);
    // Waits up to 1000 ms for the message that was just put.
    assertEquals("hello", qm.getQueueManager().waitForMessage(null, "extra", null, null, 0L, 1000).getAscii("text"));
    // Closed before the next child run, which opens the same queue manager.
    qm.close();
    // The same queue name again must fail, and so must the second delete below.
    output = mqeConfig("", 255, "create", "queue", "extra");
    assertTrue(output, output.contains("Queue operation failed"));

    output = mqeConfig("delete", "queue", "extra");
    assertTrue(output, output.contains("Queue operation successfully completed."));
    output = mqeConfig("", 255, "delete", "queue", "extra");
    assertTrue(output, output.contains("Queue operation failed"));
  }

  @Test
  public void remoteQueueIsCreatedWithItsConnectionAndDeleted() throws Exception {
    mqeConfig("create", "server");

    // The host and port arguments become the connection address FastNetwork:host:port; nothing
    // needs to listen there, because creating only defines the queue.
    String output = mqeConfig("create", "remotequeue", "orders", "OtherQM", "127.0.0.1", "9999");
    assertTrue(output, output.contains("Will create Connection for: FastNetwork:127.0.0.1:9999"));
    assertTrue(output, output.contains("Queue operation successfully completed."));

    output = mqeConfig("delete", "remotequeue", "orders", "OtherQM");
    assertTrue(output, output.contains("Queue operation successfully completed."));
    output = mqeConfig("", 255, "delete", "remotequeue", "orders", "OtherQM");
    assertTrue(output, output.contains("Queue operation failed"));
  }

  @Test
  public void badInputExitsWithStatus255() throws Exception {
    // Each call leaves out an argument, or names an unknown action or target, so MQeConfig must
    // exit with status 255.
    mqeConfig("", 255, "create");
    mqeConfig("", 255, "remove", "server");
    mqeConfig("", 255, "create", "printer");
    mqeConfig("", 255, "create", "queue");
    mqeConfig("", 255, "create", "remotequeue", "orders");
    // The properties hold no certificate server settings yet, so renewcert cannot run.
    mqeConfig("", 255, "renewcert", "server");
    // These edits build on each other: every property removed stays removed for the runs that
    // follow.
    properties.remove("serverIP");
    saveConfig();
    mqeConfig("", 255, "create", "client");
    properties.remove("serverRootFolder");
    saveConfig();
    mqeConfig("", 255, "create", "server");
    properties.setProperty("communicationPort", "port");
    saveConfig();
    mqeConfig("", 255, "create", "server");
    // With the config file gone, MQeConfig has nothing to read and must fail.
    config.delete();
    mqeConfig("", 255, "create", "server");
  }

  @Test
  public void debugLinesFollowTheDebugProperty() throws Exception {
    String output = mqeConfig("create", "server");
    // Without the debug property, the trace lines of the admin steps must not be printed.
    assertFalse(output, output.contains("Put admin message"));

    properties.setProperty("debug", "true");
    saveConfig();
    output = mqeConfig("create", "queue", "extra");
    assertTrue(output, output.contains("[MQeConfig]"));
    // Creating a queue sends an admin message to the server's AdminQ, which debug mode traces with
    // the [MQeConfig] prefix.
    assertTrue(output, output.contains("Put admin message to QM/queue: PWStoreServer/AdminQ"));
  }
}
