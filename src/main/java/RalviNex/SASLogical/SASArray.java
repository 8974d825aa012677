package RalviNex.SASLogical;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKObjectNotPresentException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_SPAN;
import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.LibraryAPI.StoreLib.SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.freeInfo_SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.pd_MR_ARRAY;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASPhysical.SASPhysicalDrive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Observable;

/**
 * An array of the adapter's current configuration, indexed by its position in the configuration
 * reply. Its drives, spares and logical drives are looked up among the adapter's objects when
 * asked for.
 */
public class SASArray extends Observable implements ISASObject
{
	/**
	 * The position when the object was made; refresh finds the array by its arrayRef, so ID is not
	 * updated if the array moves in the configuration.
	 */
	private short ID;

	// reference to parent
	private SASAdapter sasAdapter;

	private MR_ARRAY mrArray;

	/**
	 * @param index    position of the array in the configuration
	 * @param sAdapter the adapter whose configuration holds it
	 * @param array    the array as the configuration holds it
	 */
	public SASArray(short index, SASAdapter sAdapter, MR_ARRAY array)
	{
		this.ID = index;
		this.sasAdapter = sAdapter;
		this.mrArray = array;
	}

	public short getID()
	{
		return ID;
	}

	/**
	 * @return the array reference, which the logical drives' spans and the spares name
	 */
	public short getArrayRef()
	{
		return mrArray.getarrayRef();
	}

