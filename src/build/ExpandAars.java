// Build step: Maven puts no AAR on a class path, so this expands each copied AAR's classes.jar
// (and libs/*.jar) into the class output. Robolectric's own androidx.test AARs go to the test
// output. Usage: ExpandAars <aar dir> <classes dir> <test-classes dir> <dir to create>
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Every path comes from the command line: args[0] holds the copied AARs, args[1] and args[2]
 * receive classes, and args[3] is only created.
 */
public class ExpandAars {
    public static void main(String[] args) throws IOException {
        // The fourth directory is created before anything else, so it exists even when there are
        // no AARs to expand.
        Files.createDirectories(Paths.get(args[3]));
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        // listFiles returns null when args[0] is missing or is not a directory, and then nothing
        // is expanded.
        if (aars == null) return;
        for (File aar : aars) {
            // The AAR's file name picks the target: names starting with androidx.test go to
            // args[2], all others to args[1].
            Path out = Paths.get(aar.getName().startsWith("androidx.test") ? args[2] : args[1]);
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Only the nested jars are expanded; manifests, resources and native libraries
                    // in the AAR are ignored.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
                        unjar(zip.getInputStream(e), out);
                }
            }
        }
    }

    static void unjar(InputStream in, Path out) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                // Only .class entries are written, so resources and META-INF files inside the jars
                // are dropped.
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path p = out.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the output directory, such as ../x.class,
                // are skipped.
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                // Copying from the ZipInputStream reads only the current entry. A later jar
                // overwrites a class of the same name from an earlier one.
                Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
