package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleConstants;
import com.ibm.wbimonitor.observationmgr.spi.CEIConfigurationSession;
import com.ibm.wbimonitor.observationmgr.spi.MMManagementException;
import com.ibm.ws.ffdc.FFDCFilter;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class must be extended by specific integrations.
 */
public abstract class MMIntegration implements LifecycleConstants
{
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2006, 2007."; 						// $NON-NLS-1$	
	
	// Class attributes.
	static final String myClassName = MMIntegration.class.getName();
	/**
	 * This logger is static and non-final, and it is shared by all subclasses under
	 * MMIntegration's name.
	 */
	protected static Logger log = Logger.getLogger(myClassName, "com.ibm.wbimonitor.lifecycle.i18n.messages");	// $NON-NLS-1$

	protected LifecycleServices lcServices = null;
	
	// Field Replaceable ID (FRID) values.
	public static final int FRID_UNKNOWN             = 0;
	public static final int FRID_CEI_CONFIG          = 1;
	public static final int FRID_DRAIN_QUEUE         = 2;
	public static final int FRID_EVENT_QUEUE_DRAINED = 3;
	public static final int FRID_MCVID_UPDATE        = 4;
	public static final int FRID_BIND_JMS            = 5;
	public static final int FRID_RESTART_INTEGRATION = 6;
	public static final int FRID_OMV_TO_QUEUE_RECOVERY = 7;
	public static final int FRID_RECOVER_QUEUE		 = 8;
	
	private static Hashtable<Integer,String> fridMap = new Hashtable<Integer,String>();
	
	/**
	 * Every FRID constant needs an entry here. A value with no entry is shown by getFridAsString
	 * as, for example, "NOT_DEFINED(9)".
	 */
	static 
	{
		// Display names of the frid values.
		fridMap.put(new Integer(FRID_UNKNOWN),             "Unknown"); 							// $NON-NLS-1$
		fridMap.put(new Integer(FRID_CEI_CONFIG),          "CEIConfiguration"); 				// $NON-NLS-1$
		fridMap.put(new Integer(FRID_DRAIN_QUEUE),         "DrainQueue"); 					// $NON-NLS-1$
		fridMap.put(new Integer(FRID_EVENT_QUEUE_DRAINED), "EventQueueDrained"); 				// $NON-NLS-1$
		fridMap.put(new Integer(FRID_MCVID_UPDATE),        "McvidUpdate"); 						// $NON-NLS-1$
		fridMap.put(new Integer(FRID_BIND_JMS),            "BindJMS"); 							// $NON-NLS-1$
		fridMap.put(new Integer(FRID_RESTART_INTEGRATION), "RestartIntegration"); 				// $NON-NLS-1$
		fridMap.put(new Integer(FRID_OMV_TO_QUEUE_RECOVERY), "OmvToQueueRecovery"); 			// $NON-NLS-1$
		fridMap.put(new Integer(FRID_RECOVER_QUEUE), "RecoverQueue"); 							// $NON-NLS-1$
	}
	
	/**
	 * This field is public and mutable. It holds the code point the integration last reached, and
	 * getFrid returns whatever was stored.
	 */
	public int frid = FRID_UNKNOWN;
	
    public Object[] fridParms = null;
    
    // Constructors
    public MMIntegration()
    {
    	// The LifecycleServices instance is fetched once, when the integration is constructed.
    	lcServices = LifecycleServices.getLifecycleServices( );
    }
	
	/**
	 * <p>This method should be overriden to provide integration specific startup code.
	 * The default implementation only logs the call.
	 * <p><b>Returns</b>: none.
	 * 
	 * @param aModelID
	 * @param aTimeout - The delay before the restart, in milliseconds.
     */
	public void restartIntegration( String aModelID, long aTimeout )
	{
		// This call is not guarded by isLoggable, so the message string is built on every call.
		log.logp( Level.FINE, myClassName, "restartIntegration", "Default 'restartIntegration' method called. No further action will be taken.  modelID: '" + aModelID + "'   Delay: " + MMIntegrationManager.formatElapsedTime(aTimeout) );
	}
	
	/**
	 * Returns the Field Replaceable ID (frid) that identifies the code point within
	 * the integration.
	 * 
	 * @return Field Replaceable ID.
	 */
	public int getFrid() 
	{
		return frid;
	}
	
