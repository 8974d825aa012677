package RalviNex.ConfigurationHelpers;

/**
 * Thrown by the configuration engines when an operation is not allowed on the configuration
 * being edited: a drive not in the free pool, a RAID level or size that the selected holes can't
 * take, an adapter of the wrong type, nothing to write.
 */
public class IlligalConfigOperationException extends Exception
{
	public IlligalConfigOperationException()
	{
		// No message or cause is given; callers tell the failures apart by type.
		super();
	}
}
