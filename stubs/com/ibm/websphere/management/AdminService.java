// Stand-in for the application-server host: the admin service of the running process.
package com.ibm.websphere.management;

import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;

public interface AdminService {
   String getProcessName();

   String getProcessType();

   Set<ObjectName> queryNames(ObjectName name, QueryExp query);
}
