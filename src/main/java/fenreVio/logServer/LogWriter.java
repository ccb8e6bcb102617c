package fenreVio.logServer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class LogWriter {
  private String defaultDirectory = "logs"; //Hauptdirectory
  private String defaultFilename = "log.ant"; //Hauptdateiname
  private File actualFile; //Akutelles Logfile
  private FileWriter fileWriter;
  private PrintWriter printWriter;
  private int maxFiles = 5;
  private long maxFileSize = 2000000;
  private long fileSize;

  /**
   * Constructor
   */
  public LogWriter() {
    // A missing "logs" directory is created. An existing log.ant is appended to, and the size count
    // starts from its current length. A log file that cannot be opened stops the start.
    actualFile = new File(this.defaultDirectory, this.defaultFilename);
    actualFile.getParentFile().mkdirs();
    this.fileSize = actualFile.length();
    try {
      fileWriter = new FileWriter(actualFile.getAbsolutePath(), true);
      printWriter = new PrintWriter(new BufferedWriter(fileWriter));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Close FileWriter
   */
  public void close() {
    try {
      fileWriter.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes message to the log file, rotating it when it gets too large
   * @param msg String message
   */
  public void writeMsg(String msg) {
    // Rotates before writing when the line would pass the limit. With the default 2000000, a count
    // of 1999990 plus a 20-character message gives 2000010 and triggers rotation.
    if (this.fileSize + msg.length() > maxFileSize) {
      fileSize = 0;
      // Runs before the rename, so the file about to be rotated is not yet counted.
      deleteOldFiles();
      try {
        fileWriter.close();
        // log.ant gets a timestamped name and a fresh log.ant is opened in its place.
        actualFile.renameTo(new File(defaultDirectory, "log_" + getActualDate() + ".ant"));
        actualFile = new File(this.defaultDirectory, this.defaultFilename);
        fileWriter = new FileWriter(actualFile.getAbsolutePath(), true);
        printWriter = new PrintWriter(new BufferedWriter(fileWriter));
        System.out.println("> rotated at: " + getActualDate());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    printWriter.println(msg);
    printWriter.flush();
    // Counts characters plus two for the line end, as an estimate of the bytes written.
    fileSize += msg.length() + 2;
  }

  /**
   * Liefert die Zeit im folgenden Format: 20030116-070056 für 16.01.2003 07:00:56
   * @return Formatierter Datumsstring
   */
  private String getActualDate() {
    Calendar cal = new GregorianCalendar();
    String month;
    String day;
    String hour;
    String minute;
    String second;
    int year = cal.get(Calendar.YEAR);
    int temp;
    if ( (temp = cal.get(Calendar.MONTH) + 1) < 10) {
      month = "0" + temp;
    } else {
      month = "" + temp;
    }
    if ( (temp = cal.get(Calendar.DAY_OF_MONTH)) < 10) {
      day = "0" + temp;
    } else {
      day = "" + temp;
    }
    if ( (temp = cal.get(Calendar.HOUR_OF_DAY)) < 10) {
      hour = "0" + temp;
    } else {
      hour = "" + temp;
    }
    if ( (temp = cal.get(Calendar.MINUTE)) < 10) {
      minute = "0" + temp;
    } else {
      minute = "" + temp;
    }
    if ( (temp = cal.get(Calendar.SECOND)) < 10) {
      second = "0" + temp;
    } else {
      second = "" + temp;
    }

    return year + month + day + "-" + hour + minute + second;
  }

  /**
   * Löscht alte Logfiles, die nicht mehr aufgehoben werden
   */
  private void deleteOldFiles() {
    File logfile = new File(defaultDirectory);
    String logfiles[] = logfile.list();
    if (logfiles.length >= this.maxFiles) {
      Arrays.sort(logfiles);
      // After sorting, "log.ant" comes before every "log_..." name because '.' sorts before '_',
      // so index 0 is the active file and is skipped. With 7 names and maxFiles 5, i runs from 1
      // to 3 and the three earliest-sorting rotated files are deleted.
      for (int i = 1; i <= logfiles.length - this.maxFiles + 1; i++) {
        logfile = new File(this.defaultDirectory, logfiles[i]);
        logfile.delete();
      }
    }
  }

  /**
   * Löscht eine Logfile
   */
  public void deleteFile(File file) {
    file.delete();
  }

  /**
   * Setzt die maximale Größe einer Logfile in Bytes
   * @param maxFileSize Größe der Logfiles in Bytes
   */
  public void setMaxFileSize(long maxFileSize) {
    this.maxFileSize = maxFileSize;
    System.out.println("> new maxfilesize: " + maxFileSize);
  }

  /**
   * Setzt die maximale Anzahl erlaubter Lodfiles
   * @param maxFiles Anzahl der Logfiles im Directory
   */
  public void setMaxFiles(int maxFiles) {
    this.maxFiles = maxFiles;
    System.out.println("> new maxfiles: " + maxFiles);
  }
}
