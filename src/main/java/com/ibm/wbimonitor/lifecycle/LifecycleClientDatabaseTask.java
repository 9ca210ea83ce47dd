package com.ibm.wbimonitor.lifecycle;

import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentTask;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Defines an interactive deployment task that collects
 * the database and event processing settings.
 */
public class LifecycleClientDatabaseTask extends AppDeploymentTask {
	
	  public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2007.";

	  /*************************************************************************
	   * class specific logging implementation
	   */
	  private static final String className = LifecycleClientDatabaseTask.class.getName();
	  private static final Logger log = Logger.getLogger( className, "com.ibm.wbimonitor.lifecycle.i18n.messages" );
	  private static final long serialVersionUID = 1L; 
	  
	  public static final String TaskName = "LifecycleClientDatabaseTask";
	  
	  /**
	   * Indexes into row 1 of taskData. validate walks them with i++, so they must stay
	   * consecutive from 0 in this order.
	   */
	  public static final int numberOfColumns=6;
	  public static final int createSchemaColumn = 0;
	  public static final int enableDmsColumn = 1;
	  public static final int deleteSchemaColumn = 2;
	  public static final int processingStrategyColumn = 3;
	  public static final int eventReorderingColumn = 4;
	  public static final int kpiMigrationColumn = 5;
	  
	  /**
	   * Both flags start false. While they stay false, validate rejects SerialMT, ParallelMT and
	   * event reordering "yes".
	   */
	  public boolean isSupportsMultithreading = false;
	  public boolean isSupportsReordering = false;
	  
