package RalviNex.ConfigurationHelpers;

/**
 * This class stores information about an array hole i.e. a place on the array
 * where an LD can be  created.
 * */
public class ArrayHoleData
{
	public ArrayHoleData(ArrayData data,int index)
	{
		aryData=data;
		freeIndex=index;
	}

	/**
	 * It returns the ArrayData class for the constituent array
	 * */
	public ArrayData	getArrayData()
	{
		return aryData;
	}

	/**
	 * Index of the free space hole in the array
	 * */
	public int getFreeIndex() {
		return freeIndex;
	}
	
	public void setFreeIndex(int _freeIndex) {
		freeIndex = _freeIndex;
	}
	
	protected long getFreeSpaceTotalSizeInBlocks () {
				
		// Returns the hole size across the whole row. With LDs present it uses the current
		// numBlocks; on an empty array it uses the original actualNumBlocks.
		if(aryData.getLogicalDriveCount() > 0) {
			return aryData.getSLArrayInfoT().getfreeInfo_SL_ARRAY_INFO_T()[freeIndex].getnumBlocks() * aryData.getRowSize();
		} else {
			return aryData.getSLArrayInfoT().getfreeInfo_SL_ARRAY_INFO_T()[freeIndex].getactualNumBlocks() * aryData.getRowSize();					
		}
	}
	
	protected long getFreeSpaceStartBlock () {
		return aryData.getSLArrayInfoT().getfreeInfo_SL_ARRAY_INFO_T()[freeIndex].getstartBlock();		
	}
	
	
	// Data
	private ArrayData aryData;
	private int freeIndex;
}
