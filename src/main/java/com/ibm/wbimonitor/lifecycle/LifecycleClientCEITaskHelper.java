package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentException;
import com.ibm.websphere.management.application.client.AppDeploymentInfo;
import com.ibm.websphere.management.application.client.AppDeploymentTask;
import com.ibm.websphere.management.application.client.AppDeploymentTaskHelper;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Interface AppDeploymentTaskHelper is the 
 * interface that defines method used by the wsadmin utility to create an 
 * AppDeploymentTask. In addition, the helper class provides the logic for 
 * setting task-specific data. This implementation is specific to the
 * LifecycleClientCEITask
 */
public class LifecycleClientCEITaskHelper implements AppDeploymentTaskHelper {

	  public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2007.";

	  /*************************************************************************
	   * class specific logging implementation
	   */
	  private static final String className = LifecycleClientCEITaskHelper.class.getName();
	  private static final Logger log = Logger.getLogger( className, "com.ibm.wbimonitor.lifecycle.i18n.messages" );
	  
	  /**
	   * Factory method for the LifecycleClientCEITask class.
	   */
	  public AppDeploymentTask createTask(AppDeploymentController appDeploymentController, String taskName) {
		  	if ( log.isLoggable( Level.FINER ) ) {
			      log.entering( className, "createTask( AppDeploymentController, taskName )" );
			    }
	        try {
	        	if ( log.isLoggable( Level.FINER ) ) {
				      log.exiting( className, "createTask( AppDeploymentController, taskName )" );
				    }
	        	// The task constructor builds the column, editable and required arrays. Any
	        	// exception it throws is printed, and null is returned instead of a task.
	        	return new LifecycleClientCEITask (appDeploymentController);
	        }catch(Exception e){
	        	System.out.println("LifecycleClientCEITaskHelper::createTask Exception: ");
	        	e.printStackTrace();
	        	
	        	if ( log.isLoggable( Level.FINER ) ) {
					      log.exiting( className, "createTask( AppDeploymentController, taskName )" );
					    }
	        	return null;
		
	        }
	      
	     }
	  
	  /**
	   * Set up the combo box defaults in the GUI
	   */
	  public void prepareTask(AppDeploymentInfo appDeploymentInfo, AppDeploymentTask appDeploymentTask)
	  	throws AppDeploymentException {
		  if ( log.isLoggable( Level.FINER ) ) {
			      log.entering( className, "prepareTask( AppDeploymentInfo, AppDeploymentTask )" );
			    }
		  String[] colnames = appDeploymentTask.getColumnNames();
		  // Row 0 holds the column names and row 1 the defaults. validate and completeTask read
		  // row 1 through the task's column constants.
		  String[][]tdata = new String[2][colnames.length];
		  tdata[0] = colnames;
		  // Defaults are local, security disabled, mode active, and every other column blank. This
		  // set passes the CEI task's validate: local with no event group and no scope is allowed,
		  // and security is not checked for local.
		  tdata[1][LifecycleClientCEITask.ceiLocColumn] = LifecycleMessages.getMessage( "LifecycleClientInstallTask.local" );
		  tdata[1][LifecycleClientCEITask.ceiHostColumn] = ""; 
		  tdata[1][LifecycleClientCEITask.ceiPortColumn] = "";
		  tdata[1][LifecycleClientCEITask.ceiSecColumn] = LifecycleMessages.getMessage( "LifecycleClientInstallTask.disabled" );

		  tdata[1][LifecycleClientCEITask.ceiUidColumn] = ""; 
		  tdata[1][LifecycleClientCEITask.ceiPwColumn] = "";
		  tdata[1][LifecycleClientCEITask.eventColumn] = "";
		  tdata[1][LifecycleClientCEITask.cellColumn] = ""; 
		  tdata[1][LifecycleClientCEITask.nodeColumn] = "";
		  tdata[1][LifecycleClientCEITask.serverColumn] = "";
		  tdata[1][LifecycleClientCEITask.clusterColumn] = ""; 
		  tdata[1][LifecycleClientCEITask.modeColumn] = LifecycleMessages.getMessage( "LifecycleClientInstallTask.active" );
		  appDeploymentTask.setTaskData(tdata);
		  
		  if ( log.isLoggable( Level.FINER ) ) {
			      log.exiting( className, "prepareTask( AppDeploymentInfo, AppDeploymentTask )" );
			    }
	  }
	  
