package com.ibm.wbimonitor.lifecycle;

import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentTask;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Defines an interactive deployment task that collects
 * the CEI event distribution settings.
 */
public class LifecycleClientCEITask extends AppDeploymentTask {
	
	  public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2007.";

	  /*************************************************************************
	   * class specific logging implementation
	   */
	  private static final String className = LifecycleClientCEITask.class.getName();
	  private static final Logger log = Logger.getLogger( className, "com.ibm.wbimonitor.lifecycle.i18n.messages" );
	  private static final long serialVersionUID = 1L; 
		
	  // Integer values used by checkLocation() and checkScope() methods.
	  private static final int LOCATION_NOT_VALID = 0;
	  /**
	   * checkLocation returns one of these three. An invalid location matches neither local nor
	   * remote in validate, so it skips both the event/scope pairing checks and the user
	   * id/password requirement.
	   */
	  private static final int LOCATION_IS_LOCAL = 1;
	  private static final int LOCATION_IS_REMOTE = 2;
	  /**
	   * checkScope returns one of these. SCOPE_NOT_VALID already carries its own message, so the
	   * pairing rules in validate treat it as neither blank nor set and add nothing more for it.
	   */
	  private static final int SCOPE_NOT_VALID = 0;
	  private static final int SCOPE_HAS_VALUE = 1;
	  private static final int SCOPE_IS_BLANK = 2;
	  
	  public static final String TaskName = "LifecycleClientCEITask";
	  
	  /**
	   * Indexes into row 1 of taskData; row 0 holds the column names. numberOfColumns must stay
	   * one more than the highest index, here 12 for indexes 0 to 11.
	   */
	  public static final int numberOfColumns=12;
	  public static final int ceiLocColumn = 0;
	  public static final int ceiHostColumn = 1;
	  public static final int ceiPortColumn = 2;
	  public static final int ceiSecColumn = 3;
	  public static final int ceiUidColumn = 4;
	  public static final int ceiPwColumn = 5;
	  public static final int eventColumn = 6;
	  public static final int cellColumn = 7;
	  public static final int nodeColumn = 8;
	  public static final int serverColumn = 9;
	  public static final int clusterColumn = 10;
	  public static final int modeColumn = 11;
	  
	  /**
	   * Constructor
	   */
	  public LifecycleClientCEITask( AppDeploymentController adc) {
		super(adc);
		if ( log.isLoggable( Level.FINER ) ) {
		      log.entering( className, "constructor( AppDeploymentController )" );
		}
		// Tell parent class the name
		this.name = TaskName;
		// each one of these corresponds to a column in the GUI
		this.colNames = new String[numberOfColumns];
		// Each entry is placed by its index constant, so the constants decide the column order.
		// The helper fills defaults through the same constants.
		this.colNames[ceiLocColumn] = "LifecycleClientCEITask.Location";
		this.colNames[ceiHostColumn] = "LifecycleClientCEITask.Hostname";
		this.colNames[ceiPortColumn] = "LifecycleClientCEITask.RMIPort";
		this.colNames[ceiSecColumn] = "LifecycleClientCEITask.Security";
		this.colNames[ceiUidColumn] = "LifecycleClientCEITask.Userid";
		this.colNames[ceiPwColumn] = "LifecycleClientCEITask.Password";
		this.colNames[eventColumn] = "LifecycleClientCEITask.EventGroup";
		this.colNames[cellColumn] = "LifecycleClientCEITask.Cell";
		this.colNames[nodeColumn] = "LifecycleClientCEITask.Node";
		this.colNames[serverColumn] = "LifecycleClientCEITask.Server";
		this.colNames[clusterColumn] = "LifecycleClientCEITask.Cluster";
		this.colNames[modeColumn] = "LifecycleClientCEITask.DistributionMode";
		
		// Set up which ones are editable
		mutables = new boolean[this.colNames.length];
		mutables[ceiLocColumn] = true;
		mutables[ceiHostColumn] = true;
		mutables[ceiPortColumn] = true;
		mutables[ceiSecColumn] = true;
		mutables[ceiUidColumn] = true;
		mutables[ceiPwColumn] = true;
		mutables[eventColumn] = true;
		mutables[cellColumn] = true;
		mutables[nodeColumn] = true;
		mutables[serverColumn] = true;
		mutables[clusterColumn] = true;
		mutables[modeColumn] = true;


		// Which ones are required
		requiredColumns = new boolean[this.colNames.length];
		// Location is a required column.
		requiredColumns[ceiLocColumn] = true;
		requiredColumns[ceiHostColumn] = false;
		requiredColumns[ceiPortColumn] = false;
		// Security is a required column.
		requiredColumns[ceiSecColumn] = true;
		requiredColumns[ceiUidColumn] = false;
		requiredColumns[ceiPwColumn] = false;
		requiredColumns[eventColumn] = false;
		requiredColumns[cellColumn] = false;
		requiredColumns[nodeColumn] = false;
		requiredColumns[serverColumn] = false;
		requiredColumns[clusterColumn] = false;
		// DistributionMode is required.
		requiredColumns[modeColumn] = true;
		
		if ( log.isLoggable( Level.FINER ) ) {
		      log.exiting( className, "constructor( AppDeploymentController )" );
		    }
	  }
	  
