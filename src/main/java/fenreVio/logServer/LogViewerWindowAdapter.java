/*
 * Closing the viewer window goes through LogServer.hideMsgWindow, which discards the viewer and
 * builds a fresh pipe.
 */
package fenreVio.logServer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LogViewerWindowAdapter extends WindowAdapter {
  private LogServer logServer;

  public LogViewerWindowAdapter(LogServer logServer) {
    this.logServer = logServer;
  }

  public void windowClosing(WindowEvent e) {
    logServer.hideMsgWindow();
  }
}
