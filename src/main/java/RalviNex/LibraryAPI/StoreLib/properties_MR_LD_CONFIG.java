/*
 * Holds the 32-byte property record of an LD: its reference, a 15-byte name and three unsigned
 * policy bytes. The record is decoded from a packet or filled by the caller, then encoded back at
 * the same offsets.
 */
package RalviNex.LibraryAPI.StoreLib;

/**
 * Properties of an LD (32 bytes): MR_LD_REF ldRef @0, name @4 (15 bytes, zero padded, then a zero
 * byte), unsigned bytes defaultCachePolicy @20, accessPolicy @21, diskCachePolicy @22, rest
 * reserved.
 */
public class properties_MR_LD_CONFIG {

	public static final int SIZE = 32;

	public properties_MR_LD_CONFIG(byte[] packet, int position) {
		ldRef = new MR_LD_REF(packet, position);
		// Copies exactly 15 bytes. Byte 19 is never read, and getByteArray leaves it zero, so the
		// name stays zero-terminated.
		System.arraycopy(packet, position + 4, name, 0, name.length);
		// Masking keeps the value in 0..255, so a byte such as 0x80 reads as 128.
		defaultCachePolicy = (char) (packet[position + 20] & 0xFF);
		accessPolicy = (char) (packet[position + 21] & 0xFF);
		diskCachePolicy = (char) (packet[position + 22] & 0xFF);
	}

	public properties_MR_LD_CONFIG() {
	}

	/**
	 * Bytes 23 to 31 stay zero, and each policy cast keeps only the low 8 bits of its char.
	 */
	public byte[] getByteArray() {
		byte[] retval = new byte[SIZE];
		System.arraycopy(ldRef.getByteArray(), 0, retval, 0, MR_LD_REF.SIZE);
		System.arraycopy(name, 0, retval, 4, name.length);
		retval[20] = (byte) defaultCachePolicy;
		retval[21] = (byte) accessPolicy;
		retval[22] = (byte) diskCachePolicy;
		return retval;
	}

	public MR_LD_REF getldRef() {
		return ldRef;
	}

	/** The name bytes themselves, for the caller to fill. */
	public byte[] getname() {
		return name;
	}

	public char getdefaultCachePolicy() {
		return defaultCachePolicy;
	}

	public void setdefaultCachePolicy(char defaultCachePolicy) {
		this.defaultCachePolicy = defaultCachePolicy;
	}

	public void setaccessPolicy(char accessPolicy) {
		this.accessPolicy = accessPolicy;
	}

	public char getdiskCachePolicy() {
		return diskCachePolicy;
	}

	public void setdiskCachePolicy(char diskCachePolicy) {
		this.diskCachePolicy = diskCachePolicy;
	}

	private MR_LD_REF ldRef = new MR_LD_REF();
	private byte[] name = new byte[15];
	private char defaultCachePolicy;
	private char accessPolicy;
	private char diskCachePolicy;
}
