// Stand-in for the application-server host: read access to the host's configuration. resolve
// answers the configuration objects of a containment path such as "Server=", "Security=" or
// "Deployment=<app>" (an empty array when there are none); getAttribute reads one attribute of
// such an object. The context (a session) is not used by the stand-in.
package com.ibm.websphere.management.configservice;

import javax.management.ObjectName;

public interface ConfigService
{
	ObjectName[] resolve(Object context, String containmentPath) throws Exception;

	Object getAttribute(Object context, ObjectName configObject, String attributeName) throws Exception;
}
