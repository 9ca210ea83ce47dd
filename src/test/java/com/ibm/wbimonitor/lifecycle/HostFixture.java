package com.ibm.wbimonitor.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import standin.host.Host;

/**
 * Starts the stand-in host once for all tests of this JVM (on a free port, over an in-memory Derby
 * repository) and invokes MBean operations over its JMX connector, as the admin command line does;
 * reads and writes its repository database and waits for its queued work.
 */
public final class HostFixture {

    private static MBeanServerConnection connection;

    private HostFixture() {}

    /** Starts the host on first use and returns a JMX connection to it. */
    public static synchronized MBeanServerConnection connection() throws Exception {
        if (connection == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty("host.jmxPort", Integer.toString(port));
            System.setProperty("host.derbyUrl", "jdbc:derby:memory:lifecycleTest;create=true");
            System.setProperty("host.appsDir", java.nio.file.Files.createTempDirectory("installedApps").toString());
            start();
        }
        return connection;
    }

    /** Stops the host and starts it again on the same database and folder, as a restart of the program does. */
    public static synchronized void restart() throws Exception {
        connection();
        Host.shutdown();
        start();
    }

    private static void start() throws Exception {
        Host.start();
        connection = JMXConnectorFactory.connect(new JMXServiceURL(
                "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + System.getProperty("host.jmxPort") + "/jmxrmi")).getMBeanServerConnection();
    }

    /** Invokes the operation of the MBean of this type whose signature fits the arguments. */
    public static Object invoke(String type, String operation, Object... args) throws Exception {
        MBeanServerConnection c = connection();
        ObjectName name = c.queryNames(new ObjectName("WebSphere:type=" + type + ",*"), null).iterator().next();
        for (MBeanOperationInfo op : c.getMBeanInfo(name).getOperations()) {
            MBeanParameterInfo[] params = op.getSignature();
            if (!op.getName().equals(operation) || params.length != args.length) continue;
            String[] signature = new String[params.length];
            boolean fits = true;
            for (int i = 0; i < params.length; i++) {
                signature[i] = params[i].getType();
                fits &= args[i] == null ? !isPrimitive(signature[i]) : typeOf(signature[i]).isInstance(args[i]);
            }
            if (fits) return c.invoke(name, operation, args, signature);
        }
        if (args.length == 0 && operation.matches("(get|is)[A-Z].*")) {
            // a Standard MBean shows getters as attributes
            return c.getAttribute(name, operation.substring(operation.startsWith("is") ? 2 : 3));
        }
        throw new IllegalArgumentException("no operation " + operation + " with " + args.length + " arguments on " + name);
    }

    /** The result of a LifecycleServices operation. */
    public static LifecycleResultsBean result(String operation, Object... args) throws Exception {
        return (LifecycleResultsBean) invoke("LifecycleServices", operation, args);
    }

    /** The result code of a LifecycleServices operation. */
    public static long resultCode(String operation, Object... args) throws Exception {
        return result(operation, args).getResultCode();
    }

    /** The fixture's version as listVersion shows it. */
    public static LifecycleVersionBean version(ModelFixture m) throws Exception {
        return (LifecycleVersionBean) invoke("LifecycleServices", "listVersion", m.modelId, m.version);
    }

    /** Registers a version of the fixture's model with the 12-argument byte[] form, as application <model>App<version>. */
    public static LifecycleResultsBean register(ModelFixture m, long version, byte[] cubeZip, byte[] schemaZip) throws Exception {
        return result("register", m.modelId, version, m.model(), m.modelId + "App" + version, "1.0", null, m.nameMapper(), cubeZip, schemaZip,
                null, null, null);
    }

    /** Registers the fixture's version with its schema zip and confirms its install when asked; both must succeed. */
    public static void register(ModelFixture m, boolean confirm) throws Exception {
        assertEquals(1L, register(m, m.version, null, m.schemaZip()).getResultCode());
        if (confirm) assertEquals(1L, resultCode("confirmInstall", m.modelId, m.version));
    }

    /** A connection to the host's repository database. */
    public static Connection database() throws Exception {
        connection();
        return ((DataSource) new InitialContext().lookup("jdbc/wbm/MonitorAdminDatabase")).getConnection();
    }

    /** Runs an update with its parameters (a Timestamp as UTC); returns the rows it changed. */
    public static int sql(String sql, Object... params) throws Exception {
        try (Connection c = database(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof Timestamp) ps.setTimestamp(i + 1, (Timestamp) params[i], Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                else ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** The first column of the first row of the query, or null. */
    public static String query(String sql, Object... params) throws Exception {
        try (Connection c = database(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** The number of rows in the table. */
    public static int count(String table) throws Exception {
        return Integer.parseInt(query("SELECT COUNT(*) FROM " + table));
    }

    /** Whether the table (SCHEMA.NAME) exists. */
    public static boolean tableExists(String qualifiedName) throws Exception {
        String[] parts = qualifiedName.split("\\.");
        try (Connection c = database(); ResultSet rs = c.getMetaData().getTables(null, parts[0], parts[1], null)) {
            return rs.next();
        }
    }

    /** A condition on the host's state. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits for queued work: polls the condition for up to 20 s. */
    public static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    private static boolean isPrimitive(String type) {
        return !type.contains(".") && !type.startsWith("[");
    }

    private static Class<?> typeOf(String type) throws ClassNotFoundException {
        switch (type) {
            case "int": return Integer.class;
            case "long": return Long.class;
            case "boolean": return Boolean.class;
            case "short": return Short.class;
            default: return Class.forName(type);
        }
    }
}
