package RalviNex;

/**
 * An object that takes the controller events (AENs) meant for it.
 */
public interface AENHandlerInterface
{
	/**
	 * @return true when the event was for this object and was handled
	 */
	public boolean handleAEN(Object obj);
}
