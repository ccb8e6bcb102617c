package fenreVio.logClient;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.net.Socket;

public class NetClient extends Thread {
  private Socket s;
  private PipedInputStream pipe;
  private BufferedOutputStream outputStream;
  private InputStream is;
  private int port;
  private volatile boolean running ;


  public NetClient(PipedInputStream pipe, int port) {
      String hostname = "127.0.0.1";
      running=true;
      this.port = port;
      try {
	   s = new Socket(hostname, port);
           this.pipe=pipe;
           outputStream = new BufferedOutputStream(s.getOutputStream());
           is=s.getInputStream();
	  }
      catch(Exception e) {
          e.printStackTrace();
          System.exit(-1);
    }
  }
  public void run() {
    try{
    // After close() clears running, copying continues until the pipe is empty, then the thread
    // waits 100 ms, flushes and closes the socket.
    while (running || pipe.available() > 0) {
      while (pipe.available() > 0) {
	 int ch = pipe.read();
	 outputStream.write(ch);
      }
      this.sleep(1);
      outputStream.flush();
     }
      this.sleep(100);
     outputStream.flush();
     outputStream.close();
     s.close();

    }catch(Exception ex){
     ex.printStackTrace();
    }
   }
    public void close(){
      this.running=false;
    }
}
