package fenreVio.logServer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Takes the character stream from StreamCollector, handles control commands and line ends, and
 * routes each message to the viewer pipe, the status area and the log file.
 */
class LogServer extends JFrame implements Runnable {
  private Thread thread;
  private LogViewer logViewer;
  private LogWriter logWriter;
  private StreamCollector streamCollector;
  /**
   * Pipe to the LogViewer: sendMsg writes here and the viewer reads through getReadPipe. A writer
   * blocks while the pipe buffer is full until the viewer reads.
   */
  private PipedOutputStream writeEnd;
  private PipedInputStream readEnd;
  private PrintStream printStream;
  private InputStreamReader inputStreamReader;
  JTextArea statusTextArea;
  private boolean running = true;
  /**
   * Set in main and used as the parent of the filter dialog.
   */
  static LogServer logServer;
  private JMenuBar menuBar = new JMenuBar();
  private JMenu fileMenu = new JMenu("File");
  private JMenuItem newMenu = new JMenuItem("Open Log Window");
  private JMenuItem exitMenu = new JMenuItem("Exit");
  private JMenu logMenu = new JMenu("Log");
  JCheckBoxMenuItem showMenu = new JCheckBoxMenuItem(
      "Show incoming Messages", false);
  JCheckBoxMenuItem filterMenu = new JCheckBoxMenuItem(
      "Filter incoming Messages",
      false);
  private JMenuItem clearMenu = new JMenuItem("Clear Log Window");
  String filter = "";

