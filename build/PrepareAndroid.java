// Build step run by exec-maven-plugin in generate-sources (JDK only): puts the classes of the AARs listed in
// target/aars.txt on the class path, rewrites their resources for Debian's aapt, builds a stub of the framework
// resources newer than framework-res.apk, runs aapt (R classes and the resource apk that Robolectric reads) and
// writes one R class per library package.
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class PrepareAndroid {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath().normalize();
        target = base.resolve("target");
        Path frameworkRes = Paths.get(args[1]);
        Pattern line = Pattern.compile("^\\s*([^:\\s]+):([^:]+):aar:([^:]+):(\\w+):(/\\S+\\.aar)");
        List<Path> resDirs = new ArrayList<>();
        Map<String, List<Path>> symbolsByPackage = new TreeMap<>();
        Map<String, String> macros = new HashMap<>();
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        List<String[]> aars = new ArrayList<>();
        for (String s : Files.readAllLines(target.resolve("aars.txt"))) {
            Matcher m = line.matcher(s);
            if (m.find()) aars.add(new String[]{m.group(1) + "_" + m.group(2), m.group(4), m.group(5)});
        }
        aars.sort(Comparator.comparingInt(a -> order(a[0])));
        for (String[] aar : aars) {
            Path dir = target.resolve("aar").resolve(aar[0]);
            unzip(Paths.get(aar[2]), dir, null);
            Path out = aar[1].equals("test") ? testClasses : classes;
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), out, "META-INF/");
            if (Files.isDirectory(dir.resolve("libs")))
                try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                    for (Path jar : libs) unzip(jar, out, "META-INF/");
                }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && !aar[1].equals("test")) {
                collectMacros(res, macros);
                resDirs.add(res);
            }
            if (Files.exists(dir.resolve("R.txt")) && !aar[1].equals("test")) {
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                Matcher p = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (p.find()) symbolsByPackage.computeIfAbsent(p.group(1), k -> new ArrayList<>()).add(dir.resolve("R.txt"));
            }
        }
        for (Path res : resDirs) rewrite(res, macros);

        Path stub = frameworkStub(frameworkRes);
        Path gen = target.resolve("generated-sources/aapt"), android = target.resolve("android");
        Files.createDirectories(gen);
        Files.createDirectories(android);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(), "-I", stub.toString(),
                "-J", gen.toString(), "-F", android.resolve("resources.ap_").toString(),
                "--output-text-symbols", android.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        run(cmd);

        Map<String, String> merged = new HashMap<>();
        for (String s : Files.readAllLines(android.resolve("R.txt"))) {
            String[] f = s.split(" ", 4);
            merged.put(f[1] + " " + f[2], s);
        }
        String appPackage = packageOf(Files.readString(base.resolve("src/main/AndroidManifest.xml")));
        for (Map.Entry<String, List<Path>> e : symbolsByPackage.entrySet())
            if (!e.getKey().equals(appPackage)) writeR(e.getKey(), e.getValue(), merged, gen);
        moduleRClasses(merged, gen);

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    // material's resources take precedence over appcompat's, as a Gradle merge would order them
    static int order(String name) {
        if (name.startsWith("com.google.android.material")) return 0;
        if (name.startsWith("androidx.preference")) return 1;
        if (name.startsWith("androidx.appcompat")) return 2;
        return 3;
    }

    static String packageOf(String manifest) {
        Matcher p = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        return p.find() ? p.group(1) : "";
    }

    static void unzip(Path zip, Path out, String skip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (skip != null && e.getName().startsWith(skip)) || e.getName().endsWith("module-info.class")) continue;
                Path p = out.resolve(e.getName()).normalize();
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        for (Path f : xmlFiles(res)) {
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
    }

    // aapt1 reads neither <id>, <macro>, formats on android: attributes in styleables, percent dimens nor @id/ in layouts
    static void rewrite(Path res, Map<String, String> macros) throws IOException {
        for (Path f : xmlFiles(res)) {
            String s = Files.readString(f), t = s;
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            t = MACRO.matcher(t).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey(), e.getValue());
            t = t.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            t = t.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
            t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            if (f.getParent().getFileName().toString().startsWith("layout")) t = t.replace("\"@id/", "\"@+id/");
            if (!t.equals(s)) Files.writeString(f, t);
        }
    }

    static List<Path> xmlFiles(Path res) throws IOException {
        try (var walk = Files.walk(res)) {
            return walk.filter(p -> p.toString().endsWith(".xml")).toList();
        }
    }

    // declares, with the ids of android-all's android.R, each public framework resource that framework-res.apk lacks
    static Path frameworkStub(Path frameworkRes) throws Exception {
        Set<String> known = new HashSet<>();
        Matcher m = Pattern.compile("spec resource 0x\\w+ android:(\\w+/[\\w.]+): flags=0x40000000")
                .matcher(new String(run(List.of("aapt", "dump", "resources", frameworkRes.toString()))));
        while (m.find()) known.add(m.group(1));
        String jar = "";
        for (String s : Files.readAllLines(target.resolve("android-all.txt")))
            if (s.contains(".jar")) jar = s.substring(s.indexOf('/'), s.indexOf(".jar") + 4);
        StringBuilder values = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        try (URLClassLoader loader = new URLClassLoader(new URL[]{Paths.get(jar).toUri().toURL()}, null)) {
            for (String type : List.of("attr", "id", "color", "dimen", "string", "integer", "bool", "drawable", "fraction", "array", "style")) {
                Field[] fields = loader.loadClass("android.R$" + type).getFields();
                Map<Integer, Integer> typeCodes = new HashMap<>();
                for (Field f : fields) if (f.getType() == int.class) typeCodes.merge(f.getInt(null) >> 16, 1, Integer::sum);
                if (typeCodes.isEmpty()) continue;
                int typeCode = Collections.max(typeCodes.entrySet(), Map.Entry.comparingByValue()).getKey();
                for (Field f : fields) {
                    String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                    if (f.getType() != int.class || known.contains(type + "/" + name) || f.getInt(null) >> 16 != typeCode) continue;
                    pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, f.getInt(null)));
                    values.append(switch (type) {
                        case "attr" -> "<attr name=\"" + name + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>";
                        case "id" -> "<item type=\"id\" name=\"" + name + "\"/>";
                        case "color", "drawable" -> "<" + type + " name=\"" + name + "\">#00000000</" + type + ">";
                        case "dimen" -> "<dimen name=\"" + name + "\">0dp</dimen>";
                        case "string" -> "<string name=\"" + name + "\">" + name + "</string>";
                        case "integer" -> "<integer name=\"" + name + "\">0</integer>";
                        case "bool" -> "<bool name=\"" + name + "\">false</bool>";
                        case "fraction" -> "<item type=\"fraction\" name=\"" + name + "\">0%</item>";
                        case "array" -> "<array name=\"" + name + "\"/>";
                        default -> "<style name=\"" + name + "\" parent=\"\"/>";
                    }).append('\n');
                }
            }
        }
        Path dir = target.resolve("framework-stub");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/values.xml"), values + "</resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), pub + "</resources>\n");
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = dir.resolve("framework-stub.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    // the R$raw.java files of the first commit are the R classes of the app's modules: make them from the merged ids
    static void moduleRClasses(Map<String, String> merged, Path gen) throws IOException {
        try (var walk = Files.walk(base.resolve("src/main/java"))) {
            for (Path f : walk.filter(p -> p.getFileName().toString().equals("R$raw.java")).toList()) {
                String src = Files.readString(f), pkg = src.replaceAll("(?s).*?package ([\\w.]+);.*", "$1");
                Path symbols = target.resolve("android/R-" + pkg + ".txt");
                StringBuilder txt = new StringBuilder();
                Matcher m = Pattern.compile("int (\\w+) =").matcher(src);
                while (m.find()) txt.append("int raw ").append(m.group(1)).append(" 0\n");
                Files.writeString(symbols, txt);
                writeR(pkg, List.of(symbols), merged, gen);
            }
        }
    }

    static void writeR(String pkg, List<Path> symbolFiles, Map<String, String> merged, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        Set<String> seen = new HashSet<>();
        for (Path symbols : symbolFiles)
            for (String s : Files.readAllLines(symbols)) {
                String[] f = s.split(" ", 4);
                if (f.length < 4 || !seen.add(f[1] + " " + f[2])) continue;
                String[] value = merged.getOrDefault(f[1] + " " + f[2], "").split(" ", 4);
                if (value.length < 4) continue;
                types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static ").append(value[0])
                        .append(' ').append(value[2]).append(" = ").append(value[3]).append(";\n");
            }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            java.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.append("}\n"));
    }

    static byte[] run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            System.out.write(out);
            throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
        }
        return out;
    }
}
