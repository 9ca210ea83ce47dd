// Stand-in for the application-server host: creates a client task, fills its table before the
// user edits it (prepareTask) and turns the edited table into application options (completeTask).
package com.ibm.websphere.management.application.client;

public interface AppDeploymentTaskHelper
{
	AppDeploymentTask createTask(AppDeploymentController controller, String taskName);

	void prepareTask(AppDeploymentInfo adi, AppDeploymentTask task) throws AppDeploymentException;

	void completeTask(AppDeploymentInfo adi, AppDeploymentTask task) throws AppDeploymentException;
}
