package com.ibm.wbimonitor.lifecycle;

import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentTask;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Alphablox Configuration Task Class
 * TaskData [1][0] = ABX Server Location
 * TaskData [1][1] = ABX Hostname
 * TaskData [1][2] = ABX RMI Port
 * TaskData [1][3] = ABX Security enabled
 * TaskData [1][4] = ABX Userid
 * TaskData [1][5] = ABX Password
 * TaskData [1][6] = Create Alphablox Cubes
 * TaskData [1][7] = ABX Refresh Interval Hours
 * TaskData [1][8] = ABX Refresh Interval Minutes
 */
public class LifecycleClientAlphabloxTask extends AppDeploymentTask {
    public static final String COPYRIGHT = "Copyright IBM Corporation 2007, 2008.";
    /**
     * The name of this class, used to obtain the logger.
     */
    private static final String className = LifecycleClientAlphabloxTask.class.getName();
    /**
     * Our ras Logger object
     */
    private static final Logger log = Logger.getLogger(className,
            "com.ibm.wbimonitor.lifecycle.i18n.messages");
    private static final long serialVersionUID = 1L;
    /**
     * Location codes returned by checkLocation and passed on to checkSecurity. LOCATION_NOT_VALID
     * also covers a missing location response.
     */
    private static final int LOCATION_NOT_VALID = 0;
    private static final int LOCATION_IS_LOCAL = 1;
    private static final int LOCATION_IS_REMOTE = 2;
    
    public static final String TaskName = "LifecycleClientAlphabloxTask";
    
