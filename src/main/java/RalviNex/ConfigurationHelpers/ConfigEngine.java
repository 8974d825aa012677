package RalviNex.ConfigurationHelpers;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_SPAN;
import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.LibraryAPI.StoreLib.SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.freeInfo_SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.pd_MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.raidLevels_MR_CTRL_INFO;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.RalviNex_2;
import RalviNex.SASLogical.SASArray;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASPhysicalDrive;

import Services.KernelConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

public class ConfigEngine extends BaseConfigEngine {
	/**
	 * Constructs a config engine that configures the given adapter
	 * 
	 * @param Adapter	the adapter to configure
	 */
	public ConfigEngine(SASAdapter Adapter) throws ConfigurationNotAllowedException,IlligalConfigOperationException
	{
		super(Adapter);
	}
	
	 protected void init() throws ConfigurationNotAllowedException, IlligalConfigOperationException{
		SL_ARRAY_INFO_T	arrayInfo =null;
		for(int i=0;actArrayObjectList!=null && i<actArrayObjectList.size();i++){
			SASArray sasArray = (SASArray)actArrayObjectList.get(i);
			try {
				arrayInfo = sasArray.getSLArrayInformation();
			} catch (VKOperationFailedException ex1) {
				throw  new ConfigurationNotAllowedException();
			}
			// Only arrays that still have free space and fewer than MAX_LDS_PER_ARRAY LDs become
			// candidates.
			if(arrayInfo.getfreeCount() > 0){
				if(arrayInfo.getldCount()<ConfigEngine.MAX_LDS_PER_ARRAY){
					ArrayData	possibleCandidate =	new ArrayData(arrayInfo,new ArrayList(Arrays.asList(sasArray.getPhysicalDriveList())),true,this);
					possibleCandidate.purgeTooSmallAFreeSpace();
					// Purging may remove every hole, in which case the array is not offered.
					if(possibleCandidate.getSLArrayInfoT().getfreeCount()>0){
						possibleCandidate.addToArrayList(oldArrayWithSpaceList);
						possibleCandidate.setOldSparesDedicatedToThisArray(sasArray.getDedicatedPhysicalDriveList());	//records the spare pds already dedicated to this array
						possibleCandidate.setRAIDLevelInfo(sasArray.getRAIDLevelInfo());
					}
				}
			}
		}
		
		for(int i=0;i<actLdObjectList.size();i++){
			// Marks each existing LD's ID as in use. An ID must be a valid index into
			// occupiedTargetIDList.
			occupiedTargetIDList[((SASLogicalDrive)actLdObjectList.get(i)).getID()]=1;
		}
	}
	
	/**
	 * Finds the first existing LD that uses this array. It returns the ArrayData of every array in
	 * that LD, where an entry is null if that array is not in oldArrayWithSpaceList. It returns an
	 * empty list if no LD uses the array.
	 */
	private ArrayList getListOfArrayWithSpaceInASingleLD(ArrayData arrayData) {
		ArrayList	listOfArrayWithSpaceInASingleLD = new ArrayList();
		short arrayDataRef =  arrayData.getSLArrayInfoT().getarray().getarrayRef();
		
		for(int i=0; i < actLdObjectList.size(); i++) {
			ArrayList sasArrayList = ((SASLogicalDrive)actLdObjectList.get(i)).getSASArrayList(); 
			boolean arrayRefFoundInThisArrayList = false;
			for(int j=0; j< sasArrayList.size(); j++)
				if (((SASArray)sasArrayList.get(j)).getArrayRef() == arrayDataRef) {
					arrayRefFoundInThisArrayList = true;
					break;
				}
			
			// means it found the ld, now collect all the array references in this ld
			if (arrayRefFoundInThisArrayList) {
				for(int j=0; j< sasArrayList.size(); j++) {
					listOfArrayWithSpaceInASingleLD.add(getArrayDataIfArrayRefMatched(((SASArray)sasArrayList.get(j)).getArrayRef()));
				}
				return listOfArrayWithSpaceInASingleLD;
			}
		}
		return listOfArrayWithSpaceInASingleLD;
	}
	
	private ArrayData getArrayDataIfArrayRefMatched(short arrayDataRef) {
		for(int i=0; i < oldArrayWithSpaceList.size(); i++) {
			 if(((ArrayData)oldArrayWithSpaceList.get(i)).getSLArrayInfoT().getarray().getarrayRef() == arrayDataRef) {
				 return (ArrayData)oldArrayWithSpaceList.get(i);
			 }
		}
		return null;
	}
	
