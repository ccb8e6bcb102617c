/*
 * Single shared sink that formats log records as semicolon-separated lines and writes them into an
 * in-memory pipe, whose read end a NetClient thread forwards over a local socket. The instance is
 * built when the class loads, so the socket connection is attempted then. Records and window
 * commands share one PrintStream, so they reach the server in the order written. close logs a last
 * record, then tells the NetClient to drain the pipe and stop.
 */
package fenreVio.logClient;

import java.io.BufferedOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ConcreteMessageLogger {
  /**
   * ASCII 28 is the prefix LogServer reads as a control command, and the 17 after it opens the
   * viewer; 18 in the next constant hides it.
   */
  public final static String SHOW_MSG_WNDOW_COMMAND = "\u001c\u0011";
  public final static String HIDE_MSG_WNDOW_COMMAND = "\u001c\u0012";
  private static ConcreteMessageLogger instance = new ConcreteMessageLogger();
  private static String name;
  private PipedOutputStream writeEnd = new PipedOutputStream();
  private PipedInputStream readEnd = new PipedInputStream();
  private BufferedOutputStream bufferStream = new BufferedOutputStream(writeEnd);
  private PrintStream ps = new PrintStream(bufferStream, true);
  /**
   * Port 1234 is the same port LogServer gives its StreamCollector.
   */
  private NetClient netClient = new NetClient(readEnd, 1234);
  SimpleDateFormat formatter ;

  private ConcreteMessageLogger() {
    netClient.start();
    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    name = null;

    try {
      readEnd.connect(writeEnd);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
  * Writes the message to a buffer stream. (perhaps for the network)
   * ASCII Char 28 should not be contained in the message
  */
  synchronized public void logMsg(String msg, int type, String objectName, Calendar c) {
    // type must be 0 to 3 to index TYPENAMES, otherwise an ArrayIndexOutOfBoundsException is
    // thrown. Semicolons in msg become colons so each line keeps five fields: "a;b" of type 2 is
    // sent as "<date>;<name>;<object>;WARNING;a:b".
    String dateText = formatter.format(c.getTime() );
    msg=msg.replace(';',':');
    ps.println(dateText + ";" + name + ";" + objectName + ";" + MessageLogger.TYPENAMES[type] + ";" + msg);
  }

  public void showMsgWindow() {
     ps.print(SHOW_MSG_WNDOW_COMMAND);
  }

  public void hideMsgWindow() {
    ps.print(HIDE_MSG_WNDOW_COMMAND);
  }

  public void setName(String name) {
    this.name = name;
  }

  public static ConcreteMessageLogger getInstance() {
    return instance;
  }

  protected void close(String msg, int type, String objectName, Calendar c){
    instance.logMsg(msg, type, objectName, c);
    try{

    ps.flush();
    ps.close();

     netClient.close();

    }catch(Exception ex){
     ex.printStackTrace();
    }
  }
}