	  /**
	   * Returns the taskValidateErrorMessages.
	   */
	  public String[] validate() {
		if ( log.isLoggable( Level.FINER ) ) {
		      log.entering( className, "validate( )" );
		    }
		
		Vector errorMessages = new Vector(10, 1);
		String[] valResponses;
		String response;
		int i = ceiLocColumn, distLocation, distScope;
		
		taskValidateErrorMessages = null;

		// Location 
		log.logp( Level.FINER, className, "validate( )", "CEI Server Location response=" + taskData[1][i] + "." );
		log.logp( Level.FINER, className, "validate( )", "CEI Hostname response=" + taskData[1][ceiHostColumn] + "." );
		log.logp( Level.FINER, className, "validate( )", "CEI RMI Port response=" + taskData[1][ceiPortColumn] + "." );
		response = null;
		// i is ceiLocColumn here, so i+1 and i+2 only reach the hostname and port because those
		// columns directly follow the location column.
		String ceiLoc = this.taskData[1][i];
		String ceiHost = this.taskData[1][i+1];
		String ceiPort = this.taskData[1][i+2];
		// Runs before the event/scope pairing checks and before checkSecurity, since both depend
		// on the location it returns.
		distLocation = checkLocation(ceiLoc, ceiHost, ceiPort, errorMessages);// checkLocation() method.
		
		// Event group: note whether one was given
		log.logp( Level.FINER, className, "validate( )", "Event Group Profile List response=" + this.taskData[1][eventColumn].trim() + "." );
		// The event group is trimmed, so an entry of only spaces counts as no event group.
		String eventGroup = this.taskData[1][eventColumn].trim();
		boolean noEvent = false;
		if  (eventGroup == null || ("").equals(eventGroup)) noEvent = true;
		
		// Scope
		String cellId = this.taskData[1][cellColumn].trim();
		String nodeId = this.taskData[1][nodeColumn].trim();
		String serverId = this.taskData[1][serverColumn].trim();
		String clusterId = this.taskData[1][clusterColumn].trim();
		log.logp( Level.FINER, className, "validate( )", "Scope response: cell=" + cellId + 
				", node=" + nodeId + ", server=" + serverId + ", cluster=" + clusterId + "." );
		// All four scope values were trimmed, so entries of only spaces count as blank.
		distScope = checkScope(cellId, nodeId, serverId, clusterId, errorMessages);// checkScope() method.

		// Check if remote without an event or scope...this is an error
		if (distLocation == LOCATION_IS_REMOTE ) {
			// Remote needs both an event group and a scope. An invalid scope has already been
			// reported and does not add LC0458 here.
			if (noEvent || (distScope == SCOPE_IS_BLANK)) {
				// Error: Remote requires an EventGroup and a scope.
				errorMessages.addElement( LifecycleMessages.getMessage( "LC0458" ) );
			}
		}

		// Check if local with only one of event and scope....this is an error
		if (distLocation == LOCATION_IS_LOCAL ){
			// Local needs the event group and scope together or neither. For example, an event
			// group with all four scope fields blank adds LC0459, while both blank passes.
			if (( noEvent && (distScope == SCOPE_HAS_VALUE)) 
					|| (!noEvent && (distScope == SCOPE_IS_BLANK))  ) { 
				// Error: Local requires both an EventGroup and a scope, or neither.
				errorMessages.addElement( LifecycleMessages.getMessage( "LC0459" ) );
			}
		}
		
	
		// Security
		i = ceiSecColumn;
		log.logp( Level.FINER, className, "validate( )", "CEI Security response=" + taskData[1][i] + "." );
		String ceiUid=null;
		String ceiPw=null;
		// Steps from the security column to user id and then password. The i-2 below points back
		// to security, so these three columns must stay adjacent and in this order.
		i++;
		log.logp( Level.FINER, className, "validate( )", "CEI Userid response=" + taskData[1][i] + "." );
		ceiUid = this.taskData[1][i];
		i++;
		ceiPw = this.taskData[1][i];
		checkSecurity(this.taskData[1][i-2], ceiUid, ceiPw, distLocation, errorMessages);//checkSecurity() method.

		// DistributionMode
		i = modeColumn;
		log.logp( Level.FINER, className, "validate( )", "DistributionMode response=" + taskData[1][i] + "." );
		response = null;
		// Mode must be the localized active or inactive label, matched ignoring case and
		// surrounding spaces.
		valResponses = new String[]{LifecycleMessages.getMessage( "LifecycleClientInstallTask.active" ),
				LifecycleMessages.getMessage( "LifecycleClientInstallTask.inactive" )};
		response = this.taskData[1][i];
		isResponseValid(response, valResponses,"LC0455",errorMessages);// isResponseValid() method.
		
		buildErrorMessages(errorMessages);
		if ( log.isLoggable( Level.FINER ) ) {
		      log.exiting( className, "validate( )" );
		    }
		return taskValidateErrorMessages;
		
	  }
	
		
	  
