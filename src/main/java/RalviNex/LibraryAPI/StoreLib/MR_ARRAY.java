/*
 * Converts one array record between its wire bytes and fields. The constructor reads it at an
 * offset, and getByteArray writes a fresh SIZE-byte record.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * An array (272 bytes): long size @0 (blocks per drive), byte numDrives @8, short arrayRef @10,
 * then MAX_PD drive slots (pd_MR_ARRAY, 8 bytes each) from @16.
 */
public class MR_ARRAY {

	public static final int MAX_PD = 32;
	/**
	 * The record is 16 header bytes plus 32 slots of 8, which is 272.
	 */
	public static final int SIZE = 16 + MAX_PD * pd_MR_ARRAY.SIZE;

	public MR_ARRAY(byte[] packet, int position) {
		size = NetworkToJavaConverter.byteArrayToLong(packet, position);
		// The 0xFF mask keeps counts above 127 positive, so 200 reads as 200 rather than -56.
		numDrives = (char) (packet[position + 8] & 0xFF);
		arrayRef = NetworkToJavaConverter.byteArrayToShort(packet, position + 10);
		// All 32 slots are parsed, whatever numDrives says.
		pd = new pd_MR_ARRAY[MAX_PD];
		for (int i = 0; i < MAX_PD; i++) {
			pd[i] = new pd_MR_ARRAY(packet, position + 16 + i * pd_MR_ARRAY.SIZE);
		}
	}

	/**
	 * The slot array is kept by reference, so later changes to it reach getByteArray.
	 */
	public MR_ARRAY(short arrayRef, char numDrives, pd_MR_ARRAY[] pd, long size) {
		this.arrayRef = arrayRef;
		this.numDrives = numDrives;
		this.pd = pd;
		this.size = size;
	}

	/** Slots past the table or left null go out empty. */
	public byte[] getByteArray() {
		byte[] retval = new byte[SIZE];
		NetworkToJavaConverter.LongToByteArray(size, retval, 0);
		// Only the low 8 bits of numDrives are written.
		retval[8] = (byte) numDrives;
		NetworkToJavaConverter.shortTobyteArray(arrayRef, retval, 10);
		for (int i = 0; i < MAX_PD; i++) {
			pd_MR_ARRAY slot = (i < pd.length && pd[i] != null) ? pd[i] : new pd_MR_ARRAY();
			System.arraycopy(slot.getByteArray(), 0, retval, 16 + i * pd_MR_ARRAY.SIZE, pd_MR_ARRAY.SIZE);
		}
		return retval;
	}

	public long getsize() {
		return size;
	}

	public void setsize(long size) {
		this.size = size;
	}

	public char getnumDrives() {
		return numDrives;
	}

	public void setnumDrives(char numDrives) {
		this.numDrives = numDrives;
	}

	public short getarrayRef() {
		return arrayRef;
	}

	public pd_MR_ARRAY[] getpd_MR_ARRAY1() {
		return pd;
	}

	public void setpd_MR_ARRAY1(pd_MR_ARRAY[] pd) {
		this.pd = pd;
	}

	private long size;
	private char numDrives;
	private short arrayRef;
	private pd_MR_ARRAY[] pd;
}
