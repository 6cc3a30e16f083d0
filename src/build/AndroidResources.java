/*
 * Prepares Android libraries for a build that links resources with aapt instead of aapt2. main
 * parses key=value arguments into the shared map A, explodes the AARs and copies their jars'
 * entries into the class folders. It then rewrites the AARs' resource XML in place, builds a small
 * extra framework package, runs aapt for the app, and writes an R class per library package. The
 * order matters: aapt reads the files fixResources rewrote, and writeLibraryRClasses reads the
 * R.txt that the aapt run leaves in the work folder.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, Java source-file mode) before compilation.
 *
 *  1. explodes every AAR that maven-dependency-plugin copied (main and test scope),
 *  2. unzips their classes.jar and libs/*.jar into target/classes resp. target/test-classes,
 *  3. turns the AARs' aapt2-era resources into input Debian's aapt (v1, API 29 framework) accepts,
 *  4. runs aapt: resource APK for Robolectric + R.java and R.txt for the app package,
 *  5. writes R.java for every AAR package with the symbols of its own R.txt and the final ids.
 *
 * Arguments: key=value (see the pom).
 */
public class AndroidResources {
  /**
   * Filled once by main and read by arg(), so arg() cannot be used before the arguments are
   * parsed.
   */
  static final Map<String, String> A = new HashMap<>();
  static String arg(String k) {
    String v = A.get(k);
    if (v == null) throw new IllegalArgumentException("missing argument " + k);
    return v;
  }

  public static void main(String[] args) throws Exception {
    // Splits at the first '=', so "apk=a=b" gives key apk and value "a=b". A repeated key keeps
    // its last value, and an argument without '=' makes substring throw.
    for (String a : args) { int i = a.indexOf('='); A.put(a.substring(0, i), a.substring(i + 1)); }
    Path work = Paths.get(arg("work"));
    // Starts from an empty work folder so files from an earlier run cannot mix into this one.
    deleteTree(work);
    Files.createDirectories(work);
    Path aars = work.resolve("aars"), testAars = work.resolve("test-aars");
    List<Path> main = explode(Paths.get(arg("aarFiles")), aars);
    List<Path> test = explode(Paths.get(arg("testAarFiles")), testAars);
    int n = 0;
    // Main AARs go to the main class folder and test AARs to the test one; n sums every entry
    // written.
    for (Path p : main) n += unzipJars(p, Paths.get(arg("classes")));
    for (Path p : test) n += unzipJars(p, Paths.get(arg("testClasses")));
    log(main.size() + " main AARs, " + test.size() + " test AARs, " + n + " class files unpacked");

    int maxSdk = Integer.parseInt(arg("maxResSdk"));
    Path appRes = Paths.get(arg("res"));
    List<Path> resDirs = new ArrayList<>();
    // Only main AARs with a res folder are fixed and linked; test AARs contribute classes only.
    for (Path p : main) if (Files.isDirectory(p.resolve("res"))) resDirs.add(p.resolve("res"));
    fixResources(resDirs, appRes, maxSdk, work.resolve("gen-res"));

    // Must exist before the app link, which passes it as a second -I.
    Path frameworkExtra = buildFrameworkExtra(work);
    Path gen = Paths.get(arg("rDir"));
    deleteTree(gen);
    Files.createDirectories(gen);
    // -m puts R.java into package folders under -J. --auto-add-overlay lets later -S folders add
    // resources the first lacks, and the app's res is that first folder.
    List<String> cmd = new ArrayList<>(List.of(arg("aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "--min-sdk-version", arg("minSdk"), "--target-sdk-version", arg("targetSdk"),
        "-M", arg("manifest"),
        "-I", arg("frameworkRes"), "-I", frameworkExtra.toString(),
        "-S", appRes.toString()));
    if (A.containsKey("customPackage")) cmd.addAll(List.of("--custom-package", A.get("customPackage")));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    // gen-res holds only the ids.xml from fixResources. --output-text-symbols makes aapt write
    // R.txt into work for writeLibraryRClasses.
    cmd.addAll(List.of("-S", work.resolve("gen-res").toString(),
        "-J", gen.toString(), "--output-text-symbols", work.toString(), "-F", arg("apk")));
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    // run throws on a non-zero exit, so library R classes are written only after a successful
    // link.
    run(cmd);

    writeLibraryRClasses(main, work.resolve("R.txt"), gen);
  }

  // ---------------------------------------------------------------- AARs
  static List<Path> explode(Path dir, Path out) throws IOException {
    // AARs are handled in sorted file-name order, which also fixes the order in which their jars
    // are copied.
    List<Path> res = new ArrayList<>();
    if (!Files.isDirectory(dir)) return res;
    try (Stream<Path> s = Files.list(dir)) {
      for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path to = out.resolve(name);
        unzip(Files.newInputStream(aar), to, e -> true);
        res.add(to);
      }
    }
    return res;
  }