	private void modifyBiggerArrayHolesWithMinHole(ArrayList arryWithSpaceList) {
		
		//get the minimum hole array data
		long 	minNumBlocks = -1;
		int 	minNumBlocksIndex = -1;
		for(int i=0; i < arryWithSpaceList.size(); i++) {
			
			// in case the array data is not present, not able to do anything so return from here
			if (arryWithSpaceList.get(i) == null) {
				// A null entry means an array of the LD has no ArrayData with free space. The
				// holes cannot then be equalized, so all the other arrays of that LD are taken out
				// of the candidates with space.
				for(int j=0; j < arryWithSpaceList.size(); j++)
					if (arryWithSpaceList.get(j) != null)
						oldArrayWithSpaceList.remove(arryWithSpaceList.get(j));
				return;
			}

			// the first element only provides the starting value to compare with
			if (i == 0) { 
				// Only the first hole, index 0, of each array is compared when looking for the
				// smallest.
				minNumBlocks = ((ArrayData)arryWithSpaceList.get(i)).getSLArrayInfoT().getfreeInfo_SL_ARRAY_INFO_T()[0].getnumBlocks();
				minNumBlocksIndex = i;
				continue;
			}
			
			// now compare with min number of blocks
			if (((ArrayData)arryWithSpaceList.get(i)).getSLArrayInfoT().getfreeInfo_SL_ARRAY_INFO_T()[0].getnumBlocks() < minNumBlocks) {
				minNumBlocks = ((ArrayData)arryWithSpaceList.get(i)).getSLArrayInfoT().getfreeInfo_SL_ARRAY_INFO_T()[0].getnumBlocks();
				minNumBlocksIndex = i; // to save the index of the minimum array
			}
		}
		
		// and update all the array in this list with this hole size
		if (minNumBlocksIndex != -1) {
			ArrayData minSizedArray = (ArrayData)arryWithSpaceList.get(minNumBlocksIndex);
			freeInfo_SL_ARRAY_INFO_T freeHoles[] = minSizedArray.getSLArrayInfoT().getfreeInfo_SL_ARRAY_INFO_T();
			// Each hole size of the smallest array is copied onto the hole with the same index in
			// every array of the list. Every array must therefore have at least that many holes.
			for(int i=0; i < minSizedArray.getSLArrayInfoT().getfreeCount(); i++) {
				for(int j=0; j < arryWithSpaceList.size(); j++) {
					((ArrayData)arryWithSpaceList.get(j)).getSLArrayInfoT().getfreeInfo_SL_ARRAY_INFO_T()[i].setnumBlocks(freeHoles[i].getnumBlocks());
				}
			}
		}
	}
	
	
	/**
	 * Creates a new Array from the list of selected physical drives. It tries to create as much space as possible by ensuring all hard drives
	 * have equal capacity, by coercing the space for the hard drives that have more space.
	 * @param pList:ArrayList - list of physical drives that should be used while creating this new array
	 * @returns ArrayData - represents the newly created ArrayData object
	 * @throws MaxConfigLimitCrossedException - if user tries to add more PD to this array than the MAX_ROW_SIZE limit
	 * 			or the MAX_ARRAYS limit would be crossed
	 * @throws IlligalConfigOperationException - if selected physical disk is not in free PD list
	 */
	public ArrayData createNewArray(ArrayList pList)throws MaxConfigLimitCrossedException,IlligalConfigOperationException {
		//check if its not crossing already	max_row_size limitation
		if(pList.size() > ConfigEngine.MAX_ROW_SIZE){
			throw new MaxConfigLimitCrossedException();
		}
		// Counts existing arrays together with arrays already created in this session.
		if(actArrayObjectList.size() + newArrayCreatedList.size() >= ConfigEngine.MAX_ARRAYS){
			throw new MaxConfigLimitCrossedException();
		}		
		
		// work on a copy of pList, the caller's list is left untouched
		ArrayList pdList = new ArrayList(pList);
		ListIterator li = pdList.listIterator();
		while(li.hasNext()){
			SASPhysicalDrive pd = (SASPhysicalDrive)li.next();
			// Each drive must still be in the free pool. Removing it there means it cannot be
			// picked for a second array.
			if(!freePDList.remove(pd)){
				freePDList.addAll(pdList.subList(0, li.previousIndex()));	// give back the drives taken so far
				throw new IlligalConfigOperationException();
			}
		}
		ArrayData aryData = createNewArrayFromPDList(pdList);	//create new array
		aryData.addToArrayList(newArrayCreatedList);			//add that to newly created list
		return aryData;
	}
	
