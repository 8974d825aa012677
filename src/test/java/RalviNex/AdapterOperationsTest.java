package RalviNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import KernelExceptions.VKOperationFailedException;

import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CC_SCHEDULE_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_PROP;
import RalviNex.LibraryAPI.StoreLib.MR_ENCL_LIST;
import RalviNex.LibraryAPI.StoreLib.MR_FOREIGN_CFG_GUIDS;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_MFC_DEFAULTS;
import RalviNex.LibraryAPI.StoreLib.MR_PD_REF;
import RalviNex.LibraryAPI.StoreLib.MR_PR_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.MR_PR_STATUS;
import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.LibraryAPI.StoreLib.SL_DCMD_INPUT_T;
import RalviNex.LibraryAPI.StoreLib.SL_DRIVE_DISTRIBUTION_T;
import RalviNex.LibraryAPI.StoreLib.SL_SCSI_PASSTHRU_T;
import RalviNex.LibraryAPI.StoreLib.SL_TOPOLOGY_EXPANDER_NODE_T;
import RalviNex.LibraryAPI.StoreLib.SL_TOPOLOGY_HEAD_NODE_T;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** Controller operations, configuration operations and pass-through, and their rules. */
class AdapterOperationsTest extends StandInTest
{
	/**
	 * Opcodes for getting and setting the consistency-check schedule and for the
	 * controller-property DCMDs. The DCMD pair goes through the same fire path as the small
	 * opcodes.
	 */
	private static final int GET_CC = 18088448, SET_CC = 18088704, DCMD_GET_PROP = 16908544, DCMD_SET_PROP = 16908800;

	private static Object fire(SASAdapter adapter, int opcode, Object param) throws Exception
	{
		OperationDetails od = new OperationDetails(opcode, param);
		adapter.fireOperation(od);
		// The operation writes its result back into the details object, so a read returns the
		// fetched structure.
		return od.getParam();
	}

	private static Object fireConfig(SASAdapter adapter, int opcode, Object param) throws Exception
	{
		OperationDetails od = new OperationDetails(opcode, param);
		adapter.fireConfigOperation(od);
		return od.getParam();
	}

	private static void assertFails(int code, Executable call)
	{
		// Passes only if the call throws VKOperationFailedException with this error code, so a
		// call that succeeds or throws another type fails the test.
		assertEquals(code, assertThrows(VKOperationFailedException.class, call).GetErrorCode());
	}

	@Test
	void controllerOperationsChangeTheControllerState(@TempDir Path dir) throws Exception
	{
		MR_CTRL_PROP prop = (MR_CTRL_PROP) fire(mr, 1, null);
		prop.setrebuildRate((char) 60);
		fire(mr, 2, prop);
		MR_CTRL_PROP read = (MR_CTRL_PROP) fire(mr, 1, null);
		assertEquals(60, read.getrebuildRate());
		// Each accepted property write advances seqNum by one: a read of seqNum n, then a write,
		// makes the next read give n + 1.
		assertEquals(prop.getseqNum() + 1, read.getseqNum());

		fire(mr, 9, null);
		assertEquals(0, ((MR_CTRL_PROP) fire(mr, 1, null)).getalarmEnable());
		fire(mr, 8, null);
		assertEquals(1, ((MR_CTRL_PROP) fire(mr, 1, null)).getalarmEnable());

		fire(mr, 17, null);
		assertEquals(1, ((MR_PR_STATUS) fire(mr, 14, null)).getstate());
		fire(mr, 18, null);
		assertEquals(0, ((MR_PR_STATUS) fire(mr, 14, null)).getstate());
		byte[] pr = ((MR_PR_PROPERTIES) fire(mr, 15, null)).getByteArray();
		pr[0] = 5;
		fire(mr, 16, new MR_PR_PROPERTIES(pr, 0));
		assertEquals(5, ((MR_PR_PROPERTIES) fire(mr, 15, null)).getByteArray()[0]);

		fire(mr, 33282, Byte.valueOf(SASAdapter.SMART_MODE_2));
		assertEquals(SASAdapter.SMART_MODE_2, fire(mr, 33281, null));

		MR_CC_SCHEDULE_PROPERTIES cc = (MR_CC_SCHEDULE_PROPERTIES) fire(mr, GET_CC, null);
		assertEquals(168, cc.getexecFreq());
		cc.setexecFreq(24);
		fire(mr, SET_CC, cc);
		assertEquals(24, ((MR_CC_SCHEDULE_PROPERTIES) fire(mr, GET_CC, null)).getexecFreq());

		// A 1024-byte file of zeros in the JUnit temporary directory serves as the image, and
		// opcode 3 takes its path as a String. After refresh, the adapter's information shows one
		// pending image component.
		Path image = Files.write(dir.resolve("fw.rom"), new byte[1024]);
		fire(mr, 3, image.toString());
		mr.refresh();
		assertEquals(1, mr.getInformation().getpendingImageComponentCount());

		MR_ENCL_LIST enclosures = (MR_ENCL_LIST) fire(mr, 5, null);
		assertEquals(6, enclosures.getEnclosure((short) 32).getpdCount());
		assertEquals(3, enclosures.getEnclosure((short) 33).getpdCount());
		SL_TOPOLOGY_HEAD_NODE_T head = (SL_TOPOLOGY_HEAD_NODE_T) fire(mr, 6, null);
		// the enclosure's expander: four links to the controller and its six disks
		assertEquals(10, ((SL_TOPOLOGY_EXPANDER_NODE_T) head.getChildren()[0]).getNumPhy());
		// The IR adapter answers opcode 21 with a drive distribution of three mapped devices.
		assertEquals(3, ((SL_DRIVE_DISTRIBUTION_T) fire(ir, 21, null)).getmappedDevicesCount());
	}

