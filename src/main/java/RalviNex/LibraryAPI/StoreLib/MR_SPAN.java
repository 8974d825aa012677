/*
 * Holds one span of an LD, either decoded from a packet or started at zero and filled through the
 * setters, and encodes its three fields back into a new 24-byte record at the offsets they were
 * read from.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * One span of an LD (24 bytes): long startBlock @0 and long numBlocks @8 (per drive of the
 * array), short arrayRef @16, 6 reserved.
 */
public class MR_SPAN {

	public static final int SIZE = 24;

	public MR_SPAN(byte[] packet, int position) {
		startBlock = NetworkToJavaConverter.byteArrayToLong(packet, position);
		numBlocks = NetworkToJavaConverter.byteArrayToLong(packet, position + 8);
		arrayRef = NetworkToJavaConverter.byteArrayToShort(packet, position + 16);
	}

	/**
	 * Every field starts at zero, so an unset span encodes as 24 zero bytes.
	 */
	public MR_SPAN() {
	}

	/**
	 * Bytes 18 to 23 are never written, so the reserved tail always stays zero.
	 */
	public byte[] getByteArray() {
		byte[] retval = new byte[SIZE];
		NetworkToJavaConverter.LongToByteArray(startBlock, retval, 0);
		NetworkToJavaConverter.LongToByteArray(numBlocks, retval, 8);
		NetworkToJavaConverter.shortTobyteArray(arrayRef, retval, 16);
		return retval;
	}

	public long getstartBlock() {
		return startBlock;
	}

	public void setstartBlock(long startBlock) {
		this.startBlock = startBlock;
	}

	public long getnumBlocks() {
		return numBlocks;
	}

	public void setnumBlocks(long numBlocks) {
		this.numBlocks = numBlocks;
	}

	public short getarrayRef() {
		return arrayRef;
	}

	public void setarrayRef(short arrayRef) {
		this.arrayRef = arrayRef;
	}

	private long startBlock;
	private long numBlocks;
	private short arrayRef;
}
