/*
 * Provides the "container" management target, whose commands let operators display, suspend,
 * resume, restart, add, modify, connect, disconnect and remove StreamBase containers across one or
 * all engines. Most commands resolve their targets through Engine.findTargets or
 * Engine.findEngines, apply an Engine operation to each match, and end with commandComplete, or
 * with commandFailed at the first TargetException. Adding a container is the exception: when the
 * new container uses artifacts, completion passes to a chain of asynchronous methods that request
 * the artifacts, poll for them every 100 ms, and then resume the containers. Suspend and remove
 * stop the container's playbacks first, and every removal also cleans up the container's artifact
 * state.
 */
package com.tibco.ep.sb.administration.container;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.annotation.Asynchronous;
import com.kabira.platform.management.ColumnInfo;
import com.kabira.platform.management.Command;
import com.kabira.platform.management.Default;
import com.kabira.platform.management.ManagedEntity;
import com.kabira.platform.management.ManagementTarget;
import com.kabira.platform.management.Parameter;
import com.streambase.sb.EntityType;
import com.streambase.sb.containers.Container;
import com.tibco.ep.dtm.management.ColumnType;
import com.tibco.ep.sb.administration.common.AdministrationMessageBundles;
import com.tibco.ep.sb.administration.common.BaseTarget;
import com.tibco.ep.sb.administration.common.ContainerResult;
import com.tibco.ep.sb.administration.common.Engine;
import com.tibco.ep.sb.administration.common.Playback;
import com.tibco.ep.sb.administration.common.Result;
import com.tibco.ep.sb.administration.common.TargetException;
import com.tibco.ep.sb.ads.ArtifactException;
import com.tibco.ep.sb.ads.internal.ArtifactService;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The target name "container" must match the string that ContainerNotifier passes to
 * Target.unregister, because registration goes by class while unregistration goes by this name.
 */
@ManagementTarget(name="container",
        description="Manage containers",
        managedEntities = {ManagedEntity.CONTAINERS})
public class ContainerTarget extends BaseTarget {

    // Container Columns
    final static String COLUMN_ENGINE = "Engine";
    // Column names for display. setColumns adds them in the same order that display fills each
    // row, so the two lists must change together. Without detailed there are 14 columns; with
    // detailed there are 20.
    final static String COLUMN_PATH = "Path";
    final static String COLUMN_TYPE = "Type";
    final static String COLUMN_ENQUEUE = "Enqueue";
    final static String COLUMN_DEQUEUE = "Dequeue";
    final static String COLUMN_STATE = "State";
    final static String COLUMN_MAIN_MODULE = "Main Module";
    final static String COLUMN_CONTAINED_MODULES = "Referenced Modules";
    final static String COLUMN_INPUT_STREAMS = "Input Streams";
    final static String COLUMN_OUTPUT_STREAMS = "Output Streams";
    final static String COLUMN_DATA_DISTRIBUTION_POLICY = "Data Distribution Policy";
    final static String COLUMN_AVAILABILITY_ZONE = "Availability Zone";
    final static String COLUMN_PARTITION = "Partition";
    final static String COLUMN_BACKUP_NODE = "Backup Nodes";
    // Trace Status is always shown. The five trace columns after it appear only in detailed
    // output.
    final static String TRACE_STATUS = "Trace Status";
    final static String TRACE_STREAM_PATTERN = "Trace Stream Pattern";
    final static String TRACE_FILE_BASE = "Trace File Base";
    final static String TRACE_OVERWRITE = "Trace Overwrite";
    final static String TRACE_COMPRESS = "Trace Compress";
    final static String TRACE_BUFFERED = "Trace Buffered";

    // The lowercase constant names are the values the enqueue and dequeue parameters accept. add
    // and modify map them onto Container.StreamStatus and start from ENABLED, so "enabled" needs
    // no branch of its own.
    public enum STREAMSTATUS {
        enabled, // container streams are enabled to transmit tuples
        disabled, // container streams are disabled to transmit tuples
        droptuples // tuples arriving at container’s streams are enabled but will be dropped without being processed
    }

    // display calls valueOf on the container's trace status string, so that string must spell a
    // constant name exactly. For example, "TRUE" selects the label "Enabled"; valueOf is
    // case-sensitive.
    public enum TraceStatus {
        TRUE("Enabled"),
        FALSE("Disabled");

