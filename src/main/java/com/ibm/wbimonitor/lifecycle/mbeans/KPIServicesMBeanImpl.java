package com.ibm.wbimonitor.lifecycle.mbeans;

import com.ibm.wbimonitor.kpi.migration.spi.KpiMigrationManager;
import com.ibm.wbimonitor.kpi.migration.spi.beans.KpiMigrationResultsBean;
import com.ibm.wbimonitor.lifecycle.LifecycleHelper;
import com.ibm.wbimonitor.lifecycle.LifecycleMessages;
import com.ibm.wbimonitor.lifecycle.LifecycleRepositoryManager;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.mbeans.KPIServicesMBean;
import com.ibm.ws.ffdc.FFDCFilter;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the implementation of the model KPI services.
 */
public class KPIServicesMBeanImpl implements KPIServicesMBean {

   /**
    * Define copyright variable.
    */
   public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2007.";
   
	/**
	 * Used as the source class name in trace entries, FFDC reports and the helper log calls.
	 */
	private final static String className = KPIServicesMBeanImpl.class.getName();
	/**
	 * Messages logged through this logger are looked up in the named resource bundle, so any
	 * message key used with it must exist there.
	 */
	private final static Logger log = Logger.getLogger(className, LifecycleMessages.MESSAGE_BUNDLE);
    /**
     * Holds the most recently constructed instance. It stays null until the constructor has run
     * once, and each later construction replaces it.
     */
    private static KPIServicesMBean instance = null;

    /**
     * Callers must allow for null when no instance has been constructed yet.
     */
    public static KPIServicesMBean getInstance()
    {
        return instance;
    }

    public KPIServicesMBeanImpl()
    {
        // Each construction overwrites the shared reference, so getInstance returns the last
        // object built.
        instance = this;
    }	

