package com.ibm.wbimonitor.util;

import com.ibm.websphere.asynchbeans.Work;
import com.ibm.websphere.asynchbeans.WorkManager;
import com.ibm.ws.ffdc.FFDCFilter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A work queue over a WorkManager: work is handed to the WorkManager now, or after a delay
 * kept by a timer thread named after the queue.
 */
public class QueueTimerJ2EE {

        private static final String className = QueueTimerJ2EE.class.getName();

        private final WorkManager workManager;
        private final Timer timer;

        public QueueTimerJ2EE(WorkManager wm, String name) {
                this.workManager = wm;
                this.timer = new Timer(name, true);
        }

        /** Hands the work to the WorkManager now. */
        public void startWork(Work work) {
                workManager.startWork(work);
        }

        /**
         * Hands the work to the WorkManager once, after delayMillis. Every caller passes false
         * for the flag, and it is not read.
         */
        public void startWork(final Work work, long delayMillis, boolean repeat) {
                TimerTask task = new TimerTask() {
                        public void run() {
                                try {
                                        workManager.startWork(work);
                                } catch (RuntimeException e) {
                                        FFDCFilter.processException(e, className, "101", this);
                                }
                        }
                };
                timer.schedule(task, delayMillis);
        }
}
