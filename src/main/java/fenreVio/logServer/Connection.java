/*
 * Per-client thread that, after a 100 ms pause, reads the socket line by line and hands each line,
 * without its terminator, to the shared StreamCollector until the client closes the connection.
 */
package fenreVio.logServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

public class Connection extends Thread
{
  private Socket client;
  private StreamCollector streamCollector;

  public Connection(Socket client, StreamCollector streamCollector)
  {
    this.client=client;
    this.streamCollector=streamCollector;

  }

  public void run(){
    try{
    this.sleep(100);
    BufferedReader in=new BufferedReader(new InputStreamReader(client.getInputStream()));

     String data;
     while((data=in.readLine())!=null){
		    streamCollector.append(data);
      }
    client.close();
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }
}