	@Test
	void configurationOperationsChangeTheConfiguration() throws Exception
	{
		// Opcode 9 returns a bit mask. It reads 1|2|8 before the import and 1|2|4 after it, so the
		// import swaps the 8 bit for the 4 bit while 1 and 2 stay.
		assertEquals(1 | 2 | 8, fireConfig(mr, 9, null));

		MR_CONFIG_DATA spare = new MR_CONFIG_DATA();
		spare.setarray(new MR_ARRAY[0]);
		spare.setld(new MR_LD_CONFIG[0]);
		// Opcode 1 adds a configuration with no arrays or LDs, only a spare on device ID 0, which
		// readSpareInfo then reports.
		spare.setspare(new MR_SPARE[] { new MR_SPARE(new MR_PD_REF((short) 0, (short) 0)) });
		fireConfig(mr, 1, spare);
		MR_SPARE[] spares = mr.readSpareInfo();
		assertEquals(1, spares.length);
		assertEquals(0, spares[0].getref().getdeviceId());

		assertEquals(1, ((MR_FOREIGN_CFG_GUIDS) fireConfig(mr, 3, null)).getcount());
		MR_CONFIG_DATA foreign = (MR_CONFIG_DATA) fireConfig(mr, 4, Short.valueOf((short) 0));
		assertEquals("Foreign RAID 1", name(foreign.getld()[0]));
		MR_CONFIG_DATA merged = (MR_CONFIG_DATA) fireConfig(mr, 5, Short.valueOf((short) 0));
		// Import takes a two-element list: the merged preview from opcode 5 and foreign index 0.
		// Afterwards opcode 0 shows the foreign LD beside the earlier spare, and no foreign
		// configuration remains.
		fireConfig(mr, 6, new ArrayList<Object>(Arrays.asList(merged, Short.valueOf((short) 0))));

		MR_CONFIG_DATA config = (MR_CONFIG_DATA) fireConfig(mr, 0, null);
		assertEquals(1, config.getarrayCount());
		assertEquals("Foreign RAID 1", name(config.getld()[0]));
		assertEquals(1, config.getspare().length);
		assertEquals(0, ((MR_FOREIGN_CFG_GUIDS) fireConfig(mr, 3, null)).getcount());
		assertEquals(1 | 2 | 4, fireConfig(mr, 9, null));

		// Opcode 2 clears the whole configuration, spares included.
		fireConfig(mr, 2, null);
		assertEquals(0, ((MR_CONFIG_DATA) fireConfig(mr, 0, null)).getlogDrvCount());
		assertEquals(0, mr.readSpareInfo().length);
	}

	private static String name(MR_LD_CONFIG ld)
	{
		return new String(ld.getproperties().getname(), StandardCharsets.US_ASCII).trim();
	}

