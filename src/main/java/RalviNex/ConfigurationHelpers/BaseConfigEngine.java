package RalviNex.ConfigurationHelpers;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKObjectNotPresentException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ISASObject;
import RalviNex.SASServer;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_MFC_DEFAULTS;
import RalviNex.LibraryAPI.StoreLib.raidLevels_MR_CTRL_INFO;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASArray;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASPhysicalDrive;

import java.util.ArrayList;

/**
 * Common part of the configuration engines. It reads the adapter's configuration as it is now
 * (arrays, logical drives, free disks, hot spares) and keeps the working lists that the engines,
 * ArrayData, LDData and SpareData change while a new configuration is edited: the new arrays, the
 * old arrays with space, the new LDs, the hot spares, the LD ids in use and the array references
 * handed out.
 */
public abstract class BaseConfigEngine
{
	/**
	 * Firmware state of a disk that is free to configure (unconfigured good)
	 */
	protected static final short PD_STATE_UNCONFIGURED_GOOD = 0;
	/**
	 * Firmware state of a hot spare disk
	 */
	protected static final short PD_STATE_HOT_SPARE = 2;

	/**
	 * Limits of the adapter being configured, set by the constructor from its controller
	 * information (maximum arms, arrays and logical drives). They are static because the engines
	 * read them as ConfigEngine.MAX_ROW_SIZE etc.: they hold the limits of the engine made last.
	 */
	protected static int MAX_ROW_SIZE = 0;
	protected static int MAX_ARRAYS = 0;
	protected static int MAX_LOGICAL_DRIVES = 0;
	/**
	 * Logical drives one array can carry
	 */
	protected static final int MAX_LDS_PER_ARRAY = 16;

