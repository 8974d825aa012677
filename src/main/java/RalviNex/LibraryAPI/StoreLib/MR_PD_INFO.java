package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * MR_PD_INFO contains information regarding Hard Disk purpose of this Data Structure is to make sure that easy read operations are exposed to higher layers
 */
public class MR_PD_INFO {
	/**
	 * Decodes one PD record starting at position, reading fields in fixed wire order; every offset
	 * step below must match the field width or all later fields shift.
	 */
	public MR_PD_INFO(byte[] packet,int position) // This class describes all of the information pertaining to the PD or media hosted by the PD
	{
		// The reference occupies the first 4 bytes of the record.
		ref = new MR_PD_REF(packet,position); // Identifies individual PD's
		position += MR_PD_REF.SIZE;
		for(int i = 0; i < inquiryData.length; i++) // Inquiry data received from the PD
		{
			inquiryData[i] = packet[position + i];			
		}
		// Advances past the 96 inquiry bytes, matching the inquiryData array length.
		position += 96;
		for(int i = 0; i < vpdPage83.length; i++) // VPD page 83 data
		{
			vpdPage83[i] = packet[position + i];			
		}
		// Advances past the 64 bytes of page 83 data.
		position += 64;
		// Single-byte fields are widened to char with sign extension, so a byte above 0x7F yields
		// a value of 0xFF80 or above.
		notSupported = (char)packet[position];		
		position++;
		scsiDevType = (char)packet[position];		
		position++;
		connectedAdapterPort = (char)packet[position];		
		position++;
		deviceSpeed = (char)packet[position];		
		position++;
		this.setmediaErrCount(NetworkToJavaConverter.byteArrayToInt(packet, position)); // Maintains the count for media errors
		position += 4;
		this.setotherErrCount(NetworkToJavaConverter.byteArrayToInt(packet, position)); // Maintains the count for other errors
		position += 4;
		this.setpredFailCount(NetworkToJavaConverter.byteArrayToInt(packet, position)); // Maintains the count for predictive failures
		position += 4;
		this.setlastPredFailEventSeqNum(NetworkToJavaConverter.byteArrayToInt(packet, position)); // Sequence number of the last predictive failure event seen on this PD
		position += 4;
		this.setfwState(NetworkToJavaConverter.byteArrayToShort(packet, position));
		position += 2;
		disabledForRemoval = (char)packet[position];		
		position++;
		linkSpeed = (char)packet[position];		
		position++;
		// The state block takes 4 bytes and the path info that follows takes 40.
		state_MR_PD_INFO1 = new state_MR_PD_INFO(packet,position);
		position += 4;
		pathInfo_MR_PD_INFO1 = new pathInfo_MR_PD_INFO(packet,position);
		position += 40;
		// Raw, non-coerced and coerced sizes are three consecutive 8-byte values.
		this.setrawSize(NetworkToJavaConverter.byteArrayToLong(packet, position));
		position += 8;
		this.setnonCoercedSize(NetworkToJavaConverter.byteArrayToLong(packet, position));
		position += 8;
		this.setcoercedSize(NetworkToJavaConverter.byteArrayToLong(packet, position));
		position += 8;
		this.setenclDeviceId(NetworkToJavaConverter.byteArrayToShort(packet, position));
		position += 2;
		enclIndex = (char)packet[position];		
		position++;
		slotNumber = (char)packet[position];		
		position++;
		this.setprogInfo(new  MR_PD_PROGRESS(packet,position));
		// Progress info takes 32 bytes; the following 67 bytes are skipped unread before
		// enclPosition.
		position += 32;
		position += 67;
		// enclPosition is the last field read, at 359 bytes past the starting position.
		enclPosition = (char)packet[position];		
		
	}

	public MR_PD_REF getref() {
		return ref;
	}

	public byte[] getinquiryData() {
		return inquiryData;
	}

	public byte[] getvpdPage83() {
		return vpdPage83;
	}

	public char getnotSupported() {
		return notSupported;
	}

	public char getscsiDevType() {
		return scsiDevType;
	}

	public char getconnectedAdapterPort() {
		return connectedAdapterPort;
	}

	public char getdeviceSpeed() {
		return deviceSpeed;
	}

	public int getmediaErrCount() {
		return mediaErrCount;
	}

	public int getotherErrCount() {
		return otherErrCount;
	}

	public int getpredFailCount() {
		return predFailCount;
	}

	public int getlastPredFailEventSeqNum() {
		return lastPredFailEventSeqNum;
	}

	public short getfwState() {
		return fwState;
	}

