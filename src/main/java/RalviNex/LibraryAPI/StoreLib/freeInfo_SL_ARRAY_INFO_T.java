/*
 * Holds one free extent of an array as a start block and block counts, either read from a 16-byte
 * packet entry or given directly. It is also its own Comparator, ordering extents by start block
 * with nulls last. equals and hashCode use the start block alone, so extents with the same start
 * match.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

import java.util.Comparator;

public class freeInfo_SL_ARRAY_INFO_T implements Comparator {

	/**
	 * @param byte [] packet pointing to the start of the free extent
	 * @param int position
	 * 
	 * Constructor: reads the start block and the block count
	 */
	public freeInfo_SL_ARRAY_INFO_T(byte[] packet, int position){
		setstartBlock(NetworkToJavaConverter.byteArrayToLong(packet, position));
		position=position+8;
		setnumBlocks(NetworkToJavaConverter.byteArrayToLong(packet,position)); 
		// Both counts come from the same 8 bytes at position+8, so they start out equal.
		setactualNumBlocks(NetworkToJavaConverter.byteArrayToLong(packet,position));
		position=position+8;
	}

	public int compare(Object c1, Object c2) {
		if(c1==null && c2==null) return 0;
		if(c1==null)return 1;
		if(c2==null)return -1;
		// Ascending by start block: extents at 40 and 100 give a negative result, so 40 sorts
		// first.
		return Long.compare(((freeInfo_SL_ARRAY_INFO_T)c1).getstartBlock(), ((freeInfo_SL_ARRAY_INFO_T)c2).getstartBlock());

	}
	
	public boolean equals(Object obj){
		
		if(obj == null) return false;
		
		return (((freeInfo_SL_ARRAY_INFO_T)obj).getstartBlock() == this.getstartBlock());
		
	}

	public int hashCode(){
		return Long.hashCode(getstartBlock());
	}

	/**
	 * Sets both counts to numBlock, the same starting state the packet constructor produces.
	 */
	public freeInfo_SL_ARRAY_INFO_T(long startBlock, long numBlock)
	{
		this.startBlock = startBlock;
		this.numBlocks = numBlock;
		this.actualNumBlocks = numBlock;
	}
	
	public long getstartBlock(){
		return startBlock;
	}

	public long getnumBlocks(){
		return numBlocks;
	}

	public long getactualNumBlocks(){
		return actualNumBlocks;
	}

	
	public void setstartBlock(long startBlock){
		this.startBlock=startBlock;
	}

	public void setnumBlocks(long numBlocks){
		this.numBlocks = numBlocks;
	}

	public void setactualNumBlocks(long actualNumBlocks){
		this.actualNumBlocks = actualNumBlocks;
	}

	private long startBlock;
	private long numBlocks;
	private long actualNumBlocks;
	
}