	/**
	 * Reads the adapter's current configuration and calls init().
	 *
	 * @param Adapter	the adapter to configure
	 * @throws ConfigurationNotAllowedException	the user has view-only access, or the adapter's
	 * 			configuration can't be read
	 * @throws IlligalConfigOperationException	init() refuses it
	 */
	public BaseConfigEngine(SASAdapter Adapter) throws ConfigurationNotAllowedException, IlligalConfigOperationException
	{
		adapter = Adapter;

		// The view-only check applies only when the adapter's parent is a SASServer.
		if(adapter.parent() instanceof SASServer && ((SASServer)adapter.parent()).getAccMode() == SASServer.ACCESS_VIEW_ONLY)
			throw new ConfigurationNotAllowedException();	// view only

		MR_CTRL_INFO info = adapter.getInformation();
		if(info == null)
			throw new ConfigurationNotAllowedException();
		// These limits are static, so each new engine overwrites them for every engine.
		MAX_ROW_SIZE = info.getmaxArms();
		MAX_ARRAYS = info.getmaxArrays();
		MAX_LOGICAL_DRIVES = info.getmaxLDs();

		ArrayList pdList;
		try {
			actArrayObjectList = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY);
			actLdObjectList = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE);
			pdList = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS);
		} catch (VKObjectNotPresentException ex) {
			throw new ConfigurationNotAllowedException();
		}

		// array references in use: those of the existing arrays
		int maxRef = -1;
		for(int i=0;i<actArrayObjectList.size();i++)
			maxRef = Math.max(maxRef, ((SASArray)actArrayObjectList.get(i)).getArrayRef());
		// The table is sized to fit both the limit and the highest existing reference, e.g.
		// MAX_ARRAYS 16 with an array at ref 20 gives 21 entries.
		arrayRefInUse = new boolean[Math.max(MAX_ARRAYS, maxRef + 1)];
		// This is indexed by reference and holds maxRef + 1 entries, so it is empty when there are
		// no arrays.
		ISASObject arraysByRef[] = new ISASObject[maxRef + 1];
		for(int i=0;i<actArrayObjectList.size();i++) {
			SASArray array = (SASArray)actArrayObjectList.get(i);
			// Arrays with a negative reference are counted in neither table.
			if(array.getArrayRef() >= 0) {
				arrayRefInUse[array.getArrayRef()] = true;
				arraysByRef[array.getArrayRef()] = array;
			}
		}

		// LD ids in use: those of the existing logical drives
		int maxId = -1;
		for(int i=0;i<actLdObjectList.size();i++)
			maxId = Math.max(maxId, ((SASLogicalDrive)actLdObjectList.get(i)).getID());
		// The table is sized like the array table: it fits both MAX_LOGICAL_DRIVES and the highest
		// existing id.
		occupiedTargetIDList = new byte[Math.max(MAX_LOGICAL_DRIVES, maxId + 1)];
		for(int i=0;i<actLdObjectList.size();i++) {
			int id = ((SASLogicalDrive)actLdObjectList.get(i)).getID();
			if(id >= 0)
				occupiedTargetIDList[id] = 1;
		}

		// free disks are the unconfigured good ones; the hot spares are kept as old spares, which
		// the manual engine may dedicate to more arrays (SpareData works with a ConfigEngine only)
		for(int i=0;i<pdList.size();i++) {
			// Entries of the disk list that are not SASPhysicalDrive are skipped.
			if(!(pdList.get(i) instanceof SASPhysicalDrive))
				continue;
			SASPhysicalDrive pd = (SASPhysicalDrive)pdList.get(i);
			if(pd.getState() == PD_STATE_UNCONFIGURED_GOOD) {
				freePDList.add(pd);
			} else if(pd.getState() == PD_STATE_HOT_SPARE && this instanceof ConfigEngine) {
				SpareData spare = new SpareData(pd, false, this);
				try {
					// Any failure while reading which arrays a spare belongs to ends the
					// constructor with ConfigurationNotAllowedException.
					spare.setOldArraysToWhichThisPDBelongs(arraysByRef);
				} catch (VKOperationFailedException ex) {
					throw new ConfigurationNotAllowedException();
				} catch (VKNotRespondingException ex) {
					throw new ConfigurationNotAllowedException();
				} catch (VKInvalidOperationException ex) {
					throw new ConfigurationNotAllowedException();
				} catch (InternalDataStructureCorruptionException ex) {
					throw new ConfigurationNotAllowedException();
				}
				hotSpareList.add(spare);
			}
		}

		// init runs last, so overrides see the free pool, the spares and both in-use tables
		// already filled.
		init();
	}

	/**
	 * Called at the end of the constructor, once the current configuration is read. The engines
	 * override it to check the adapter and to pick up what they need from the lists.
	 */
	protected void init() throws ConfigurationNotAllowedException, IlligalConfigOperationException
	{
	}

	public SASAdapter getCurrentAdapter()
	{
		return adapter;
	}

	/**
	 * @return the disks free to configure (SASPhysicalDrive): the engine's own pool, which
	 * 			createNewArray takes disks from and deleted arrays give them back to
	 */
	public ArrayList getUnconfiguredPDList()
	{
		// This is the live pool, not a copy; changing the returned list changes the engine's pool.
		return freePDList;
	}

	/**
	 * @return the arrays, old and new (ArrayData), that still have a free hole
	 */
	public ArrayList getArraysWithFreeSpaceRemaining()
	{
		ArrayList list = new ArrayList();
		for(int i=0;i<oldArrayWithSpaceList.size();i++) {
			// Old arrays come before new ones in the result.
			if(((ArrayData)oldArrayWithSpaceList.get(i)).getSLArrayInfoT().getfreeCount() > 0)
				list.add(oldArrayWithSpaceList.get(i));
		}
		for(int i=0;i<newArrayCreatedList.size();i++) {
			if(((ArrayData)newArrayCreatedList.get(i)).getSLArrayInfoT().getfreeCount() > 0)
				list.add(newArrayCreatedList.get(i));
		}
		return list;
	}

	/**
	 * @return the existing arrays and the new ones
	 */
	public int getNumArrays()
	{
		return actArrayObjectList.size() + newArrayCreatedList.size();
	}

	/**
	 * @return the existing logical drives and the new ones
	 */
	public int getNumLogicalDrives()
	{
		return actLdObjectList.size() + newLDCreatedList.size();
	}

	/**
	 * @return one entry per LD target id, non-zero when the id is in use (by an existing or a new
	 * 			logical drive)
	 */
	public byte[] getOccupiedLDIDList()
	{
		return occupiedTargetIDList;
	}

	public boolean newLDCanBeAdded()
	{
		// Existing and new drives both count against the controller's limit.
		return getNumLogicalDrives() < MAX_LOGICAL_DRIVES;
	}

	/**
	 * @return the highest primary RAID level that the controller supports: 6, 5, 1 or 0
	 */
	public byte getMaxFWSupportedPRL()
	{
		raidLevels_MR_CTRL_INFO raidCapability = adapter.getInformation().getraidLevels_MR_CTRL_INFO();
		// Levels are checked from the highest down, and a spanned level counts for its primary
		// level, e.g. a controller with only RAID 10 gives 1.
		if(raidCapability.getraidLevel_6() != 0 || raidCapability.getraidLevel_60() != 0)
			return 6;
		if(raidCapability.getraidLevel_5() != 0 || raidCapability.getraidLevel_50() != 0)
			return 5;
		if(raidCapability.getraidLevel_1() != 0 || raidCapability.getraidLevel_10() != 0 || raidCapability.getraidLevel_1E() != 0)
			return 1;
		return 0;
	}

	/**
	 * @return the adapter's manufacturing defaults, read once
	 * @throws IlligalConfigOperationException	the adapter doesn't give them
	 */
	public MR_MFC_DEFAULTS getmfcDefaults() throws IlligalConfigOperationException
	{
		// The defaults are cached. A failed read leaves the cache null, so the next call asks the
		// adapter again.
		if(mfcDefaults == null) {
			try {
				mfcDefaults = adapter.getMFCDefaults();
			} catch (VKOperationFailedException ex) {
				throw new IlligalConfigOperationException();
			}
		}
		return mfcDefaults;
	}

	/**
	 * Adds a new LD to the configuration being edited: it joins newLDCreatedList and its target id
	 * is taken.
	 *
	 * @throws IlligalConfigOperationException	no more LDs allowed, or the LD's id is in use (so
	 * 			also when the LD is already added)
	 */
	public void addNewLD(LDData ld) throws IlligalConfigOperationException, InternalDataStructureCorruptionException
	{
		if(!newLDCanBeAdded())
			throw new IlligalConfigOperationException();
		// Masking reads the byte id as 0..255, e.g. (byte)-56 gives 200 rather than a negative
		// index.
		int id = ld.getLDID() & 0xFF;
		if(id >= occupiedTargetIDList.length || occupiedTargetIDList[id] != 0)
			throw new IlligalConfigOperationException();

		// The LD is listed before its id is marked, so if addToList throws, the id stays free.
		ld.addToList(newLDCreatedList);
		occupiedTargetIDList[id] = 1;
	}

	/**
	 * Gives back the target id of a deleted new LD.
	 */
	protected void freeLDID(int ldID) throws InternalDataStructureCorruptionException
	{
		// The id is masked to 0..255, as in addNewLD, so both methods index the same entry.
		ldID &= 0xFF;
		if(ldID >= occupiedTargetIDList.length)
			throw new InternalDataStructureCorruptionException();
		occupiedTargetIDList[ldID] = 0;
	}

	/**
	 * @return the lowest array reference that no existing array uses and that is not handed out
	 * @throws MaxConfigLimitCrossedException	all MAX_ARRAYS references are in use
	 */
	protected short allocArrayRef() throws MaxConfigLimitCrossedException
	{
		// References at or above MAX_ARRAYS are never handed out, even when the table is longer.
		for(int ref=0;ref<MAX_ARRAYS && ref<arrayRefInUse.length;ref++) {
			if(!arrayRefInUse[ref]) {
				arrayRefInUse[ref] = true;
				return (short)ref;
			}
		}
		throw new MaxConfigLimitCrossedException();
	}

	/**
	 * Gives back the reference of a deleted new array. The reference of an existing array stays
	 * taken.
	 */
	protected void freeArrayRef(short arrayRef)
	{
		if(arrayRef < 0 || arrayRef >= arrayRefInUse.length)
			return;
		// References of existing arrays stay taken, so a deleted new array can free only its own.
		for(int i=0;i<actArrayObjectList.size();i++) {
			if(((SASArray)actArrayObjectList.get(i)).getArrayRef() == arrayRef)
				return;
		}
		arrayRefInUse[arrayRef] = false;
	}

	/**
	 * Puts a disk taken out of a new array back into the free pool.
	 */
	protected void returnDriveFromArray(ISASObject pd) throws InternalDataStructureCorruptionException
	{
		// A returned disk goes to the end of the pool, so the pool's order is not kept.
		freePDList.add(pd);
	}

	/**
	 * Puts the disks of a deleted new array back into the free pool.
	 */
	protected void returnDrivesFromDeletedArrays(ArrayList pdList) throws InternalDataStructureCorruptionException
	{
		for(int i=0;i<pdList.size();i++)
			returnDriveFromArray((ISASObject)pdList.get(i));
	}

	/**
	 * Makes a new array of the given free disks (SASPhysicalDrive); the disks leave the free pool
	 * and the array joins newArrayCreatedList. Each engine has its own rules for the disks.
	 */
	public abstract ArrayData createNewArray(ArrayList pList) throws MaxConfigLimitCrossedException, IlligalConfigOperationException, UnsupportedConfigException;

	////////////////////////////Data of the engine//////////////////////////
	protected SASAdapter adapter;

	/**
	 * The adapter's arrays (SASArray) and logical drives (SASLogicalDrive) as they are now
	 */
	protected ArrayList actArrayObjectList = new ArrayList();
	protected ArrayList actLdObjectList = new ArrayList();

	/**
	 * Disks free to configure (SASPhysicalDrive)
	 */
	protected ArrayList freePDList = new ArrayList();

	/**
	 * Arrays made in this session and existing arrays with free space (ArrayData)
	 */
	protected ArrayList newArrayCreatedList = new ArrayList();
	protected ArrayList oldArrayWithSpaceList = new ArrayList();

	/**
	 * LDs made in this session (LDData)
	 */
	protected ArrayList newLDCreatedList = new ArrayList();

	/**
	 * Hot spares (SpareData): the existing ones and the new ones
	 */
	protected ArrayList hotSpareList = new ArrayList();

	/**
	 * Non-zero for each LD target id in use
	 */
	protected byte occupiedTargetIDList[] = new byte[0];

	/**
	 * Array reference given to a new array before the real one is known (IR)
	 */
	protected short dummyArrayRefForGUI = 0;

	/**
	 * true for each array reference in use
	 */
	private boolean arrayRefInUse[] = new boolean[0];

	private MR_MFC_DEFAULTS mfcDefaults = null;
}
