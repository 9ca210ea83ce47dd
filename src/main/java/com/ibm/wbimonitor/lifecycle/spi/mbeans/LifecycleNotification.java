package com.ibm.wbimonitor.lifecycle.spi.mbeans;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;

import javax.management.Notification;

/**
 * Notification of a lifecycle step. The type names the step (e.g. "mon.version.register"); the
 * results of the step, which may be null, are the user data.
 */
public class LifecycleNotification extends Notification
{
   private static final long serialVersionUID = -6286640232361538427L;

   /**
    * @param results the results of the step, or null.
    * @param type the notification type.
    * @param source the ObjectName of the sending MBean.
    * @param sequenceNumber the sequence number.
    * @param timeStamp the time stamp.
    */
   public LifecycleNotification( LifecycleResultsBean results, String type, Object source, long sequenceNumber,
                                 long timeStamp )
   {
      this(results, type, source, sequenceNumber, timeStamp, null);
   }

   /**
    * For subclasses that name the model (and version) in the message.
    */
   protected LifecycleNotification( LifecycleResultsBean results, String type, Object source, long sequenceNumber,
                                    long timeStamp, String message )
   {
      super(type, source, sequenceNumber, timeStamp, message);
      setUserData(results);
   }
}
