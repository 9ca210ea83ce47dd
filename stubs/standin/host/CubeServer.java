// Stand-in for an outside part: the cube server's configuration MBean. It keeps the cubes it is
// told to create, start and delete in memory and refuses (result code -1) to create a cube that
// exists or to start or delete one that does not. Its attribute Cubes lists the cube names and
// whether each is started (for the admin command line).
package standin.host;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CubeServer implements CubeServerMBean {

   private static final String className = CubeServer.class.getName();
   private static final Logger log = Logger.getLogger(className);

   /** cube name -> its definition */
   private final Map<String, Map<Object, Object>> cubes = new LinkedHashMap<>();
   private final Set<String> started = new HashSet<>();

   @SuppressWarnings({ "rawtypes", "unchecked" })
   public synchronized LifecycleResultsBean createCube(String cubeName, Map cubeDefinition) {
      if (cubeName == null) return refuse("cube definition without a name");
      if (cubes.containsKey(cubeName)) return refuse("cube " + cubeName + " exists already");
      cubes.put(cubeName, new HashMap<Object, Object>(cubeDefinition == null ? Map.of() : cubeDefinition));
      return done("cube " + cubeName + " created");
   }

   public synchronized LifecycleResultsBean startCube(String cubeName) {
      if (!cubes.containsKey(cubeName)) return refuse("cube " + cubeName + " does not exist");
      started.add(cubeName);
      return done("cube " + cubeName + " started");
   }

   public synchronized LifecycleResultsBean deleteCube(String cubeName) {
      if (cubes.remove(cubeName) == null) return refuse("cube " + cubeName + " does not exist");
      started.remove(cubeName);
      return done("cube " + cubeName + " deleted");
   }

   /** cube name -> started */
   public synchronized Map<String, Boolean> getCubes() {
      Map<String, Boolean> result = new TreeMap<>();
      for (String cube : cubes.keySet()) result.put(cube, started.contains(cube));
      return result;
   }

   private LifecycleResultsBean done(String text) {
      if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, "cube server", text + "; cubes " + cubes.keySet() + ", started " + started);
      return new LifecycleResultsBean(1L, null, new String[] { text });
   }

   private LifecycleResultsBean refuse(String text) {
      if (log.isLoggable(Level.WARNING)) log.logp(Level.WARNING, className, "cube server", text);
      return new LifecycleResultsBean(-1L, new Exception(text), new String[] { text });
   }
}
