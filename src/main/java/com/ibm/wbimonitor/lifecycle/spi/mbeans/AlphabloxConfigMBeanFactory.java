package com.ibm.wbimonitor.lifecycle.spi.mbeans;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.ws.ffdc.FFDCFilter;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Finds the configuration MBean of the cube server (any ObjectName with type=AlphabloxConfig) in
 * the local MBean server or through an AdminClient, and returns a proxy to it.
 */
public final class AlphabloxConfigMBeanFactory
{
   private static final String className = AlphabloxConfigMBeanFactory.class.getName();

   private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

   private static final String QUERY = "*:type=AlphabloxConfig,*";

   private AlphabloxConfigMBeanFactory()
   {
   }

   /**
    * @return a proxy to the MBean in this process, or null when it is not registered.
    * @throws ConnectorException if the MBean server cannot be queried.
    */
   public static AlphabloxConfigMBean getMBean() throws ConnectorException
   {
      return getMBean(ManagementFactory.getPlatformMBeanServer());
   }

   /**
    * @param adminClient connection to the cube server's process.
    * @return a proxy to the MBean over that connection, or null when it is not registered.
    * @throws ConnectorException if the connection fails.
    */
   public static AlphabloxConfigMBean getMBean( AdminClient adminClient ) throws ConnectorException
   {
      return getMBean(adminClient.getConnection());
   }

   private static AlphabloxConfigMBean getMBean( MBeanServerConnection conn ) throws ConnectorException
   {
      if (log.isLoggable(Level.FINER)) log.entering(className, "getMBean( MBeanServerConnection )", conn);

      AlphabloxConfigMBean result = null;
      try {
         Iterator<ObjectName> names = conn.queryNames(new ObjectName(QUERY), null).iterator();
         if (names.hasNext()) {
            ObjectName name = names.next();
            if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className, "getMBean( MBeanServerConnection )", "name=" + name);
            result = JMX.newMBeanProxy(conn, name, AlphabloxConfigMBean.class);
         }
      } catch (IOException | MalformedObjectNameException e) {
         FFDCFilter.processException(e, className, "101");
         throw new ConnectorException(e.toString(), e);
      }

      if (log.isLoggable(Level.FINER)) log.exiting(className, "getMBean( MBeanServerConnection )", result);
      return result;
   }
}
