/*
 * Holds the single process-wide work queue that lifecycle tasks are started on, built from the
 * Work Manager bound in JNDI at wm/wbm/Lifecycle. create() must succeed before getWorkQueue()
 * returns a queue, and delete() sets it back to null.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.util.QueueTimerJ2EE;
import com.ibm.websphere.asynchbeans.WorkManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Container for the different internal work queues
 *
 */

public class LifecycleQueues
{
    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2006, 2007.";

    private static final String className = LifecycleQueues.class.getName();
    private static final Logger log = Logger.getLogger(className,
            LifecycleMessages.MESSAGE_BUNDLE);

    /** Lifecycle Work Queue*/
    private static QueueTimerJ2EE workQueue = null;

    /**
     * Look up the Work Manager and create the work queue on it
     * 
     * @return true if failed to create
     */
    public static boolean create()
    {
        if (log.isLoggable( Level.FINER ))
            log.entering( className, "create()" );

        // Starts as failure and flips to false only after the lookup, the cast and the queue
        // construction all succeed; any exception leaves true and leaves workQueue as it was.
        boolean ret = true;
        try
        {
            if ( log.isLoggable( Level.INFO ) )
                log.logp( Level.INFO, className, "create()", LifecycleMessages.getMessage( "LC0139" ) );
            Context context = new InitialContext();
            WorkManager wm = (WorkManager)context.lookup( "wm/wbm/Lifecycle" );
            workQueue = new QueueTimerJ2EE(wm, "LifecycleWorkQueue");

            ret = false;
            if ( log.isLoggable( Level.INFO ) )
                log.logp( Level.INFO, className, "create()", LifecycleMessages.getMessage( "LC0140" ) );
        }
        catch (Exception e)
        {
            if ( log.isLoggable( Level.SEVERE ) )
                log.logp( Level.SEVERE, className, "create()", LifecycleMessages.getMessage("LC0141", new Object[] {"wm/wbm/Lifecycle", LifecycleHelper.getErrorCause(e)}));

            if ( log.isLoggable( Level.FINE ) )
                log.logp( Level.FINE, className, "create()", "", e );
        }

        if (log.isLoggable( Level.FINER ))
            log.exiting( className, "create()", Boolean.valueOf(ret) );

        return ret;
    }

    /**
     * Drop the work queue
     */
    public static void delete()
    {
        if (log.isLoggable( Level.FINER ))
            log.entering( className, "delete()" );

        // Afterwards getWorkQueue() returns null until create() succeeds again.
        workQueue = null;

        if (log.isLoggable( Level.FINER ))
            log.exiting( className, "delete()" );
    }

    /**
     * Returns null before a successful create() or after delete(), so callers must expect null.
     */
    public static QueueTimerJ2EE getWorkQueue()
    {
        return LifecycleQueues.workQueue;
    }

}
