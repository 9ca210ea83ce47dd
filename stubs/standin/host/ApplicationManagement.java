/*
 * Stand-in host: its application management. It installs, uninstalls and updates applications
 * (EARs) and runs the deployment extensions of the registered task provider (the component's
 * LifecycleAppTaskProvider) in the order the host's deployment framework runs them:
 *
 *   install    client (install-wizard) tasks: createTask, prepareTask, the given options into row 1
 *              of the task table, validate (errors refuse the install), completeTask; then the
 *              server install tasks (the host's own last step keeps the application as installed
 *              and starts it); then the app-added node-sync tasks.
 *   uninstall  server uninstall tasks (the host's own last step stops and forgets the
 *              application); then the app-removed node-sync tasks.
 *   update     replaces the EAR, then runs the app-modified node-sync tasks.
 *
 * A started application is registered as WebSphere:type=Application,name=<app> in the platform
 * MBeanServer. Each installed application's EAR copy (<app>.ear) and install options (<app>.options,
 * the serialized Hashtable) are kept in the folder host.appsDir (default installedApps, relative to
 * the working directory), written at install and update and removed at uninstall; a new instance
 * reads them back as installed and activate() starts them, running no task.
 *
 * Options of installApplication: either the path of a properties file, or an inline list
 * "key=value;key=value". A key that is a column name of an offered client task (for example
 * LifecycleClientDatabaseTask.CreateSchema or LifecycleClientCEITask.DistributionMode) sets that
 * column in row 1 of the task's table, over the default prepareTask put there; the value is
 * written as the task expects it (yes/no answers in the words of the message bundle). Every other
 * key becomes an application option; zeroBinaryCopy, zeroEarCopy and useMetadataFromBinaries are
 * taken as Booleans, anything else as a String (e.g. contenttype=app). Empty means no options.
 *
 * The admin command line reaches it as `invoke AppManagement installApplication <ear> <app>
 * <options>`, `invoke AppManagement uninstallApplication <app>`, `invoke AppManagement
 * updateApplication <app> <ear>`, and start/stopApplication <app>. A failure is thrown as a plain
 * Exception whose message holds the failed task's messages and causes.
 */
package standin.host;

