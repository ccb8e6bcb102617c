/*
 * Starts a StreamCollector on port 1234 and echoes everything it receives to standard output, one
 * character at a time, on a background thread. The constructor does all the work, and main only
 * creates an instance.
 */
package fenreVio.testApps;

import fenreVio.logServer.StreamCollector;

import java.io.InputStreamReader;

public class TestMessageServer
    {
    //---------------------------------------------
    //      program parameters ...
    //---------------------------------------------
    private final int port = 1234;

    //---------------------------------------------
    InputStreamReader input;

    //---------------------------------------------
    public TestMessageServer()
        {
        StreamCollector streamCollector = new StreamCollector(port);
        System.out.println("System ready. Listening on Port " + port + "...");
        // The reader decodes the pipe's bytes with the platform default charset before they are
        // printed.
        input = new InputStreamReader(streamCollector.getReadPipe());

        Thread t = new Thread()
            {
            public void run()
                {
                // It polls ready() and sleeps 1 ms when nothing is buffered, instead of blocking
                // in read(). The loop has no exit, so only an exception ends the thread.
                try
                    {while (true)
                        {if (input.ready())
                            System.out.print((char)input.read());
                        else if (!input.ready())
                            sleep(1);
                        }
                    }
                catch (Exception ex)
                    {ex.printStackTrace();}
                }
            };
        // Maximum priority lets the echo keep pace with incoming data.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
        }

    //---------------------------------------------
    public static void main(String[] args)
        {new TestMessageServer();}
    }
