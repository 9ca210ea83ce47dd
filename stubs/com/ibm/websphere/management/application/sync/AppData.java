// Stand-in for the application-server host: what a node-sync task is told about the application.
package com.ibm.websphere.management.application.sync;

public class AppData
{
	private final String appName;

	public AppData(String appName)
	{
		this.appName = appName;
	}

	public String getAppName()
	{
		return appName;
	}

	public String toString()
	{
		return "AppData[" + appName + "]";
	}
}
