package fenreVio.logServer;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Gathers the lines of all client connections into one pipe. The constructor starts the Server
 * that accepts them; the reader takes the characters through getReadPipe.
 */
public class StreamCollector {
  private PipedOutputStream writeEnd = new PipedOutputStream();
  private PipedInputStream readEnd = new PipedInputStream();

  public StreamCollector(int port) {
    try {
      readEnd.connect(writeEnd);
    } catch (Exception e) {
      e.printStackTrace();
    }
    new Server(port, this);
  }

  /**
   * Called from every Connection thread, so one line enters the pipe whole, with a line end.
   */
  synchronized public void append(String data) {
    try {
      writeEnd.write(data.concat("\n").getBytes());
      writeEnd.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public PipedInputStream getReadPipe() {
    return readEnd;
  }
}
