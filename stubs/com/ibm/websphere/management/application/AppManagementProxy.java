// Stand-in for the application-server host: client of the host's application management. Both
// the local proxy and the server's JMX proxy call the stand-in host's AppManagement MBean
// (WebSphere:type=AppManagement,name=AppManagement) in the platform MBeanServer of this JVM, so
// they answer for the applications that host installed.
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.exception.AdminException;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;

import javax.management.MBeanException;
import javax.management.ObjectName;

public class AppManagementProxy
{
	private static final AppManagementProxy proxy = new AppManagementProxy();

	public static AppManagementProxy getLocalProxy()
	{
		return proxy;
	}

	public static AppManagementProxy getJMXProxyForServer()
	{
		return proxy;
	}

	public boolean checkIfAppExists(String appName, Hashtable prefs, String workspaceId) throws AdminException
	{
		return (Boolean) invoke("checkIfAppExists", appName);
	}

	/** The EAR entry's contents, or null when the application does not hold it. */
	public byte[] getApplicationContents(String appName, String uri, Hashtable prefs, String workspaceId) throws AdminException
	{
		return (byte[]) invoke("getApplicationContents", appName, uri);
	}

	/** True when the application was stopped and is now started. */
	public Boolean startApplication(String appName, Hashtable prefs, String workspaceId) throws AdminException
	{
		return (Boolean) invoke("startApplication", appName);
	}

	/** True when the application was started and is now stopped. */
	public Boolean stopApplication(String appName, Hashtable prefs, String workspaceId) throws AdminException
	{
		return (Boolean) invoke("stopApplication", appName);
	}

	private static Object invoke(String operation, String... args) throws AdminException
	{
		String[] signature = new String[args.length];
		java.util.Arrays.fill(signature, String.class.getName());
		try
		{
			return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("WebSphere:type=AppManagement,name=AppManagement"), operation, args, signature);
		}
		catch (MBeanException e)
		{
			throw new AdminException(e.getTargetException());
		}
		catch (Exception e)
		{
			throw new AdminException(e);
		}
	}
}
