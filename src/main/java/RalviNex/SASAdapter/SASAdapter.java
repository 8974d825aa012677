package RalviNex.SASAdapter;

import Framework.Network.VivaldiFrameworkProtocolErrorException;
import Framework.debuglogger.Logger;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKObjectNotPresentException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;
import KernelServices.SimpleStatusNotification;

import RalviNex.AENHandlerInterface;
import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CC_SCHEDULE_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_PROP;
import RalviNex.LibraryAPI.StoreLib.MR_DRV_PCI_INFORMATION;
import RalviNex.LibraryAPI.StoreLib.MR_ENCL_LIST;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_LOG_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_FOREIGN_CFG_GUIDS;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_MFC_DEFAULTS;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.LibraryAPI.StoreLib.MR_PR_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.MR_PR_STATUS;
import RalviNex.LibraryAPI.StoreLib.MR_SAS_CONNECTORS;
import RalviNex.LibraryAPI.StoreLib.MR_SAS_MUX_LIST;
import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.LibraryAPI.StoreLib.SL_DCMD_INPUT_T;
import RalviNex.LibraryAPI.StoreLib.SL_DRIVE_DISTRIBUTION_T;
import RalviNex.LibraryAPI.StoreLib.SL_SCSI_PASSTHRU_T;
import RalviNex.LibraryAPI.StoreLib.SL_TOPOLOGY_HEAD_NODE_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.LibraryAPI.StoreLib.pdState_args_MR_EVT_DETAIL;
import RalviNex.Operations.OperationDetails;
import RalviNex.RalviNex_2;
import RalviNex.SASLogical.SASArray;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASCDROM;
import RalviNex.SASPhysical.SASEnclosure;
import RalviNex.SASPhysical.SASPhysicalDevice;
import RalviNex.SASPhysical.SASPhysicalDrive;
import RalviNex.SASPhysical.SASProcessor;
import RalviNex.SASPhysical.SASTape;
import RalviNex.SASServer;

import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;

/**
 *
 *
 * SASAdapter class to represent adapter in SAS environment.
 */
public class SASAdapter extends java.util.Observable implements ISASObject ,AENHandlerInterface, Observer
{

    /**
     * physical disks only.
     */
    public static final short SAS_OBJECT_PHYSICAL_DEVICE            = 0x1000;

    /**
     * physical disks only.
     */
    public static final short SAS_OBJECT_PHYSICAL_DISKS            = 0x1000;

     /**
     * physical enclosure only.
     */
    public static final short SAS_OBJECT_PHYSICAL_ENCLOSURES            = 0x100d;


    /**
     * virtual enclosures
     */
    public static final short SAS_OBJECT_VIRTUAL_ENCLOSURES            = 0x101f;


    /**
     * physical CD ROM only.
     */
    public static final short SAS_OBJECT_PHYSICAL_CDROM            = 0x1005;

    /**
     * physical TAPE(s).
     */
    public static final short SAS_OBJECT_PHYSICAL_TAPE             = 0x1001;

    /**
     * physical processor(s).
     */
    public static final short SAS_OBJECT_PHYSICAL_PROCESSOR        = 0x1003;

    /**
     * physical devices of all types.
     */
    public static final short SAS_OBJECT_PHYSICAL_ALL_DEVICES        = 0x1100;

    /**
     * logical drive(s).
     */
    public static final short SAS_OBJECT_LOGICAL_DEVICE            = 0x2000;

    /**
     * array(s).
     */
    public static final short SAS_OBJECT_ARRAY                     = 0x4000;


     /**
     * Adapter type unknown.
     */
    public static final byte ADAPTER_UNKNOWN                       = 0;

    /**
     * Adapter type SAS based MEGARAID.
     */
    public static final byte ADAPTER_SAS_MEGARAID                  = 1;

    /**
     * Adapter type SAS based IR controller.
     */
    public static final byte ADAPTER_SAS_IR                        = 2;

    /**
     * The IR library type is 16 << 20, which equals 1 << 24 (0x01000000), so it lies entirely
     * inside LIBTYPE_MASK (255 << 24, 0xFF000000). handleAEN masks an event's controller id with
     * this mask and compares the result with getLibType. For example, controller id 0x01000003
     * masks to 0x01000000 and matches an IR adapter, while a MegaRAID adapter (library type 0)
     * matches only ids whose top byte is zero.
     */
    public static final int LIBTYPE_SAS_MEGARAID                   = 0;
    public static final int LIBTYPE_SAS_IR                         = 16 << 20;

    public static final int LIBTYPE_MASK                            = 255 << 24;

    // SMARTMode values
    public static final byte SMART_MODE_6 = 0;
    /**
     * These are the byte values that getSMARTMode reads from and setSMARTMode writes into the
     * controller defaults; SMART_MODE_DEFAULT is the same value as SMART_MODE_6, which is 0.
     */
    public static final byte SMART_MODE_DISABLE = 1;
    public static final byte SMART_MODE_2 = 2;
    public static final byte SMART_MODE_DEFAULT = SMART_MODE_6;

    /**
     * createInformation sets both fields to the same object, and getInformation returns the dup_
     * field. The field is null until the first successful read, and refresh throws 4096 while it
     * is still null. getSeqNum, isOperationAllowed, createBBUInformation and the incompatibility
     * checks all dereference it.
     */
    private MR_CTRL_INFO mrControllerInfo = null;
    private MR_CTRL_INFO dup_mrControllerInfo = null;
    /**
     * The topology is replaced only when fireOperation(6) succeeds; otherwise the previous head
     * node stays in place. getTopologyHeadNode returns the dup_ copy, which holds the same
     * reference.
     */
    private SL_TOPOLOGY_HEAD_NODE_T topologyHeadNode = null;
    private SL_TOPOLOGY_HEAD_NODE_T dup_topologyHeadNode = null;
    /**
     * Both fields are set to null whenever their passthrough read fails, so their getters can
     * return null.
     */
    private MR_SAS_MUX_LIST muxSettings = null;
    private MR_SAS_CONNECTORS sasConnector = null;
    /**
     * The PCI information keeps its previous value when a read fails; it is null until the first
     * success.
     */
    private MR_DRV_PCI_INFORMATION mrControllerPciInfo = null;

    /**
     * Created only when the controller reports battery hardware; getBBUObject throws code 8 while
     * it is null.
     */
    private SASBatteryBackUp sasBBU = null;


    private String serialNo;

    // Actual SASServer object reference
    private SASServer sasServer ;

    /**
     * ID is the constructor id narrowed to short, and ctrlID is written into every command packet.
     * displayID is set only by the six-argument constructor and stays 0 otherwise.
     */
    private short ID ;
    private int ctrlID ;
    private int displayID  ;

    /**
     * Adapter type : one of the adapter type
     */
    private byte adpType = ADAPTER_SAS_MEGARAID ;

    /**
     * Library type : one of the library type based on adapter type
     */
    private int libType = LIBTYPE_SAS_MEGARAID ;

    // list contains unique IDs registered for this SASAdapter
    private java.util.ArrayList uniqueAENIDList = new java.util.ArrayList() ;

    /**
     * Holds the event log sequence info read at the end of refresh. It becomes null when that read
     * throws and keeps its old value when the reply status is non-zero. RegistrationCommandForAEN
     * registers only while it is non-null.
     */
    MR_EVT_LOG_INFO mrEvtLogInfo = null;

    /**
     * The working lists are rebuilt from scratch on every read and are the lists the cleanUP
     * methods empty. pdObjectArrayList stays null until createPDList first succeeds, which is why
     * the cleanUP methods test for null.
     */
    private java.util.ArrayList pdObjectArrayList,
                                ldObjectArrayList,
                                arObjectArrayList ;
    /**
     * The dup_ lists are created once and then refilled in place by cloneArrayList, so the list
     * objects never change identity. All reader and event-routing methods iterate these lists, not
     * the working ones.
     */
    private java.util.ArrayList dup_pdObjectArrayList = new java.util.ArrayList(),
                                dup_ldObjectArrayList = new java.util.ArrayList(),
                                dup_arObjectArrayList = new java.util.ArrayList();

    /**
     * Passed with every command to SASServer.processCommand, which needs it to address this
     * adapter's receiver.
     */
    private String receiverWWN;

    /**
     * Stays 0 until setMaxPortCount is called; getMaxPortCount returns the larger of this value
     * and the live port count.
     */
    private int maxPortCount = 0;

   /**
     *  This is an user friendly constructor. No one creates objects of this class using
     *  low level SAS operation calls. This object always gets the live information of
     *  the adapter.
     *  @param  id one id with which the adapter is identified
     *  @param  ctrlid controller id with which the adapter is identified
     *  @param  sServer SASS server object to send process the command request
     *  @param  recWWN WWN of the receiver the commands are sent to
     */
    public SASAdapter(int id,int ctrlid,SASServer sServer, String recWWN) throws VKNotRespondingException , VKOperationFailedException
    {
        // The id is narrowed to short, so values above 32767 change. For example, 70000 becomes
        // 4464 (70000 - 65536). With this constructor, adpType and libType keep their MegaRAID
        // defaults and displayID stays 0.
        ID = (short) id;
        ctrlID = ctrlid;
        sasServer = sServer;
		receiverWWN = recWWN;

        // register for the AEN at the instance level
        addObserver(sServer);

        // refresh runs after the server is added as an observer, so the progress notifications it
        // sends (controller info, device count, logical-drive count, battery) reach the server
        // while the object is still being built, subject to the level filter in notifyMethod. A
        // failed refresh propagates out of the constructor.
        refresh();
    }
    public SASAdapter(int id,int ctrlid,SASServer sServer, String recWWN, byte type, int displID) throws VKNotRespondingException , VKOperationFailedException
    {
        // adpType must be set before refresh runs, because isMRApiIncompatible depends on it.
        // setLibType leaves libType at its MegaRAID default for any type other than MegaRAID or
        // IR, for example ADAPTER_UNKNOWN.
        adpType = type;
        setLibType(adpType);

        ID = (short) id;
        ctrlID = ctrlid;
        sasServer = sServer;
        displayID = displID;
		receiverWWN = recWWN;

        // register for the AEN at the instance level
        addObserver(sServer);

        refresh();
    }

    /*
     * This method provides buffer to make a call to the getControllerList()
     * @return <code>NetworkDataPacket</code>Network DataPacket to make get Controller List call.
     */
    public static NetworkDataPacket getBufferforControllerList(){
        // Static, because it needs no adapter: the packet uses command type 0, opcode 3,
        // controller id 0 and a 68-byte data area, and is returned unsent.
        SimpleCommandPacket scmdPack = new SimpleCommandPacket((byte)0, (byte)3,
                                                                0,
                                                                68);
        return new NetworkDataPacket(scmdPack.getByteArray() );
    }

    /**
     *  Returns the ID with which the adapter is identified for MR++
     *  @return ID with which the adapter is identified
     */
    public short getID(){
        return(ID);
    }

    public int getDisplayID()
    {
        return displayID;
    }

    /**
     *  Returns the sequence number of the controller properties
     *  @return sequence number of the controller properties
     */
    public short getSeqNum(){
        // Reads the sequence number from the current controller properties. storeLibOperation
        // places this value in the reference block of every controller command, so refresh must
        // have read the controller information first.
        return(getInformation().getproperties().getseqNum());
    }

    /**
     * Gets the next adapter.
     * @return - null as there is no support for the
     * multiple adapters and it's unused object.
     */
    public ISASObject next(){
        return(null);
    }


