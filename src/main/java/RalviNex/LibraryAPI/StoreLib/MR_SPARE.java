package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * A hot spare (40 bytes): MR_PD_REF ref @0, spareType @4 (2 bytes), byte arrayCount @6, 1
 * reserved, then MAX_ARRAYS short array references from @8 (the first arrayCount are in use).
 */
public class MR_SPARE {

	public static final int MAX_ARRAYS = 16;
	/**
	 * 8 header bytes plus 16 shorts: 8 + 16 * 2 = 40.
	 */
	public static final int SIZE = 8 + MAX_ARRAYS * 2;

	public MR_SPARE(byte[] packet, int position) {
		ref = new MR_PD_REF(packet, position);
		spareType = new spareType_MR_SPARE(packet, position + 4);
		arrayCount = packet[position + 6];
		// All MAX_ARRAYS slots are read whatever arrayCount says; entries past the count are kept
		// as they came.
		for (int i = 0; i < MAX_ARRAYS; i++) {
			arrayRef[i] = NetworkToJavaConverter.byteArrayToShort(packet, position + 8 + i * 2);
		}
	}

	/** A global spare of that PD, dedicated to no array yet. */
	public MR_SPARE(MR_PD_REF ref) {
		this.ref = ref;
		// Zero spare type, arrayCount 0 and an all-zero reference table.
		spareType = new spareType_MR_SPARE();
	}

	public byte[] getByteArray() {
		byte[] retval = new byte[SIZE];
		System.arraycopy(ref.getByteArray(), 0, retval, 0, MR_PD_REF.SIZE);
		System.arraycopy(spareType.getByteArray(), 0, retval, 4, spareType_MR_SPARE.SIZE);
		retval[6] = arrayCount;
		// The length test covers a table from setarrayRef shorter than MAX_ARRAYS, whose missing
		// slots stay zero. A longer table is cut at MAX_ARRAYS.
		for (int i = 0; i < MAX_ARRAYS && i < arrayRef.length; i++) {
			NetworkToJavaConverter.shortTobyteArray(arrayRef[i], retval, 8 + i * 2);
		}
		return retval;
	}

	public MR_PD_REF getref() {
		return ref;
	}

	public spareType_MR_SPARE getspareType_MR_SPARE1() {
		return spareType;
	}

	public byte getarrayCount() {
		return arrayCount;
	}

	/** The reference table itself (MAX_ARRAYS long), for the caller to fill. */
	public short[] getarrayRef() {
		return arrayRef;
	}

	/**
	 * The table is stored as given, not copied, and arrayCount is not checked against its length.
	 */
	public void setarrayRef(short[] arrayRef, byte arrayCount) {
		this.arrayRef = arrayRef;
		this.arrayCount = arrayCount;
	}

	private MR_PD_REF ref;
	private spareType_MR_SPARE spareType;
	private byte arrayCount;
	private short[] arrayRef = new short[MAX_ARRAYS];
}
