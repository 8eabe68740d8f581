package welbero.iotasphere.geoportals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Console;
import standin.Host;

/**
 * The plug-in loaded and enabled in the stand-in server, driven by the console's lines as a user
 * would drive it. Everything printed (messages and the plug-in's log) is kept for the asserts.
 */
final class Game implements AutoCloseable {
    static final Path FILES = Path.of("Portals 2.0");
    private static final Pattern LISTED = Pattern.compile("Portal (\\d+) \\]: (-?\\d+), (-?\\d+), (-?\\d+) \u2192 (\\w+)");

    final Host host;
    final Console console;
    /** What the server printed while it started and enabled the plug-in. */
    final String started;
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /** A server with no plug-in files left from an earlier test. */
    static Game fresh() {
        File[] files = FILES.toFile().listFiles();
        if (files != null) for (File f : files) f.delete();
        return new Game();
    }

    /** A server that starts from the files an earlier one left. */
    Game() {
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { out.write(b); log.write(b); }
        }, true));
        host = Host.start(Path.of(System.getProperty("plugin.path")));
        console = new Console(host);
        started = log.toString();
    }

    /** Runs the console lines and returns all that was printed meanwhile. */
    String run(String... lines) {
        log.reset();
        for (String line : lines) console.execute(line);
        return log.toString();
    }

    /** The portals /list_portals shows: id to "x y z STATE" (the DHD's block). */
    Map<Long, String> portals() {
        Map<Long, String> found = new TreeMap<>();
        Matcher m = LISTED.matcher(run("/list_portals"));
        while (m.find()) found.put(Long.parseLong(m.group(1)), m.group(2) + " " + m.group(3) + " " + m.group(4) + " " + m.group(5));
        return found;
    }

    String state(long id) {
        String listed = portals().get(id);
        return listed == null ? null : listed.substring(listed.lastIndexOf(' ') + 1);
    }

    @Override
    public void close() {
        if (!console.isStopped()) console.execute("stop");
        System.setOut(out);
    }
}
