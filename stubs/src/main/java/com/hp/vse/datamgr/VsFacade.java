// Stands in for the host product's task facade (the type VsSessionObjFactory.getFacade() returns),
// which cannot be had here. The real one runs tools on other machines; this one runs the tool on
// this machine, whatever host the task names.
package com.hp.vse.datamgr;

import com.hp.vse.datamgr.datacollector.VsTargetResults;
import com.hp.vse.datamgr.datacollector.VsTaskDefinition;
import com.hp.vse.datamgr.datacollector.VsTaskResults;
import com.hp.vse.util.prop.VsServerProperty_t;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs tasks. The one known tool is "VSE Management UNIX Wbemexec": it runs
 * &lt;wbem install dir&gt;/bin/wbemexec with the request file (task parameter 1) as its argument.
 */
public class VsFacade {

    public static final String WBEMEXEC_TOOL = "VSE Management UNIX Wbemexec";

    /**
     * Runs the task's tool and waits for it.
     *
     * @return state COMPLETE with one target holding the tool's stdout and stderr lines and exit
     *         code; state FAILED, with the reason as the only stderr line, when the tool cannot run
     */
    public VsTaskResults runToolAndReturnResults(final VsTaskDefinition task)
            throws InterruptedException {
        if (!WBEMEXEC_TOOL.equals(task.getToolName())) {
            return failed("Unknown tool: " + task.getToolName());
        }
        // The install folder is read at each call, so a changed setting takes effect at once.
        final String command = VsServerProperty_t.WBEM_INSTALL_DIR_NAME.getValue() + "/bin/wbemexec";
        File out = null;
        File err = null;
        try {
            out = File.createTempFile("vstask", ".out");
            err = File.createTempFile("vstask", ".err");
            final Process p = new ProcessBuilder(command, task.getParameters()[1])
                    .redirectOutput(out).redirectError(err).start();
            final int exitCode = p.waitFor();
            return new VsTaskResults(VsTaskResults.COMPLETE, new VsTargetResults[] {
                new VsTargetResults(lines(out), lines(err), exitCode) });
        } catch (IOException e) {
            return failed(e.getMessage());
        } finally {
            if (out != null) {
                out.delete();
            }
            if (err != null) {
                err.delete();
            }
        }
    }

    private static String[] lines(final File f) throws IOException {
        return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8).toArray(new String[0]);
    }

    private static VsTaskResults failed(final String reason) {
        return new VsTaskResults(VsTaskResults.FAILED, new VsTargetResults[] {
            new VsTargetResults(new String[0], new String[] {reason}, -1) });
    }
}
