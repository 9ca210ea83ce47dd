// Stand-in for an outside part: the cube server's configuration MBean. It keeps the cubes it is
// told to create, start and delete: their names and whether each is started in the host's kept
// state (HostState "cubes", across a restart), their definitions in memory only. It refuses
// (result code -1) to create a cube that exists or to start or delete one that does not. Its
// attribute Cubes lists the cube names and whether each is started (for the admin command line).
package standin.host;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CubeServer implements CubeServerMBean {

   private static final String className = CubeServer.class.getName();
   private static final Logger log = Logger.getLogger(className);

   /** cube name -> started ("true" or "false") */
   private final Map<String, String> cubes = HostState.get("cubes");
   /** cube name -> its definition */
   private final Map<String, Map<Object, Object>> definitions = new HashMap<>();

   @SuppressWarnings({ "rawtypes", "unchecked" })
   public synchronized LifecycleResultsBean createCube(String cubeName, Map cubeDefinition) {
      if (cubeName == null) return refuse("cube definition without a name");
      if (cubes.containsKey(cubeName)) return refuse("cube " + cubeName + " exists already");
      cubes.put(cubeName, "false");
      definitions.put(cubeName, new HashMap<Object, Object>(cubeDefinition == null ? Map.of() : cubeDefinition));
      return done("cube " + cubeName + " created");
   }

   public synchronized LifecycleResultsBean startCube(String cubeName) {
      if (!cubes.containsKey(cubeName)) return refuse("cube " + cubeName + " does not exist");
      cubes.put(cubeName, "true");
      return done("cube " + cubeName + " started");
   }

   public synchronized LifecycleResultsBean deleteCube(String cubeName) {
      if (cubes.remove(cubeName) == null) return refuse("cube " + cubeName + " does not exist");
      definitions.remove(cubeName);
      return done("cube " + cubeName + " deleted");
   }

   /** cube name -> started */
   public synchronized Map<String, Boolean> getCubes() {
      Map<String, Boolean> result = new TreeMap<>();
      for (Map.Entry<String, String> cube : cubes.entrySet()) result.put(cube.getKey(), Boolean.valueOf(cube.getValue()));
      return result;
   }

   private LifecycleResultsBean done(String text) {
      HostState.save("cubes");
      if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, "cube server", text + "; cubes " + getCubes());
      return new LifecycleResultsBean(1L, null, new String[] { text });
   }

   private LifecycleResultsBean refuse(String text) {
      if (log.isLoggable(Level.WARNING)) log.logp(Level.WARNING, className, "cube server", text);
      return new LifecycleResultsBean(-1L, new Exception(text), new String[] { text });
   }
}
