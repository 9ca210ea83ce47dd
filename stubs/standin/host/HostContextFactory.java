// Stand-in for the application-server host: its JNDI naming service. Every InitialContext
// answers lookups from one in-memory table that the stand-in host fills with bind().
package standin.host;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class HostContextFactory implements InitialContextFactory {

   private static final Map<String, Object> bindings = new ConcurrentHashMap<>();

   public static void bind(String name, Object value) {
      bindings.put(name, value);
   }

   /**
    * The environment argument is ignored, and only lookup is served; every other Context method,
    * such as bind or list, throws OperationNotSupportedException here, unlike a host's naming
    * context.
    */
   public Context getInitialContext(Hashtable<?, ?> environment) {
      return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
            (proxy, method, args) -> {
               switch (method.getName()) {
               case "lookup":
                  Object value = bindings.get(args[0].toString());
                  if (value == null) throw new NameNotFoundException(args[0].toString());
                  return value;
               case "close":
                  return null;
               case "hashCode":
                  return System.identityHashCode(proxy);
               case "equals":
                  return proxy == args[0];
               case "toString":
                  return "HostContext" + bindings.keySet();
               default:
                  throw new OperationNotSupportedException(method.getName());
               }
            });
   }
}
