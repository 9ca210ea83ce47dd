package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.websphere.asynchbeans.Work;
import com.ibm.ws.ffdc.FFDCFilter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Task that can be scheduled on the Lifecycle work queue to stop a model version.
 * This task enables requests to be run asynchronously, so that other requests
 * can begin while it runs.
 * 
 * This class enables the Stop of a model as an asynchronous request.
 */
public class LifecycleStopRequestTask implements Work
{
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2006, 2007."; 						// $NON-NLS-1$	
	
	// Class attributes.
	private static final String className = LifecycleStopRequestTask.class.getName();
	private static final Logger log = Logger.getLogger(className,"com.ibm.wbimonitor.lifecycle.i18n.messages");	// $NON-NLS-1$
	
	// Instance attributes.
	String modelID = null;
	/**
	 * This is the version key passed to stop. It is also formatted with
	 * LifecycleVersionDate.format for the log message in create.
	 */
	long versionDate;
	LifecycleServices ls = null;
	
	/**
	 * Class constructor.  To create an instance of this class applications
	 * must call the {@link #create} method.
	 *
	 */
	private LifecycleStopRequestTask(String modelID, long versionDate, LifecycleServices lifecycleServices) 
	{
		this.modelID = modelID;
		this.versionDate = versionDate;
		this.ls = lifecycleServices;
	}
	
	/**
	 * Creates a {@link LifecycleStopRequestTask} object and schedules it
	 * on the Lifecycle work queue to run immediately.
	 * <p>
	 * If the work cannot be scheduled, the error is recorded and logged
	 * instead of being thrown.
	 * @param modelID
	 * @param versionDate
	 * @param lifecycleServices
	 */
	public static void create(String modelID, long versionDate, LifecycleServices lifecycleServices)
	{
		final String methodName = "create( " + String.class.getSimpleName() + ", " +  			// $NON-NLS-1$		// $NON-NLS-2$
									 long.class.getSimpleName() + ", " +						// $NON-NLS-1$		// $NON-NLS-2$
									 LifecycleServices.class.getSimpleName() + " )";			// $NON-NLS-1$		// $NON-NLS-2$
		
		// The long is boxed because entering() takes its parameters as an Object array.
		if(log.isLoggable(Level.FINER)) log.entering(className, methodName, new Object [] { modelID, new Long(versionDate), lifecycleServices });
		
		try 
		{
			// Schedule this task.
			LifecycleQueues.getWorkQueue().startWork(new LifecycleStopRequestTask(modelID, versionDate, lifecycleServices));
			
			// Log SUCCESS message.
			if(log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, methodName, 
							LifecycleMessages.getMessage("LC0108",							// $NON-NLS-1$
							new Object [] { className, modelID, LifecycleVersionDate.format(versionDate), new Integer(0), new Integer(0) } ));
			
		} 
		catch (Exception e) 
		{
			// A failed schedule means stop() is never called for this model version, and the
			// caller is not told.
			FFDCFilter.processException(e, className, "101"); 							// $NON-NLS-1$	
			if(log.isLoggable(Level.SEVERE)) log.logp(Level.SEVERE, className, methodName, 
							LifecycleMessages.getMessage("LC0157"));					// $NON-NLS-1$
		}

		if(log.isLoggable(Level.FINER)) log.exiting(className, methodName);
	}
	
	
	/**
	 * Stops the model version.
	 */
	public void run() 
	{
		final String methodName = "run()";	// $NON-NLS-1$
		
		// ls.stop is not wrapped in a try block. An exception from it leaves run() without the
		// exiting trace, and run() must not be called after release().
		if (log.isLoggable(Level.FINER)) log.entering(className, methodName);

		// Log SUCCESS message.
		if(log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, methodName, 
				LifecycleMessages.getMessage("LC0109",className));		// $NON-NLS-1$

		// Stop the model.
		ls.stop(modelID, versionDate);

		if (log.isLoggable(Level.FINER)) log.exiting(className, methodName);
	}

	/**
	 * Ensures the object is unusable.
	 */
	public void release() 
	{
		// Null out the LifecycleServices object.
		ls = null;
	}
}
