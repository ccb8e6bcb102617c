/*
 * Accept loop on its own thread, started by the constructor: each client socket gets a Connection
 * thread, all feeding one StreamCollector. Any exception, such as the port being taken, ends the
 * loop after printing it.
 */
package fenreVio.logServer;

import java.net.ServerSocket;
import java.net.Socket;

public class Server extends Thread {
  private int port;
  private StreamCollector streamCollector;

  public Server(int port, StreamCollector streamCollector) {
    this.port = port;
    this.streamCollector=streamCollector;
    this.start();

  }

  public void run() {
    try {
      ServerSocket ss = new ServerSocket(port);
      while (true) {
        Socket client = ss.accept();
        new Connection(client, streamCollector).start();
        this.sleep(200);
      }

    }
    catch (Exception ex) {
      ex.printStackTrace();
      return;
    }

  }

}
