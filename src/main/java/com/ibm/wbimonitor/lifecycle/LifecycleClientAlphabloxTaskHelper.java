package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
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
 * AppDeploymentTaskHelper interface for the LifecycleClientAlphabloxTask task.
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
public class LifecycleClientAlphabloxTaskHelper implements AppDeploymentTaskHelper {
    public static final String COPYRIGHT = "Copyright IBM Corporation 2007, 2008.";
    /**
     * The name of this class, used to obtain the logger.
     */
    private static final String className = LifecycleClientAlphabloxTaskHelper.class.getName();

    /**
     * Our ras Logger object
     */
    private static final Logger log = Logger.getLogger(className, 
        "com.ibm.wbimonitor.lifecycle.i18n.messages");
    
    // Default values
    private static final int DEFAULT_INTERVAL_HOURS = 0;
    /**
     * Same 0 hours and 1 minute defaults that LifecycleClientAlphabloxTask.checkInterval assumes
     * for blank fields, so blank input validates and converts to the same interval.
     */
    private static final int DEFAULT_INTERVAL_MINUTES = 1;

    
    /**
     * Create task.
     * @param controller
     * @param taskName
     * @return
     */
    public AppDeploymentTask createTask(AppDeploymentController controller, String taskName) {
        final String methodName = "createTask( AppDeploymentController, taskName )";
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, methodName);
        }

        try {
            if (log.isLoggable(Level.FINER)) {
                log.exiting(className, methodName);
            }
            // The FINER exit is logged before construction. If the constructor throws, the exit is
            // logged again in the catch block.
            return new LifecycleClientAlphabloxTask(controller);
        }
        catch (Exception e) {
            System.out.println( "LifecycleClientAlphabloxTaskHelper::createTask Exception: " );
            e.printStackTrace();
            if (log.isLoggable(Level.FINER)) {
                log.exiting(className, methodName);
            }
            // A failed construction is reported only on standard output and the caller receives
            // null.
            return null;
        }
    }

       /**
     * This method should: 
     *   - get the values for any of the AppDeploymentTask instance variables that can
     *     be retrieved from the AppDeploymentInfo object if any 
     *   - Set the Task Data with the pre-configured values if any 
     * 
     * @param info
     * 
     * @param task
     * @exception AppDeploymentException
     * 
     * @see com.ibm.websphere.management.application.client.AppDeploymentTaskHelper#prepareTask(com.ibm.websphere.management.application.client.AppDeploymentInfo,
     *      com.ibm.websphere.management.application.client.AppDeploymentTask)
     */
    public void prepareTask(AppDeploymentInfo info, AppDeploymentTask task) 
                    throws AppDeploymentException {
        final String methodName = "prepareTask( AppDeploymentInfo, AppDeploymentTask )";
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, methodName);
        }
        
        // Set the task data with the column names and one row
        // of default data
        final String[] colNames = task.getColumnNames();
        // Row 0 holds the column names and row 1 the single row of values; the task and
        // completeTask read only row 1.
        final String[][] taskData = new String[2][colNames.length];
        
        taskData[0] = colNames;
        // Defaults use the same localized strings that validate accepts, so the untouched defaults
        // pass validation in the same locale.
        taskData[1][LifecycleClientAlphabloxTask.abxLocColumn] = LifecycleMessages.getMessage("LifecycleClientInstallTask.local");  // Local
        taskData[1][LifecycleClientAlphabloxTask.abxHostColumn] = "";
        taskData[1][LifecycleClientAlphabloxTask.abxPortColumn] = "";
        taskData[1][LifecycleClientAlphabloxTask.abxSecColumn] = LifecycleMessages.getMessage("LifecycleClientInstallTask.disabled");  // Disabled
        taskData[1][LifecycleClientAlphabloxTask.abxUidColumn] = "";
        taskData[1][LifecycleClientAlphabloxTask.abxPwColumn] = "";
        if (LifecycleAlphabloxHandler.isAlphabloxLocal()) {
        	taskData[1][LifecycleClientAlphabloxTask.abxCubesColumn] = LifecycleMessages.getMessage("LifecycleClientInstallTask.yes");  // Yes
        } else {
        	taskData[1][LifecycleClientAlphabloxTask.abxCubesColumn] = LifecycleMessages.getMessage("LifecycleClientInstallTask.no");  // No
        }
        taskData[1][LifecycleClientAlphabloxTask.abxHoursColumn] = Integer.toString(DEFAULT_INTERVAL_HOURS);
        taskData[1][LifecycleClientAlphabloxTask.abxMinutesColumn] = Integer.toString(DEFAULT_INTERVAL_MINUTES);


        task.setTaskData(taskData);
        if (log.isLoggable(Level.FINER)) {
            log.exiting(className, methodName);
        }
    }

    /**
     * Get the task data and set that information in the properties for the DeploymentOptions
     * object and then set the DeploymentOptions object in the AppDeploymentInfo object.
     * 
     * @param info
     * @param task
     * @exception AppDeploymentException
     * 
     * @see com.ibm.websphere.management.application.client.AppDeploymentTaskHelper#completeTask(com.ibm.websphere.management.application.client.AppDeploymentInfo,
     *      com.ibm.websphere.management.application.client.AppDeploymentTask)
     */
    public void completeTask(AppDeploymentInfo info, AppDeploymentTask task) 
                    throws AppDeploymentException {
        final String methodName = "completeTask( AppDeploymentInfo, AppDeploymentTask )";
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, methodName);
        }
        //First, get the defined DeploymentOptions object
        Properties dp = null;
        // An existing DeploymentOptions entry is reused and extended; a new Properties is created
        // only when none is present.
        Hashtable options = info.getAppOptions();
        dp = (Properties)options.get("com.ibm.wbimonitor.lifecycle.DeploymentOptions");
        if ( dp == null ) {
            dp = new Properties();
        }
        
        //Next, get the task data 
        String taskData[][] = task.getTaskData();
        // Row 1 is required; a table holding only the header row is rejected.
        if ((taskData == null) || (taskData.length <= 1)) {
            throw new AppDeploymentException(
                    "LifecycleClientAlphabloxTaskHelper: no task data",
                    null);                
        }
        
        // Next, put the create alphablox cubes setting in the properties for the DeploymentOptions
        dp.setProperty("com.ibm.wbimonitor.lifecycle.deploy.CreateAlphabloxCubes",
                       convertYesNoResponse(taskData[1][LifecycleClientAlphabloxTask.abxCubesColumn]));
        // Stored back so a newly created Properties ends up in the options table.
        options.put("com.ibm.wbimonitor.lifecycle.DeploymentOptions", dp);
        
        String host = "";
        int port = -1;
        String uid = "";
        String pw = "";
        final String remote = LifecycleMessages.getMessage("LifecycleClientInstallTask.remote"); // Remote
        final String enabled = LifecycleMessages.getMessage("LifecycleClientInstallTask.enabled"); // Enabled
        
        // Host, port and credentials are read only for a Remote location. Otherwise the bean gets
        // "", -1, "" and "". Credentials also require security Enabled, matching checkSecurity.
        if ( taskData[1][LifecycleClientAlphabloxTask.abxLocColumn].trim().equalsIgnoreCase(remote)){
            host = taskData[1][LifecycleClientAlphabloxTask.abxHostColumn].trim();
            // -1 for a blank or non-numeric port. A parsed value below 1 is returned as is after
            // LC0471 is printed.
            port = convertPort(taskData[1][LifecycleClientAlphabloxTask.abxPortColumn]);
            if ( taskData[1][LifecycleClientAlphabloxTask.abxSecColumn].trim().equalsIgnoreCase(enabled)){
                uid = taskData[1][LifecycleClientAlphabloxTask.abxUidColumn].trim();
                pw = taskData[1][LifecycleClientAlphabloxTask.abxPwColumn].trim();
            }
        }
        
        // No range check here; a value such as "30" hours is passed through as parsed. Only blank
        // or non-numeric input falls back to the default.
        int hoursInterval = convertInterval (taskData[1][LifecycleClientAlphabloxTask.abxHoursColumn],
                                             DEFAULT_INTERVAL_HOURS,"LC0478");
        int minutesInterval = convertInterval (taskData[1][LifecycleClientAlphabloxTask.abxMinutesColumn],
                                               DEFAULT_INTERVAL_MINUTES,"LC0479");


        // We can now add this all to an ABX bean 
        options.put("com.ibm.wbimonitor.lifecycle.AlphabloxConfiguration", 
                    new LifecycleAlphabloxConfigBean(null, 0L, host, port, uid, pw,
                                                     hoursInterval, minutesInterval));
        
        //Save the Options
        info.setAppOptions(options);
        

        if (log.isLoggable(Level.FINER)) {
            log.exiting(className, methodName);
        }

    }
    
    /**
     * Anything other than the localized Yes, including No, maps to "false".
     */
    private String convertYesNoResponse (String response) {
        String result = "false";    
        if ( response.trim().equalsIgnoreCase(LifecycleMessages.getMessage("LifecycleClientInstallTask.yes"))) {    // Yes
            result = "true";
        } 
        return result;
    }
    
    /**
     * Trims before parsing. For example, " 8080 " gives 8080, "" gives -1, and "abc" gives -1
     * after printing LC0471 with the raw text.
     */
    private int convertPort (String port){
        int result = -1;
        if ((port != null) && (!"".equals(port.trim()))) {
            try {
                result = Integer.parseInt(port.trim());
                if (result < 1) {
                    System.out.println(LifecycleMessages.getMessage("LC0471",port));
                }
            } catch (NumberFormatException nfe) {
                System.out.println(LifecycleMessages.getMessage("LC0471",port));
            }
        }
        return result;
    }

    /**
     * Blank or null input gives defVal. Unparseable input also keeps defVal and prints errMsgNo
     * with the untrimmed text; for example, "1h" for minutes yields 1.
     */
    private int convertInterval (String interval, int defVal, String errMsgNo){
        int result = defVal;
        if ((interval != null) && (!"".equals(interval.trim()))) {
            try {
                result = Integer.parseInt(interval.trim());
            } catch (NumberFormatException nfe) {
                System.out.println(LifecycleMessages.getMessage(errMsgNo,interval));
            }
        }
        return result;
    }
    
}
