/*
 * A thread that reads an input stream line by line until it ends, printing each line to a writer
 * only when an output stream is set; a read failure is logged through LoggerExecutor.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

final class StreamGobbler extends Thread
{
	private InputStream input;

	private OutputStream output;

	StreamGobbler(final InputStream input, final String name) {
		this(input, name, null);
		
		// The thread is named after the given name; for example, "out" gives "Strame Gobbler out
		// Thread".
		this.setName(new StringBuilder()
			.append("Strame Gobbler ")
			.append(name)
			.append(" Thread")
			.toString());
	}

	private StreamGobbler(final InputStream input, final String type, final OutputStream redirect) {
		this.input = input;
		this.output = null;
	}

	@Override
	public final void run() {
		try {
			PrintWriter pw = null;
			
			if (output != null) {
				pw = new PrintWriter(output);
			}

			InputStreamReader inr = new InputStreamReader(input);
			BufferedReader inbr = new BufferedReader(inr);
			
			String line = null;
			
			while ( (line = inbr.readLine()) != null) {
				if (pw != null) {
					pw.println(line);
				}
			}
            
			// Flushing once after the loop pushes out lines the PrintWriter has buffered.
			if (pw != null) pw.flush();
		} catch (final Exception sge) {
			LoggerExecutor.getInstance().execute(
				new DelayLoggerTask(
					new LogWrapper(ChatServer.log), 
					"Stream gobbler error:" + sge, 
					2));
		}
	}

}
