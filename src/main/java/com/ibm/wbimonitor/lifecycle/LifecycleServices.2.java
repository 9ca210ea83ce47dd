/*
 * Registers and unregisters monitor model versions in the repository database, each as one
 * synchronized transaction on a LifecycleRepositoryManager with autocommit turned off. Both public
 * methods follow the same path: check the arguments, open the manager, run the checks and writes
 * with a rollback flag, commit, and then run a shared tail outside the try. That tail rolls back
 * if the flag is still set, disconnects, and sends a version notification. Failures are caught and
 * turned into a LifecycleResultsBean by the LifecycleHelper logging methods, so for the caught
 * exception types a status is returned rather than thrown.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.mbeans.RESTSecurityAdminMBeanImpl;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionSchemaExistsException;
import com.ibm.wbimonitor.repository.RepositoryManager;
import com.ibm.wbimonitor.schemagenerator.ModelVersionValidator;
import com.ibm.wbimonitor.schemagenerator.exceptions.ModelValidationException;
import com.ibm.ws.ffdc.FFDCFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LifecycleServices {

	/**
	 * Used as the source class name in every log call and in every FFDCFilter report below.
	 */
	private static final String className = LifecycleServices.class.getName();
	/**
	 * The logger is bound to a message bundle, so the LifecycleHelper log methods can emit
	 * localized messages through it.
	 */
	private static final Logger log = Logger.getLogger(className,"com.ibm.wbimonitor.lifecycle.i18n.messages");

	/**
	 * Register a model version by copying its files to the repository database.
	 * <p>
	 * The following actions are performed, in sequence:
	 * <ul>
	 * <li> the arguments are checked for invalid or missing values
	 * <li> the model is added if it does not exist yet
	 * <li> the model version date is checked to ensure uniqueness
	 * <li> the database schema name(s) are checked to ensure uniqueness
	 * <li> the model contents are validated
	 * <li> the model version and associated data is added to the repository
	 * </ul>
	 * If any of these actions fail, the uncommitted changes are rolled back and a failure
	 * result is returned. The <code>versionDate</code> and <code>namemapper</code> arguments
	 * represent uniqueness constraints.
	 *
	 * @param modelId - the name of the model.
	 * @param versionDate - the model version date, or 0 to use the next available one.
	 * @param model - the name of a monitor model file.
	 * @param application - the name of an application EAR file.
	 * @param description - the description of a model version.
	 * @param namemapper - the name of a name mapper XML file.
	 * @param securityMappings - the name of a file containing security mappings.
	 * @return the result of the operation.
	 */
	public synchronized LifecycleResultsBean register(String modelId, long versionDate, String model, String application, String description, String namemapper, String securityMappings, String transformationRules, String externalLookups, String roleProviderConfig, String dependencyMappings, String scriptEnhancements)
	{
		// The guard avoids building the argument array and boxing the date unless FINER tracing is
		// enabled.
		if (log.isLoggable(Level.FINER))
			log.entering(className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",new Object[] {modelId,new Long(versionDate),model,application,description,namemapper,securityMappings,transformationRules,externalLookups,roleProviderConfig,dependencyMappings,scriptEnhancements});

		// Remains null until a LifecycleHelper method assigns it; every caught path and the
		// success path assign it before the tail reads getResultCode().
		LifecycleResultsBean status = null;
		String reason = null;
		LifecycleRepositoryManager mgr = null;
		// Tells the tail that uncommitted repository work must be undone; it is set just before
		// the first write and cleared only after the final commit.
		boolean rollback = false;
		try
		{
			// Test the arguments
			if ((modelId == null) || (modelId.equals("")))
				throw new IllegalArgumentException("modelID="+(modelId==null?"null":"\"\""));
			// Zero is accepted and means the next available date is chosen later; only negative
			// values are rejected.
			if (versionDate < 0)
				throw new IllegalArgumentException("versionDate="+versionDate);
			if ((model == null) || (model.equals("")))
				throw new IllegalArgumentException("model="+(model==null?"null":"\"\""));
			// Unlike the other required inputs, the model is also checked for readable content; a
			// null result is reported as an illegal argument that carries the file name.
			byte[] modelBytes = getFileBytes(model);
			if (modelBytes == null)
				throw new IllegalArgumentException("model="+model);
			if ((application == null) || (application.equals("")))
				throw new IllegalArgumentException("application="+(application==null?"null":"\"\""));
			// The name mapper is required because its bytes feed both the schema check and the
			// name lookups used in validation.
			if ((namemapper == null) || (namemapper.equals("")))
				throw new IllegalArgumentException("namemapper="+(namemapper==null?"null":"\"\""));

			// Read file input parameters
			byte[] mapperBytes = getFileBytes(namemapper);
			// Unlike the model bytes, the results for these optional files are not checked for
			// null here; they are passed to the final register call exactly as returned.
			byte[] securityBytes = null;
			byte[] transformationRulesBytes = null;
			byte[] externalLookupsBytes = null;
			byte[] roleProviderConfigBytes = null;
			byte[] dependencyBytes = null;
			byte[] scriptEnhancementsBytes = null;
			
			
			securityBytes = getFileBytes(securityMappings);
			transformationRulesBytes = getFileBytes(transformationRules);
			externalLookupsBytes = getFileBytes(externalLookups);
			roleProviderConfigBytes = getFileBytes(roleProviderConfig);
			dependencyBytes = getFileBytes(dependencyMappings);
			scriptEnhancementsBytes = getFileBytes(scriptEnhancements);

			// Open repository
			mgr = new LifecycleRepositoryManager();

			// Disable autocommit
			mgr.setAutoCommit(false);
			
			// Make sure model exists
            if (!mgr.isModel(modelId)) 
            {
                // The flag is set before the model is created, so a new model row is undone if any
                // later step fails.
                rollback = true;
                // The two-argument overload adds the model itself; the version is added only after
                // validation passes.
                register(modelId, mgr);
            }


  			// If versiondate was not specified, get the next available one
			if (versionDate == 0)
				versionDate = LifecycleVersionDate.parse();

			if (reason == null)
			{
				// mark rollback needed
				rollback = true;

				// Validate the version date & namemapper
				validateVersionDate(modelId,versionDate,mgr);
				// Both validations stop the method by throwing; the outer catch clauses map each
				// exception type to its own result, and the tail then rolls back.
				validateSchema(modelId,versionDate,mapperBytes,mgr);

				// Validate the model version
				boolean pass = false;
				// The validation failures are caught here rather than by the outer catches, so
				// status becomes a step failure while pass stays false and rollback stays true for
				// the tail.
				try
				{
					// A nonzero return code is turned into a LifecycleException so that it lands
					// in the generic catch; for example, rc=3 is logged as a step failure with the
					// message "ModelVersionValidator.validateModelVersion rc=3".
					int rc = ModelVersionValidator.validateModelVersion(modelId,getModels(modelId,versionDate,modelBytes,mgr),versionDate,getNames(modelId,versionDate,mapperBytes,mgr));
					if (rc != 0)
						throw new LifecycleException("ModelVersionValidator.validateModelVersion rc="+rc);
					pass = true;
				}
				catch (ModelValidationException e) { FFDCFilter.processException(e,className,"113",this); status = LifecycleHelper.logStepFailed(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",null,modelId,"register",e); }
				catch (Exception e) { FFDCFilter.processException(e,className,"114",this); status = LifecycleHelper.logStepFailed(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",null,modelId,"register",e); }
				// Reached with pass set to true only when the validator returned 0; otherwise
				// nothing more is written and the failure status set above is kept.
				if (pass)
				{
					// Add everything else to the repository
					register(modelId,versionDate,modelBytes,application,description,mapperBytes,securityBytes,transformationRulesBytes,externalLookupsBytes,roleProviderConfigBytes,dependencyBytes,scriptEnhancementsBytes,mgr);

					// Commit changes
					mgr.commit();

					// update register step indicator
					mgr.updateStepSucceeded(modelId,versionDate,"register");

					// Mark model version as provisional
					mgr.setProvisional(modelId,versionDate,true);

					// Commit changes
					mgr.commit();
					// The version data is already persisted by the first commit, so a failure in
					// the step or provisional updates leaves only those later changes uncommitted.
					rollback = false;

					// notify REST servlet
					RESTSecurityAdminMBeanImpl.getInstance().notifyRESTofModelInstall(modelId, versionDate);
					// The REST notification is sent only after both commits, so it is never sent
					// for a version that could still be rolled back.
					if (log.isLoggable( Level.FINEST ))
						log.logp(Level.FINEST,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )","REST install notification sent for model ["+modelId+"] version ["+LifecycleVersionDate.format(versionDate)+"].");

					// This is the only place where register reports success; it follows both the
					// commits and the REST notification.
					status = LifecycleHelper.logStepCompleted(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",null,modelId,versionDate,"register");
				}
			}
			else
				status = LifecycleHelper.logStepNotAllowed(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",status,modelId,versionDate,"register",reason);
		}
		catch (IllegalArgumentException e) { FFDCFilter.processException(e,className,"115",this); status = LifecycleHelper.logIllegalArgumentException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (SQLException e) { FFDCFilter.processException(e,className,"116",this); status = LifecycleHelper.logNoAccessException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (IOException e) { FFDCFilter.processException(e,className,"117",this); status = LifecycleHelper.logException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleStepExistsException e) { FFDCFilter.processException(e,className,"118",this); status = LifecycleHelper.logStepExistsException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleVersionExistsException e) { FFDCFilter.processException(e,className,"119",this); status = LifecycleHelper.logVersionExistsException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleVersionSchemaExistsException e) { FFDCFilter.processException(e,className,"120",this); status = LifecycleHelper.logVersionSchemaExistsException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleModelExistsException e) { FFDCFilter.processException(e,className,"121",this); status = LifecycleHelper.logModelExistsException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleStepNotFoundException e) { FFDCFilter.processException(e,className,"122",this); status = LifecycleHelper.logStepNotFoundException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleVersionNotFoundException e) { FFDCFilter.processException(e,className,"123",this); status = LifecycleHelper.logVersionNotFoundException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleModelNotFoundException e) { FFDCFilter.processException(e,className,"124",this); status = LifecycleHelper.logModelNotFoundException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }

		// Close the database connection
		if (mgr != null)
		{
			// Rollback version changes
			if (rollback)
				LifecycleHelper.rollback(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",status,mgr);

			// Update failure step indicator
			if (status.getResultCode() == 1L)
				LifecycleHelper.updateResult(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",modelId,versionDate,"register",status,mgr);

			// The disconnect comes after the rollback and the failure-step update because both of
			// those need the open connection; on the failure path, the step result is recorded
			// after the rollback, so it is not undone.
			mgr.disconnect();
			mgr = null;
		}

		// Send version notification event
		LifecycleNotifier.sendVersionNotification(modelId, versionDate, status, "mon.version.register");

		// The notification has already been sent whatever the outcome, including argument failures
		// where no manager was opened.
		if (log.isLoggable(Level.FINER))
			log.exiting(className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",status);
		// Catch clauses cover the common failures; other runtime exceptions skip the tail and
		// propagate to the caller.
		return status;
	}

	/**
	 * Unregister an existing model version by removing it from the repository database.
	 * When no other version of the model remains, the model itself is purged and removed.
	 * <p>
	 * The following actions are performed, in sequence:
	 * <ul>
	 * <li> the arguments are checked for invalid or missing values
	 * <li> the model installation and schema creation state is checked
	 * <li> the model version and associated data is removed from the repository
	 * </ul>
	 * If any of these actions fail, the uncommitted changes are rolled back and a failure
	 * result is returned.
	 *
	 * @param modelId - the name of the model.
	 * @param versionDate - the model version date.
	 * @return the result of the operation.
	 */
	public synchronized LifecycleResultsBean unregister(String modelId, long versionDate)
	{
		// As in register, the argument array is built only when FINER tracing is enabled.
		if (log.isLoggable(Level.FINER))
			log.entering(className,"unregister( String, long )",new Object[] {modelId,new Long(versionDate)});

		// Assigned on every caught or completed path before the tail passes it to the rollback
		// helper and the notifier.
		LifecycleResultsBean status = null;
		String reason = null;
		LifecycleRepositoryManager mgr = null;
		// Stays false on the not-allowed path because nothing is written there.
		boolean rollback = false;
		try
		{
			// Test the arguments
			if ((modelId == null) || (modelId.equals("")))
				throw new IllegalArgumentException("modelID="+(modelId==null?"null":"\"\""));
			// Zero is not given any special meaning here; it must match an existing version date
			// to pass the existence check.
			if (versionDate < 0)
				throw new IllegalArgumentException("versionDate="+versionDate);

			// The manager is opened only after the argument checks, so an IllegalArgumentException
			// leaves mgr null and the tail skips the rollback and disconnect.
			mgr = new LifecycleRepositoryManager();

			// Disable autocommit
			mgr.setAutoCommit(false);

			// Check version existence
			if (!mgr.isVersion(modelId,versionDate))
				throw new LifecycleVersionNotFoundException(modelId,versionDate);

			// Get model state
			if (isSchemaCreated(modelId,versionDate,mgr))
				reason = "isSchemaCreated=true";
			else if (isInstalled(modelId,versionDate,mgr))
				reason = "isInstalled=true";
			// A version whose schema has been created, or that is installed, is refused; the
			// schema check wins when both are true, so reason names only the first condition that
			// holds.
			if (reason == null)
			{
				// Set before the first write so that any exception from here on makes the tail
				// roll back.
				rollback = true;

				// Mark unregister step as failed
				mgr.updateStepFailed(modelId,versionDate,"unregister");
				// The failure mark is committed on its own, so it survives a rollback of the
				// removal that follows.
				mgr.commit();

				// Remove model version from database
				mgr.removeVersion(modelId,versionDate);

				// Check for more model versions
				// A null or zero length version array means that no other versions exist
				final long[] versions = mgr.getVersionDates(modelId);
				// Removing the last version also removes the whole model; for example, if the
				// dates list held one entry before removeVersion, it is now empty and the purge
				// runs.
				if ((versions == null) || (versions.length == 0))
				{
					// Purge the remaining model data
					boolean pass = false;
					// Any exception from the purge is caught here, which leaves pass false and
					// rollback true, so the tail also undoes the uncommitted removeVersion.
					try
					{
						// The purge is given the manager's own connection, so its work belongs to
						// the same transaction as the version removal.
						int rc = RepositoryManager.purgeModel(mgr.getConnection(),modelId);
						// A nonzero return code is treated like an exception and reported as a
						// step failure.
						if (rc != 0)
							throw new LifecycleException("RepositoryManager.purgeModel rc="+rc);
						pass = true;
					}
					catch (Exception e) { FFDCFilter.processException(e,className,"125",this); status = LifecycleHelper.logStepFailed(log,className,"unregister( String, long )",null,modelId,"unregister",e); }

					// Remove model from database
					if (pass)
					{
						// The model row is removed only after a successful purge, and one commit
						// makes both the version removal and the model removal permanent.
						mgr.removeModel(modelId);
						mgr.commit();
						// Cleared only after the commit, so a commit failure still leads to a
						// rollback in the tail.
						rollback = false;

						// notify REST servlet
						RESTSecurityAdminMBeanImpl.getInstance().notifyRESTofModelUnInstall(modelId);
						// As in register, the REST uninstall notice is sent only after the commit
						// has succeeded.
						if (log.isLoggable( Level.FINEST ))
							log.logp(Level.FINEST,className,"unregister( String, long )","REST uninstall notification sent for model ["+modelId+"].");

						// Success is reported only after the model row is gone and the REST
						// servlet has been notified.
						status = LifecycleHelper.logStepCompleted(log,className,"unregister( String, long )",null,modelId,versionDate,"unregister");
					}
				}
				else
				{
					// Other versions remain, so only the version removal is committed; the model
					// is kept and no REST notification is sent.
					mgr.commit();
					rollback = false;
					status = LifecycleHelper.logStepCompleted(log,className,"unregister( String, long )",null,modelId,versionDate,"unregister");
				}
			}
			else
				status = LifecycleHelper.logStepNotAllowed(log,className,"unregister( String, long )",null,modelId,versionDate,"unregister",reason);
		}
		catch (IllegalArgumentException e) { FFDCFilter.processException(e,className,"126",this); status = LifecycleHelper.logIllegalArgumentException(log,className,"unregister( String, long )",e); }
		catch (SQLException e) { FFDCFilter.processException(e,className,"127",this); status = LifecycleHelper.logNoAccessException(log,className,"unregister( String, long )",e); }
		catch (LifecycleStepNotFoundException e) { FFDCFilter.processException(e,className,"128",this); status = LifecycleHelper.logStepNotFoundException(log,className,"unregister( String, long )",e); }
		catch (LifecycleVersionNotFoundException e) { FFDCFilter.processException(e,className,"129",this); status = LifecycleHelper.logVersionNotFoundException(log,className,"unregister( String, long )",e); }
		catch (LifecycleModelNotFoundException e) { FFDCFilter.processException(e,className,"130",this); status = LifecycleHelper.logModelNotFoundException(log,className,"unregister( String, long )",e); }

		// Close the database connection
		if (mgr != null)
		{
			// Rollback changes
			if (rollback)
				LifecycleHelper.rollback(log,className,"unregister( String, long )",status,mgr);

			// Runs for every caught outcome, after any rollback, so the connection is released
			// before the notification is sent.
			mgr.disconnect();
			mgr = null;
		}

		// Send version notification event
		LifecycleNotifier.sendVersionNotification(modelId, versionDate, status, "mon.version.unregister");

		// The exit trace logs the same status object that the notifier received.
		if (log.isLoggable(Level.FINER))
			log.exiting(className,"unregister( String, long )",status);
		return status;
	}

	}
