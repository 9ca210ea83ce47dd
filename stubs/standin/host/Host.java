// Stand-in for the application-server host: the host program. It creates the Derby repository
// (from the shipped DDL when the database has no tables), binds the JNDI names the component looks
// up, starts a JMX RMI connector on 127.0.0.1, reads the kept state of the outside servers'
// stand-ins (HostState), registers the cube-server stand-in MBean, loads the runtime component
// LifecycleServicesStartup and the application-management stand-in, and stops them again at
// shutdown.
// Settings (system properties): host.jmxPort (9809), host.derbyUrl (jdbc:derby:monitorDB;create=true).
package standin.host;

import com.ibm.wbimonitor.lifecycle.LifecycleServicesStartup;
import com.ibm.ws.exception.ComponentDisabledException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.naming.Context;
import javax.sql.DataSource;

/**
 * Static fields hold what start() brought up, so that shutdown() can release it whether it is run
 * from main's failure path or from the shutdown hook. It releases the component first and the
 * Derby database last, nulling each field after its part, so a repeated call skips the parts
 * already released.
 */
public class Host {

   private static final String className = Host.class.getName();
   private static final Logger log = Logger.getLogger(className);

   static final String DDL = "com/ibm/wbimonitor/repository/repository.ddl";
   static final String CUBE_SERVER = "WebSphere:type=AlphabloxConfig,name=AlphabloxConfig";

   private static Registry registry;
   private static JMXConnectorServer connectorServer;
   private static HostWorkManager workManager;
   private static LifecycleServicesStartup component;
   private static String derbyUrl;

   public static void main(String[] args) throws Exception {
      Runtime.getRuntime().addShutdownHook(new Thread(Host::shutdown, "host-shutdown"));
      try {
         start();
      } catch (Throwable t) {
         shutdown();
         throw t;
      }
      Thread.currentThread().join();
   }

   /** Starts the whole host in this JVM; returns once the component is started. */
   public static synchronized void start() throws Exception {
      int port = Integer.getInteger("host.jmxPort", 9809);
      derbyUrl = System.getProperty("host.derbyUrl", "jdbc:derby:monitorDB;create=true");
      System.setProperty("java.rmi.server.hostname", "127.0.0.1");
      System.setProperty(Context.INITIAL_CONTEXT_FACTORY, HostContextFactory.class.getName());

      DataSource dataSource = new DerbyDataSource(derbyUrl);
      createRepository(dataSource);
      workManager = new HostWorkManager();
      HostContextFactory.bind("jdbc/wbm/MonitorAdminDatabase", dataSource);
      HostContextFactory.bind("wm/wbm/Lifecycle", workManager);

      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getByName("127.0.0.1"));
      registry = LocateRegistry.createRegistry(port, null, loopback);
      connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
            new JMXServiceURL("service:jmx:rmi://127.0.0.1:" + port + "/jndi/rmi://127.0.0.1:" + port + "/jmxrmi"),
            Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback), mbs);
      connectorServer.start();

      HostState.load();
      mbs.registerMBean(new StandardMBean(new CubeServer(), CubeServerMBean.class), new ObjectName(CUBE_SERVER));

      // installed applications are known before the component starts (its stop-request scan)
      ApplicationManagement.activate();
      component = new LifecycleServicesStartup();
      try {
         component.initialize(null);
         component.start();
      } catch (ComponentDisabledException e) {
         if (log.isLoggable(Level.WARNING)) log.logp(Level.WARNING, className, "start()",
               "component LifecycleServicesStartup disabled: " + e.getMessage());
         component = null;
      }
      System.out.println("host ready on 127.0.0.1:" + port);
   }

   /** Stops what start() started; may be called more than once. */
   public static synchronized void shutdown() {
      try {
         if (component != null) {
            component.stop();
            component.destroy();
            component = null;
         }
         if (workManager != null) workManager.shutdown();
         workManager = null;
         MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
         if (mbs.isRegistered(new ObjectName(CUBE_SERVER))) mbs.unregisterMBean(new ObjectName(CUBE_SERVER));
         if (connectorServer != null) connectorServer.stop();
         connectorServer = null;
         if (registry != null) UnicastRemoteObject.unexportObject(registry, true);
         registry = null;
         if (derbyUrl != null) shutdownDerby(derbyUrl);
         derbyUrl = null;
         System.out.println("host stopped");
      } catch (Exception e) {
         log.logp(Level.WARNING, className, "shutdown()", "shutdown failed", e);
      }
   }

   /** Runs the repository DDL when the database has no tables yet. */
   static void createRepository(DataSource dataSource) throws Exception {
      try (Connection c = dataSource.getConnection()) {
         try (ResultSet rs = c.getMetaData().getTables(null, null, null, new String[] { "TABLE" })) {
            if (rs.next()) return;
         }
         InputStream in = Host.class.getClassLoader().getResourceAsStream(DDL);
         if (in == null) throw new IllegalStateException("resource " + DDL + " not found");
         try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
               Statement s = c.createStatement()) {
            StringBuilder sql = new StringBuilder();
            for (String line; (line = r.readLine()) != null;) {
               String t = line.trim();
               if (t.isEmpty() || t.startsWith("--")) continue;
               sql.append(line).append('\n');
               if (t.endsWith(";")) {
                  s.execute(sql.substring(0, sql.lastIndexOf(";")));
                  sql.setLength(0);
               }
            }
         }
         if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, "createRepository(DataSource)",
               "repository created from " + DDL);
      }
   }

   private static void shutdownDerby(String url) {
      int attrs = url.indexOf(';');
      try {
         DriverManager.getConnection((attrs < 0 ? url : url.substring(0, attrs)) + ";shutdown=true").close();
      } catch (SQLException e) {
         // Derby reports a completed shutdown as an SQLException (state 08006)
         if (!"08006".equals(e.getSQLState())) log.logp(Level.WARNING, className, "shutdownDerby(String)", url, e);
      }
   }

   /** The repository DataSource: connections from DriverManager with host.derbyUrl. */
   static class DerbyDataSource implements DataSource {
      private final String url;
      private PrintWriter logWriter;
      private int loginTimeout;

      DerbyDataSource(String url) {
         this.url = url;
      }

      public Connection getConnection() throws SQLException {
         return DriverManager.getConnection(url);
      }

      public Connection getConnection(String user, String password) throws SQLException {
         return DriverManager.getConnection(url, user, password);
      }

      public PrintWriter getLogWriter() {
         return logWriter;
      }

      /**
       * The writer is only kept and handed back by getLogWriter; nothing here ever writes to it,
       * whereas a DataSource is meant to send its log output to this writer.
       */
      public void setLogWriter(PrintWriter out) {
         logWriter = out;
      }

      /**
       * The timeout is only stored: getConnection goes straight to DriverManager and never applies
       * it, whereas a DataSource is meant to wait at most this many seconds when connecting.
       */
      public void setLoginTimeout(int seconds) {
         loginTimeout = seconds;
      }

      public int getLoginTimeout() {
         return loginTimeout;
      }

      public Logger getParentLogger() {
         return Logger.getLogger("standin.host");
      }

      public <T> T unwrap(Class<T> iface) throws SQLException {
         if (iface.isInstance(this)) return iface.cast(this);
         throw new SQLException("not a wrapper for " + iface.getName());
      }

      public boolean isWrapperFor(Class<?> iface) {
         return iface.isInstance(this);
      }
   }
}
