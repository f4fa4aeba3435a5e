package unnamed;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {

    private final int priority;

    private Thread lastThread;



    public PriorityThreadFactory(int priority){
        this.priority = priority;
    }

    private void runWithPriority(Runnable target){
        try {
            // The one-argument call sets the priority of the calling thread, so it must run inside
            // the new thread; if it throws, the trace is printed and the task still runs.
            android.os.Process.setThreadPriority(priority);
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }

        target.run();
    }


    @Override
    public Thread newThread(Runnable r) {
        // The wrapper defers setting the priority until the new thread starts.
        Runnable wrapper = () -> runWithPriority(r);

        lastThread = new Thread(wrapper);

        return lastThread;
    }

}
