package jes.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Reads a child process's output stream on its own thread, so the child never blocks on a full
 * pipe: each line is logged at the given level under the given name, and the last maxKeep
 * characters are kept for getOut().
 */
public class StreamGobbler extends Thread {
	private static Logger logger = Logger.getLogger(StreamGobbler.class);

	private final InputStream in;
	private final int maxKeep;
	private final Level level;
	private final Charset charset;
	private final StringBuilder out = new StringBuilder();

	/**
	 * @param encoding the stream's encoding; null for the platform default
	 */
	public StreamGobbler(InputStream in, String name, int maxKeep, String logLevel, String encoding) {
		super(name);
		setDaemon(true);
		this.in = in;
		this.maxKeep = maxKeep;
		this.level = Level.toLevel(logLevel, Level.INFO);
		this.charset = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset))) {
			String line;
			while ((line = reader.readLine()) != null) {
				logger.log(level, getName() + ": " + line);
				synchronized (out) {
					out.append(line).append('\n');
					if (out.length() > maxKeep) {
						out.delete(0, out.length() - maxKeep);
					}
				}
			}
		} catch (IOException e) {
			logger.warn(getName() + ": stream closed: " + e.getMessage());
		}
	}

	/**
	 * The kept output, never null. Waits up to a second for the stream to end, since the
	 * process may have exited before all of its output was read.
	 */
	public String getOut() {
		try {
			join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (out) {
			return out.toString();
		}
	}
}
