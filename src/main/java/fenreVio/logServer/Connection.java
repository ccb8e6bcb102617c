package fenreVio.logServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class Connection extends Thread
{
  private Socket client;
  private Server server;
  private StreamCollector streamCollector;

  public Connection(Socket client, StreamCollector streamCollector)
  {
    this.client=client;
    this.server=server;
    this.streamCollector=streamCollector;

  }

  /**
   * Each line from the client goes to the collector without its line terminator. The loop ends
   * when the client closes its side.
   */
  public void run(){
    try{
    this.sleep(100);
    client.getInputStream();
    BufferedReader in=new BufferedReader(new InputStreamReader(client.getInputStream()));
    PrintWriter out= new PrintWriter(new OutputStreamWriter(client.getOutputStream()));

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