	  /**
	   * Confirm that the response from a loaded combo box
	   * is one of the valid options
	   * @param response String containing response to examine
	   * @param validValues array of Strings containing valid options for response
	   * @param messageStr String binding to add to error message, if response is invalid
	   * @param errorMessages Vector containing all error messages to display
	   * @return true if response is valid
	   */
	  private boolean isResponseValid(
		  String response, String[] validValues, String messageStr, Vector errorMessages){
		  
		  // A null response returns false without adding a message. Any other mismatch adds
		  // messageStr with the raw, untrimmed response as its argument.
		  boolean responseIsValid = false;
		  
		  if (response == null){
			  return responseIsValid;
		  }
		  for (int i=0; i < validValues.length; i++){ 
			  // Only the response is trimmed, and the match ignores case. For example, " LOCAL "
			  // matches a "local" label.
			  if ((response.trim()).equalsIgnoreCase(validValues[i])){
				  responseIsValid = true;
				  break;
			  }
		  }
		  
		  if (!responseIsValid) {
			  errorMessages.addElement( LifecycleMessages.getMessage( messageStr, response ) );
		  }
		  return responseIsValid;
	  }
	  
	  /**
	   * Confirm the Application Server Scope response is valid.
	   * Possible values:
	   * <p>cell=, node=, server=, cluster= -- Means nothing specified.  Return SCOPE_IS_BLANK.
	   * <p>cell=acell, node=, server=, cluster= -- Means cell is valid.  Return SCOPE_HAS_VALUE.
	   * <p>cell=acell, node=anode, server=, cluster= -- Means node is valid.  Return SCOPE_HAS_VALUE.
	   * <p>cell=acell, node=anode, server=aserver, cluster= -- Means server is valid.  Return SCOPE_HAS_VALUE.
	   * <p>cell=acell, node=, server=, cluster=acluster -- Means cluster is valid.  Return SCOPE_HAS_VALUE.
	   * <p>cell=, node=anode, server=aserver, cluster= -- Means server lacks a cell.  Add to error list; return SCOPE_NOT_VALID.
	   * @param cellId cell response
	   * @param nodeId node response
	   * @param serverId server response
	   * @param clusterId cluster response
	   * @param errorMessages Vector containing all error messages to display
	   * @return SCOPE_IS_BLANK, SCOPE_HAS_VALUE or SCOPE_NOT_VALID
	   */
	  private int checkScope(String cellId, String nodeId, String serverId,
			  String clusterId, Vector errorMessages) {
		
		// Starts as a set scope; only the all-blank case and the incomplete cases below replace
		// it.
		int rtnVal = SCOPE_HAS_VALUE;
		if ((cellId == null || ("").equals(cellId)) &&
				 (nodeId == null || ("").equals(nodeId)) 	&&
				 (serverId == null || ("").equals(serverId)) 	&&
				 (clusterId == null || ("").equals(clusterId)) ){
			 // Nothing specified.
			 rtnVal = SCOPE_IS_BLANK;
		 }
		 else {
		
			 // Special case, server specified but without cell or node:
			 if (serverId != null && !("").equals(serverId)) {
				 // Server takes precedence over node and cluster, and the checks form one if/else
				 // chain, so at most one scope message is added. A server needs both node and
				 // cell.
				 if ((nodeId == null || ("").equals(nodeId))  ||
						 (cellId == null || ("").equals(cellId))) {
					rtnVal = SCOPE_NOT_VALID;
					errorMessages.addElement( LifecycleMessages.getMessage( "LC0460", serverId) );
				 }
			 }
			 else {
				 // Server is blank but Node is not:
				 if (nodeId != null && !("").equals(nodeId)) {
					 // Reached only when the server is blank: a node then needs a cell.
					 if ((cellId == null || ("").equals(cellId)) ) {
						 rtnVal = SCOPE_NOT_VALID;
						 errorMessages.addElement( LifecycleMessages.getMessage( "LC0461", nodeId) );
					 }
				 }
				 else {
					 // Node is blank but Cluster is not:
					 if (clusterId != null && !("").equals(clusterId)) {
						 // Reached only when server and node are blank: a cluster needs a cell. A
						 // cell alone, or a cell with a cluster, stays SCOPE_HAS_VALUE.
						 if ( (cellId == null || ("").equals(cellId)) ) {
							 rtnVal = SCOPE_NOT_VALID;
							 errorMessages.addElement( LifecycleMessages.getMessage( "LC0462", clusterId) );
						 }
					 }
				 }
			 }
		 }	
		return rtnVal;
	}