	/**
     * Migrates the KPI definitions from one version of a model to the next.
     * The following fields are used:
     *    modelID - The monitor model id.
     *    fromVersionDate - The version date of the monitor model from which the KPIs are being migrated.
     *    toVersionDate - The version date of the monitor model to which the KPIs are being migrated.
     *    updateFlag - The tercd instruction for how to do the apply process.
     *    kpiList - List of KPI names for the selective replace functionality.
     * 
     * @param modelID is the model ID to which the definitions will be migrated to.
     * @param fromVersionDate is the effective model version date or migrating from
     * @param toVersionDate is the effective model version date or migrating to
     * @param updateFlag is the TERCD update flag instruction
     * @param kpiList is simply a list of strings that correspond to IDs for selective replacement functionality
     * @return LifecycleResultsBean
     */
    public synchronized LifecycleResultsBean migrateKpis(String modelID, long fromVersionDate, long toVersionDate, int updateFlag, List< String > kpiList) {

    	// All three operations are synchronized on this object, so a migrate, export or import
    	// never overlaps another on the same instance. Each caught failure assigns a bean to this
    	// variable, so those failures reach the caller as a result bean, not as an exception.
    	LifecycleResultsBean resultsBean = null;

    	// Passed to the trace calls and to the helper methods, which use it to name the operation
    	// in their messages.
    	final String methodName = "migrateKpis( String, long, long, int, List< String >";

    	// Process trace entry.
		if ( log.isLoggable(Level.FINER) ) {
			// The primitives are boxed because entering takes an Object array. The isLoggable
			// guard avoids building that array when FINER is off.
			log.entering( className, methodName, new Object[] { modelID, new Long( fromVersionDate ), new Long( toVersionDate ), new Integer( updateFlag ), kpiList } );
		}

		// Declared outside the try so the disconnect below can reach it. It stays null when
		// validation fails, so in that case no connection is opened or closed.
		LifecycleRepositoryManager reposMgr = null;
		
		try {
			
	    	// Check parameters
			if ( ( null == modelID ) || ( "".equals( modelID ) ) ) {
				// The message tells a null id apart from an empty one.
				throw new IllegalArgumentException( "modelID=" + ( null == modelID ? "null" : "\"\"" ) );
			}

			// Zero is accepted; only negative dates are rejected, here and for toVersionDate.
			if ( fromVersionDate < 0 ) {
				throw new IllegalArgumentException( "fromVersionDate=" + fromVersionDate );
			}

			if ( toVersionDate < 0 ) {
				throw new IllegalArgumentException( "toVersionDate=" + toVersionDate );
			}
			
			// Migration accepts flags 0 to 4. Export accepts only 0 to 3, so 4 is valid here
			// alone.
			if ( 0 != updateFlag 
				 && 1 != updateFlag 
				 && 2 != updateFlag
				 && 4 != updateFlag
				 && 3 != updateFlag ) {
				throw new IllegalArgumentException( "updateFlag=" + updateFlag );
			}
			
			// Selective update (3) requires a KPI list.
			if ( 3 == updateFlag ) {
				// For any other flag the list may be null or empty and is passed on unchanged.
				if ( ( null == kpiList ) || ( 0 == kpiList.size() ) ) {
					throw new IllegalArgumentException( "kpiList=" + ( null == kpiList ? "null" : "empty" ) );
				}
			}

			// Create a instance of the repository manager.
			reposMgr = new LifecycleRepositoryManager(); // Opens connection.
			
			// Check if the two versions exist.
			if ( ! reposMgr.isVersion( modelID, fromVersionDate ) ) {
				// The source version is checked first, so when both versions are missing only the
				// source date is reported.
				throw new LifecycleVersionNotFoundException( modelID, fromVersionDate );
			}
			if ( ! reposMgr.isVersion( modelID, toVersionDate ) ) {
				throw new LifecycleVersionNotFoundException( modelID, toVersionDate );
			}
			
			// Runs only after both versions are confirmed. It uses the connection owned by the
			// repository manager, which is closed below.
			KpiMigrationResultsBean results = KpiMigrationManager.migrateKpis( reposMgr.getConnection(), modelID, fromVersionDate, toVersionDate, updateFlag, kpiList );
			// Copies the four fields of the migration result into the bean returned to the MBean
			// caller.
			resultsBean = new LifecycleResultsBean( results.getResultCode(), results.getStream(), results.getError(), results.getMsgs() );
			
		} catch ( IllegalArgumentException e1 ) {
			// Each catch site in this class has its own FFDC probe id, "101" to "108". Keep them
			// unique so a report points to a single place.
			FFDCFilter.processException( e1, className, "101", this );
			// The helper logs the failure and builds the result bean that is returned in place of
			// the exception.
			resultsBean = LifecycleHelper.logIllegalArgumentException( log, className, methodName, e1 );
		} catch ( SQLException e2 ) {
			FFDCFilter.processException( e2, className, "102", this );
			// A SQLException from anywhere in the try is reported through the no-access helper.
			resultsBean = LifecycleHelper.logNoAccessException(log, className, methodName, e2 );
		} catch ( LifecycleVersionNotFoundException e3 ) {
			FFDCFilter.processException( e3, className, "103", this );
			resultsBean = LifecycleHelper.logVersionNotFoundException( log, className, methodName, e3 );
		} 

		// Close connection. If we still have one...
		if ( null != reposMgr ) {
			// Runs after the catches, so the connection is released both on success and after any
			// of the caught failures.
			reposMgr.disconnect(); 
			reposMgr = null;
		}

		// Process trace exit.
		if ( log.isLoggable(Level.FINER) ) {
			// Logs the bean that is about to be returned, including error results.
			log.exiting( className, methodName, resultsBean );
		}

		return resultsBean;
    }

