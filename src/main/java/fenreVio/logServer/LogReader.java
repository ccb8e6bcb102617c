/*
 * Replays a log file into the LogServer viewer pipe through sendMsg, one line per 10 ms, on a
 * thread that the constructor starts itself.
 */
package fenreVio.logServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LogReader extends Thread {
  private LogServer logServer;
  private FileReader fileReader;
  private BufferedReader bufferedReader;
  private boolean running = true;

  /**
   * Konstruktor
   * @param logServer LogServer
   * @param file File die Log-Datei enthält
   */
  public LogReader(LogServer logServer, File file) {
    this.logServer = logServer;

    try {
      this.fileReader = new FileReader(file);
      this.bufferedReader = new BufferedReader(fileReader);
    } catch (IOException e) {
      e.printStackTrace();
    }

    // The reader runs as soon as it is constructed; calling start again would throw
    // IllegalThreadStateException.
    this.start();
  }

  /**
   * Liest die Logfile ein und übergibt jede Zeile dem LogServer
   */
  public void run() {
    try {
      String msg;
      while (running) {
        // End of file clears running, so the loop ends after one more 10 ms pause and the file is
        // closed.
        if ((msg = bufferedReader.readLine()) == null) {
          running = false;
        } else {
          logServer.sendMsg(msg);
        }
        this.sleep(10);
      }
      fileReader.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
