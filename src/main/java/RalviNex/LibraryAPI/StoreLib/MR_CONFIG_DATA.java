package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * A controller configuration: int size @0 (the whole record's length in bytes), short arrayCount
 * @4, short logDrvCount @6, short spareCount @8, 6 reserved; then the arrays (MR_ARRAY.SIZE each)
 * from @16, the LDs (MR_LD_CONFIG.SIZE each) after them and the spares (MR_SPARE.SIZE each) last.
 */
public class MR_CONFIG_DATA {

	public static final int HEADER_SIZE = 16;

	/**
	 * Counts are cut to the entries that the packet holds, so a record read into a buffer too small
	 * for it gives the entries that came, not an exception.
	 */
	public MR_CONFIG_DATA(byte[] packet, int position) {
		// The length field at @0 is not read; the record's size is rebuilt from the counts on
		// output.
		int count = NetworkToJavaConverter.byteArrayToShort(packet, position + 4);
		int ldCount = NetworkToJavaConverter.byteArrayToShort(packet, position + 6);
		int spareCount = NetworkToJavaConverter.byteArrayToShort(packet, position + 8);
		position += HEADER_SIZE;

		array = new MR_ARRAY[fit(count, MR_ARRAY.SIZE, packet, position)];
		for (int i = 0; i < array.length; i++) {
			array[i] = new MR_ARRAY(packet, position);
			position += MR_ARRAY.SIZE;
		}
		// The position skips the entries that did not fit, so no later section is read from array
		// bytes; with the buffer used up, the later sections then fit zero entries.
		position += (count - array.length) * MR_ARRAY.SIZE;
		ld = new MR_LD_CONFIG[fit(ldCount, MR_LD_CONFIG.SIZE, packet, position)];
		for (int i = 0; i < ld.length; i++) {
			ld[i] = new MR_LD_CONFIG(packet, position);
			position += MR_LD_CONFIG.SIZE;
		}
		position += (ldCount - ld.length) * MR_LD_CONFIG.SIZE;
		spare = new MR_SPARE[fit(spareCount, MR_SPARE.SIZE, packet, position)];
		for (int i = 0; i < spare.length; i++) {
			spare[i] = new MR_SPARE(packet, position);
			position += MR_SPARE.SIZE;
		}
	}

	/** An empty configuration, for the configuration engines to fill. */
	public MR_CONFIG_DATA() {
	}

	private static int fit(int count, int entrySize, byte[] packet, int position) {
		// A position at or past the end gives 0 rather than a negative count, e.g. 100 bytes with
		// 272-byte entries from @16 fit none.
		int available = Math.max(0, (packet.length - position) / entrySize);
		// A count read as negative also gives 0 entries.
		return Math.max(0, Math.min(count, available));
	}

	public byte[] getByteArray() {
		// Every entry of the three tables must be non-null, since each one is serialized.
		byte[] retval = new byte[HEADER_SIZE + array.length * MR_ARRAY.SIZE + ld.length * MR_LD_CONFIG.SIZE
				+ spare.length * MR_SPARE.SIZE];
		NetworkToJavaConverter.intToByteArray(retval.length, retval, 0);
		// The counts come from the table lengths, so they always match the entries written.
		NetworkToJavaConverter.shortTobyteArray((short) array.length, retval, 4);
		NetworkToJavaConverter.shortTobyteArray((short) ld.length, retval, 6);
		NetworkToJavaConverter.shortTobyteArray((short) spare.length, retval, 8);
		int position = HEADER_SIZE;
		for (int i = 0; i < array.length; i++) {
			System.arraycopy(array[i].getByteArray(), 0, retval, position, MR_ARRAY.SIZE);
			position += MR_ARRAY.SIZE;
		}
		for (int i = 0; i < ld.length; i++) {
			System.arraycopy(ld[i].getByteArray(), 0, retval, position, MR_LD_CONFIG.SIZE);
			position += MR_LD_CONFIG.SIZE;
		}
		for (int i = 0; i < spare.length; i++) {
			System.arraycopy(spare[i].getByteArray(), 0, retval, position, MR_SPARE.SIZE);
			position += MR_SPARE.SIZE;
		}
		return retval;
	}

	public short getarrayCount() {
		return (short) array.length;
	}

	public short getlogDrvCount() {
		return (short) ld.length;
	}

	public MR_ARRAY[] getarray() {
		return array;
	}

	public MR_LD_CONFIG[] getld() {
		return ld;
	}

	public MR_SPARE[] getspare() {
		return spare;
	}

	public void setarray(MR_ARRAY[] array) {
		this.array = array;
	}

	public void setld(MR_LD_CONFIG[] ld) {
		this.ld = ld;
	}

	public void setspare(MR_SPARE[] spare) {
		this.spare = spare;
	}

	private MR_ARRAY[] array = new MR_ARRAY[0];
	private MR_LD_CONFIG[] ld = new MR_LD_CONFIG[0];
	private MR_SPARE[] spare = new MR_SPARE[0];
}
