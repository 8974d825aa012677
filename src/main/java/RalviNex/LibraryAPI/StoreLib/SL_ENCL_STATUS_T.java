/*
 * Decodes an enclosure status block: a 28-byte header of seven 4-byte fields (size and six record
 * counts), then slot, power supply, fan, temperature sensor, alarm and SES simulator records, each
 * 8 bytes, read back to back in that order. Each count is clamped to the records that fit in the
 * packet before its array is built, and is then rewritten to that array's length, so every count
 * getter matches its array. The array setters keep size in step with the counts. Enclosure
 * position and connector index come from the MR_ENCL_INFO passed in, not from the packet.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class SL_ENCL_STATUS_T {
	public SL_ENCL_STATUS_T(byte[] packet,int position,MR_ENCL_INFO enclInfo)
	{
		this.setsize(NetworkToJavaConverter.byteArrayToInt(packet, position)); // Total	size	of	the	structure		
		position += 4;
		this.setslotCount(NetworkToJavaConverter.byteArrayToInt(packet, position)); // Number	of	slot	status	records	describing	the	enclosure	slots	following	the	header		
		position += 4;
		this.setpsCount(NetworkToJavaConverter.byteArrayToInt(packet, position)); // Number	of	power	status	records	following	the	slot	status	records		
		position += 4;
		this.setfanCount(NetworkToJavaConverter.byteArrayToInt(packet, position)); // Number	of	status	records	describing	the	enclosure	fans	following	the	ps	status	records		
		position += 4;
		this.settsCount(NetworkToJavaConverter.byteArrayToInt(packet, position)); // Number	of	status	records	describing	the	temperature	sensors	following	the	fan	status	records		
		position += 4;
		this.setalarmCount(NetworkToJavaConverter.byteArrayToInt(packet, position)); // Number	of	alarms	in	the	enclosure		
		position += 4;
		this.setsimCount(NetworkToJavaConverter.byteArrayToInt(packet, position)); // Number	of	status	records	describing	the	SES	simulators	following	the	alarm	status	records
		position += 4;
		// Position advances 8 bytes per record actually read, so each section starts right after
		// the previous one. Once a section is cut short by the packet's end, fewer than 8 bytes
		// remain, so every later section comes out empty. Example: a slot count of 6 with room for
		// only 4 gives 4 slots, and the power supply section begins 32 bytes after the header.
		slotStatus = new  SL_SLOT_STATUS_T[recordCount(this.getslotCount(), packet, position)];
		// Replaces the header value with the real array length, which the array setters rely on
		// when they adjust size.
		this.setslotCount(slotStatus.length);
		for(int i=0;i<slotStatus.length; i++)
		{
			slotStatus[i] = new SL_SLOT_STATUS_T(packet,position);
			position+=8;
		}
		psStatus = new  SL_POWER_SUPPLY_STATUS_T[recordCount(this.getpsCount(), packet, position)];
		this.setpsCount(psStatus.length);
		for(int i=0;i<psStatus.length; i++)
		{
			psStatus[i] = new SL_POWER_SUPPLY_STATUS_T(packet,position);
			position+=8;
		}
		fanStatus = new  SL_FAN_STATUS_T[recordCount(this.getfanCount(), packet, position)];
		this.setfanCount(fanStatus.length);
		for(int i=0;i<fanStatus.length; i++)
		{
			fanStatus[i] = new SL_FAN_STATUS_T(packet,position);
			position+=8;
		}
		tsStatus = new  SL_TEMP_SENSOR_STATUS_T[recordCount(this.gettsCount(), packet, position)];
		this.settsCount(tsStatus.length);
		for(int i=0;i<tsStatus.length; i++)
		{
			tsStatus[i] = new SL_TEMP_SENSOR_STATUS_T(packet,position);
			position+=8;
		}
		alarmStatus = new  SL_ALARM_STATUS_T[recordCount(this.getalarmCount(), packet, position)];
		this.setalarmCount(alarmStatus.length);
		for(int i=0;i<alarmStatus.length; i++)
		{
			alarmStatus[i] = new SL_ALARM_STATUS_T(packet,position);
			position+=8;
		}
		simStatus = new  SL_SIM_STATUS_T[recordCount(this.getsimCount(), packet, position)];
		this.setsimCount(simStatus.length);
		for(int i=0;i<simStatus.length; i++)
		{
			simStatus[i] = new SL_SIM_STATUS_T(packet,position);
			position+=8;
		}
		// Stored last; the two enclosure getters read through it.
		this.enclInfo = enclInfo;
	}

	/**
	 * Returns count limited to the whole 8-byte records left from position, never below zero.
	 * Example: packet length 60 and position 28 leave 32 bytes, room for 4 records, so a count of
	 * 6 becomes 4; a negative count becomes 0.
	 */
	private static int recordCount(int count, byte[] packet, int position) {
		int available = Math.max(0, (packet.length - position) / 8);
		return Math.max(0, Math.min(count, available));
	}
	

	
	/**
	 * Header value as read; the constructor leaves it unchanged when it clamps counts, but each
	 * array setter shifts it.
	 */
	public int getsize() {
		return size;
	}

	public int getslotCount() {
		return slotCount;
	}

	public int getpsCount() {
		return psCount;
	}

	public int getfanCount() {
		return fanCount;
	}

	public int gettsCount() {
		return tsCount;
	}

	public int getalarmCount() {
		return alarmCount;
	}

	public int getsimCount() {
		return simCount;
	}

	public SL_SLOT_STATUS_T[] getslotStatus() {
		return slotStatus;
	}

	public SL_POWER_SUPPLY_STATUS_T[] getpsStatus() {
		return psStatus;
	}

	public SL_FAN_STATUS_T[] getfanStatus() {
		return fanStatus;
	}

	public SL_TEMP_SENSOR_STATUS_T[] gettsStatus() {
		return tsStatus;
	}

	public SL_ALARM_STATUS_T[] getalarmStatus() {
		return alarmStatus;
	}

	public SL_SIM_STATUS_T[] getsimStatus() {
		return simStatus;
	}

	/**
	 * Delegates to the MR_ENCL_INFO given to the constructor; if that was null, this throws
	 * NullPointerException.
	 */
	public char getenclPosition() {
		return enclInfo.getenclPosition();
	}

	public char getenclConnectorIndex() 
	{
		return enclInfo.getenclConnectorIndex();
	}

	
	private void setsize(int size) {
		this.size = size;
	}

	/**
	 * Sets only the count; size and slotStatus are left as they are, unlike setslotStatus.
	 */
	public  void setslotCount(int slotCount) {
		this.slotCount = slotCount;
	}

	public  void setpsCount(int psCount) {
		this.psCount = psCount;
	}

	public  void setfanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	public  void settsCount(int tsCount) {
		this.tsCount = tsCount;
	}

	public  void setalarmCount(int alarmCount) {
		this.alarmCount = alarmCount;
	}

	public void setsimCount(int simCount) {
		this.simCount = simCount;
	}

	/**
	 * Size moves by 8 bytes per record added or removed, computed from the old count, so it has to
	 * run before setslotCount. Example: size 100, slotCount 2 and a 5-element array give size 124
	 * and slotCount 5. A null array throws NullPointerException. The other five array setters
	 * follow the same order.
	 */
	public void setslotStatus(SL_SLOT_STATUS_T[] slotStatus) {
		this.setsize(getsize() + (slotStatus.length-(this.getslotCount())) * 8);
		this.setslotCount(slotStatus.length);
		this.slotStatus = slotStatus;
	}

	public void setpsStatus(SL_POWER_SUPPLY_STATUS_T[] psStatus) {
		this.setsize(getsize() + (psStatus.length-(this.getpsCount())) * 8);
		this.setpsCount(psStatus.length);
		this.psStatus = psStatus;
	}

	public void setfanStatus(SL_FAN_STATUS_T[] fanStatus) {
		this.setsize(getsize() + (fanStatus.length-(this.getfanCount())) * 8);
		this.setfanCount(fanStatus.length);
		this.fanStatus = fanStatus;
	}

	public void settsStatus(SL_TEMP_SENSOR_STATUS_T[] tsStatus) {
		this.setsize(getsize() + (tsStatus.length-(this.gettsCount())) * 8);
		this.settsCount(tsStatus.length);
		this.tsStatus = tsStatus;
	}

	public void setalarmStatus(SL_ALARM_STATUS_T[] alarmStatus) {
		this.setsize(getsize() + (alarmStatus.length-(this.getalarmCount())) * 8);
		this.setalarmCount(alarmStatus.length);
		this.alarmStatus = alarmStatus;
	}

	public void setsimStatus(SL_SIM_STATUS_T[] simStatus) {
		this.setsize(getsize() + (simStatus.length-(this.getsimCount())) * 8);
		this.setsimCount(simStatus.length);
		this.simStatus = simStatus;
	}
	
	/**
	 * Total structure size in bytes as reported, kept in step by the array setters.
	 */
	private int size;
	private int slotCount;
	private int psCount;
	private int fanCount;
	private int tsCount;
	private int alarmCount;
	private int simCount;
	private SL_SLOT_STATUS_T[] slotStatus;
	private SL_POWER_SUPPLY_STATUS_T[] psStatus;
	private SL_FAN_STATUS_T[] fanStatus;
	private SL_TEMP_SENSOR_STATUS_T[] tsStatus;
	private SL_ALARM_STATUS_T[] alarmStatus;
	private SL_SIM_STATUS_T[] simStatus;
	private MR_ENCL_INFO enclInfo;
	
	
}
