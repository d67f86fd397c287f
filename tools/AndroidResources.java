/*
 * Turns the library archives into inputs the aapt build step can use. Each archive's jars are
 * unpacked into the classes directory, and their class bytes are scanned for references to R
 * classes, which fills R_READ. Its res/ entries are copied into one merged tree, and its manifest
 * package is collected. The aapt command is built only after every archive is read, because its
 * extra-packages list keeps just the packages that are both declared by a manifest and in R_READ.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec) in generate-sources: unpacks the classes of the AARs that
 * maven-dependency-plugin copied to target/aars into target/classes, merges their res/ into
 * target/lib-res (with the few edits that aapt1 needs), and runs Debian's aapt to make the R
 * classes and the resource APK that Robolectric loads.
 * Arguments: target directory, src/main directory, framework-res.apk.
 */
public class AndroidResources {
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Group 1 is the slash path before "/R$", so "a/b/R$id" in class bytes gives "a/b", which is
     * stored as "a.b".
     */
    private static final Pattern R_CLASS = Pattern.compile("([\\w/]+)/R\\$");
    /** Packages whose R classes the libraries' bytecode reads: aapt makes an R class for each. */
    private static final TreeSet<String> R_READ = new TreeSet<>();

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        Path main = Path.of(args[1]);
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path libRes = target.resolve("lib-res");
        // Clearing lib-res first stops files left by an earlier run from being merged again.
        deleteTree(libRes);
        Files.createDirectories(libRes);
        TreeSet<String> packages = new TreeSet<>();

        try (DirectoryStream<Path> aars = Files.newDirectoryStream(target.resolve("aars"), "*.aar")) {
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replace(".aar", "");
                // Stays empty when an archive has no manifest, so no package is added for it.
                String manifest = "";
                try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        String path = e.getName();
                        if (e.isDirectory()) continue;
                        if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                            // The inner stream reads only the current entry, and unpackClasses
                            // never closes it, so the outer archive stays open for the next entry.
                            unpackClasses(zip, classes);
                        } else if (path.equals("AndroidManifest.xml")) {
                            manifest = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                        } else if (path.startsWith("res/")) {
                            // Drops the "res/" prefix so paths sit directly under lib-res.
                            copyResource(zip, libRes, path.substring(4), name);
                        }
                    }
                }
                Matcher m = PACKAGE.matcher(manifest);
                if (m.find()) packages.add(m.group(1));
            }
        }

        Path r = Files.createDirectories(target.resolve("generated-sources/r"));
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--extra-packages", String.join(":", packages.stream().filter(R_READ::contains).toList()),
                "-M", main.resolve("AndroidManifest.xml").toString(),
                "-S", main.resolve("res").toString(), "-S", libRes.toString(),
                "-I", args[2], "-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
        int code = new ProcessBuilder(aapt).inheritIO().start().waitFor();
        if (code != 0) {
            System.err.println("aapt failed: " + String.join(" ", aapt));
        }
        // Exiting with aapt's status makes the Maven step fail whenever aapt fails.
        System.exit(code);
    }

    private static void unpackClasses(InputStream jar, Path classes) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class") || e.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            byte[] bytes = zip.readAllBytes();
            // ISO_8859_1 maps each byte to one char, so the pattern scans raw class bytes without
            // any decoding errors.
            Matcher m = R_CLASS.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
            while (m.find()) R_READ.add(m.group(1).replace('/', '.'));
            Files.write(out, bytes);
        }
    }

    /** Values files of every library share names (values/values.xml), so each gets the library's name. */
    private static void copyResource(InputStream in, Path libRes, String path, String library) throws IOException {
        Path out = libRes.resolve(path);
        if (path.startsWith("values")) {
            // Any values* folder is affected; for library "foo-1.0", values/values.xml becomes
            // values/foo_1_0_values.xml.
            out = out.resolveSibling(library.replaceAll("[^A-Za-z0-9_]", "_") + "_" + out.getFileName());
        }
        Files.createDirectories(out.getParent());
        byte[] bytes = in.readAllBytes();
        if (path.endsWith(".xml")) {
            // Rewrites three library forms for aapt1: bare id elements become id items, format is
            // dropped from android: attrs, and @id/ references become @+id/ so they also declare
            // the id.
            String xml = new String(bytes, StandardCharsets.UTF_8)
                    .replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                    .replace("\"@id/", "\"@+id/");
            bytes = xml.getBytes(StandardCharsets.UTF_8);
        }
        Files.write(out, bytes);
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse path order puts children before their parents, so each directory is empty
            // when it is deleted.
            for (Path p : walk.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
        }
    }
}