    /**
     * Gets the previous adapter.
     * @return - null as there is no support for the
     * multiple adapters and it's unused object.
     */
    public ISASObject previous(){

        return(null);

    }

    /**
     * Get the SAS Server object reference of this adapter
     * @return ISASObject SASServer object of the adapter
     */
    public ISASObject parent(){
        return(sasServer);
    }

    /**
     * Get the port count ava ilablein an adapter.
     * @return  number of ports available in the adapter
     */
    public byte getPortCount(){
        return(getInformation().getdeviceInterface_MR_CTRL_INFO().getportCount());
    }

    public byte getMaxPortCount()
    {
        // Both operands are widened to int by Math.max and the result is narrowed back to byte.
        // For example, with a stored maximum of 8 and a live port count of 4 the result is 8. A
        // stored value of 300 is first cut to 44 by the (byte) cast.
        return((byte)Math.max((byte)maxPortCount, getInformation().getdeviceInterface_MR_CTRL_INFO().getportCount()));
    }

    /**
     * Updated the MR_CTRL_INFO and Topology for the controller.
     * @return : False if successful, True if the firmware API is incompatible
     */

    public boolean refresh()throws VKNotRespondingException , VKOperationFailedException {
        // The order matters. PCI and controller information come first because every later step
        // and the incompatibility check read the controller information. The battery step reads
        // the hardware-present flags. The event sequence info is read last, so a later
        // registration starts from the newest event number recorded after the state was read.
        createPciInfo();
        createInformation();
        // Without controller information nothing below can be read.
        if (dup_mrControllerInfo == null)
            throw new VKOperationFailedException(4096);
        // When the firmware API is incompatible, refresh returns true before any list is read, and
        // the lists keep whatever they held before. false means every step ran.
        if (isMRApiIncompatible())
            return true;
        // These steps swallow their own failures, except readConfigInformation: a non-zero
        // configuration status there throws VKOperationFailedException out of refresh and skips
        // the steps after it.
        createPDList();
        readConfigInformation();
        createBBUInformation();
        createTopologyInfo();
        createMuxSettings();
        createConnectorInfo();
        StoreAENSequenceInfo();
        return false;
    }

    /**
     * Gets the size of the Adapter.
     * @return - 0 as there is no size attributed for this class.
     */
    public long getSize(){
        return(0);
    }

    /**
     * gets the state of the Adapter
     * @return - 0 as there is no state attributed for this class.
     */
    public short getState(){
        return(0);
    }


    /**
     * Any opcode not listed in the switch is allowed. The listed opcodes match the ones handled by
     * fireOperation (alarm 8, 9, 10, 7; patrol read 14 to 18; firmware download 3; the two large
     * DCMD opcodes), so this method gates what the user interface may fire.
     */
    public boolean isOperationAllowed(int oper)throws IllegalArgumentException {
        boolean isAllowed=true;
        switch(oper){
            // These opcodes are refused for IR adapters only; MegaRAID adapters always pass this
            // case.
            case 1:
            case 6:
            case 13:
            case 14:
            case 15:
                if(adpType==ADAPTER_SAS_IR){
                    isAllowed = false;
                }
                break;

            case 2:
                if(adpType==ADAPTER_SAS_IR){
                    isAllowed = false;
                }
                break;

            // Firmware download needs flash hardware; when flash is present it is still refused in
            // view-only access mode.
            case 3 :
                if(getInformation().gethwPresent_MR_CTRL_INFO().getflash() == 0) {
                    isAllowed = false;
                }
                else {
                    // access mode 1 denies the operation
                    if(((SASServer)parent()).getAccMode()==SASServer.ACCESS_VIEW_ONLY)
                    {
                        isAllowed=false;
                        break;
                    }
                }
                break;

            case 8 :
            case 9 :
            	// The alarm opcodes 8 and 9 are refused on IR adapters, without alarm hardware, or
            	// in view-only mode. When the alarm is enabled only 9 passes, and when it is
            	// disabled 8 passes and 9 does not. For example, alarmEnable 0 with oper 8 gives 8
            	// != 9, so the result is true.
            	if(adpType==ADAPTER_SAS_IR || getInformation().gethwPresent_MR_CTRL_INFO().getalarm()==0){
                	isAllowed = false;
                	break;
            	}
            	if(((SASServer)parent()).getAccMode()==SASServer.ACCESS_VIEW_ONLY)
                {
                	isAllowed=false;
                	break;
            	}
                // only the operation that changes the current alarm setting is allowed
                if(getInformation().getproperties().getalarmEnable() == 1){
                    isAllowed = (oper==9);
                }
                else{
                    isAllowed = oper!=9;
                }
                break;

            // Opcodes 7 and 10 need only alarm hardware; the access mode is not checked for them.
            case 7 :
            case 10 :
                if(getInformation().gethwPresent_MR_CTRL_INFO().getalarm()==0){
                    isAllowed = false;
                }
                break;

            // Patrol read opcodes are refused on IR adapters, in view-only mode (returned
            // directly), and when the patrol rate is 0. Otherwise the live patrol read state
            // decides: states 0 and 255 refuse 18, states 1 and 2 refuse 17, and any other state
            // allows all three.
            case 16 :
            case 17 :
            case 18 :
                if(adpType==ADAPTER_SAS_IR){
                    isAllowed=false;
                    break;
                }

                if(((SASServer)parent()).getAccMode()==SASServer.ACCESS_VIEW_ONLY) {
                    return false;
                }

                if(getInformation().getadapterOperations_MR_CTRL_INFO().getpatrolRate()==0) {
                    isAllowed=false;
                    break;
                }

                // Reading the status fires opcode 14 to the controller on every check, and any
                // failure of that read refuses the operation.
                try {
                    MR_PR_STATUS prStatus = getPatrolReadStatus();
                    switch(prStatus.getstate()){
                        case 0 :
                        case 255 :
                            if(oper==18){
                                isAllowed=false;
                            }
                            break;

                        case 1 :
                        case 2 :
                            if(oper==17){
                                isAllowed=false;
                            }
                            break;

                    }
                }
                catch(Exception e1){
                    isAllowed = false;
                }

                break;

            // Allowed only when the controller information reports the
            // abort-consistency-check-on-error capability as non-zero; a failure while reading
            // that flag refuses it.
            case 16908800:
                try {
                    if(
                            getInformation().getadapterOperations_MR_CTRL_INFO().getAbortCCOnError()==0
                        ) {
                        isAllowed = false;
                    }
                }
                catch(Exception e){
                    isAllowed = false;
                }
                break;

            // Allowed when the schedule properties can be read without an exception, so this check
            // costs one DCMD round trip.
            case 18088704:
                try {
                    getScheduleCCProperties();
                }
                catch(VKOperationFailedException vexp){
                    isAllowed=false;
                }
                catch(Exception e){
                    isAllowed=false;
                }
                break;
        }
        return(isAllowed);
    }

    /**
     * Every kernel operation is reported as allowed, because the switch holds nothing but an empty
     * default.
     */
    public boolean isKernelOperationAllowed(int kOper){
        boolean isKernelAllowed = true;
        switch(kOper) {
           default :

        }
        return (isKernelAllowed);
    }


    /**
     * The notify code is shifted right by 20 and masked with the global notification level. For
     * example, 2101251 is 0x201003, which gives 2, so it passes only when bit value 2 is set in
     * the level. Codes 1056769 and 1056770 give 1, and 4198404 gives 4. Anything that is not a
     * NotifyObject is ignored.
     */
    public void notifyMethod(Object notifyObject){
        if(!(notifyObject instanceof NotifyObject)){
            return;
        }

        // the origin of the notification is kept above bit 20
        if(((((NotifyObject)notifyObject).getNotifyCode()
                >> 20)
                & RalviNex_2.getNotificationLevel()) == 0){
            return;
        }

        // setChanged must come first, because java.util.Observable.notifyObservers delivers
        // nothing unless the object is marked as changed.
        setChanged();
        notifyObservers(notifyObject);
    }

    public int getCtrlID(){
        return(ctrlID);
    }

    /**
     * Get the objects of the adapter based on the objType.
     *
     * @return                      ISASObject objects of the adapter
     */
    public ISASObject[] getSASObjectsList(short objType)throws VKObjectNotPresentException {

        // Every physical object constant carries the 0x1000 bit, so the physical branch is tested
        // first and wins for any combined mask. Otherwise logical drives win over arrays: 0x6000
        // returns logical drives. Each call returns a new array holding the same objects as the
        // dup_ lists.
        if((objType & SAS_OBJECT_PHYSICAL_DEVICE) != 0){
            return(getSASPDObjects(objType));
        }
        else if((objType & SAS_OBJECT_LOGICAL_DEVICE) != 0 )
        {
            int index = 0;
            ISASObject ldObjectList[] = new ISASObject[dup_ldObjectArrayList.size()];
            ListIterator li = dup_ldObjectArrayList.listIterator();
            while(li.hasNext() == true)
            {
                ldObjectList[index] = (SASLogicalDrive) li.next();
                index++;
            }
            return(ldObjectList);
        }
        else if((objType & SAS_OBJECT_ARRAY) != 0 )
        {
            int index = 0;
            ISASObject arrayObjectList[] = new ISASObject[dup_arObjectArrayList.size()];
            ListIterator li = dup_arObjectArrayList.listIterator();
            while(li.hasNext() == true)
            {
                arrayObjectList[index] = (SASArray) li.next();
                index++;
            }
            return(arrayObjectList);
        }
        throw new VKObjectNotPresentException(-1);
    }

    /**
     * Two passes over the duplicate list, first counting the matches and then filling them, give
     * an array of exactly the matching size. When no device has the type, the result is an empty
     * array, not null.
     */
    private ISASObject[] getSASPDObjectWithType(short devType){
        ISASObject sasObj[] = null;
        int pdCnt = 0, numPd =0;
        ListIterator li = dup_pdObjectArrayList.listIterator();
        SASPhysicalDevice pd = null;
        while(li.hasNext() == true)
        {
            pd = (SASPhysicalDevice) li.next();
            if(pd.getInformation().getscsiDevType() == devType)
                numPd++;
        }
        sasObj = new ISASObject[numPd];

        ListIterator li1 = dup_pdObjectArrayList.listIterator();
        while(li1.hasNext() == true)
        {
            pd = (SASPhysicalDevice) li1.next();
            if(pd.getInformation().getscsiDevType()==devType)
                sasObj[pdCnt++] = pd;
        }
        return(sasObj);
    }

