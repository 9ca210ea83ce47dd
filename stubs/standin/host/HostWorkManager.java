// Stand-in for the application-server host: its work manager; runs each Work on a pool of
// daemon threads and releases the running ones at shutdown.
package standin.host;

import com.ibm.websphere.asynchbeans.Work;
import com.ibm.websphere.asynchbeans.WorkManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HostWorkManager implements WorkManager {

   private static final String className = HostWorkManager.class.getName();
   private static final Logger log = Logger.getLogger(className);

   private final AtomicInteger threads = new AtomicInteger();
   private final Set<Work> running = ConcurrentHashMap.newKeySet();
   private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "HostWorkManager-" + threads.incrementAndGet());
      t.setDaemon(true);
      return t;
   });

   /**
    * Returns no WorkItem to track the work, unlike the WebSphere WorkManager, and a
    * RuntimeException from run is only logged.
    */
   public void startWork(Work work) {
      pool.execute(() -> {
         running.add(work);
         try {
            work.run();
         } catch (RuntimeException e) {
            log.logp(Level.WARNING, className, "startWork(Work)", "work " + work + " failed", e);
         } finally {
            running.remove(work);
         }
      });
   }

   void shutdown() {
      for (Work work : running) work.release();
      pool.shutdownNow();
   }
}
