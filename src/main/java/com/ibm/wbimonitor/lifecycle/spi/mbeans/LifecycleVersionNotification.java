package com.ibm.wbimonitor.lifecycle.spi.mbeans;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;

/**
 * Notification of a lifecycle step of a model version; the message is
 * "modelID=&lt;model&gt; versionDate=&lt;version key&gt;".
 */
public class LifecycleVersionNotification extends LifecycleModelNotification
{
   private static final long serialVersionUID = -3350195274870810547L;

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param results the results of the step, or null.
    * @param type the notification type.
    * @param source the ObjectName of the sending MBean.
    * @param sequenceNumber the sequence number.
    * @param timeStamp the time stamp.
    */
   public LifecycleVersionNotification( String modelID, long versionDate, LifecycleResultsBean results, String type,
                                        Object source, long sequenceNumber, long timeStamp )
   {
      super(results, type, source, sequenceNumber, timeStamp, "modelID=" + modelID + " versionDate=" + versionDate);
   }
}
