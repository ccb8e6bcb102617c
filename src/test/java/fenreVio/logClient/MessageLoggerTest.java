/*
 * Tests the client library by reading what TestMessageServer prints to a captured standard output.
 * One server, one logger and one raw socket client serve all tests, so each test searches the
 * shared output for its own lines rather than relying on position or test order.
 */
package fenreVio.logClient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fenreVio.TestSupport;
import fenreVio.testApps.TestMessageServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** The client library against TestMessageServer, which prints what it receives. */
public class MessageLoggerTest {
  /**
   * Collects everything printed since startServer, across all tests.
   */
  private static ByteArrayOutputStream out;
  private static Writer secondClient;

  @BeforeClass
  public static void startServer() throws Exception {
    // Captured before the server starts, so every line the server prints lands in the buffer.
    out = TestSupport.captureOut();
    new TestMessageServer();
    // Connecting first waits until the server listens; MessageLogger must not load before that
    // point.
    secondClient = new OutputStreamWriter(TestSupport.connect().getOutputStream());
    assertNull(MessageLogger.getInstance());
    MessageLogger.createLogger("x");
    // The first test expects the name x in its line, so this second call must leave the first
    // logger in place.
    MessageLogger.createLogger("y");
  }

  private static List<String> lines() {
    return Arrays.asList(out.toString().split("\n"));
  }

  @Test
  public void logMsgSendsOneLineWithFiveFieldsUnderTheFirstName() throws Exception {
    // Setting the hour to 15 lets the regex confirm that the date field comes from the given
    // Calendar and not from the current time.
    Calendar afternoon = Calendar.getInstance();
    afternoon.set(Calendar.HOUR_OF_DAY, 15);
    // The expected line has a colon in place of the semicolon, so the text cannot add a sixth
    // field, and the umlauts must arrive unchanged.
    assertTrue(MessageLogger.getInstance().logMsg("a;b Grüße", MessageLogger.WARNING, "obj",
        afternoon));
    TestSupport.waitFor("the line", () -> lines().stream().anyMatch(
        l -> l.matches("\\d{4}-\\d\\d-\\d\\d 15:\\d\\d:\\d\\d;x;obj;WARNING;a:b Grüße")));
  }

  @Test
  public void typeFilterDropsTypesAndIgnoresArraysOfAnotherLength() throws Exception {
    MessageLogger log = MessageLogger.getInstance();
    // In the order INFO, MESSAGE, WARNING, ERROR, this array drops only WARNING; the three-entry
    // array after it must be ignored and leave this filter in force.
    log.setTypeFilter(new boolean[] {true, true, false, true});
    log.setTypeFilter(new boolean[] {true, true, true});
    assertFalse(log.logMsg("filtered", MessageLogger.WARNING, "obj", Calendar.getInstance()));
    assertTrue(log.logMsg("passed", MessageLogger.ERROR, "obj", Calendar.getInstance()));
    // Reset to all true, because the other tests share this logger.
    log.setTypeFilter(new boolean[] {true, true, true, true});
    // The passed line was sent after the filtered one on the same connection, so once it has
    // arrived the absence check below is meaningful.
    TestSupport.waitFor("the passed line", () -> out.toString().contains(";ERROR;passed\n"));
    assertFalse(out.toString().contains("filtered"));
  }

  @Test
  public void linesOfTwoClientsAtOnceArePrintedEachOnItsOwnLine() throws Exception {
    for (int i = 0; i < 20; i++) {
      MessageLogger.getInstance().logMsg("one " + i, MessageLogger.INFO, "obj",
          Calendar.getInstance());
      secondClient.write("two " + i + "\n");
      secondClient.flush();
    }
    TestSupport.waitFor("the last lines", () -> lines().contains("two 19")
        && out.toString().contains(";INFO;one 19\n"));
    for (int i = 0; i < 20; i++) {
      String one = ";x;obj;INFO;one " + i;
      assertTrue(lines().contains("two " + i));
      // 19 is the length of the date field, so a line may hold only the date and this message; for
      // i = 0, one has 17 characters and the line must have exactly 36, with no characters of the
      // second client mixed in.
      assertTrue(lines().stream().anyMatch(l -> l.endsWith(one) && l.length() == 19 + one.length()));
    }
  }
}