	  /**
	   * Constructor
	   */
	  public LifecycleClientDatabaseTask( AppDeploymentController adc) {
		super(adc);
		if ( log.isLoggable( Level.FINER ) ) {
		      log.entering( className, "constructor( AppDeploymentController )" );
		}
		// Tell parent class the name
		this.name = TaskName;
		// each one of these corresponds to a column in the GUI
		this.colNames = new String[numberOfColumns];
		this.colNames[createSchemaColumn] = "LifecycleClientDatabaseTask.CreateSchema";
		this.colNames[enableDmsColumn] = "LifecycleClientDatabaseTask.EnableDMS";
		this.colNames[deleteSchemaColumn] = "LifecycleClientDatabaseTask.DeleteSchema";
		this.colNames[processingStrategyColumn] = "LifecycleClientDatabaseTask.ProcessingStrategy";
		this.colNames[eventReorderingColumn] = "LifecycleClientDatabaseTask.EventReordering";
		this.colNames[kpiMigrationColumn] = "LifecycleClientDatabaseTask.KpiMigration";
		
		// Set up which ones are editable
		mutables = new boolean[this.colNames.length];
		mutables[createSchemaColumn] = true;
		mutables[enableDmsColumn] = true;
		mutables[deleteSchemaColumn] = true;
		mutables[processingStrategyColumn] = true;
		mutables[eventReorderingColumn] = true;
		mutables[kpiMigrationColumn] = true;


		// Which ones are required
		requiredColumns = new boolean[this.colNames.length];
		// Create Schema is a required column.
		requiredColumns[createSchemaColumn] = true;
		// Enable DMS is not a required column.
		requiredColumns[enableDmsColumn] = false;
		// Every column except Enable DMS must be filled.
		requiredColumns[deleteSchemaColumn] = true;
		requiredColumns[processingStrategyColumn] = true;
		requiredColumns[eventReorderingColumn] =  true;
		requiredColumns[kpiMigrationColumn] =  true;
		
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
		
		taskValidateErrorMessages = null;

		// Create Schema
		int i = createSchemaColumn;
		// i starts at the create-schema column. Each i++ below must stay in step with the column
		// constants.
		log.logp( Level.FINER, className, "validate( )", "Create Schema response=" + taskData[1][i] + "." );
		response = null;
		valResponses = new String[]{LifecycleMessages.getMessage("LifecycleClientInstallTask.yes"),
				LifecycleMessages.getMessage("LifecycleClientInstallTask.no")};
		response = this.taskData[1][i];
		isResponseValid(response, valResponses,"LC0451",errorMessages);
		
		// Enable DMS
		i++;
		log.logp( Level.FINER, className, "validate( )", "Enable DMS response=" + taskData[1][i] + "." );
		response = null;
		valResponses = new String[]{LifecycleMessages.getMessage("LifecycleClientInstallTask.yes"),
				LifecycleMessages.getMessage("LifecycleClientInstallTask.no")};
		response = this.taskData[1][i];
		isResponseValid(response, valResponses,"LC0452",errorMessages);

		// delete Schema
		i++;
		log.logp( Level.FINER, className, "validate( )", "Delete Schema response=" + taskData[1][i] + "." );
		response = null;
		valResponses = new String[]{LifecycleMessages.getMessage("LifecycleClientInstallTask.yes"),
				LifecycleMessages.getMessage("LifecycleClientInstallTask.no")};
		response = this.taskData[1][i];
		isResponseValid(response, valResponses,"LC0464",errorMessages);

		// Process Strategy
		i++;
		log.logp( Level.FINER, className, "validate( )", "Processing Strategy response=" + taskData[1][i] + "." );
		response = null;
		// Strategy names are fixed rather than localized and are compared case-sensitively, so
		// "serialst" is rejected with LC0472.
		valResponses = new String[]{"SerialST", "SerialMT","ParallelMT"};
		response = this.taskData[1][i];
		if(isResponseValidByCase(response, valResponses,"LC0472",errorMessages)  ) {
			// Is processing strategy set to SerialMT or ParallelMT, but multithreading is not supported.
			if (!this.isSupportsMultithreading && !"SerialST".equals(response.trim())) {
				errorMessages.addElement( LifecycleMessages.getMessage( "LC0476" ));
			}
		}

		// Event Reordering
		i++;
		log.logp( Level.FINER, className, "validate( )", "Event Reordering response=" + taskData[1][i] + "." );
		boolean isEventReorderingValid = false;
		response = null;
		valResponses = new String[]{LifecycleMessages.getMessage("LifecycleClientInstallTask.yes"),
				LifecycleMessages.getMessage("LifecycleClientInstallTask.no")};
		response = this.taskData[1][i];
		// Kept because the two checks below apply only when reordering is a valid yes/no.
		isEventReorderingValid = isResponseValid(response, valResponses,"LC0473",errorMessages);
		// If reording is YES but processing strategy is serial...it is invalid.
		if (isEventReorderingValid) {
			// i-1 is the processing strategy column, which relies on it directly preceding event
			// reordering. Reordering "yes" with SerialST adds LC0475.
			if (this.taskData[1][i-1] != null && "SerialST".equals(this.taskData[1][i-1].trim()) &&
					(
							this.taskData[1][i].trim().equalsIgnoreCase(LifecycleMessages.getMessage("LifecycleClientInstallTask.yes"))
					)
			){
				errorMessages.addElement( LifecycleMessages.getMessage( "LC0475" ));
			}
		}
		// If reording is YES but reordering is not supported...it is invalid.
		if (isEventReorderingValid) {
			// Independent of the check above, so reordering "yes" with SerialST and no reordering
			// support adds both LC0475 and LC0477.
			if (!this.isSupportsReordering && 
					(
						this.taskData[1][i].trim().equalsIgnoreCase(LifecycleMessages.getMessage("LifecycleClientInstallTask.yes"))
					)
			){
				errorMessages.addElement( LifecycleMessages.getMessage( "LC0477" ));
			}
		}

		// Kpi Migration
		i++;
		log.logp( Level.FINER, className, "validate( )", "KPI Migration response=" + taskData[1][i] + "." );
		response = null;
		valResponses = new String[]{LifecycleMessages.getMessage("LifecycleClientInstallTask.yes"),
				LifecycleMessages.getMessage("LifecycleClientInstallTask.no")};
		response = this.taskData[1][i];
		isResponseValid(response, valResponses,"LC0474",errorMessages);
		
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
		  // messageStr with the untrimmed response.
		  boolean responseIsValid = false;
		  
		  if (response == null){
			  return responseIsValid;
		  }
		  for (int i=0; i < validValues.length; i++){ 
			  // Only the response is trimmed, and the match ignores case.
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
	   * Confirm that the response from a loaded combo box
	   * is one of the valid options, comparing case-sensitively
	   * @param response String containing response to examine
	   * @param validValues array of Strings containing valid options for response
	   * @param messageStr String binding to add to error message, if response is invalid
	   * @param errorMessages Vector containing all error messages to display
	   * @return true if response is valid
	   */
	  private boolean isResponseValidByCase(
		  String response, String[] validValues, String messageStr, Vector errorMessages){
		  
		  // Same null handling as isResponseValid: returns false and adds no message.
		  boolean responseIsValid = false;
		  
		  if (response == null){
			  return responseIsValid;
		  }
		  for (int i=0; i < validValues.length; i++){ 
			  // Exact, case-sensitive match after trimming the response. For example, " SerialMT "
			  // passes and "serialmt" fails.
			  if ((response.trim()).equals(validValues[i])){
				  responseIsValid = true;
				  break;
			  }
		  }
		  
		  if (!responseIsValid) {
			  errorMessages.addElement( LifecycleMessages.getMessage( messageStr, response ) );
		  }
		  return responseIsValid;
	  }



	  
}