    /**
     * Get the list of devices according to the object type requested.
     *
     * @param  objType              objType PD object type for this adapter
     * @return                      requested array of object model of the controller
     */
    private ISASObject[] getSASPDObjects(short objType)throws VKObjectNotPresentException
    {
        ISASObject pdObjectList[] = null;

        int pdCnt = 0;

        // the low byte of the object type is the SCSI device type
        switch(objType)
        {
            // Only the exact values listed are accepted. Any other value, including a combined
            // mask or SAS_OBJECT_VIRTUAL_ENCLOSURES, throws VKObjectNotPresentException(-1). The
            // enclosure case selects DEVICE_ENCLOSURE devices only.
            case SAS_OBJECT_PHYSICAL_DEVICE:
                pdObjectList=getSASPDObjectWithType(SASPhysicalDevice.DEVICE_DIRECT);
                break;

            case SAS_OBJECT_PHYSICAL_CDROM:
                pdObjectList=getSASPDObjectWithType(SASPhysicalDevice.DEVICE_CDROM);
                break;

            case SAS_OBJECT_PHYSICAL_TAPE:
                pdObjectList=getSASPDObjectWithType(SASPhysicalDevice.DEVICE_TAPE);
                break;

            case SAS_OBJECT_PHYSICAL_ENCLOSURES:
                pdObjectList = getSASPDObjectWithType(SASPhysicalDevice.DEVICE_ENCLOSURE);
                break;

            case SAS_OBJECT_PHYSICAL_PROCESSOR:
                pdObjectList=getSASPDObjectWithType(SASPhysicalDevice.DEVICE_PROCESSOR);
                break;

            case SAS_OBJECT_PHYSICAL_ALL_DEVICES:
                // The all-devices case copies the whole duplicate list in order into an array
                // whose runtime type is SASPhysicalDevice[].
                pdObjectList=new SASPhysicalDevice[dup_pdObjectArrayList.size()];
                Iterator it=dup_pdObjectArrayList.iterator();
                while(it.hasNext())
                {
                  pdObjectList[pdCnt++]=(SASPhysicalDevice) it.next();
                }
                return pdObjectList;

            default:
                throw new VKObjectNotPresentException(-1);
        }
        return pdObjectList;
    }

    /**
     * Process the request coming from the user and forward to the device library. If the return type is an exception.
     * Otherwise it generates a return value.
     *
     * @param  nwDataPack           data packet coming from the user
     * @return                      return value returned by the device library
     * @throws IOException VKInvalidOperationException VivaldiFrameworkProtocolErrorException
     */
    public int processCommand(NetworkDataPacket nwDataPack) throws IOException
            ,VKInvalidOperationException ,VivaldiFrameworkProtocolErrorException {

        // Every command goes to the server together with this adapter's receiver WWN. Callers read
        // the reply from the same packet's data buffer after the call returns, with the status at
        // offset 0.
        return(((SASServer)parent()).processCommand(getReceiverWWN(), nwDataPack));
    }

    public String getReceiverWWN()
    {
        return receiverWWN;
    }

    private void StoreAENSequenceInfo(){

        // Command type 7, opcode 0, with a 20-byte data area. The reply after the header is parsed
        // as MR_EVT_LOG_INFO.
        NetworkDataPacket nwDataPacket = new NetworkDataPacket(
                                                new SimpleCommandPacket((byte) 7,
                                                    (byte) 0,
                                                    getCtrlID(),
                                                    20
                                                ).getByteArray()
                                            );
        try {

            processCommand(nwDataPacket);
            byte evtBuff[] = nwDataPacket.getDataBuffer();
            int sts = NetworkToJavaConverter.byteArrayToInt(evtBuff);
            // A non-zero status returns without touching mrEvtLogInfo, so the value from an
            // earlier refresh survives; only an exception clears it to null.
            if(sts != 0){
                System.out.println("Failed to get Sequence Info, Status=" + Integer.toHexString(sts));
                return;
            }

            mrEvtLogInfo = new MR_EVT_LOG_INFO(evtBuff, SimpleCommandPacket.HEADER_SIZE);
        }
        catch (Exception e) {
            System.out.println("AEN registration failed (Sequence Info Exception)");
            e.printStackTrace();
            mrEvtLogInfo = null;
        }
    }


