// Kotlin's Maven plugin compiles every .kt file of its source roots and has no exclude list. This step writes the
// property kotlin.sources instead (read back by properties-maven-plugin, given to Kotlin's sourceDirs): the .kt and
// .java files of the source roots that pom.xml's exclude list does not name (the .java files only for Kotlin to
// resolve against; javac compiles them). Run as a single-file program:
//   java tools/KotlinSources.java <comma-separated excludes> <out.properties> <source root>...
import java.io.IOException;
import java.io.Writer;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class KotlinSources {
  public static void main(String[] args) throws IOException {
    Path out = Paths.get(args[1]);
    Set<String> excluded = Arrays.stream(args[0].split(",")).map(String::trim).filter(s -> !s.isEmpty())
        .collect(Collectors.toSet());
    List<String> files = new ArrayList<>();
    for (int i = 2; i < args.length; i++) try (Stream<Path> s = Files.walk(Paths.get(args[i]))) {
      Path root = Paths.get(args[i]);
      s.filter(p -> p.toString().endsWith(".kt") || p.toString().endsWith(".java")).sorted()
          .filter(p -> !excluded.contains(root.relativize(p).toString().replace('\\', '/')))
          .forEach(p -> files.add(p.toAbsolutePath().toString()));
    }
    Files.createDirectories(out.getParent());
    Properties p = new Properties();
    p.setProperty("kotlin.sources", String.join(",", files));
    try (Writer w = Files.newBufferedWriter(out)) { p.store(w, null); }
  }
}
