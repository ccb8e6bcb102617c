/*
 * Gatekeeper in front of ConcreteMessageLogger: nothing is logged and no window command is sent
 * until createLogger has named the client. Each record is also dropped unless the filter flag at
 * its type, indexed by the same 0 to 3 levels as TYPENAMES, is true; getInstance returns null
 * before naming.
 */
package fenreVio.logClient;

import java.util.Calendar;

public class MessageLogger {
  public static final int ERROR = 3;
  public static final int WARNING = 2;
  public static final int MESSAGE = 1;
  public static final int INFO = 0;

  public static final String[] TYPENAMES = {"INFO", "MESSAGE", "WARNING", "ERROR"};

  private static MessageLogger instance = new MessageLogger();
  private static ConcreteMessageLogger logger = ConcreteMessageLogger.getInstance();
  private static boolean filter[] = {
      true, true, true, true};

  private static boolean isNameSet = false ;

  private MessageLogger() {
  }
  /*
   Loggt eine Nachricht, wenn der Filter das Flag für diese Stufe gesetzt hat und
    der Name gesetzt wurde
   */
  public boolean logMsg(String msg, int type, String objectName, Calendar c) {
    if (filter[type] && isNameSet) {
      logger.logMsg(msg, type, objectName, c);
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Arrays of any length but four are ignored, as are calls before naming; the caller's array
   * itself is kept, so later edits to it change filtering.
   */
  public void setTypeFilter(boolean [] typeFilter) {
    if (typeFilter.length == filter.length && isNameSet) {
      filter = typeFilter;
    }
  }

  public void showMsgWindow() {
    if (isNameSet) {
      logger.showMsgWindow();
    }
  }

  public void hideMsgWindow() {
    if (isNameSet) {
      logger.hideMsgWindow();
    }
  }

  /**
   * Only the first call takes effect; later names are ignored.
   */
  public static void createLogger(String name) {
    if (!isNameSet) {
      logger.setName(name);
      isNameSet = true ;
    }
  }

  public static MessageLogger getInstance() {
    if (isNameSet) {
      return instance;
    }
    else {
      return null;
    }
  }

  public void destroy(String msg, int type, String objectName, Calendar c){
    logger.close(msg,type,objectName,c);

  }
}