    /**
	 * Exports the KPI definitions from one version of a model.
	 * 
	 * The following fields are used: 
	 * modelID - The monitor model id. 
	 * versionDate - The version data of the monitor model.
	 * ctx - The context passed on to the export.
	 * updateFlag - The tercd instruction for how to do the export process.
	 * kpiList - List of KPI names for the selective replace functionality.
	 * 
	 * @param modelID
	 *            is the model ID from which the definitions will be exported.
	 * @param versionDate
	 *            is the effective model version date.
	 * @param ctx
	 *            is the context passed on to the export.
	 * @param updateFlag is the TERCD update flag instruction
     * @param kpiList is simply a list of strings that correspond to IDs for selective replacement functionality
	 * @return LifecycleResultsBean
	 */
	public synchronized LifecycleResultsBean exportKpis (String modelID, long versionDate, String ctx, int updateFlag, List<String> kpiList) {
	    	
		LifecycleResultsBean resultsBean = null;

    	final String methodName = "exportKpis( String, long, String, int, List< String > )";
		
		// Process trace entry.
		if ( log.isLoggable( Level.FINER) ) {
			// ctx is traced as given; it is not validated below and may reach the export as null.
			log.entering( className, methodName, new Object[] { modelID, new Long( versionDate ), ctx, new Integer( updateFlag ), kpiList } );
		}

		LifecycleRepositoryManager reposMgr = null;

		try {

			// Check parameters

			if ( ( null == modelID ) || ( "".equals( modelID ) ) ) {
				throw new IllegalArgumentException( "modelID=" + ( null == modelID ? "null" : "\"\"" ) );
			}

			if ( versionDate < 0 ) {
				throw new IllegalArgumentException( "versionDate=" + versionDate );
			}

			// Unlike migration, flag 4 is rejected here.
			if ( 0 != updateFlag 
				 && 1 != updateFlag 
				 && 2 != updateFlag
				 && 3 != updateFlag ) {
				throw new IllegalArgumentException( "updateFlag=" + updateFlag );
			}

			// Selective update (3) requires a KPI list.
			if ( 3 == updateFlag ) {
				if ( ( null == kpiList ) || ( 0 == kpiList.size() ) ) {
					throw new IllegalArgumentException( "kpiList=" + ( null == kpiList ? "null" : "empty" ) );
				}
			}

			// Create a instance of the repository manager.
			reposMgr = new LifecycleRepositoryManager(); // Opens connection.

			// Check if the version exists.
			if ( !reposMgr.isVersion( modelID, versionDate)) {
				// Only the one version is checked. ctx is passed through without any check.
				throw new LifecycleVersionNotFoundException( modelID, versionDate );
			}
			
			KpiMigrationResultsBean results = KpiMigrationManager.exportKpis( reposMgr.getConnection(), modelID, versionDate, ctx, updateFlag, kpiList );
			resultsBean = new LifecycleResultsBean( results.getResultCode(), results.getStream(), results.getError(), results.getMsgs() );

		} catch (IllegalArgumentException e1) {
			// Probe ids "104" to "106" belong to this method.
			FFDCFilter.processException( e1, className, "104", this );
			resultsBean = LifecycleHelper.logIllegalArgumentException( log, className, methodName, e1 );
		} catch (SQLException e2) {
			FFDCFilter.processException( e2, className, "105", this );
			resultsBean = LifecycleHelper.logNoAccessException( log, className, methodName, e2 );
		} catch (LifecycleVersionNotFoundException e3) {
			FFDCFilter.processException( e3, className, "106", this );
			resultsBean = LifecycleHelper.logVersionNotFoundException( log, className, methodName, e3 );
		}

		// Close connection. If we still have one...
		if ( null != reposMgr ) {
			reposMgr.disconnect(); 
			reposMgr = null;
		}

		// Process trace exit.
		if ( log.isLoggable( Level.FINER ) ) {
			log.exiting( className, methodName, resultsBean );
		}

		return resultsBean;
		
	}

	/**
	 * Imports the KPI definitions to the monitor repository from the supplied
	 * XML input.
	 * 
	 * The following fields are used:
	 * kpis - the XML input.
	 * 
	 * @param kpis
	 *            is the KPI definition XML.
	 * @return LifecycleResultsBean
	 */
	public synchronized LifecycleResultsBean importKpis( byte[] kpis ) {
        
        // Import takes no model or version arguments, so there is no version check. Only the input
        // bytes are validated before the connection opens.
        LifecycleResultsBean resultsBean = null;

    	final String methodName = "importKpis( InputStream )";
        
        // Process trace entry.
        if ( log.isLoggable( Level.FINER) ) {
            // The array object is traced, so the log shows its reference, not its contents.
            log.entering( className, methodName, new Object[] { kpis } );
        }
        
        LifecycleRepositoryManager reposMgr = null;
        
        try {
            
            // Check parameters 
            if ( ( null == kpis ) || ( 0 == kpis.length ) ) {
                // Empty input is rejected like null, before any connection is opened.
                throw new IllegalArgumentException( "kpis=" + ( null == kpis ? "null" : "empty" ) );
            } 
            
            
            // Create a instance of the repository manager.
            reposMgr = new LifecycleRepositoryManager(); // Opens connection.
            
        	// The raw bytes go to the import in a single call; this class does not parse them.
        	KpiMigrationResultsBean results = KpiMigrationManager.importKpis( reposMgr.getConnection(), kpis );
        	resultsBean = new LifecycleResultsBean( results.getResultCode(), results.getStream(), results.getError(), results.getMsgs() );
            	    
        } catch (IllegalArgumentException e1) {
            FFDCFilter.processException( e1, className, "107", this );
            resultsBean = LifecycleHelper.logIllegalArgumentException( log, className, methodName, e1 );
        } catch (SQLException e2) {
            // There is no version-not-found catch here because this method performs no version
            // lookup.
            FFDCFilter.processException( e2, className, "108", this );
            resultsBean = LifecycleHelper.logNoAccessException( log, className, methodName, e2 );
        }
        
        // Close connection. If we still have one...
        if ( null != reposMgr ) {
            reposMgr.disconnect(); 
            reposMgr = null;
        }
          
        // Process trace exit.
        if ( log.isLoggable( Level.FINER) ) {
            log.exiting( className, methodName, resultsBean );
        }
        
        return resultsBean;
        
    }

}