import com.ibm.etools.commonarchive.EARFile;
import com.ibm.wbimonitor.lifecycle.LifecycleAppTaskProvider;
import com.ibm.websphere.management.application.InstallScheduler;
import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentInfo;
import com.ibm.websphere.management.application.client.AppDeploymentTask;
import com.ibm.websphere.management.application.client.AppDeploymentTaskInfo;
import com.ibm.websphere.management.application.sync.AbstractAppSyncTask;
import com.ibm.websphere.management.application.sync.AppData;
import com.ibm.websphere.management.application.task.AbstractTask;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class ApplicationManagement implements ApplicationManagementMBean
{
	private static final String className = ApplicationManagement.class.getName();
	private static final Logger log = Logger.getLogger(className);

	/** Stands for the host's own last step of an install or uninstall in the server task list. */
	private static final String HOST_STEP = className + ".hostStep";
	private static final List<String> FLAGS = Arrays.asList("zeroBinaryCopy", "zeroEarCopy", "useMetadataFromBinaries");

	private static volatile ApplicationManagement instance;

	private final LifecycleAppTaskProvider provider;
	private final Map<String, App> apps = new ConcurrentHashMap<String, App>();
	private final Object deployLock = new Object();
	private final Path dir = HostState.dir();

	/** Keeps the applications saved in host.appsDir as installed. */
	private ApplicationManagement(LifecycleAppTaskProvider provider) throws Exception
	{
		this.provider = provider;
		if (!Files.isDirectory(dir)) return;
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.options"))
		{
			for (Path file : files)
			{
				String name = file.getFileName().toString().replaceFirst("\\.options$", "");
				String ear = dir.resolve(name + ".ear").toString();
				App app = new App(name, ear, new EARFile(ear));
				try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file)))
				{
					app.options.putAll((Hashtable) in.readObject());
				}
				apps.put(name, app);
			}
		}
	}

	/** Registers the component's task provider and this MBean (once) and starts the applications kept in host.appsDir. */
	public static synchronized void activate() throws Exception
	{
		if (instance != null) return;
		ApplicationManagement am = new ApplicationManagement(new LifecycleAppTaskProvider());
		for (String name : am.apps.keySet()) am.startApplication(name);
		ManagementFactory.getPlatformMBeanServer().registerMBean(am, new ObjectName("WebSphere:type=AppManagement,name=AppManagement"));
		instance = am;
	}

	/** The install options of an installed application, or null (read by the config service stand-in). */
	public static Hashtable getInstallOptions(String appName)
	{
		ApplicationManagement am = instance;
		App app = am == null ? null : am.apps.get(appName);
		return app == null ? null : app.options;
	}

	public void installApplication(String earPath, String appName, String options) throws Exception
	{
		deploy("installApplication", () ->
		{
			if (apps.containsKey(appName)) throw new Exception("Application " + appName + " is already installed.");
			App app = new App(appName, earPath, new EARFile(earPath));
			Map<String, String> given = parseOptions(options);

			Info adi = new Info(app.ear, new Hashtable());
			Vector clientTasks = new Vector();
			provider.provideClientDeploymentTasks(clientTasks, adi, adi.options);
			List<String> errors = new ArrayList<String>();
			for (Object o : clientTasks)
			{
				AppDeploymentTaskInfo info = (AppDeploymentTaskInfo) o;
				AppDeploymentTask task = info.getHelper().createTask(new AppDeploymentController(), info.getName());
				if (task == null) throw new Exception("Client task " + info.getName() + " could not be created.");
				info.getHelper().prepareTask(adi, task);
				log.info(info.getMessages().getGoalTitle(info.getName()) + ": " + info.getMessages().getGoalMessage(info.getName()));
				String[][] data = task.getTaskData();
				for (int i = 0; i < data[0].length; i++)
				{
					String value = given.remove(data[0][i]);
					if (value != null) data[1][i] = value;
				}
				task.setTaskData(data);
				String[] messages = task.validate();
				if (messages != null) errors.addAll(Arrays.asList(messages));
				else info.getHelper().completeTask(adi, task);
			}
			if (!errors.isEmpty()) throw new Exception("Install of " + appName + " refused: " + String.join(" ", errors));
			app.options.putAll(adi.options);
			for (Map.Entry<String, String> e : given.entrySet())
			{
				app.options.put(e.getKey(), FLAGS.contains(e.getKey()) ? (Object) Boolean.valueOf(e.getValue()) : e.getValue());
			}

			Sched sched = new Sched(app);
			runServerTasks(sched, tasks -> provider.provideServerInstallExtensions(tasks, sched), () ->
			{
				apps.put(appName, app);
				save(app);
				startApplication(appName);
			});
			log.info("Application " + appName + " installed from " + earPath + ".");
			runSyncTasks(app, provider::provideAppAddedSyncTasks);
		});
	}

	public void uninstallApplication(String appName) throws Exception
	{
		deploy("uninstallApplication", () ->
		{
			App app = installed(appName);
			Sched sched = new Sched(app);
			runServerTasks(sched, tasks -> provider.provideServerUninstallExtensions(tasks, sched), () ->
			{
				stopApplication(appName);
				apps.remove(appName);
				Files.deleteIfExists(dir.resolve(appName + ".ear"));
				Files.deleteIfExists(dir.resolve(appName + ".options"));
			});
			log.info("Application " + appName + " uninstalled.");
			runSyncTasks(app, provider::provideAppRemovedSyncTasks);
		});
	}

	public void updateApplication(String appName, String earPath) throws Exception
	{
		deploy("updateApplication", () ->
		{
			App app = installed(appName);
			app.ear = new EARFile(earPath);
			app.earPath = earPath;
			save(app);
			log.info("Application " + appName + " updated from " + earPath + ".");
			runSyncTasks(app, provider::provideAppModifiedSyncTasks);
		});
	}

	/** Runs one deployment operation at a time; a failure is thrown as a plain Exception with its messages. */
	private void deploy(String operation, Step step) throws Exception
	{
		synchronized (deployLock)
		{
			try
			{
				step.run();
			}
			catch (Exception e)
			{
				throw failure(operation, e);
			}
		}
	}

	/** True when the application was stopped and is now started. */
	public boolean startApplication(String appName) throws Exception
	{
		App app = installed(appName);
		try
		{
			ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(app, ApplicationMBean.class), app.objectName());
			log.info("Application " + appName + " started.");
			return true;
		}
		catch (InstanceAlreadyExistsException e)
		{
			return false;
		}
	}

	/** True when the application was started and is now stopped. */
	public boolean stopApplication(String appName) throws Exception
	{
		App app = installed(appName);
		try
		{
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(app.objectName());
			log.info("Application " + appName + " stopped.");
			return true;
		}
		catch (InstanceNotFoundException e)
		{
			return false;
		}
	}

	public boolean checkIfAppExists(String appName)
	{
		return apps.containsKey(appName);
	}

	/** The EAR entry's contents, or null when the application's EAR does not hold it. */
	public byte[] getApplicationContents(String appName, String uri) throws Exception
	{
		org.eclipse.jst.j2ee.commonarchivecore.internal.File file = installed(appName).ear.getFile(uri);
		return file == null || file.isDirectoryEntry() ? null : file.getInputStream().readAllBytes();
	}

	private App installed(String appName) throws Exception
	{
		App app = apps.get(appName);
		if (app == null) throw new Exception("Application " + appName + " is not installed.");
		return app;
	}

	/** Keeps the application's EAR copy and install options in host.appsDir. */
	private void save(App app) throws Exception
	{
		Files.createDirectories(dir);
		Files.copy(Paths.get(app.earPath), dir.resolve(app.name + ".ear"), StandardCopyOption.REPLACE_EXISTING);
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(dir.resolve(app.name + ".options"))))
		{
			out.writeObject(app.options);
		}
	}

	/** Runs a server install/uninstall task by class name; false or an exception fails the operation. */
	private void runTask(String name, Sched sched) throws Exception
	{
		AbstractTask task = (AbstractTask) Class.forName(name, true, provider.getClass().getClassLoader()).getDeclaredConstructor().newInstance();
		task.setScheduler(sched);
		Exception cause = null;
		try
		{
			if (task.performTask()) return;
		}
		catch (Exception e)
		{
			cause = e;
		}
		String text = "Task " + name + " failed for application " + sched.getAppName() + ". " + String.join(" ", sched.failures);
		throw new Exception(cause == null ? text : text + " " + describe(cause));
	}

	/** Runs the provider's server tasks in list order, the host's own step where HOST_STEP stands. */
	private void runServerTasks(Sched sched, TaskList provided, Step hostStep) throws Exception
	{
		Vector names = new Vector();
		names.add(HOST_STEP);
		provided.fill(names);
		for (Object name : names)
		{
			if (HOST_STEP.equals(name)) hostStep.run();
			else runTask((String) name, sched);
		}
	}

	private void runSyncTasks(App app, TaskList provided) throws Exception
	{
		Vector names = new Vector();
		provided.fill(names);
		for (Object name : names)
		{
			AbstractAppSyncTask task = (AbstractAppSyncTask) Class.forName((String) name, true, provider.getClass().getClassLoader()).getDeclaredConstructor().newInstance();
			if (!task.performTask(new AppData(app.name), null, app.options)) throw new Exception("Node-sync task " + name + " failed for application " + app.name + ".");
		}
	}

	private static Map<String, String> parseOptions(String options) throws Exception
	{
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (options == null || options.isBlank()) return result;
		if (Files.isRegularFile(Paths.get(options)))
		{
			Properties p = new Properties();
			try (Reader r = Files.newBufferedReader(Paths.get(options)))
			{
				p.load(r);
			}
			for (String key : p.stringPropertyNames()) result.put(key.trim(), p.getProperty(key).trim());
			return result;
		}
		for (String part : options.split(";"))
		{
			if (part.isBlank()) continue;
			int eq = part.indexOf('=');
			if (eq < 0) throw new Exception("Option \"" + part + "\" has no '='.");
			result.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
		}
		return result;
	}

	private static Exception failure(String operation, Exception e)
	{
		String text = describe(e);
		log.logp(Level.SEVERE, className, operation, text);
		if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className, operation, "", e);
		return new Exception(text);
	}

	/** The messages of an exception and its causes, each once. */
	private static String describe(Throwable t)
	{
		StringBuilder text = new StringBuilder();
		for (; t != null; t = t.getCause())
		{
			String m = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
			if (text.indexOf(m) < 0) text.append(text.length() == 0 ? "" : " Cause: ").append(m);
		}
		return text.toString();
	}

	private interface Step
	{
		void run() throws Exception;
	}

	/** A task provider's call that adds task class names to the list. */
	private interface TaskList
	{
		void fill(Vector names) throws Exception;
	}

	/** What the MBean of a started application shows. */
	public interface ApplicationMBean
	{
		String getName();
	}

	private static final class App implements ApplicationMBean
	{
		final String name;
		final Hashtable options = new Hashtable();
		volatile String earPath;
		volatile EARFile ear;

		App(String name, String earPath, EARFile ear)
		{
			this.name = name;
			this.earPath = earPath;
			this.ear = ear;
		}

		public String getName()
		{
			return name;
		}

		ObjectName objectName() throws Exception
		{
			return new ObjectName("WebSphere:type=Application,name=" + name);
		}
	}

	/** The application being installed, as the client tasks see it. */
	private static final class Info implements AppDeploymentInfo
	{
		private final EARFile ear;
		private Hashtable options;

		Info(EARFile ear, Hashtable options)
		{
			this.ear = ear;
			this.options = options;
		}

		public boolean containsURI(String moduleUri, String uri)
		{
			return ear.containsFile(uri);
		}

		public InputStream getInputStream(String moduleUri, String uri)
		{
			org.eclipse.jst.j2ee.commonarchivecore.internal.File file = ear.getFile(uri);
			return file == null ? null : file.getInputStream();
		}

		public Hashtable getAppOptions()
		{
			return options;
		}

		public void setAppOptions(Hashtable options)
		{
			this.options = options;
		}
	}

	/** The scheduler of an install or uninstall: progress events go to the host's log. */
	private static final class Sched implements InstallScheduler
	{
		private final App app;
		final List<String> failures = new ArrayList<String>();

		Sched(App app)
		{
			this.app = app;
		}

		public EARFile getEarFile(boolean expanded, boolean readOnly)
		{
			return app.ear;
		}

		public String getAppName()
		{
			return app.name;
		}

		public Hashtable getProperties()
		{
			return app.options;
		}

		public void propagateTaskEvent(javax.management.Notification event)
		{
			log.info(app.name + ": " + event.getType() + ": " + event.getMessage());
			if ("Failed".equals(event.getType())) failures.add(event.getMessage());
		}

		public WorkSpace getWorkSpace()
		{
			return () -> System.getProperty("host.user", "admin");
		}
	}
}
