// A small replacement for the MQe library: writes a queue manager's definition and its default
// queues into its registry folder (DirName/<name>/). Only the members MQeConfig calls.
package com.ibm.mqe;

import java.io.File;

public class MQeQueueManagerConfigure {
  private final String name;
  private final File registry;
  private final String defaultQueuePath;
  private final MQeFields definition = new MQeFields();

  public MQeQueueManagerConfigure(MQeFields options, String defaultQueuePath) throws MQeException {
    name = options.getFields("QueueManager").getAscii("Name");
    registry = MQeQueueManager.registryOf(options, name);
    this.defaultQueuePath = defaultQueuePath;
  }

  public String getName() {
    return name;
  }

  public void setDescription(String description) {
    definition.putAscii("Description", description);
  }

  public void setChnlAttributeRuleName(String ruleName) {
    definition.putAscii("ChnlAttrRule", ruleName);
  }

  public void defineQueueManager() throws MQeException {
    define(new File(registry, MQeQueueManager.DEFINITION), definition);
  }

  public void defineDefaultAdminQueue() throws MQeException { defineQueue("AdminQ"); }
  public void defineDefaultAdminReplyQueue() throws MQeException { defineQueue("AdminReplyQ"); }
  public void defineDefaultSystemQueue() throws MQeException { defineQueue("SystemQ"); }
  public void defineDefaultDeadLetterQueue() throws MQeException { defineQueue("DeadLetterQ"); }

  public void deleteAdminQueueDefinition() { deleteQueue("AdminQ"); }
  public void deleteAdminReplyQueueDefinition() { deleteQueue("AdminReplyQ"); }
  public void deleteSystemQueueDefinition() { deleteQueue("SystemQ"); }
  public void deleteDeadLetterQueueDefinition() { deleteQueue("DeadLetterQ"); }

  public void deleteQueueManagerDefinition() {
    new File(registry, MQeQueueManager.DEFINITION).delete();
    registry.delete();
  }

  /**
   * Does nothing in this stub, since each define writes its file at once; the library's close
   * releases the registry the configure object opened.
   */
  public void close() {
  }

  private void define(File entry, MQeFields fields) throws MQeException {
    if (entry.exists()) {
      throw new MQeException("'" + entry.getName() + "' is already defined in '" + registry + "'");
    }
    registry.mkdirs();
    MQeQueueManager.write(entry, fields);
  }

  private void defineQueue(String queueName) throws MQeException {
    MQeFields queue = new MQeFields();
    queue.putAscii("qfd", defaultQueuePath);
    define(MQeQueueManager.queueEntry(registry, name, queueName), queue);
  }

  private void deleteQueue(String queueName) {
    MQeQueueManager.queueEntry(registry, name, queueName).delete();
  }
}