        /**
         * The human-readable label written into the Trace Status column.
         */
        private String status;

        TraceStatus(String status) {
            this.status = status;
        }

    }

    // Builds one row per matching container. The column schema is set before any row is added, and
    // the stream lists are gathered with two more lookups per container.
    @Command(description = "Display Containers")
    public void display(@Parameter(name = "engine", description = "Engine name to target the command. If unset, default is all engines.", required = false, defaultValue = @Default("")) String engine,
                        @Parameter(name = "name", description = "Container name. If unset, default is all containers.", required = false, defaultValue = @Default("")) String name,
                        @Parameter(name = "detailed", description = "If true, include detailed output.", required = false, defaultValue = @Default("false")) Boolean detailed) {
        // Uses the same detailed flag as the row building below, so each row has exactly as many
        // cells as there are columns: 14 normally and 20 when detailed.
        setColumns(detailed);

        try {
            // An empty engine or name matches all engines or containers, as the parameter
            // descriptions state.
            Result[] results = Engine.findTargets(engine, name, EntityType.CONTAINER);
            for (Result result : results) {
                // The cast relies on a CONTAINER lookup returning ContainerResult instances.
                ContainerResult containerResult = (ContainerResult) result;
                List<String> data = new ArrayList<>();

                data.add(containerResult.engineName);
                data.add(containerResult.containerName);
                data.add(containerResult.containerType);
                data.add(containerResult.containerEnqueueStatus);
                data.add(containerResult.containerDequeueStatus);
                data.add(containerResult.containerState);
                data.add(containerResult.containerMainModule);
                // Referenced Modules is inserted directly after Main Module, the same position
                // setColumns gives it when detailed.
                if(detailed) {
                    data.add(containerResult.containerContainedModules);
                }
                data.add(containerResult.containerDataDistributionPolicy);
                data.add(containerResult.containerAvailabilityZone);
                data.add(containerResult.containerPartition);

                data.add(containerResult.containerBackupNode);

                //Input Streams
                Result[] inStreamResults = Engine.findTargets(result.engineName, result.containerName, EntityType.INPUT_STREAMS);
                String inputStream = "";
                for (Result streamResult : inStreamResults) {
                    // Joins the stream names with commas and no spaces. For example, streams in1
                    // and in2 give "in1,in2", and a container with no input streams gives an empty
                    // cell.
                    if(!inputStream.isEmpty()) inputStream = inputStream + "," + streamResult.entityName;
                    else inputStream = streamResult.entityName;
                }
                data.add(inputStream);

                //Output Streams
                Result[] outStreamResults = Engine.findTargets(result.engineName, result.containerName, EntityType.OUTPUT_STREAMS);
                String outputStream = "";
                for(Result streamResult : outStreamResults) {
                    // Same joining as for input streams, applied to the output streams.
                    if(!outputStream.isEmpty()) outputStream = outputStream + "," + streamResult.entityName;
                    else outputStream = streamResult.entityName;
                }
                data.add(outputStream);

                // Converts the raw status into the Enabled or Disabled label.
                data.add(TraceStatus.valueOf(containerResult.containerTraceStatus).status);

                if(detailed) {
                    data.add(containerResult.containerTraceStreamPattern);
                    data.add(containerResult.containerTraceFileBase);
                    // These five cells follow the column order of setColumns: pattern, file base,
                    // overwrite, buffered, compress. Buffered therefore comes before compress,
                    // which is not the order of the ContainerTarget constants.
                    data.add(String.valueOf(containerResult.containerTraceOverwrite));
                    data.add(String.valueOf(containerResult.containerTraceBuffered));
                    data.add(String.valueOf(containerResult.containerTraceCompress));
                }

                // Converts the list into the String array that addRow takes; its length must equal
                // the column count set above.
                addRow(data.toArray(new String[0]));
            }
        } catch (TargetException e) {
            commandFailed(e.getMessage());
            return;
        }
        // Reached only when every container has been turned into a row.
        commandComplete();
    }

