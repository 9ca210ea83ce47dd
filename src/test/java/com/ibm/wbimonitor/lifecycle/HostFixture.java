package com.ibm.wbimonitor.lifecycle;

import java.net.ServerSocket;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import standin.host.Host;

/**
 * Starts the stand-in host once for all tests of this JVM (on a free port, over an in-memory Derby
 * repository) and invokes MBean operations over its JMX connector, as the admin command line does.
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
