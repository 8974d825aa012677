/*
 * Tests an MR and an IR adapter held in the fixtures mr, ir and server from the base class,
 * checking what each adapter reads about itself, its device lists by type and the details of
 * single devices. Most tests first call writeRaid1, whose configuration write and reload give mr
 * one logical drive and one array to browse. The helpers ids and device look objects up through
 * getSASObjectsArrayList, and ids also checks that getSASObjectsList gives the same ids in the
 * same order. The notification levels are static on RalviNex_2 and shared by all tests, so
 * resetNotificationLevel turns them off after each one.
 */
package RalviNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import KernelExceptions.VKObjectNotPresentException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.SL_ENCL_STATUS_T;
import RalviNex.LibraryAPI.StoreLib.freeInfo_SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.pd_MR_ARRAY;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASArray;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASCDROM;
import RalviNex.SASPhysical.SASEnclosure;
import RalviNex.SASPhysical.SASPhysicalDrive;
import RalviNex.SASPhysical.SASProcessor;
import RalviNex.SASPhysical.SASTape;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Adapters, browsing by type and device details, and the faults they rest on. */
class AdapterContentsTest extends StandInTest
{
	/** The stand-in's disk sizes in blocks: the size less 1 MB, down to a multiple of 128 MB. */
	private static final long DISK_73GB = 543L * 262144;
	/**
	 * The 73 GB size is 543 of these 262144-block units, an odd count, so its half in writeRaid1
	 * is 543 * 131072 blocks with no remainder.
	 */
	private static final long DISK_146GB = 1087L * 262144;

	/**
	 * Firmware states as getState returns them: a disk that writeRaid1 puts in the array reads
	 * online, a free disk reads unconfigured good.
	 */
	private static final short FW_UNCONFIGURED_GOOD = 0, FW_UNCONFIGURED_BAD = 1, FW_ONLINE = 24;

	@AfterEach
	void resetNotificationLevel()
	{
		// Without this reset, a level left on by notificationLevelsFilterAdapterNotifications
		// would change what later tests' observers receive.
		RalviNex_2.setSplashNotification(false);
		RalviNex_2.setDebugNotification(false);
	}

	private static String text(byte[] b)
	{
		return new String(b, StandardCharsets.US_ASCII).trim();
	}

	/** The device ids (LD and array ids for those) of both forms of an adapter's list of a type. */
	private static List<Integer> ids(SASAdapter adapter, short type) throws Exception
	{
		List<Integer> ids = new ArrayList<Integer>();
		// The array-list form is cast to ISASObject, since it holds plain Objects.
		for (Object o : adapter.getSASObjectsArrayList(type))
			ids.add((int) ((ISASObject) o).getDeviceId());
		List<Integer> fromArray = new ArrayList<Integer>();
		for (ISASObject o : adapter.getSASObjectsList(type))
			fromArray.add((int) o.getDeviceId());
		// Both list forms must agree in content and in order, not only in size.
		assertEquals(ids, fromArray);
		return ids;
	}

	private ISASObject device(short type, int deviceId) throws Exception
	{
		for (Object o : mr.getSASObjectsArrayList(type))
		{
			if (((ISASObject) o).getDeviceId() == deviceId)
				return (ISASObject) o;
		}
		// Failing here names the missing id at once, rather than a later cast or null failing.
		throw new AssertionError("no device " + deviceId);
	}

	/** Writes a RAID 1 of the MR disks 0 and 1 with one LD (target 0) over its first half, and reloads the adapter. */
	private void writeRaid1() throws Exception
	{
		// The array takes disks 0 and 1 in that order, so getPhysicalDriveList later yields device
		// 1 at index 1.
		pd_MR_ARRAY[] disks = { new pd_MR_ARRAY(device(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS, 0)),
			new pd_MR_ARRAY(device(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS, 1)) };
		MR_LD_CONFIG ld = new MR_LD_CONFIG();
		ld.getparams().setPRL((char) 1);
		ld.getparams().setnumDrives((char) 2);
		ld.getparams().setspanDepth((char) 1);
		// Only the span's length is set; the hole expected at DISK_73GB / 2 in readsDeviceDetails
		// shows that it starts at block 0.
		ld.getspan()[0].setnumBlocks(DISK_73GB / 2);
		MR_CONFIG_DATA config = new MR_CONFIG_DATA();
		config.setarray(new MR_ARRAY[] { new MR_ARRAY((short) 0, (char) 2, disks, DISK_73GB) });
		config.setld(new MR_LD_CONFIG[] { ld });
		// Opcode 1 writes the given configuration; SASArray.readConfiguration reads it back with
		// opcode 0.
		mr.fireConfigOperation(new OperationDetails(1, config));
		// The reload builds the logical drive and array objects; without it both lists stay empty,
		// as loadsMRAndIRAdapters shows for a fresh adapter.
		mr.refresh();
	}

