// Stand-in for the application-server host: an admin client, here a JMX connection to a host.
package com.ibm.websphere.management;

import javax.management.MBeanServerConnection;

public interface AdminClient {
   MBeanServerConnection getConnection();
}
