/*
 * Integration tests that launch the framework jar as a child process, record every line it prints
 * into a shared list, and drive its shell by writing commands to the process's input. boot must
 * run first: it starts the process and the reader thread, then fills the name-to-id map from the
 * shell's bundle listing so tests can stop and start bundles by name. Each shell call ends with a
 * unique echo marker and returns that marker's line index. Tests pass these indices to await and
 * output so that they only match lines printed after a given command.
 */
package fr.bratafen.sample.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Boots the README start once (java -jar target/felix.jar, from this folder) and reads what the
 * jobs print, stopping and starting bundles through the Gogo shell where a job needs it. Each test
 * leaves the bundles as it found them.
 */
public class StartTest {

    /**
     * Synchronized because the reader thread appends while tests scan it; an index into this list
     * marks a point in time for await and output.
     */
    private static final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private static Process felix;
    private static Writer shell;
    /**
     * Makes each echo marker unique, so shell never stops at an earlier batch's marker; the third
     * call, for example, waits for done-3.
     */
    private static int commands;
    /**
     * Bundle symbolic name to framework id, as text, filled once in boot.
     */
    private static final Map<String, String> ids = new HashMap<>();

    @BeforeClass
    public static void boot() throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Merging stderr into stdout lets the single reader thread capture error lines in the same
        // ordered list.
        felix = new ProcessBuilder(java, "-jar", "target/felix.jar").redirectErrorStream(true).start();
        shell = new OutputStreamWriter(felix.getOutputStream());
        // Drains the process output continuously, so the child never blocks on a full pipe, and
        // echoes each line to the test log.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(felix.getInputStream()))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    System.out.println(line);
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // A daemon thread does not keep the test JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
        int from = lines.size();
        // Picks the id and symbolic name out of each listing row; a row such as "  5|Active |
        // 1|011_impl (1.0.0)" gives ids 011_impl -> 5.
        Matcher bundle = Pattern.compile("(\\d+)\\|[^|]*\\|\\s*\\d+\\|(\\S+) \\(").matcher(output(from, shell("lb -s")));
        while (bundle.find()) {
            ids.put(bundle.group(2), bundle.group(1));
        }
    }

    @AfterClass
    public static void shutdown() throws Exception {
        // Stopping bundle 0, the system bundle, shuts the framework down.
        shell.write("stop 0\n");
        shell.flush();
        if (!felix.waitFor(30, TimeUnit.SECONDS)) {
            felix.destroyForcibly();
        }
    }

    @Test
    public void job009and023EventAdminCarriesProducer2Measures() throws Exception {
        // Scans from 0 because the measure may have been printed before this test ran; the number
        // may be plain (12.5) or carry a negative exponent (1.5E-4).
        await(0, "New measure \\[producer2\\]= \\d+\\.\\d+(E-\\d+)? Watt$");
    }

    @Test
    public void job010and016WireConnectsProducer3ToConsumer3() throws Exception {
        int connected = await(0, "Connected to 1 wires$");
        // Starting at the Connected line's index means the measure must come after the wire is
        // connected.
        await(connected, "New measure \\[producer3\\]= \\S+ Watt$");
        int from = lines.size();
        String flavors = output(from, shell("($.context serviceReference org.osgi.service.wireadmin.Producer) getProperty wireadmin.producer.flavors"));
        assertTrue("producer3 declares what it sends: " + flavors, flavors.contains("fr.bratafen.sample.device.Measurement"));
    }

    @Test
    public void job011and015PollerPrintsProducer1() throws Exception {
        onlyProducer1Printer("011_impl");
    }

    @Test
    public void job013and014ListenerPrintsProducer1UntilItStops() throws Exception {
        String others = "011_impl 017_impl 024_impl";
        // Stops the other producer1 printers, then waits for a measure printed after that stop,
        // which can only come from 014.
        await(shell(stop(others)), "New measure \\[producer1\\]= \\S+ Watt$");
        int stopped = shell(stop("014_impl"));
        Thread.sleep(12000);
        // Anything printed between 014's stop and the end of the 12 s wait is collected; any
        // producer1 measure in it fails the test.
        String afterStop = output(stopped, lines.size());
        // Restarts the bundles before asserting, so a failure still leaves them running.
        shell(start("014_impl " + others));
        assertFalse("014 is still a listener once stopped", afterStop.contains("New measure [producer1]"));
    }

    @Test
    public void job017and026DevicePushesToHandler() throws Exception {
        onlyProducer1Printer("017_impl");
    }

    @Test
    public void job024ConsumerPollsItsRequiredDevice() throws Exception {
        onlyProducer1Printer("024_impl");
    }

    @Test
    public void job018and020RegisterMockDevicesWithProperties() throws Exception {
        String mock11 = inspect("018_impl");
        assertTrue(mock11, mock11.contains("identifier = mock1-1") && mock11.contains("type = Mock"));
        String mock1 = inspect("020_impl");
        // The trailing newline makes the match exact, so mock1-1 or mock1WB1 cannot satisfy it.
        assertTrue(mock1, mock1.contains("identifier = mock1\n") && mock1.contains("type = Mock"));
    }

    @Test
    public void job021LooksOnceForAMockDevice() throws Exception {
        int from = lines.size();
        // Restarting 021 makes it perform its single lookup again, now, with the mock devices
        // present.
        shell(stop("021_impl"), start("021_impl"));
        await(from, "I found a mock device with identifer= mock\\S*$");

        from = lines.size();
        // The device providers are stopped before 021 restarts and are started again only
        // afterwards, so 021's lookup runs while no mock device exists.
        shell(stop("018_impl 020_impl 028_impl"), stop("021_impl"), start("021_impl"), start("018_impl 020_impl 028_impl"));
        await(from, "I found no mock device at that time$");
    }

    @Test
    public void job022ListensForDevicesComingAndGoing() throws Exception {
        // 029 and 030 print the same found and unregistering messages, so they are stopped to make
        // these lines come from 022 alone.
        shell(stop("029_impl 030_impl"));
        int from = lines.size();
        shell(stop("022_impl"), start("022_impl"));
        await(from, "I found a mock device with identifer= mock\\S*$");
        from = lines.size();
        shell(stop("020_impl"));
        await(from, "Mock device \\[mock1\\] is unregistering$");
        from = lines.size();
        shell(start("020_impl"));
        await(from, "I found a mock device with identifer= mock1$");
        shell(start("029_impl 030_impl"));
    }

    @Test
    public void job012HandsItsDeviceToTheHandlersPresentAtItsStart() throws Exception {
        await(0, "I found a mock device with identifer= mock1WB1$");
        int from = lines.size();
        // 030 is down while 012 restarts, so 012 finds no device listener at its start; 030 comes
        // back last.
        shell(stop("030_impl"), stop("012_impl"), start("012_impl"), start("030_impl"));
        await(from, "I found no device listener at that time$");
    }

    @Test
    public void job019HandsItsDeviceToEveryHandlerAndFreesIt() throws Exception {
        // Removing 020's mock1 means the mock1 that 030 then reports can only come from 019.
        shell(stop("020_impl"));
        int from = lines.size();
        shell(stop("030_impl"), start("030_impl"));
        await(from, "I found a mock device with identifer= mock1$");
        from = lines.size();
        // Stopping 019 releases its device, and the handler reports the unregistration.
        shell(stop("019_impl"));
        await(from, "Mock device \\[mock1\\] is unregistering$");
        shell(start("019_impl 020_impl"));
    }

    @Test
    public void job028DeviceIsSeenByTheOthers() throws Exception {
        await(0, "I found a mock device with identifer= mock2$");
        String mock2 = inspect("028_impl");
        assertTrue(mock2, mock2.contains("identifier = mock2") && mock2.contains("type = Mock"));
    }

    @Test
    public void job029RequesterReportsDevicesComingAndGoing() throws Exception {
        onlyRequester("029_impl", "022_impl 030_impl");
    }

    @Test
    public void job030RequesterReportsDevicesAndItsLifecycle() throws Exception {
        onlyRequester("030_impl", "022_impl 029_impl");
        int from = lines.size();
        shell(stop("030_impl"), start("030_impl"));
        // The nested await requires the activated line to follow the deactivated one.
        await(await(from, "Requester deactivated$"), "Requester activated$");
    }

    @Test
    public void job027and025DevicePushesToTheRequiredHandler() throws Exception {
        int constructed = await(0, "consumer constructor called for consumer2$");
        await(constructed, "New measure \\[producer4\\]= \\S+ Watt$");
    }

    @Test
    public void job001AdaptsEachAdapteeDeviceWhileItIsThere() throws Exception {
        String adapters = inspect("001_impl");
        assertTrue(adapters, adapters.contains("identifier = a1_adapted") && adapters.contains("type = Thermo WRAPPER")
                && adapters.contains("identifier = b2_adapted") && adapters.contains("type = Meter WRAPPER"));
        // With the adaptee devices gone, the adapted services must disappear too; the bundle is
        // started again before asserting.
        shell(stop("adaptee-devices"));
        String none = inspect("001_impl");
        shell(start("adaptee-devices"));
        assertFalse(none, none.contains("_adapted"));
    }

    @Test
    public void job002CreatesAndDisposesAnAdapterPerAdapteeDevice() throws Exception {
        // 001 is stopped so that the adapted devices reported here come from 002 only, and the
        // adaptee devices are stopped so that they register afresh.
        shell(stop("001_impl adaptee-devices"));
        int from = lines.size();
        shell(start("adaptee-devices"));
        await(from, "I found a mock device with identifer= a1_adapted$");
        await(from, "I found a mock device with identifer= b2_adapted$");
        from = lines.size();
        shell(stop("adaptee-devices"));
        await(from, "Mock device \\[a1_adapted\\] is unregistering$");
        await(from, "Mock device \\[b2_adapted\\] is unregistering$");
        shell(start("001_impl adaptee-devices"));
    }

    @Test
    public void job031and032LogEntriesReachTheTwitterStandIn() throws Exception {
        // Log entries are printed as LEVEL!message; the constructor entry must precede the
        // activation entry.
        await(await(0, "DEBUG!Constructor entered$"), "INFO!Bundle activated$");
        int from = lines.size();
        shell(stop("032_client"));
        await(from, "INFO!Bundle deactivated$");
        from = lines.size();
        shell(start("032_client"));
        await(from, "INFO!Bundle activated$");
        from = lines.size();
        // Refreshing 032 makes the framework log a FrameworkEvent, which is not sent
        shell("refresh 032_client");
        await(from, "INFO!Bundle activated$");
        // Leaves time for any FrameworkEvent entry from the refresh to be printed before checking.
        Thread.sleep(2000);
        assertFalse(output(from, lines.size()), output(from, lines.size()).contains("!FrameworkEvent"));
    }

    /** Stops the other bundles printing producer1's measures, waits for one from this one, restarts them. */
    private static void onlyProducer1Printer(String printer) throws Exception {
        // The four bundles that print producer1's measures, minus the one under test.
        String others = Arrays.stream(new String[] {"011_impl", "014_impl", "017_impl", "024_impl"})
                .filter(bundle -> !bundle.equals(printer)).collect(Collectors.joining(" "));
        int from = shell(stop(others));
        try {
            await(from, "New measure \\[producer1\\]= \\S+ Watt$");
        } finally {
            shell(start(others));
        }
    }

    /** With the other device listeners stopped, 018's device goes and comes back. */
    private static void onlyRequester(String requester, String others) throws Exception {
        shell(stop(others));
        int from = lines.size();
        shell(stop("018_impl"));
        // The requester must report 018's mock1-1 leaving and then returning.
        await(from, "Mock device \\[mock1-1\\] is unregistering$");
        from = lines.size();
        shell(start("018_impl"));
        await(from, "I found a mock device with identifer= mock1-1$");
        shell(start(others));
    }

    /** The ids of the bundles named, for the shell's start and stop. */
    private static String ids(String bundles) {
        // Each name must be one seen in boot's listing, otherwise ids.get yields null.
        return Arrays.stream(bundles.split(" ")).map(ids::get).collect(Collectors.joining(" "));
    }

    private static String stop(String bundles) {
        return "stop " + ids(bundles);
    }

    private static String start(String bundles) {
        return "start " + ids(bundles);
    }

    /** What the shell prints of the services that a bundle registers. */
    private static String inspect(String bundle) throws Exception {
        int from = lines.size();
        return output(from, shell("inspect capability service " + bundle));
    }

    /** Runs the commands and returns the number of the line where the shell is done with them. */
    private static int shell(String... commandLines) throws Exception {
        // Pre-increment, so the first marker is done-1.
        String done = "done-" + ++commands;
        int from = lines.size();
        for (String command : commandLines) {
            shell.write(command + "\n");
        }
        // The shell handles input in order, so the marker is printed only after every command
        // before it has finished.
        shell.write("echo " + done + "\n");
        shell.flush();
        // The returned index is the marker line itself, an exclusive end for output and a start
        // for await that none of the tests' patterns match.
        return await(from, done + "$");
    }

    /** Waits up to 30 s for a line from {@code from} on that matches the pattern, and returns its number. */
    private static int await(int from, String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        // Polls every 100 ms, rescanning from the given index, until 30 s have passed.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            synchronized (lines) {
                // Holding the list's lock keeps the reader from appending mid-scan; it waits until
                // the scan ends.
                for (int i = from; i < lines.size(); i++) {
                    if (pattern.matcher(lines.get(i)).find()) {
                        return i;
                    }
                }
            }
        }
        // fail throws, so the return only satisfies Java's rule that the method returns a value.
        fail("No line matches " + regex);
        return -1;
    }

    private static String output(int from, int to) {
        synchronized (lines) {
            // The trailing newline lets a check ending in newline, such as "identifier = mock1\n",
            // match the last line too.
            return String.join("\n", lines.subList(from, to)) + "\n";
        }
    }
}