	private ArrayData createNewArrayFromPDList(ArrayList pdList)throws MaxConfigLimitCrossedException {
		pd_MR_ARRAY pdFWList[] =  new pd_MR_ARRAY[MAX_ROW_SIZE];	
		// pdList must hold at least one drive.
		long minSizeInBlocks	=	((SASPhysicalDrive)pdList.get(0)).getInformation().getcoercedSize();
		//coerce to min size
		for(int i=0;i<pdList.size();i++){
			SASPhysicalDrive pd = (SASPhysicalDrive)pdList.get(i); 
			minSizeInBlocks = Math.min(minSizeInBlocks,pd.getInformation().getcoercedSize()); 
			pd_MR_ARRAY mr_pd = new pd_MR_ARRAY(pd);
			mr_pd.setfwState((short)24);
			pdFWList[i]	=	mr_pd;
		}
		
		// Unused row slots are filled with empty entries so all MAX_ROW_SIZE positions are set.
		for(int i=pdList.size();i<MAX_ROW_SIZE;i++){
			pdFWList[i]	=	new pd_MR_ARRAY();
		}
			
		// The array size is the smallest coerced drive size. For example, drives of 500, 450 and
		// 480 blocks give 450 per drive.
		MR_ARRAY mr_array = new MR_ARRAY(allocArrayRef(),(char)pdList.size(),pdFWList,minSizeInBlocks);	//alloc new array ref
		return new ArrayData(new SL_ARRAY_INFO_T(mr_array),pdList,false,this);
	}
	
