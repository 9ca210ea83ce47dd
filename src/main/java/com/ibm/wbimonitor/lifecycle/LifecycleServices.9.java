/*
 * Runs the lifecycle operations on monitor models and their versions: reading and saving general
 * properties and deployment options, and starting, stopping or requesting a stop of a version's
 * application. Every public method follows the same path. It checks its arguments, opens a
 * LifecycleRepositoryManager, confirms the model or version exists, does its work, turns each
 * caught exception into a logged LifecycleResultsBean, disconnects, and for most operations sends
 * a notification. The write methods record the step as failed and commit before changing anything,
 * then record success only after the change is committed. Repository methods lock on the instance,
 * while start and stop share one static lock.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.websphere.management.application.AppManagementProxy;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.security.core.ContextManagerFactory;
import java.io.IOException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Services used to support the life cycle of monitor models.
 * <p>
 * Most of these services are <code>synchronized</code> so they are all forced to be serialized.
 * </p><p>
 * Keep in mind that the services don't throw any exceptions. Failure of a service is communicated via the results bean.
 * </p>
 */
public class LifecycleServices {

	/**
	 * Source class name passed to every entering/exiting trace call, every LifecycleHelper logging
	 * call and every FFDCFilter report.
	 */
	private final static String className = 
		LifecycleServices.class.getName();
	
	/**
	 * The logger carries the message bundle, so the LifecycleHelper calls that receive it can log
	 * localized text.
	 */
	private final static Logger log = 
		Logger.getLogger(  className, "com.ibm.wbimonitor.lifecycle.i18n.messages" );

	/**
	 * Static, so start and stop are serialized against each other across all instances. It is
	 * separate from the instance monitor held by the synchronized methods, so a start or stop can
	 * run at the same time as, for example, a properties update.
	 */
	private final static Object lockStartStop = new Object();




	
	/**
	 * Saves model-level general properties in three committed stages: mark the step failed, write
	 * the properties, mark the step succeeded. Errors never escape as checked exceptions. The
	 * outcome is always a LifecycleResultsBean, which is also sent as a model notification.
	 */
	public synchronized LifecycleResultsBean applyModelGeneralProperties(
			String modelID, Properties properties ) {
		LifecycleResultsBean			result = null;
		LifecycleRepositoryManager		repo = null;
		// Set to true only between the first repository write and the final commit. A failure in
		// that window is rolled back, and a failure outside it is not.
		boolean							rollback = false;
		
		// The guard avoids building the argument array when FINER tracing is off.
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "applyModelGeneralProperties( String, Properties )", 
				new Object[]{ modelID, properties } );

		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			// Auto-commit is off so that each explicit commit below ends its own unit of work.
			repo.setAutoCommit( false );
			
			// Make sure that the monitor model exist.
			if( ! repo.isModel(modelID) )
				throw new LifecycleModelNotFoundException( modelID );
			
			// Start; from here on a failure has to be rolled back.
			rollback = true;
			// The failed state is committed before the properties are touched. If the write or
			// anything after it fails, the repository still shows this step as failed rather than
			// as its earlier state.
			repo.updateStepFailed( modelID, "applyModelGeneralProperties" );
			repo.commit();
			
			repo.setGeneralProperties( modelID, properties );
			// The properties become durable here. A later failure in updateStepSucceeded rolls
			// back only the success marker, not the saved properties.
			repo.commit();
			
