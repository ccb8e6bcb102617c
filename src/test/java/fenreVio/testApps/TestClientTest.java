/*
 * Runs TestClient.main against TestMessageServer, with standard input replaced by a stream that
 * delivers Enter after 2.5 s. The test then checks the captured output: one start line for each of
 * the four generator threads, TEST messages of every type, and the stop message as the last line.
 */
package fenreVio.testApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fenreVio.TestSupport;
import fenreVio.logServer.Connection;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.Test;

public class TestClientTest {
  @Test
  public void sendsFromFourThreadsUntilEnterThenDestroySendsTheLastLineAndCloses()
      throws Exception {
    ByteArrayOutputStream out = TestSupport.captureOut();
    new TestMessageServer();
    // Connecting once and closing waits for the server to listen before main loads MessageLogger.
    TestSupport.connect().close();
    // Enter comes after 2.5 s, when each thread has sent at least two TEST messages.
    System.setIn(new InputStream() {
      public int read() {
        try {
          Thread.sleep(2500);
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
        return '\n';
      }
    });
    TestClient.main(new String[0]);
    // The stop message must be printed and every Connection thread must have ended, which shows
    // that destroy closed the client's connection.
    TestSupport.waitFor("the last line and the end of the stream", () -> out.toString()
        .contains("TestClient stopped\n") && Thread.getAllStackTraces().keySet().stream()
        .noneMatch(t -> t instanceof Connection));

    // Only lines whose name field is TestClient come from main and its generators.
    List<String> lines = Stream.of(out.toString().split("\n"))
        .filter(l -> l.contains(";TestClient;")).collect(Collectors.toList());
    // Each of the four generator threads sends one start line.
    assertEquals(4, lines.stream().filter(l -> l.endsWith(";Thread Started")).count());
    for (String type : new String[] {"INFO", "MESSAGE", "WARNING", "ERROR"}) {
      assertTrue(type, lines.stream().anyMatch(l -> l.matches(".*;" + type + ";TEST \\d+/\\d+")));
    }
    assertTrue(lines.get(lines.size() - 1).endsWith(";TestClient;main;INFO;TestClient stopped"));
  }
}