	public MR_ARRAY getInformation()
	{
		return mrArray;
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
	 * Reads the controller's configuration again and keeps this array's part of it.
	 */
	public boolean refresh() throws VKNotRespondingException,VKOperationFailedException
	{
		// When the array is gone, findArray throws before the assignment, so mrArray keeps its old
		// value.
		mrArray = findArray(readConfiguration(sasAdapter));
		return true;
	}

	/**
	 * @return the size of the array on each of its drives, in blocks
	 */
	public long getSize()
	{
		return mrArray.getsize();
	}

	public short getState()
	{
		return 0;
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
	 * @return the adapter's disks that make up the array, in the array's order
	 */
	public SASPhysicalDrive[] getPhysicalDriveList()
	{
		ArrayList pdList = new ArrayList();
		pd_MR_ARRAY pdArray[] = mrArray.getpd_MR_ARRAY1();

		// Bounded by numDrives, not by the length of pdArray. A disk the adapter does not list is
		// left out, so the result can be shorter than numDrives.
		for(int i = 0; i < mrArray.getnumDrives(); i++)
		{
			SASPhysicalDrive pd = findDrive(pdArray[i].getref().getdeviceId());
			if(pd != null)
				pdList.add(pd);
		}
		return (SASPhysicalDrive[]) pdList.toArray(new SASPhysicalDrive[pdList.size()]);
	}

	/**
	 * @return the adapter's disks that are spares dedicated to this array (SASPhysicalDrive);
	 *         empty when the configuration can't be read
	 */
	public ArrayList getDedicatedPhysicalDriveList()
	{
		ArrayList spareList = new ArrayList();
		MR_SPARE mrSpare[];

		// Any failure to read the spares gives an empty list, never an exception.
		try
		{
			mrSpare = sasAdapter.readSpareInfo();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return spareList;
		}

		for(int i = 0; mrSpare != null && i < mrSpare.length; i++)
		{
			if(mrSpare[i] == null)
				continue;

			for(int j = 0; j < mrSpare[i].getarrayCount(); j++)
			{
				if(mrSpare[i].getarrayRef()[j] == getArrayRef())
				{
					SASPhysicalDrive pd = findDrive(mrSpare[i].getref().getdeviceId());
					if(pd != null)
						spareList.add(pd);
					// Each spare is added at most once, at its first array reference that names
					// this array.
					break;
				}
			}
		}
		return spareList;
	}

	/**
	 * @return the RAID level of the adapter's logical drives on this array, null when none is on
	 *         it
	 */
	public DDFRAIDLevelInfo getRAIDLevelInfo()
	{
		ArrayList ldList;

		try
		{
			ldList = sasAdapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE);
		}
		catch(VKObjectNotPresentException e)
		{
			return null;
		}

		Iterator it = ldList.iterator();
		while(it.hasNext())
		{
			MR_LD_CONFIG ldConfig = ((SASLogicalDrive) it.next()).getInformation().getldConfig();
			MR_SPAN span[] = ldConfig.getspan();

			// Only the first logical drive, in the adapter's order, with a span on this array
			// decides the level; the others are not looked at.
			for(int i = 0; i < ldConfig.getparams().getspanDepth(); i++)
			{
				if(span[i].getarrayRef() == getArrayRef())
				{
					// The casts keep the low 8 bits of each parameter.
					return new DDFRAIDLevelInfo((byte) ldConfig.getparams().getPRL(),
							(byte) ldConfig.getparams().getSRL(),
							(byte) ldConfig.getparams().getRLQ());
				}
			}
		}
		return null;
	}

	/**
	 * Reads the configuration and describes the array as it is now: the number of logical drive
	 * spans on it, the blocks they use (on all drives) and the free holes (per drive) between
	 * them, in block order.
	 *
	 * @throws VKOperationFailedException when the configuration can't be read or no longer holds
	 *         the array
	 */
	public SL_ARRAY_INFO_T getSLArrayInformation() throws VKOperationFailedException
	{
		// The array and the spans come from this one read, so they agree with each other even if
		// the controller changes meanwhile.
		MR_CONFIG_DATA mrConfigData = readConfiguration(sasAdapter);
		MR_ARRAY array = findArray(mrConfigData);

		// the spans of all logical drives that lie on this array
		ArrayList spanList = new ArrayList();
		MR_LD_CONFIG mrLogicalConfig[] = mrConfigData.getld();
		for(int ld = 0; ld < mrConfigData.getlogDrvCount(); ld++)
		{
			MR_SPAN span[] = mrLogicalConfig[ld].getspan();
			for(int i = 0; i < mrLogicalConfig[ld].getparams().getspanDepth(); i++)
			{
				if(span[i].getarrayRef() == array.getarrayRef())
					spanList.add(span[i]);
			}
		}

		// Sorted by start block, so the holes can be found in one pass.
		Collections.sort(spanList, new Comparator() {
			public int compare(Object obj1, Object obj2)
			{
				return Long.compare(((MR_SPAN) obj1).getstartBlock(), ((MR_SPAN) obj2).getstartBlock());
			}
		});

		SL_ARRAY_INFO_T arrayInfo = new SL_ARRAY_INFO_T(array);
		arrayInfo.setfreeCount(0);

		long usedBlocks = 0;
		long nextFreeBlock = 0;
		Iterator it = spanList.iterator();
		while(it.hasNext())
		{
			MR_SPAN span = (MR_SPAN) it.next();
			// With array size 1000 and spans at 0+300 and 500+200, the holes are 300+200 and
			// 700+300, and 500 blocks are used per drive.
			if(span.getstartBlock() > nextFreeBlock)
				arrayInfo.addFreeSpace(new freeInfo_SL_ARRAY_INFO_T(nextFreeBlock, span.getstartBlock() - nextFreeBlock));
			usedBlocks += span.getnumBlocks();
			// max keeps nextFreeBlock from moving back when a span lies inside an earlier one.
			nextFreeBlock = Math.max(nextFreeBlock, span.getstartBlock() + span.getnumBlocks());
		}
		if(array.getsize() > nextFreeBlock)
			arrayInfo.addFreeSpace(new freeInfo_SL_ARRAY_INFO_T(nextFreeBlock, array.getsize() - nextFreeBlock));

		// This counts spans, so a logical drive with several spans on this array counts once for
		// each.
		arrayInfo.setldCount(spanList.size());
		// Span and array sizes are per drive: on 2 drives, 500 used blocks per drive give 1000,
		// and a size of 1000 gives 2000 in total.
		arrayInfo.setusedBlocks(usedBlocks * array.getnumDrives());
		arrayInfo.settotalBlocks(array.getsize() * array.getnumDrives());
		return arrayInfo;
	}

	/**
	 * Reads the adapter's configuration, as SASArray and SASLogicalDrive keep their parts of it.
	 */
	static MR_CONFIG_DATA readConfiguration(SASAdapter sasAdapter) throws VKOperationFailedException
	{
		// Opcode 0 with no parameter; the reply comes back in the parameter.
		OperationDetails operObj = new OperationDetails(0, null);

		try
		{
			sasAdapter.fireConfigOperation(operObj);
		}
		catch(VKInvalidOperationException e)
		{
			// Both failures become VKOperationFailedException(4096), so callers catch a single
			// type.
			throw new VKOperationFailedException(4096);
		}
		catch(VKNotRespondingException e)
		{
			throw new VKOperationFailedException(4096);
		}
		return (MR_CONFIG_DATA) operObj.getParam();
	}

	private MR_ARRAY findArray(MR_CONFIG_DATA mrConfigData) throws VKOperationFailedException
	{
		MR_ARRAY array[] = mrConfigData.getarray();

		// Bounded by arrayCount, not by the length of the array table.
		for(int ary = 0; ary < mrConfigData.getarrayCount(); ary++)
		{
			if(array[ary].getarrayRef() == getArrayRef())
				return array[ary];
		}

		// the configuration no longer holds this array
		throw new VKOperationFailedException(-1);
	}

	/**
	 * A linear search of the adapter's physical devices. Entries that are not SASPhysicalDrive are
	 * skipped. Returns null when nothing matches or the adapter has no list.
	 */
	private SASPhysicalDrive findDrive(short deviceId)
	{
		try
		{
			Iterator it = sasAdapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_DEVICE).iterator();
			while(it.hasNext())
			{
				Object pd = it.next();
				if(pd instanceof SASPhysicalDrive && ((SASPhysicalDrive) pd).getDeviceId() == deviceId)
					return (SASPhysicalDrive) pd;
			}
		}
		catch(VKObjectNotPresentException e) {}

		return null;
	}
}