    // Builds the column list that display fills. A single builder is reused and reset before each
    // new column. Only Engine and Path are marked as unique identifiers.
    private void setColumns(boolean detailed) {
        ColumnInfo.Builder builder = new ColumnInfo.Builder();
        List<ColumnInfo> columns = new ArrayList<>();

        // Ties the Engine and Path columns to the engine and name command parameters, so a row
        // identifies the target those parameters select.
        columns.add(builder.withName(COLUMN_ENGINE).withType(ColumnType.STRING).withUniqueIdentifierParameter("engine").build());
        builder.reset();

        columns.add(builder.withName(COLUMN_PATH).withType(ColumnType.STRING).withUniqueIdentifierParameter("name").build());
        builder.reset();

        columns.add(builder.withName(COLUMN_TYPE).withType(ColumnType.STRING).build());
        builder.reset();

        columns.add(builder.withName(COLUMN_ENQUEUE).withType(ColumnType.STRING).build());
        builder.reset();

        columns.add(builder.withName(COLUMN_DEQUEUE).withType(ColumnType.STRING).build());
        builder.reset();

        columns.add(builder.withName(COLUMN_STATE).withType(ColumnType.STRING).build());
        builder.reset();

        columns.add(builder.withName(COLUMN_MAIN_MODULE).withType(ColumnType.STRING).build());

        // The reset sits inside the branch because the unconditional reset before the next column
        // already covers the non-detailed case.
        if(detailed) {
            builder.reset();
            columns.add(builder.withName(COLUMN_CONTAINED_MODULES).withType(ColumnType.STRING).build());
        }

        builder.reset();
        columns.add(builder.withName(COLUMN_DATA_DISTRIBUTION_POLICY).withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName(COLUMN_AVAILABILITY_ZONE).withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName(COLUMN_PARTITION).withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName(COLUMN_BACKUP_NODE).withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName(COLUMN_INPUT_STREAMS).withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName(COLUMN_OUTPUT_STREAMS).withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName(TRACE_STATUS).withType(ColumnType.STRING).build());

        // The five detailed trace columns must stay in the order in which display appends their
        // values.
        if(detailed) {
            builder.reset();
            columns.add(builder.withName(TRACE_STREAM_PATTERN).withType(ColumnType.STRING).build());

            builder.reset();
            columns.add(builder.withName(TRACE_FILE_BASE).withType(ColumnType.STRING).build());

            builder.reset();
            columns.add(builder.withName(TRACE_OVERWRITE).withType(ColumnType.STRING).build());

            builder.reset();
            columns.add(builder.withName(TRACE_BUFFERED).withType(ColumnType.STRING).build());

            builder.reset();
            columns.add(builder.withName(TRACE_COMPRESS).withType(ColumnType.STRING).build());

        }

        // Hands the finished list to the inherited overload that takes a list of ColumnInfo.
        setColumns(columns);
    }

    @Command(description = "Suspend container")
    public void suspend(@Parameter(name = "engine", description = "Engine name to target the command. If unset, default is all engines.", required = false, defaultValue = @Default("")) String engine,
                        @Parameter(name = "name", description = "Container name. If unset, default is all containers.", required = false, defaultValue = @Default("")) String name) {

        // The system container is skipped; active playbacks are stopped before suspending.
        try {
            Result[] results = Engine.findTargets(engine, name, EntityType.CONTAINER);
            for (Result result : results) {
                // An empty name matches every container, including "system", so this check keeps a
                // suspend of all containers away from it.
                if(!result.containerName.equals("system")) {
                    // Playbacks are stopped and deleted before the suspension, so none stays
                    // attached to a suspended container.
                    removePlayback(result.engineName, result.containerName);
                    Engine.suspendContainer(result.engineName, result.containerName);
                }
            }
        } catch (TargetException e) {
            commandFailed(e.getMessage());
            return;
        }
        commandComplete();
    }

    @Command(description = "Resume container")
    public void resume(@Parameter(name = "engine", description = "Engine name to target the command. If unset, default is all engines.", required = false, defaultValue = @Default("")) String engine,
                       @Parameter(name = "name", description = "Container name. If unset, default is all containers.", required = false, defaultValue = @Default("")) String name) {
        try {
            Result[] results = Engine.findTargets(engine, name, EntityType.CONTAINER);
            for (Result result : results) {
                // Skips "system" in the same way suspend does.
                if(!result.containerName.equals("system")) {
                    Engine.resumeContainer(result.engineName, result.containerName);
                }
            }
        } catch (TargetException e) {
            commandFailed(e.getMessage());
            return;
        }
        commandComplete();
    }

