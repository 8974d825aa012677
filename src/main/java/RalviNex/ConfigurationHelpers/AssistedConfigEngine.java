package RalviNex.ConfigurationHelpers;

import RalviNex.SASAdapter.SASAdapter;
import RalviNex.RalviNex_2;
import RalviNex.SASPhysical.SASPhysicalDrive;

import Services.KernelConstants;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Assisted configuration is driven by two bit-flag options. Redundancy uses REDUNDANCY_ONLY and
 * NO_REDUNDANCY, and REDUNDANCY_IF_POSSIBLE is both bits. The array option uses
 * EXISTING_ARRAY_ONLY and NEW_ARRAY_ONLY, and ALL_ARRAYS is both bits. Call
 * setAssistedConfigOptions before the size queries, because they read the stored options.
 */
public class AssistedConfigEngine extends ConfigEngine{

	/**
	 * @param Adapter
	 *            the adapter to configure
	 * @throws ConfigurationNotAllowedException
	 *             thrown when the operation is not allowed
	 * @throws IlligalConfigOperationException 
	 *             thrown when illegal operation is requested
	 */
	public AssistedConfigEngine(SASAdapter Adapter)
			throws ConfigurationNotAllowedException,
			IlligalConfigOperationException {
		super(Adapter);
	}

	/**
	 * Returns whether redundancy is possible. Indicates whether there are more
	 * than 1 unconfigured drives, in which case redundancy is possible.
	 * Otherwise, it checks for the existing arrays's (with free space
	 * remaining) RAID levels to determine if redundancy is possible.
	 * 
	 * @return true if redundancy is possible
	 */
	public boolean isRedundancyPossible(){

		// Two or more free drives can always form a mirrored array, so existing arrays need not be
		// checked.
		if (getUnconfiguredPDList().size() > 1)
			return true;

		ArrayList arrayWithFreeSpace = getArraysWithFreeSpaceRemaining();

		for (int i = 0; i < arrayWithFreeSpace.size(); i++) {
			ArrayData array = (ArrayData) arrayWithFreeSpace.get(i);
			// An array without RAID level info counts as redundant only when it has more than one
			// drive per row.
			if (array.getRAIDLevelInfo() == null) {
				if (array.getRowSize() > 1)
					return true;
			}

			// Is any array not RAID level 0 ??
			else if (array.getRAIDLevelInfo().getPRL() != 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns whether no redundancy is possible. Indicates whether there are
	 * unconfigured drives, in which case RAID 0 (no redundancy) is possible.
	 * Otherwise, it checks for the existing arrays's (with free space
	 * remaining) RAID levels to determine if nor redundancy is possible.
	 * 
	 * @return true if no redundancy is possible
	 */
	public boolean isNoRedundancyPossible(){

		// A single free drive is enough for a RAID 0 array.
		if (getUnconfiguredPDList().size() > 0)
			return true;

		ArrayList arrayWithFreeSpace = getArraysWithFreeSpaceRemaining();

		for (int i = 0; i < arrayWithFreeSpace.size(); i++) {
			ArrayData array = (ArrayData) arrayWithFreeSpace.get(i);

			// Is any array RAID level 0 ?? (a new array without a level yet can take one)
			if (array.getRAIDLevelInfo() == null || array.getRAIDLevelInfo().getPRL() == 0)
				return true;
		}

		return false;

	}

	/**
	 * Compares the sizes of the drives available for making a new array.
	 * 
	 * @return true as soon as a drive differs in size from the first one,
	 *         false otherwise
	 */
	public boolean isThereDrivesOfUnEqualSizes(){
		ArrayList freePDList = getUnconfiguredPDList();
		long size = 0;

		for (ListIterator i = freePDList.listIterator(); i.hasNext();) {
			SASPhysicalDrive pd = (SASPhysicalDrive) i.next();

			// A size of zero marks the first drive. The method returns true on the first drive
			// whose size differs from it, and false for an empty list or equal sizes.
			if (size == 0) {
				size = pd.getSize();
			} else if (pd.getSize() != size)
				return true;
		}

		return false;
	}
	
	/**
	 * Creates arrays if necessary and sets the Assited Config options
	 * 
	 * @param redundancy
	 *            can be REDUNDANCY_ONLY, REDUNDANCY_IF_POSSIBLE or
	 *            NO_REDUNDANCY
	 * @param arrayoption
	 *            can be EXISTING_ARRAY_ONLY, NEW_ARRAY_ONLY or ALL_ARRAYS
	 * @throws IlligalConfigOperationException
	 *@throws MaxConfigLimitCrossedException
	 */
	public void setAssistedConfigOptions(int redundancy, int arrayoption)
			throws IlligalConfigOperationException,
			MaxConfigLimitCrossedException {

		// This copies the list, so arrays created below do not change the list being iterated.
		ArrayList freePDList = new ArrayList(this.getUnconfiguredPDList());

		if ((arrayoption & NEW_ARRAY_ONLY) != 0 && freePDList.size() > 0) {
			// The drive count is divided by 2 when only mirroring can give redundancy, and by 8
			// otherwise. For example, 10 drives give 5 or 1 arrays.
			int numArraysToCreate = freePDList.size()
					/ (redundancy == REDUNDANCY_ONLY
							&& getMaxFWSupportedPRL() == 1 ? 2
					: 8);
			// The array count is raised to at least maxLDs/16. For example, maxLDs 64 gives at
			// least 4 arrays.
			if (numArraysToCreate < this.getCurrentAdapter().getInformation()
					.getmaxLDs()
					/ MAX_LDS_PER_ARRAY)
				numArraysToCreate = (this.getCurrentAdapter().getInformation()
						.getmaxLDs())
						/ MAX_LDS_PER_ARRAY;

			// With 10 drives and 4 arrays this gives 2 drives per array, which the next check
			// raises to 3. No array planned yet (few drives, fewer than 16 LDs) counts as one.
			int maxNumPDsPerArray = freePDList.size() / Math.max(1, numArraysToCreate);

			// take care if user tries to create a single array by choosing new
			// array option and a single PD is in the freePDList
			if (maxNumPDsPerArray < 3) {
				maxNumPDsPerArray = 3;
			}

			if (maxNumPDsPerArray < 0) {
				maxNumPDsPerArray = 1;
			}	
			// The count is recomputed from the final array size. For example, ceil(10/3) = 4
			// arrays of 3, 3, 3 and 1 drives.
			numArraysToCreate = (int) Math.ceil((double) freePDList.size()
					/ (double) maxNumPDsPerArray);

			int numPDInThisArray = 0;
			int numArrayCreated = 0;
			ArrayList pdsInSameArray = new ArrayList(maxNumPDsPerArray);
			for (int i = 0; i < freePDList.size(); i++) {
				pdsInSameArray.add(freePDList.get(i));
				numPDInThisArray++;

				/*
				 * Create the array once it is full, unless it is the last one,
				 * which takes all remaining PDs
				 */
				if (((numArraysToCreate - numArrayCreated) > 1)
						&& (numPDInThisArray == maxNumPDsPerArray)) {
					createNewArray(pdsInSameArray);
					numArrayCreated++;
					pdsInSameArray.clear();
					numPDInThisArray = 0;
				}
			}

			// Whatever is left after the loop forms the final array.
			if (pdsInSameArray.size() > 0) {
				createNewArray(pdsInSameArray);
			}
		}
		this.redundancy = redundancy;
		this.arrayoption = arrayoption;
	}

	/**
	 * Creates arrays if necessary and sets the Assited Config options
	 * 
	 * @param redundancy
	 *            can be REDUNDANCY_ONLY, REDUNDANCY_IF_POSSIBLE or
	 *            NO_REDUNDANCY
	 * @param arrayoption
	 *            can be EXISTING_ARRAY_ONLY, NEW_ARRAY_ONLY or ALL_ARRAYS
	 * @throws IlligalConfigOperationException
	 *@throws MaxConfigLimitCrossedException
	 */
	public void setAssistedConfigOptions(int redundancy, int arrayoption, int numLDHint)
			throws IlligalConfigOperationException,
			MaxConfigLimitCrossedException {
		ArrayList freePDList = new ArrayList(this.getUnconfiguredPDList());

		// The hint is kept for getHintLDNumber.
		hintLdNumber = numLDHint;

		if ((arrayoption & NEW_ARRAY_ONLY) != 0 && freePDList.size() > 0) {
			// Each array is planned to hold up to MAX_LDS_PER_ARRAY (16) LDs. For example, a hint of 40 gives
			// ceil(2.5) = 3 arrays, and a hint of 0 one array.
			int numArraysToCreate = Math.max(1, (int) Math.ceil(numLDHint/(double)MAX_LDS_PER_ARRAY));
			
			int maxNumPDsPerArray = freePDList.size() / numArraysToCreate;
			
			// When the firmware's highest RAID level is 1, every array is a two-drive mirror.
			// There is then at most one array per hinted LD, and no more than half the drives,
			// rounded up.
			if(redundancy == REDUNDANCY_ONLY
					&& getMaxFWSupportedPRL() == 1 ) {
				maxNumPDsPerArray = 2;
				numArraysToCreate = Math.min(numLDHint, (int) Math.ceil(freePDList.size()/2.0));
			}
			
			// take care if user tries to create a single array by choosing new
			// array option and a single PD is in the freePDList
			if (maxNumPDsPerArray < 2 && redundancy == REDUNDANCY_ONLY) {
				// Exactly three free drives stay together as one array of 3, which a RAID 5 can
				// use. Any other count falls back to pairs.
				if(freePDList.size() != 3)
					maxNumPDsPerArray = 2;
				else 
					maxNumPDsPerArray = 3;
			}
			if (maxNumPDsPerArray <= 0) {
				maxNumPDsPerArray = 1;
			}
			
			// This caps the array count at the number of arrays the drives can actually fill. For
			// example, 7 drives in groups of 3 give at most 3 arrays.
			numArraysToCreate = Math.min(numArraysToCreate, (int)Math.ceil((double)freePDList.size()/(double)maxNumPDsPerArray));
			
			/*
			 * If only 1 PD would remain for the last array, redundancy is only
			 * and max supported PRL by fw is not 1 (RAID1), union it with the
			 * previous one.
			 */
			if(redundancy == REDUNDANCY_ONLY
					&& (freePDList.size() - (numArraysToCreate - 1) * maxNumPDsPerArray) == 1
					&& numArraysToCreate > 1
					&& getMaxFWSupportedPRL() != 1) {
				numArraysToCreate--;				
			}
			
			int numPDInThisArray = 0;
			int numArrayCreated = 0;
			ArrayList pdsInSameArray = new ArrayList(maxNumPDsPerArray);
			for (int i = 0; i < freePDList.size(); i++) {
				pdsInSameArray.add(freePDList.get(i));
				numPDInThisArray++;

				/*
				 * Create the array once it is full, unless it is the last one,
				 * which takes all remaining PDs
				 */
				if (((numArraysToCreate - numArrayCreated) > 1)
						&& (numPDInThisArray == maxNumPDsPerArray)) {
					createNewArray(pdsInSameArray);
					numArrayCreated++;
					pdsInSameArray.clear();
					numPDInThisArray = 0;
				}
			}

			if (pdsInSameArray.size() > 0) {
				createNewArray(pdsInSameArray);
			}
		}
		this.redundancy = redundancy;
		this.arrayoption = arrayoption;
	}

	/**
	 * Prepare a list of available RAID levels with size, from existing arrays
	 * and from new arrays, according to the array option.
	 * 
	 * @return the list of available RAID levels with size
	 * @exception IlligalConfigOperationException
	 *                is thrown during handling of operations that are not
	 *                allowed on a multilevel RAID array
	 */
	public ArrayList getRAIDLevelAndSize()
			throws IlligalConfigOperationException {
		AssistedConfigRAIDLevelAndSizeInfo raidLevelAndSize = null;
		ArrayList aryListToReturn = new ArrayList();
		ArrayList arraysWithSpaceList = this.getArraysWithFreeSpaceRemaining();
		this.existingHolesInfo = new ArrayList();
		/** This list contains a list of arrays that can be spanned together to make a new LD */
		ArrayList listOfArraysToMakeNewLd = new ArrayList();

		/** Prepare listOfArraysToMakeNewLd. */
		for (int i = 0; i < arraysWithSpaceList.size(); i++) {
			boolean arrayAlreadyConsidered = false;
			ArrayData aryData = (ArrayData) arraysWithSpaceList.get(i);
			// Only existing arrays are grouped here. New arrays are handled in
			// getRAIDLevelAndSizeFromNewArray.
			if (!aryData.isOld())
				continue;

			ArrayList arraysToMakeNewLd = new ArrayList();

			/**
			 * If the existing array option is not set, pass over arrays that
			 * are existing.
			 */
			if (((arrayoption & EXISTING_ARRAY_ONLY) == 0 && aryData.isOld())
			/**
			 * If the new array option is not set, pass over arrays that are
			 * new
			 */
					|| ((arrayoption & NEW_ARRAY_ONLY) == 0 && !aryData
							.isOld()))
				continue;

			/** Don't consider this array if it is already considered */
			for (int k = 0; k < listOfArraysToMakeNewLd.size(); k++) {
				if (((ArrayList) listOfArraysToMakeNewLd.get(k))
						.contains(aryData))
					arrayAlreadyConsidered = true;
			}

			if (!arrayAlreadyConsidered) {
				/**
				 * 1.Add the arrays this one can span with to the arraysToMakeNewLd list
				 * 2.Put the arraysToMakeNewLd to listOfArraysToMakeNewLd
				 */

				for (int j = 0; j < arraysWithSpaceList.size(); j++) {
					ArrayData aryData2 = (ArrayData) arraysWithSpaceList.get(j);
					// The group also includes the array itself, as long as canSpan accepts it.
					if (aryData.canSpan(aryData2))
						arraysToMakeNewLd.add(aryData2);
				}

				listOfArraysToMakeNewLd.add(arraysToMakeNewLd);
			}
		}

		/** This list contains a list of array holes that can be spanned together to make a new LD */
		this.listOfArrayHolesToMakeNewLd = new ArrayList();

		for (int i = 0; i < listOfArraysToMakeNewLd.size(); i++) {
			ArrayList aryDataList = (ArrayList) listOfArraysToMakeNewLd.get(i);
			// The first array's free count sets how many hole groups are built. The j-th hole of
			// every array in the group is merged into one LD candidate.
			int holeCount = ((ArrayData) aryDataList.get(0)).getSLArrayInfoT()
					.getfreeCount();
			/** Which hole from each array is getting merged */
			int holeIndex = 0; //starting from zero, the first hole in the array

			for (int j = 0; j < holeCount; j++) {
				ArrayList arrayHolesToMakeNewLd = new ArrayList();
				for (int k = 0; k < aryDataList.size(); k++) {
					ArrayData aryData = (ArrayData) aryDataList.get(k);
					ArrayHoleData aryHole = new ArrayHoleData(aryData, holeIndex);
					arrayHolesToMakeNewLd.add(aryHole);
				}
				this.listOfArrayHolesToMakeNewLd.add(arrayHolesToMakeNewLd);
				holeIndex++;
			}
		}

		for (int m = 0; m < this.listOfArrayHolesToMakeNewLd.size(); m++) {
			ArrayList arrayListForThisLD = (ArrayList) this.listOfArrayHolesToMakeNewLd
					.get(m);
			ArrayList raidLavelAndSize = this
					.getPossibleRAIDLevelAndSize(arrayListForThisLD);

			// The existing array's own RAID level is preferred. Otherwise the first possible level
			// is used.
			int foundIndex = -1;
			// get the guiRAIDLevel of this array
			byte guiRaidLevelForThisArray = ((ArrayHoleData) arrayListForThisLD
					.get(0)).getArrayData().getGUIRAIDLevel();

			/*
			 * Look for the RAID level of this array among the possible ones;
			 * if it is not there, take the first one
			 */
			for (int i = 0; i < raidLavelAndSize.size(); i++) {
				if (((RAIDLevelAndSize) raidLavelAndSize.get(i))
						.getGUIRAIDLevel() == guiRaidLevelForThisArray) {
					foundIndex = i;
					break;
				}
			}
			if (foundIndex == -1) {
				foundIndex = 0;
			}

			RAIDLevelAndSize selectedRAIDLevelAndSize = (RAIDLevelAndSize) raidLavelAndSize
					.get(foundIndex);
			boolean rlsAlreadyExists = false;
			raidLevelAndSize = null;
			// Results are merged per GUI RAID level, so holes of the same level add up in one
			// entry.
			for (int rlsIndex = 0; rlsIndex < aryListToReturn.size(); rlsIndex++) {
				if (((AssistedConfigRAIDLevelAndSizeInfo) aryListToReturn
						.get(rlsIndex)).getRaidLevel() == selectedRAIDLevelAndSize
						.getGUIRAIDLevel()) {
					raidLevelAndSize = (AssistedConfigRAIDLevelAndSizeInfo) aryListToReturn
							.get(rlsIndex);
					rlsAlreadyExists = true;
				}
			}
			if (raidLevelAndSize == null) {
				raidLevelAndSize = new AssistedConfigRAIDLevelAndSizeInfo(
						selectedRAIDLevelAndSize.getGUIRAIDLevel());
			}

			/**
			 * Keep track of space in all arrays whether it is already part or
			 * has new LD on it
			 */
			this.existingHolesInfo.add(new RAIDLevelAndSize(
					selectedRAIDLevelAndSize.getGUIRAIDLevel(),
					selectedRAIDLevelAndSize.getMinSize(),
					selectedRAIDLevelAndSize.getMaxSize()));

			raidLevelAndSize.addHoleIndex(m);
			raidLevelAndSize.addMaxSizeInMB(selectedRAIDLevelAndSize
					.getMaxSize());

			// A minimum of zero means not yet set. Otherwise the smallest minimum across holes is
			// kept.
			if (selectedRAIDLevelAndSize.getMinSize() < raidLevelAndSize
					.getMinSizeInMB()
					|| raidLevelAndSize.getMinSizeInMB() == 0)
				raidLevelAndSize.setMinSizeInMB(selectedRAIDLevelAndSize
						.getMinSize());

			raidLevelAndSize
					.addToListOfArrayHolesForExistingRAIDLevel(arrayListForThisLD);

			if (!rlsAlreadyExists)
				aryListToReturn.add(raidLevelAndSize);
		}

		ArrayList rlsFromNewArray = this.getRAIDLevelAndSizeFromNewArray();

		for (int idx = 0; idx < rlsFromNewArray.size(); idx++)
			aryListToReturn.add(rlsFromNewArray.get(idx));

		return aryListToReturn;
	}

	/**
	 * Prepare a sorted list of available RAID levels from new array with size
	 * sorted according to RAID level.
	 * 
	 * @return The sorted list of available RAID levels with size from new array
	 * @throws IlligalConfigOperationException
	 */
	public ArrayList getRAIDLevelAndSizeFromNewArray()
			throws IlligalConfigOperationException {
		AssistedConfigRAIDLevelAndSizeInfo raid0 = null;
		AssistedConfigRAIDLevelAndSizeInfo raid1 = null;
		AssistedConfigRAIDLevelAndSizeInfo raid5 = null;
		ArrayList freeArrayList = this.getArraysWithFreeSpaceRemaining();

		raid0 = new AssistedConfigRAIDLevelAndSizeInfo((byte) 0);
		raid1 = new AssistedConfigRAIDLevelAndSizeInfo((byte) 1);
		raid5 = new AssistedConfigRAIDLevelAndSizeInfo((byte) 5);

		/*
		 * Sum up, per RAID level, the space of the holes in the new arrays
		 * that matches the redundancy option.
		 */
		for (int i = 0; i < freeArrayList.size(); i++) {
			ArrayData aryData = (ArrayData) freeArrayList.get(i);

			// Existing arrays are skipped here, so only new arrays contribute.
			if ((aryData.isOld())
			/* If the existing array option is not set, pass over existing arrays */
			|| ((arrayoption & EXISTING_ARRAY_ONLY) == 0 && aryData.isOld())
			/** If option is existing array only, Pass over arrays that are new */
					|| ((arrayoption & NEW_ARRAY_ONLY) == 0 && !aryData
							.isOld()))
				continue;

			/**
			 * check if an new Array can be made out of this hole. If yes, prepare
			 * the data for the new raid lavel and size.
			 */
			for (int k = 0; k < aryData.getSLArrayInfoT().getfreeCount(); k++) {
				ArrayHoleData aryHoleData = new ArrayHoleData(aryData, k);
				ArrayList justOneArrayHole = new ArrayList(1);
				justOneArrayHole.add(aryHoleData);

				ArrayList possibleRAIDLevelAndSize = this
						.getPossibleRAIDLevelAndSize(justOneArrayHole);

				for (int j = 0; j < possibleRAIDLevelAndSize.size(); j++) {

					RAIDLevelAndSize rls = (RAIDLevelAndSize) possibleRAIDLevelAndSize
							.get(j);

					// RAID 0 is offered under no redundancy, or under redundancy-if-possible when
					// it is the only level for the hole. The break means each hole adds to at most
					// one level.
					if (rls.getFWPRL() == 0
							&& ((this.redundancy == NO_REDUNDANCY) || ((this.redundancy == REDUNDANCY_IF_POSSIBLE) && possibleRAIDLevelAndSize
									.size() == 1))) {
						raid0.addMaxSizeInMB(rls.getMaxSize());
						if (rls.getMinSize() < raid0.getMinSizeInMB()
								|| raid0.getMinSizeInMB() == 0) {
							raid0.setMinSizeInMB(rls.getMinSize());
						}

						raid0.addToListOfArrays(aryHoleData.getArrayData());
						break;

					} else if (rls.getFWPRL() == 1
							&& ((this.redundancy & REDUNDANCY_ONLY) != 0)) {
						raid1.addMaxSizeInMB(rls.getMaxSize());
						if (rls.getMinSize() < raid1.getMinSizeInMB()
								|| raid1.getMinSizeInMB() == 0) {
							raid1.setMinSizeInMB(rls.getMinSize());
						}

						raid1.addToListOfArrays(aryHoleData.getArrayData());
						break;
					} else if (rls.getFWPRL() == 5
							&& ((this.redundancy & REDUNDANCY_ONLY) != 0)) {
						raid5.addMaxSizeInMB(rls.getMaxSize());
						if (rls.getMinSize() < raid5.getMinSizeInMB()
								|| raid5.getMinSizeInMB() == 0) {
							raid5.setMinSizeInMB(rls.getMinSize());
						}

						raid5.addToListOfArrays(aryHoleData.getArrayData());
						break;
					}
				}
			}
		}

		ArrayList aryListToReturn = new ArrayList();
		// Levels with no space are left out. The result is ordered 0, 1, 5.
		if (raid0.getMaxSizeInMB() != 0)
			aryListToReturn.add(raid0);

		if (raid1.getMaxSizeInMB() != 0)
			aryListToReturn.add(raid1);

		if (raid5.getMaxSizeInMB() != 0)
			aryListToReturn.add(raid5);

		return aryListToReturn;
	}

	/**
	 * Creates the new LDs for the selected RAID level: first in the holes of
	 * existing arrays, distributing the LDs equally among them, then in the
	 * new arrays, distributing the remaining LDs round robin.
	 * 
	 * @param configInfo
	 *            the configuration info for current RAID level that is selected
	 * @throws IlligalConfigOperationException
	 *             is thrown during handling of operations that are not allowed
	 *             on a multilevel RAID array
	 * @throws InternalDataStructureCorruptionException
	 */
	public void createLogicalDrives(AssistedConfigRAIDLevelAndSizeInfo configInfo)
			throws IlligalConfigOperationException,
			InternalDataStructureCorruptionException {

		long sizeWeNeedToFillInMB = configInfo.getSelectedSizeInMB();
		int numLDCreated = 0;
		long currNumBlocks = 0;

		// This uses integer percent, truncated. For example, 500 MB of 2000 MB gives 25.
		long selectedSizeInPercent = (configInfo.getSelectedSizeInMB() * 100)
				/ configInfo.getMaxSizeInMB();

		/**
		 * User has asked to create new Ld's by selecting RAID levels comming
		 * from existing arrays. In the first place, there will be atleast one
		 * new Ld created otherwise it wouldn't get displayed on the screen. In
		 * the second place, user is trying to create new Ld's by merging
		 * multiple holes. User interface fixed the RAID level for each new Ld
		 * made out of merged holes. So, space in the merged holes should be
		 * distributed eqaully.
		 */
		ArrayList listOfArrayHoles = configInfo
				.getListOfArrayHolesForExistingRAIDLevel();
		int extraLDCountAfterEqualDistribution = 0;
		int possibleLDCountInEachHole = 0;
		int possibleLDCountInThisHole = 0;

		/**
		 * The remainder of the equal distribution goes to the last hole
		 */
		if (listOfArrayHoles.size() > 0) {
			// For example, 7 LDs over 3 hole groups gives 2 each, and the remainder of 1 goes to
			// the last group for a total of 3.
			extraLDCountAfterEqualDistribution = configInfo
					.getSelectedNumLogicalDrives()
					% listOfArrayHoles.size();
			possibleLDCountInEachHole = (configInfo
					.getSelectedNumLogicalDrives() - extraLDCountAfterEqualDistribution)
					/ listOfArrayHoles.size();
		}
		// Each hole group gets at least one LD even when fewer LDs than groups were selected.
		if (possibleLDCountInEachHole < 1)
			possibleLDCountInEachHole = 1;

		ArrayList holeIndexList = configInfo.getHoleIndexs();
		int[] ldDistributionInArrayHoles = new int[listOfArrayHoles.size()];
		int[] ldDistributionFreeInArrayHoles = new int[listOfArrayHoles.size()];
		int excessLDCount = 0;

		for (int arrayHolesIndex = 0; arrayHolesIndex < listOfArrayHoles.size(); arrayHolesIndex++) {

			ArrayList arrayHoles = (ArrayList) listOfArrayHoles
					.get(arrayHolesIndex);
			/**
			 * Excess Ld count from previous holes, distribute among this hole
			 */
			possibleLDCountInThisHole = possibleLDCountInEachHole
					+ excessLDCount;

			if (arrayHolesIndex == listOfArrayHoles.size() - 1)
				possibleLDCountInThisHole += extraLDCountAfterEqualDistribution;

			// max number of LDs can be created on the array
			int allowedLDCountInThisHole = ((ArrayHoleData) arrayHoles.get(0))
					.getArrayData().getMaxLDSThatCanBeAddedToThisArray();

			// For example, 5 planned LDs where the array allows 3 gives an excess of 2. That
			// excess fills free slots of earlier groups first, and anything still left carries
			// into the next group.
			if (possibleLDCountInThisHole > allowedLDCountInThisHole) {
				/**
				 * Excess hole count of this array is added to excess ld count
				 */ 
				excessLDCount = possibleLDCountInThisHole
						- allowedLDCountInThisHole;

				possibleLDCountInThisHole = allowedLDCountInThisHole;

				/**
				 * Distribute the excess of the current array to the previous
				 * array holes with the free Ld count left in those positions.
				 */
				for (int i = 0; i < arrayHolesIndex; i ++) {
					if (excessLDCount <= ldDistributionFreeInArrayHoles[i]) {
						ldDistributionInArrayHoles[i] += excessLDCount;
						ldDistributionFreeInArrayHoles[i] -= excessLDCount;
						excessLDCount = 0;
					} else {
						ldDistributionInArrayHoles[i] += ldDistributionFreeInArrayHoles[i];
						excessLDCount -= ldDistributionFreeInArrayHoles[i];
						ldDistributionFreeInArrayHoles[i] = 0;
					}
				}
			}
			
			// The unused capacity of this group is recorded so later excess can be pushed back
			// into it.
			ldDistributionFreeInArrayHoles[arrayHolesIndex] = allowedLDCountInThisHole 
					- possibleLDCountInThisHole;
			ldDistributionInArrayHoles[arrayHolesIndex] = possibleLDCountInThisHole;
		}
				
		for (int arrayHolesIndex = 0; arrayHolesIndex < listOfArrayHoles.size(); arrayHolesIndex++) {

			ArrayList arrayHoles = (ArrayList) listOfArrayHoles
					.get(arrayHolesIndex);

			if (arrayHolesIndex == listOfArrayHoles.size() - 1)
				possibleLDCountInEachHole += extraLDCountAfterEqualDistribution;

			possibleLDCountInThisHole = ldDistributionInArrayHoles[arrayHolesIndex];
			/**
			 * Prepare the new Ld
			 */
			for (int idx = 0; idx < arrayHoles.size(); idx++)
				((ArrayHoleData) arrayHoles.get(idx)).setFreeIndex(0);

			int holeIndex = ((Integer) holeIndexList.get(arrayHolesIndex))
					.intValue();

			// Hole space is split equally among its LDs, then scaled by the selected percent. For
			// example, 1000 blocks, 2 LDs and 25% give 125 blocks each.
			currNumBlocks = KernelConstants
					.MB2BLK(((RAIDLevelAndSize) this.existingHolesInfo
							.get(holeIndex)).getMaxSize())
					/ possibleLDCountInThisHole;

			currNumBlocks = (currNumBlocks * selectedSizeInPercent) / 100;

			for (int ldcnt = 0; ldcnt < possibleLDCountInThisHole; ldcnt++) {
				byte ldId = 0;
				// This takes the lowest LD id not in use. The id is a byte, so the occupied list
				// bounds the search.
				while (this.getOccupiedLDIDList()[ldId] != 0) {
					ldId += 1;
				}

				LDData newLd = new LDData(arrayHoles, configInfo.getRaidLevel(),
						KernelConstants.BLK2MB(currNumBlocks), this, ldId, (byte) 7);

				newLd.setName(LD_NAME + ldId);
				newLd.setInitState((byte) 1);
				RAIDParameters params = RAIDParameters.getDefaultParams(
						RalviNex_2.getOemType(), this.getmfcDefaults(),
						this.adapter, newLd.getGUIRAIDLavel());
				newLd.setStripeSize(params.getStripeSize());
				newLd.setPolicy(params.getReadPolicy(), params.getWritePolicy(),
						params.getIoPolicy(), (byte) 0, (byte) 2);

				addNewLD(newLd);
				numLDCreated += 1;

				/**
				 * Reached user selection, stop creating Ld from this array
				 * holes.
				 */
				if (numLDCreated == configInfo.getSelectedNumLogicalDrives())
					break;
			}
			/**
			 * Reached user selection, stop creating Ld from this array holes.
			 */
			if (numLDCreated == configInfo.getSelectedNumLogicalDrives())
				break;
		}

		ArrayList listOfArrays = configInfo.getListOfArrays();
		
		/** no new arrays are present, no further operation needed */
		if ( listOfArrays.size() < 1 )
			return;
		
		short[] ldDistributionInArray = new short[listOfArrays.size()];
		
		int arrayIndex = 0;
		// Planned LDs are dealt round robin over arrays that still have capacity. This needs room
		// for every selected LD, or the inner loop never finds an array.
		for (int i = 0; i < configInfo.getSelectedNumLogicalDrives();) {
			
			/** RoundRobin among all the arrays */
			while (true) {
				if (arrayIndex == listOfArrays.size())
					arrayIndex = 0;

				ArrayData arrayData = (ArrayData) listOfArrays
						.get(arrayIndex);
				/**
				 * If this array can add more Ld's, break from the round
				 * robin loop
				 */
				if (arrayData.getMaxLDSThatCanBeAddedToThisArray() > ldDistributionInArray[arrayIndex])
					break;

				arrayIndex++;
			}

			/** Round Robin amongst all arrays till a first free hole is available */
			ldDistributionInArray[arrayIndex]++;
			arrayIndex++;
			i++;
		}
		
		for (int arrayPos = 0; arrayPos < listOfArrays.size() && numLDCreated < configInfo.getSelectedNumLogicalDrives(); arrayPos++) {
			
			ArrayData arrayData = (ArrayData) listOfArrays
					.get(arrayPos);
			
			while (numLDCreated < configInfo.getSelectedNumLogicalDrives()) {
				/**
				 * Split the remaining requested size equally among the Ld's
				 * still to be created
				 */
				long sizeOfEachLDByUserPreferenceInBlocks = KernelConstants
						.MB2BLK(sizeWeNeedToFillInMB
								/ (configInfo.getSelectedNumLogicalDrives() - numLDCreated));

				// An array stops taking LDs when it cannot add one or its planned share is used
				// up.
				if (!(arrayData.canAddLd() && ldDistributionInArray[arrayPos] > 0))
					break;

				ArrayHoleData aryHole = new ArrayHoleData(arrayData, 0);
								
				/**
				 * Number of Ld's still planned for this array, including this
				 * one
				 */
				int numLDSToCreateInThisArray = ldDistributionInArray[arrayPos]--;
				
				/**
				 * This is the maximum size (in blocks) that can be push into
				 * our plan to create numLDSToCreate in this array
				 */
				long maxLDSizeThatCanBeCreatedInCurrentArray = 0;

				// This sums every free extent converted to usable size at the chosen RAID level.
				for (int j = 0; j < arrayData.getSLArrayInfoT()
						.getfreeCount(); j++)
					maxLDSizeThatCanBeCreatedInCurrentArray += LDData
							.convertSizeToRAIDSize(
									arrayData.getSLArrayInfoT()
											.getfreeInfo_SL_ARRAY_INFO_T()[j]
											.getnumBlocks()
											* arrayData.getRowSize(),
									configInfo.getRaidLevel(), arrayData
											.getRowSize());

				/**
				 * This is the maximum size (in blocks) possible in the current
				 * array hole
				 */
				long maxSizePossibleInArrayHoleInBlocks = LDData
						.convertSizeToRAIDSize(
								aryHole.getFreeSpaceTotalSizeInBlocks(),
								configInfo.getRaidLevel(), aryHole
										.getArrayData().getRowSize());

				// The LD size is the smallest of the hole's usable space, the array's per-LD
				// share, and the user's equal share of the remaining size. For example, min(800,
				// 900/3 = 300, 250) gives 250 blocks.
				long sizeToDo = Math.min(maxSizePossibleInArrayHoleInBlocks, (maxLDSizeThatCanBeCreatedInCurrentArray/numLDSToCreateInThisArray));
				sizeToDo = KernelConstants.BLK2MB(Math.min(sizeToDo, sizeOfEachLDByUserPreferenceInBlocks));
				/** Use a fixed write policy, stripe size and io policy */
				byte ldId = 0;
				while (this.getOccupiedLDIDList()[ldId] != 0) {
					ldId += 1;
				}
				ArrayList aryList = new ArrayList(1);
				aryList.add(aryHole);
				LDData ldData = new LDData(aryList, configInfo.getRaidLevel(),
						sizeToDo, this, ldId, (byte) 7);

				ldData.setName(LD_NAME + ldId);

				ldData.setInitState((byte) 1);
				ldData.setStripeSize((byte) 7);
				ldData.setPolicy((byte) 12, (byte) 1, (byte) 96, (byte) 0,
						(byte) 1);
				this.addNewLD(ldData);
				numLDCreated += 1;
				// The remaining requested size shrinks, so later LDs split only what is left.
				sizeWeNeedToFillInMB -= ldData.getSize();
			}
		}
	}

	public int getHintLDNumber() {
		return hintLdNumber;
	}

	// Assisted configuration options
	private int redundancy, arrayoption, hintLdNumber;
	/**
	 * These are bit flags, and REDUNDANCY_IF_POSSIBLE = REDUNDANCY_ONLY | NO_REDUNDANCY.
	 */
	public static final int REDUNDANCY_ONLY = 0x01;
	public static final int NO_REDUNDANCY = 0x02;
	public static final int REDUNDANCY_IF_POSSIBLE = 0x03;

	/**
	 * These are bit flags, and ALL_ARRAYS = EXISTING_ARRAY_ONLY | NEW_ARRAY_ONLY.
	 */
	public static final int EXISTING_ARRAY_ONLY = 0x01;
	public static final int NEW_ARRAY_ONLY = 0x02;
	public static final int ALL_ARRAYS = 0x03;

	private static final String LD_NAME = "Guided VD ";

	private ArrayList listOfArrayHolesToMakeNewLd = null;

	/**
	 * Existing holes info: This list keeps track of space in all arrays whether
	 * it is already part or has new LD on it
	 */
	private ArrayList existingHolesInfo = null;
}
