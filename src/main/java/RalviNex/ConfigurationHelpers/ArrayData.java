package RalviNex.ConfigurationHelpers;

import KernelExceptions.VKObjectNotPresentException;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_SPAN;
import RalviNex.LibraryAPI.StoreLib.SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.freeInfo_SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.pd_MR_ARRAY;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.DDFRAIDLevelInfo;
import RalviNex.SASLogical.SASArray;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASPhysicalDrive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

/**
 * Working model of one array in a configuration being edited: its SL_ARRAY_INFO_T free-space
 * table, its member drives, the new LDs placed on it (ldMap) and its dedicated spares. Old arrays
 * come from the current controller config; new ones are built by the engine.
 */
public class ArrayData 
{

	public ArrayData(SL_ARRAY_INFO_T ary, ArrayList pdList, boolean isOld, BaseConfigEngine engine)
	{
		arrayInfo=ary;
		constituentPDList=pdList;
		this.isOld=isOld;
		configEngine=engine;
	}
	

	
	/**
	 * Remembers the list this array was added to so deleteNewArray and removeOldArray can take it
	 * out again; until this is called both of those throw.
	 */
	public void addToArrayList(ArrayList aryList)
	{
		containedIn=aryList;
		containedIn.add(this);
	}

	/**
	 * This method determines whether an LD can be created on this array or not.
	 * */
	public boolean canAddLd() 
	{		
		// Without SRL_03 support, no LD may be added to an array that is part of a span.
		if(configEngine.getCurrentAdapter().getInformation().getraidLevels_MR_CTRL_INFO().getSRL_03() == 0)//SRL_03 is false) 
		{
			// The scan of new LDs and the scan of existing LDs both stop as soon as one spanned LD
			// is found.
			boolean spanFound=false;			
			
			// check fresh added LDs on this new array
			for(Iterator it=ldMap.keySet().iterator();it.hasNext()&&(spanFound==false);)
			{
				LDData ldrive=(LDData)it.next();
				if(ldrive.ld_config.getparams().getspanDepth()>1){
					spanFound=true; // Yes, spanned array.
				}
			}

			try
			{
				// Any VKObjectNotPresentException is swallowed, so an adapter with no LD objects
				// counts as having no spanned old LDs.
				ArrayList lds=configEngine.getCurrentAdapter().getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE);
				// check old LDs on this new array				
				for(Iterator it=lds.iterator();it.hasNext()&&(spanFound==false);)
				{
					SASLogicalDrive ldrive=(SASLogicalDrive)it.next();
					MR_SPAN span[]=ldrive.getInformation().getldConfig().getspan();
					for(int i=0;i<ldrive.getArrayCount();i++)
					{
						// Only the first getArrayCount() entries of the span array are read; an
						// old LD that uses this array's reference and has more than one array
						// makes this array part of a span.
						if( span[i].getarrayRef()==arrayInfo.getarray().getarrayRef() )
						{
							if(ldrive.getArrayCount()>1){
								spanFound=true; // Yes, spanned array. 
							}
						}
					}
				}
			}catch(VKObjectNotPresentException ex) {}
		
			
			if(spanFound==true){
				return false; //spanned array
			}
		}
		//		 can add more LD?
		if(arrayInfo.getfreeCount()>0)
		{
			// Both existing LDs (ldCount) and LDs added in this session (ldMap) count toward
			// MAX_LDS_PER_ARRAY, and there must be at least one free hole left.
			if (((arrayInfo.getldCount() + ldMap.size()) < BaseConfigEngine.MAX_LDS_PER_ARRAY)) 
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 *  This method returns the maximum LD that can be added to this array
	 * */
	int getMaxLDSThatCanBeAddedToThisArray() {
		
		// It is negative once more than MAX_LDS_PER_ARRAY LDs are counted.
		return (BaseConfigEngine.MAX_LDS_PER_ARRAY
				- arrayInfo.getldCount()
				- ldMap.size());
	}

	/**
	 * NumDrives in this array... aka Row size
	 * */
	public int getRowSize() {
		return constituentPDList.size();
	}
	/**
	 * @return ArrayList containing constituent PD's data...
	 * */
	public ArrayList getConstituentPDList() {
		return constituentPDList;
	}

	/**
	 * @returns SL_ARRAY_INFO_T objectfor this Array. 
	 * It is used by SetConfig to set the config.
	 * */
	public SL_ARRAY_INFO_T getSLArrayInfoT() {
		return arrayInfo;
	}

	/**
	 * @return min size configurable for RAID0
	 * */
	protected long minRAID0LDSizeForThisArrayInBlocks() {
		// 8192 blocks per drive of the row, but never less than MIN_CONFIGURABLE_ARRAY_SIZE
		long size = getRowSize()*8192;
		// Example: a 3-drive row gives 3*8192 = 24576 blocks. A row of 0 drives gives 0, so the
		// 2048 floor applies.
		return ((size>MIN_CONFIGURABLE_ARRAY_SIZE)? size : MIN_CONFIGURABLE_ARRAY_SIZE);
	}
	
	/**
	 * Holes smaller than a minimum RAID0 LD are taken out of arrayInfo and parked in
	 * purgedFreeSpaces; returnLDSpace puts them back and merges them before purging again.
	 */
	void purgeTooSmallAFreeSpace() {
		// Remove all free spaces which are not large enough to accomodate a minimum sized LD.
		boolean doItAgain;
		long min_size=minRAID0LDSizeForThisArrayInBlocks();
		
		// removeFreeSpace shifts the entries and lowers freeCount, so the for loop index would no
		// longer be valid. The scan therefore restarts from index 0 after each removal.
		do {
			doItAgain = false;
			for(int i=0;i < arrayInfo.getfreeCount();i++) {
				// this is a hole and not large enough ...., purge this in new free space profile
				if(arrayInfo.getfreeInfo_SL_ARRAY_INFO_T()[i].getnumBlocks() < min_size) {
					purgedFreeSpaces.add(arrayInfo.getfreeInfo_SL_ARRAY_INFO_T()[i]);
					removeFreeSpace(i);
					doItAgain = true;	// we are goof'ing up freeCount, let's do it again...
					break;				// break out of the for loop,come back to while loop (then to for)
				}
			}
		} while(doItAgain);
	}
	
	private void removeFreeSpace(int indexToRemove)
	{
		// The shift reads entry j+1 up to index freeCount, so the free table must have at least
		// freeCount+1 slots.
		for(int j=indexToRemove;j<(arrayInfo.getfreeCount());j++)
		{
			arrayInfo.getfreeInfo_SL_ARRAY_INFO_T()[j]=arrayInfo.getfreeInfo_SL_ARRAY_INFO_T()[j+1];
		}
		arrayInfo.setfreeCount(arrayInfo.getfreeCount()-1);
	}
	
	
	/**
	 * @param LDData newly created or old LDDdata for which this method is called.
	 * @param int freeIndex this is the freeIndex which contains the space for this new LD.
	 * @param int numBlocks number of blocks asked for creating the LD.
	 * @param stripeSize 
	 * */
	public void addLogicalDrive(LDData ld, int freeIndex, long numBlocks, int stripeSize, long usableNumBlocksInArray) throws InternalDataStructureCorruptionException
	{
		// freeInfo sizes are per drive (per strip); numBlocks is a size across the whole row. That
		// is why the comparisons multiply or divide by getRowSize().
		freeInfo_SL_ARRAY_INFO_T freeInfo=arrayInfo.getfreeInfo_SL_ARRAY_INFO_T()[freeIndex];
		// round off blocks to be stripeSize 
		long stripeSizeinBlocks=(long)Math.pow(2,stripeSize-1) *2;
		// numBlocks is rounded down to whole stripes across the row. For example, with 4 drives
		// and 128-block stripes, 100000 becomes 99840, which is 195*512.
		numBlocks= (numBlocks/(stripeSizeinBlocks*getRowSize()))* (getRowSize() * stripeSizeinBlocks);
		
		// This variant compares against actualNumBlocks, the original hole size, rather than the
		// current numBlocks.
		if(freeInfo.getactualNumBlocks()*getRowSize() <= numBlocks)
		{
			//Array is completely occupied. 
			removeFreeSpace(freeIndex);
		}
		else
		{
			//Array is not completely occupied. Split the free info record into two halves.
			// A free info corresponding to all unoccupied part of Array
			long numBlockPerStrip = numBlocks/getRowSize();
			// The LD takes the front of the hole. The new record describes the LD's space and
			// keeps the hole's original actualNumBlocks.
			freeInfo_SL_ARRAY_INFO_T newFreeInfo=new freeInfo_SL_ARRAY_INFO_T(freeInfo.getstartBlock(),numBlockPerStrip);
			// keep the original size of the hole
			newFreeInfo.setactualNumBlocks(freeInfo.getactualNumBlocks());
			freeInfo.setstartBlock(freeInfo.getstartBlock()+numBlockPerStrip);
			// right size the free hole data, as per requested size
			freeInfo.setnumBlocks( usableNumBlocksInArray/getRowSize() );
			freeInfo.setnumBlocks( freeInfo.getnumBlocks() - numBlockPerStrip );

			// The swap happens before the purge here, so ldMap records the LD's own record. The
			// purge may still remove the shrunk remainder.
			freeInfo=newFreeInfo;
			purgeTooSmallAFreeSpace(); // find and purge tooSmall holes/spaces
		}

		// Every LD on one array must share the same RAID level info. The first LD placed sets it,
		// and a mismatch is treated as corruption. Free space has already been changed when this
		// throws.
		if(raidLevelInfo!=null && !raidLevelInfo.equals(ld.getRAIDLevelInfo())) {
			throw new InternalDataStructureCorruptionException();
		}
		if(raidLevelInfo == null) {
			raidLevelInfo=ld.getRAIDLevelInfo();
		}
		ldMap.put(ld,freeInfo);
	}

	/**
	 * Add a new LD to array
	 * */
	public void addLogicalDrive(LDData ld, int freeIndex, long numBlocks, int stripeSize) 
		throws InternalDataStructureCorruptionException {
		
		freeInfo_SL_ARRAY_INFO_T freeInfo=arrayInfo.getfreeInfo_SL_ARRAY_INFO_T()[freeIndex];
		
		// round off blocks to be stripeSize 
		long stripeSizeinBlocks=(long)Math.pow(2,stripeSize-1) *2;
		numBlocks= (numBlocks/(stripeSizeinBlocks*getRowSize()))* (getRowSize() * stripeSizeinBlocks);
		
		if( (freeInfo.getnumBlocks()*getRowSize()) <= numBlocks )
		{
			//Array is completely occupied. 
			removeFreeSpace(freeIndex);
		}
		else
		{
			//Array is not completely occupied. Split the free info record into two halves.
			// A free info corresponding to all unoccupied part of Array
			long numBlockPerStrip = numBlocks/getRowSize();
			freeInfo_SL_ARRAY_INFO_T newFreeInfo=new freeInfo_SL_ARRAY_INFO_T(freeInfo.getstartBlock(),numBlockPerStrip);
			freeInfo.setstartBlock(freeInfo.getstartBlock()+numBlockPerStrip);
			// The remaining hole keeps its numBlocks minus the strip taken. Its actualNumBlocks is
			// not updated.
			freeInfo.setnumBlocks(freeInfo.getnumBlocks() - numBlockPerStrip);
			purgeTooSmallAFreeSpace(); // find and purge tooSmall holes/spaces
			// Here the purge runs before freeInfo is switched to the LD's record. The LD's own
			// record is not in the array's table, so the purge cannot touch it.
			freeInfo=newFreeInfo;
		}
		
		if(raidLevelInfo!=null && !raidLevelInfo.equals(ld.getRAIDLevelInfo())) {
			throw new InternalDataStructureCorruptionException();
		}
		if(raidLevelInfo == null) {
			raidLevelInfo=ld.getRAIDLevelInfo();
		}
		ldMap.put(ld,freeInfo);
	}

	/**
	 * Add an LD using the adapter's maximum stripe size
	 * */
	public void addLogicalDrive(LDData ld, int freeIndex, long numBlocks) 
		throws InternalDataStructureCorruptionException 
	{		
		// Uses the controller's maximum stripe exponent as stripeSize.
		int maxStripe=
			ld.Adapter.getInformation().getstripeSizeOptions_MR_CTRL_INFO().getmax();
		addLogicalDrive(ld,freeIndex,numBlocks,maxStripe);
	}

	/**
	 * A helper method. It is called by LDData to find out which free space hole 
	 * is currently occupied by it on the this array.
	 */
	freeInfo_SL_ARRAY_INFO_T getFreeSpaceOccupiedByLD(LDData ld)
	{
		return (freeInfo_SL_ARRAY_INFO_T)ldMap.get(ld);
	}
	
	
	/**
	* Tells whether any new LD has been defined on this array.
	*/ 
	public boolean isAnyLDDefinedOnThisArray() {
		return !ldMap.isEmpty();
	}

	/**
	 * This method is used by engine to find what are new LDs to be deleted if I delete this array
	 * **/
	public Set getSetOfLDsToBeDeletedIfIDeleteThisArray() {
		// This is the live key set of ldMap, not a copy, so it changes as LDs are deleted.
		return ldMap.keySet();
	}
	
	/**
	 * This method is called to delete a New added Array
	 * */
	public void deleteNewArray() throws IlligalConfigOperationException, InternalDataStructureCorruptionException
	{
		if(containedIn==null) {
			throw new InternalDataStructureCorruptionException();
		}
		
		if(isOld)
		{
			throw new IlligalConfigOperationException();
		}
		else
		{	
			
			//Delete newly added LDs defined on this array
			// This list will keep shrinking as we delete LD... 
			// So let's create a substantial list
			ArrayList ldToDelete =new ArrayList(ldMap.keySet());
			for(Iterator it=ldToDelete.iterator();it.hasNext();)
			{
				LDData ld=(LDData)it.next();
				ld.deleteNewLD();
			}
			
			// Free-up the array reference which was given to this Array 
			configEngine.freeArrayRef(arrayInfo.getarray().getarrayRef());			
			containedIn.remove(this);
			// push these PDs back to holding place...
			configEngine.returnDrivesFromDeletedArrays(constituentPDList);
			
			int numSpare = newlyCreatedSparesDedicatedToThisArray.size();
			for(int i=0;i<numSpare;i++)
			{
				SpareData spare= (SpareData)newlyCreatedSparesDedicatedToThisArray.get(i);
				spare.removeArrayFromDedicatedList(this);
			}
		}
	}
	
	/**
	 * This method is called to delete a old detected Array
	 * */
	void removeOldArray() throws IlligalConfigOperationException, InternalDataStructureCorruptionException
	{
		if( containedIn == null) {
			throw new InternalDataStructureCorruptionException();
		}

		// Only an old array with no newly placed LDs may be removed. Anything else is reported as
		// corruption, not as an illegal operation.
		if(isOld && ldMap.isEmpty())
		{ 
			// Array to deleted if and only if it is empty.
			containedIn.remove(this); // remove this array from the array data list
		}
		else
		{
			throw new InternalDataStructureCorruptionException();
		}
	}
	
	
	/**
	 * This method is called when an LD is deleted. It returns occupied space of the deleted 
	 * LD to the common free pool.
	 * */
	public void returnLDSpace(LDData ld) throws InternalDataStructureCorruptionException
	{
		freeInfo_SL_ARRAY_INFO_T freeSpaceToReturn=(freeInfo_SL_ARRAY_INFO_T)ldMap.remove(ld);
		
		if(freeSpaceToReturn == null) {
			throw new InternalDataStructureCorruptionException();
		}
		
		// Returned space and every purged hole are added back first; sorting and consolidating
		// then merges adjacent holes. Only after that are holes that are still too small purged
		// again.
		arrayInfo.addFreeSpace(freeSpaceToReturn);
		
		//go thru all purged spaces and add them to the available space list once again
		for(ListIterator li = purgedFreeSpaces.listIterator();li.hasNext();) {
			arrayInfo.addFreeSpace((freeInfo_SL_ARRAY_INFO_T)li.next());
			li.remove();	// remove it from the list
		}
		
		arrayInfo.sortAndConsolidateFreeSpaces();
		purgeTooSmallAFreeSpace();
		// Once no old or new LDs remain, the RAID level is cleared so a different level can be
		// placed next.
		if((arrayInfo.getldCount() ==0) && (ldMap.size()==0)){
			raidLevelInfo=null;
		}
	}


	/**
	 * This method is used by dedicated hot spare pool window to add
	 * a newly configured hot spare to this array. 
	 * */
	public void addHotSpare(SpareData spare) throws IlligalConfigOperationException, InternalDataStructureCorruptionException 
	{
		if(isPDEligibleForDHSP(spare.getSASPhysicalDrive()))
		{
			spare.addArrayAsDedicated(this);
			newlyCreatedSparesDedicatedToThisArray.add(spare);
		}
		else
		{
			throw new IlligalConfigOperationException();
		}
	}

	/**
	 * This method is called by Dedicated hot spare pool window of HSP panel to delete
	 * a newly selected hot spare.
	 * It works only if the hot spare is newly selected
	 * */
	public void deleteHotSpare(SpareData spare) throws IlligalConfigOperationException, InternalDataStructureCorruptionException 
	{

		// Only spares added in this session can be removed here. Old dedicated spares are kept in
		// a separate list and are rejected.
		if(newlyCreatedSparesDedicatedToThisArray.remove(spare))
		{
			spare.removeArrayFromDedicatedList(this);		
		}
		else
		{
			throw new IlligalConfigOperationException(); 
		}
	}
	
	/**
	 * This method is called to delete a drive from a new ArrayData
	 * that has no LDs defined on it.
	 * */
	public void deletePDFromArray(ISASObject pd) throws IlligalConfigOperationException, InternalDataStructureCorruptionException {
		// Drive removal is allowed only on a new array that has no LDs, because the free table is
		// rebuilt as a single blank hole.
		if( isAnyLDDefinedOnThisArray() || isOld ) {
			throw new IlligalConfigOperationException(); // config engine should screen out thought before calling here
		}

		// pd is actually found and removed from array list
		// this also removes it from the new array...
		if(!constituentPDList.remove(pd)) {
			throw new IlligalConfigOperationException(); // is not there
		}

		// push back to free pd list...
		configEngine.returnDriveFromArray(pd);

		// if cfg has 0 PDs now... this array does not exist anymore...
		if(constituentPDList.size() == 0) {
			deleteNewArray(); // array removed ...
		} else {
			// By this point pd has already left constituentPDList, so the minimum-size scan below
			// reads only the remaining drives.
			correctSL_ARRAY_INFO_AfterPDRemoval( (SASPhysicalDrive) pd);
		}
	}

	private void correctSL_ARRAY_INFO_AfterPDRemoval( SASPhysicalDrive pd ) throws InternalDataStructureCorruptionException {
		boolean found=false;		

		// remove pd info from this SL_ARRAY_INFO_T
		MR_ARRAY array=arrayInfo.getarray();
		pd_MR_ARRAY[] pdArray=array.getpd_MR_ARRAY1();

		for(int i=0;i<array.getnumDrives();i++) {
			if( pdArray[i].getref().getdeviceId() == pd.getDeviceId() ) {
				// Later entries shift left over the match. The outer loop still runs to the old
				// numDrives, so duplicate device IDs could be matched more than once while
				// numDrives drops by only one.
				for(int j=i;j<(array.getnumDrives()-1);j++) {
					pdArray[j]=pdArray[j+1];
				}
				found=true;
			}
		}
		
		if(found) {
			array.setnumDrives( (char)(array.getnumDrives()-1) );
			// if one of the smaller drives pulled out it could have affected the array size..
			if( pd.getInformation().getcoercedSize() <= array.getsize() ) { // then we have to correct the array size as well...
				constituentPDList.remove(pd);
				// array size is the smallest coerced size of the remaining drives
				long minSizeInBlocks=((SASPhysicalDrive)constituentPDList.get(0)).getInformation().getcoercedSize();
				for(int i=1;i < constituentPDList.size(); i++) {
					SASPhysicalDrive pDisk = (SASPhysicalDrive)constituentPDList.get(i);
					minSizeInBlocks= (minSizeInBlocks < pDisk.getInformation().getcoercedSize())? minSizeInBlocks : pDisk.getInformation().getcoercedSize();
				}
				array.setsize(minSizeInBlocks);
			}
		} else {
			throw new InternalDataStructureCorruptionException();
		}

		///////////////////// Error out itis not a virgin array
		if(arrayInfo.getfreeCount() != 1 ) {
			throw new InternalDataStructureCorruptionException();
		}
		if(arrayInfo.getusedBlocks() != 0 ) {
			throw new InternalDataStructureCorruptionException();
		}

		// update the total and free blocks
		arrayInfo.settotalBlocks(array.getsize()*array.getnumDrives());
		// The single hole spans the whole per-drive size. For example, size 1000 on 3 drives gives
		// totalBlocks 3000 and a hole of 1000.
		arrayInfo.getfreeInfo_SL_ARRAY_INFO_T()[0].setnumBlocks(arrayInfo.gettotalBlocks()/arrayInfo.getarray().getnumDrives());  // this is a blank slate
		arrayInfo.getfreeInfo_SL_ARRAY_INFO_T()[0].setactualNumBlocks(arrayInfo.getfreeInfo_SL_ARRAY_INFO_T()[0].getnumBlocks());
	}	
	
/**
 * These return the info about hotspares newly added or old detected.
 *
 * **/
	public ArrayList getHotSparesNewlyDedicatedToThisArray()
	{
		return newlyCreatedSparesDedicatedToThisArray; 
	}
	
	/**
	 * Gives the old dedicated hot spares of this ArrayData
	 * */
	public ArrayList getOldDedicatedSpares()
	{
		return oldSparesDedicatedToThisArray;
	}
	
	/**
	 * As old ArrayData has some associated spares they need to be registered
	 * with the ArrayData.
	 * */
	void setOldSparesDedicatedToThisArray(ArrayList spares)
	{
		oldSparesDedicatedToThisArray=spares;
	}
	
	public boolean isOld() {
		return isOld;
	}
	
	void setRAIDLevelInfo(DDFRAIDLevelInfo raidLevelInfo) throws IlligalConfigOperationException {
		// Only old arrays take a RAID level from outside; new arrays get it from their first LD in
		// addLogicalDrive.
		if(!isOld) {
			throw new IlligalConfigOperationException();
		}
		this.raidLevelInfo = raidLevelInfo;
	}
	
	DDFRAIDLevelInfo getRAIDLevelInfo() {
		return raidLevelInfo;
	}
	
	
	////////////////////////////Private Data of class//////////////////////////
	private ArrayList containedIn= null;
	private ArrayList purgedFreeSpaces=new ArrayList();
	private ArrayList newlyCreatedSparesDedicatedToThisArray=new ArrayList();
	private ArrayList oldSparesDedicatedToThisArray=null;


	private SL_ARRAY_INFO_T arrayInfo;
	private ArrayList constituentPDList;
	private boolean isOld;

	/**
	 * constant that decides the minimum LD size
	 */
	private static final long MIN_CONFIGURABLE_ARRAY_SIZE = 2048;
	
//  This maps LDs to their freeInfo record present in the SL_ARRAY_INFO_T structure of "arrayInfo self"
	private HashMap ldMap=new HashMap();
	
	/**
	 * Engine handle
	 */
	private BaseConfigEngine configEngine;
	
	/**
	 * Stores the RAID level of the Array
	 * */
	private DDFRAIDLevelInfo raidLevelInfo=null;
	
	/**
	 * GUI RAID level.
	 */
	private byte guiRAIDLevel = 0;
	
	
	public void setGuiRAIDLevel(byte guiRAIDLevel) {
		this.guiRAIDLevel = guiRAIDLevel;
	}
	
	public byte getGUIRAIDLevel() {
		return guiRAIDLevel;
	}
	
	/**
	 * LD specific operation, spanned logical drive...
	 */
	public boolean canSpan(ArrayData aryData) {
		if(configEngine.getCurrentAdapter().getInformation().getraidLevels_MR_CTRL_INFO().getSRL_03() == 0)//SRL_03 is false) 
		{
			// Without SRL_03, an array can span only with itself, or with another blank array that
			// has no new LDs.
			if(this == aryData) { // is it the same array? -> it is again the same LD if we proceed
				return true;
			}
		
			if( arrayInfo.getusedBlocks() != 0 || aryData.arrayInfo.getusedBlocks() != 0 ) { // both should be a blank lD		
				return false;
			}
		
			if(ldMap.size() > 0) {		// this array contains a new LD/not embossed yet
				return false;
			}
		}
		
		// row size should be the same
		if( aryData.getRowSize() != getRowSize() ) {
			return false;
		}
		
		// number of defined/visible LDs on this array should be same as all other arrays
		if( getLogicalDriveCount() != aryData.getLogicalDriveCount() ) { // LDs should be same in all arrays in the span
			return false;
		}
		
		boolean spanOrderInitialized = false;
		int thisSpanOrder = -1;
		int aryDataSpanOrder = -1;
		// first check the new LD's added to this array
		for(Iterator ldMapKeysIt = ldMap.keySet().iterator();ldMapKeysIt.hasNext();) {
			LDData ld = (LDData) ldMapKeysIt.next();
			if(!aryData.ldMap.containsKey(ld)) {
				return false; 			// second array does not have this here, not a span
			}
			
			MR_SPAN spanData[] = ld.ld_config.getspan();
			// The index of each array within the span is found from the first LD that includes
			// both. Every later LD must put both arrays at the same indices, starting block and
			// size.
			if(spanOrderInitialized == false) { // we do not know the order in which arrays are in the span
				for(int i=0;i<ld.ld_config.getparams().getspanDepth();i++) {
						if( arrayInfo.getarray().getarrayRef()== spanData[i].getarrayRef() ) {
							thisSpanOrder = i;
						}
						if( aryData.arrayInfo.getarray().getarrayRef() == spanData[i].getarrayRef() ) {
							aryDataSpanOrder = i;
						}
				}
				
				if( ( thisSpanOrder == -1 ) || ( aryDataSpanOrder == -1 ) ) { // lds do not exist in same order in arrays
					return false;
				}
				spanOrderInitialized = true;
			} else { // we know the order, check the order just to be sure
				if( spanData[thisSpanOrder].getarrayRef() != arrayInfo.getarray().getarrayRef() )  {
					return false;
				}

				if( spanData[aryDataSpanOrder].getarrayRef() != aryData.arrayInfo.getarray().getarrayRef() ) {
					return false;
				}
			}
			
			if(spanData[thisSpanOrder].getstartBlock() != spanData[aryDataSpanOrder].getstartBlock() ) {
				return false;
			}
			
			if(spanData[thisSpanOrder].getnumBlocks() != spanData[aryDataSpanOrder].getnumBlocks() ) {
				return false;
			}
		}
		
		// A new array has no old LDs in the active config to check against.
		if( !isOld() ) {
			return true;
		}
		
		// not added but old LDs of the array...
		spanOrderInitialized = false; thisSpanOrder = aryDataSpanOrder = -1;
		for(Iterator it = configEngine.actLdObjectList.iterator();it.hasNext();) {
			SASLogicalDrive ld=(SASLogicalDrive)it.next();
			MR_SPAN span[]=ld.getInformation().getldConfig().getspan();

			// for all arrays in act Cfg need to find order
			if(spanOrderInitialized == false) { // we do not know the order
				for(int i=0;i<ld.getInformation().getldConfig().getparams().getspanDepth();i++) {
					
					if( arrayInfo.getarray().getarrayRef() == span[i].getarrayRef() ){
						thisSpanOrder = i;
					}
					
					if( aryData.arrayInfo.getarray().getarrayRef() == span[i].getarrayRef() ) {
						aryDataSpanOrder = i;
					}
				}
				
				// LDs that use neither array are skipped until the order is known. An LD that uses
				// only one of them rules out spanning.
				if( (thisSpanOrder == -1) && (aryDataSpanOrder == -1) ) {	// neither array is in this LD's span
					continue;
				}
				
				if( (thisSpanOrder == -1) || (aryDataSpanOrder == -1) ) {	// any one array is active array in span, but other is not
					return false;
				}
				spanOrderInitialized = true;
			} else {   // we know the order
				// validate the spanned orders do not violate our order
				ArrayList arrayList = ld.getSASArrayList();
				
				boolean thisArrayFound,aryDataFound;
				thisArrayFound = aryDataFound = false; 
				// check whether this LD spans this array or aryData
				for(int i=0;i < arrayList.size(); i++) {
					if( ((SASArray)arrayList.get(i)).getArrayRef() == this.getSLArrayInfoT().getarray().getarrayRef() ) {
						thisArrayFound = true;
					}
					if( ((SASArray)arrayList.get(i)).getArrayRef() == aryData.getSLArrayInfoT().getarray().getarrayRef() ) {
						aryDataFound = true;
					}
				}

				// After the order is set, an LD that touches either array must hold them at the
				// stored span indices.
				if( (!thisArrayFound) && (!aryDataFound) ) { // not concerned about this and aryData
					continue;
				}
				
				if( span[thisSpanOrder].getarrayRef() != arrayInfo.getarray().getarrayRef() )  {
					return false;
				}
				if( span[aryDataSpanOrder].getarrayRef() != aryData.arrayInfo.getarray().getarrayRef() ) {
					return false;
				}
			}

			// if lds do exist in same order in arrays, now check for the rest of same feel
			if(span[thisSpanOrder].getstartBlock() !=span[aryDataSpanOrder].getstartBlock() ) {
				return false;
			}
			
			if(span[thisSpanOrder].getnumBlocks() !=span[aryDataSpanOrder].getnumBlocks() ) {
				return false;
			}
		}

		return true;
	}
	
	public int getLogicalDriveCount() {
		int oldLDCount = 0;

		for(Iterator it=configEngine.actLdObjectList.iterator(); it.hasNext();)
		{
			SASLogicalDrive sld=(SASLogicalDrive)it.next();
			MR_SPAN span[]=sld.getInformation().getldConfig().getspan();
			
			for(int i=0;i< sld.getInformation().getldConfig().getparams().getspanDepth();i++) {
				if( this.getSLArrayInfoT().getarray().getarrayRef() == span[i].getarrayRef() ){
					oldLDCount++;
				}
			}
		}
		return (ldMap.size()+oldLDCount);
	}
	
    public boolean isPDEligibleForDHSP(SASPhysicalDrive pd)
    { 	// If the candidate DHSP PD is smaller than the smallest drive of the array, deny the DHSP creation.
		// Fewer than two member drives always denies a dedicated spare.
		if(constituentPDList.size()<2)
																			{ return false; }
		else
		{
			long minSize=-1;
			// Find the least size drive on this array
			for(int i=0; i<constituentPDList.size(); i++)
			{
				if(((constituentPDList.get(i) ) !=null) )
				{
					if(minSize < 0)
					{
						minSize=((SASPhysicalDrive)(constituentPDList.get(i))).getSize();
					}				
					else
					{
						minSize=Math.min(minSize, ((SASPhysicalDrive)(constituentPDList.get(i))).getSize());
					}
				}				
			}			
			// Check the least drive size against DHSP drive size
			if(pd.getSize()>=minSize)
			{
				return true;
			}
		}		
		return false;
	}
}
