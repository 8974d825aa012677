package RalviNex.ConfigurationHelpers;

/**
 * Thrown by the configuration engines when a change would cross one of the controller's limits
 * (drives in an array, number of arrays, free array references).
 */
public class MaxConfigLimitCrossedException extends Exception
{
	public MaxConfigLimitCrossedException()
	{
		// No message or cause is given, and the limit crossed is not named.
		super();
	}
}