	/**
	 * This method takes the list of previously selected array holes (ArrayHoleData which holds the 
	 * free size and other information for a particular array) and returns the RAID levels with their
	 * minimum and maximum sizes that can be created on them.
	 * @param ArrayList :  holding list of previously selected array holes (each element is of type ArrayHoleData)
	 * @returns ArrayList of RAIDLevelAndSize
	 * @throws IlligalConfigOperationException - if the list is empty or the selected arrays cannot be spanned
	 */
	public ArrayList getPossibleRAIDLevelAndSize(ArrayList arySelectedArrays) throws IlligalConfigOperationException {
		ArrayList aryRAIDLevelAndSize = new ArrayList();
		
		//Condition : 1, at least one array hole has to be selected
		if (arySelectedArrays.size() == 0)
			throw new IlligalConfigOperationException();	
		
		
		//get the first element of the list
		ArrayHoleData firstAryHole = (ArrayHoleData) arySelectedArrays.get(0);
		//check that all selected arrays can be spanned with the first one
		ArrayData fistArrayData = firstAryHole.getArrayData();		
		// The first hole is also checked against itself.
		ListIterator li = arySelectedArrays.listIterator();
		while(li.hasNext()){
			ArrayHoleData nextHole = (ArrayHoleData)li.next();
			if(!fistArrayData.canSpan(nextHole.getArrayData())){
				throw new IlligalConfigOperationException();
			}
		}
		
		//get the capabilities of the RAID levels
		raidLevels_MR_CTRL_INFO raidCapability = adapter.getInformation().getraidLevels_MR_CTRL_INFO();
		
		//Condition: 2, Get the smallest hole size from the list of ArrayHole that has been passed
		//---------------------------------------------------------------------------------------------------
		long minArrayBlks;
		
		//get the smallest hole from the list elements pass to the method
		minArrayBlks = ((ArrayHoleData) arySelectedArrays.get(0)).getFreeSpaceTotalSizeInBlocks();
		// The smallest free total among the selected holes limits every spanned size.
		for(int i=1; i< arySelectedArrays.size(); i++) {
			minArrayBlks = Math.min(minArrayBlks, ((ArrayHoleData) arySelectedArrays.get(i)).getFreeSpaceTotalSizeInBlocks());
		}
		//---------------------------------------------------------------------------------------------------
		
		
		//Condition: 3, to determine the minimum and maximum size of the new virtual drive that can be created
		long 	minSize= KernelConstants.BLK2MB(firstAryHole.getArrayData().minRAID0LDSizeForThisArrayInBlocks());
		// The minimum offered size is never below 1 MB.
		if (minSize <= 1)
			minSize = 1;
		//get the maximum possible of all the smallest hole of the array we wants to span (M * min_hole_size) 
		long maxSize = 0;
		// Spanned size is the hole count times the smallest hole. For example, 3 holes with the
		// smallest at 1000 blocks give 3000 blocks before conversion to MB.
		maxSize = arySelectedArrays.size() * minArrayBlks;
		maxSize = KernelConstants.BLK2MB(maxSize);
		long TotalSpannedArraySizeInMB = maxSize; //(M * min_hole_size)
		// for this OEM type the maximum span size is the total free space of all selected holes
		if((RalviNex_2.getOemType()==2561 && arySelectedArrays.size() > 1))	{
			maxSize = 0;
			for(int i=0; i< arySelectedArrays.size(); i++)
				maxSize += ((ArrayHoleData) arySelectedArrays.get(i)).getFreeSpaceTotalSizeInBlocks();
			maxSize = KernelConstants.BLK2MB(maxSize);
			//this is needed further for the spanned RAID levels
			TotalSpannedArraySizeInMB = maxSize; // sum of all holes size
			minSize = maxSize;
		}
		else if(raidCapability.getSRL_03()==0 && arySelectedArrays.size() > 1)	{			
			minSize = maxSize;
		}
		//---------------------------------------------------------------------------------------------------
		
		
		
		// checking condition for possible raid capabilities and adding those value to the final list
		// the spanned RAID levels (00, 10, 50, 60) are only applicable if the number of arrays is > 1
		//RAID 00, The number of selected arrays should be greater than one
		if(maxSize>=minSize && raidCapability.getraidLevel_0()!=0 && (fistArrayData.getRAIDLevelInfo()==null || fistArrayData.getRAIDLevelInfo().getPRL()==0) && arySelectedArrays.size() > 1) {
			if(raidCapability.getraidLevel_00_unsupported()==0)		
				aryRAIDLevelAndSize.add(new RAIDLevelAndSize((byte)64, minSize, maxSize));
		}
		
		//RAID 0, The number of selected arrays should be 1
		if(maxSize>=minSize && raidCapability.getraidLevel_0()!=0 && (fistArrayData.getRAIDLevelInfo()==null || fistArrayData.getRAIDLevelInfo().getPRL()==0) && arySelectedArrays.size() == 1)
			aryRAIDLevelAndSize.add(new RAIDLevelAndSize((byte)0, minSize, maxSize));
		
		//RAID 1 LD number of rows should be 2 and selected no. of arrays should be 1
		if(firstAryHole.getArrayData().getRowSize()== 2 && raidCapability.getraidLevel_1()!=0 && (fistArrayData.getRAIDLevelInfo()==null || fistArrayData.getRAIDLevelInfo().getPRL()==1) && arySelectedArrays.size()==1) {
			// Mirroring halves both limits. For example, a 2000-block hole allows at most 1000
			// blocks.
			minSize = KernelConstants.BLK2MB(firstAryHole.getArrayData().minRAID0LDSizeForThisArrayInBlocks()/2);
			if (minSize <= 1)
				minSize = 1;
			maxSize = KernelConstants.BLK2MB(firstAryHole.getFreeSpaceTotalSizeInBlocks()/2);
			if(maxSize>=minSize){
				aryRAIDLevelAndSize.add(new RAIDLevelAndSize((byte)1, minSize, maxSize));
			}
		}
		
		
		//RAID 10, LD number of rows should be 2 and
		//		   selected no. of arrays should be more than 1
		if(firstAryHole.getArrayData().getRowSize()==2 && arySelectedArrays.size()>1 && raidCapability.getraidLevel_10()!=0  && (fistArrayData.getRAIDLevelInfo()==null || fistArrayData.getRAIDLevelInfo().getPRL()==1)){
			minSize = KernelConstants.BLK2MB(firstAryHole.getArrayData().minRAID0LDSizeForThisArrayInBlocks()) * arySelectedArrays.size();
			if(minSize<=1)
				minSize = 1;
			// Spanned mirroring is half of the spanned size computed above.
			maxSize = TotalSpannedArraySizeInMB/2;
			if((RalviNex_2.getOemType()==2561 || raidCapability.getSRL_03()==0))	{			
				minSize = maxSize;
			}
			if(maxSize>=minSize)
				aryRAIDLevelAndSize.add(new RAIDLevelAndSize((byte)65, minSize, maxSize));			
		}
		
		//RAID 5 LD number of rows should be more than 2 and selected no. of arrays should be 1
		float raidFactor = (float)(firstAryHole.getArrayData().getRowSize() - 1)/(float)firstAryHole.getArrayData().getRowSize();
		if (firstAryHole.getArrayData().getRowSize() > 2 && raidCapability.getraidLevel_5()!=0 && (fistArrayData.getRAIDLevelInfo()==null || fistArrayData.getRAIDLevelInfo().getPRL()==5) && arySelectedArrays.size()==1) {
			minSize = KernelConstants.BLK2MB((long)(firstAryHole.getArrayData().minRAID0LDSizeForThisArrayInBlocks() * raidFactor));
			if (minSize <= 1)
				minSize = 1;			
			maxSize = KernelConstants.BLK2MB((long)(firstAryHole.getFreeSpaceTotalSizeInBlocks() * raidFactor));
			if(maxSize>=minSize){
				aryRAIDLevelAndSize.add(new RAIDLevelAndSize((byte)5, minSize, maxSize));
			}
		}
		
		//RAID50 LD number of rows should be more than 2 and selected no. of arrays should be more than 1
		if( firstAryHole.getArrayData().getRowSize() > 2 && arySelectedArrays.size()>1  && raidCapability.getraidLevel_50()!=0 && ( fistArrayData.getRAIDLevelInfo()==null || fistArrayData.getRAIDLevelInfo().getPRL()==5)){
			minSize = KernelConstants.BLK2MB(firstAryHole.getArrayData().minRAID0LDSizeForThisArrayInBlocks())*arySelectedArrays.size();
			if(minSize <= 1)
				minSize = 1;
			// Spanned parity sizes scale the already converted MB total by the row fraction.
			maxSize = (long)(TotalSpannedArraySizeInMB * raidFactor);
			if(RalviNex_2.getOemType()==2561 && arySelectedArrays.size()>1){
				minSize = maxSize;
			}
			if(maxSize>=minSize){
				aryRAIDLevelAndSize.add(new RAIDLevelAndSize((byte)69, minSize, maxSize));
			}
		}
		
		//RAID 6 LD number of rows should be more than 2 and selected no. of arrays should be 1
		raidFactor = (float)(firstAryHole.getArrayData().getRowSize() - 2)/(float)firstAryHole.getArrayData().getRowSize();
		if (firstAryHole.getArrayData().getRowSize() > 2 && raidCapability.getraidLevel_6()!=0 && (fistArrayData.getRAIDLevelInfo()==null || fistArrayData.getRAIDLevelInfo().getPRL()==6)){
			minSize = KernelConstants.BLK2MB((long)(firstAryHole.getArrayData().minRAID0LDSizeForThisArrayInBlocks() * raidFactor));
			if (minSize <= 1)
				minSize = 1;
			
			maxSize = KernelConstants.BLK2MB((long)(firstAryHole.getFreeSpaceTotalSizeInBlocks() * raidFactor));
			// RAID 6 is added only for a single array. The spanned case is handled below with the
			// same fraction.
			if(maxSize>=minSize && arySelectedArrays.size()==1)
				aryRAIDLevelAndSize.add(new RAIDLevelAndSize((byte)6, minSize, maxSize));
			//RAID 60 LD number of rows should be more than 2 and selected no. of arrays should be more than 1
			if( arySelectedArrays.size()>1 && raidCapability.getraidLevel_60()!=0){
				minSize = KernelConstants.BLK2MB(firstAryHole.getArrayData().minRAID0LDSizeForThisArrayInBlocks())*arySelectedArrays.size();
				if(minSize <= 1)
					minSize = 1;
				maxSize = (long)(TotalSpannedArraySizeInMB * raidFactor);
				if(RalviNex_2.getOemType()==2561 && arySelectedArrays.size()>1)	{			
					minSize = maxSize;
				}
				if(maxSize>=minSize)
					aryRAIDLevelAndSize.add(new RAIDLevelAndSize((byte)70, minSize, maxSize));
			}
		}

		return aryRAIDLevelAndSize;
	}
	
