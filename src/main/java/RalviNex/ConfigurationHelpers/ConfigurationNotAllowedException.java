package RalviNex.ConfigurationHelpers;

/**
 * Thrown by the configuration engines when the adapter can't be configured now: the user has
 * view-only access, or the adapter's current configuration can't be read.
 */
public class ConfigurationNotAllowedException extends Exception
{
	public ConfigurationNotAllowedException()
	{
		// No message or cause is given; the type alone tells the reason.
		super();
	}
}