  static int unzipJars(Path aar, Path classes) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
    if (Files.isDirectory(aar.resolve("libs")))
      try (Stream<Path> s = Files.list(aar.resolve("libs"))) {
        s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
    int n = 0;
    // module-info.class, the multi-release META-INF/versions tree and the jar manifest are
    // skipped; every other entry, resources included, is copied.
    for (Path j : jars)
      n += unzip(Files.newInputStream(j), classes, e -> !e.endsWith("module-info.class")
          && !e.startsWith("META-INF/versions/") && !e.equals("META-INF/MANIFEST.MF"));
    return n;
  }

  interface Filter { boolean keep(String entry); }

  /**
   * Streams one zip into to and returns how many files it wrote. Directory entries are skipped
   * because parent folders are created per file.
   */
  static int unzip(InputStream in, Path to, Filter f) throws IOException {
    int n = 0;
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory() || !f.keep(e.getName())) continue;
        // Normalizing and checking the prefix rejects names such as ../x that resolve outside to,
        // failing the whole extraction.
        Path p = to.resolve(e.getName()).normalize();
        if (!p.startsWith(to)) throw new IOException("bad zip entry " + e.getName());
        Files.createDirectories(p.getParent());
        // REPLACE_EXISTING lets a later jar overwrite a file with the same path; the copy reads
        // only the current entry from z.
        Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
        n++;
      }
    }
    return n;
  }

  // ---------------------------------------------------------------- resources
  static final Pattern MACRO_DEF = Pattern.compile("[ \\t]*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>[ \\t]*\\r?\\n?", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
  /**
   * Only percentages match: "50%" and "-12.5%p" do, "12dp" does not.
   */
  static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
  static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
  static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
  static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_]+)");
  /**
   * The version must end the folder name or be followed by '-': values-v31 gives 31,
   * layout-v21-land gives 21, and values-v21x gives nothing.
   */
  static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)(?:-|$)");

  static void fixResources(List<Path> resDirs, Path appRes, int maxSdk, Path genRes) throws IOException {
    // (a) qualifier folders for API levels the API-29 framework cannot link against
    List<String> dropped = new ArrayList<>();
    // With maxSdk 29, values-v31 is deleted and values-v29 kept; each deletion is logged as
    // aar-folder/res/folder.
    for (Path res : resDirs)
      try (Stream<Path> s = Files.list(res)) {
        for (Path d : s.collect(Collectors.toList())) {
          Matcher m = VERSION_QUALIFIER.matcher(d.getFileName().toString());
          if (m.find() && Integer.parseInt(m.group(1)) > maxSdk) {
            dropped.add(res.getParent().getFileName() + "/res/" + d.getFileName());
            deleteTree(d);
          }
        }
      }
    List<Path> xml = new ArrayList<>();
    for (Path res : resDirs)
      try (Stream<Path> s = Files.walk(res)) {
        s.filter(p -> p.toString().endsWith(".xml")).forEach(xml::add);
      }
    // (b) aapt2 <macro> definitions: collect, then expand every @macro/ reference
    Map<String, String> macros = new HashMap<>();
    // Macros from every AAR are gathered before any rewrite, so one AAR may use a macro that
    // another defines. A name defined twice keeps the last definition read.
    for (Path p : xml)
      if (isValues(p)) {
        Matcher m = MACRO_DEF.matcher(read(p));
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    Set<String> ids = new TreeSet<>();
    int changed = 0;
    for (Path p : xml) {
      String s = read(p), o = s;
      if (isValues(p)) {
        // Definitions are removed together with their indentation and line break, leaving no blank
        // line.
        s = MACRO_DEF.matcher(s).replaceAll("");
        // (c) <id name="x"/> is aapt2 syntax; aapt wants <item type="id">
        s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
        // (d) aapt only takes fractions in <item type="dimen">, not in <dimen>
        s = PERCENT_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
        // (e) an android: attr inside declare-styleable is a reference; aapt rejects a format on it
        s = replaceAll(ATTR_TAG, s, t -> t.contains("name=\"android:") ? FORMAT.matcher(t).replaceAll("") : t);
      }
      // Repeated so that a macro whose value names another macro resolves too. It applies to every
      // XML file, not only values, stops after five passes, and throws on an unknown name, naming
      // the file.
      for (int i = 0; i < 5 && s.contains("@macro/"); i++)
        s = replaceAll(MACRO_REF, s, r -> {
          String v = macros.get(r.substring("@macro/".length()));
          if (v == null) throw new IllegalStateException("undefined " + r + " in " + p);
          return v;
        });
      // Ids are read after expansion, so @+id names inside macro values count too.
      Matcher m = NEW_ID.matcher(s);
      while (m.find()) ids.add(m.group(1));
      if (!s.equals(o)) { Files.writeString(p, s); changed++; }
    }
    // (f) aapt resolves @id/x only after an @+id/x was seen; declare them all up front
    try (Stream<Path> s = Files.walk(appRes)) {
      for (Path p : s.filter(q -> q.toString().endsWith(".xml")).collect(Collectors.toList())) {
        Matcher m = NEW_ID.matcher(read(p));
        while (m.find()) ids.add(m.group(1));
      }
    }
    Path values = genRes.resolve("values");
    Files.createDirectories(values);
    // ids is a TreeSet, so each name is declared once, in sorted order.
    StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String id : ids) b.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
    Files.writeString(values.resolve("ids.xml"), b.append("</resources>\n"));
    log("dropped " + dropped);
    log(changed + " AAR resource files rewritten, " + macros.size() + " macros expanded, " + ids.size() + " ids declared");
  }

  /**
   * Decided by the parent folder: res/values-night/x.xml counts, res/layout/x.xml does not.
   */
  static boolean isValues(Path p) { return p.getParent().getFileName().toString().startsWith("values"); }

  interface Fn { String apply(String s); }

  /**
   * quoteReplacement keeps dollar signs and backslashes in f's result literal, which matters for
   * macro values and copied tags.
   */
  static String replaceAll(Pattern pat, String s, Fn f) {
    Matcher m = pat.matcher(s);
    StringBuilder b = new StringBuilder();
    while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(f.apply(m.group())));
    return m.appendTail(b).toString();
  }

  /**
   * Framework attributes newer than API 29 that unversioned AAR resources name in a declare-styleable
   * (androidx.core's ColorStateListItem has android:lStar). aapt -x builds a tiny package "android"
   * (id 0x01) holding them at their real public ids, given to aapt as a second -I, so R keeps
   * ColorStateListItem_android_lStar and the array carries the id the API-35 runtime uses.
   */
  static Path buildFrameworkExtra(Path work) throws Exception {
    Path dir = work.resolve("framework-extra");
    Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    StringBuilder b = new StringBuilder("<resources>\n");
    // Entries are name=id or name=id=format, with format defaulting to float. foo=ID=color
    // declares attr foo with format color and public id ID; an entry without '=' throws for lack
    // of kv[1].
    for (String e : arg("frameworkExtraAttrs").split(",")) {
      String[] kv = e.trim().split("=");
      b.append("  <attr name=\"").append(kv[0]).append("\" format=\"").append(kv.length > 2 ? kv[2] : "float").append("\"/>\n");
      b.append("  <public type=\"attr\" name=\"").append(kv[0]).append("\" id=\"").append(kv[1]).append("\"/>\n");
    }
    Files.writeString(dir.resolve("res/values/attrs.xml"), b.append("</resources>\n"));
    Path apk = work.resolve("framework-extra.apk");
    // A failed run here stops main before the app link.
    run(List.of(arg("aapt"), "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    return apk;
  }

  // ---------------------------------------------------------------- R classes of the AAR packages
  static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL);

  static void writeLibraryRClasses(List<Path> aars, Path appRTxt, Path gen) throws IOException {
    Map<String, String> values = new HashMap<>();   // "type name" -> "int 0x.." / "int[] { .. }"
    // A limit of four keeps arrays whole: "int[] styleable Foo { A, B }" gives kind int[], type
    // styleable, name Foo and value "{ A, B }". Shorter lines are ignored.
    for (String line : Files.readAllLines(appRTxt)) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) values.put(f[1] + " " + f[2], f[0] + " " + f[3]);
    }
    Map<String, TreeMap<String, String>> byPackage = new TreeMap<>();   // package -> "type name" -> int|int[]
    for (Path aar : aars) {
      Path rtxt = aar.resolve("R.txt"), manifest = aar.resolve("AndroidManifest.xml");
      if (!Files.exists(rtxt) || !Files.exists(manifest)) continue;
      Matcher m = PACKAGE.matcher(read(manifest));
      if (!m.find()) continue;
      // AARs sharing a package merge into one R class, and the TreeMaps keep packages and fields
      // sorted.
      TreeMap<String, String> syms = byPackage.computeIfAbsent(m.group(1), k -> new TreeMap<>());
      for (String line : Files.readAllLines(rtxt)) {
        String[] f = line.split(" ", 4);
        // Only the kind comes from the AAR's R.txt; the value is taken from the app's R.txt.
        if (f.length == 4) syms.put(f[1] + " " + f[2], f[0]);
      }
    }
    String appPackage = matchPackage(Paths.get(arg("manifest")));
    int missing = 0, total = 0;
    StringBuilder report = new StringBuilder();
    for (Map.Entry<String, TreeMap<String, String>> e : byPackage.entrySet()) {
      if (e.getKey().equals(appPackage)) continue;
      Map<String, StringBuilder> types = new TreeMap<>();
      for (Map.Entry<String, String> symKind : e.getValue().entrySet()) {
        String sym = symKind.getKey();
        String[] tn = sym.split(" ");
        String v = values.get(sym);
        String decl;
        if (v == null) {   // resource only in a dropped -vNN folder: keep the field so code links
          missing++;
          // The AAR's kind picks an empty array or 0, and the symbol is reported as
          // package.R.type.name.
          decl = symKind.getValue().equals("int[]") ? "int[] " + tn[1] + " = {}" : "int " + tn[1] + " = 0";
          report.append(e.getKey()).append(".R.").append(tn[0]).append('.').append(tn[1]).append('\n');
        } else if (v.startsWith("int[] ")) {
          // Otherwise the app's value decides the form: "int[] { A, B }" gives int[] Foo = { A, B
          // }, and "int X" gives int Foo = X.
          decl = "int[] " + tn[1] + " = " + v.substring(6);
        } else {
          decl = "int " + tn[1] + " = " + v.substring(4);
        }
        // Fields are grouped by resource type into nested classes such as R.id and R.styleable.
        types.computeIfAbsent(tn[0], k -> new StringBuilder())
            .append("    public static final ").append(decl).append(";\n");
        total++;
      }
      StringBuilder b = new StringBuilder("/* generated from the AAR's R.txt with the app's final ids */\npackage ")
          .append(e.getKey()).append(";\n\npublic final class R {\n  private R() {}\n");
      for (Map.Entry<String, StringBuilder> t : types.entrySet())
        b.append("  public static final class ").append(t.getKey()).append(" {\n    private ")
            .append(t.getKey()).append("() {}\n").append(t.getValue()).append("  }\n");
      // Package a.b lands in gen/a/b/R.java.
      Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, b.append("}\n"));
    }
    Path missingFile = appRTxt.resolveSibling("R-symbols-without-value.txt");
    Files.writeString(missingFile, report);
    log("R classes for " + byPackage.size() + " AAR packages, " + total + " fields; " + missing
        + " symbols of the AARs' R.txt have no resource (stale or only in dropped -vNN folders), set to 0: " + missingFile);
  }

  static String matchPackage(Path manifest) throws IOException {
    Matcher m = PACKAGE.matcher(read(manifest));
    // An AAR manifest without a package is skipped, but a missing package here stops the build.
    if (!m.find()) throw new IllegalStateException("no package in " + manifest);
    return m.group(1);
  }

  // ---------------------------------------------------------------- helpers
  static String read(Path p) throws IOException { return Files.readString(p, StandardCharsets.UTF_8); }

  static void run(List<String> cmd) throws Exception {
    // Standard error is merged in and read to the end before waitFor, so the process cannot stall
    // on a full output pipe.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    // aapt warns once per lookup that lands in the second "android" package; those lines are noise
    String shown = out.lines().filter(l -> !l.contains("is beyond type entryCount") && !l.contains("entry count inconsistent"))
        .collect(Collectors.joining("\n"));
    if (!shown.isBlank()) System.out.println(shown);
    if (rc != 0) throw new IllegalStateException(cmd.get(0) + " failed (" + rc + "): " + String.join(" ", cmd));
  }

  /**
   * A missing path is a no-op. Reverse order deletes children before their folder, so each folder
   * is empty when it is removed.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }

  static void log(String s) { System.out.println("[android-resources] " + s); }
}
