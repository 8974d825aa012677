/*
 * Reads a one-byte mux count followed by four raw mode bytes, five bytes in all.
 */
package RalviNex.LibraryAPI.StoreLib;

public class MR_SAS_MUX_LIST {
	public MR_SAS_MUX_LIST(byte[] packet,int position)
	{
		// Sign-extended to char, so a byte above 0x7F gives 0xFF80 or more.
		sasMuxCount = (char)packet[position];		
		position++;
		// All four mode bytes are copied whatever sasMuxCount holds.
		for(int i = 0; i < sasMuxMode.length; i++)
		{
			sasMuxMode[i] = packet[position + i];			
		}		
	}

	public char getsasMuxCount() {
		return sasMuxCount;
	}

	public byte[] getsasMuxMode() {
		return sasMuxMode;
	}

	private void setsasMuxCount(char sasMuxCount) {
		this.sasMuxCount = sasMuxCount;
	}

	private void setsasMuxMode(byte[] sasMuxMode) {
		this.sasMuxMode = sasMuxMode;
	}

	private char sasMuxCount;
	private byte  sasMuxMode[]  = new byte[4];
}