  /**
   * LogWriter is created before the reader thread starts, because every message ends in
   * logWriter.writeMsg.
   */
  public LogServer() {
    //Streams und Reader für interne Kommunikation erzeugen
    logWriter = new LogWriter();
    connectPipe();

    statusTextArea = new JTextArea(10, 40);
    JScrollPane textScrollPane = new JScrollPane(statusTextArea,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    //Menu erzeugen
    //File menu
    fileMenu.add(newMenu);
    newMenu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showMsgWindow();
      }
    });
    fileMenu.add(exitMenu);
    exitMenu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    });
    menuBar.add(fileMenu);

    //Log menu
    logMenu.add(showMenu);
    showMenu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showMenu.setSelected(showMenu.isSelected());
      }
    });
    logMenu.add(filterMenu);
    filterMenu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        filterMenu.setSelected(filterMenu.isSelected());
        if (filterMenu.isSelected()) {
          filter = JOptionPane.showInputDialog(logServer,
              "Es werden nur noch Meldungen angezeigt die folgendes Enthalten:",
              "Filter",
              JOptionPane.QUESTION_MESSAGE);
          //Dialog abgebrochen
          if (filter == null) {
            // A cancelled dialog leaves an empty filter. indexOf finds it in every message, so
            // nothing is hidden.
            filter = "";
          }
          filterMenu.setText("Filter incoming Messages for " + filter);
        } else {
          filterMenu.setText("Filter incoming Messages (Display)");
        }
      }
    });
    logMenu.add(clearMenu);
    clearMenu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        statusTextArea.setText("");
      }
    });
    menuBar.add(logMenu);
    this.setJMenuBar(menuBar);

    //Fenster layouten
    getContentPane().add(textScrollPane);
    statusTextArea.insert("Versio 0.92\n", 0);
    statusTextArea.insert("init fenreVio.LogServer.LogServer ...\n", 0);

    //Starten
    streamCollector = new StreamCollector(1234);
    inputStreamReader = new InputStreamReader(streamCollector.getReadPipe());

    // Started last, so the parser only runs once the window, writer and collector exist.
    thread = new Thread(this);
    thread.start();
  }

  /**
   * Wartet auf eingehende Nachrichten
   */
  public void run() {
    String msg = "";
    int ch = 0;
    boolean newline = false;
    try {
      while (running) {
        while (inputStreamReader.ready()) {
          ch = inputStreamReader.read();
          if (ch == 28) {         //ASCII 28 indiziert einen Steuerbefehl
            while (!inputStreamReader.ready()) {
              Thread.sleep(1);
            }
            ch = inputStreamReader.read();
            // Any other command char is read and dropped.
            switch (ch) {
              case 17:        //Show Logger
              showMsgWindow();
              break;
              case 18:        //Hide Logger
              hideMsgWindow();
              break;
            }
          } else if (!newline && (ch == 10 || ch == 13)) {
            // Either CR or LF ends a message, and a CR or LF right after it is swallowed.
            // "a\r\nb\n" gives "a" and "b", and a single blank line between messages yields
            // nothing.
            newline = true;
            logMsg(msg);
            msg = "";
          } else {
            if (newline) {
              newline = false;
              if (ch != 10 && ch != 13) {    //2 character return cr + lf
                msg = msg + (char) ch;
              }
            } else {
              msg = msg + (char) ch;
            }
          }
        }
        Thread.sleep(1);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Leitet eine Nachricht an den LogViewer weiter.
   * @param msg Nachricht als String
   */
  synchronized public void sendMsg(String msg) {
    // Called from the parser thread and from LogReader threads; synchronized so lines do not
    // interleave.
    printStream.println(msg);
  }

  /**
   * Liefert den Inputstream für den Loggingprozess
   * @return InputStream
   */
  public PipedInputStream getReadPipe() {
    return readEnd;
  }
  /**
   * Liest eine Logfile ein und schickt jede einzelne Zeile an den LogServer
   * @param file File die eingelesen werden soll
   */
  public void readFile(File file) {
    new LogReader(this, file);
  }

  /**
   * Löscht eine Logfile
   * @param file File die gelöscht werden soll
   */
  public void deleteFile(File file) {
    logWriter.deleteFile(file);
  }

  /**
   * Öffnet den LogViewer mit der Loggingoberfläche
   */
 final void showMsgWindow() {
    // Only one viewer exists at a time. After hideMsgWindow, the next call creates a new one.
    if (logViewer == null) {
      logViewer = new LogViewer(this);
    }
  }

  /**
   * Schließt den LogViewer
   */
  public void hideMsgWindow() {
    if (logViewer != null) {
      logViewer.close();
      logViewer = null;
      connectPipe();
    }
  }

  /**
   * Creates the viewer pipe. A PipedInputStream refuses every write once the thread that last
   * read it has ended, so each viewer, whose reading thread ends with it, needs a pipe of its own.
   */
  private synchronized void connectPipe() {
    writeEnd = new PipedOutputStream();
    readEnd = new PipedInputStream();
    printStream = new PrintStream(writeEnd,false);

    try {
      readEnd.connect(writeEnd);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Setzt die maximale Größe einer Logfile in Bytes
   * @param maxFileSize Größe der Logfiles in Bytes
   */
  public void setMaxFileSize(long maxFileSize) {
    logWriter.setMaxFileSize(maxFileSize);
  }

  /**
   * Setzt die maximale Anzahl erlaubter Lodfiles
   * @param maxFiles Anzahl der Logfiles im Directory
   */
  public void setMaxFiles(int maxFiles) {
    logWriter.setMaxFiles(maxFiles);
  }

  /**
   * Routiert eine Nachricht an LogViewer, Statusfenster und Logdatei weiter
   * @param msg The message string to be parsed
   */
  private void logMsg(String msg) {
    //Message to logview
    if (logViewer != null) {
      // Only fed while a viewer exists, since nothing else reads this pipe.
      sendMsg(msg);
    }
    //Message to status area
    if (showMenu.isSelected() &&
        (!filterMenu.isSelected() ||
         (filterMenu.isSelected() && msg.indexOf(filter) >= 0))) {
      // Shown only when display is on and, if filtering is on, the message contains the filter
      // text. The caret moves to the end so the newest line stays in view.
      statusTextArea.append(msg + "\n");
      statusTextArea.setCaretPosition(statusTextArea.getText().length());
    }
    //Nachricht in Logdatei 
    logWriter.writeMsg(msg);
  }

  public static void main(String[] args) {
    logServer = new LogServer();
    logServer.setTitle("LogServer");
    logServer.setDefaultCloseOperation(EXIT_ON_CLOSE);
    logServer.pack();
    logServer.setVisible(true);
  }
}
