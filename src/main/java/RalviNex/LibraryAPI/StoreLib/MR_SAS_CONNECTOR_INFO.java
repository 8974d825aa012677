/*
 * Reads one 20-byte connector record: location at offset 0, sasMuxIndex at offset 3, then a
 * 16-byte name at offsets 4 to 19.
 */
package RalviNex.LibraryAPI.StoreLib;

public class MR_SAS_CONNECTOR_INFO {
	public MR_SAS_CONNECTOR_INFO(byte[] packet,int position)
	{
		location = packet[position];
		// Offsets 1 and 2 are skipped, so sasMuxIndex comes from offset 3.
		position += 3;
		sasMuxIndex = packet[position];
		position++;
		// Name bytes are copied raw, with no length or terminator check.
		for(int i=0; i< name.length; i++)
		{
			name[i] = packet[position];
			position++;
		}
	}

	public byte[] getName() {
		return name;
	}

	public void setName(byte[] name) {
		this.name = name;
	}

	public byte getLocation() {
		return location;
	}

	public void setLocation(byte location) {
		this.location = location;
	}

	public byte getSasMuxIndex() {
		return sasMuxIndex;
	}

	public void setSasMuxIndex(byte sasMuxIndex) {
		this.sasMuxIndex = sasMuxIndex;
	}

	private byte[] 	name = new byte[16];		
	private byte 	location;		
	private byte  byteAlignment[];
	private byte 	sasMuxIndex;
}
