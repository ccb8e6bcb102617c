package fenreVio.logServer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Shows each message from LogServer's viewer pipe as a table row with its five fields, and
 * offers the log files and the rotation limits in its menu.
 */
class LogViewer extends JFrame {
  private DefaultTableModel tableModel = new DefaultTableModel(
      new String[] {"Date", "Name", "Object", "Type", "Message"}, 0);
  private volatile boolean running = true;
  private JMenuBar menuBar = new JMenuBar();
  private JMenu fileMenu = new JMenu("File");
  private JMenuItem openMenu = new JMenuItem("Open log file...");
  private JMenuItem deleteMenu = new JMenuItem("Delete log file...");
  private JMenu settingsMenu = new JMenu("Settings");
  private JMenuItem maxFileSizeMenu = new JMenuItem("Max file size...");
  private JMenuItem maxFilesMenu = new JMenuItem("Max files...");

  public LogViewer(final LogServer logServer) {
    super("LogViewer");

    //Menu erzeugen
    ActionListener fileListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser("logs");
        if (chooser.showOpenDialog(LogViewer.this) == JFileChooser.APPROVE_OPTION) {
          if (e.getSource() == openMenu) {
            logServer.readFile(chooser.getSelectedFile());
          } else {
            logServer.deleteFile(chooser.getSelectedFile());
          }
        }
      }
    };
    fileMenu.add(openMenu);
    openMenu.addActionListener(fileListener);
    fileMenu.add(deleteMenu);
    deleteMenu.addActionListener(fileListener);
    menuBar.add(fileMenu);

    ActionListener limitListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String text = JOptionPane.showInputDialog(LogViewer.this,
            ((JMenuItem) e.getSource()).getText(), "Settings", JOptionPane.QUESTION_MESSAGE);
        try {
          if (e.getSource() == maxFileSizeMenu) {
            logServer.setMaxFileSize(Long.parseLong(text));
          } else {
            logServer.setMaxFiles(Integer.parseInt(text));
          }
        } catch (NumberFormatException ex) {
          // A cancelled dialog or text that is not a whole number changes nothing.
        }
      }
    };
    settingsMenu.add(maxFileSizeMenu);
    maxFileSizeMenu.addActionListener(limitListener);
    settingsMenu.add(maxFilesMenu);
    maxFilesMenu.addActionListener(limitListener);
    menuBar.add(settingsMenu);
    this.setJMenuBar(menuBar);

    //Fenster layouten
    getContentPane().add(new JScrollPane(new JTable(tableModel)));
    addWindowListener(new LogViewerWindowAdapter(logServer));
    pack();
    setVisible(true);

    // Reads one line per message. It reads only when something waits: a read of the empty pipe
    // throws once the thread that last wrote to it has ended, e.g. a finished LogReader.
    final BufferedReader reader = new BufferedReader(
        new InputStreamReader(logServer.getReadPipe()));
    new Thread() {
      public void run() {
        try {
          while (running) {
            if (reader.ready()) {
              final String[] fields = reader.readLine().split(";", 5);
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  tableModel.addRow(fields);
                }
              });
            } else {
              sleep(1);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  /**
   * Ends the reading thread and closes the window.
   */
  public void close() {
    running = false;
    dispose();
  }
}
