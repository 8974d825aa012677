/*
 * Unpacks a 32-bit controller capability word into separate int fields, one per bit. The
 * constructor reads the word at position again for each flag and stores it masked with that flag's
 * bit. A field therefore holds 0 when its bit is clear and the bit's own value when set, not 1.
 * The setters are private, so the fields change only inside this class.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class adapterOperations_MR_CTRL_INFO {

	/**
	 * @param byte[] packet pointing to the starting of the bitmap
	 * @param int position
	 * 
	 * Constructor: reads each flag from its bit of the bitmap
	 */

	public adapterOperations_MR_CTRL_INFO(byte[] packet, int position){
		// bitpos advances by one after each flag, so flags are taken from bit 0 upward in the
		// order of the calls below. Moving a line changes which bit it reads.
		int bitpos = 0;
		// Every line re-reads the same word at position, and position never moves. For a word of
		// 5, rbldRate = 5 & 1 = 1, ccRate = 5 & 2 = 0 and bgiRate = 5 & 4 = 4.
		setrbldRate(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setccRate(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setbgiRate(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setreconRate(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		// patrolRate is bit 4, so a set bit stores 16.
		setpatrolRate(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setalarmControl(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		// clusterSupported is bit 6 (value 64), and bbu on the next line is bit 7 (value 128).
		setclusterSupported(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setbbu(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		// spanningAllowed reads bit 8, the first bit above the lowest byte of the word.
		setspanningAllowed(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setdedicatedHotSpares(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setrevertibleHotSpares(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setforeignConfigImport(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		// selfDiagnostic is bit 12, stored as 0 or 4096.
		setselfDiagnostic(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setallowMixedRedundancyOnArray(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setglobalHotSpares(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		// Bits 15, 16 and 17 feed the three deny flags in this order.
		setDenySCSIPassthrough(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setDenySMPPassthrough(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setDenySTPPassthrough(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		// Bit 18: a set bit stores 262144.
		setSupportMoreThan8Phys(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setfwAndEventTimeInGMT(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		setsupportEnhForeignImport(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		// supportEnclEnumeration is bit 21, the last of 22 consecutive flags starting at bit 0.
		setsupportEnclEnumeration(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));
		// Bit 22 is passed over without being stored, so abortCCOnError comes from bit 23.
		bitpos++;	
		// A set bit 23 stores 8388608 (1 << 23).
		setAbortCCOnError(NetworkToJavaConverter.byteArrayToInt(packet, position) & (1 << (bitpos++)));		
	}

	/**
	 * Each getter returns the masked value. Nonzero means the bit was set; only for bit 0 is that
	 * value 1.
	 */
	public int getrbldRate(){
		return rbldRate;
	}
	
	public int getccRate(){
		return ccRate;
	}
	
	public int getbgiRate(){
		return bgiRate;
	}
	
	public int getreconRate(){
		return reconRate;
	}
	
	public int getpatrolRate(){
		return patrolRate;
	}
	
	public int getalarmControl(){
		return alarmControl;
	}
	
	public int getclusterSupported(){
		return clusterSupported;
	}
	
	public int getbbu(){
		return bbu;
	}
	
	public int getspanningAllowed(){
		return spanningAllowed;
	}
	
	public int getdedicatedHotSpares(){
		return dedicatedHotSpares;
	}
	
	public int getrevertibleHotSpares(){
		return revertibleHotSpares;
	}
	
	public int getforeignConfigImport(){
		return foreignConfigImport;
	}
	
	public int getselfDiagnostic(){
		return selfDiagnostic;
	}
	
	public int getallowMixedRedundancyOnArray(){
		return allowMixedRedundancyOnArray;
	}
	
	public int getglobalHotSpares(){
		return globalHotSpares;
	}
	
	public int getDenySCSIPassthrough(){
		return denySCSIPassthrough;
	}
	
	public int getDenySMPPassthrough(){
		return denySMPPassthrough;
	}
	
	public int getDenySTPPassthrough(){
		return denySTPPassthrough;
	}
	
	/**
	 * Returns 0 or 262144, the value of bit 18.
	 */
	public int getSupportMoreThan8Phys(){
		return supportMoreThan8Phys;
	}
	
	public int getfwAndEventTimeInGMT(){
		return fwAndEventTimeInGMT;
	}
	
	public int getsupportEnhForeignImport(){
		return supportEnhForeignImport;
	}
	
	public int getsupportEnclEnumeration(){
		return supportEnclEnumeration;
	}
	
	public int getreserved(){
		return reserved;
	}
	
	/**
	 * The nonzero value here is 8388608, because this flag comes from bit 23.
	 */
	public int getAbortCCOnError(){
		return abortCCOnError;
	}
	
	/**
	 * The private setters store the masked value unchanged.
	 */
	private void setrbldRate(int rbldRate){
		this.rbldRate=rbldRate;
	}
	
	private void setccRate(int ccRate){
		this.ccRate=ccRate;
	}
	
	private void setbgiRate(int bgiRate){
		this.bgiRate=bgiRate;
	}
	
	private void setreconRate(int reconRate){
		this.reconRate=reconRate;
	}
	
	private void setpatrolRate(int patrolRate){
		this.patrolRate=patrolRate;
	}
	
	private void setalarmControl(int alarmControl){
		this.alarmControl=alarmControl;
	}
	
	private void setclusterSupported(int clusterSupported){
		this.clusterSupported=clusterSupported;
	}
	
	private void setbbu(int bbu){
		this.bbu=bbu;
	}
	
	private void setspanningAllowed(int spanningAllowed){
		this.spanningAllowed=spanningAllowed;
	}
	
	private void setdedicatedHotSpares(int dedicatedHotSpares){
		this.dedicatedHotSpares=dedicatedHotSpares;
	}
	
	private void setrevertibleHotSpares(int revertibleHotSpares){
		this.revertibleHotSpares=revertibleHotSpares;
	}
	
	private void setforeignConfigImport(int foreignConfigImport){
		this.foreignConfigImport=foreignConfigImport;
	}
	
	private void setselfDiagnostic(int selfDiagnostic){
		this.selfDiagnostic=selfDiagnostic;
	}
	
	private void setallowMixedRedundancyOnArray(int allowMixedRedundancyOnArray){
		this.allowMixedRedundancyOnArray=allowMixedRedundancyOnArray;
	}
	
	private void setglobalHotSpares(int globalHotSpares){
		this.globalHotSpares=globalHotSpares;
	}
	
	private void setDenySCSIPassthrough(int denySCSIPassthrough){
		this.denySCSIPassthrough=denySCSIPassthrough;
	}
	
	private void setDenySMPPassthrough(int denySMPPassthrough){
		this.denySMPPassthrough=denySMPPassthrough;
	}
	
	private void setDenySTPPassthrough(int denySTPPassthrough){
		this.denySTPPassthrough=denySTPPassthrough;
	}
	
	private void setSupportMoreThan8Phys(int SupportMoreThan8Phys){
		this.supportMoreThan8Phys=SupportMoreThan8Phys;
	}
	
	private void setfwAndEventTimeInGMT(int fwAndEventTimeInGMT){
		this.fwAndEventTimeInGMT=fwAndEventTimeInGMT;
	}
	
	private void setsupportEnhForeignImport(int supportEnhForeignImport){
		this.supportEnhForeignImport=supportEnhForeignImport;
	}
	
	private void setsupportEnclEnumeration(int supportEnclEnumeration){
		this.supportEnclEnumeration=supportEnclEnumeration;
	}
	
	private void setreserved(int reserved){
		this.reserved=reserved;
	}

	private void setAbortCCOnError(int abortCCOnError){
		this.abortCCOnError=abortCCOnError;
	}
	
	/**
	 * Declaration order plays no part in parsing. Bit positions come only from the order of the
	 * calls in the constructor.
	 */
	private int rbldRate;
	private int ccRate;
	private int bgiRate;
	private int reconRate;
	private int patrolRate;
	private int alarmControl;
	private int clusterSupported;
	private int bbu;
	private int spanningAllowed;
	private int dedicatedHotSpares;
	private int revertibleHotSpares;
	private int foreignConfigImport;
	private int selfDiagnostic;
	private int allowMixedRedundancyOnArray;
	private int globalHotSpares;
	private int reserved;
	private int denySCSIPassthrough;
	private int denySMPPassthrough;
	private int denySTPPassthrough;
	private int supportMoreThan8Phys;
	private int fwAndEventTimeInGMT;
	private int supportEnhForeignImport;
	private int supportEnclEnumeration;
	private int abortCCOnError;
	
	
}
