/*
 * Holds the sixteen-byte parameter block of an LD as eight unsigned byte values kept in chars,
 * either decoded from a packet or filled through setters. It encodes them back into a new record
 * at the same offsets. Getters and setters pass values through unchanged; only getByteArray
 * narrows them.
 */
package RalviNex.LibraryAPI.StoreLib;

/**
 * Parameters of an LD (16 bytes, one unsigned byte each): PRL @0, RLQ @1, SRL @2, stripeSize @3,
 * numDrives @4 (drives per span), spanDepth @5, state @6, initState @7, 8 reserved.
 */
public class params_MR_LD_CONFIG {

	public static final int SIZE = 16;

	public params_MR_LD_CONFIG(byte[] packet, int position) {
		// Masking with 0xFF keeps each value in 0..255, so a byte 0xFF reads as 255 rather than
		// the char 65535 that a plain cast would give.
		PRL = (char) (packet[position] & 0xFF);
		RLQ = (char) (packet[position + 1] & 0xFF);
		SRL = (char) (packet[position + 2] & 0xFF);
		stripeSize = (char) (packet[position + 3] & 0xFF);
		numDrives = (char) (packet[position + 4] & 0xFF);
		spanDepth = (char) (packet[position + 5] & 0xFF);
		state = (char) (packet[position + 6] & 0xFF);
		initState = (char) (packet[position + 7] & 0xFF);
	}

	/**
	 * Every field starts at zero, so a block that is never filled encodes as sixteen zero bytes.
	 */
	public params_MR_LD_CONFIG() {
	}

	/**
	 * Each (byte) cast keeps only the low 8 bits, so a setter value of 256 is written as 0. Bytes
	 * 8 to 15 are never written and stay zero.
	 */
	public byte[] getByteArray() {
		byte[] retval = new byte[SIZE];
		retval[0] = (byte) PRL;
		retval[1] = (byte) RLQ;
		retval[2] = (byte) SRL;
		retval[3] = (byte) stripeSize;
		retval[4] = (byte) numDrives;
		retval[5] = (byte) spanDepth;
		retval[6] = (byte) state;
		retval[7] = (byte) initState;
		return retval;
	}

	public char getPRL() {
		return PRL;
	}

	public void setPRL(char PRL) {
		this.PRL = PRL;
	}

	public char getRLQ() {
		return RLQ;
	}

	public void setRLQ(char RLQ) {
		this.RLQ = RLQ;
	}

	public char getSRL() {
		return SRL;
	}

	public void setSRL(char SRL) {
		this.SRL = SRL;
	}

	public char getstripeSize() {
		return stripeSize;
	}

	public void setstripeSize(char stripeSize) {
		this.stripeSize = stripeSize;
	}

	public char getnumDrives() {
		return numDrives;
	}

	public void setnumDrives(char numDrives) {
		this.numDrives = numDrives;
	}

	public char getspanDepth() {
		return spanDepth;
	}

	public void setspanDepth(char spanDepth) {
		this.spanDepth = spanDepth;
	}

	public char getstate() {
		return state;
	}

	public void setstate(char state) {
		this.state = state;
	}

	public void setinitState(char initState) {
		this.initState = initState;
	}

	private char PRL;
	private char RLQ;
	private char SRL;
	private char stripeSize;
	private char numDrives;
	private char spanDepth;
	private char state;
	private char initState;
}
