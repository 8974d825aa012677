/*
 * Replacement of the framework's client library (stubs/): the debug logger, writing to the
 * standard error stream.
 */
package Framework.debuglogger;

public class Logger
{
	private static final Logger instance = new Logger();

	public static Logger getInstance()
	{
		return instance;
	}

	public void log(String message, String module, String level)
	{
		System.err.println("[" + level + "] " + module + ": " + message);
	}
}
