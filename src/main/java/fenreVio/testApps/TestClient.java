/*
 * Runs a demo logging client: it registers under the name TestClient, starts one MessageGenerator
 * for each of the four message types, and stops on Enter, sending one last INFO line through
 * destroy.
 */
package fenreVio.testApps;

import fenreVio.logClient.MessageLogger;

import java.util.Calendar;

public class TestClient
    {
    //---------------------------------------------
    //      program parameters ...
    //---------------------------------------------
    /** The MessageGenerator threads send while this is true. */
    public static volatile boolean running = true;

    //---------------------------------------------
    public static void main(String[] args) throws Exception
        {
        MessageLogger.createLogger("TestClient");
        new MessageGenerator(MessageGenerator.MEDIUM, MessageLogger.INFO);
        new MessageGenerator(MessageGenerator.MEDIUM, MessageLogger.MESSAGE);
        new MessageGenerator(MessageGenerator.MEDIUM, MessageLogger.WARNING);
        new MessageGenerator(MessageGenerator.MEDIUM, MessageLogger.ERROR);
        System.out.println("Sending messages. Press Enter to stop.");
        // Returns on Enter, or at the end of standard input.
        System.in.read();
        // Clearing the flag before destroy lets the generators stop sending, so TestClientTest can
        // expect the stopped line to be the last line under this name.
        running = false;
        MessageLogger.getInstance().destroy("TestClient stopped", MessageLogger.INFO,
            "main", Calendar.getInstance());
        }
    }
