package RalviNex;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.Operations.OperationDetails;

/**
 * The members that every object of the kernel's model shares: the kernel, servers, adapters,
 * devices, arrays and logical drives.
 */
public interface ISASObject
{
	public short getID();

	/**
	 * Only devices have a device id of their own; the other objects answer with their id.
	 */
	public default short getDeviceId()
	{
		// Objects without a device id of their own inherit this, so for them getDeviceId equals
		// getID.
		return getID();
	}

	public short getSeqNum();

	public ISASObject next();

	public ISASObject previous();

	public ISASObject parent();

	public boolean refresh() throws VKNotRespondingException, VKOperationFailedException;

	public long getSize();

	public short getState();

	public boolean isOperationAllowed(int operationType) throws IllegalArgumentException;

	public void notifyMethod(Object notifyObject);

	public int fireOperation(OperationDetails operObj) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException;
}
