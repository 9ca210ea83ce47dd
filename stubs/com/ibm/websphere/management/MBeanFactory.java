// Stand-in for the application-server host: activates a collaborator's object as an MBean in
// the platform MBeanServer under WebSphere:type=<type>,name=<name> (a StandardEmitterMBean over
// the object's interface whose name ends in "MBean"; the collaborator emits its notifications).
// The descriptor resource is not read.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.AdminException;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;

import javax.management.ObjectName;
import javax.management.StandardEmitterMBean;

public class MBeanFactory {

   /** A failure is thrown; the caller turns it into a null name and logs it. */
   @SuppressWarnings({ "rawtypes", "unchecked" })
   public ObjectName activateMBean(String type, RuntimeCollaborator collaborator, String name,
         String descriptor) throws AdminException {
      try {
         Hashtable<String, String> keys = new Hashtable<>();
         keys.put("type", type);
         keys.put("name", name);
         ObjectName on = new ObjectName("WebSphere", keys);
         Object impl = ((UserMBeanCollaborator) collaborator).impl;
         Class intf = null;
         for (Class c = impl.getClass(); c != null && intf == null; c = c.getSuperclass())
            for (Class i : c.getInterfaces())
               if (intf == null && i.getSimpleName().endsWith("MBean")) intf = i;
         if (intf == null) throw new IllegalArgumentException(impl.getClass().getName() + " has no MBean interface");
         ManagementFactory.getPlatformMBeanServer().registerMBean(
               new StandardEmitterMBean(impl, intf, collaborator), on);
         collaborator.setObjectName(on);
         return on;
      } catch (Exception e) {
         throw new AdminException(e);
      }
   }

   public void deactivateMBean(ObjectName on) throws AdminException {
      try {
         ManagementFactory.getPlatformMBeanServer().unregisterMBean(on);
      } catch (Exception e) {
         throw new AdminException(e);
      }
   }
}
