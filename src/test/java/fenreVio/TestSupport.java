package fenreVio;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;

/** What the tests of all three parts share: waiting, the server's port, and standard output. */
public class TestSupport {
  public interface Condition {
    boolean holds() throws Exception;
  }

  public static void waitFor(String what, Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(10);
    }
  }

  /** Connects to port 1234 once a server listens there; MessageLogger must not load before. */
  public static Socket connect() throws Exception {
    for (int tries = 0; ; tries++) {
      try {
        return new Socket("127.0.0.1", 1234);
      } catch (ConnectException e) {
        if (tries == 100) {
          throw e;
        }
        Thread.sleep(50);
      }
    }
  }

  public static ByteArrayOutputStream captureOut() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    return out;
  }
}
