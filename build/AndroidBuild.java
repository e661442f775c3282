/*
 * Turns the downloaded AARs into build inputs. main walks the main AARs in sorted order. For each
 * one it may substitute a jetified copy, then unpacks its classes, extracts its res/ tree, reads
 * its manifest package and appends an -S overlay to a single aapt command line. Test AARs only add
 * classes. aapt runs once, after the loop, because the loop assembles its arguments and
 * --extra-packages. The Robolectric properties file is written last and names what aapt produced.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by the pom: Maven puts no AAR on a class path, so this jetifies the two
 * support-library AARs, unpacks every AAR's classes into the class folders, and has Debian's aapt
 * make R and the resource package from the app's and the AARs' resources. Last it tells
 * Robolectric where those are. Arguments: project folder, target folder, framework-res.apk.
 */
public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path resources = target.resolve("resources.ap_");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);

        // The list is mutable because the loop appends one -S per AAR that has resources, and
        // --extra-packages is added at the end. -m makes aapt write R.java under package folders
        // inside -J, and --auto-add-overlay lets the AAR folders add resources the app's own res
        // lacks.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString(), "-I", args[2],
                "-J", rDir.toString(), "-F", resources.toString(),
                "--min-sdk-version", "21", "--target-sdk-version", "30"));
        List<String> packages = new ArrayList<>();
        // Sorted input keeps the -S order, the package list and which AAR overwrites a shared
        // class file the same on every run.
        for (File aar : aars(target.resolve("aar/main"))) {
            String name = aar.getName().replace(".aar", "");
            if (name.startsWith("ratingdialog") || name.startsWith("onboarder")) {
                File jetified = target.resolve("aar/jetified/" + aar.getName()).toFile();
                // The jetified copy is cached: once it exists the jetifier is skipped, so a
                // changed source AAR needs that file deleted.
                if (!jetified.exists()) {
                    Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                            false, false, true, false, true, null)
                            .transform2(Collections.singleton(new FileMapping(aar, jetified)), true, false);
                }
                aar = jetified;
            }
            unpackClasses(aar, target.resolve("classes"));
            // Entries keep their res/ prefix, so files land in aar-res/<name>/res/..., the folder
            // that is checked and passed to aapt below.
            Path res = target.resolve("aar-res/" + name);
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    if (entry.getName().startsWith("res/") && !entry.isDirectory()) {
                        copy(zip.getInputStream(entry), res.resolve(entry.getName()));
                    }
                }
                // Each main AAR must have AndroidManifest.xml at its root. Only the first package
                // attribute found is used, and a manifest without one adds no package.
                String aarManifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(),
                        StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(aarManifest);
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
            if (Files.isDirectory(res.resolve("res"))) {
                aapt.addAll(List.of("-S", res.resolve("res").toString()));
            }
        }
        for (File aar : aars(target.resolve("aar/test"))) {
            unpackClasses(aar, target.resolve("test-classes"));
        }
        // --extra-packages makes aapt also emit R in each AAR's package, given colon-joined, e.g.
        // a:b; with no main AARs the value is empty.
        aapt.addAll(List.of("--extra-packages", String.join(":", packages)));

        // Errors share the output stream, and all of it is read before waitFor so a full pipe
        // cannot stall aapt.
        Process process = new ProcessBuilder(aapt).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed:\n" + output);
        }

        // Written under test-classes so it sits on the test class path where Robolectric reads its
        // build configuration; absolute paths keep it valid whatever the tests' working folder.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath()
                + "\nandroid_resource_apk=" + resources.toAbsolutePath()
                + "\nandroid_custom_package=com.zenvivio.gyrofreak\n");
    }

    private static List<File> aars(Path dir) {
        // listFiles gives null for a missing folder, which becomes an empty list so callers' loops
        // do nothing.
        File[] files = dir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(List.of(files));
        Collections.sort(list);
        return list;
    }

    /** Unzips classes.jar and libs/*.jar of an AAR into a class folder. */
    private static void unpackClasses(File aar, Path out) throws IOException {
        // Each nested jar is read as a stream; META-INF entries are skipped so jar manifests and
        // signatures stay out of the class folder, and a later file replaces an earlier one at the
        // same path.
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String n = entry.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        for (ZipEntry e = jar.getNextEntry(); e != null; e = jar.getNextEntry()) {
                            if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) {
                                // Files.copy reads the ZipInputStream only to the end of the
                                // current entry and leaves it open, so getNextEntry can continue.
                                copy(jar, out.resolve(e.getName()));
                            }
                        }
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