	/**
	 * Builds the configuration from the new LDs, the arrays they use and the hotspares,
	 * and sends it to the adapter
	 */
	public void writeConfiguration() throws IlligalConfigOperationException,
			InternalDataStructureCorruptionException, VKNotRespondingException,
			VKInvalidOperationException, VKOperationFailedException {

				if(newLDCreatedList.size() == 0){
					throw new IlligalConfigOperationException();
				}
				
				ArrayList arraysToDelete = new ArrayList();
				byte[] arraysAlreadyToBePartOfConfig = new byte[ConfigEngine.MAX_ARRAYS];
				
				for(int i=0;i<newArrayCreatedList.size();i++){
					if(!((ArrayData)newArrayCreatedList.get(i)).isAnyLDDefinedOnThisArray()){
						//remove
						arraysToDelete.add(newArrayCreatedList.get(i));
					}
				}
				
				for(int i=0;i<oldArrayWithSpaceList.size();i++){
					if(!((ArrayData)oldArrayWithSpaceList.get(i)).isAnyLDDefinedOnThisArray()){
						//remove
						arraysToDelete.add(oldArrayWithSpaceList.get(i));
					}else{
						// Indexed by array reference, so an old array's reference must be below
						// MAX_ARRAYS. Only old arrays that keep an LD are flagged here. New arrays
						// are not flagged.
						arraysAlreadyToBePartOfConfig[((ArrayData)oldArrayWithSpaceList.get(i)).getSLArrayInfoT().getarray().getarrayRef()] = 1;
					}
				}
			
				
				// Unused arrays are dropped before the spare pass and before numArrays is counted,
				// so they are never part of the config sent.
				for(int i=0;i<arraysToDelete.size();i++){
					ArrayData arry = (ArrayData)arraysToDelete.get(i);
					if(arry.isOld())
						arry.removeOldArray();
					else
						arry.deleteNewArray();
				}
				
				
				//spares that newly reference arrays may need arrays that are not yet part of the config
				ArrayList additionalArraysThatMustBeAddedBecauseTheyAreReferencedByOldHotspares = new ArrayList();
				// A spare that does not newly reference any array is removed from hotSpareList
				// itself. After this call it is neither sent nor kept as a spare of this engine.
				for(Iterator i =hotSpareList.iterator();i.hasNext();){
					SpareData sp = (SpareData)i.next();
					if(sp.isThisOneNewlyReferencingAnyArray()){
						additionalArraysThatMustBeAddedBecauseTheyAreReferencedByOldHotspares.addAll(sp.getUnreferencedArrays(arraysAlreadyToBePartOfConfig));
					}else{
						//Not newly referencing any arrays, so it is not part of this configuration
						i.remove();
					}
				}
				
				// Must run after the unused arrays are deleted and before the arrays and LD
				// configs are copied out. A new array's reference is not known when its LD object
				// is made.
				fixArrayRefsInLDs();
				Collections.sort(newArrayCreatedList,
						new Comparator(){
							public int compare(Object obj1, Object obj2){
								ArrayData array1 = (ArrayData)obj1;
								ArrayData array2 = (ArrayData)obj2;
								// Orders new arrays by ascending array reference so they reach the
								// adapter in that order. Subtracting two shorts always fits in an
								// int, so the difference cannot overflow.
								return array1.getSLArrayInfoT().getarray().getarrayRef() - array2.getSLArrayInfoT().getarray().getarrayRef();					
							}
						}
				);
			
				MR_CONFIG_DATA config_data = new MR_CONFIG_DATA();
				// The total covers old arrays with space, new arrays and arrays that spares pull
				// in. It sizes mr_array exactly, so it must match the three copy loops below.
				int numArrays = oldArrayWithSpaceList.size()+newArrayCreatedList.size()+additionalArraysThatMustBeAddedBecauseTheyAreReferencedByOldHotspares.size();
				//sanity
				if(numArrays == 0)
					throw new InternalDataStructureCorruptionException();
				
				
				MR_ARRAY[]	mr_array = new MR_ARRAY[numArrays];
				int arrayIndex = 0;
				for(int k=0;k<oldArrayWithSpaceList.size();k++){
					mr_array[arrayIndex++] = ((ArrayData)oldArrayWithSpaceList.get(k)).getSLArrayInfoT().getarray();
				}
				for(int k=0;k<newArrayCreatedList.size();k++){
					mr_array[arrayIndex++] = ((ArrayData)newArrayCreatedList.get(k)).getSLArrayInfoT().getarray();
				}
				for(int k=0;k<additionalArraysThatMustBeAddedBecauseTheyAreReferencedByOldHotspares.size();k++){
					mr_array[arrayIndex++] = (MR_ARRAY)additionalArraysThatMustBeAddedBecauseTheyAreReferencedByOldHotspares.get(k);
				}
				
				MR_LD_CONFIG[] 	ld_config = new MR_LD_CONFIG[newLDCreatedList.size()];
				for(int k=0;k<newLDCreatedList.size();k++){
					ld_config[k] = ((LDData)newLDCreatedList.get(k)).ld_config;
				}
						
				// the arrays spanned by one LD are trimmed to the size of the smallest of them
				if(RalviNex_2.getOemType()!=2561 && numArrays >1 )	{
					for(int ldIndex = 0;ldIndex < ld_config.length;ldIndex++)	{
						MR_SPAN[] span = ld_config[ldIndex].getspan();
						int spanDepth = ld_config[ldIndex].getparams().getspanDepth();						
						
						MR_ARRAY[] ld_array = new MR_ARRAY[spanDepth];
						int ldArrayIndex = 0;
						for(int spanIndex = 0;spanIndex < spanDepth;spanIndex++)	{
							for(int allArrayIndex = 0;allArrayIndex < numArrays;allArrayIndex++)	{
								// Looks up each span's array by reference among all arrays being
								// sent. A span whose reference is not found adds nothing, so
								// ldArrayCount can be less than spanDepth.
								if(mr_array[allArrayIndex].getarrayRef()==span[spanIndex].getarrayRef())	{
									ld_array[ldArrayIndex++] = mr_array[allArrayIndex];
									break;
								}
							}
						}
						
						int ldArrayCount = ldArrayIndex;
						long minSize = ld_array[0].getsize();
						for(ldArrayIndex = 1;ldArrayIndex < ldArrayCount;ldArrayIndex++)	{							
							minSize = Math.min(minSize,ld_array[ldArrayIndex].getsize());							
						}
						
						for(ldArrayIndex = 0;ldArrayIndex < ldArrayCount;ldArrayIndex++)		{
							if(ld_array[ldArrayIndex].getsize() > minSize)	{
								ld_array[ldArrayIndex].setsize(minSize);
							}
						}
					}}
				
				
				MR_SPARE[] mr_spare = new MR_SPARE[hotSpareList.size()];
				for(int k=0;k<hotSpareList.size();k++){
					mr_spare[k] = ((SpareData)hotSpareList.get(k)).buildMR_SPARE();
				}				
				
				
				config_data.setarray(mr_array);
				config_data.setld(ld_config);
				// The spare array is set only when there is at least one spare. Otherwise the
				// config carries no spare entry.
				if(hotSpareList.size()>0){
					config_data.setspare(mr_spare);	
				}				
				adapter.fireConfigOperation(new OperationDetails(1,config_data));
	}
	
