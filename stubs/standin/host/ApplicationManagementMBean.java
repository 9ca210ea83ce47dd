// Stand-in host: management interface of its application management (see ApplicationManagement),
// registered as WebSphere:type=AppManagement,name=AppManagement.
package standin.host;

public interface ApplicationManagementMBean
{
	void installApplication(String earPath, String appName, String options) throws Exception;

	void uninstallApplication(String appName) throws Exception;

	void updateApplication(String appName, String earPath) throws Exception;

	boolean startApplication(String appName) throws Exception;

	boolean stopApplication(String appName) throws Exception;

	boolean checkIfAppExists(String appName);

	byte[] getApplicationContents(String appName, String uri) throws Exception;
}
