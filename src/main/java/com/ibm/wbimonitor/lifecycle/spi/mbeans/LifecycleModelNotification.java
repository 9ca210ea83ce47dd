package com.ibm.wbimonitor.lifecycle.spi.mbeans;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;

/**
 * Notification of a lifecycle step of a model; the message is "modelID=&lt;model&gt;".
 */
public class LifecycleModelNotification extends LifecycleNotification
{
   private static final long serialVersionUID = 1872637700453419938L;

   /**
    * @param modelID the model ID.
    * @param results the results of the step, or null.
    * @param type the notification type.
    * @param source the ObjectName of the sending MBean.
    * @param sequenceNumber the sequence number.
    * @param timeStamp the time stamp.
    */
   public LifecycleModelNotification( String modelID, LifecycleResultsBean results, String type, Object source,
                                      long sequenceNumber, long timeStamp )
   {
      this(results, type, source, sequenceNumber, timeStamp, "modelID=" + modelID);
   }

   /**
    * For subclasses that add to the message.
    */
   protected LifecycleModelNotification( LifecycleResultsBean results, String type, Object source,
                                         long sequenceNumber, long timeStamp, String message )
   {
      super(results, type, source, sequenceNumber, timeStamp, message);
   }
}
