package shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Threaded stream reader
 */
public class StreamGobbler extends Thread {

    public interface OutputListener {
        void onLine(String line);
    }

    private String tag = null;
    private BufferedReader reader = null;
    private List<String> lines = null;
    private OutputListener listener = null;

    /**
     * Constructor
     *
     * @param name   a tagname to distinguish output streams in the logs
     * @param stream stream to read output from
     * @param lines  List to add output to, can be null
     */
    public StreamGobbler(String name, InputStream stream, List<String> lines) {
        this.tag = name;
        // Lines are decoded with the platform default charset.
        this.reader = new BufferedReader(new InputStreamReader(stream));
        this.lines = lines;
    }

    @Override
    public void run() {
        try {
            // keep reading the (buffered) input stream until we reach the end of the stream
            String line;
            // readLine strips the line terminator and returns null at end of stream, which ends
            // the loop.
            while ((line = reader.readLine()) != null) {

                ShellLog.logOutput(String.format("[%s] %s", tag, line));
                // Lines are added from this reader thread, not the caller's.
                if (lines != null) {
                    lines.add(line);
                }

                if (listener != null) {
                    listener.onLine(line);
                }
            }
        } catch (IOException e) {
            // ignore errors
        }

        // Runs after end of stream or after a read error, and closes the wrapped stream too.
        try {
            reader.close();
        } catch (IOException e2) {
            // ignore errors
        }
    }
}