    @Command(description = "Restart container")
    public void restart(@Parameter(name = "engine", description = "Engine name to target the command. If unset, default is all engines.", required = false, defaultValue = @Default("")) String engine,
                        @Parameter(name = "name", description = "Container name. If unset, default is all containers.", required = false, defaultValue = @Default("")) String name) {
        // The artifact service is fetched once and used for every matched container.
        ArtifactService artifactService = ArtifactService.getArtifactService();

        try {
            Result[] results = Engine.findTargets(engine, name, EntityType.CONTAINER);
            for (Result result : results) {
                if(!result.containerName.equals("system")) {
                    // The container's artifact state is cleaned up before it is restarted.
                    artifactService.containerCleanup(result.engineName, result.containerName);
                    Engine.restartContainer(result.engineName, result.containerName);
                }
            }
        } catch (TargetException e) {
            commandFailed(e.getMessage());
            return;
        }
        commandComplete();
    }

    @Command(description = "Add container")
    public void add(@Parameter(name = "engine", description = "Engine name to target the command. If unset, default is all engines.", required = false, defaultValue = @Default("")) String engine,
                    @Parameter(name = "name", description = "New container name", required = true) String name,
                    @Parameter(name = "module", description = "Local module filename", required = true) InputStream module,
                    @Parameter(name = "connections", description = "Comma separated list of cross-container connections within the engine, in the form of <target-input-stream-path>=<source-output-stream-path>", required = false, defaultValue = @Default("")) String connections,
                    @Parameter(name = "enqueue", description = "Enqueue status for the container", required = false, defaultValue = @Default("enabled")) STREAMSTATUS enqueue,
                    @Parameter(name = "dequeue", description = "Dequeue status for the container", required = false, defaultValue = @Default("enabled")) STREAMSTATUS dequeue,
                    @Parameter(name = "suspend", description = "Suspend the container", required = false, defaultValue = @Default("false")) Boolean suspend,
                    @Parameter(name = "modulesearchpaths", description = "Comma separated list of module search paths", required = false, defaultValue = @Default("")) String modulesearchpaths,
                    @Parameter(name = "resourcesearchpaths", description = "Comma separated list of resource search paths", required = false, defaultValue = @Default("")) String resourcesearchpaths,
                    @Parameter(name = "trace", description = "Enable runtime tracing", required = false, defaultValue = @Default("false")) Boolean trace,
                    @Parameter(name = "tracestreampattern", description = "Trace stream pattern - only valid when streambase.codegen.trace-tuples is set to true", required = false, defaultValue = @Default("")) String tracestreampattern,
                    @Parameter(name = "tracefilebase", description = "Trace file base", required = false, defaultValue = @Default("")) String tracefilebase,
                    @Parameter(name = "traceoverwrite", description = "Overwrite trace file if it already exists", required = false, defaultValue = @Default("false")) Boolean traceoverwrite,
                    @Parameter(name = "tracecompress", description = "Compress trace file", required = false, defaultValue = @Default("false")) Boolean tracecompress,
                    @Parameter(name = "tracebuffered", description = "Buffer tracing to improve performance", required = false, defaultValue = @Default("true")) Boolean tracebuffered,
                    @Parameter(name = "moduleparameters", description = "Comma separated list of module-scope parameter name values", required = false, defaultValue = @Default("")) String moduleparameters,
                    @Parameter(name = "containerparameters", description = "Comma separated list of container-scope parameter name values", required = false, defaultValue = @Default("")) String containerparameters) {

        // A name containing a period, such as "a.b", is rejected with CONTAINER_FORMAT_ERROR
        // before any engine is touched.
        if(name.contains(".")) {
            commandFailed(MessageFormat.format(AdministrationMessageBundles.CONTAINER_FORMAT_ERROR, name));
            return;
        }

        // Maps the enqueue and dequeue parameters onto engine stream states, in the same way
        // modify does.
        Container.StreamStatus enqueueStatus = Container.StreamStatus.ENABLED;
        if(enqueue == STREAMSTATUS.disabled) {
            enqueueStatus = Container.StreamStatus.DISABLED;
        }
        else if(enqueue == STREAMSTATUS.droptuples) {
            enqueueStatus = Container.StreamStatus.DROP_TUPLES;
        }

        Container.StreamStatus dequeueStatus = Container.StreamStatus.ENABLED;
        if(dequeue == STREAMSTATUS.disabled) {
            dequeueStatus = Container.StreamStatus.DISABLED;
        }
        else if(dequeue == STREAMSTATUS.droptuples) {
            dequeueStatus = Container.StreamStatus.DROP_TUPLES;
        }

        // If the module stream is empty, application stays the empty string.
        String application = "";
        try (Scanner s = new Scanner(module)){
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // module stream as one token. try-with-resources closes the scanner when reading ends.
            s.useDelimiter("\\A");
            application = s.hasNext() ? s.next() : "";
        }

        // Collects the engines whose new container is waiting for artifacts. These engines are
        // resumed later by the asynchronous chain, and they are the ones cleaned up if adding
        // fails.
        List<String> enginesWithArtifacts = new ArrayList<>();
        ArtifactService artifactService = ArtifactService.getArtifactService();

        try {
            Engine[] engines = Engine.findEngines(engine);
            for (Engine thisEngine : engines) {
                // The user's suspend flag is not passed here. Whether the container is resumed is
                // decided just below, or later once its artifacts are ready.
                Engine.addContainer(thisEngine.name, name, application, connections, enqueueStatus, dequeueStatus, true, modulesearchpaths,
                        resourcesearchpaths, trace, tracestreampattern, tracefilebase, traceoverwrite, tracecompress, tracebuffered,
                        moduleparameters, containerparameters);

                // A container that uses artifacts is not resumed yet. Any other container is
                // resumed at once unless suspend was requested.
                if(artifactService.containerUsesArtifacts(thisEngine.name, name)) {
                    enginesWithArtifacts.add(thisEngine.name);
                }
                else if(!suspend) {
                    addContainerResumeSuspended(thisEngine.name, name);
                }
            }
        } catch (TargetException e) {
            // Cleans up artifact state only for the engines recorded before the failure, using the
            // overload that takes a container name and an array of engines.
            artifactService.containerCleanup(name, enginesWithArtifacts.toArray(new String[0]));
            commandFailed(e.getMessage());
            return;
        }

        // The command completes synchronously only when no engine needs artifacts. Otherwise
        // commandComplete or commandFailed is left to the asynchronous chain.
        if(enginesWithArtifacts.size() == 0) {
            commandComplete();
        }
        else {
            // Passes the user's suspend flag on so that the last step of the chain can decide
            // whether to resume.
            asyncRequestArtifacts(name, enginesWithArtifacts.toArray(new String[0]), suspend);
        }
    }

