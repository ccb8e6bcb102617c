/*
 * Runs a producer thread that sends timed test messages to the shared MessageLogger until
 * TestClient.running turns false. Each constructor call numbers the generator, logs a start
 * message and starts the thread itself. Two static counters are shared by all generators: one
 * gives each thread its number, the other gives every message a global sequence number.
 */
package fenreVio.testApps;

import fenreVio.logClient.MessageLogger;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

//---------------------------------------------
//      Producer thread ...
//---------------------------------------------
class MessageGenerator extends Thread
    {
    /**
     * Read and incremented once per constructor, so generators get numbers 0, 1, 2 in construction
     * order.
     */
    static int threadCount          = 0;
    /**
     * Atomic because every running generator increments it concurrently.
     */
    static AtomicInteger msgCount   = new AtomicInteger();

    /** Message level ... determines the maximum random delay between messages;
        a low delay produces messages faster and is thus more computationally
        challenging */
    public final static long    EASY  = 2000;
    public final static long  MEDIUM  = 1000;
    public final static long    HARD  = 500;
    public final static long  INSANE  = 100;

    int                 thisThreadNumber;
    int                 type;
    long                level;
    MessageLogger       m;

    //---------------------------------------------
    public MessageGenerator(long level, int type)
        {
        this.level = level;
        this.type = type;
        this.thisThreadNumber = threadCount++;
        m = MessageLogger.getInstance();
        m.logMsg("Thread Started", type,
            "thread "+thisThreadNumber, Calendar.getInstance());
        // The thread starts only after every field and the logger are set, so run() never sees
        // them unset.
        start();
        }

    //---------------------------------------------
    public void run()
        {
        int threadMsgCount = 0;

        while (TestClient.running)
            {
            // The sleep is uniform in [0, level) ms, so HARD averages about 250 ms between
            // messages.
            try
                {sleep ((long)(Math.random()*level));

                // Both counters yield their prior value: if 12 messages were sent in total and 3
                // by this thread, the label is TEST 12/3.
                m.logMsg("TEST "+(msgCount.getAndIncrement())+"/"+(threadMsgCount++), type,
                    "thread "+thisThreadNumber, Calendar.getInstance());
                }
            catch (Exception ex)
                {ex.printStackTrace();}
            }
        }
    }
