// Stand-in for the application-server host: the texts of a client task's wizard pages; the
// stand-in host shows a task's goal when it runs the task.
package com.ibm.websphere.management.application.client;

public interface AppDeploymentMessages
{
	String getGoalTitle(String taskName);

	String getGoalMessage(String taskName);
}