    //***************************************************************************************//
    //  registerWithEventClass() --	Method to register for events of the given locale and class
    //***************************************************************************************//
    private boolean registerWithEventClass(int seqNum, short locale, byte eventClass)
    {
        // A hand-laid 316-byte request. Bytes 4 and 5 hold 0 and 1, the controller id goes at 8,
        // 112 at 20 and 72 at 32. Its input structure starts at 116, so the locale lands at 124,
        // the event class at 127 and the start sequence number at 128.
        byte		dataBuff[];
        dataBuff = new byte[316];
        dataBuff[4] = (byte)0;
        dataBuff[5] = (byte)1;
        NetworkToJavaConverter.intToByteArray(getCtrlID(), dataBuff, 8);
        NetworkToJavaConverter.intToByteArray(112, dataBuff, 20);
        NetworkToJavaConverter.intToByteArray(72, dataBuff, 32);
        // Input structure
        int	inputOffset = 116;
        NetworkToJavaConverter.intToByteArray(1,dataBuff,inputOffset);
        NetworkToJavaConverter.intToByteArray(getCtrlID(),dataBuff,inputOffset+4);
        NetworkToJavaConverter.unsignedShortTobyteArray(locale,dataBuff,inputOffset+8);
        dataBuff[inputOffset+11] = eventClass;
        NetworkToJavaConverter.intToByteArray(seqNum,dataBuff,inputOffset+12);

        NetworkDataPacket nwDataPacket = new NetworkDataPacket(dataBuff);
        try {
            processCommand(nwDataPacket);

        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // An exception or a non-zero status returns false and adds no id. On success the reply
        // carries the number of registered controllers after the header and this registration's
        // unique id at offset 112.
        dataBuff = nwDataPacket.getDataBuffer();
        int status = NetworkToJavaConverter.byteArrayToInt(dataBuff, 0);
        if(status != 0) {
            return false;
        }
        int regCtrlCnt = NetworkToJavaConverter.byteArrayToInt(dataBuff, SimpleCommandPacket.HEADER_SIZE);
        System.out.println("********************************* ");
        System.out.println("Number of Controller registered for AEN= " + regCtrlCnt);

      	// Each successful registration appends one id without a duplicate check. handleAEN accepts
      	// an event only when its id is in this list.
      	uniqueAENIDList.add(new Integer(NetworkToJavaConverter.byteArrayToInt(dataBuff,112)));
      	return true;
    }

    private void unRegisterAEN() {
        // One 48-byte request is sent per registered id, with 0 and 2 in bytes 4 and 5, the
        // controller id at 8, the unique id at 20 and 4 at 32. Send failures are only printed, and
        // the status is still read from the packet.
        byte dataBuff[] = new byte[48];
        ListIterator it = uniqueAENIDList.listIterator();
        while(it.hasNext() == true) {
            dataBuff[4] = (byte)0;
            dataBuff[5] = (byte)2;
            NetworkToJavaConverter.intToByteArray(getCtrlID(), dataBuff, 8);
            NetworkToJavaConverter.intToByteArray(4, dataBuff, 32);
            NetworkToJavaConverter.intToByteArray(((Integer)it.next()).intValue(), dataBuff, 20);

            NetworkDataPacket nwDataPacket = new NetworkDataPacket(dataBuff);
            try {
                processCommand(nwDataPacket);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            dataBuff = nwDataPacket.getDataBuffer();
            int ret = NetworkToJavaConverter.byteArrayToInt(dataBuff, 0);
            // The server's unRegisterForAEN is called once for every id whose status is 0, so an
            // adapter with two ids triggers it twice. The ids stay in uniqueAENIDList.
            if(ret == 0) {
                ((SASServer)parent()).unRegisterForAEN(this);
            }
        }
    }

    /**
     * Synchronized on this adapter, so event processing does not overlap createInformation or
     * cloneArrayList, which hold the same lock. The event buffer holds a short status at 0, the
     * controller id at 4, the registration id at 8 and the event detail from offset 12.
     */
    public synchronized boolean handleAEN(Object obj){

        NetworkPacket nwDataPack = (NetworkPacket)obj;
        byte []dataBuffer = nwDataPack.getDatabuffer();

        short status = NetworkToJavaConverter.byteArrayToShort(dataBuffer,0);

        // A non-zero callback status is only printed; the event is still processed.
        if( status != 0){
            System.out.println("AEN CallBack Error = " + status);
        }

        // The top byte of the controller id carries the library type. An event for the other
        // library type returns false unprocessed; see LIBTYPE_SAS_IR for a worked mask.
        int ctrlId = NetworkToJavaConverter.byteArrayToInt(dataBuffer,4);

        // Check the LIBTYPE of for the controller
        if((ctrlId & LIBTYPE_MASK) != getLibType()) {
            return false;
        }

        // Events for registration ids this adapter did not create are also refused with false, so
        // two adapters of the same library type do not handle each other's events.
        int regUniqueId = NetworkToJavaConverter.byteArrayToInt(dataBuffer,8);

        // if not exists, just return false
        if(false == isAENIDExists(regUniqueId)) {
            return false;
        }

        MR_EVT_DETAIL mrEventDetail = new MR_EVT_DETAIL(dataBuffer,12);

        System.out.println("IN Processing AEN for Unique ID=" + regUniqueId + "  Time=" + new Date(System.currentTimeMillis()).toString() + "  **********");

        processAllAEN(mrEventDetail);

        System.out.println("OUT Processed AEN for Unique ID=" + regUniqueId + "  Time=" + new Date(System.currentTimeMillis()).toString() + "  **********");

        // all the processing is over
        return true;
    }

    /**
     * Create the information of the MR_CTRL_INFO after site initialization.
     */
    private synchronized void createInformation(){
        // Command type 1, opcode 0, with a 2048-byte reply copied out from after the header.
        // Failures are only printed, so the previous controller information stays in place;
        // refresh checks only for null.
        NetworkDataPacket nwDataPack = new NetworkDataPacket(
                                            new SimpleCommandPacket((byte)1,
                                                    (byte)0,
                                                    getCtrlID(),
                                                    2048).getByteArray() );

        try {
            processCommand(nwDataPack);
            byte replyBuff[] = nwDataPack.getDataBuffer();
            int status = NetworkToJavaConverter.byteArrayToInt(replyBuff);
            if(status != 0) {
                throw new VKOperationFailedException(status);
            }
            byte infoBuff[] = new byte[2048];

            System.arraycopy(replyBuff,SimpleCommandPacket.HEADER_SIZE,
                             infoBuff,0,infoBuff.length);
            mrControllerInfo = new MR_CTRL_INFO(infoBuff,0);
            // Both fields point to the same new object, so readers holding the old MR_CTRL_INFO
            // keep it unchanged.
            dup_mrControllerInfo = mrControllerInfo;
            // Announces the new controller information with status code 8193; the notify code
            // passes the level filter only when bit value 2 is set.
            notifyMethod(new NotifyObject(2101251,
                        new SimpleStatusNotification(this, 8193, dup_mrControllerInfo)));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createPciInfo() {

        // Command type 1, opcode 11, with a 112-byte structure copied out from after the header.
        // Unlike the mux and connector reads, a failure leaves the previous PCI information in
        // place.
        NetworkDataPacket nwDataPack = new NetworkDataPacket(
                new SimpleCommandPacket((byte)1,
                        (byte)11,
                        getCtrlID(), 112).getByteArray());


        try {
            processCommand(nwDataPack);
            byte replyBuff[] = nwDataPack.getDataBuffer();

            int status = NetworkToJavaConverter.byteArrayToInt(replyBuff);
            if(status != 0) {
                throw new VKOperationFailedException(status);
            }
            byte infoBuff[] = new byte[112];

            System.arraycopy( nwDataPack.getDataBuffer(),
                    SimpleCommandPacket.HEADER_SIZE,
                    infoBuff,
                    0,
                    infoBuff.length );

            mrControllerPciInfo = new MR_DRV_PCI_INFORMATION( infoBuff, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void createMuxSettings() {
        try {
            // A DCMD read (flag 0x2) with a 5-byte data area. dcmdPassthruOperation copies the
            // reply back over the same bytes, so the mux list is parsed from offset
            // SL_DCMD_INPUT_T.BLOCK_SIZE of the returned array.
            SL_DCMD_INPUT_T dcmdInput = new SL_DCMD_INPUT_T(new byte[SL_DCMD_INPUT_T.BLOCK_SIZE], 0);
            dcmdInput.setopCode(117571840);
            dcmdInput.setflags((char) 0x2);  // 0x2:-request data from controller/adapter, 0x1:-send data to controller/adapter
            dcmdInput.setpData(new byte[5]);
            byte [] retBuf = dcmdPassthruOperation(dcmdInput.getByteArray());
            muxSettings = new MR_SAS_MUX_LIST(retBuf, SL_DCMD_INPUT_T.BLOCK_SIZE);
        } catch (Exception ex) {
            muxSettings = null;
        }
    }
    private void createConnectorInfo() {
        try {
            SL_DCMD_INPUT_T dcmdInput = new SL_DCMD_INPUT_T(new byte[SL_DCMD_INPUT_T.BLOCK_SIZE], 0);
            dcmdInput.setopCode(117637120);
            dcmdInput.setflags((char) 0x2);    // 0x2:-request data from controller/adapter, 0x1:-send data to controller/adapter
            // The same DCMD read pattern with a 168-byte data area, parsed from the block offset
            // of the returned bytes.
            dcmdInput.setpData(new byte[168]);
            byte [] retBuf = dcmdPassthruOperation(dcmdInput.getByteArray());
            sasConnector = new MR_SAS_CONNECTORS(retBuf, SL_DCMD_INPUT_T.BLOCK_SIZE);

        } catch (Exception ex) {
            sasConnector = null;
        }
    }

    /**
     * May return null when the last mux read failed or before refresh reached that step.
     */
    public MR_SAS_MUX_LIST getMuxSettings(){
        return muxSettings;
    }

    public MR_SAS_CONNECTORS getConnector() {

        return sasConnector;
    }

    /**
     * Create the list of all the devices after the refresh of the controller.
     */
    private void createPDList(){

        // Network call to fill the physical device list.
        NetworkDataPacket nwDataPack = new NetworkDataPacket(
                                            new SimpleCommandPacket((byte)1,
                                                    (byte)4,
                                                    getCtrlID(),
                                                    6152).getByteArray() );
        // Command type 1, opcode 4, with a 6152-byte reply. The device count sits at offset 48 and
        // the 24-byte device addresses start at 52.
        try {
            processCommand(nwDataPack);
            byte pdListBuff[] = nwDataPack.getDataBuffer();

            int status = NetworkToJavaConverter.byteArrayToInt(pdListBuff);
            if(status != 0) {
                throw new VKOperationFailedException(status);
            }
            // The count is announced with status code 8194 before any device object is built.
            int count = NetworkToJavaConverter.byteArrayToInt(pdListBuff,48);

            pdObjectArrayList = new java.util.ArrayList(count);
            MR_PD_ADDRESS mrPdAddress = null;
            notifyMethod(new NotifyObject(2101251,
                    new SimpleStatusNotification(this, 8194, new Integer(count))));

            Logger.getInstance().log("------->>>> Number of PD Found = " + count, "KERNEL", "INFO");
            // The address of device pdCnt starts at 52 + pdCnt * 24. For example, the third device
            // (pdCnt 2) starts at 100. pdCnt also becomes the device's index, including for
            // devices the switch skips.
            for(short pdCnt=0;pdCnt < count; pdCnt++){
                // device addresses follow the count, 24 bytes each
                mrPdAddress = new MR_PD_ADDRESS(pdListBuff, 52 + pdCnt * 24);

                // SCSI device type of the device
                switch(mrPdAddress.getscsiDevType()) {
                    // A SCSI type not listed here adds no object, so the list can be shorter than
                    // the reported count. Enclosures and virtual enclosures both become
                    // SASEnclosure, and the getters tell them apart by SCSI type.
                    case SASPhysicalDevice.DEVICE_TAPE:
                        pdObjectArrayList.add(new SASTape(pdCnt, mrPdAddress.getdeviceId(),this, mrPdAddress)) ;
                        break;

                    case SASPhysicalDevice.DEVICE_PROCESSOR:
                        pdObjectArrayList.add(new SASProcessor(pdCnt, mrPdAddress.getdeviceId(),this, mrPdAddress) );
                        break;

                    case SASPhysicalDevice.DEVICE_DIRECT:
                        pdObjectArrayList.add(new SASPhysicalDrive(pdCnt, mrPdAddress.getdeviceId(),this, mrPdAddress)) ;
                        break;


                    case SASPhysicalDevice.DEVICE_ENCLOSURE:
                    case SASPhysicalDevice.DEVICE_VIRTUAL_ENCLOSURE:
                        pdObjectArrayList.add(new SASEnclosure(pdCnt, mrPdAddress.getdeviceId(),this, mrPdAddress));
                        break;


                   case SASPhysicalDevice.DEVICE_CDROM:
                       pdObjectArrayList.add(new SASCDROM(pdCnt, mrPdAddress.getdeviceId(),this, mrPdAddress)) ;
                       break;


                }
            }
        }
        catch (Exception e) {
            // the previous list stays for the readers
            return;
        }

        // The duplicate list is refilled in place, so the references held by readers stay valid.
        cloneArrayList(pdObjectArrayList, dup_pdObjectArrayList);
    }




    /**
     * Read the topology of the controller.
     */
    private void createTopologyInfo(){
        // Runs topology opcode 6 through fireOperation, which sets the parameter and throws on any
        // non-zero status. The topology fields therefore change only after a successful read, and
        // a failure keeps the old head node.
        OperationDetails od = new OperationDetails(6,null);
        try {
            // create the topology headnodes.
            fireOperation(od);
            // Operation is successful topology is created
            topologyHeadNode = (SL_TOPOLOGY_HEAD_NODE_T) od.getParam();
            dup_topologyHeadNode = topologyHeadNode;
        }
        catch(Exception ex) {
            System.out.println("Exception while creating topology structure");
            ex.printStackTrace();
        }
    }


    /**
     * Get the topology headnode of the physical drive.
     * @return : SL_TOPOLOGY_HEAD_NODE_T object
     */
    public SL_TOPOLOGY_HEAD_NODE_T getTopologyHeadNode(){
        return(dup_topologyHeadNode);
    }


    /**
     * Get the information of the MR_CTRL_INFO of the Adapter for lifetime of command.
     * @return : MR_CTRL_INFO object
     */
    public MR_CTRL_INFO getInformation(){
        return(dup_mrControllerInfo);
    }

    /**
     * Get the information of the MR_DRV_PCI_INFORMATION of the Adapter for lifetime of command.
     * @return : MR_DRV_PCI_INFORMATION object
     */
    public MR_DRV_PCI_INFORMATION getPciInformation(){
        return(mrControllerPciInfo);
    }

    /**
     * Read the configuration information of the controller and have a local array list
     * consisting of all the arrays and logical drives.
     */
    private void readConfigInformation()throws VKNotRespondingException , VKOperationFailedException{

        // The configuration is read with the default 616-byte request, re-read larger if needed,
        // and a non-zero status throws out of this method and refresh before any list changes.
        NetworkDataPacket nwDatapack = getConfigInformation(0);

        byte configBuff[] = nwDatapack.getDataBuffer();
        MR_CONFIG_DATA mrConfigData = new MR_CONFIG_DATA(configBuff, SimpleCommandPacket.HEADER_SIZE);
        arObjectArrayList = new java.util.ArrayList(mrConfigData.getarrayCount());

        // Array List
        MR_ARRAY mrArray[] = mrConfigData.getarray();
        MR_LD_CONFIG mrLogicalConfig[] = null;
        // One SASArray is built per array, using the loop index as the array's id.
        for(short ary=0; ary < mrConfigData.getarrayCount();ary++){
            arObjectArrayList.add(new SASArray(ary,this,mrArray[ary]));
        }

        // The array duplicate list is refilled before the logical drives are read, so a failure
        // while building logical drives leaves new arrays next to old logical drives.
        cloneArrayList(arObjectArrayList, dup_arObjectArrayList);

        // Logical Drive List
        ldObjectArrayList = new java.util.ArrayList(mrConfigData.getlogDrvCount());
        mrLogicalConfig = mrConfigData.getld();
        for(short ld=0; ld < mrConfigData.getlogDrvCount();ld++){
            // Each logical drive is identified by the target id from its configuration entry, not
            // by its position in the list.
            ldObjectArrayList.add(new SASLogicalDrive((short) mrLogicalConfig[ld].getproperties().getldRef().gettargetId(),this));
        }

        cloneArrayList(ldObjectArrayList, dup_ldObjectArrayList);
        // The logical-drive count is announced with status code 8195 after the duplicate list has
        // been refilled.
        notifyMethod(new NotifyObject(2101251,
                    new SimpleStatusNotification(this, 8195, new Integer(dup_ldObjectArrayList.size()))));
    }

    public MR_SPARE[] readSpareInfo() throws VKNotRespondingException , VKOperationFailedException
    {
        // Each call reads the whole configuration from the controller again and returns only its
        // spare entries.
        NetworkDataPacket nwDatapack = getConfigInformation(0);

		byte configBuff[] = nwDatapack.getDataBuffer();
        MR_CONFIG_DATA mrConfigData = new MR_CONFIG_DATA(configBuff, SimpleCommandPacket.HEADER_SIZE);
        return(mrConfigData.getspare());
    }

    private NetworkDataPacket getConfigInformation(int datasize)throws VKOperationFailedException{
        // A size of 0 means the 616-byte default buffer. A failed read is thrown, so no caller
        // parses it and the lists built from it stay as they are.
        NetworkDataPacket nwDataPack = getConfigInformation(datasize,(byte) 0);
        int status = NetworkToJavaConverter.byteArrayToInt(nwDataPack.getDataBuffer());
        if(status != 0) {
            throw new VKOperationFailedException(status);
        }
        return(nwDataPack);
    }

    private NetworkDataPacket getConfigInformation(OperationDetails opObj) throws VKOperationFailedException{
        // With no parameter this is a plain configuration read using the operation's opcode. With
        // a Short parameter, that value is placed at offset 0 of an 8-byte reference block and
        // sent with command type 4 and a 616-byte request.
        if(opObj.getParam() == null){
            return(getConfigInformation(0,(byte) opObj.getOpcode()));
        }
        else {
            byte data[] = new byte[8];
            NetworkToJavaConverter.shortTobyteArray((Short)opObj.getParam(), data, 0);
            NetworkDataPacket nwDataPack = new NetworkDataPacket(
                                                    new SimpleCommandPacket((byte)4,
                                                            (byte)opObj.getOpcode(),
                                                             getCtrlID(),
                                                             data, 616).getByteArray()
                                                );

            try {
                processCommand(nwDataPack);
                byte configBuff[] = nwDataPack.getDataBuffer();
				int ret = NetworkToJavaConverter.byteArrayToInt(configBuff);

				if(ret != 0) {
					throw new VKOperationFailedException(ret);
				}

                // The total configuration size follows the header. For example, a reported 1200
                // causes one more read with a 1200-byte request. That second reply's status is not
                // checked here; the caller reads it from offset 0.
                int size = NetworkToJavaConverter.byteArrayToInt(configBuff, SimpleCommandPacket.HEADER_SIZE);

                // read again, with the same reference, with a buffer large enough for the whole
                // configuration
                if (size > 616){
                    nwDataPack = new NetworkDataPacket(new SimpleCommandPacket((byte)4, (byte)opObj.getOpcode(),
                                                             getCtrlID(), data, size).getByteArray());
                    processCommand(nwDataPack);
                }
            }
            catch (Exception e) {
                // a transport failure is status 1, as in storeLibOperation
                if(!(e instanceof VKOperationFailedException))
                    NetworkToJavaConverter.intToByteArray(1,nwDataPack.getDataBuffer());
            }

            return(nwDataPack);
        }
    }

    private NetworkDataPacket getConfigInformation(int datasize,byte cfgOpCode)throws VKOperationFailedException{

        // A datasize of 0 requests 616 bytes; any other value requests exactly that size.
        NetworkDataPacket nwDataPack = new NetworkDataPacket(
                                            new SimpleCommandPacket( (byte)4,
                                                        cfgOpCode,
                                                        getCtrlID(),
                                                        (datasize==0?616:datasize)
                                            ).getByteArray() );

        try {
            processCommand(nwDataPack);
            byte configBuff[] = nwDataPack.getDataBuffer();
			int ret = NetworkToJavaConverter.byteArrayToInt(configBuff);
			// A non-zero status is thrown here, but the catch below swallows it. The caller then
			// sees the same non-zero status at offset 0 of the returned packet; a transport failure
			// is written there as status 1, as in storeLibOperation.
			if(ret != 0) {
				throw new VKOperationFailedException(ret);
	        }
            int size = NetworkToJavaConverter.byteArrayToInt(configBuff, SimpleCommandPacket.HEADER_SIZE);

            // read again with a buffer large enough for the whole configuration
            if (size > Math.max(616, datasize)){
                // The recursion requests exactly the reported size, so it stops once a reply's
                // size fits. For example, 616 reporting 2000 leads to a read of 2000; if that
                // reply again reports 2000 it stops, because 2000 is not greater than max(616,
                // 2000). It reads again only if the configuration grew in between.
                nwDataPack = getConfigInformation( size, cfgOpCode );
            }
        }
        catch (Exception e){
            if(!(e instanceof VKOperationFailedException))
                NetworkToJavaConverter.intToByteArray(1,nwDataPack.getDataBuffer());
        }

        return(nwDataPack);

    }

    /**
     * Controller commands use command type 1; configuration commands use type 4 and passthroughs
     * type 6.
     */
    private NetworkDataPacket storeLibControllerOperation(int datasz, byte[] data, OperationDetails oD) throws VKOperationFailedException ,VKInvalidOperationException ,VKNotRespondingException{
        return(storeLibOperation((byte)1,datasz,data,oD));
    }

    protected NetworkDataPacket storeLibOperation(byte cmdType,int datasz, byte[] data, OperationDetails oD)
                            throws VKOperationFailedException
                                ,VKInvalidOperationException
                                ,VKNotRespondingException{

        NetworkDataPacket nwDataPack = null;
        // The 8-byte reference block carries the controller-property sequence number as an
        // unsigned short at offset 0, so this overload needs controller information that has
        // already been read.
        byte[] ref = new byte[8];
		NetworkToJavaConverter.unsignedShortTobyteArray(getSeqNum(),ref,0);

        try {
            nwDataPack = new NetworkDataPacket(
                                        new SimpleCommandPacket(cmdType,
                                                (byte) oD.getOpcode(),
                                                 getCtrlID(),
                                                 ref,
                                                 datasz,
                                                 data).getByteArray() );

            // The packet is filled in place by the server. VKInvalidOperationException from
            // processCommand passes through to the caller.
            processCommand(nwDataPack);

        }
        catch (IOException e) {
            // Transport and protocol failures are written as status 1 into the reply buffer
            // instead of being thrown, so callers see them as a status-1 reply.
            e.printStackTrace();
            NetworkToJavaConverter.intToByteArray(1,nwDataPack.getDataBuffer());

        }
        catch (VivaldiFrameworkProtocolErrorException e) {
            NetworkToJavaConverter.intToByteArray(1,nwDataPack.getDataBuffer());
            e.printStackTrace();

        }

        return(nwDataPack);
    }

    protected NetworkDataPacket storeLibOperation(byte cmdType,int datasz, byte[] data, short refId, OperationDetails oD)
                            throws VKOperationFailedException
                                ,VKInvalidOperationException
                                ,VKNotRespondingException{

        NetworkDataPacket nwDataPack = null;
        // Identical to the overload above, except that the caller chooses the reference:
        // configuration opcodes 6 and 7 pass a Short from the operation, and the SCSI passthrough
        // passes the target id.
        byte[] ref = new byte[8];
        NetworkToJavaConverter.unsignedShortTobyteArray(refId,ref,0);

        try {
            SimpleCommandPacket pack = new SimpleCommandPacket(
                    cmdType,
                    (byte) oD.getOpcode(),
                    getCtrlID(),
                    ref,
                    datasz,
                    data);
            nwDataPack = new NetworkDataPacket(pack.getByteArray() );
            processCommand(nwDataPack);

        }
        catch (IOException e) {
            e.printStackTrace();
            NetworkToJavaConverter.intToByteArray(1,nwDataPack.getDataBuffer());

        }
        catch (VivaldiFrameworkProtocolErrorException e) {
            NetworkToJavaConverter.intToByteArray(1,nwDataPack.getDataBuffer());
            e.printStackTrace();

        }

        return(nwDataPack);
    }

    /**
     * Forms the network call, based on the opcode to the VDDeviceInterface.
     * <br>
     * The opcode are as follows :<br>
     * 1. GET CONTROLLER PROPERTIES<br>
     * 2. SET CONTROLLER PROPERTIES<br>
     * 3. FIRMWARE DOWNLOAD FROM FILE<br>
     * 5. GET ENCLOSURE LIST<br>
     * 6. GET TOPOLOGY<br>
     * 8, 9, 10, 17, 18. COMMANDS WITHOUT DATA<br>
     * 12, 21. GET DRIVE DISTRIBUTION<br>
     * 14. PATROL READ STATUS<br>
     * 15. PATROL READ PROPERTIES<br>
     * 16. SET PATROL READ PROPERTIES<br>
     * 33281, 33282. GET / SET SMART MODE<br>
     *
     * @param  operObj              OperationDetails object for this
     *                              operation.
     * @return                      int The return value returned by the called
     *                              method.
     * @throws  VKOperationFailedException   if the operation fails
     */
    public int fireOperation(OperationDetails operObj) throws
                        VKOperationFailedException
                        ,VKInvalidOperationException
                        ,VKNotRespondingException{

        // Any API incompatibility makes every opcode except 0 fail with 4113.
        if (isMRApiIncompatible() && operObj.getOpcode() != 0)
        {
            throw new VKOperationFailedException(4113);
        }

        // returnValue starts at 1, so an opcode the switch does not handle, including 0, ends in
        // VKOperationFailedException(1).
        int returnValue = 1;
        NetworkDataPacket nwDataPack = null;
        byte[] buff = null;

        switch(operObj.getOpcode()) {
                case 1 :
                    // The result structure is parsed whenever the status is not the
                    // transport-failure value 1. A non-zero controller status still sets the
                    // parameter, and then throws at the end of the method.
                    nwDataPack = storeLibControllerOperation(64, null ,operObj);
                    buff = nwDataPack.getDataBuffer();
                    returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
                    if(returnValue != 1) {
                        MR_CTRL_PROP mrProp = new MR_CTRL_PROP(buff, SimpleCommandPacket.HEADER_SIZE);
                        operObj.setParameter(mrProp);
                    }
                    break;


                case 2:
                    // The parameter must be an MR_CTRL_PROP; its 64-byte image is sent as the
                    // data.
                    nwDataPack = storeLibControllerOperation(64, ((MR_CTRL_PROP) operObj.getParam()).getByteArray(), operObj);
                    buff = nwDataPack.getDataBuffer();
                    returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
                    break;

                case 3:

                    byte[] dataBuff = null;
                    try (java.io.FileInputStream fis = new java.io.FileInputStream((String)operObj.getParam())) {
                        // The whole firmware file is read into memory, and its size is narrowed to
                        // an int. Any read failure is reported as 4096; the file is closed either way.
                        java.io.DataInputStream dis = new java.io.DataInputStream(fis);
                        java.nio.channels.FileChannel fc = fis.getChannel();
                        dataBuff = new byte[(int)fc.size()];
                        dis.readFully(dataBuff);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        throw new VKOperationFailedException(4096);
                    }

                    // The whole file content is sent as the data of a single controller command,
                    // with its length as the data size.
                    nwDataPack = storeLibControllerOperation(dataBuff.length, dataBuff, operObj);
                    buff = nwDataPack.getDataBuffer();
                    returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
                    break;

                case 5:
                    // The enclosure list is read into a 4616-byte reply.
                    nwDataPack = storeLibControllerOperation(4616, null ,operObj);
                    buff = nwDataPack.getDataBuffer();
                    returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
                    if(returnValue != 1) {
                        MR_ENCL_LIST mrEnclList = new MR_ENCL_LIST(buff, SimpleCommandPacket.HEADER_SIZE);
                        operObj.setParameter(mrEnclList);
                    }
                    break;

                case 6:
                    // The topology is read into a 16384-byte reply, the largest fixed request in
                    // this class.
                    nwDataPack = storeLibControllerOperation(16384, null ,operObj);
                    buff = nwDataPack.getDataBuffer();
                    returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
                    if(returnValue != 1) {
                        SL_TOPOLOGY_HEAD_NODE_T headNode = new SL_TOPOLOGY_HEAD_NODE_T(buff, SimpleCommandPacket.HEADER_SIZE);
                        operObj.setParameter(headNode);
                    }
                    break;

                case 8 :
                case 9 :
                case 10 :
                case 17 :
                case 18 :
                    // Other Opcode here use the same function
                    nwDataPack = storeLibControllerOperation(0, null ,operObj);
                    buff = nwDataPack.getDataBuffer();
                    returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
                    break;

                case 14  :
                    // The patrol read status fits in 16 bytes; isOperationAllowed reads its state
                    // field.
                    nwDataPack = storeLibControllerOperation(16, null ,operObj);
                    buff = nwDataPack.getDataBuffer();
                    returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
                    if(returnValue != 1) {
                        MR_PR_STATUS mrPRStatus = new MR_PR_STATUS(buff, SimpleCommandPacket.HEADER_SIZE);
                        operObj.setParameter(mrPRStatus);
                    }
                    break;

                case 15   :
                    // The get and set patrol read opcodes both use MR_PR_PROPERTIES.SIZE, so the
                    // structure round-trips unchanged in size.
                    nwDataPack = storeLibControllerOperation(MR_PR_PROPERTIES.SIZE, null ,operObj);
                    buff = nwDataPack.getDataBuffer();
                    returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
                    if(returnValue != 1) {
                        MR_PR_PROPERTIES mrPRproperties = new MR_PR_PROPERTIES(buff, SimpleCommandPacket.HEADER_SIZE);
                        operObj.setParameter(mrPRproperties);
                    }
                    break;

                case 16   :
                    nwDataPack = storeLibControllerOperation(MR_PR_PROPERTIES.SIZE
                                                                , ((MR_PR_PROPERTIES) operObj.getParam()).getByteArray()
                                                                , operObj
                                                            );
                    buff = nwDataPack.getDataBuffer();
                    returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
                    break;

                case 33281 :
                    // No status is read here. A failure inside getSMARTMode throws out of
                    // fireOperation directly.
                    operObj.setParameter(new Byte(getSMARTMode()));
                    returnValue = 0;
                    break;

                case 33282 :
                {
                    // The parameter must be a Byte; it is unboxed when passed to setSMARTMode.
                    Byte smartMode = (Byte) operObj.getParam();
                    setSMARTMode(smartMode);
                    returnValue = 0;
                    break;
                }

                case 12 :
                case 21 :
                        // Opcodes 12 and 21 share the same 9220-byte reply and the same parsed
                        // structure.
                        nwDataPack = storeLibControllerOperation(9220,null,operObj);
                        buff = nwDataPack.getDataBuffer();
                        returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
                        if(returnValue != 1) {
                            SL_DRIVE_DISTRIBUTION_T slDriveDistribution = new SL_DRIVE_DISTRIBUTION_T(buff, SimpleCommandPacket.HEADER_SIZE);
                            operObj.setParameter(slDriveDistribution);
                        }
                    break;

                case 16908800:
                    // Sent as a DCMD write with this opcode as the DCMD opcode. Success always
                    // yields 0, and failures throw from dcmdPassthruOperation.
                    returnValue = setCtrlProperties(operObj);
                    break;

                case 18088448:
                    try
                    {
                        // A VKOperationFailedException's code becomes the return value and is
                        // rethrown at the end as a new exception with the same code. Any other
                        // exception leaves returnValue at 1.
                        MR_CC_SCHEDULE_PROPERTIES ccProp = getScheduleCCProperties();
                        operObj.setParameter(ccProp);
                        returnValue = 0;
                    }
                    catch(VKOperationFailedException vexp) {    returnValue = vexp.GetErrorCode(); }
                    catch(Exception e){ e.printStackTrace(); }
                    break;

                case 18088704:
                    try {
                        // The int returned by setScheduleCCProperties is ignored; success is
                        // reported as 0.
                        setScheduleCCProperties(operObj);
                        returnValue = 0;
                    }
                    catch(VKOperationFailedException vexp) {    returnValue = vexp.GetErrorCode(); }
                    catch(Exception e){ e.printStackTrace(); }
                    break;

                default :
                    break;

        }

        // Any non-zero result, whether a controller status, the transport value 1 or the starting
        // value, becomes a VKOperationFailedException carrying that code.
        if(returnValue != 0) {
            throw new VKOperationFailedException(returnValue);
        }
        return(returnValue);
    }

    private NetworkDataPacket storeLibConfigOperation(int datasz,byte[] data,OperationDetails oD) throws VKOperationFailedException , VKInvalidOperationException ,VKNotRespondingException{
        return(storeLibOperation((byte)4,datasz,data,oD));
    }

    public int fireConfigOperation(OperationDetails operObj) throws VKOperationFailedException, VKInvalidOperationException ,VKNotRespondingException{

        // Unlike fireOperation, no opcode is exempt here; every configuration opcode fails with
        // 4113 on an incompatible API.
        if (isMRApiIncompatible())
        {
            throw new VKOperationFailedException(4113);
        }

        int returnValue = 1;
        NetworkDataPacket nwDataPack = null;
        byte[] buff = null;

        switch(operObj.getOpcode()){
        case 0:
            // A full configuration read, with re-reads as needed. A failed status stays in the
            // buffer, so it reaches the check at the end of the method.
            nwDataPack = getConfigInformation(0,(byte) operObj.getOpcode());
            buff = nwDataPack.getDataBuffer();
            returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
            if(returnValue != 1) {
                MR_CONFIG_DATA mrConfigData = new MR_CONFIG_DATA(buff, SimpleCommandPacket.HEADER_SIZE);
                operObj.setParameter(mrConfigData);
            }
            break;

        case 1:
            // The parameter must be an MR_CONFIG_DATA; its byte image is sent whole, with its
            // length as the data size.
            nwDataPack = storeLibConfigOperation((((MR_CONFIG_DATA)operObj.getParam()).getByteArray()).length
                                                , (((MR_CONFIG_DATA)operObj.getParam()).getByteArray())
                                                , operObj
                                            );
            buff = nwDataPack.getDataBuffer();
            returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
            break;


        case 2:
            nwDataPack = storeLibConfigOperation(0
                                                , null
                                                , operObj
                                            );
            buff = nwDataPack.getDataBuffer();
            returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
            break;

        case 3:
            // Sends a zeroed 196-byte area and parses the reply as the list of foreign
            // configuration GUIDs.
            nwDataPack = storeLibConfigOperation(196
                                                , new byte[196]
                                                , operObj
                                            );
            buff = nwDataPack.getDataBuffer();
            returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
            if(returnValue != 1) {
                MR_FOREIGN_CFG_GUIDS guidList = new MR_FOREIGN_CFG_GUIDS(buff, SimpleCommandPacket.HEADER_SIZE);
                operObj.setParameter(guidList);
            }
            break;

        case 4 :
        case 5:
            // For opcodes 4 and 5, a null parameter gives a plain read and a Short parameter gives
            // a reference-based read; either way the reply is parsed as configuration data.
            nwDataPack = getConfigInformation(operObj);
            buff = nwDataPack.getDataBuffer();
            returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
            if(returnValue != 1) {
                MR_CONFIG_DATA mrConfigData = new MR_CONFIG_DATA(buff, SimpleCommandPacket.HEADER_SIZE);
                operObj.setParameter(mrConfigData);
            }
            break;

        case 6:
            // The parameter list holds an MR_CONFIG_DATA at index 0 and a Short reference at index
            // 1.
            ArrayList param = (ArrayList) operObj.getParam();
            nwDataPack = storeLibOperation( (byte)4
                                                , (((MR_CONFIG_DATA)param.get(0)).getByteArray()).length
                                                , (((MR_CONFIG_DATA)param.get(0)).getByteArray())
                                                , ((Short)param.get(1)).shortValue()
                                                , operObj
                                            );

            buff = nwDataPack.getDataBuffer();
            returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
            break;

        case 7 :
            // The parameter must be a Short, which is sent as the reference with no data.
            nwDataPack = storeLibOperation( (byte)4
                                                ,0
                                                ,null
                                                , ((Short)operObj.getParam()).shortValue()
                                                , operObj
                                            );
            buff = nwDataPack.getDataBuffer();
            returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
            break;

        case 9 :
            // Requests 4 bytes; the int after the header is returned to the caller as an Integer
            // parameter.
            nwDataPack = storeLibConfigOperation(4
                                                , null
                                                , operObj
                                            );
            buff = nwDataPack.getDataBuffer();
            returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
            if(returnValue != 1) {
                Integer operAllowed=new Integer(NetworkToJavaConverter.byteArrayToInt(buff, SimpleCommandPacket.HEADER_SIZE));
                operObj.setParameter(operAllowed);
            }
            break;

        default :
            break;
        } // End switch
        if(returnValue != 0) {
            throw new VKOperationFailedException(returnValue);
        }
        return(returnValue);
    }



    /**
     * Reads the consistency-check schedule with a DCMD read (flag 0x2) into a 160-byte area.
     * Controller failures are rethrown; any other exception gives null. isOperationAllowed and
     * fireOperation both rely on it.
     */
    public MR_CC_SCHEDULE_PROPERTIES getScheduleCCProperties() throws VKOperationFailedException, VKInvalidOperationException ,VKNotRespondingException {
        MR_CC_SCHEDULE_PROPERTIES retVal = null;
        try {
            SL_DCMD_INPUT_T dcmdInput = new SL_DCMD_INPUT_T(new byte[SL_DCMD_INPUT_T.BLOCK_SIZE], 0);
            dcmdInput.setopCode(18088448);
            dcmdInput.setflags((char) 0x2);
            dcmdInput.setpData(new byte[160]);
            byte [] retBuf = dcmdPassthruOperation(dcmdInput.getByteArray());
            retVal = new MR_CC_SCHEDULE_PROPERTIES(retBuf, SL_DCMD_INPUT_T.BLOCK_SIZE);
        }
        catch(VKOperationFailedException vexp)
        {
            retVal = null;
            throw vexp;
        }
        catch(Exception ex)
        {
            retVal = null;
        }
        return retVal;
    }

    public int setCtrlProperties(OperationDetails oD) throws VKOperationFailedException, VKInvalidOperationException ,VKNotRespondingException{

        // A DCMD write (flag 0x1) whose opcode comes from the operation and whose data is the
        // MR_CTRL_PROP image.
        SL_DCMD_INPUT_T dcmdInput = new SL_DCMD_INPUT_T(new byte[SL_DCMD_INPUT_T.BLOCK_SIZE], 0);
        dcmdInput.setopCode(oD.getOpcode());
        dcmdInput.setflags((char) 0x1);
        dcmdInput.setpData(((MR_CTRL_PROP) oD.getParam()).getByteArray());
        dcmdPassthruOperation(dcmdInput.getByteArray());

        return 0;
    }

    public MR_CTRL_PROP getCtrlProperties(OperationDetails oD) throws VKOperationFailedException, VKInvalidOperationException ,VKNotRespondingException{

        // The read counterpart uses flag 0x2 and a 64-byte area, and parses the reply from the
        // block offset.
        SL_DCMD_INPUT_T dcmdInput = new SL_DCMD_INPUT_T(new byte[SL_DCMD_INPUT_T.BLOCK_SIZE], 0);
        dcmdInput.setopCode(oD.getOpcode());
        dcmdInput.setflags((char) 0x2);
        dcmdInput.setpData(new byte[64]);
        byte [] retBuf = dcmdPassthruOperation(dcmdInput.getByteArray());
        return new MR_CTRL_PROP(retBuf, SL_DCMD_INPUT_T.BLOCK_SIZE);
    }

    public int setScheduleCCProperties(OperationDetails oD) throws VKOperationFailedException, VKInvalidOperationException ,VKNotRespondingException{

        SL_DCMD_INPUT_T dcmdInput = new SL_DCMD_INPUT_T(new byte[SL_DCMD_INPUT_T.BLOCK_SIZE], 0);
        dcmdInput.setopCode(oD.getOpcode());
        dcmdInput.setflags((char) 0x1);
        dcmdInput.setpData(((MR_CC_SCHEDULE_PROPERTIES) oD.getParam()).getByteArray());
        byte [] retBuf = dcmdPassthruOperation(dcmdInput.getByteArray());
        // Returns the first four bytes of the returned block. A failed status has already been
        // thrown by dcmdPassthruOperation before this point.
        return NetworkToJavaConverter.byteArrayToInt(retBuf);
    }

    public MR_PR_PROPERTIES getPatrolReadProperties() throws VKOperationFailedException, VKInvalidOperationException ,VKNotRespondingException{

        // Both patrol read getters go through fireOperation, so they fail with 4113 on an
        // incompatible API and return the structure fireOperation set as the parameter.
        OperationDetails od = new OperationDetails(15,"","",null);
        fireOperation(od);
        return (MR_PR_PROPERTIES) od.getParam();
    }

    public MR_PR_STATUS getPatrolReadStatus() throws VKOperationFailedException, VKInvalidOperationException ,VKNotRespondingException{

        OperationDetails od = new OperationDetails(14 ,"","",null);
        fireOperation(od);
        return (MR_PR_STATUS) od.getParam();
    }


    private void createBBUInformation() {

        // Without battery hardware the method returns early, and sasBBU keeps whatever it held
        // before.
        if (getInformation().gethwPresent_MR_CTRL_INFO().getbbu() == 0) {
            return;
        }
        try {
            // Success is announced with status code 8196; a failing SASBatteryBackUp constructor
            // leaves sasBBU null, so getBBUObject throws.
            sasBBU = new SASBatteryBackUp(this);
            notifyMethod(new NotifyObject(2101251,
                    new SimpleStatusNotification(this, 8196, null)));
        }
        catch (Exception e) {
            sasBBU = null;
        }
    }

    public SASBatteryBackUp getBBUObject() throws VKObjectNotPresentException {
        if (sasBBU == null) {
            throw (new VKObjectNotPresentException(8));
        }
        return(sasBBU);
    }


    public int firePassThruCMD(int inputLen){

        if (isMRApiIncompatible())
        {
            return(1);
        }

        NetworkDataPacket nwDataPack = null;
        // The buffer holds a 12-byte header area, 64 bytes of request and the caller's input
        // length. The result is the controller's status, 1 when the server does not answer or the
        // API is incompatible.
        byte[] dataBuff = new byte[12+64+inputLen];

        // Bytes 4 and 5 hold 6 and 3, the controller id goes at 8 and 32 at 32. For example, an
        // input length of 100 gives a 176-byte buffer (12 + 64 + 100).
        dataBuff[4] = (byte)6;
        dataBuff[5] = (byte)3;

        NetworkToJavaConverter.intToByteArray( getCtrlID(), dataBuff,
                                               8
                                             );
        NetworkToJavaConverter.intToByteArray( 32,
                                               dataBuff,
                                               32
                                            );

        nwDataPack = new NetworkDataPacket(dataBuff);
        try {
            processCommand(nwDataPack);
        } catch (Exception e) {
            return(1);
        }
        return(NetworkToJavaConverter.byteArrayToInt(nwDataPack.getDataBuffer()));
    }



    /**
     * This method in turns opeartorate on all the objects and removes all the objects and
     * its listener from the collection.
     */
    public void cleanUPLogicalList()
    {
        // Observers are removed from every object before it leaves the working list. The dup_ list
        // still holds the same objects until the next rebuild refills it.
        if(ldObjectArrayList == null || ldObjectArrayList.size()==0 ) return;
        Iterator it = ldObjectArrayList.iterator();
        while(it.hasNext())
        {
            ((SASLogicalDrive)it.next()).deleteObservers();
            it.remove();
        }
    }

    /**
     * This method in turns opeartorate on all the array objects and removes all the objects and
     * its listener from the collection.
     */
    public void cleanUPArrayList()
    {
        if(arObjectArrayList == null || arObjectArrayList.size()==0 ) return;
        Iterator it = arObjectArrayList.iterator();
        while(it.hasNext())
        {
            ((SASArray)it.next()).deleteObservers();
            it.remove();
        }
    }

    /**
     * This method in turns opeartorate on all the physical devices objects and removes all the objects and
     * its listener from the collection.
     */
    public void cleanUPPhysicalList()
    {
        if(pdObjectArrayList == null || pdObjectArrayList.size()==0 ) return;
        Iterator it = pdObjectArrayList.iterator();
        while(it.hasNext())
        {
            ((SASPhysicalDevice)it.next()).deleteObservers();
            it.remove();
        }
    }

    /***********************************************************************************
      *Method : cleanUP
      *Parameters: short objIdentifier
      *Description: performs house keeping for the object
    ***********************************************************************************/
    public void cleanUP(short objIdentifier)
    {
        //remove self listner
        deleteObservers();

        //unregister this adapter's AEN ids
        unRegisterAEN();

        // Each list is cleaned when its bit is set in the identifier, and the checks are
        // independent. For example, 0x7000 cleans all three lists, while 0x1100 cleans only the
        // physical list because 0x1100 & 0x1000 is non-zero.
        if ((objIdentifier & SAS_OBJECT_PHYSICAL_DEVICE) != 0)
        {
            cleanUPPhysicalList();
        }
        if ((objIdentifier & SAS_OBJECT_LOGICAL_DEVICE) != 0)
        {
            cleanUPLogicalList();
        }
        if ((objIdentifier & SAS_OBJECT_ARRAY) != 0 )
        {
            cleanUPArrayList();
        }
    }

    /**
     * Always returns true. The locale bits 0x40 and 0x20 are tested before the exact locale
     * values, so a locale of 0x41 is handled as a configuration event, not a logical drive event.
     * Locales other than 1, 2, 4 and 8 are ignored.
     */
    public boolean processAllAEN(MR_EVT_DETAIL mrEventDetail) {
        // configuration and controller classes are handled by locale bit
        if(0 != (mrEventDetail.getcl().getlocale() & 0x40)) {
            processConfigAEN(mrEventDetail);
            return true;
        }
        if(0 != (mrEventDetail.getcl().getlocale() & 0x20)) {
            processControllerAEN(mrEventDetail);
            return true;
        }
        switch(mrEventDetail.getcl().getlocale()) {
            case 1:
                switch(mrEventDetail.getcode()) {
                    // For these codes the whole configuration is rebuilt, and observers receive a
                    // blank 256-byte event detail instead of the triggering event.
                    case 74:
                    case 75:
                    case 80:
                    case 250:{
                            // these events change the configuration
                            processConfigAEN(new MR_EVT_DETAIL(new byte[256], 0));
                        }
                        break;
                    default:{
                        processLogicalDriveAEN(mrEventDetail);
                        break;
                    }
                }
                break;
            case 2:{
                // State 16 to 0, or any entry into state 20 from another state, rebuilds the whole
                // configuration. For example, prevState 20 with newState 20 does not trigger it.
                pdState_args_MR_EVT_DETAIL pdEvt = mrEventDetail.getargs_MR_EVT_DETAIL1().getpdState_args_MR_EVT_DETAIL1();
                // these state transitions change the configuration
                if(pdEvt != null
                        && ((pdEvt.getprevState() == 16 && pdEvt.getnewState() == 0)
                            || (pdEvt.getprevState() != 20 && pdEvt.getnewState() == 20))) {
                    System.out.println("PD state changed : Generating Dummy Config AEN !");
                    processConfigAEN(new MR_EVT_DETAIL(new byte[256], 0));
                    return true;
                }
                // For code 112 the device in the event's slot is looked up; devices whose
                // information read throws a NullPointerException are skipped.
                if(mrEventDetail.getcode() == 112) {
                    ListIterator it = dup_pdObjectArrayList.listIterator();
                    while(it.hasNext()==true)
                    {
                        try {
                            SASPhysicalDevice sasPd =(SASPhysicalDevice) it.next();
                            // a removed drive that was in use changes the configuration
                            if(sasPd.getInformation().getslotNumber() == mrEventDetail.getargs_MR_EVT_DETAIL1().getpd().getslotNumber()
                                    && (sasPd.getState() & 0x1e) != 0) {
                                processConfigAEN(new MR_EVT_DETAIL(new byte[256], 0));
                                return true;
                            }
                        }
                        catch(java.lang.NullPointerException ne){
                        }
                    }
                }
                // When no rebuild was triggered, the event still goes to the physical drive
                // handler, which rebuilds the device list for code 112.
                processPhysicalDriveAEN(mrEventDetail);
            }
            break;
            case 4:
                // Codes 166 and 167 rebuild the configuration; every other code from this locale
                // is handled as a physical drive event.
                switch(mrEventDetail.getcode()) {
                    case 166:
                    case 167:{
                        processConfigAEN(new MR_EVT_DETAIL(new byte[256], 0));
                    }
                    break;
                default:{
                    processPhysicalDriveAEN(mrEventDetail);
                    break;
                }
            }
            break;
            case 8:{
                try {
                    // Battery events go to the battery object, and they are dropped without error
                    // when no battery object exists.
                    getBBUObject().handleAEN(mrEventDetail);
                }
                catch(VKObjectNotPresentException vExp) {  }
                break;
            }
            default:
                break;
        }
        return true;
    }

    public boolean processConfigAEN(MR_EVT_DETAIL mrEventDetail) {
        NotifyObject nObj = null;
        try{
            // Old objects lose their observers before new ones are built. If readConfigInformation
            // throws, no notification is sent, and the logical and array working lists stay empty
            // while their dup_ lists keep the old objects.
            cleanUPPhysicalList();
            createPDList();
            cleanUPLogicalList();
            cleanUPArrayList();
            readConfigInformation();
            // The configuration-changed code is 1056769 (0x102001), which passes the level filter
            // only when bit value 1 is set.
            nObj = new NotifyObject(1056769, mrEventDetail);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        System.out.println("OUT Processed AEN Time=" + new Date(System.currentTimeMillis()).toString() + "  **********");
        if(nObj != null) {
            notifyMethod(nObj);
        }
        return true;
    }

    public boolean processLogicalDriveAEN(MR_EVT_DETAIL mrEventDetail) {
        // For Logical Drive parse the mrEventDetail and forward to appropriate object
        SASLogicalDrive sasLd = null;
        // The event goes to the first logical drive whose ID equals the event's target id. No
        // match still returns true, while a NullPointerException while reading the ids returns
        // false.
        ListIterator it = dup_ldObjectArrayList.listIterator();

        while(it.hasNext()==true)
        {
            try {
                sasLd = (SASLogicalDrive) it.next();
        		if(sasLd.getID() == mrEventDetail.getargs_MR_EVT_DETAIL1().getld().gettargetId()) {
                    sasLd.handleAEN(mrEventDetail);
                    break;
                }
            }
            catch(java.lang.NullPointerException ne){
                return false;
            }
        }
        return true;
    }
    public boolean processPhysicalDriveAEN(MR_EVT_DETAIL mrEventDetail) {
        SASPhysicalDevice sasPd = null;
        NotifyObject nObj = null;

        // Codes 91 and 112 rebuild the whole device list and notify with code 1056770. Any other
        // code goes to the device whose id matches the event, and a NullPointerException there
        // skips to the next device.
        switch(mrEventDetail.getcode()){
            case 91 :
            case 112 : {
                cleanUPPhysicalList();
                createPDList();
                nObj = new NotifyObject(1056770, mrEventDetail);
                break;
            }

            default : {
                ListIterator it = dup_pdObjectArrayList.listIterator();
                while(it.hasNext()==true)
                {
                    try {
                        sasPd = (SASPhysicalDevice) it.next();
                        if(sasPd.getDeviceId() == mrEventDetail.getargs_MR_EVT_DETAIL1().getpd().getdeviceId()) {
                            sasPd.handleAEN(mrEventDetail);
                            break;
                        }
                    }
                    catch(java.lang.NullPointerException ne){
                    }

                }
            }
        }

        if(nObj != null) {
            notifyMethod(nObj);
        }
        return true;
    }

    public boolean processControllerAEN(MR_EVT_DETAIL mrEventDetail) {
        NotifyObject nObj = null;
        // Codes 7 to 45 inclusive re-read the controller information and notify. Every other code
        // sends nothing and returns true.
        switch(mrEventDetail.getcode()){
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45: {
                // The event's argument type is merged into the low bits. For example, argType 3
                // gives 0x102003 (1056771), whose shifted level is 1.
                nObj = new NotifyObject(0x102000 | mrEventDetail.getargType(), mrEventDetail);

                try {
                    // createInformation sends its own notification with code 2101251 before this
                    // event's notification goes out.
                    createInformation();
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    return false;
                }
            }
        }

        if(nObj != null) {
            notifyMethod(nObj);
        }
        return true;
    }

    public java.util.ArrayList getSASObjectsArrayList(short objType) throws VKObjectNotPresentException
    {
        // The branch order is the same as in getSASObjectsList. The returned lists are new copies,
        // so callers may change them without touching the dup_ lists, although they hold the same
        // objects.
        if((objType & SAS_OBJECT_PHYSICAL_DEVICE) != 0)
        {
            return(getSASPDObjectsArrayList(objType));
        }
        if((objType & SAS_OBJECT_LOGICAL_DEVICE) != 0 )
        {
            return(new java.util.ArrayList(dup_ldObjectArrayList));
        }
        if((objType & SAS_OBJECT_ARRAY) != 0 )
        {
            return(new java.util.ArrayList(dup_arObjectArrayList));
        }

        throw new VKObjectNotPresentException(-1);
    }

    private java.util.ArrayList getSASPDObjectArrayListWithType(short devType)
    {
        // A single pass over the duplicate list; no match gives an empty list.
        java.util.ArrayList sasObj = new java.util.ArrayList();
        SASPhysicalDevice pdObj = null;
        Iterator it = dup_pdObjectArrayList.iterator();
        while(it.hasNext() == true)
        {
            pdObj = (SASPhysicalDevice) it.next();
            if(pdObj.getInformation().getscsiDevType() == devType) sasObj.add(pdObj);
        }
        return(sasObj);
    }

    private java.util.ArrayList getSASPDObjectsArrayList(short objType) throws VKObjectNotPresentException
    {
        java.util.ArrayList sasPdObj = null;

        // the low byte of the object type is the SCSI device type
        switch(objType)
        {
            case SAS_OBJECT_PHYSICAL_DEVICE:
            {
                sasPdObj = getSASPDObjectArrayListWithType(SASPhysicalDevice.DEVICE_DIRECT);
                break;
            }
            case SAS_OBJECT_PHYSICAL_CDROM:
            {
                sasPdObj = getSASPDObjectArrayListWithType(SASPhysicalDevice.DEVICE_CDROM);
                break;
            }


            case SAS_OBJECT_PHYSICAL_TAPE:
            {
                sasPdObj = getSASPDObjectArrayListWithType(SASPhysicalDevice.DEVICE_TAPE);
                break;
            }


            case SAS_OBJECT_PHYSICAL_PROCESSOR:
            {
                sasPdObj=getSASPDObjectArrayListWithType(SASPhysicalDevice.DEVICE_PROCESSOR);
                break;
            }

            case SAS_OBJECT_PHYSICAL_ALL_DEVICES:
            {
                sasPdObj = new java.util.ArrayList(dup_pdObjectArrayList);
                break;
            }

            // This case selects DEVICE_ENCLOSURE only. Virtual enclosures, which createPDList also
            // builds as SASEnclosure, need SAS_OBJECT_VIRTUAL_ENCLOSURES, which only this list
            // variant accepts.
            case SAS_OBJECT_PHYSICAL_ENCLOSURES:
                sasPdObj = getSASPDObjectArrayListWithType(SASPhysicalDevice.DEVICE_ENCLOSURE);
                break;
            case SAS_OBJECT_VIRTUAL_ENCLOSURES:
            {
                sasPdObj = getSASPDObjectArrayListWithType(SASPhysicalDevice.DEVICE_VIRTUAL_ENCLOSURE);
                break;
            }
            default:
                throw new VKObjectNotPresentException(-1);
        }
        return(sasPdObj);
    }

    private synchronized void cloneArrayList(java.util.ArrayList arListSrc, java.util.ArrayList arListDest) {
        if(arListDest != null) {
            // Clearing and refilling keeps the destination list object the same, so every holder
            // of a dup_ list sees the new contents in source order.
            arListDest.clear();
        }
        else {
            arListDest = new java.util.ArrayList();
        }

        arListDest.ensureCapacity(arListSrc.size());

        Iterator it = arListSrc.iterator();
        while(it.hasNext()) {
            arListDest.add(it.next());
        }

        return;
    }


    private boolean isAENIDExists(int regUniqueId) {
        // A linear scan over the registered ids; for example, with ids 5 and 9 registered, 9
        // matches on the second element.
        Iterator it = uniqueAENIDList.iterator();
        while(it.hasNext()) {
            if( regUniqueId == ((Integer)it.next()).intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the adapter type whether it is SAS MR or SAS IR
     * @return : byte
     */
    public byte getAdapterType() {
        return(adpType);
    }

    public byte[] dcmdPassthruOperation(byte[] data) throws VKOperationFailedException {
        if (isMRApiIncompatible())
        {
            throw new VKOperationFailedException(1);
        }

        int retVal = 1;
        try {
            // Command type 6, with opcode 3 set through the OperationDetails and the
            // sequence-number reference. The reply after the header is copied back over the
            // caller's own array, which is then returned.
            NetworkDataPacket nwdp = storeLibOperation((byte)6
                                                        , data.length
                                                        , data
                                                        , new OperationDetails(3, null)
                                                    );
            retVal = (NetworkToJavaConverter.byteArrayToInt(nwdp.getDataBuffer(), 0));
            System.arraycopy(nwdp.getDataBuffer(), SimpleCommandPacket.HEADER_SIZE, data, 0, data.length);
        }
        catch(Exception ex) { }
        // Any exception is swallowed, and retVal keeps its last value: 1 if the send never
        // completed, otherwise the reply status. A non-zero value throws, so status 0 is the only
        // way to get the data back.
        if(retVal != 0) {
            throw new VKOperationFailedException(retVal);
        }
        return data;
    }

    public SL_SCSI_PASSTHRU_T scsiPassthruOperation(SL_SCSI_PASSTHRU_T passthru) throws VKOperationFailedException {
        if (isMRApiIncompatible())
        {
            throw new VKOperationFailedException(1);
        }
        int retVal = 1;
        byte[] data = passthru.getByteArray();
        try {
            // Same pattern as the DCMD passthrough, but with opcode 0 and the device's target id
            // as the reference block.
            NetworkDataPacket nwdp = storeLibOperation((byte)6
                                                        , data.length
                                                        , data
                                                        , passthru.gettargetId()
                                                        , new OperationDetails(0, null)
                                                    );
            retVal = (NetworkToJavaConverter.byteArrayToInt(nwdp.getDataBuffer(), 0));
            System.arraycopy(nwdp.getDataBuffer(), SimpleCommandPacket.HEADER_SIZE, data, 0, data.length);
        }
        catch(Exception ex) { }
        if(retVal != 0) {
            throw new VKOperationFailedException(retVal);
        }
        passthru = new SL_SCSI_PASSTHRU_T(data, 0);
        // Even after a successful transfer, a non-zero SCSI status or a non-zero first sense byte
        // throws 4126 with the parsed result attached, so callers can read the sense data from the
        // exception.
        if(passthru.getscsiStatus() != 0 || passthru.getpRequestSenseData()[0] != 0) {
            // the device reported a check condition
            throw new VKOperationFailedException(4126, passthru);
        }
        return passthru;
    }

    public MR_MFC_DEFAULTS getMFCDefaults() throws VKOperationFailedException {
        SL_DCMD_INPUT_T dcmdInput = new SL_DCMD_INPUT_T(new byte[SL_DCMD_INPUT_T.BLOCK_SIZE], 0);
        // Reads the controller defaults with a DCMD read of MR_MFC_DEFAULTS.SIZE bytes. The write
        // in setMFCDefaults uses the next opcode value with flag 0x1.
        dcmdInput.setopCode(17695233);
        dcmdInput.setflags((char) 0x2);
        dcmdInput.setpData(new byte[MR_MFC_DEFAULTS.SIZE]);
        byte [] retBuf = dcmdPassthruOperation(dcmdInput.getByteArray());
        return new MR_MFC_DEFAULTS(retBuf, SL_DCMD_INPUT_T.BLOCK_SIZE);
    }

    private void setMFCDefaults(MR_MFC_DEFAULTS mfcDef) throws VKOperationFailedException {

        SL_DCMD_INPUT_T dcmdInput = new SL_DCMD_INPUT_T(new byte[SL_DCMD_INPUT_T.BLOCK_SIZE], 0);
        dcmdInput.setopCode(17695234);
        dcmdInput.setflags((char) 0x1);
        dcmdInput.setpData(mfcDef.getByteArray());
        dcmdPassthruOperation(dcmdInput.getByteArray());
    }

    public byte getSMARTMode() throws VKOperationFailedException {
        return getMFCDefaults().getsmartMode();
    }

    public void setSMARTMode(byte smartMode) throws VKOperationFailedException {
        // A read-modify-write: the current defaults are read, only the SMART mode is changed, and
        // the whole structure is written back, so the other default fields keep the controller's
        // values. Each call makes two round trips.
        MR_MFC_DEFAULTS mfcdef = getMFCDefaults();
        mfcdef.setsmartMode(smartMode);
        setMFCDefaults(mfcdef);
    }

    /**
     * Needs the sequence info read by refresh; while mrEvtLogInfo is null it returns false without
     * sending anything. Each successful call adds another registration id and registers this
     * adapter with the server.
     */
    public boolean RegistrationCommandForAEN()
    {
        boolean retValue = false;
        // register for all locales and classes from the newest sequence number on
        if(mrEvtLogInfo != null
           && registerWithEventClass( mrEvtLogInfo.getnewestSeqNum(),
                                  (short) 0xFFFF,
                                  (byte) 0xFF
                              ))
        {
            ((SASServer)parent()).registerForAEN(this);
            retValue = true;
        }
        return(retValue);
    }


    private void setLibType(byte adpType) {
        // Any type other than MegaRAID or IR leaves libType unchanged.
        if(adpType == ADAPTER_SAS_MEGARAID)
            libType = LIBTYPE_SAS_MEGARAID;
        else if (adpType == ADAPTER_SAS_IR)
            libType = LIBTYPE_SAS_IR;
    }

    public int getLibType() {
        return libType;
    }

    public void update(Observable o,Object arg) {
        if(!(arg instanceof NotifyObject)){
            return;
        }

        NotifyObject notifyObj = (NotifyObject) arg;

        // Only codes 2101251 and 4198404 from observed objects are passed on, through
        // notifyMethod, so the level filter still applies: their shifted levels are 2 and 4.
        switch(notifyObj.getNotifyCode()) {
        case 2101251 :
        case 4198404 :
            notifyMethod(arg);
            break;
        }
    }

    public boolean isMRApiIncompatible()
    {
       // True when either direction is incompatible; both checks read the controller information,
       // which must already have been read.
       return (isMRApiFWDIncompatible() || isMRApiBkwdIncompatible());
    }

    public boolean isMRApiFWDIncompatible()
    {
        // IR and other adapter types are never treated as incompatible. For MegaRAID, a forward
        // value of 1 counts as incompatible, while 0 does not.
        if(adpType != ADAPTER_SAS_MEGARAID)
           return false;
        else
           return dup_mrControllerInfo.getMrAPIFwdCompatibility() > 0;
    }

    public boolean isMRApiBkwdIncompatible()
    {
        // A negative backward value, for example -1, counts as incompatible; 0 or positive values
        // do not.
        if(adpType != ADAPTER_SAS_MEGARAID)
           return false;
        else
           return dup_mrControllerInfo.getMrAPIBkwdCompatibility() < 0;
    }

    /**
     * getMaxPortCount narrows this value to byte before comparing it with the live port count.
     */
    public void setMaxPortCount(int portCount){
        maxPortCount = portCount;
    }
}
