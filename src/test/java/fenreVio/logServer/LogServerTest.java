/*
 * Tests LogServer through its log file, its status area, its menus and the LogViewer windows it
 * opens. Clients are a MessageLogger named srv and a plain socket writing raw text. Menu items are
 * clicked on the event thread and their modal dialogs are answered by the answer helper. All tests
 * share one server and one logs directory, so each test closes any viewer it opens and restores
 * the limits it changes.
 */
package fenreVio.logServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fenreVio.TestSupport;
import fenreVio.logClient.MessageLogger;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import org.junit.BeforeClass;
import org.junit.Test;

/** LogServer as its constructor joins it, with the client library and a plain socket as clients. */
public class LogServerTest {
  /**
   * Matches the 19-character date and time field that starts each logged message.
   */
  private static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
  private static LogServer logServer;
  private static Writer plainClient;
  private static MessageLogger log;
  private static ByteArrayOutputStream out;

  @BeforeClass
  public static void startServer() throws Exception {
    // Earlier runs must leave no lines or rotated files behind, or the file-count and oldest-file
    // checks could fail.
    File logs = new File("logs");
    if (logs.exists()) {
      for (File file : logs.listFiles()) {
        file.delete();
      }
      logs.delete();
    }
    // Captured before LogServer starts, so its printed limit changes appear in out.
    out = TestSupport.captureOut();
    logServer = new LogServer();
    // Connecting before createLogger keeps MessageLogger from loading before the server listens.
    plainClient = new OutputStreamWriter(TestSupport.connect().getOutputStream());
    MessageLogger.createLogger("srv");
    log = MessageLogger.getInstance();
  }

  private static void send(String msg) {
    log.logMsg(msg, MessageLogger.INFO, "obj", Calendar.getInstance());
  }

  private static void sendPlain(String chars) throws Exception {
    plainClient.write(chars);
    plainClient.flush();
  }

  private static List<String> logLines() throws Exception {
    // Rereads the whole current log file on every call, so the waits below see lines as they are
    // appended.
    return Files.readAllLines(Path.of("logs", "log.ant"));
  }

  private static void waitForLogLine(String regex) throws Exception {
    TestSupport.waitFor(regex, () -> logLines().stream().anyMatch(l -> l.matches(regex)));
  }

  private static List<LogViewer> viewers() {
    List<LogViewer> viewers = new ArrayList<>();
    for (Frame frame : Frame.getFrames()) {
      // A disposed viewer still appears in Frame.getFrames, so only displayable frames count as
      // open.
      if (frame instanceof LogViewer && frame.isDisplayable()) {
        viewers.add((LogViewer) frame);
      }
    }
    return viewers;
  }

  private static LogViewer viewer() {
    return viewers().isEmpty() ? null : viewers().get(0);
  }

  /** The rows of the open viewer as lines of fields joined by '|'. */
  private static List<String> rows() {
    List<String> rows = new ArrayList<>();
    // Follows the layout LogViewer builds: the content pane's first component is a JScrollPane
    // whose view is the JTable.
    TableModel model = ((JTable) ((JScrollPane) viewer().getContentPane().getComponent(0))
        .getViewport().getView()).getModel();
    for (int r = 0; r < model.getRowCount(); r++) {
      List<String> fields = new ArrayList<>();
      for (int c = 0; c < model.getColumnCount(); c++) {
        // A row with fewer than five fields has empty cells, which appear here as the text null.
        fields.add(String.valueOf(model.getValueAt(r, c)));
      }
      rows.add(String.join("|", fields));
    }
    return rows;
  }

