package RalviNex.SASLogical;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKObjectNotPresentException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.AENHandlerInterface;
import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_SPAN;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

/**
 * A logical drive of the adapter's configuration, known by its target id. It reads its
 * configuration (MR_LD_CONFIG) from the controller's configuration when built and on refresh.
 */
public class SASLogicalDrive extends Observable implements ISASObject,AENHandlerInterface
{
	private short targetID;

	// reference to parent
	private SASAdapter sasAdapter;

	private SASLogicalDriveInformation ldInfo = null;

	/**
	 * @param targetId the target id of the logical drive
	 * @param sAdapter the adapter whose configuration holds it
	 * @throws VKOperationFailedException when the configuration can't be read or does not hold
	 *         the logical drive
	 */
	public SASLogicalDrive(short targetId, SASAdapter sAdapter) throws VKNotRespondingException,VKOperationFailedException
	{
		this.targetID = targetId;
		this.sasAdapter = sAdapter;

		// The constructor throws unless the configuration holds the target id, so a drive that was
		// built always has ldInfo.
		refresh();
	}

	public short getID()
	{
		return targetID;
	}

	public short getSeqNum()
	{
		return 0;
	}

	public ISASObject next()
	{
		return null;
	}

	public ISASObject previous()
	{
		return null;
	}

	public ISASObject parent()
	{
		return sasAdapter;
	}

	/**
	 * Reads the controller's configuration again and keeps this logical drive's part of it.
	 */
	public boolean refresh() throws VKNotRespondingException,VKOperationFailedException
	{
		MR_CONFIG_DATA mrConfigData = SASArray.readConfiguration(sasAdapter);
		MR_LD_CONFIG mrLogicalConfig[] = mrConfigData.getld();

		for(int ld = 0; ld < mrConfigData.getlogDrvCount(); ld++)
		{
			// Matched by target id; the first match wins.
			if(mrLogicalConfig[ld].getproperties().getldRef().gettargetId() == targetID)
			{
				ldInfo = new SASLogicalDriveInformation(mrLogicalConfig[ld]);
				return true;
			}
		}

		// the configuration no longer holds this logical drive
		throw new VKOperationFailedException(-1);
	}

	/**
	 * @return the information whose getldConfig() is this logical drive's MR_LD_CONFIG
	 */
	public SASLogicalDriveInformation getInformation()
	{
		return ldInfo;
	}

	/**
	 * @return the number of arrays (spans) of the logical drive
	 */
	public int getArrayCount()
	{
		// spanDepth, which the loops below also use as the bound on getspan().
		return getInformation().getldConfig().getparams().getspanDepth();
	}

	/**
	 * @return the adapter's SASArray objects of the logical drive's spans, in span order
	 */
	public ArrayList getSASArrayList()
	{
		ArrayList sasArrayList = new ArrayList();
		ArrayList adapterArrays = null;

		try
		{
			adapterArrays = sasAdapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY);
		}
		catch(VKObjectNotPresentException e)
		{
			return sasArrayList;
		}

		MR_SPAN span[] = getInformation().getldConfig().getspan();

		// In span order. A span whose array the adapter does not list is skipped, so the list can
		// be shorter than getArrayCount().
		for(int i = 0; i < getArrayCount(); i++)
		{
			Iterator it = adapterArrays.iterator();
			while(it.hasNext())
			{
				SASArray sasArray = (SASArray) it.next();
				if(sasArray.getArrayRef() == span[i].getarrayRef())
				{
					sasArrayList.add(sasArray);
					break;
				}
			}
		}
		return sasArrayList;
	}

	public long getSize()
	{
		return 0;
	}

	/**
	 * @return the state in the logical drive's parameters
	 */
	public short getState()
	{
		// The state is cast to short.
		return (short) getInformation().getldConfig().getparams().getstate();
	}

	public boolean isOperationAllowed(int operationType) throws IllegalArgumentException
	{
		return false;
	}

	public void notifyMethod(Object notifyObject)
	{
		setChanged();
		notifyObservers(notifyObject);
	}

	public int fireOperation(OperationDetails operObj) throws VKOperationFailedException,VKInvalidOperationException,VKNotRespondingException
	{
		return 0;
	}

	/**
	 * An event of this logical drive: reads it again and tells the observers, as
	 * NotifyObject(0x102000 | argType, event).
	 */
	public boolean handleAEN(Object obj)
	{
		MR_EVT_DETAIL mrEventDetail = (MR_EVT_DETAIL) obj;
		// For example, argType 3 gives notify code 0x102003.
		NotifyObject nObj = new NotifyObject(0x102000 | mrEventDetail.getargType(), mrEventDetail);

		try
		{
			// a failed refresh keeps the old configuration; observers are still told
			refresh();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		setChanged();
		notifyObservers(nObj);
		return true;
	}
}
