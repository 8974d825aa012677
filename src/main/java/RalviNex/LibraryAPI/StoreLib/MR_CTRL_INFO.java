package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Controller info record read from fixed byte offsets; the fields run through byte 1759, so
 * binData must be at least 1760 bytes long.
 */
public class MR_CTRL_INFO {

    private pci_MR_CTRL_INFO pci_MR_CTRL_INFO1;
    private hostInterface_MR_CTRL_INFO hostInterface_MR_CTRL_INFO1;
    private deviceInterface_MR_CTRL_INFO deviceInterface_MR_CTRL_INFO1;
    private int imageCheckWord;
    private int imageComponentCount;
    private MR_FLASH_COMP_INFO[] imageComponent = new MR_FLASH_COMP_INFO[8];
    private int pendingImageComponentCount;
    private MR_FLASH_COMP_INFO[] pendingImageComponent = new MR_FLASH_COMP_INFO[8];
    private char maxArms;		// Maximum number of (mirrored) drives in array
    private char maxSpans;		// Maximum number of spans
    private char maxArrays;		// Maximum number of arrays
    private char maxLDs;		// Maximum number of logical disks	

    private byte productName[] = new byte[80];
    private byte serialNo[] = new byte[32];

    private hwPresent_MR_CTRL_INFO hwPresent_MR_CTRL_INFO1;
    private int currentFwTime;		/*! current firmware time */

    private short maxConcurrentCmds;     /*!< max concurrent commands supported */
    private short maxSGECount;           /*!< max SGE count supported */
    private int maxRequestSize;         /*!< max request size supported in MBytes */
    private short ldPresentCount;        /*!< number of LDs present */
    private short ldDegradedCount;       /*!< number of degraded LDs present */
    private short ldOfflineCount;        /*!< number of LDs offline */
    private short pdPresentCount;        /*!< number of physical disks present */
    private short pdDiskPresentCount;    /*!< number of physical disks present */
    private short pdDiskPredFailureCount;  /*!< number of physical disks predicted failures*/
    private short pdDiskFailedCount;     /*!< number of failed physical disks */

    private short nvramSize;               /*!< size of the NVRAM in KB */
    private short memorySize;              /*!< size of the onboard memory in MB */
    private short flashSize;               /*!< size of the onboard NVRAM in MB */
    private short memCorrectableErrorCount;  /*!< memory correctable errors */
    private short memUnCorrectableErrorCount;   /*!< memory uncorrectable errors */

    private char									clusterPermitted;
    private char									clusterActive;
    private byte reserved1[] = new byte[2];

    private raidLevels_MR_CTRL_INFO raidLevels_MR_CTRL_INFO1;
    private adapterOperations_MR_CTRL_INFO adapterOperations_MR_CTRL_INFO1;
    private ldOperations_MR_CTRL_INFO ldOperations_MR_CTRL_INFO1;
    private stripeSizeOptions_MR_CTRL_INFO stripeSizeOptions_MR_CTRL_INFO1;
    private pdOperations_MR_CTRL_INFO pdOperations_MR_CTRL_INFO1;
    private pdMixSupport_MR_CTRL_INFO pdMixSupport_MR_CTRL_INFO1;
    private byte reserved2[] = new byte[12];
    private MR_CTRL_PROP properties;

    private byte fwPackageVersion[] = new byte[96];

    private long deviceInterfacePortAddr2[] = new long[8];
    private short eccBucketCount;    
    private int mrAPIVersion;
    private int mrAPIFwdCompatibility;			///< forward API compatibility info: current MR_API version supports this API as well
    private int mrAPIBkwdCompatibility;			///< backward API compatibility info: this API supports newMR API versions between current mrAPIBkwdCompatibility and mrAPIVersion