			// Finish.
			repo.updateStepSucceeded( modelID, "applyModelGeneralProperties" );
			repo.commit();
			// Cleared right after the last commit, so nothing already committed is handed to the
			// rollback helper.
			rollback = false;
			// A null earlier result means the completion bean carries only the standard
			// step-completed outcome.
			result = LifecycleHelper.logStepCompleted( 
				log, className, "applyModelGeneralProperties( String, Properties )", null, modelID,
				"applyModelGeneralProperties" );
		}
		catch( IllegalArgumentException ex ) {
			// The argument check throws this before repo is created, so repo stays null and the
			// cleanup block skips both rollback and updateResult. The string passed to FFDCFilter
			// is the probe id that identifies this catch site.
			FFDCFilter.processException( ex, className, "288", this );
			result = LifecycleHelper.logIllegalArgumentException( 
				log, className, "applyModelGeneralProperties( String, Properties )", ex );
		}
		catch( SQLException ex ) {
			// Repository access failures are reported as a no-access result instead of a generic
			// failure.
			FFDCFilter.processException( ex, className, "289", this );
			result = LifecycleHelper.logNoAccessException( 
				log, className, "applyModelGeneralProperties( String, Properties )", ex );
		}
		catch( IOException ex ) {
			FFDCFilter.processException( ex, className, "290", this );
			result = LifecycleHelper.logException( 
				log, className, "applyModelGeneralProperties( String, Properties )", ex );
		}
		catch( LifecycleStepNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "291", this );
			result = LifecycleHelper.logStepNotFoundException( 
				log, className, "applyModelGeneralProperties( String, Properties )", ex );
		}
		catch( LifecycleModelNotFoundException ex ) {
			// This is thrown before rollback is set, so nothing is rolled back. repo is non-null,
			// however, so updateResult still runs with this failure result.
			FFDCFilter.processException( ex, className, "292", this );
			result = LifecycleHelper.logModelNotFoundException( 
				log, className, "applyModelGeneralProperties( String, Properties )", ex );
		}
		
		// This cleanup sits outside the try so that it runs after any of the caught exceptions as
		// well as after success.
		if( repo != null ) {
			// The rollback happens before updateResult, so the result is written on a clean
			// transaction state.
			if( rollback )
				LifecycleHelper.rollback( 
					log, className, "applyModelGeneralProperties( String, Properties )", result, repo );
			// Runs on success and on every caught failure once a connection exists, passing the
			// final result for this step.
			LifecycleHelper.updateResult( 
				log, className, "applyModelGeneralProperties( String, Properties )",
				modelID, "applyModelGeneralProperties", result, repo );
			repo.disconnect();
			repo = null;
		}
		
		// Sent in every path, including invalid arguments, so modelID may be null or empty here.
		LifecycleNotifier.sendModelNotification( 
			modelID, result, "mon.model.applyModelGeneralProperties" );
		
		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "applyModelGeneralProperties( String, Properties )", result );
		
		return result;
	}




	
	/**
	 * Returns the stored general properties for one version. On success with nothing stored it
	 * returns an empty Properties. On any caught failure it returns null, because the bean built
	 * by the logging helpers is discarded. It is read-only, so it does no commit, no rollback and
	 * sends no notification.
	 */
	public synchronized Properties readVersionGeneralProperties(
			String modelID, long versionDate ) {
		Properties						result = null;
		LifecycleRepositoryManager		repo = null;
		
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "readVersionGeneralProperties( String, long )", 
				new Object[]{ modelID, new Long(versionDate) } );

		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			// Only negative dates are rejected; zero passes the check.
			if( versionDate < 0 )
				throw new IllegalArgumentException( "versionDate=" + versionDate );
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			
			// Make sure that the version exists.
			if( ! repo.isVersion(modelID, versionDate) )
				throw new LifecycleVersionNotFoundException( modelID, versionDate );
			
			// Read the properties.
			result = repo.getGeneralProperties( modelID, versionDate );
			// Turning null into an empty Properties keeps null reserved for the failure paths.
			if( result == null )
				result = new Properties();
		}
		catch( IllegalArgumentException ex ) {
			// The helper's return value is ignored, so result stays null for the caller.
			FFDCFilter.processException( ex, className, "293", this );
			LifecycleHelper.logIllegalArgumentException( 
				log, className, "readVersionGeneralProperties( String, long )", ex );
		}
		catch( SQLException ex ) {
			FFDCFilter.processException( ex, className, "294", this );
			LifecycleHelper.logNoAccessException( 
				log, className, "readVersionGeneralProperties( String, long )", ex );
		}
		catch( IOException ex ) {
			FFDCFilter.processException( ex, className, "295", this );
			LifecycleHelper.logException( 
				log, className, "readVersionGeneralProperties( String, long )", ex );
		}
		catch( LifecycleVersionNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "296", this );
			LifecycleHelper.logVersionNotFoundException( 
				log, className, "readVersionGeneralProperties( String, long )", ex );
		}
		
		// Disconnect only, because nothing was written.
		if( repo != null ) {
			repo.disconnect();
			repo = null;
		}
		
		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "readVersionGeneralProperties( String, long )", result );
		
		return result;
	}




	
	/**
	 * Version-level counterpart of applyModelGeneralProperties, using the same failed, write,
	 * succeeded commit sequence keyed by model and version date. It also warns when the version's
	 * application is already started.
	 */
	public synchronized LifecycleResultsBean applyVersionGeneralProperties(
			String modelID, long versionDate, Properties properties ) {
		LifecycleResultsBean			result = null;
		LifecycleRepositoryManager		repo = null;
		boolean							rollback = false;
		
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "applyVersionGeneralProperties( String, long, Properties )",
				new Object[]{ modelID, new Long(versionDate), properties } );

		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			if( versionDate < 0 )
				throw new IllegalArgumentException( "versionDate=" + versionDate );
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			// Auto-commit is turned off so the three commits below delimit the stages.
			repo.setAutoCommit( false );
			
			// Make sure that the version exists.
			if( ! repo.isVersion(modelID, versionDate) )
				throw new LifecycleVersionNotFoundException( modelID, versionDate );
			
			// Save the properties; from here on a failure has to be rolled back.
			rollback = true;
			// The step is committed as failed before the properties change, so an interrupted save
			// stays recorded as failed.
			repo.updateStepFailed( modelID, versionDate, "applyVersionGeneralProperties" );
			repo.commit();
			
			repo.setGeneralProperties( modelID, versionDate, properties );
			repo.commit();
			
			// Finish.
			repo.updateStepSucceeded( modelID, versionDate, "applyVersionGeneralProperties" );
			repo.commit();
			rollback = false;
			// Checked only after the final commit, so the warning never affects what was saved. If
			// the application is started, a bean with message LC0120 is built from the model id
			// and the formatted version date. logStepCompleted then receives that bean in place of
			// null.
			if( MMIntegrationManager.isStarted( repo.getApplication(modelID, versionDate) ) )
				result = new LifecycleResultsBean( 
					0, null,
					new String[] { LifecycleMessages.getMessage( 
						"LC0120", 
						new Object[] {	modelID, 
										LifecycleVersionDate.format(versionDate) } ) } );
			// result is either null or the LC0120 bean from the check above, and this call
			// produces the final completion bean from it.
			result = LifecycleHelper.logStepCompleted( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", result,
				modelID, versionDate, "applyVersionGeneralProperties" );
		}
		catch( IllegalArgumentException ex ) {
			FFDCFilter.processException( ex, className, "297", this );
			result = LifecycleHelper.logIllegalArgumentException( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", ex );
		}
		catch( SQLException ex ) {
			FFDCFilter.processException( ex, className, "298", this );
			result = LifecycleHelper.logNoAccessException( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", ex );
		}
		catch( IOException ex ) {
			FFDCFilter.processException( ex, className, "299", this );
			result = LifecycleHelper.logException( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", ex );
		}
		catch( LifecycleStepNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "300", this );
			result = LifecycleHelper.logStepNotFoundException( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", ex );
		}
		catch( LifecycleVersionNotFoundException ex ) {
			// A missing version is detected before rollback is set, so only updateResult runs for
			// it.
			FFDCFilter.processException( ex, className, "301", this );
			result = LifecycleHelper.logVersionNotFoundException( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", ex );
		}
		
		// The same cleanup order as the model variant applies: roll back if needed, record the
		// result for this version's step, then disconnect.
		if( repo != null ) {
			if( rollback )
				LifecycleHelper.rollback( 
					log, className, "applyVersionGeneralProperties( String, long, Properties )",
					result, repo );
			LifecycleHelper.updateResult( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )",
				modelID, versionDate, "applyVersionGeneralProperties", result, repo );
			repo.disconnect();
			repo = null;
		}
		
		// Sent on every path with the final result, which may describe a failure.
		LifecycleNotifier.sendVersionNotification( 
			modelID, versionDate, result, "mon.version.applyVersionGeneralProperties" );
		
		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "applyVersionGeneralProperties( String, long, Properties )", result );
		
		return result;
	}




	
	/**
	 * Reads one version's deployment options with the same contract as
	 * readVersionGeneralProperties. It returns an empty Properties when none are stored and null
	 * on any caught failure. It sends no notification.
	 */
	public synchronized Properties readDeploymentOptions(
			String modelID, long versionDate ) {
		Properties						result = null;
		LifecycleRepositoryManager		repo = null;
		
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "readDeploymentOptions( String, long )", 
				new Object[]{ modelID, new Long(versionDate) } );

		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			// A negative version date throws this before the repository is opened, so the cleanup
			// block has nothing to disconnect.
			if( versionDate < 0 )
				throw new IllegalArgumentException( "versionDate=" + versionDate );
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			
			// Make sure that the version exists.
			if( ! repo.isVersion(modelID, versionDate) )
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			
			// Read the deployment options.
			result = repo.getDeploymentOptions( modelID, versionDate );
			// A successful read is never null.
			if( result == null )
				result = new Properties();
		}
		catch( IllegalArgumentException ex ) {
			// Failures are only logged, and the caller sees null.
			FFDCFilter.processException( ex, className, "302", this );
			LifecycleHelper.logIllegalArgumentException( 
				log, className, "readDeploymentOptions( String, long )", ex );
		}
		catch( SQLException ex ) {
			FFDCFilter.processException( ex, className, "303", this );
			LifecycleHelper.logNoAccessException( 
				log, className, "readDeploymentOptions( String, long )", ex );
		}
		catch( IOException ex ) {
			FFDCFilter.processException( ex, className, "304", this );
			LifecycleHelper.logException( 
				log, className, "readDeploymentOptions( String, long )", ex );
		}
		catch( LifecycleVersionNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "305", this );
			LifecycleHelper.logVersionNotFoundException( 
				log, className, "readDeploymentOptions( String, long )", ex );
		}
		
		if( repo != null ) {
			repo.disconnect();
			repo = null;
		}
		
		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "readDeploymentOptions( String, long )", result );
		
		return result;
	}




	
	/**
	 * Saves one version's deployment options through the three-commit sequence. The result comes
	 * from LifecycleHelper and is sent as a version notification.
	 */
	public synchronized LifecycleResultsBean applyDeploymentOptions(
			String modelID, long versionDate, Properties properties ) {
		LifecycleResultsBean			result = null;
		LifecycleRepositoryManager		repo = null;
		boolean							rollback = false;
		
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "applyDeploymentOptions( String, long, Properties )",
				new Object[]{ modelID, new Long(versionDate), properties } );

		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			if( versionDate < 0 )
				throw new IllegalArgumentException( "versionDate=" + versionDate );
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			repo.setAutoCommit( false );
			
			// Make sure that the version exists.
			if( ! repo.isVersion(modelID, versionDate) )
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			
			// Start; from here on a failure has to be rolled back.
			rollback = true;
			// The committed failure marker comes first, so a failed save of the options remains
			// visible as a failed step.
			repo.updateStepFailed( modelID, versionDate, "applyDeploymentOptions" );
			repo.commit();
			
			// Save the deployment options.
			repo.setDeploymentOptions( modelID, versionDate, properties );
			// The options are durable from this commit on. A later failure rolls back only the
			// success marker.
			repo.commit();
			
			// Finish.
			repo.updateStepSucceeded( modelID, versionDate, "applyDeploymentOptions" );
			repo.commit();
			// Cleared only after the final commit.
			rollback = false;
			// No earlier bean exists here, so null is passed.
			result = LifecycleHelper.logStepCompleted( 
				log, className, "applyDeploymentOptions( String, long, Properties )", null,
				modelID, versionDate, "applyDeploymentOptions" );
		}
		catch( IllegalArgumentException ex ) {
			FFDCFilter.processException( ex, className, "306", this );
			result = LifecycleHelper.logIllegalArgumentException( 
				log, className, "applyDeploymentOptions( String, long, Properties )", ex );
		}
		catch( SQLException ex ) {
			FFDCFilter.processException( ex, className, "307", this );
			result = LifecycleHelper.logNoAccessException( 
				log, className, "applyDeploymentOptions( String, long, Properties )", ex );
		}
		catch( IOException ex ) {
			FFDCFilter.processException( ex, className, "308", this );
			result = LifecycleHelper.logException( 
				log, className, "applyDeploymentOptions( String, long, Properties )", ex );
		}
		catch( LifecycleStepNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "309", this );
			result = LifecycleHelper.logStepNotFoundException( 
				log, className, "applyDeploymentOptions( String, long, Properties )", ex );
		}
		catch( LifecycleVersionNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "310", this );
			result = LifecycleHelper.logVersionNotFoundException( 
				log, className, "applyDeploymentOptions( String, long, Properties )", ex );
		}
		
		// Cleanup runs for every caught outcome once a connection was opened.
		if( repo != null ) {
			if( rollback )
				LifecycleHelper.rollback( 
					log, className, "applyDeploymentOptions( String, long, Properties )",
					result, repo );
			LifecycleHelper.updateResult( 
				log, className, "applyDeploymentOptions( String, long, Properties )",
				modelID, versionDate, "applyDeploymentOptions", result, repo );
			repo.disconnect();
			repo = null;
		}
		
		LifecycleNotifier.sendVersionNotification( 
			modelID, versionDate, result, "mon.version.applyDeploymentOptions" );
		
		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "applyDeploymentOptions( String, long, Properties )", result );
		
		return result;
	}




	
	/**
	 * Starts the application bound to a version, but only when isInstalled allows it. Otherwise it
	 * returns a start-not-allowed result. It locks on lockStartStop instead of the instance and
	 * writes nothing, so there is no rollback and no updateResult.
	 */
	public LifecycleResultsBean start(
			final String modelID, final long versionDate ) {
		synchronized( lockStartStop ) {
			LifecycleResultsBean			result = null;
			LifecycleRepositoryManager		repo = null;
			
			if( log.isLoggable(Level.FINER) )
				log.entering( 
					className, "start( String, long )", 
					new Object[]{ modelID, new Long(versionDate) } );

			// Exceptions are caught from most specific to the general Exception, which takes any
			// remaining failure, including those from the privileged action.
			try {
				// Check arguments.
				if( modelID == null || "".equals(modelID) )
					throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
				if( versionDate < 0 )
					throw new IllegalArgumentException( "versionDate=" + versionDate );
				
				// Open connection to repository.
				repo = new LifecycleRepositoryManager();
				
				// Make sure that the version exists.
				if( ! repo.isVersion(modelID, versionDate) )
					throw new LifecycleVersionNotFoundException(modelID, versionDate);
				
				// Tell the container to start.
				if( isInstalled(modelID, versionDate, repo) ) {
					// An application name that is missing or empty is treated as an argument
					// error. That produces an illegal-argument result, not a start-failed one.
					final String application = repo.getApplication( modelID, versionDate );
					if( application == null || application.equals("") )
						throw new IllegalArgumentException( 
							"application=" + (application==null?"null":"\"\""));
					// The start runs under the system identity through runAsSystem. Any exception
					// it raises reaches the catch-all below and becomes a start-failed result.
					ContextManagerFactory.getInstance().runAsSystem (new PrivilegedExceptionAction<Object>()
                    {
                        public Object run() throws Exception
                        {
                            // Asks the server's application-management proxy over JMX to start the
                            // application by name. The two null arguments are passed unchanged.
                            return AppManagementProxy.getJMXProxyForServer().startApplication( application, null, null );
                        }
                    });
					// A completed result is produced only after the privileged call returns
					// without an exception.
					result = LifecycleHelper.logStartCompleted( 
						log, className, "start( String, long )", modelID, versionDate );
				}
				else
					result = LifecycleHelper.logStartNotAllowed( 
						log, className, "start( String, long )", modelID, versionDate );
			}
			catch( IllegalArgumentException ex ) {
				FFDCFilter.processException( ex, className, "311", this );
				result = LifecycleHelper.logIllegalArgumentException( 
					log, className, "start( String, long )", ex );
			}
			catch( SQLException ex ) {
				FFDCFilter.processException( ex, className, "312", this );
				result = LifecycleHelper.logNoAccessException( 
					log, className, "start( String, long )", ex );
			}
			catch( LifecycleVersionNotFoundException ex ) {
				// The string passed to FFDCFilter is this catch site's probe id.
				FFDCFilter.processException( ex, className, "3131", this );
				result = LifecycleHelper.logVersionNotFoundException( 
					log, className, "start( String, long )", ex );
			}
			catch( Exception ex ) {
				// Last in the chain, so it sees only exceptions not matched above, such as those
				// from the privileged start action.
				FFDCFilter.processException( ex, className, "314", this );
				result = LifecycleHelper.logStartFailed( 
					log, className, "start( String, long )", modelID, versionDate, ex );
			}
			
			// Only a disconnect is needed, because start reads from the repository but never
			// writes to it.
			if( repo != null ) {
				repo.disconnect();
				repo = null;
			}
			
			// Sent for every outcome, including when the start is not allowed.
			LifecycleNotifier.sendVersionNotification( 
				modelID, versionDate, result, "mon.version.start" );
			
			if( log.isLoggable(Level.FINER) )
				log.exiting( 
					className, "start( String, long )", result );
			
			return result;
		}
	}




	
	/**
	 * Mirror of start that stops the version's application. It is serialized with start on the
	 * same static lock and returns a stop-not-allowed result when isInstalled is false.
	 */
	public LifecycleResultsBean stop(
			final String modelID, final long versionDate ) {
		synchronized( lockStartStop ) {
			LifecycleResultsBean			result = null;
			LifecycleRepositoryManager		repo = null;
			
			if( log.isLoggable(Level.FINER) )
				log.entering( 
					className, "stop( String, long )", 
					new Object[]{ modelID, new Long(versionDate) } );
	
			try {
				// Check arguments.
				if( modelID == null || "".equals(modelID) )
					throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
				if( versionDate < 0 )
					throw new IllegalArgumentException( "versionDate=" + versionDate );
				
				// Open connection to repository.
				repo = new LifecycleRepositoryManager();
				
				// Make sure that the version exists.
				if( ! repo.isVersion(modelID, versionDate) )
					throw new LifecycleVersionNotFoundException(modelID, versionDate);
				
				// Tell the container to stop.
				if( isInstalled(modelID, versionDate, repo) ) {
					// The same empty-name rule as start applies, so a missing name is reported as
					// an illegal argument.
					final String application = repo.getApplication( modelID, versionDate );
					if( application == null || application.equals("") )
						throw new IllegalArgumentException( 
							"application=" + (application==null?"null":"\"\""));
					// The stop runs as the system identity. Its failures reach the catch-all and
					// become a stop-failed result.
					ContextManagerFactory.getInstance().runAsSystem(new PrivilegedExceptionAction<Object>() 
                    {
                        public Object run() throws Exception
                        {
                            // The stop request goes through the same JMX proxy, again with the two
                            // null arguments passed unchanged.
                            return AppManagementProxy.getJMXProxyForServer().stopApplication( application, null, null );
                        }
		            });
					result = LifecycleHelper.logStopCompleted( 
						log, className, "stop( String, long )", modelID, versionDate );
				}
				else
					result = LifecycleHelper.logStopNotAllowed( 
						log, className, "stop( String, long )", modelID, versionDate );
			}
			catch( IllegalArgumentException ex ) {
				FFDCFilter.processException( ex, className, "315", this );
				result = LifecycleHelper.logIllegalArgumentException( 
					log, className, "stop( String, long )", ex );
			}
			catch( SQLException ex ) {
				FFDCFilter.processException( ex, className, "316", this );
				result = LifecycleHelper.logNoAccessException( 
					log, className, "stop( String, long )", ex );
			}
			catch( LifecycleVersionNotFoundException ex ) {
				FFDCFilter.processException( ex, className, "317", this );
				result = LifecycleHelper.logVersionNotFoundException( 
					log, className, "stop( String, long )", ex );
			}
			catch( Exception ex ) {
				// Catches whatever the specific handlers above did not, including failures inside
				// the privileged stop action.
				FFDCFilter.processException( ex, className, "318", this );
				result = LifecycleHelper.logStopFailed( 
					log, className, "stop( String, long )", modelID, versionDate, ex );
			}
			
			// Disconnect only; no rollback is needed because nothing was written.
			if( repo != null ) {
				repo.disconnect();
				repo = null;
			}
			
			LifecycleNotifier.sendVersionNotification( 
				modelID, versionDate, result, "mon.version.stop" );
			
			if( log.isLoggable(Level.FINER) )
				log.exiting( 
					className, "stop( String, long )", result );
			
			return result;
		}
	}




	
	/**
	 * Checks that the version exists, then hands the work to LifecycleStopRequestTask.create
	 * together with this instance. It returns nothing, and failures are only logged. It locks on
	 * the instance, not on lockStartStop.
	 */
	public synchronized void requestStop( String modelID, long versionDate ) {
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "requestStop( String, long )", 
				new Object[]{ modelID, new Long(versionDate) } );
		
		LifecycleRepositoryManager		repo = null;

		// The stop task is created only after the version check passes, so a missing version never
		// produces a task.
		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			if( versionDate < 0 )
				throw new IllegalArgumentException( "versionDate=" + versionDate );
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			
			// Make sure that the version exists.
			if( ! repo.isVersion(modelID, versionDate) )
				throw new LifecycleVersionNotFoundException(modelID, versionDate);

			// Create a new record.
			LifecycleStopRequestTask.create( modelID, versionDate, this );
		}
		catch( IllegalArgumentException ex ) {
			// Like the other failure paths here, this one is only logged, because the method has
			// no return value.
			FFDCFilter.processException( ex, className, "319", this );
			LifecycleHelper.logIllegalArgumentException( 
				log, className, "requestStop( String, long )", ex );
		}
		catch( SQLException ex ) {
			FFDCFilter.processException( ex, className, "320", this );
			LifecycleHelper.logNoAccessException( 
				log, className, "requestStop( String, long )", ex );
		}
		catch( LifecycleVersionNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "321", this );
			LifecycleHelper.logVersionNotFoundException( 
				log, className, "requestStop( String, long )", ex );
		}
		
		// The connection opened for the existence check is released here, after the task has been
		// created.
		if( repo != null ) {
			repo.disconnect();
			repo = null;
		}
		
		// This fires even when validation or the lookup failed, and the result is always null, so
		// the notification does not say whether a stop task was created.
		LifecycleNotifier.sendVersionNotification( 
			modelID, versionDate, null, "mon.version.requestStop" );

		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "requestStop( String, long )" );
	}


}
