// Stand-in for the application-server host: the state of the outside servers' stand-ins (the cube
// server, the CEI event distribution and the queue bindings), kept beside the installed applications
// in host.appsDir, one properties file <name>.properties each, written when it changes and read
// when the host starts.
package standin.host;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class HostState {

   private static final Map<String, Map<String, String>> states = new ConcurrentHashMap<>();

   private HostState() {}

   /** The folder of the installed applications and of the kept state. */
   static Path dir() {
      return Paths.get(System.getProperty("host.appsDir", "installedApps"));
   }

   /** The state kept under this name; call save(name) after changing it. */
   public static Map<String, String> get(String name) {
      return states.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
   }

   /** Writes the state kept under this name to its file. */
   public static synchronized void save(String name) {
      Properties properties = new Properties();
      properties.putAll(get(name));
      try {
         Files.createDirectories(dir());
         try (Writer out = Files.newBufferedWriter(dir().resolve(name + ".properties"))) {
            properties.store(out, null);
         }
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   /** Reads every kept state from its file, in place of what was held before (at the host's start). */
   static synchronized void load() throws IOException {
      for (Map.Entry<String, Map<String, String>> state : states.entrySet()) state.getValue().clear();
      if (!Files.isDirectory(dir())) return;
      try (DirectoryStream<Path> files = Files.newDirectoryStream(dir(), "*.properties")) {
         for (Path file : files) {
            Properties properties = new Properties();
            try (Reader in = Files.newBufferedReader(file)) {
               properties.load(in);
            }
            Map<String, String> state = get(file.getFileName().toString().replaceFirst("\\.properties$", ""));
            for (String key : properties.stringPropertyNames()) state.put(key, properties.getProperty(key));
         }
      }
   }
}
