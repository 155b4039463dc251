// A plain stand-in for the certificate server that renewcert asks: no real certificate authority
// and no cryptography. It issues a certificate text naming the entity, a serial and the time to a
// request whose PIN matches, and refuses any other. Started by its own command:
//   java -cp target/mqeconfig.jar certserver.CertificateServer PORT REQUEST_PIN
package certserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

public class CertificateServer {
  public static void main(String[] args) throws IOException {
    if (args.length != 2) {
      System.out.println("usage: CertificateServer PORT REQUEST_PIN");
      System.exit(-1);
    }
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
    System.out.println("Certificate server listening on port " + server.getLocalPort());
    long serial = System.currentTimeMillis();
    while (true) {
      try (Socket socket = server.accept()) {
        socket.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String entity = in.readUTF();
        boolean granted = in.readUTF().equals(args[1]);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeBoolean(granted);
        out.writeUTF(granted ? "Subject=" + entity + "\nSerial=" + serial++ + "\nIssued=" + new Date() + "\n"
                             : "wrong request PIN for entity '" + entity + "'");
        out.flush();
        System.out.println((granted ? "Issued a certificate to '" : "Refused '") + entity + "'");
      } catch (IOException e) {
        System.out.println("Request failed: " + e);
      }
    }
  }
}
