package torsazo.fastcharging.fastcharge.quickcharge.free.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shell.StreamGobbler;

/**
 * The running processes, as the platform's ps lists them.
 */
public class ConsumeData {

    public static class ConsumeItem {
        public int pid;
        private String processName;

        public ConsumeItem(int pid, String processName) {
            this.pid = pid;
            this.processName = processName;
        }

        public String getProcessName() {
            return processName;
        }

        /**
         * A sub-process such as "com.example.app:remote" belongs to package "com.example.app".
         */
        public String getPackageName() {
            return processName.split(":")[0];
        }
    }

    /**
     * Runs ps and reads its output line by line. The header line tells which column holds the PID;
     * the name is the last column, since some rows have more columns than the header names.
     * Returns an empty list when ps can't be run.
     */
    public static List<ConsumeItem> getProcessList() {
        List<String> lines = new ArrayList<>();
        List<ConsumeItem> items = new ArrayList<>();
        try {
            Process process = Runtime.getRuntime().exec("ps");
            StreamGobbler gobbler = new StreamGobbler("ps", process.getInputStream(), lines);
            gobbler.start();
            process.waitFor();
            gobbler.join();
        } catch (IOException | InterruptedException e) {
            return items;
        }
        if (lines.isEmpty()) {
            return items;
        }
        int pidColumn = Arrays.asList(lines.get(0).trim().split("\\s+")).indexOf("PID");
        for (String line : lines.subList(1, lines.size())) {
            String[] columns = line.trim().split("\\s+");
            items.add(new ConsumeItem(Integer.parseInt(columns[pidColumn]), columns[columns.length - 1]));
        }
        return items;
    }
}
