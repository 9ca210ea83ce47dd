// Stand-in for the application-server host: the runtime side of an activated MBean; it knows
// the MBean's name and emits its notifications to the JMX listeners.
package com.ibm.websphere.management;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public class RuntimeCollaborator implements NotificationEmitter {

   private final NotificationBroadcasterSupport broadcaster = new NotificationBroadcasterSupport();
   private volatile ObjectName objectName;

   void setObjectName(ObjectName objectName) {
      this.objectName = objectName;
   }

   public ObjectName getObjectName() {
      return objectName;
   }

   public void sendNotification(Notification notification) throws MBeanException {
      broadcaster.sendNotification(notification);
   }

   public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
      broadcaster.addNotificationListener(listener, filter, handback);
   }

   public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
      broadcaster.removeNotificationListener(listener);
   }

   public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
         throws ListenerNotFoundException {
      broadcaster.removeNotificationListener(listener, filter, handback);
   }

   public MBeanNotificationInfo[] getNotificationInfo() {
      return broadcaster.getNotificationInfo();
   }
}
