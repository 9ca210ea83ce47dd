package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleConstants;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.product.WASDirectory;
import com.ibm.ws.ffdc.FFDCFilter;

import javax.management.ObjectName;

/**
 * This class provides access to various Lifecycle properties.
 *
 */
public class LifecycleProperties
{
    public static final String COPYRIGHT = "\uFFfd Copyright IBM Corporation 2007, 2008.";

    private static final String className = LifecycleProperties.class.getName();
    /**
     * Three space-separated fields: product key, version, build level, e.g. "BASE <version>
     * <buildlevel>".
     */
    private static final String VERSION_FORMAT = "%s %s %s";

    /**
     * Both flags default to false and keep that value if the lookup below fails.
     */
    private static boolean developmentMode = false;
    private static boolean securityEnabled = false;

    /**
     * Runs once when the class loads, so both flags stay fixed for the life of the class and later
     * configuration changes are not seen.
     */
    static
    {
    	try
    	{
    		ConfigService   cs = ConfigServiceFactory.getConfigService();
    		AdminService    as = AdminServiceFactory.getAdminService();
    		String 		 pType = as.getProcessType();

    		// Development mode is read only for an unmanaged process; in any other process type it
    		// stays false.
    		if( "UnManagedProcess".equals( pType ) )
    		{
    			// Only the first matching Server object is consulted.
    			ObjectName[] os = cs.resolve( null, "Server=" );
    			if( 0 != os.length )
    			{
				    Boolean atr = (Boolean)cs.getAttribute( null, os[0], "developmentMode" );
				    // A null attribute leaves the default; the cast unboxes on assignment.
				    if( null != atr )
				    {
				    	developmentMode = atr;
				    }
    			}
    		}
    		// Security is read for every process type, after the development-mode lookup.
    		ObjectName[] os = cs.resolve( null, "Security=" );
    		if( 0 != os.length )
    		{
			    Boolean atr = (Boolean)cs.getAttribute( null, os[0], "enabled" );
			    if( null != atr )
			    {
			    	securityEnabled = atr;
			    }
    		}
    	}
    	catch( Exception x )
    	{
    		// An exception stops the block where it occurs. If the development-mode lookup fails,
    		// securityEnabled is never read and stays false. The error goes only to FFDC.
    		FFDCFilter.processException( x, className, "102" );
    	}
    }

    /**
     * Get the WAS install root.
     *
     * @return a String specifying the install's fully qualified path name
     */
    public static String getWASRoot()
    {
        // Null when the system property is not set.
        return System.getProperty("was.install.root");
    }

    /**
     * Get the WAS base version.
     *
     * @return a String specifying the WAS base version info.
     */
    public static String getWASVersion()
    {
        WASDirectory wasDirectory = new WASDirectory(getWASRoot());

        return String.format
        			(
        					VERSION_FORMAT, "BASE",
            				wasDirectory.getVersion("BASE"),
            				wasDirectory.getBuildLevel("BASE")
    		            );
    }

    /**
     * Get the WAS monitor version.
     *
     * @return a String specifying the WAS monitor version info.
     */
    public static String getMonitorVersion()
    {
        WASDirectory wasDirectory = new WASDirectory(getWASRoot());

        return String.format
        			(
        					VERSION_FORMAT, "WBM",
            				wasDirectory.getVersion("WBM"),
            				wasDirectory.getBuildLevel("WBM")
    		            );
    }

    /**
     * Check if pi running in development mode.
     *
     * @return a boolean specifying if pi running in development mode.
     */
    public static boolean isDevelopmentMode()
    {
        return developmentMode;
    }

    /**
     * Check if pi running with security enabled.
     *
     * @return a boolean specifying if pi running with security enabled.
     */
    public static boolean isSecurityEnabled()
    {
        return securityEnabled;
    }

    /**
     * Returns whether server reboot is required
     * @return boolean true if needs to reboot; false otherwise
     */
    public static boolean isCEIServerRebootRequired()
    {
        // Always false.
        return false;
    }
    