    // Resumes a newly added container. If the resume fails, the container is removed, any failure
    // of that removal is ignored, and the original error is rethrown wrapped in
    // ADD_CONTAINER_ERROR, which carries the container name, the original message and the cause.
    private void addContainerResumeSuspended(String engineName, String containerName) throws TargetException {
        try {
            Engine.resumeContainer(engineName, containerName);
        }
        catch(TargetException e) {
            try {
                removeContainer(engineName, containerName);
            }
            catch(TargetException ignored) {}

            throw new TargetException(MessageFormat.format(AdministrationMessageBundles.ADD_CONTAINER_ERROR, containerName, e.getMessage()), e);
        }
    }

    // Runs asynchronously after add has returned. It asks the artifact service for the artifacts
    // of every recorded engine; if that request fails, it removes the container from all of them
    // and fails the command.
    @Asynchronous
    private void asyncRequestArtifacts(String containerName, String[] engines, boolean suspend) {
        ArtifactService artifactService = ArtifactService.getArtifactService();

        try {
            artifactService.containerRequestArtifacts(containerName, engines);
        }
        catch (ArtifactException e) {
            // The rollback covers every engine in the array. Each engine's removal failure is
            // ignored so that the others are still attempted.
            for (String engineName : engines) {
                try {
                    removeContainer(engineName, containerName);
                }
                catch(TargetException ignored) {}
            }

            commandFailed(e.getMessage());
            return;
        }

        // Starts polling with an elapsed wait of 0 ms.
        asyncArtifactWait(containerName, engines, suspend, 0);
    }

