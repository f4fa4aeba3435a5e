package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's two executors: a pool of background-priority threads and the main thread.
 */
public class Executors {

    private static Executors instance;

    private final Executor backgroundThread;

    private final Executor mainThread;

    private Executors() {
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors() * 2);
        backgroundThread = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));
        // The main looper is looked up on each post rather than kept.
        mainThread = command -> new Handler(Looper.getMainLooper()).post(command);
    }

    public static synchronized Executors getInstance() {
        if (instance == null) {
            instance = new Executors();
        }
        return instance;
    }

    public Executor backgroundThread() {
        return backgroundThread;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