	public char getdisabledForRemoval() {
		return disabledForRemoval;
	}

	public char getlinkSpeed() {
		return linkSpeed;
	}

	public state_MR_PD_INFO getstate_MR_PD_INFO1() {
		return state_MR_PD_INFO1;
	}

	public pathInfo_MR_PD_INFO getpathInfo_MR_PD_INFO1() {
		return pathInfo_MR_PD_INFO1;
	}

	public long getrawSize() {
		return rawSize;
	}

	public long getnonCoercedSize() {
		return nonCoercedSize;
	}

	public long getcoercedSize() {
		return coercedSize;
	}

	public short getenclDeviceId() {
		return enclDeviceId;
	}

	public char getenclIndex() {
		return enclIndex;
	}

	public char getslotNumber() {
		return slotNumber;
	}

	public MR_PD_PROGRESS getprogInfo() {
		return progInfo;
	}

	public char getenclPosition() {
		return enclPosition;
	}

	public void setprogInfo(MR_PD_PROGRESS pInfo) {
		progInfo = pInfo;
	}
	
	
	private void setinquiryData(byte[] inquiryData) {
		this.inquiryData = inquiryData;
	}

	private void setvpdPage83(byte[] vpdPage83) {
		this.vpdPage83 = vpdPage83;
	}

	private void setnotSupported(char notSupported) {
		this.notSupported = notSupported;
	}

	private void setscsiDevType(char scsiDevType) {
		this.scsiDevType = scsiDevType;
	}

	private void setconnectedAdapterPort(char connectedAdapterPort) {
		this.connectedAdapterPort = connectedAdapterPort;
	}

	private void setdeviceSpeed(char deviceSpeed) {
		this.deviceSpeed = deviceSpeed;
	}

	

	private void setmediaErrCount(int mediaErrCount) {
		this.mediaErrCount = mediaErrCount;
	}
	
	private void setotherErrCount(int otherErrCount) {
		this.otherErrCount = otherErrCount;
	}
	private void setpredFailCount(int predFailCount) {
		this.predFailCount = predFailCount;
	}
	private void setlastPredFailEventSeqNum(int lastPredFailEventSeqNum) {
		this.lastPredFailEventSeqNum = lastPredFailEventSeqNum;
	}
	private void setfwState(short fwState) {
		this.fwState = fwState;
	}
	private void setdisabledForRemoval(char disabledForRemoval) {
		this.disabledForRemoval = disabledForRemoval;
	}
	private void setlinkSpeed(char linkSpeed) {
		this.linkSpeed = linkSpeed;
	}
	

	private void setrawSize(long rawSize) {
		this.rawSize = rawSize;
	}

	private void setnonCoercedSize(long nonCoercedSize) {
		this.nonCoercedSize = nonCoercedSize;
	}

	private void setcoercedSize(long coercedSize) {
		this.coercedSize = coercedSize;
	}

	private void setenclDeviceId(short enclDeviceId) {
		this.enclDeviceId = enclDeviceId;
	}

	private void setenclIndex(char enclIndex) {
		this.enclIndex = enclIndex;
	}

	private void setslotNumber(char slotNumber) {
		this.slotNumber = slotNumber;
	}

	private void setenclPosition(char enclPosition) {
		this.enclPosition = enclPosition;
	}



	private MR_PD_REF ref; // Identifies individual PD's	
	private byte inquiryData[] = new byte[96]; // Inquiry data received from the PD
	private byte vpdPage83[] = new byte[64];; // VPD page 83 data
	private char notSupported;
	private char scsiDevType;
	private char connectedAdapterPort; // various PORTs through which PD is reachable
	private char deviceSpeed; // Various Device speed notations
	private int mediaErrCount; // Maintains the count for media errors
	private int otherErrCount; // Maintains the count for other errors
	private int predFailCount; // Maintains the count for predictive failures
	private int lastPredFailEventSeqNum; // this is the sequence number of the last apt predictive failure event seen on this PD
	private short fwState;
	private char disabledForRemoval;
	private char linkSpeed;
	private state_MR_PD_INFO state_MR_PD_INFO1; // State of the physical device, whether it is online/hotspare/failed/rebuilding, etc
	private pathInfo_MR_PD_INFO pathInfo_MR_PD_INFO1;
	private long rawSize;
	private long nonCoercedSize;
	private long coercedSize;
	private short enclDeviceId;
	private char enclIndex;
	private char slotNumber;
	private MR_PD_PROGRESS progInfo;
	private char enclPosition;

}