	//sets Array Ref in LD. As Array Refs in newly created Arrays and its corresponding LDs are not known
	//at the time of LD object creation.
	private void fixArrayRefsInLDs(){
		for (int i=0;i<newLDCreatedList.size();i++){
			((LDData)newLDCreatedList.get(i)).updateArrayRefInformation();
		}
	}
	
	public ArrayList getHotsparesThatCanBeMadeDedicatedToMoreArrays(){
		ArrayList spareList = new ArrayList();
		for(int i=0;i<hotSpareList.size();i++){
			if(((SpareData)hotSpareList.get(i)).canThisPDBeDedicatedToMoreArrays())
					spareList.add(hotSpareList.get(i));
		}
		return spareList;
	}
	
	// addToSparelist -> take the pd out of the free pool and make it a hotspare
	protected void addToSpareList(SpareData spare) throws InternalDataStructureCorruptionException{
		// A drive is either in the free pool or a hotspare, never both. Failing to find it in the
		// pool means the two lists disagree.
		if(!freePDList.remove(spare.getSASPhysicalDrive()))
			throw new InternalDataStructureCorruptionException();
		
		hotSpareList.add(spare);
	}
	
	// returnSpareAsReady -> remove the spare and put in the pool
	protected void returnSpareAsReady(SpareData spare) throws InternalDataStructureCorruptionException{
		// This is the reverse of addToSpareList. The drive goes back to the pool only if it was a
		// listed spare.
		if(!hotSpareList.remove(spare))
			throw new InternalDataStructureCorruptionException();
		freePDList.add(spare.getSASPhysicalDrive());		
	}
}