	  public void completeTask(AppDeploymentInfo appDeploymentInfo, AppDeploymentTask appDeploymentTask)
	  	throws AppDeploymentException {
		  if ( log.isLoggable( Level.FINER ) ) {
			      log.entering( className, "completeTask( AppDeploymentInfo, AppDeploymentTask )" );
			    }
		  Hashtable appOptions = appDeploymentInfo.getAppOptions();
		  // Setup Properties object to hold all options and save later in appOptions
		  Properties deployProps = (Properties) appOptions.get("com.ibm.wbimonitor.lifecycle.DeploymentOptions");
		  if (deployProps == null ){
			  deployProps = new Properties();
		  }
		  
		  String[][] data = appDeploymentTask.getTaskData();
		  
		  // Validate we have data:
		  if (data == null || data.length <=1 ){ 
			// Row 1 holds the responses; without it there is nothing to save.
			throw new AppDeploymentException(
				"LifecycleClientCEITaskHelper: no task data",null);			  
		  }
	  
		  // Update deployment properties with the Distribution Mode value
		  deployProps.setProperty("com.ibm.wbimonitor.lifecycle.deploy.CEIDistributionMode", convertActiveResponse(data[1][LifecycleClientCEITask.modeColumn]));
		  // Put back every time, because the Properties may have just been created and not yet
		  // stored in appOptions.
		  appOptions.put("com.ibm.wbimonitor.lifecycle.DeploymentOptions", deployProps);
		  
		  // Save the CEI configuration info:
		  String hostname = "";
		  // A port of -1 means no port. It stays -1 unless remote is selected, and convertPort
		  // also returns -1 for blank or non-numeric input.
		  int port = -1;
		  String userid = "";
		  String password = "";
		  String remote = com.ibm.wbimonitor.lifecycle.LifecycleMessages.getMessage("LifecycleClientInstallTask.remote");
		  String enabled = com.ibm.wbimonitor.lifecycle.LifecycleMessages.getMessage("LifecycleClientInstallTask.enabled");
		  // Only need these vaules if REMOTE was selected.
		  if (data[1][LifecycleClientCEITask.ceiLocColumn].trim().equalsIgnoreCase(remote)) {
			  // Host and port are kept only for remote. For local they stay "" and -1 even if the
			  // user entered values.
			  hostname = data[1][LifecycleClientCEITask.ceiHostColumn].trim();
			  port = convertPort(data[1][LifecycleClientCEITask.ceiPortColumn]);
			// Also need these values if SECURITY was enabled.
			  if (data[1][LifecycleClientCEITask.ceiSecColumn].trim().equalsIgnoreCase(enabled)) {
				  // Credentials are kept only when the location is remote and security is enabled.
				  userid = data[1][LifecycleClientCEITask.ceiUidColumn].trim();
				  password = data[1][LifecycleClientCEITask.ceiPwColumn].trim();
			  }

		  }
		  // We always care about cell, node, server, cluster, and eventgroup
		  appOptions.put("com.ibm.wbimonitor.lifecycle.CEIConfiguration", 
				  new LifecycleCEIConfigBean(null, 
						  data[1][LifecycleClientCEITask.cellColumn].trim(),
						  data[1][LifecycleClientCEITask.nodeColumn].trim(),
						  data[1][LifecycleClientCEITask.serverColumn].trim(),
						  data[1][LifecycleClientCEITask.clusterColumn].trim(),
						  hostname, port, userid, password,
						  data[1][LifecycleClientCEITask.eventColumn].trim()));
		  appDeploymentInfo.setAppOptions(appOptions);

		  if ( log.isLoggable( Level.FINER ) ) {
			      log.exiting( className, "completeTask( AppDeploymentInfo, AppDeploymentTask )" );
			    }
		  
	  }
	  
	  /**
	   * Helper method to convert from Message bundle langauge to programming pattern of value.
	   * @param respMode distribution mode response
	   * @return "active" or "inactive"
	   */
	  private String convertActiveResponse(String respMode){
		  
		  // Default is inactive
		  String activeMode = "inactive";
		  // Possible true values
		  if (respMode.trim().equalsIgnoreCase(LifecycleMessages.getMessage("LifecycleClientInstallTask.active"))) {
			  // Converts the localized label to the fixed value. Anything other than the active
			  // label becomes "inactive".
			  activeMode = "active";
		  }
		  return activeMode;
	  }

	  /**
	   * Helper method to convert the user-provided port for receiving CEI events to int.
	   * @param port port response
	   * @return integer that is port user entered, or -1 if blank or not a number
	   */
	  private int convertPort(String port){
		  int portValue = -1;
		  // A null or blank port returns -1 without printing anything. Non-numeric input prints
		  // LC0470 and also returns -1.
		  if (port == null || ("").equals(port.trim())) return portValue;
		  try {
			  portValue = Integer.parseInt(port.trim());
			  // A parsed value below 1 prints LC0470 and is returned as parsed, so "0" returns 0.
			  if (portValue < 1) {
				  System.out.println(
					  LifecycleMessages.getMessage("LC0470", port));
			  }
		  }
		  // port value is not a number
		  catch (NumberFormatException nfe) {
			  System.out.println( LifecycleMessages.getMessage( "LC0470", port ) );
		  }
		  return portValue;
	  }
	  
}