    // Polls until the required artifacts are present. When the poll returns false, it sleeps 100
    // ms and calls itself with the elapsed time raised by 100, so the first three polls see 0, 100
    // and 200. Whether to give up is left to containerPollRequiredArtifacts, which receives the
    // elapsed time.
    @Asynchronous
    private void asyncArtifactWait(String containerName, String[] engines, boolean suspend, long elapsedWaitTimeMilliseconds) {
        ArtifactService artifactService = ArtifactService.getArtifactService();

        try {
            if(artifactService.containerPollRequiredArtifacts(containerName, engines, elapsedWaitTimeMilliseconds) == false) {
                // An interrupt only shortens this sleep; polling continues.
                try { Thread.sleep(100);  } catch (InterruptedException ignored) {}
                asyncArtifactWait(containerName, engines, suspend, elapsedWaitTimeMilliseconds + 100);
                // The return keeps this call from going on to resume; the recursive call continues
                // the chain.
                return;
            }
        }
        catch (ArtifactException e) {
            // An ArtifactException from polling triggers the same rollback that the request step
            // uses.
            for (String engineName : engines) {
                try {
                    removeContainer(engineName, containerName);
                }
                catch(TargetException ignored) {}
            }

            commandFailed(e.getMessage());
            return;
        }

        asyncResumeContainers(containerName, engines, suspend);
    }

    // The last step of the add chain. If suspend was requested, the containers are left as they
    // were added and the command completes.
    @Asynchronous
    private void asyncResumeContainers(String name, String[] engines, boolean suspend) {
        if(!suspend) {
            for(String engineName : engines) {
                try {
                    // The first resume failure ends the command. addContainerResumeSuspended has
                    // already removed that engine's container, while containers resumed on earlier
                    // engines stay in place.
                    addContainerResumeSuspended(engineName, name);
                } catch (TargetException e) {
                    commandFailed(e.getMessage());
                    return;
                }
            }
        }

        commandComplete();
    }

    // Every parameter that is left out takes its default and is still applied. For example, a call
    // without enqueue sets enqueue back to ENABLED, and a call without trace turns tracing off.
    // There is no "system" check here, so an empty name also matches the system container.
    @Command(description = "Modify container")
    public void modify(@Parameter(name = "engine", description = "Engine name to target the command. If unset, default is all engines.", required = false, defaultValue = @Default("")) String engine,
                       @Parameter(name = "name", description = "Container name. If unset, default is all containers.", required = false, defaultValue = @Default("")) String name,
                       @Parameter(name = "enqueue", description = "Enqueue status for the container", required = false, defaultValue = @Default("enabled")) STREAMSTATUS enqueue,
                       @Parameter(name = "dequeue", description = "Dequeue status for the container", required = false, defaultValue = @Default("enabled")) STREAMSTATUS dequeue,
                       @Parameter(name = "trace", description = "Enable runtime tracing", required = false, defaultValue = @Default("false")) Boolean trace,
                       @Parameter(name = "tracestreampattern", description = "Trace stream pattern - only valid when streambase.codegen.trace-tuples is set to true", required = false, defaultValue = @Default("")) String tracestreampattern,
                       @Parameter(name = "tracefilebase", description = "Trace file base", required = false, defaultValue = @Default("")) String tracefilebase,
                       @Parameter(name = "traceoverwrite", description = "Overwrite trace file if it already exists", required = false, defaultValue = @Default("false")) Boolean traceoverwrite,
                       @Parameter(name = "tracecompress", description = "Compress trace file", required = false, defaultValue = @Default("false")) Boolean tracecompress,
                       @Parameter(name = "tracebuffered", description = "Buffer tracing to improve performance", required = false, defaultValue = @Default("true")) Boolean tracebuffered) {

        Container.StreamStatus enqueueStatus = Container.StreamStatus.ENABLED;
        if(enqueue == STREAMSTATUS.disabled) {
            enqueueStatus = Container.StreamStatus.DISABLED;
        }
        else if(enqueue == STREAMSTATUS.droptuples) {
            enqueueStatus = Container.StreamStatus.DROP_TUPLES;
        }

        Container.StreamStatus dequeueStatus = Container.StreamStatus.ENABLED;
        if(dequeue == STREAMSTATUS.disabled) {
            dequeueStatus = Container.StreamStatus.DISABLED;
        }
        else if(dequeue == STREAMSTATUS.droptuples) {
            dequeueStatus = Container.StreamStatus.DROP_TUPLES;
        }

        try {
            // Matching containers are modified one at a time; the first failure stops the loop and
            // fails the command.
            Result[] results = Engine.findTargets(engine, name, EntityType.CONTAINER);
            for (Result result : results) {
                Engine.modifyContainer(result.engineName,
                        result.containerName,
                        enqueueStatus,
                        dequeueStatus,
                        trace,
                        tracestreampattern,
                        tracefilebase,
                        traceoverwrite,
                        tracecompress,
                        tracebuffered);
            }
        } catch (TargetException e) {
            commandFailed(e.getMessage());
            return;
        }

        commandComplete();
    }

