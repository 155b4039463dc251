// A small replacement for the MQe library: opens the queue manager of an ini file and hands out
// javax.jms objects only as far as MQeConfig calls them, all through one proxy handler.
package com.ibm.mqe.jms;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeQueueManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

/**
 * Every JMS object here is a proxy over one queue manager, and any call not handled in invoke
 * throws a JMSException, unlike a JMS provider, which supports the full interfaces.
 */
public class MQeQueueConnectionFactory {
  private String iniFileName;

  public void setIniFileName(String iniFileName) {
    this.iniFileName = iniFileName;
  }

  public QueueConnection createQueueConnection() throws Exception {
    String ini = MQe.byteToAscii(Files.readAllBytes(Paths.get(iniFileName)));
    MQeQueueManager qm = new MQeQueueManager();
    qm.activate(MQeFields.restoreFromString("\r\n", "[#0]", "(#0)#1=#2", ini));
    return (QueueConnection) proxy(QueueConnection.class, qm, null);
  }

  private static Object proxy(Class<?> type, MQeQueueManager qm, String value) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new Handler(qm, value));
  }

  /**
   * The connection, session, queue, sender, receiver and text message: value is the queue name
   * ("qm+queue" or a local queue) of a queue, sender or receiver, and the text of a message.
   */
  private static class Handler implements InvocationHandler {
    private final MQeQueueManager qm;
    private final String value;

    Handler(MQeQueueManager qm, String value) {
      this.qm = qm;
      this.value = value;
    }

    private static String valueOf(Object proxy) {
      return ((Handler) Proxy.getInvocationHandler(proxy)).value;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws JMSException {
      try {
        switch (method.getName()) {
          case "start":
            return null;
          // Closing any object here, even a session, sender or receiver, closes the whole queue
          // manager, whereas in JMS closing one of those leaves the connection open.
          case "close":
            qm.close();
            return null;
          case "createQueueSession":
            return proxy(QueueSession.class, qm, null);
          case "createQueue":
            return proxy(Queue.class, qm, (String) args[0]);
          case "createSender":
            return proxy(QueueSender.class, qm, valueOf(args[0]));
          case "createReceiver":
            return proxy(QueueReceiver.class, qm, valueOf(args[0]));
          case "createTextMessage":
            return proxy(TextMessage.class, qm, (String) args[0]);
          case "getText":
            return value;
          case "send":
            MQeFields msg = new MQeFields();
            msg.putAscii("text", valueOf(args[0]));
            int plus = value.indexOf('+');
            qm.putMessage(plus < 0 ? null : value.substring(0, plus), value.substring(plus + 1), msg, null, 0L);
            return null;
          case "receive":
            MQeFields received = qm.waitForMessage(null, value, null, null, 0L, (Long) args[0]);
            return received == null ? null : proxy(TextMessage.class, qm, received.getAscii("text"));
          default:
            throw new JMSException(method.getName() + " is not supported by the MQe replacement");
        }
      } catch (MQeException e) {
        throw new JMSException(e.getMessage());
      }
    }
  }
}