	  /**
	   * Helper method to confirm the CEI Security response is valid.
	   * If it is not, it is added to the provided error list.
	   * @param ceiSec security response
	   * @param ceiUid userid response
	   * @param ceiPw password response
	   * @param distLocation result of checkLocation()
	   * @param errorMessages Vector containing all error messages to display
	   */
	  private void checkSecurity(String ceiSec, String ceiUid, String ceiPw,
			  int distLocation, Vector errorMessages) {
		
		  String response = null;
		  // All three inputs are trimmed, so callers must pass non-null strings.
		  response = ceiSec.trim();
		  String userid = ceiUid.trim();
		  String password = ceiPw.trim();
		  String[] valResponses = {LifecycleMessages.getMessage( "LifecycleClientInstallTask.enabled" ),
				  LifecycleMessages.getMessage( "LifecycleClientInstallTask.disabled" )};
		  // User id and password are checked only when security is a valid choice and the location
		  // is remote. A local or invalid location skips that check.
		  if (isResponseValid(response, valResponses,"LC0454",errorMessages) &&
				  (distLocation == LOCATION_IS_REMOTE) ){
			  if (response.equalsIgnoreCase(LifecycleMessages.getMessage( "LifecycleClientInstallTask.enabled" ))) {
				  // Security is enabled and is remote so uid and pw are required.
				  if (((userid == null) || ("").equals(userid)) ||
						  ((password == null) || ("").equals(password)) ) {
					  errorMessages.addElement( LifecycleMessages.getMessage( "LC0457" ) );

				  }
			  } 
		  }
	  }
	  
	  /**
	   * Helper method to validate the user's entry for
	   * the local or remote distribution of CEI events.
	   * @param distLoc location response
	   * @param host hostname response
	   * @param port RMI port response
	   * @param errorMessages Vector containing all error messages to display
	   * @return int based on setting
	   */
	  private int checkLocation(String distLoc, String host, String port, Vector errorMessages) {
		  String[] valResponses = {LifecycleMessages.getMessage( "LifecycleClientInstallTask.local" ),
				  LifecycleMessages.getMessage( "LifecycleClientInstallTask.remote" )};
		  int rtnVal = LOCATION_NOT_VALID;
		  String response = null;
		  response = distLoc.trim();
		  String hostname = host.trim();
		  String rmiPort = port.trim();
		  // Any valid choice starts out as local. Only a case-insensitive match of the remote
		  // label switches the result to remote.
		  if (isResponseValid(response, valResponses,"LC0453",errorMessages)){
			  
			  // Assume Local distribution here for simplicity
			  rtnVal = LOCATION_IS_LOCAL;
		
			  // Is a Remote distribution option selected?
			  if (response.equalsIgnoreCase(LifecycleMessages.getMessage( "LifecycleClientInstallTask.remote" ))) {
				  rtnVal = LOCATION_IS_REMOTE;
				  // Valid option is selected so have Hostname and RMI Port been filled?
				  if (((hostname == null) || ("").equals(hostname)) ||
						  ((rmiPort == null) || ("").equals(rmiPort)) ) {
					  // A blank host or port adds LC0456. A non-blank port is still checked below,
					  // so a blank host with a bad port adds both LC0456 and LC0470.
					  errorMessages.addElement( LifecycleMessages.getMessage( "LC0456" ) );

				  }
				  // If port is not blank, check for valid value
				  if ((rmiPort != null) && !("").equals(rmiPort)) {
					  int portValue = -1;
					  try {
						  portValue = Integer.parseInt(rmiPort);
						  // Zero and negative numbers are rejected. For example, "0" or "-5" adds
						  // LC0470.
						  if (portValue < 1) {
							  errorMessages.addElement( LifecycleMessages.getMessage( "LC0470", rmiPort ) );
						  }
					  }
					  // port value is not a number
					  catch (NumberFormatException nfe) {
						  // Text that is not a number, such as "abc", or a number beyond int
						  // range, throws and also adds LC0470.
						  errorMessages.addElement( LifecycleMessages.getMessage( "LC0470", rmiPort ) );
					  }

				  }

			  } 
		  }
		  return rtnVal;
	  }
}
