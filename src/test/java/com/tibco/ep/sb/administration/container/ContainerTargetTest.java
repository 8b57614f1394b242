/*
 * Drives the container management target end to end through Target.dispatch. Before each test it
 * writes two module files, starts engines A and B and initializes ContainerNotifier, whose
 * registration of the target the first test checks. Helpers turn "name=value" strings into the
 * value map, assert success, and turn display rows into maps keyed by column name. Assertions
 * compare exact failure messages, per-engine states in the order A then B, and the artifacts and
 * playbacks touched by add, restart, suspend and remove.
 */
package com.tibco.ep.sb.administration.container;

import com.kabira.platform.management.Target;
import com.streambase.sb.Server;
import com.tibco.ep.sb.administration.common.Engine;
import com.tibco.ep.sb.administration.common.Playback;
import com.tibco.ep.sb.ads.ArtifactException;
import com.tibco.ep.sb.ads.internal.ArtifactService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Each command of the container target, dispatched as the node does, on the engines A and B.
 */
class ContainerTargetTest {
    @TempDir
    Path folder;
    private final ContainerNotifier notifier = new ContainerNotifier();

    @BeforeEach
    void start() throws Exception {
        // Points the artifacts.directory property at this test's temp folder before the engines
        // start and the notifier initializes.
        System.setProperty("artifacts.directory", folder.resolve("artifacts").toString());
        // The module text declares the names that display must report: the main module, input
        // streams Quotes,Orders, output streams Alerts,Trades and referenced modules
        // com.example.Filter,com.example.Util.
        Files.writeString(folder.resolve("quotes.module"), "module com.example.Quotes\ninput Quotes\ninput Orders\n"
                + "output Alerts\noutput Trades\nuses com.example.Filter\nuses com.example.Util\n");
        Files.writeString(folder.resolve("alerts.module"), "module com.example.Alerts\ninput In\noutput Out\n");
        // Start order sets the engine order of display rows and per-engine messages: A, then B.
        Server.start("A");
        Server.start("B");
        notifier.preConfigurationInitialize();
    }

    @AfterEach
    void stop() {
        notifier.postConfigurationTerminate();
    }

    private static Target run(String command, String... pairs) {
        Map<String, String> values = new HashMap<>();
        for (String pair : pairs) {
            // The limit of 2 keeps later '=' signs in the value, so
            // "connections=alerts.In=quotes.Alerts" gives key connections and value
            // "alerts.In=quotes.Alerts"; a pair with no '=' throws.
            String[] nameValue = pair.split("=", 2);
            values.put(nameValue[0], nameValue[1]);
        }
        return Target.dispatch(command, "container", values);
    }

    private static Target ok(String command, String... pairs) {
        Target result = run(command, pairs);
        // Checked before completion so that a failed command's message shows in the assertion
        // error.
        assertNull(result.getFailure());
        assertTrue(result.isComplete());
        return result;
    }

    private void add(String name, String module, String... pairs) {
        // toArray copies the pairs into the front of an array two longer, leaving the last two
        // slots for name and module; e.g. one pair gives [pair, name=..., module=...].
        String[] all = List.of(pairs).toArray(new String[pairs.length + 2]);
        all[pairs.length] = "name=" + name;
        // The module parameter is the file's full path in the temp folder.
        all[pairs.length + 1] = "module=" + folder.resolve(module);
        ok("add", all);
    }