	/**
	 * Returns the name of the specified Field Replaceable ID (frid).
	 * 
	 * @param frid - frid to lookup.
	 * 
	 * @return frid in String format.
	 */
	public String getFridAsString(int frid) 
	{
		String sValue = fridMap.get(new Integer(frid));
		if ( sValue == null ) { sValue = "NOT_DEFINED(" + frid + ")"; }
		return sValue;
	}
	
	/**
	 * Returns the Field Replaceable ID (frid) that identifies the code point within
	 * the integration.
	 * 
	 * @return frid in String format.
	 */
	public String getFridAsString() 
	{
		return getFridAsString( getFrid() );
	}
	
	
	/**
	 * An integration will be unable to fully initialize when some key resources are not
	 * available at startup.  When the key resource does become available, the integration
	 * can schedule work to restart itself, such that startup can complete.  This method
	 * should be called to perform the restart when problems occur.
	 * 
	 * @param e - If defined, log the exception.
	 * @param className
	 * @param methodName
	 * @param retry - Should an retry be attempted?
	 * @param aModelID
	 */
	public void logAndRestartIntegration( Exception e, String className, String methodName, boolean retry, String aModelID )
	{
		// With a null exception, nothing is logged and no restart happens, even when retry is
		// true.
		if ( e != null )
		{
			if ( retry )
			{
				 // The delay is fixed at 60*1000L = 60000 ms. The same value appears in the
				 // message and is passed to restartIntegration.
				 log.logp( Level.SEVERE, className, methodName, LifecycleMessages.getMessage( "LC0651", new Object[]{ MMIntegrationManager.formatElapsedTime(60*1000L), aModelID, MMIntegrationManager.getStackTrace(e) } ) );
				 restartIntegration( aModelID, 60*1000L );
			}
			else
			{
				 log.logp( Level.SEVERE, className, methodName, LifecycleMessages.getMessage("LC0652", new Object[]{ aModelID, MMIntegrationManager.getStackTrace(e) } ) );
			}
		}
	}
	
	/**
	 * This method reloads the CEI configuration when the CEI server supports
	 * programatic re-configuration; otherwise the server must be re-booted manually.
	 * 
	 * @param aModelID
	 * @param session
	 * 
     * @return true if the configuration was reloaded, otherwise false.
	 */
	public boolean restartCEIServer( String aModelID, CEIConfigurationSession session  )
	{
		final String methodName = "restartCEIServer";
		
		boolean result = false;
	    String[] ceiApplicationName = null;
        
		if (log.isLoggable(Level.FINER)) log.entering(myClassName, methodName);
		
		// If the CEI server does not support programatic reconfiguration, then it needs to be rebooted.
		if ( LifecycleProperties.isCEIServerRebootRequired())
		{
			if (log.isLoggable(Level.FINE))
			{
				log.logp(Level.FINE, myClassName, methodName, "The Lifecycle configuration indicates that the CEI Server does not support programatic re-configuration. The CEI server will need to be manualy re-booted.");
			}
		}
		else
		{
			if (log.isLoggable(Level.FINE))
			{
				log.logp(Level.FINE, myClassName, methodName, "The Lifecycle configuration indicates that the CEI Server supports programatic re-configuration. The CEI server does not need to be re-booted. Instead, it will be automatically reconfigured now." );
			}
			
			// Reload the CEI configuration before returning.
	        try
	        {
				ceiApplicationName = LifecycleProperties.getCEIApplicationName();
	            // result becomes true only after reloadCEIConfig returns. An MMManagementException
	            // leaves it false and logs a warning. Other runtime exceptions propagate and skip
	            // the exiting trace.
	            session.reloadCEIConfig( ceiApplicationName );
	            result = true;
	        }
	        catch (MMManagementException e)
	        {
				FFDCFilter.processException(e, myClassName, "101", this); 				// $NON-NLS-1$
				log.logp(Level.WARNING, myClassName, methodName, LifecycleMessages.getMessage("LC0851", new Object[] { aModelID, MMIntegrationManager.getStackTrace(e) }) );
	        }
	        
		}
        
		if (log.isLoggable(Level.FINER)) log.exiting(myClassName, methodName);
		return result;
	}
}
