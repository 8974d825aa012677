package RalviNex.ConfigurationHelpers;

/**
 * Thrown by the configuration engines when the requested array is one that the controller does
 * not support, for example too few drives for any RAID level it offers.
 */
public class UnsupportedConfigException extends Exception
{
	public UnsupportedConfigException()
	{
		// No message or cause is given; the type alone tells the caller why.
		super();
	}
}
