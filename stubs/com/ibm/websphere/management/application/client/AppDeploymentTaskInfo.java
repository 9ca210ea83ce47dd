// Stand-in for the application-server host: a client task offered to the install wizard (its
// name, the helper that runs it, and its page texts).
package com.ibm.websphere.management.application.client;

public class AppDeploymentTaskInfo
{
	private final String name;
	private final AppDeploymentTaskHelper helper;

	public AppDeploymentTaskInfo(String name, AppDeploymentTaskHelper helper, Object module, AppDeploymentMessages messages)
	{
		this.name = name;
		this.helper = helper;
	}

	public String getName()
	{
		return name;
	}

	public AppDeploymentTaskHelper getHelper()
	{
		return helper;
	}
}