	@Test
	void loadsMRAndIRAdapters() throws Exception
	{
		// The adapters come in the order of the controller list, MR first.
		assertEquals(Arrays.asList(mr, ir), server.getSASAdapterArrayList());
		assertEquals(SASAdapter.ADAPTER_SAS_MEGARAID, mr.getAdapterType());
		assertEquals(0, mr.getCtrlID());
		assertEquals(SASAdapter.ADAPTER_SAS_IR, ir.getAdapterType());
		// The IR controller id is only the library type in its top byte, so stripping that type
		// leaves display id 0.
		assertEquals(SASAdapter.LIBTYPE_SAS_IR, ir.getCtrlID());
		assertEquals(0, ir.getDisplayID());

		assertEquals(2, mr.getPciInformation().getbusNumber());
		assertEquals(3, ir.getPciInformation().getbusNumber());

		MR_CTRL_INFO info = mr.getInformation();
		assertEquals("Stand-in RAID controller MR", text(info.getproductName()));
		assertEquals(0x7E57, info.getpci_MR_CTRL_INFO().getvendorId());
		assertEquals(6, info.getpdDiskPresentCount());
		assertEquals(64, info.getmaxLDs());
		assertEquals("Stand-in RAID controller IR", text(ir.getInformation().getproductName()));
		assertEquals(2, ir.getInformation().getmaxLDs());

		// The 11 devices are the six disks, the real and the virtual enclosure, the CD-ROM, the
		// tape and the processor, as browsesObjectsByType lists them.
		assertEquals(11, mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_ALL_DEVICES).size());
		assertEquals(3, ir.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_ALL_DEVICES).size());
		assertTrue(mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).isEmpty());
		assertTrue(mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY).isEmpty());

		mr.getBBUObject();
		// The IR adapter has no battery backup unit, and asking for one fails with code 8 instead
		// of returning null.
		VKObjectNotPresentException noBBU = assertThrows(VKObjectNotPresentException.class, ir::getBBUObject);
		assertEquals(8, noBBU.GetErrorCode());

		// the MR disks sit behind the enclosure's expander, the IR disks on their own phys
		assertEquals(8, mr.getTopologyHeadNode().getNumPhy());
		assertEquals(2, mr.getTopologyHeadNode().getPhyList()[0].getAttachedDeviceType());
		assertEquals(4, ir.getTopologyHeadNode().getPhyList()[2].getAttachedDeviceType());

		assertEquals(2, mr.getMuxSettings().getsasMuxCount());
		assertEquals(1, ir.getMuxSettings().getsasMuxCount());
		assertEquals(2, mr.getConnector().getCount());
		assertEquals("Port 4-7", text(mr.getConnector().getConnectors()[1].getName()));

		// the event sequence was read: registration for events can start from it
		assertTrue(mr.RegistrationCommandForAEN());
		assertTrue(ir.RegistrationCommandForAEN());
	}

	@Test
	void browsesObjectsByType() throws Exception
	{
		writeRaid1();

		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), ids(mr, SASAdapter.SAS_OBJECT_PHYSICAL_DISKS));
		assertTrue(device(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS, 5) instanceof SASPhysicalDrive);
		assertEquals(Arrays.asList(32), ids(mr, SASAdapter.SAS_OBJECT_PHYSICAL_ENCLOSURES));
		assertEquals(Arrays.asList(6), ids(mr, SASAdapter.SAS_OBJECT_PHYSICAL_CDROM));
		assertTrue(device(SASAdapter.SAS_OBJECT_PHYSICAL_CDROM, 6) instanceof SASCDROM);
		assertEquals(Arrays.asList(7), ids(mr, SASAdapter.SAS_OBJECT_PHYSICAL_TAPE));
		assertTrue(device(SASAdapter.SAS_OBJECT_PHYSICAL_TAPE, 7) instanceof SASTape);
		assertEquals(Arrays.asList(8), ids(mr, SASAdapter.SAS_OBJECT_PHYSICAL_PROCESSOR));
		assertTrue(device(SASAdapter.SAS_OBJECT_PHYSICAL_PROCESSOR, 8) instanceof SASProcessor);
		// In the all-devices list each enclosure comes before its devices: enclosure 32, its disks
		// 0 to 5, then enclosure 33 and devices 6 to 8.
		assertEquals(Arrays.asList(32, 0, 1, 2, 3, 4, 5, 33, 6, 7, 8), ids(mr, SASAdapter.SAS_OBJECT_PHYSICAL_ALL_DEVICES));
		assertEquals(Arrays.asList(0), ids(mr, SASAdapter.SAS_OBJECT_LOGICAL_DEVICE));
		assertEquals(Arrays.asList(0), ids(mr, SASAdapter.SAS_OBJECT_ARRAY));
		assertEquals(Arrays.asList(0, 1, 2), ids(ir, SASAdapter.SAS_OBJECT_PHYSICAL_DISKS));

		// only the array-list form knows virtual enclosures
		ArrayList virtual = mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_VIRTUAL_ENCLOSURES);
		assertEquals(1, virtual.size());
		assertEquals(33, ((SASEnclosure) virtual.get(0)).getDeviceId());

		// Both list forms refuse a type they do not know, rather than returning an empty list.
		for (short unknown : new short[] { 0x0800, 0x1002 })
		{
			assertThrows(VKObjectNotPresentException.class, () -> mr.getSASObjectsArrayList(unknown));
			assertThrows(VKObjectNotPresentException.class, () -> mr.getSASObjectsList(unknown));
		}
	}

	@Test
	void readsDeviceDetails() throws Exception
	{
		writeRaid1();

		SASPhysicalDrive disk = (SASPhysicalDrive) device(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS, 2);
		assertEquals("STANDIN", disk.getVendorInfo());
		assertEquals("DISK 146GB", disk.getProductInfo());
		assertEquals("1.00", disk.getProductRevisionLevel());
		assertEquals(2, disk.getInformation().getslotNumber());
		assertEquals(32, disk.getInformation().getenclDeviceId());
		assertEquals(DISK_146GB, disk.getSize());
		// Disk 2 is outside the RAID 1 of disks 0 and 1, so it stays unconfigured good.
		assertEquals(FW_UNCONFIGURED_GOOD, disk.getState());
		assertEquals(FW_ONLINE, ((SASPhysicalDrive) device(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS, 0)).getState());
		// disk 4 holds the foreign configuration
		assertEquals(FW_UNCONFIGURED_BAD, ((SASPhysicalDrive) device(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS, 4)).getState());

		SL_ENCL_STATUS_T real = ((SASEnclosure) device(SASAdapter.SAS_OBJECT_PHYSICAL_ENCLOSURES, 32)).getStatusInformation();
		assertEquals(Arrays.asList(8, 2, 3, 1, 1, 1), Arrays.asList(real.getslotCount(), real.getpsCount(), real.getfanCount(),
			real.gettsCount(), real.getalarmCount(), real.getsimCount()));
		SL_ENCL_STATUS_T virtual = ((SASEnclosure) device(SASAdapter.SAS_OBJECT_VIRTUAL_ENCLOSURES, 33)).getStatusInformation();
		assertEquals(Arrays.asList(3, 0, 0, 0, 0, 0), Arrays.asList(virtual.getslotCount(), virtual.getpsCount(), virtual.getfanCount(),
			virtual.gettsCount(), virtual.getalarmCount(), virtual.getsimCount()));

		SASLogicalDrive ld = (SASLogicalDrive) mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).get(0);
		SASArray array = (SASArray) mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY).get(0);
		assertEquals(1, ld.getInformation().getldConfig().getparams().getPRL());
		assertEquals(DISK_73GB / 2, ld.getInformation().getldConfig().getspan()[0].getnumBlocks());
		assertEquals(1, ld.getArrayCount());
		// The logical drive's one span names the array's reference, so getSASArrayList finds that
		// same SASArray object.
		assertEquals(Arrays.asList(array), ld.getSASArrayList());

		assertEquals(DISK_73GB, array.getSize());
		assertEquals(2, array.getPhysicalDriveList().length);
		assertEquals(1, array.getPhysicalDriveList()[1].getDeviceId());
		// Tracing getSLArrayInformation: one span from block 0 of DISK_73GB / 2 blocks gives
		// ldCount 1, usedBlocks (DISK_73GB / 2) * 2 drives = DISK_73GB, totalBlocks 2 * DISK_73GB,
		// and one hole from DISK_73GB / 2 to the array's end.
		SL_ARRAY_INFO_T arrayInfo = array.getSLArrayInformation();
		assertEquals(1, arrayInfo.getldCount());
		assertEquals(DISK_73GB, arrayInfo.getusedBlocks());
		assertEquals(2 * DISK_73GB, arrayInfo.gettotalBlocks());
		assertEquals(1, arrayInfo.getfreeCount());
		freeInfo_SL_ARRAY_INFO_T hole = arrayInfo.getfreeInfo_SL_ARRAY_INFO_T()[0];
		assertEquals(DISK_73GB / 2, hole.getstartBlock());
		assertEquals(DISK_73GB / 2, hole.getnumBlocks());
	}

	/** The adapter passes a notification on only when its origin (the code above bit 20) is a level that is on. */
	@Test
	void notificationLevelsFilterAdapterNotifications() throws Exception
	{
		List<Integer> codes = new ArrayList<Integer>();
		mr.addObserver((o, arg) -> codes.add(((NotifyObject) arg).getNotifyCode()));
		// 4198404 >> 20 = 4 (4 * 1048576 = 4194304, remainder 4100), so this code's origin is the
		// debug level.
		NotifyObject debug = new NotifyObject(4198404, null);

		// events only: the status reports of a reload (origin 2) and debug notes (origin 4) are dropped
		assertEquals(RalviNex_2.NOTIFY_AEN, RalviNex_2.getNotificationLevel());
		mr.refresh();
		mr.update(null, debug);
		assertTrue(codes.isEmpty());

		RalviNex_2.setSplashNotification(true);
		mr.refresh();
		// 2101251 >> 20 = 2, the origin of a reload's status reports, so it passes only while
		// splash notification is on.
		assertTrue(codes.contains(2101251));
		assertFalse(codes.contains(4198404));

		RalviNex_2.setDebugNotification(true);
		RalviNex_2.setSplashNotification(false);
		assertEquals(RalviNex_2.NOTIFY_AEN | RalviNex_2.NOTIFY_DEBUG, RalviNex_2.getNotificationLevel());
		codes.clear();
		mr.refresh();
		mr.update(null, debug);
		assertEquals(Arrays.asList(4198404), codes);

		RalviNex_2.setDebugNotification(false);
		// With debug off again the same code is dropped, so the list still holds only the one from
		// before.
		mr.update(null, debug);
		assertEquals(Arrays.asList(4198404), codes);
		assertEquals(RalviNex_2.NOTIFY_AEN, RalviNex_2.getNotificationLevel());
	}

	/** The controller's limits are unsigned bytes: 128 to 255 are read as such. */
	@Test
	void controllerLimitsAreReadUnsigned()
	{
		byte[] record = new byte[2048];
		// Stored as a signed byte, 200 would read back as -56; the getters must mask to give 200.
		record[1340] = (byte) 200;
		record[1341] = (byte) 128;
		record[1342] = (byte) 255;
		record[1343] = (byte) 130;
		MR_CTRL_INFO info = new MR_CTRL_INFO(record, 0);
		assertEquals(200, info.getmaxArms());
		assertEquals(128, info.getmaxSpans());
		assertEquals(255, info.getmaxArrays());
		assertEquals(130, info.getmaxLDs());
	}

	/** A controller that refuses the information request (here an unknown one) is not loaded. */
	@Test
	void refusesControllerThatGivesNoInformation()
	{
		// 0x77 matches no controller of the server, so the information request is refused and
		// construction throws.
		assertThrows(VKOperationFailedException.class, () -> new SASAdapter(2, 0x77, server, mr.getReceiverWWN()));
	}

	/** While the server does not answer, reads fail and the adapter keeps what it has. */
	@Test
	void failedReadsKeepTheLists() throws Exception
	{
		writeRaid1();
		// From here the server does not answer any read.
		standIn.stop();
		try
		{
			// The event makes the adapter reread its objects; the reads fail, and the assertions
			// below check that the lists keep their earlier contents.
			mr.processConfigAEN(new MR_EVT_DETAIL(new byte[256], 0));
			assertEquals(11, mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_ALL_DEVICES).size());
			assertEquals(1, mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).size());
			assertEquals(1, mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY).size());
			// A direct refresh reports the failure as an exception, yet the logical drive list
			// survives it as well.
			assertThrows(VKOperationFailedException.class, mr::refresh);
			assertEquals(1, mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).size());
		}
		finally
		{
			// Restarting in finally keeps a failed assertion from leaving the server down for
			// later tests.
			standIn.start();
		}
	}

	/** A controller whose API is not backward compatible (a negative value, read signed) is refused. */
	@Test
	void refusesControllerWithIncompatibleApi() throws Exception
	{
		// A backward compatibility value of -1 is negative when read signed, which marks the
		// controller's API as incompatible.
		standIn.getController(0).setApiBkwdCompatibility((short) -1);

		// The reload still succeeds; only the flag is set.
		assertTrue(mr.refresh());
		assertTrue(mr.isMRApiIncompatible());
		// With the flag set, operation 14 is refused with code 4113 instead of being sent.
		VKOperationFailedException refused = assertThrows(VKOperationFailedException.class, () -> mr.fireOperation(new OperationDetails(14, null)));
		assertEquals(4113, refused.GetErrorCode());
	}
}
