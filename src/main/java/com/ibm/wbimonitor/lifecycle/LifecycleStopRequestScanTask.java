package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.websphere.asynchbeans.Work;
import com.ibm.ws.ffdc.FFDCFilter;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class scans the Lifecycle Database for any models and/or model versions
 * which have a "stop requested".  If any models or model versions are found
 * to have a stop requested, this class will request the model version to be 
 * stopped.
 */
public class LifecycleStopRequestScanTask implements Work
{
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2006, 2007."; 						// $NON-NLS-1$	
	
	// Class attributes.
	private static final String className = LifecycleStopRequestScanTask.class.getName();
	private static final Logger log = Logger.getLogger(className,"com.ibm.wbimonitor.lifecycle.i18n.messages");	// $NON-NLS-1$
	
	// Instance attributes.
	private LifecycleServices ls = null;
		
	/**
	 * Class constructor.  This is a private constructor.  To create an 
	 * instance of this class applications must call the {@link #create} method.
	 * 
	 * @param lifecycleServices The {@link LifecycleServices} instance 
	 * object.
	 */
	private LifecycleStopRequestScanTask(LifecycleServices lifecycleServices) 
	{
		// ls is dereferenced in run() and nulled by release(), so run() must not be called after
		// release().
		this.ls = lifecycleServices;
	}
	
	/**
	 * Creates a {@link LifecycleStopRequestScanTask} object and schedules it
	 * on the Lifecycle work queue to run immediately.
	 * <p>
	 * If the work cannot be scheduled, the error is recorded and logged
	 * instead of being thrown.
	 * @param lifecycleServices The {@link LifecycleServices} instance object.
	 */
	public static void create(LifecycleServices lifecycleServices)
	{
		final String methodName = "create( " + LifecycleServices.class.getSimpleName() + " )";	// $NON-NLS-1$		// $NON-NLS-2$
		
		if(log.isLoggable(Level.FINER)) log.entering(className, methodName, new Object [] { lifecycleServices });
		
		// Scheduling failures are logged, not thrown, so the caller cannot tell whether the scan
		// was queued.
		try 
		{
			// Schedule this task.
			LifecycleQueues.getWorkQueue().startWork(new LifecycleStopRequestScanTask(lifecycleServices));
			
			// Log SUCCESS message.
			if(log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, methodName, 
							LifecycleMessages.getMessage("LC0110",className));			// $NON-NLS-1$
			
		} 
		catch (Exception e) 
		{
			FFDCFilter.processException(e, className, "101"); 							// $NON-NLS-1$	
			if(log.isLoggable(Level.SEVERE)) log.logp(Level.SEVERE, className, methodName, 
							LifecycleMessages.getMessage("LC0157"));					// $NON-NLS-1$
		}

		if(log.isLoggable(Level.FINER)) log.exiting(className, methodName);
	}
	
	/**
	 * Scans all model versions and requests a stop for each one that has
	 * a stop requested.
	 */
	public void run() 
	{
		final String methodName = "run()";	// $NON-NLS-1$
		
		if (log.isLoggable(Level.FINER)) log.entering(className, methodName);

		// Define local attributes.
		LifecycleRepositoryManager dbMgr = null;
		
		// Log SUCCESS message.
		if(log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, methodName, 
				LifecycleMessages.getMessage("LC0109",className));		// $NON-NLS-1$
		
		// Any of the three caught exceptions ends the whole scan. Models and versions not yet
		// checked are skipped until the next scan.
		try 
		{	
			// Obtain a connection to the LC DB.
			dbMgr = new LifecycleRepositoryManager();
			dbMgr.setAutoCommit(false);

			// Get array of all installed models in the database.
			String [] models = dbMgr.getModelIDs();
			// Each query gets its own connection, closed as soon as the result is in hand, so no
			// connection stays open while requestStop runs. Setting dbMgr to null afterwards stops
			// the finally block from disconnecting it a second time.
			dbMgr.disconnect();
			dbMgr = null;
			
			// Loop through each Model.
			if(models != null)
			{			
				// Get the versions of each model.
				for(String modelID : models)
				{
					// Obtain a connection to the LC DB.
					dbMgr = new LifecycleRepositoryManager();
					dbMgr.setAutoCommit(false);
	
					// Get an array of VersionDates for each version of this model.
					long[] versionDates = dbMgr.getVersionDates(modelID);
					dbMgr.disconnect();
					dbMgr = null;
							
					// Loop through each model version.
					if(versionDates != null )
					{
						for(long versionDate : versionDates)
						{
							// Obtain a connection to the LC DB.
							dbMgr = new LifecycleRepositoryManager();
							dbMgr.setAutoCommit(false);
							
							// Is a stop requested?
							boolean isStopReq = dbMgr.isStopRequested(modelID, versionDate);
							// The connection is closed before requestStop is called, so the stop
							// request never runs while this task holds a connection.
							dbMgr.disconnect();
							dbMgr = null;
							if(isStopReq)
							{
								// Yes.  Stop requested.
								ls.requestStop(modelID, versionDate);
							}
						}	
					}
				}	
			}
		}
		catch (SQLException e) 
		{
			FFDCFilter.processException(e, className, "102", this); 	// $NON-NLS-1$		
			LifecycleHelper.logNoAccessException(log, className, methodName, e);
		} 
		catch (LifecycleVersionNotFoundException e) 
		{
			FFDCFilter.processException(e, className, "103", this); 	// $NON-NLS-1$
			LifecycleHelper.logVersionNotFoundException(log, className, methodName, e);
		} 
		catch (LifecycleModelNotFoundException e) 
		{
			FFDCFilter.processException(e, className, "104", this); 	// $NON-NLS-1$
			LifecycleHelper.logModelNotFoundException(log, className, methodName, e);
		}
		finally
		{
			// If a connection to the LC DB remains active, disconnect from it.
			if(dbMgr != null)
			{
				dbMgr.disconnect();
				dbMgr =null;
			}	
		}
		
		if (log.isLoggable(Level.FINER)) log.exiting(className, methodName);
	}

	/**
	 * Ensures the object is unusable.
	 */
	public void release() 
	{
		// Null out the LifecycleServices object.
		ls=null;
	}
}
