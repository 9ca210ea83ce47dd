package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.monresources.MonitorWasResources;
import com.ibm.wbimonitor.observationmgr.lifecycle.OmLifecycleUtils;
import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentException;
import com.ibm.websphere.management.application.client.AppDeploymentInfo;
import com.ibm.websphere.management.application.client.AppDeploymentTask;
import com.ibm.websphere.management.application.client.AppDeploymentTaskHelper;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task helper for database information collection.
 * 
 */
public class LifecycleClientDatabaseTaskHelper implements AppDeploymentTaskHelper {

	public static final String COPYRIGHT =
			"(C) Copyright IBM Corporation 2007."; //$NON-NLS-1$

	private static final String className =
			LifecycleClientDatabaseTaskHelper.class.getName();

	private static final Logger log =
			Logger
					.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages"); //$NON-NLS-1$

	/**
	 * Creates an AppDeploymentTask such as the LifecycleClientDatabaseTask.
	 */
	public AppDeploymentTask createTask(AppDeploymentController adc,
			String taskName) {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className,
					"createTask( AppDeploymentController, taskName )"); //$NON-NLS-1$
		}
		// If the task constructor throws, the exception is printed and null is returned instead of
		// being passed to the deployment framework.
		try {
			if (log.isLoggable(Level.FINER)) {
				log.exiting(className,
						"createTask( AppDeploymentController, taskName )"); //$NON-NLS-1$
			}
			return new LifecycleClientDatabaseTask(adc);
		} catch (Exception e) {
			System.out
					.println("LifecycleClientDatabaseTaskHelper::createTask Exception: "); //$NON-NLS-1$
			e.printStackTrace();
		}
		if (log.isLoggable(Level.FINER)) {
			log.exiting(className,
					"createTask( AppDeploymentController, taskName )"); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Prepares for presentation of this task. This method sets things up,
	 * including the data shown in the GUI of this task. <p>
	 * 
	 * For this task we initialize the task data array from the
	 * AppDeploymentTask instance.
	 */
	public void prepareTask(AppDeploymentInfo adi, AppDeploymentTask t)
			throws AppDeploymentException {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className,
					"prepareTask( AppDeploymentInfo, AppDeploymentTask )"); //$NON-NLS-1$
		}
		String[] columnNames = t.getColumnNames();
		// Row 0 holds the column headers and row 1 the values. Columns 0 to 5 are written below,
		// so the task must report at least six column names.
		String taskData[][] = new String[2][columnNames.length];
		// Throws ClassCastException when t was not created by createTask.
		LifecycleClientDatabaseTask task = (LifecycleClientDatabaseTask) t;
		// Any failure reading or parsing META-INF/monResources.xml is printed and ignored, and the
		// task's flags keep the values they already had.
		try {
			InputStream input = null;
			try {
				input =
				adi.getInputStream(null, "META-INF/monResources.xml"); //$NON-NLS-1$
				MonitorWasResources monitorWasResources = OmLifecycleUtils
						.getMonitorWasResources(input);
				// A null result also leaves both flags unchanged.
				if (monitorWasResources != null) {
					task.isSupportsMultithreading = monitorWasResources
							.isSupportsMultithreading();
					task.isSupportsReordering = monitorWasResources
							.isSupportsReordering();
				}
			} finally {
				// Closed in finally so the stream is released even when parsing throws.
				if (input != null) {
					input.close();
					input = null;
				}
			}
		} catch (Exception e) {
			System.out
					.println("LifecycleClientDatabaseTaskHelper::prepareTask Exception:"); //$NON-NLS-1$
			e.printStackTrace();
		}
		if (log.isLoggable(Level.FINEST)) {
			log
					.logp(Level.FINEST, className,
							"prepareTask( AppDeploymentInfo, AppDeploymentTask )", //$NON-NLS-1$
							"isSupportsMultithreading=" //$NON-NLS-1$
									+ task.isSupportsMultithreading);
			log
					.logp(Level.FINEST, className,
							"prepareTask( AppDeploymentInfo, AppDeploymentTask )", //$NON-NLS-1$
							"isSupportsReordering=" + task.isSupportsReordering); //$NON-NLS-1$
		}

		/*
		 * First row is headers. Second row (element 1) is the data.
		 */
		taskData[0] = columnNames;
		// Defaults offered in the UI: create the schema, leave DMS configuration off and keep the
		// schema.
		taskData[1][LifecycleClientDatabaseTask.createSchemaColumn] = LifecycleMessages
				.getMessage("LifecycleClientInstallTask.yes"); // create schema //$NON-NLS-1$
		taskData[1][LifecycleClientDatabaseTask.enableDmsColumn] = LifecycleMessages
				.getMessage("LifecycleClientInstallTask.no"); // dms config //$NON-NLS-1$
		taskData[1][LifecycleClientDatabaseTask.deleteSchemaColumn] = LifecycleMessages
				.getMessage("LifecycleClientInstallTask.no"); // drop schema //$NON-NLS-1$
		taskData[1][LifecycleClientDatabaseTask.processingStrategyColumn] =
				((task.isSupportsMultithreading) ?
						"SerialMT" //$NON-NLS-1$
						: "SerialST"); //$NON-NLS-1$
		// Reordering defaults to yes only when multithreading is also supported. A single-threaded
		// model always defaults to no.
		taskData[1][LifecycleClientDatabaseTask.eventReorderingColumn] =
				((task.isSupportsReordering && task.isSupportsMultithreading) ?
						LifecycleMessages
								.getMessage("LifecycleClientInstallTask.yes") //$NON-NLS-1$
						: LifecycleMessages
								.getMessage("LifecycleClientInstallTask.no")); //$NON-NLS-1$
		taskData[1][LifecycleClientDatabaseTask.kpiMigrationColumn] =
				LifecycleMessages
						.getMessage("LifecycleClientInstallTask.yes"); // Enable DMV/KPI migration //$NON-NLS-1$

		t.setTaskData(taskData);
		if (log.isLoggable(Level.FINER)) {
			log.exiting(className,
					"prepareTask( AppDeploymentInfo, AppDeploymentTask )"); //$NON-NLS-1$
		}
	}

	/**
	 * Completes this task by saving the values collected by the task UI in the
	 * app options
	 */
	public void completeTask(AppDeploymentInfo adi, AppDeploymentTask t)
			throws AppDeploymentException {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className,
					"completeTask( AppDeploymentInfo, AppDeploymentTask )"); //$NON-NLS-1$
		}
		Hashtable appOptions = adi.getAppOptions();
		// An existing options set is reused, so values already stored under the same key are kept.
		Properties props =
				(Properties) appOptions
						.get("com.ibm.wbimonitor.lifecycle.DeploymentOptions"); //$NON-NLS-1$
		if (props == null) {
			props = new Properties();
		}
		String[][] taskData = t.getTaskData();
		// Row 1 must exist and hold six entries. A shorter row throws
		// ArrayIndexOutOfBoundsException below.
		if (taskData == null || (!(taskData.length > 1))) { // check that there are
															// entries
			throw
			new AppDeploymentException(
					"LifecycleClientDatabaseTaskHelper: no task data", null); //$NON-NLS-1$
		}
		// Translated yes/no answers are stored as "true" or "false", so the stored options do not
		// depend on the UI locale.
		props.setProperty(
				"com.ibm.wbimonitor.lifecycle.deploy.CreateSchema", //$NON-NLS-1$
				(convertYesNoResponse(taskData[1][LifecycleClientDatabaseTask.createSchemaColumn])));
		props.setProperty(
				"com.ibm.wbimonitor.lifecycle.deploy.EnableDMS", //$NON-NLS-1$
				(convertYesNoResponse(taskData[1][LifecycleClientDatabaseTask.enableDmsColumn])));
		props.setProperty(
				"com.ibm.wbimonitor.lifecycle.deploy.DeleteSchema", //$NON-NLS-1$
				(convertYesNoResponse(taskData[1][LifecycleClientDatabaseTask.deleteSchemaColumn])));
		// Stored as entered, without yes/no conversion.
		props.setProperty(
				"com.ibm.wbimonitor.lifecycle.deploy.ProcessingStrategy", //$NON-NLS-1$
				taskData[1][LifecycleClientDatabaseTask.processingStrategyColumn]); // multithread
		props.setProperty(
				"com.ibm.wbimonitor.lifecycle.deploy.EnableEventReordering", //$NON-NLS-1$
				convertYesNoResponse(taskData[1][LifecycleClientDatabaseTask.eventReorderingColumn])); // reordering
		props.setProperty(
				"com.ibm.wbimonitor.lifecycle.deploy.MigrateKPIs", //$NON-NLS-1$
				convertYesNoResponse(taskData[1][LifecycleClientDatabaseTask.kpiMigrationColumn])); // Enable DMV/KPI migration
		// Put back because props may be a new object that is not yet in the table.
		appOptions.put("com.ibm.wbimonitor.lifecycle.DeploymentOptions", props); //$NON-NLS-1$
		adi.setAppOptions(appOptions);
		if (log.isLoggable(Level.FINER)) {
			log.exiting(className,
					"completeTask( AppDeploymentInfo, AppDeploymentTask )"); //$NON-NLS-1$
		}
	}

	/**
	 * Converts the incoming UI response to a string matching persisted values.
	 * The UI response is the translated "Yes" for affirmative responses.
	 */
	private String convertYesNoResponse(String response) {
		// Only the translated yes matches, ignoring case and surrounding spaces. Every other
		// answer, including the translated no, gives "false". For example, if the yes message is
		// "Yes", then " yes " gives "true". A null response throws NullPointerException.
		String responseUntranslated = "false"; //$NON-NLS-1$
		if (response.trim()
				.equalsIgnoreCase(
						LifecycleMessages
								.getMessage("LifecycleClientInstallTask.yes"))) { //$NON-NLS-1$
			responseUntranslated = "true"; //$NON-NLS-1$
		}
		return responseUntranslated;
	}

}