    // Applies the same connection list and where filter to each selected engine. Each entry has
    // the form target-input-stream-path=source-output-stream-path.
    @Command(description = "Connect containers")
    public void connect(@Parameter(name = "engine", description = "Engine name to target the command. If unset, default is all engines.", required = false, defaultValue = @Default("")) String engine,
                        @Parameter(name = "connections", description = "Comma separated list of cross-container connections within the engine, in the form of <target-input-stream-path>=<source-output-stream-path>", required = true) String connections,
                        @Parameter(name = "where", description = "An expression used to filter tuples between containers.", required = false, defaultValue = @Default("")) String where) {
        try {
            Engine[] engines = Engine.findEngines(engine);
            for(Engine thisEngine : engines) {
                Engine.connectContainer(thisEngine.name, connections, where);
            }
        } catch (TargetException e) {
            commandFailed(e.getMessage());
            return;
        }
        commandComplete();
    }

    // Removes the listed cross-container connections on each selected engine, stopping at the
    // first failure.
    @Command(description = "Disconnect containers")
    public void disconnect(@Parameter(name = "engine", description = "Engine name to target the command. If unset, default is all engines.", required = false, defaultValue = @Default("")) String engine,
                           @Parameter(name = "connections", description = "Comma separated list of cross-container connections within the engine, in the form of <target-input-stream-path>=<source-output-stream-path>", required = true) String connections) {
        try {
            Engine[] engines = Engine.findEngines(engine);
            for(Engine thisEngine : engines) {
                Engine.disconnectContainer(thisEngine.name, connections);
            }
        } catch (TargetException e) {
            commandFailed(e.getMessage());
            return;
        }
        commandComplete();
    }

    // Unlike suspend, resume and restart, this command has no "system" exclusion, so an empty name
    // matches every container.
    @Command(description = "Remove container")
    public void remove(@Parameter(name = "engine", description = "Engine name to target the command. If unset, default is all engines.", required = false, defaultValue = @Default("")) String engine,
                       @Parameter(name = "name", description = "Container name. If unset, default is all containers.", required = false, defaultValue = @Default("")) String name) {

        try {
            Result[] results = Engine.findTargets(engine, name, EntityType.CONTAINER);
            for(Result result : results) {
                // Stops and deletes the container's playbacks before the container itself is
                // removed.
                removePlayback(result.engineName, result.containerName);
                removeContainer(result.engineName, result.containerName);
            }
        } catch (TargetException e) {
            commandFailed(e.getMessage());
            return;
        }

        commandComplete();
    }

    // Cleans up the container's artifact state and then removes the container from the engine. The
    // rollback paths in the add chain use this method as well.
    private void removeContainer(String engineName, String containerName) throws TargetException {
        ArtifactService.getArtifactService().containerCleanup(engineName, containerName);
        Engine.removeContainer(engineName, containerName);
    }

    // Each playback bound to the engine and container is stopped before its managed object is
    // deleted.
    private void removePlayback(String engineName, String containerName) {
        for(Playback playback : Playback.getByEngineAndContainer(engineName, containerName)) {
            playback.stop();
            ManagedObject.delete(playback);
        }
    }
}