    /**
     * Check whether the StopRequestScanTask feature is enabled.
     *
     * @return true if the StopRequestScanTask feature is enabled
     */
    public static boolean isStopRequestScanTaskEnabled()
    {
       // The default is "true". Only "true", in any letter case, enables the task: "TRUE" enables
       // it, while "yes" or "1" disables it.
       String flag = System.getProperty
            (
               "com.ibm.wbimonitor.lifecycle.StopRequestScanTask",
               "true"
            );

      return flag.equalsIgnoreCase("true");
    }
    
    /**
     * Check whether the ProvisionalScanTask feature is enabled.
     *
     * @return true if the ProvisionalScanTask feature is enabled
     */
    public static boolean isProvisionalScanTaskEnabled()
    {
       String flag = System.getProperty
            (
               "com.ibm.wbimonitor.lifecycle.ProvisionalScanTask",
               "true"
            );
      
      return flag.equalsIgnoreCase("true");
    }
    
    /**
     * Check whether the IntegrationRestartScanTask feature is enabled.
     *
     * @return true if the IntegrationRestartScanTask feature is enabled
     */
    public static boolean isIntegrationRestartScanTaskEnabled()
    {
       String flag = System.getProperty
            (
               "com.ibm.wbimonitor.lifecycle.IntegrationRestartScanTask",
               "true"
            );
      
      return flag.equalsIgnoreCase("true");
    }
    
    /**
     * Get the maximum number of retries to try and create the cubes
     * @return int max retries
     */
    public static int getCreateAlphabloxCubesRetry()
    {
    	// Integer.parseInt throws NumberFormatException for a non-numeric value. The value is not
    	// range-checked.
    	return Integer.parseInt
    	(
    	   System.getProperty
    	   (
    	      "com.ibm.wbimonitor.lifecycle.CreateAlphabloxCubesRetry",
    	      "3"
    	   )
    	);
    }
    
    /**
     * Get the time between retries to try and create the cubes
     * @return int time between retries in seconds
     */
    public static int getCreateAlphabloxCubesDelay()
    {
    	// The value is in seconds and parsed the same way as the retry count.
    	return Integer.parseInt
    	(
    	   System.getProperty
    	   (
    	      "com.ibm.wbimonitor.lifecycle.CreateAlphabloxCubesDelay",
    	      "3"
    	   )
    	);
    }
    
    /**
     * Get the CEI application name
     * @return String CEI application name
     */
    public static String[] getCEIApplicationName()
    {
       
      // The value is a comma-separated list, e.g. "a,b" gives ["a", "b"]. Spaces are not trimmed,
      // and split drops trailing empty entries.
      String appName = System.getProperty
        (
           "com.ibm.wbimonitor.lifecycle.CEIApplicationName",
           LifecycleConstants.DFT_CEI_APP_NAME
        );
        
      // appName is null only when the default constant is null, because the property lookup falls
      // back to it.
      if (null != appName)
      {
        return appName.split(",");  
      }
      return null;
    }
    
    /**
     * Get the maximum number of retries to try and configure the CEI server
     * @return int max retries
     */
    public static int getConfigureCEIDistributionRetry()
    {
    	return Integer.parseInt
    	(
    	   System.getProperty
    	   (
    	      "com.ibm.wbimonitor.lifecycle.ConfigureCEIDistributionRetry",
    	      "3"
    	   )
    	);
    }
    
    /**
     * Get the time between retries to try and configure the CEI server
     * @return int time between retries in seconds
     */
    public static int getConfigureCEIDistributionDelay()
    {
    	return Integer.parseInt
    	(
    	   System.getProperty
    	   (
    	      "com.ibm.wbimonitor.lifecycle.ConfigureCEIDistributionDelay",
    	      "3"
    	   )
    	);
    }
    
    /**
     * Get the age after which a provisional version expires
     * @return int time in days
     */
    public static int getProvisionalScanExpiration()
    {
    	// The value is in days and is used by the provisional scan to compute its cutoff.
    	return Integer.parseInt
    	(
    	   System.getProperty
    	   (
    	      "com.ibm.wbimonitor.lifecycle.ProvisionalScanExpiration",
    	      "1"
    	   )
    	);
    }
    
    /**
     * Return the AlphabloxApplication.
     * @return String app name
     */
    public static String getAlphabloxApplicationName()
    {
      return System.getProperty
      (
         "com.ibm.wbimonitor.lifecycle.AlphabloxApplicationName",
         "AlphabloxPlatform"
      );
        
    }
}
