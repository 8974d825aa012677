package RalviNex.ConfigurationHelpers;

/**
 * Thrown by the configuration engines when their working lists disagree with each other, for
 * example a drive that should be in the free pool and isn't.
 */
public class InternalDataStructureCorruptionException extends Exception
{
	public InternalDataStructureCorruptionException()
	{
		// No message or cause is given; the type alone marks the inconsistency.
		super();
	}
}
