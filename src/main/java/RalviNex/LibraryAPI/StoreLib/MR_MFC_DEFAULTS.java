/*
 * Holds six one-byte defaults read at an offset and writes them back into a fresh 64-byte record.
 * BaseConfigEngine.getmfcDefaults fetches it once and keeps it.
 */
package RalviNex.LibraryAPI.StoreLib;

/**
 * Manufacturing defaults (64 bytes, one byte each): stripeSize @0, writeBack @1, readAhead @2,
 * cachedIo @3, cacheWhenBBUBad @4, smartMode @5, rest reserved.
 */
public class MR_MFC_DEFAULTS {

	public static final int SIZE = 64;

	public MR_MFC_DEFAULTS(byte[] packet, int position) {
		stripeSize = packet[position];
		writeBack = packet[position + 1];
		readAhead = packet[position + 2];
		cachedIo = packet[position + 3];
		cacheWhenBBUBad = packet[position + 4];
		smartMode = packet[position + 5];
	}

	public byte[] getByteArray() {
		// Bytes 6–63 go out as zero, not as they were read.
		byte[] retval = new byte[SIZE];
		retval[0] = stripeSize;
		retval[1] = writeBack;
		retval[2] = readAhead;
		retval[3] = cachedIo;
		retval[4] = cacheWhenBBUBad;
		retval[5] = smartMode;
		return retval;
	}

	public byte getstripeSize() {
		return stripeSize;
	}

	public byte getwriteBack() {
		return writeBack;
	}

	public byte getreadAhead() {
		return readAhead;
	}

	public byte getcachedIo() {
		return cachedIo;
	}

	public byte getcacheWhenBBUBad() {
		return cacheWhenBBUBad;
	}

	public byte getsmartMode() {
		return smartMode;
	}

	/**
	 * smartMode is the only value that can be changed, so a record read and written back differs
	 * from what was read only here and in the zeroed reserved bytes.
	 */
	public void setsmartMode(byte smartMode) {
		this.smartMode = smartMode;
	}

	private byte stripeSize;
	private byte writeBack;
	private byte readAhead;
	private byte cachedIo;
	private byte cacheWhenBBUBad;
	private byte smartMode;
}