    // Column numbers
    public static final int numberOfColumns = 9;
    /**
     * Column indexes into row 1 of taskData. LifecycleClientAlphabloxTaskHelper fills and reads
     * the same indexes, so this order must match colNames and the helper's defaults.
     */
    public static final int abxLocColumn = 0;
    public static final int abxHostColumn = 1;
    public static final int abxPortColumn = 2;
    public static final int abxSecColumn = 3;
    public static final int abxUidColumn = 4;
    public static final int abxPwColumn = 5;
    public static final int abxCubesColumn = 6;
    public static final int abxHoursColumn = 7;
    public static final int abxMinutesColumn = 8;
    
    
    /**
     * Construct.
     * @param controller
     */
    public LifecycleClientAlphabloxTask(AppDeploymentController controller) {
        super(controller);
        final String methodName = "constructor( AppDeploymentController )";
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, methodName);
        }
        name = TaskName;
        
        // Define the column names for the UI table
        colNames = new String[numberOfColumns];
        colNames[abxLocColumn] = "LifecycleClientAlphabloxTask.Location";
        colNames[abxHostColumn] = "LifecycleClientAlphabloxTask.Hostname";
        colNames[abxPortColumn] = "LifecycleClientAlphabloxTask.RMIPort";
        colNames[abxSecColumn] = "LifecycleClientAlphabloxTask.Security";
        colNames[abxUidColumn] = "LifecycleClientAlphabloxTask.Userid";
        colNames[abxPwColumn] = "LifecycleClientAlphabloxTask.Password";
        colNames[abxCubesColumn] = "LifecycleClientAlphabloxTask.CreateCubes";
        colNames[abxHoursColumn] = "LifecycleClientAlphabloxTask.RefreshIntervalHours";
        colNames[abxMinutesColumn] = "LifecycleClientAlphabloxTask.RefreshIntervalMinutes";
        
        // Define editable columns
        mutables = new boolean[numberOfColumns];
        // Every column can be edited, including host, port, userid and password, which are only
        // used for a remote server.
        for ( int i = 0; i < mutables.length; i++ ) {
            mutables[i] = true;
        }

        // Define required columns
        requiredColumns = new boolean[numberOfColumns];
        // Host, port, userid and password are optional here. checkLocation and checkSecurity
        // require them only for a Remote location and for Remote with security Enabled.
        requiredColumns[abxLocColumn] = true;
        requiredColumns[abxHostColumn] = false;
        requiredColumns[abxPortColumn] = false;
        requiredColumns[abxSecColumn] = true;
        requiredColumns[abxUidColumn] = false;
        requiredColumns[abxPwColumn] = false;
        requiredColumns[abxCubesColumn] = true;
        requiredColumns[abxHoursColumn] = true;
        requiredColumns[abxMinutesColumn] = true;
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(className, methodName);
        }
    }

    /**
     * Validates the values entered for the task.
     * Some examples of checks to make:
     * 1. Check if each parameter is provided that is required
     *    Validate the value passed to each parameter that is provided
     * 2. If a parameter is restricted to certain values, check if the value is within
     *    the allowed list of values
     * 3. If the parameter needs to be a number within a given range or the String matches
     *    a certain pattern, validate that the value satisfies these conditions
     * 4. Validate any complex inter-dependencies between parameters, ex:
     *    if ((a==b) && (c < d)) then foo is okay
     * 
     * @return
     *    null if the Configuration is within the range of accepted values
     *    array of error messages to be displayed to the user if some of the Values entered
     *    for the parameters in this task are invalid
     */
    public String[] validate() {
        final String methodName = "validate( )";
        if (log.isLoggable(Level.FINER)) {
            log.entering(className,methodName);
        }
        // This will store the error messages
        Vector<String> errorVector = new Vector<String>(10,1);
        // Cleared on every run. Within this method only buildErrorMessages below can set it before
        // it is returned, so earlier results never leak into this one.
        taskValidateErrorMessages = null;
        int location;
        
        
        // First check the Alphablox Server Location
        log.logp(Level.FINER,className,methodName,
                "ABX Server Location response=" + taskData[1][abxLocColumn] + ".");
        log.logp(Level.FINER,className,methodName,
                "ABX Hostname response=" + taskData[1][abxHostColumn] + ".");
        log.logp(Level.FINER,className,methodName,
                "ABX RMI Port response=" + taskData[1][abxPortColumn] + ".");
        // Must run before checkSecurity, because the credential check depends on the location code
        // returned here.
        location = checkLocation(taskData[1][abxLocColumn],taskData[1][abxHostColumn],
                                 taskData[1][abxPortColumn],errorVector);
        
        // Now check the security IDs
        log.logp(Level.FINER,className,methodName,
                "ABX Security response=" + taskData[1][abxSecColumn] + ".");
        // Only the userid is logged. The password column goes to checkSecurity but is never
        // written to the log.
        log.logp(Level.FINER,className,methodName,
                "ABX Userid response=" + taskData[1][abxUidColumn] + ".");
        checkSecurity(taskData[1][abxSecColumn],taskData[1][abxUidColumn],
                      taskData[1][abxPwColumn],location,errorVector);

        // Now check the Create Cubes response
        log.logp(Level.FINER,className,methodName,
                "Create Cubes response=" +taskData[1][abxCubesColumn]+".");
        // The accepted words come from the message bundle, so they follow the locale. They must
        // match the Yes/No defaults the helper writes.
        String[] yesno = { LifecycleMessages.getMessage("LifecycleClientInstallTask.yes"),  // yes
                           LifecycleMessages.getMessage("LifecycleClientInstallTask.no")   // no
                         };
        // The return value is ignored; a failure shows up only as a message in errorVector.
        isResponseValid(taskData[1][abxCubesColumn],yesno,"LC0465",errorVector);
        
        // Now check the refresh interval values
        log.logp(Level.FINER,className,methodName,
                "ABX Refresh Interval Hours response=" + taskData[1][abxHoursColumn] + ".");
        log.logp(Level.FINER,className,methodName,
                "ABX Refresh Interval Minutes response=" + taskData[1][abxMinutesColumn] + ".");
        checkInterval (taskData[1][abxHoursColumn],taskData[1][abxMinutesColumn],errorVector);
        
        // Now build any error messages and return
        buildErrorMessages(errorVector);

        if (log.isLoggable(Level.FINER)) {
            log.exiting(className,methodName);
        }
        return taskValidateErrorMessages;
    }  
    
    /**
     * Compares the trimmed response case-insensitively against each accepted value. A null
     * response returns false without adding a message. Any other mismatch adds msgId with the
     * untrimmed response.
     */
    private boolean isResponseValid(String userResponse,
                                    String[] validResponses, 
                                    String msgId, Vector<String> errorVect) {
        boolean responseIsValid = false;
        
        if ( userResponse == null ) {
            return responseIsValid;
        }
        for ( int i=0; i<validResponses.length; i++ ) {
            if (userResponse.trim().equalsIgnoreCase(validResponses[i])) {
                responseIsValid = true;
                break;
            }           
        }
        
        if ( true != responseIsValid ) {
            errorVect.addElement(LifecycleMessages.getMessage(msgId,userResponse));
        }             
        return responseIsValid;
    }  // end of isResponseValid
    
    
    /**
     * Security must be Enabled or Disabled. Userid and password are demanded only when the
     * location is Remote and security is Enabled. For Local or invalid locations they are ignored.
     */
    private void checkSecurity(String security, String uid, String pw, int location, Vector<String> errorVect){
        String security_ = null;
        String uid_ = null;
        String pw_ = null;
        if ( null != security ) {
            security_ = security.trim();
        }
        if ( null != uid ) {
            uid_ = uid.trim();
        }
        if ( null != pw ) {
            pw_ = pw.trim();
        }
        final String[] SecurityList = { LifecycleMessages.getMessage("LifecycleClientInstallTask.enabled"), // enabled
                                        LifecycleMessages.getMessage("LifecycleClientInstallTask.disabled")  // disabled
                                      };
                                      
        if (isResponseValid(security_,SecurityList,"LC0467",errorVect)) {
            if (location == LOCATION_IS_REMOTE) {
                // security_ is non-null here, because isResponseValid returns true only for a
                // non-null response.
                if (security_.equalsIgnoreCase(LifecycleMessages.getMessage("LifecycleClientInstallTask.enabled"))) {//enabled
                    // Values were trimmed above, so a userid or password of only blanks counts as
                    // missing and gives LC0469.
                    if ((uid_ == null) || ("".equals(uid_)) || (pw_ == null) || ("".equals(pw_))) {
                        errorVect.addElement(LifecycleMessages.getMessage("LC0469"));
                    }
                }
            }
        }
    } // end of checkSecurity
    
    
    /**
     * Returns LOCATION_IS_REMOTE even when host or port is missing or bad; those problems only add
     * messages. A null or unrecognised location gives LOCATION_NOT_VALID. Host and port are not
     * checked for Local.
     */
    private int checkLocation(String location, String host, String port, Vector<String> errorVect){
        int result=LOCATION_NOT_VALID;
        final String[] localRemoteList = { LifecycleMessages.getMessage("LifecycleClientInstallTask.local"), // "Local"
                                           LifecycleMessages.getMessage("LifecycleClientInstallTask.remote")  // "Remote"
                                         };
        String location_ = null;
        String host_ = null;
        String port_ = null;
        if ( null != location ) {
            location_ = location.trim();
        }
        if ( null != host ) {
            host_ = host.trim();
        }
        if ( null != port ) {
            port_ = port.trim();
        }
        
        if (isResponseValid(location_,localRemoteList,"LC0466",errorVect)) {
            // location_ is non-null here because isResponseValid accepted it.
            if (location_.equalsIgnoreCase(LifecycleMessages.getMessage("LifecycleClientInstallTask.remote"))) { // Remote
                result = LOCATION_IS_REMOTE;
                // A blank host or blank port gives a single LC0468. The port format check below is
                // skipped for a blank port, so that case reports only one message.
                if ((host_ == null) ||("".equals(host_)) || (port_ == null) || ("".equals(port_))) {
                    errorVect.addElement(LifecycleMessages.getMessage("LC0468"));
                }
                // Check port validity
                if (!(((port_ == null) || ("".equals(port_))))) {                    
                    int portInt=-1;
                    try {
                        portInt = Integer.parseInt(port_);
                        // Any integer of 1 or more passes. "0", "-5", "80a", or a number too large
                        // for an int (which also throws) all give LC0471.
                        if (portInt < 1) {
                            errorVect.addElement(LifecycleMessages.getMessage("LC0471",port_));
                        }
                    } catch (NumberFormatException nfe)  {
                        errorVect.addElement(LifecycleMessages.getMessage("LC0471",port_));
                    }
                }    // end of port validation         
            } else {
                result = LOCATION_IS_LOCAL;
            }
        }
        return result;
    }  // end of checkLocation
    
    
    /**
     * Blank or null hours count as 0 and blank or null minutes as 1, the same defaults the helper
     * uses in convertInterval. Hours must be 0..24 and minutes 0..59. The combined checks run only
     * when both values pass. For example, blank and "0" means 0h 0m and gives LC0480; "24" and
     * "30" gives LC0481; "24" and "0" passes.
     */
    private void checkInterval (String hoursInterval, String minutesInterval, Vector<String> errorVect){
        String hours_ = "";
        String minutes_ = "";
        String msg = null;
        boolean allOk = true;
        int hoursIntervalInt = 0;
        // A default of 1 keeps a blank minutes field with 0 hours clear of the zero-total error
        // below.
        int minutesIntervalInt = 1; // default refresh interval is 0 hours, 1 minute

        if ( hoursInterval != null ) {
            hours_ = hoursInterval.trim();
        }
        if ( minutesInterval != null ) {
            minutes_ = minutesInterval.trim();
        }
        
        // Check the Refresh Interval Hours value
        if ( !hours_.equals("") ) {
            try {
                hoursIntervalInt = Integer.parseInt(hours_);

                // An out-of-range value stays in hoursIntervalInt, but allOk=false keeps it out of
                // the combined checks.
                if ( hoursIntervalInt < 0 || hoursIntervalInt > 24 ) {
                    allOk = false; 
                }
            } catch ( NumberFormatException e ) {
                allOk = false; 
            }
            if ( !allOk ) {
                msg = LifecycleMessages.getMessage("LC0478",hours_);
                errorVect.addElement(msg);                
            }
        }
        
        // Check the Refresh Interval Minutes value
        if ( !minutes_.equals("") ) {
            // A separate flag so an hours failure, which already cleared allOk, does not also
            // produce a minutes message.
            boolean minutesOk = true;
            try {
                minutesIntervalInt = Integer.parseInt(minutes_);
                    
                if ( minutesIntervalInt < 0 || minutesIntervalInt > 59 ) {
                    allOk = false;
                    minutesOk = false;
                }
            } catch ( NumberFormatException e ) {
                allOk = false; 
                minutesOk = false;
            }         
            if ( !minutesOk ) {
                msg = LifecycleMessages.getMessage("LC0479",minutes_);
                errorVect.addElement(msg);
            }
        }
        
        // If both values are valid, make sure the total interval is greater
        // than zero minutes and that 24 hours is not added to any minutes value
        if ( allOk ) {
            if ( hoursIntervalInt == 0 && minutesIntervalInt == 0 ) {   
                msg = LifecycleMessages.getMessage("LC0480");
                errorVect.addElement(msg);
            }
            if ( hoursIntervalInt == 24 && minutesIntervalInt > 0 ) { 
                msg = LifecycleMessages.getMessage("LC0481");
                errorVect.addElement(msg);
            }
        }
    }  // end of checkInterval
    

}