    public MR_CTRL_INFO(byte[] binData, int position) {
        int offset = 0;
        // Only this block is read at position; every later offset is taken from the start of
        // binData.
        pci_MR_CTRL_INFO1 = new pci_MR_CTRL_INFO(binData, position + offset);
        // all following offsets are absolute within binData
        offset = 32;  // bytes;
        hostInterface_MR_CTRL_INFO1 = new hostInterface_MR_CTRL_INFO(binData, offset);
        offset = 104;  // bytes;
        deviceInterface_MR_CTRL_INFO1 = new deviceInterface_MR_CTRL_INFO(binData, offset);
        // imageCheckWord is at 176 and the count at 180, and eight 72-byte components follow from
        // 184 (184 + 8 * 72 = 760).
        offset = 176;  // bytes
        setimageCheckWord(NetworkToJavaConverter.byteArrayToInt(binData, offset));
        offset += Integer.SIZE / 8;
        setimageComponentCount(NetworkToJavaConverter.byteArrayToInt(binData, offset));
        offset += Integer.SIZE / 8;
        // All eight slots are always parsed, whatever imageComponentCount says.
        for (int i = 0; i < imageComponent.length; i++) {
            imageComponent[i] = new MR_FLASH_COMP_INFO(binData, offset);
            offset += 72;
        }
        // pending
        offset = 760;
        setpendingImageComponentCount(NetworkToJavaConverter.byteArrayToInt(binData, offset));
        offset += Integer.SIZE / 8;
        for (int i = 0; i < pendingImageComponent.length; i++) {
            pendingImageComponent[i] = new MR_FLASH_COMP_INFO(binData, offset);
            offset += 72;
        }
        offset = 1340;
        // These bytes are unsigned: a negative byte is mapped to 128..255; for example, byte -56
        // gives 256 + 65480, which wraps to 200.
        maxArms = binData[offset] >= 0 ? (char) binData[offset] : (char) (256 + (char) binData[offset]);
        offset++;
        maxSpans = binData[offset] >= 0 ? (char) binData[offset] : (char) (256 + (char) binData[offset]);
        offset++;
        maxArrays = binData[offset] >= 0 ? (char) binData[offset] : (char) (256 + (char) binData[offset]);
        offset++;
        maxLDs = binData[offset] >= 0 ? (char) binData[offset] : (char) (256 + (char) binData[offset]);
        offset++;
        // productName and serialNo are raw byte copies and may have no terminator.
        for (int i = 0; i < productName.length; i++) {
            productName[i] = binData[offset + i];
        }
        offset += 80;
        for (int i = 0; i < serialNo.length; i++) {
            serialNo[i] = binData[offset + i];
        }
        offset += 32;
        hwPresent_MR_CTRL_INFO1 = new hwPresent_MR_CTRL_INFO(binData, offset);
        // hwPresent takes the 4 bytes at 1456; 0x5b4 is 1460.
        offset = 0x5b4;

        setcurrentFwTime(NetworkToJavaConverter.byteArrayToInt(binData, offset));
        offset += Integer.SIZE / 8;
        setmaxConcurrentCmds(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setmaxSGECount(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setmaxRequestSize(NetworkToJavaConverter.byteArrayToInt(binData, offset));
        offset += Integer.SIZE / 8;

        setldPresentCount(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setldDegradedCount(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setldOfflineCount(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setpdPresentCount(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setpdDiskPresentCount(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setpdDiskPredFailureCount(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setpdDiskFailedCount(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;

        setnvramSize(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setmemorySize(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setflashSize(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setmemCorrectableErrorCount(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        setmemUnCorrectableErrorCount(NetworkToJavaConverter.byteArrayToShort(binData, offset));
        offset += Short.SIZE / 8;
        clusterPermitted = (char) binData[offset];
        offset ++;
        clusterActive = (char) binData[offset];
        offset ++;
        // After the 2 reserved bytes, raidLevels starts at 1500, and each of the following option
        // blocks takes 4 bytes up to 0x5f4 (1524).
        offset += 2; 	// reserved

        raidLevels_MR_CTRL_INFO1 = new raidLevels_MR_CTRL_INFO(binData, offset);
        offset = 0x5e0;	// constant value
        adapterOperations_MR_CTRL_INFO1 = new adapterOperations_MR_CTRL_INFO(binData, offset);
        offset = 0x5e4;	// constant value
        ldOperations_MR_CTRL_INFO1 = new ldOperations_MR_CTRL_INFO(binData, offset);
        offset = 0x5e8;	// constant value
        stripeSizeOptions_MR_CTRL_INFO1 = new stripeSizeOptions_MR_CTRL_INFO(binData, offset);
        offset = 0x5ec;	// constant value
        pdOperations_MR_CTRL_INFO1 = new pdOperations_MR_CTRL_INFO(binData, offset);
        offset = 0x5f0;	// constant value
        pdMixSupport_MR_CTRL_INFO1 = new pdMixSupport_MR_CTRL_INFO(binData, offset);
        offset = 0x5f4;
        eccBucketCount = NetworkToJavaConverter.byteArrayToShort(binData, offset);
        offset +=  Short.SIZE / 8;

        // eccBucketCount is at 1524 and the 4 reserved bytes end at 1530, where the three 16-bit API
        // values begin.
        offset += 4;	// reserved
        // The version and the forward value are read unsigned; the backward value is signed, as a
        // negative one marks an incompatible API (isMRApiBkwdIncompatible).
        mrAPIVersion = NetworkToJavaConverter.byteArrayToUnsignedShort(binData, offset);
        offset += Short.SIZE / 8;
        mrAPIFwdCompatibility = NetworkToJavaConverter.byteArrayToUnsignedShort(binData, offset);
        offset += Short.SIZE / 8;
        mrAPIBkwdCompatibility = NetworkToJavaConverter.byteArrayToShort(binData, offset);
        offset += Short.SIZE / 8;
        // Properties start at 1536 and are given the 64 bytes up to 1600, where fwPackageVersion
        // is read from a fixed offset.
        properties = new MR_CTRL_PROP(binData, offset);

        offset = 1600;
        for (int i = 0; i < fwPackageVersion.length; i++) {
            fwPackageVersion[i] = binData[offset + i];
        }
        offset += 96;
        // The eight 8-byte port addresses cover 1696..1759.
        for (int i = 0; i < deviceInterfacePortAddr2.length; i++) {
            deviceInterfacePortAddr2[i] = NetworkToJavaConverter.byteArrayToLong(binData, offset + i * Long.SIZE / 8);
        }
    }
    
       public pci_MR_CTRL_INFO getpci_MR_CTRL_INFO(){
        return pci_MR_CTRL_INFO1;
    }
    
        public hostInterface_MR_CTRL_INFO gethostInterface_MR_CTRL_INFO(){
        return hostInterface_MR_CTRL_INFO1;
    }
        
        public deviceInterface_MR_CTRL_INFO getdeviceInterface_MR_CTRL_INFO(){
        return deviceInterface_MR_CTRL_INFO1;
    }
 // uint32_t
    public int getimageCheckWord() {
        return imageCheckWord;
    }

  // uint32_t
    public int getimageComponentCount() {
        return imageComponentCount;
    }

    // MR_FLASH_COMP_INFO[8]
    public MR_FLASH_COMP_INFO[] getimageComponent_MR_CTRL_INFO() {
        // Returns the internal array, so callers share and can change this object's state.
        return imageComponent;
    }

    // uint32_t
    public int getpendingImageComponentCount() {
        return pendingImageComponentCount;
    }

    // MR_FLASH_COMP_INFO[8]
    public MR_FLASH_COMP_INFO[] getpendingImageComponent_MR_CTRL_INFO() {
        return pendingImageComponent;
    }
// uchar
    public char getmaxArms() {
        return maxArms;
    }

    public char getmaxSpans() {
        return maxSpans;
    }

    public char getmaxArrays() {
        return maxArrays;
    }

    public char getmaxLDs() {
        return maxLDs;
    }
    
    // uchar[80]
    public byte[] getproductName() {
        // Returns the internal buffer, not a copy.
        return productName;
    }

    //uchar[32]
    public byte[] getserialNo() {
        return serialNo;
    }

    //struct hwPresent_MR_CTRL_INFO
    public hwPresent_MR_CTRL_INFO gethwPresent_MR_CTRL_INFO() {
        return hwPresent_MR_CTRL_INFO1;
    }

    // uint32_t
    public int getcurrentFwTime() {
        return currentFwTime;
    }

   // uint16_t;     /*!< max concurrent commands supported */
    public short getmaxConcurrentCmds() {
        return maxConcurrentCmds;
    }

   // uint16_t;           /*!< max SGE count supported */
    public short getmaxSGECount() {
        return maxSGECount;
    }

    // uint32_t         /*!< max request size supported in MBytes */
    public int getmaxRequestSize() {
        return maxRequestSize;
    }

   //uint16_t        /*!< number of LDs present */
    public short getldPresentCount() {
        return ldPresentCount;
    }

    //uint16_t       /*!< number of degraded LDs present */
    public short getldDegradedCount() {
        return ldDegradedCount;
    }

   // uint16_t        /*!< number of LDs offline */
    public short getldOfflineCount() {
        return ldOfflineCount;
    }

    //uint16_t        /*!< number of physical disks present */
    public short getpdPresentCount() {
        return pdPresentCount;
    }

    //uint16_t    /*!< number of physical disks present */
    public short getpdDiskPresentCount() {
        return pdDiskPresentCount;
    }

    //uint16_t  /*!< number of physical disks predicted failures*/
    public short getpdDiskPredFailureCount() {
        return pdDiskPredFailureCount;
    }

    //uint16_t     /*!< number of failed physical disks */
    public short getpdDiskFailedCount() {
        return pdDiskFailedCount;
    }

   // uint16_t               /*!< size of the NVRAM in KB */
    public short getnvramSize() {
        return nvramSize;
    }

   // uint16_t              /*!< size of the onboard memory in MB */
    public short getmemorySize() {
        return memorySize;
    }

   // uint16_t               /*!< size of the onboard NVRAM in MB */
    public short getflashSize() {
        return flashSize;
    }

   // uint16_t  /*!< memory correctable errors */
    public short getmemCorrectableErrorCount() {
        return memCorrectableErrorCount;
    }

   // uint16_t  /*!< memory uncorrectable errors */
    public short getmemUnCorrectableErrorCount() {
        return memUnCorrectableErrorCount;
    }

   // uint8_t
    public char getclusterPermitted() {
        return clusterPermitted;
    }

    //uint8_t
    public char getclusterActive() {
        return clusterActive;
    }

    // uint8_t[2]
    public byte[] getreserved1() {
        return reserved1;
    }

    // struct raidLevels_MR_CTRL_INFO
    public raidLevels_MR_CTRL_INFO getraidLevels_MR_CTRL_INFO() {
        return raidLevels_MR_CTRL_INFO1;
    }

    // struct adapterOperations_MR_CTRL_INFO
    public adapterOperations_MR_CTRL_INFO getadapterOperations_MR_CTRL_INFO() {
        return adapterOperations_MR_CTRL_INFO1;
    }

   // struct ldOperations_MR_CTRL_INFO
    public ldOperations_MR_CTRL_INFO getldOperations_MR_CTRL_INFO() {
        return ldOperations_MR_CTRL_INFO1;
    }

   // struct stripeSizeOptions_MR_CTRL_INFO
    public stripeSizeOptions_MR_CTRL_INFO getstripeSizeOptions_MR_CTRL_INFO() {
        return stripeSizeOptions_MR_CTRL_INFO1;
    }

   // struct pdOperations_MR_CTRL_INFO
    public pdOperations_MR_CTRL_INFO getpdOperations_MR_CTRL_INFO() {
        return pdOperations_MR_CTRL_INFO1;
    }

   // struct pdMixSupport_MR_CTRL_INFO
    public pdMixSupport_MR_CTRL_INFO getpdMixSupport_MR_CTRL_INFO() {
        return pdMixSupport_MR_CTRL_INFO1;
    }

   // MR_CTRL_PROP
    public MR_CTRL_PROP getproperties() {
        return properties;
    }

    // uint8_t[96]
    public byte[] getfwPackageVersion() {
        // Returns the internal buffer, not a copy.
        return fwPackageVersion;
    }
    
    // word64[8]
    public long[] getDeviceInterfacePortAddr2(){
        // Returns the internal array, not a copy.
        return deviceInterfacePortAddr2;
    }
    
    public short getEccBucketCount(){
        return eccBucketCount;
    }
    
    /**
     * Value is in the range 0..65535 because it was read unsigned.
     */
    public int getMrAPIVersion(){
        return mrAPIVersion;
    }
    
    public int getMrAPIFwdCompatibility(){
        return mrAPIFwdCompatibility;
    }
    
    public int getMrAPIBkwdCompatibility(){
        return mrAPIBkwdCompatibility;
    }
    // Setters
    
    private void setimageCheckWord(int imageCheckWord) {
        this.imageCheckWord = imageCheckWord;
    }

  // uint32_t
    private void setimageComponentCount(int imageComponentCount) {
        this.imageComponentCount = imageComponentCount;
    }



    // uint32_t
    private void setpendingImageComponentCount(int pendingImageComponentCount) {
        this.pendingImageComponentCount = pendingImageComponentCount;
    }


// uchar
    private void setmaxArms(char maxArms) {
        this.maxArms = maxArms;
    }

    private void setmaxSpans(char maxSpans) {
        this.maxSpans = maxSpans;
    }

    private void setmaxArrays(char maxArrays) {
        this.maxArrays = maxArrays;
    }

    public void setmaxLDs(char maxLDs) {
        this.maxLDs = maxLDs;
    }
    
    // uchar[80]
    private void setproductName(byte[] productName) {
        this.productName = productName;
    }

    //uchar[32]
    private void setserialNo(byte[] serialNo) {
        this.serialNo = serialNo;
    }


    // uint32_t
    private void setcurrentFwTime(int currentFwTime) {
        this.currentFwTime = currentFwTime;
    }

   // uint16_t;     /*!< max concurrent commands supported */
    private void setmaxConcurrentCmds(short maxConcurrentCmds) {
        this.maxConcurrentCmds = maxConcurrentCmds;
    }

   // uint16_t;           /*!< max SGE count supported */
    private void setmaxSGECount(short maxSGECount) {
        this.maxSGECount = maxSGECount;
    }

    // uint32_t         /*!< max request size supported in MBytes */
    private void setmaxRequestSize(int maxRequestSize) {
        this.maxRequestSize = maxRequestSize;
    }

   //uint16_t        /*!< number of LDs present */
    private void setldPresentCount(short ldPresentCount) {
        this.ldPresentCount = ldPresentCount;
    }

    //uint16_t       /*!< number of degraded LDs present */
    private  void setldDegradedCount(short ldDegradedCount) {
        this.ldDegradedCount = ldDegradedCount;
    }

   // uint16_t        /*!< number of LDs offline */
    private void setldOfflineCount(short ldOfflineCount) {
        this.ldOfflineCount = ldOfflineCount;
    }

    //uint16_t        /*!< number of physical disks present */
    private  void setpdPresentCount(short pdPresentCount) {
        this.pdPresentCount = pdPresentCount;
    }

    //uint16_t    /*!< number of physical disks present */
    private void setpdDiskPresentCount(short pdDiskPresentCount) {
        this.pdDiskPresentCount = pdDiskPresentCount;
    }

  //uint16_t  /*!< number of physical disks predicted failures*/
    private void setpdDiskPredFailureCount(short pdDiskPredFailureCount) {
        this.pdDiskPredFailureCount = pdDiskPredFailureCount;
    }

    //uint16_t     /*!< number of failed physical disks */
    private void setpdDiskFailedCount(short pdDiskFailedCount) {
        this.pdDiskFailedCount = pdDiskFailedCount;
    }

   // uint16_t               /*!< size of the NVRAM in KB */
    private void setnvramSize(short nvramSize) {
        this.nvramSize = nvramSize;
    }

   // uint16_t              /*!< size of the onboard memory in MB */
    private void setmemorySize(short memorySize) {
        this.memorySize = memorySize;
    }

   // uint16_t               /*!< size of the onboard NVRAM in MB */
    private void setflashSize(short flashSize) {
        this.flashSize = flashSize;
    }

   // uint16_t  /*!< memory correctable errors */
    private void setmemCorrectableErrorCount(short memCorrectableErrorCount) {
        this.memCorrectableErrorCount = memCorrectableErrorCount;
    }

   // uint16_t  /*!< memory uncorrectable errors */
    private void setmemUnCorrectableErrorCount(short memUnCorrectableErrorCount) {
        this.memUnCorrectableErrorCount = memUnCorrectableErrorCount;
    }

   // uint8_t
    private void setclusterPermitted(char clusterPermitted) {
        this.clusterPermitted = clusterPermitted;
    }

    //uint8_t
    private void setclusterActive(char clusterActive) {
        this.clusterActive = clusterActive;
    }

    // uint8_t[2]
    private void setreserved1(byte[] reserved1) {
        this.reserved1 = reserved1;
    }

    // MR_CTRL_PROP
    public void setproperties(MR_CTRL_PROP properties) {
        this.properties = properties;
    }
    
    // uint8_t[96]
    private void setfwPackageVersion(byte[] fwPackageVersion) {
        this.fwPackageVersion = fwPackageVersion;
    }

}
