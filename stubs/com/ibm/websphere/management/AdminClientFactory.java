// Stand-in for the application-server host: opens an AdminClient as a JMX RMI connection to
// service:jmx:rmi:///jndi/rmi://<host>:<port>/jmxrmi; only 127.0.0.1/localhost is reached.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class AdminClientFactory {

   public static AdminClient createAdminClient(Properties props) throws ConnectorException {
      String host = props.getProperty("host", "127.0.0.1");
      String port = props.getProperty("port", System.getProperty("host.jmxPort", "9809"));
      if (!"127.0.0.1".equals(host) && !"localhost".equals(host))
         throw new ConnectorException("only 127.0.0.1 can be reached, not " + host);
      Map<String, Object> env = new HashMap<>();
      if ("true".equals(props.getProperty("securityEnabled")))
         env.put(JMXConnector.CREDENTIALS,
               new String[] { props.getProperty("username"), props.getProperty("password") });
      try {
         JMXConnector connector = JMXConnectorFactory.connect(
               new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi"), env);
         MBeanServerConnection connection = connector.getMBeanServerConnection();
         return () -> connection;
      } catch (Exception e) {
         throw new ConnectorException("cannot connect to " + host + ":" + port + ": " + e, e);
      }
   }
}