    // Each displayed row, by column name
    private static List<Map<String, String>> rows(String... pairs) {
        Target result = ok("display", pairs);
        return result.getRows().stream().map(row -> {
            // Each row must hold exactly one value per column.
            assertEquals(result.getColumns().size(), row.length);
            // LinkedHashMap keeps column order, and its size counts the columns: 14 in plain
            // display, 20 in detailed.
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < row.length; i++) {
                values.put(result.getColumns().get(i).getName(), row[i]);
            }
            return values;
        }).toList();
    }

    private static List<String> states(String name) {
        // One state per matching row, in engine order A then B.
        return rows("name=" + name).stream().map(row -> row.get("State")).toList();
    }

    @Test
    void theNotifierRegistersAndUnregistersTheTarget() {
        ok("display");
        // After terminate, dispatch finds no target and fails with the stub's "Unknown target
        // container".
        notifier.postConfigurationTerminate();
        assertEquals("Unknown target container", run("display").getFailure());
    }

    @Test
    void displayShowsTheContainersOfBothEngines() {
        // Without an engine parameter, add puts quotes on both engines.
        add("quotes", "quotes.module", "trace=true", "traceoverwrite=true", "tracebuffered=false");
        List<Map<String, String>> plain = rows();
        // Each engine already has its system container, so rows run system then quotes for A, then
        // the same for B.
        assertEquals(List.of("A", "A", "B", "B"), plain.stream().map(row -> row.get("Engine")).toList());
        assertEquals(14, plain.get(1).size());
        // The system containers show Type system, their name as Path, empty streams and main
        // module, and Trace Status Disabled.
        assertEquals(List.of("system", "system", "", "", "Disabled"),
                List.of(plain.get(0).get("Type"), plain.get(2).get("Path"), plain.get(0).get("Input Streams"),
                        plain.get(0).get("Main Module"), plain.get(0).get("Trace Status")));

        // Engine and name narrow the rows to one; detailed adds six columns.
        Map<String, String> quotes = rows("engine=B", "name=quotes", "detailed=true").get(0);
        assertEquals("B", quotes.get("Engine"));
        assertEquals("quotes", quotes.get("Path"));
        assertEquals("RUNNING", quotes.get("State"));
        assertEquals("com.example.Quotes", quotes.get("Main Module"));
        assertEquals("com.example.Filter,com.example.Util", quotes.get("Referenced Modules"));
        assertEquals("Quotes,Orders", quotes.get("Input Streams"));
        assertEquals("Alerts,Trades", quotes.get("Output Streams"));
        // The target renders the TRUE trace flag as Enabled.
        assertEquals("Enabled", quotes.get("Trace Status"));
        assertEquals("true", quotes.get("Trace Overwrite"));
        assertEquals("false", quotes.get("Trace Buffered"));
        assertEquals(20, quotes.size());
    }

    @Test
    void suspendResumeAndRestartLeaveSystemAlone() throws Exception {
        add("quotes", "quotes.module");
        // With no name, suspend covers every container except system, which stays RUNNING.
        ok("suspend");
        assertEquals(List.of("SUSPENDED", "SUSPENDED"), states("quotes"));
        assertEquals(List.of("RUNNING", "RUNNING"), states("system"));

        // Suspends system on A directly through Engine, so the following commands show they leave
        // it suspended.
        Engine.suspendContainer("A", "system");
        // Resumes only engine A, so quotes on B stays SUSPENDED.
        ok("resume", "engine=A");
        assertEquals(List.of("RUNNING", "SUSPENDED"), states("quotes"));
        // Restart across both engines leaves both quotes RUNNING, while A's system stays
        // SUSPENDED.
        ok("restart");
        assertEquals(List.of("RUNNING", "RUNNING"), states("quotes"));
        assertEquals(List.of("SUSPENDED", "RUNNING"), states("system"));
    }

    @Test
    void addSetsStatusesAndConnections() {
        add("quotes", "quotes.module");
        // Lower-case values display as DISABLED and DROP_TUPLES, and suspend=true leaves the new
        // container SUSPENDED; the connection is made at add time.
        add("alerts", "alerts.module", "enqueue=disabled", "dequeue=droptuples", "suspend=true",
                "connections=alerts.In=quotes.Alerts");
        for (Map<String, String> alerts : rows("name=alerts")) {
            assertEquals(List.of("DISABLED", "DROP_TUPLES", "SUSPENDED"),
                    List.of(alerts.get("Enqueue"), alerts.get("Dequeue"), alerts.get("State")));
        }
        // Succeeds only because add made the connection on both engines.
        ok("disconnect", "connections=alerts.In=quotes.Alerts");

        // The dotted name fails with CONTAINER_FORMAT_ERROR and adds nothing: six rows remain,
        // system, quotes and alerts on two engines.
        Target dotted = run("add", "name=a.b", "module=" + folder.resolve("quotes.module"));
        assertEquals("Container name a.b is not valid: it can't contain a '.'", dotted.getFailure());
        assertEquals(6, rows().size());
    }

    @Test
    void modifySetsStatusesAndTraceOfEveryContainer() {
        add("quotes", "quotes.module");
        // With no name, modify changes every container, system included, so all four rows show the
        // new values.
        ok("modify", "enqueue=droptuples", "dequeue=disabled", "trace=true", "tracefilebase=trace");
        List<Map<String, String>> rows = rows("detailed=true");
        assertEquals(4, rows.size());
        for (Map<String, String> row : rows) {
            assertEquals(List.of("DROP_TUPLES", "DISABLED", "Enabled", "trace"), List.of(row.get("Enqueue"),
                    row.get("Dequeue"), row.get("Trace Status"), row.get("Trace File Base")));
        }
    }

    @Test
    void connectAndDisconnectStreams() {
        add("quotes", "quotes.module");
        add("alerts", "alerts.module");
        // Two connections separated by a comma, with a where filter.
        ok("connect", "connections=alerts.In=quotes.Alerts,alerts.In=quotes.Trades", "where=price > 10");
        // A missing output stream fails, and the message names engine A, the first engine.
        assertEquals("No output stream quotes.Nope on engine A",
                run("connect", "connections=alerts.In=quotes.Nope").getFailure());

        ok("disconnect", "engine=B", "connections=alerts.In=quotes.Trades");
        // The Trades connection was already removed from B, so the message names B.
        assertEquals("Connection alerts.In=quotes.Trades does not exist on engine B",
                run("disconnect", "connections=alerts.In=quotes.Trades").getFailure());
        // The Alerts connection on B is still there, untouched by removing Trades.
        ok("disconnect", "engine=B", "connections=alerts.In=quotes.Alerts");
    }

    @Test
    void removeDropsTheContainerAndItsConnections() {
        add("quotes", "quotes.module");
        add("alerts", "alerts.module", "connections=alerts.In=quotes.Alerts");
        // Removing quotes on both engines leaves alerts on both.
        ok("remove", "name=quotes");
        assertEquals(List.of("alerts", "alerts"), rows("name=alerts").stream().map(row -> row.get("Path")).toList());

        // Re-adding quotes doesn't restore the connection that remove dropped.
        add("quotes", "quotes.module");
        assertEquals("Connection alerts.In=quotes.Alerts does not exist on engine A",
                run("disconnect", "connections=alerts.In=quotes.Alerts").getFailure());
    }

    @Test
    void anUnknownEngineOrContainerFailsTheCommand() {
        // Both lookups fail with their formatted messages: an unknown engine, then a named
        // container matched on no engine.
        assertEquals("No engine C is running", run("suspend", "engine=C").getFailure());
        assertEquals("No container nothing was found", run("resume", "name=nothing").getFailure());
        add("quotes", "quotes.module");
        // A duplicate name fails, naming A, the first engine.
        assertEquals("Container quotes already exists on engine A",
                run("add", "name=quotes", "module=" + folder.resolve("alerts.module")).getFailure());
    }

    @Test
    void addWaitsForTheArtifactsOnBothEngines() throws Exception {
        for (String name : List.of("quotes", "held")) {
            // A 1 MiB (1 << 20 = 1,048,576 bytes) data file under artifacts/<name> for each
            // container to be added.
            Files.write(Files.createDirectories(folder.resolve("artifacts").resolve(name)).resolve("data"), new byte[1 << 20]);
        }
        add("quotes", "quotes.module");
        add("held", "quotes.module", "suspend=true");
        assertEquals(List.of("RUNNING", "RUNNING"), states("quotes"));
        assertEquals(List.of("SUSPENDED", "SUSPENDED"), states("held"));

        ArtifactService service = ArtifactService.getArtifactService();
        // Right after add, polling quotes' required artifacts succeeds for both engines.
        assertTrue(service.containerPollRequiredArtifacts("quotes", new String[] {"A", "B"}, 0));
        // After quotes restarts on A alone, polling A throws ArtifactException while B still polls
        // true, so the restart affects only the restarted engine.
        ok("restart", "engine=A", "name=quotes");
        assertThrows(ArtifactException.class, () -> service.containerPollRequiredArtifacts("quotes", new String[] {"A"}, 0));
        assertTrue(service.containerPollRequiredArtifacts("quotes", new String[] {"B"}, 0));
    }

    @Test
    void anUnreadableArtifactRemovesTheContainerFromEveryEngine() throws Exception {
        Path gone = Files.createDirectories(folder.resolve("artifacts/quotes")).resolve("gone");
        // A link to a path that doesn't exist makes the artifact unreadable.
        Files.createSymbolicLink(gone, folder.resolve("nowhere"));
        Target result = run("add", "name=quotes", "module=" + folder.resolve("quotes.module"));
        // startsWith because the message goes on after the path; the second argument prints the
        // whole failure if the check fails.
        assertTrue(result.getFailure().startsWith("Can't read artifact " + gone), result.getFailure());
        // Only the two system containers remain, so the failed add left quotes on neither engine.
        assertEquals(2, rows().size());
    }

    @Test
    void suspendAndRemoveStopAndDeleteTheContainersPlaybacks() {
        add("quotes", "quotes.module");
        add("alerts", "alerts.module");
        // Constructing a Playback puts it in the shared extent; nothing checks the engine or
        // container.
        Playback quotesOnA = new Playback("A", "quotes");
        Playback quotesOnB = new Playback("B", "quotes");
        Playback alerts = new Playback("A", "alerts");

        // Suspending quotes on A stops and deletes only A's playback; B's and the alerts playback
        // stay.
        ok("suspend", "engine=A", "name=quotes");
        assertFalse(quotesOnA.isRunning());
        assertEquals(List.of(), Playback.getByEngineAndContainer("A", "quotes"));
        // The match is by identity, as Playback doesn't override equals.
        assertEquals(List.of(quotesOnB), Playback.getByEngineAndContainer("B", "quotes"));

        // Removing quotes on both engines stops and deletes B's playback too, still leaving alerts
        // alone.
        ok("remove", "name=quotes");
        assertFalse(quotesOnB.isRunning());
        assertEquals(List.of(), Playback.getByEngineAndContainer("B", "quotes"));
        assertTrue(alerts.isRunning());
        assertEquals(List.of(alerts), Playback.getByEngineAndContainer("A", "alerts"));
    }
}
