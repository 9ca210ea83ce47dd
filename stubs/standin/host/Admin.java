// Stand-in for the application-server host: its admin command line. It invokes an operation of
// an MBean of the stand-in host over the JMX connector on 127.0.0.1:<host.jmxPort>:
//   invoke <type> <operation> [args...] [--out FILE]
// The MBean is the first WebSphere:type=<type>,*; the operation is chosen by name and argument
// count (getX/isX without arguments reads attribute X). Arguments are converted by the signature: String, int/long/short/boolean (and wrappers),
// String[] and java.util.List comma-separated, byte[] from @file, java.util.Properties from @file
// (a properties file) or k=v;k=v text; "null" gives null; any other
// class (a bean such as LifecycleCEIConfigBean) from comma-separated fields through its public
// constructor with as many parameters.
// A byte[] result, or the stream of a LifecycleResultsBean, is printed as its length or written
// to the --out file.
package standin.host;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;

import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class Admin {

   public static void main(String[] args) {
      List<String> a = new ArrayList<>(Arrays.asList(args));
      String out = null;
      int o = a.indexOf("--out");
      if (o >= 0 && o + 1 < a.size()) {
         out = a.remove(o + 1);
         a.remove(o);
      }
      if (a.size() < 3 || !"invoke".equals(a.get(0))) {
         System.err.println("usage: Admin invoke <type> <operation> [args...] [--out FILE]");
         System.exit(2);
      }
      try {
         System.out.println(invoke(a.get(1), a.get(2), a.subList(3, a.size()), out));
      } catch (Exception e) {
         Throwable t = e;
         while (t.getCause() != null && t instanceof javax.management.JMException) t = t.getCause();
         System.err.println("error: " + t);
         System.exit(1);
      }
   }

   static String invoke(String type, String operation, List<String> args, String out) throws Exception {
      String url = "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + System.getProperty("host.jmxPort", "9809") + "/jmxrmi";
      try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(url))) {
         MBeanServerConnection mbsc = connector.getMBeanServerConnection();
         Set<ObjectName> names = mbsc.queryNames(new ObjectName("WebSphere:type=" + type + ",*"), null);
         if (names.isEmpty()) throw new IllegalArgumentException("no MBean WebSphere:type=" + type);
         ObjectName on = names.iterator().next();
         MBeanInfo info = mbsc.getMBeanInfo(on);
         // a getX()/isX() without parameters is the MBean's attribute X
         if (args.isEmpty() && operation.matches("(get|is)[A-Z].*")) {
            String attribute = operation.substring(operation.startsWith("is") ? 2 : 3);
            for (MBeanAttributeInfo a : info.getAttributes())
               if (a.getName().equals(attribute) && a.isReadable()) return show(mbsc.getAttribute(on, attribute), out);
         }
         List<MBeanOperationInfo> candidates = new ArrayList<>();
         for (MBeanOperationInfo op : info.getOperations())
            if (op.getName().equals(operation) && op.getSignature().length == args.size()) candidates.add(op);
         // an overload with fewer String parameters is tried first ("5" as a long, "@f" as a byte[]);
         // a List ranks after a String unless its argument has a comma ("u1" as a String, "u1,u2" as a List)
         candidates.sort(Comparator.comparingInt(op -> { int n = 0; MBeanParameterInfo[] s = op.getSignature();
               for (int i = 0; i < s.length; i++) n += s[i].getType().equals("java.lang.String") ? 1
                     : s[i].getType().equals("java.util.List") && !args.get(i).contains(",") ? 2 : 0;
               return n; }));
         for (MBeanOperationInfo op : candidates) {
            MBeanParameterInfo[] sig = op.getSignature();
            Object[] values = new Object[sig.length];
            String[] types = new String[sig.length];
            boolean converted = true;
            for (int i = 0; i < sig.length && converted; i++) {
               types[i] = sig[i].getType();
               try {
                  values[i] = convert(args.get(i), types[i]);
               } catch (IllegalArgumentException e) {
                  converted = false;
               }
            }
            if (converted) return show(mbsc.invoke(on, operation, values, types), out);
         }
         throw new IllegalArgumentException("no operation " + operation + " of " + on + " takes "
               + args.size() + " arguments like " + args);
      }
   }

   static Object convert(String arg, String type) throws Exception {
      if ("null".equals(arg)) {
         if (type.indexOf('.') < 0 && !type.startsWith("[")) throw new IllegalArgumentException(type);
         return null;
      }
      switch (type) {
      case "java.lang.String": return arg;
      case "int": case "java.lang.Integer": return Integer.valueOf(arg);
      case "long": case "java.lang.Long": return Long.valueOf(arg);
      case "short": case "java.lang.Short": return Short.valueOf(arg);
      case "boolean": case "java.lang.Boolean":
         if (!arg.equals("true") && !arg.equals("false")) throw new IllegalArgumentException(arg);
         return Boolean.valueOf(arg);
      case "[Ljava.lang.String;": return arg.isEmpty() ? new String[0] : arg.split(",", -1);
      case "java.util.List": return new ArrayList<>(Arrays.asList(arg.isEmpty() ? new String[0] : arg.split(",", -1)));
      case "[B":
         if (!arg.startsWith("@")) throw new IllegalArgumentException(arg);
         return Files.readAllBytes(Path.of(arg.substring(1)));
      case "java.util.Properties":
         java.util.Properties properties = new java.util.Properties();
         if (arg.startsWith("@")) {
            try (java.io.Reader in = Files.newBufferedReader(Path.of(arg.substring(1)), java.nio.charset.StandardCharsets.ISO_8859_1)) { properties.load(in); }
         } else {
            for (String pair : arg.split(";")) if (!pair.isEmpty()) properties.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
         }
         return properties;
      default:
         String[] fields = arg.split(",", -1);
         Class<?> bean;
         try {
            bean = Class.forName(type);
         } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(type);
         }
         for (java.lang.reflect.Constructor<?> c : bean.getConstructors()) {
            if (c.getParameterCount() != fields.length) continue;
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) values[i] = convert(fields[i], c.getParameterTypes()[i].getName());
            return c.newInstance(values);
         }
         throw new IllegalArgumentException(type);
      }
   }

   static String show(Object result, String out) throws Exception {
      if (out != null && result instanceof LifecycleResultsBean && ((LifecycleResultsBean) result).getStream() != null) {
         return show(((LifecycleResultsBean) result).getStream(), out) + "\n" + result;
      }
      if (result instanceof byte[]) {
         byte[] bytes = (byte[]) result;
         if (out == null) return "byte[" + bytes.length + "]";
         Files.write(Path.of(out), bytes);
         return bytes.length + " bytes written to " + out;
      }
      StringBuilder sb = new StringBuilder();
      if (result != null && result.getClass().isArray()) {
         for (int i = 0; i < Array.getLength(result); i++) sb.append(i > 0 ? "\n" : "").append(show(Array.get(result, i), null));
      } else if (result instanceof Collection) {
         for (Object e : (Collection<?>) result) sb.append(sb.length() > 0 ? "\n" : "").append(show(e, null));
      } else if (result instanceof Map) {
         for (Map.Entry<?, ?> e : ((Map<?, ?>) result).entrySet())
            sb.append(sb.length() > 0 ? "\n" : "").append(e.getKey()).append('=').append(show(e.getValue(), null));
      } else {
         sb.append(result);
      }
      return sb.toString();
   }
}