  private static JMenuItem item(JFrame frame, String text) {
    for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
      for (Component item : frame.getJMenuBar().getMenu(m).getMenuComponents()) {
        // Matching by prefix lets callers omit the trailing dots and find items whose text
        // changes, such as the filter item.
        if (((JMenuItem) item).getText().startsWith(text)) {
          return (JMenuItem) item;
        }
      }
    }
    throw new AssertionError("no menu item " + text);
  }

  private static JDialog dialog() {
    for (Window window : Window.getWindows()) {
      // Returns the first showing dialog, on the assumption that only one is open at a time.
      if (window instanceof JDialog && window.isShowing()) {
        return (JDialog) window;
      }
    }
    return null;
  }

  /** Clicks the item and answers the dialog it opens: a file, a text, or null to cancel. */
  private static void answer(JMenuItem item, Object answer) throws Exception {
    // Clicked later on the event thread, because the modal dialog would block this thread until it
    // is answered.
    SwingUtilities.invokeLater(item::doClick);
    TestSupport.waitFor("a dialog", () -> dialog() != null);
    SwingUtilities.invokeAndWait(() -> {
      // A file chooser dialog holds a JFileChooser as its first component, and an input dialog
      // holds a JOptionPane.
      Component content = dialog().getContentPane().getComponent(0);
      if (content instanceof JFileChooser) {
        ((JFileChooser) content).setSelectedFile((File) answer);
        ((JFileChooser) content).approveSelection();
      } else {
        JOptionPane pane = (JOptionPane) content;
        // With a null answer the input dialog is cancelled, so showInputDialog returns null;
        // otherwise it returns the given text.
        pane.setInputValue(answer == null ? JOptionPane.UNINITIALIZED_VALUE : answer);
        pane.setValue(answer == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
      }
    });
    // Waiting until the dialog is gone keeps the next answer call from finding this one.
    TestSupport.waitFor("the dialog to close", () -> dialog() == null);
  }

  @Test
  public void messagesOfEveryClientAreAppendedToTheLogFileAsWritten() throws Exception {
    send("to the file");
    // A line from the plain client is written to the file as sent, with no date or name added.
    sendPlain("plain;line as written\n");
    waitForLogLine(DATE + ";srv;obj;INFO;to the file");
    waitForLogLine("plain;line as written");
  }

  @Test
  public void crLfAndCrLfEachEndOneMessage() throws Exception {
    // One CR, one LF and one CRLF each end a message, and the CRLF must not leave an empty line
    // behind.
    sendPlain("cr\rlf\ncrlf\r\nlast\n");
    waitForLogLine("last");
    List<String> lines = logLines();
    // Earlier tests may have written lines already, so the check starts at the first of these.
    int first = lines.indexOf("cr");
    assertEquals(List.of("cr", "lf", "crlf", "last"), lines.subList(first, first + 4));
  }

  @Test
  public void statusAreaShowsFiltersClearsAndStops() throws Exception {
    logServer.showMenu.doClick();
    answer(logServer.filterMenu, "keep");
    // After the text keep is entered, the filter item's text ends with it; only messages
    // containing keep should reach the status area.
    TestSupport.waitFor("the filter", () -> logServer.filterMenu.getText().endsWith(" keep"));
    send("keep this");
    send("drop this");
    send("keep that");
    TestSupport.waitFor("keep that", () -> logServer.statusTextArea.getText().contains("keep that"));
    assertFalse(logServer.statusTextArea.getText().contains("drop this"));

    logServer.filterMenu.doClick();
    // Cancelling the dialog leaves no filter, and the item's text then ends with " for ".
    answer(logServer.filterMenu, null);
    TestSupport.waitFor("no filter", () -> logServer.filterMenu.getText().endsWith(" for "));
    send("after cancel");
    TestSupport.waitFor("after cancel",
        () -> logServer.statusTextArea.getText().contains("after cancel"));

    item(logServer, "Clear Log Window").doClick();
    assertEquals("", logServer.statusTextArea.getText());
    logServer.showMenu.doClick();
    logServer.filterMenu.doClick();
    send("not shown");
    // Waiting for the line in the file ensures the message was handled before checking that the
    // area stayed empty.
    waitForLogLine(".*;not shown");
    assertEquals("", logServer.statusTextArea.getText());
  }

  @Test
  public void viewerOpensOnceShowsFiveFieldsAndOpensAgainAfterClosing() throws Exception {
    item(logServer, "Open Log Window").doClick();
    // A second click must not open a second viewer.
    item(logServer, "Open Log Window").doClick();
    assertEquals(1, viewers().size());
    send("row;one");
    TestSupport.waitFor("the row", () -> rows().stream().anyMatch(
        r -> r.matches(DATE + "\\|srv\\|obj\\|INFO\\|row:one")));

    // The event is handled synchronously, so the viewer is already closed when the next line
    // checks it.
    viewer().dispatchEvent(new WindowEvent(viewer(), WindowEvent.WINDOW_CLOSING));
    assertNull(viewer());
    item(logServer, "Open Log Window").doClick();
    send("row two");
    TestSupport.waitFor("the row after reopening",
        () -> rows().stream().anyMatch(r -> r.endsWith("|row two")));
    // Closes the viewer so later tests begin without one.
    logServer.hideMsgWindow();
  }

  @Test
  public void clientCommandsOpenAndCloseTheViewerAndAreNotLogged() throws Exception {
    log.showMsgWindow();
    send("shown");
    TestSupport.waitFor("the viewer row", () -> viewer() != null
        && rows().stream().anyMatch(r -> r.endsWith("|shown")));
    log.hideMsgWindow();
    send("hidden");
    // This later message comes through the same connection as the hide command, so waiting for it
    // gives that command time to take effect.
    waitForLogLine(DATE + ";srv;obj;INFO;hidden");
    waitForLogLine(DATE + ";srv;obj;INFO;shown");
    assertNull(viewer());
  }

  @Test
  public void openLogFileShowsEachLineAsARowAndItsReaderEnds() throws Exception {
    File file = new File("read.ant");
    // The second line has six semicolon-separated parts; LogViewer splits into at most five
    // fields, so the last field keeps "second;part".
    Files.write(file.toPath(), List.of("d1;n1;o1;INFO;first", "d2;n2;o2;ERROR;second;part"));
    logServer.showMsgWindow();
    answer(item(viewer(), "Open log file"), file);
    TestSupport.waitFor("both rows", () -> rows().containsAll(
        List.of("d1|n1|o1|INFO|first", "d2|n2|o2|ERROR|second;part")));
    // The thread that read the file must end once the file is shown.
    TestSupport.waitFor("the reader to end", () -> Thread.getAllStackTraces().keySet()
        .stream().noneMatch(t -> t instanceof LogReader));
    logServer.hideMsgWindow();
  }

  @Test
  public void deleteLogFileRemovesTheChosenFile() throws Exception {
    // An old date keeps this file apart from any file rotated during the run.
    File old = new File("logs", "log_19980101-000000.ant");
    old.createNewFile();
    logServer.showMsgWindow();
    answer(item(viewer(), "Delete log file"), old);
    TestSupport.waitFor("the file to go", () -> !old.exists());
    logServer.hideMsgWindow();
  }

  @Test
  public void limitsSetInTheViewerRotateTheLogAndKeepAtMostMaxFiles() throws Exception {
    // The clock is set to 15:xx, so the rotated file's name must show the hour as 15 (or 16).
    int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
    // Picks an offset that makes the local hour 15: for a UTC hour of 10 the offset is 17 - 12 =
    // 5, and for 20 it is 7 - 12 = -5. Every offset falls between -12 and +11.
    TimeZone.setDefault(
        TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(27 - utcHour, 24) - 12)));
    // Together with the current log and the file rotated below, these two old files push the count
    // past 3, so the oldest one must be removed.
    File oldest = new File("logs", "log_19990101-000000.ant");
    oldest.createNewFile();
    new File("logs", "log_19990102-000000.ant").createNewFile();
    logServer.showMsgWindow();
    // Text that is not a number and a cancelled dialog must both leave the limits unchanged.
    answer(item(viewer(), "Max file size"), "many");
    answer(item(viewer(), "Max files"), null);
    answer(item(viewer(), "Max file size"), "300");
    answer(item(viewer(), "Max files"), "3");
    TestSupport.waitFor("max files", () -> out.toString().contains("> new maxfiles: 3\n"));
    // Only the two valid entries may print a new-limit line.
    assertEquals(2, out.toString().split("> new max").length - 1);
    // Each line has about 41 characters, about 330 bytes for all eight, so at least one rotation
    // past 300 bytes must occur.
    for (int i = 0; i < 8; i++) {
      send("rotate " + i);
    }
    waitForLogLine(".*;rotate 7");
    logServer.hideMsgWindow();
    // Restores the limits so later tests do not rotate the log.
    logServer.setMaxFileSize(2000000);
    logServer.setMaxFiles(5);

    String[] files = new File("logs").list();
    assertTrue(files.length <= 3);
    assertFalse(oldest.exists());
    // The rotated file's name carries the local date and time, which puts its hour at 15, or 16 if
    // the hour passes during the run.
    assertTrue(List.of(files).stream().anyMatch(f -> f.matches("log_20\\d{6}-1[5-6]\\d{4}\\.ant")));
    assertTrue(new File("logs", "log.ant").length() <= 300);
  }
}