	@Test
	void passThroughCommandsReachTheDevices() throws Exception
	{
		MR_CTRL_PROP prop = mr.getCtrlProperties(new OperationDetails(DCMD_GET_PROP, null));
		prop.setccRate((char) 70);
		fire(mr, DCMD_SET_PROP, prop);
		assertEquals(70, mr.getCtrlProperties(new OperationDetails(DCMD_GET_PROP, null)).getccRate());

		// A standard SCSI INQUIRY CDB (0x12) with an allocation length of 36. Bytes 8 to 15 of the
		// reply are the vendor identification field, and a transfer length of 0 fails with status
		// 4126.
		SL_SCSI_PASSTHRU_T inquiry = mr.scsiPassthruOperation(new SL_SCSI_PASSTHRU_T((short) 0, new byte[] { 0x12, 0, 0, 0, 36, 0 }, 36));
		assertEquals("STANDIN", new String(inquiry.getpData(), 8, 8, StandardCharsets.US_ASCII).trim());
		assertFails(4126, () -> mr.scsiPassthruOperation(new SL_SCSI_PASSTHRU_T((short) 0, new byte[6], 0)));

		MR_MFC_DEFAULTS mfc = mr.getMFCDefaults();
		assertEquals(7, mfc.getstripeSize());
		assertEquals(SASAdapter.SMART_MODE_6, mfc.getsmartMode());
	}

	@Test
	void operationRulesFollowAdapterTypeAccessAndState() throws Exception
	{
		// None of these is allowed on the IR adapter, while the next loop checks writes the MR
		// adapter does allow.
		for (int op : new int[] { 1, 2, 6, 8, 9, 16, 17, 18, DCMD_SET_PROP })
			assertFalse(ir.isOperationAllowed(op), "IR operation " + op);
		for (int op : new int[] { 1, 2, 3, 6, DCMD_SET_PROP, SET_CC })
			assertTrue(mr.isOperationAllowed(op), "MR operation " + op);

		// the alarm is on: only disabling it is offered, then only enabling it
		assertTrue(mr.isOperationAllowed(9));
		assertFalse(mr.isOperationAllowed(8));
		fire(mr, 9, null);
		mr.refresh();
		assertTrue(mr.isOperationAllowed(8));
		assertFalse(mr.isOperationAllowed(9));

		// patrol read stopped: start only; running: stop only
		assertTrue(mr.isOperationAllowed(17));
		assertFalse(mr.isOperationAllowed(18));
		fire(mr, 17, null);
		assertFalse(mr.isOperationAllowed(17));
		assertTrue(mr.isOperationAllowed(18));

		// After login as a view-only user the state-changing operations are refused, while opcode
		// 10 stays allowed.
		login("viewer");
		for (int op : new int[] { 3, 8, 9, 16, 17, 18 })
			assertFalse(mr.isOperationAllowed(op), "view-only operation " + op);
		assertTrue(mr.isOperationAllowed(10));
	}

	@Test
	void failedOperationsThrowTheControllerStatus() throws Exception
	{
		// An unknown opcode fails with status 1 on both operation paths, and a missing firmware
		// file fails with 4096.
		assertFails(1, () -> fire(mr, 99, null));
		assertFails(1, () -> fireConfig(mr, 99, null));
		assertFails(4096, () -> fire(mr, 3, "no/such/firmware.rom"));
		// stopping a patrol read that does not run: the controller's invalid state (4)
		assertFails(4, () -> fire(mr, 18, null));

		// Opcode 7 with parameter 0xFF leaves no foreign configuration, as the count of 0 shows.
		fireConfig(mr, 7, Short.valueOf((short) 0xFF));
		assertEquals(0, ((MR_FOREIGN_CFG_GUIDS) fireConfig(mr, 3, null)).getcount());
		// no foreign configuration left to preview: invalid parameter (3)
		assertFails(3, () -> fireConfig(mr, 4, Short.valueOf((short) 0)));

		SL_DCMD_INPUT_T unknown = new SL_DCMD_INPUT_T(new byte[SL_DCMD_INPUT_T.BLOCK_SIZE], 0);
		unknown.setopCode(12345);
		// A raw DCMD frame of BLOCK_SIZE zero bytes, with only an unknown opcode set, fails with
		// status 1, the same as an unknown numbered operation.
		assertFails(1, () -> mr.dcmdPassthruOperation(unknown.getByteArray()));
	}
}
