package RalviNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import RalviNex.ConfigurationHelpers.ArrayData;
import RalviNex.ConfigurationHelpers.AssistedConfigEngine;
import RalviNex.ConfigurationHelpers.AssistedConfigRAIDLevelAndSizeInfo;
import RalviNex.ConfigurationHelpers.AutoConfigEngine;
import RalviNex.ConfigurationHelpers.ConfigEngine;
import RalviNex.ConfigurationHelpers.InternalDataStructureCorruptionException;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.Operations.OperationDetails;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** Auto and assisted configuration. */
class AutoAndAssistedConfigTest extends ConfigTestBase
{
	@Test
	void autoConfigurationWithAndWithoutRedundancy() throws Exception
	{
		AutoConfigEngine engine = new AutoConfigEngine(mr);
		assertTrue(engine.isRedundancyPossible());
		// With redundancy requested, the four disks become one RAID 5 LD over all of them.
		engine.doAutoConfig(true);
		engine.writeConfiguration();
		MR_LD_CONFIG ld = config(mr).getld()[0];
		assertEquals("Auto VD 0", name(ld));
		assertEquals(5, ld.getparams().getPRL());
		assertEquals(4, ld.getparams().getnumDrives());
		assertEquals(69504 * 2048L, ld.getspan()[0].getnumBlocks());	// all of each disk
		assertEquals(7, ld.getparams().getstripeSize());
		assertEquals(4 | 16, ld.getproperties().getdefaultCachePolicy());	// read ahead, write back with the BBU

		// Opcode 2 clears the configuration, and refresh reloads it before a second engine is
		// built on the emptied adapter.
		mr.fireConfigOperation(new OperationDetails(2, null));
		mr.refresh();
		engine = new AutoConfigEngine(mr);
		// Without redundancy the same four disks become a single RAID 0 LD.
		engine.doAutoConfig(false);
		engine.writeConfiguration();
		MR_CONFIG_DATA held = config(mr);
		assertEquals(1, held.getld().length);
		assertEquals(0, held.getld()[0].getparams().getPRL());
		assertEquals(4, held.getld()[0].getparams().getnumDrives());
	}

	@Test
	void autoConfigurationAddsNoLDBeyondSixteen() throws Exception
	{
		ConfigEngine manual = new ConfigEngine(mr);
		ArrayData array = manual.createNewArray(disks(manual, 0, 1));
		// Sixteen LDs, IDs 0 to 15, are carved from one array of the disks that disks(manual, 0,
		// 1) picks, each placed in holes(array) of that array.
		for (int id = 0; id < 16; id++)
			manual.addNewLD(new LDData(holes(array), (byte) 0, 8, manual, (byte) id));
		manual.writeConfiguration();
		mr.refresh();

		AutoConfigEngine engine = new AutoConfigEngine(mr);
		assertEquals(2, engine.getUnconfiguredPDList().size());
		// The two free disks remain, yet adding an LD beyond the sixteen already held throws
		// InternalDataStructureCorruptionException and leaves the count at 16.
		assertThrows(InternalDataStructureCorruptionException.class, () -> engine.doAutoConfig(false));
		assertEquals(16, engine.getNumLogicalDrives());
	}

	@Test
	void assistedConfigurationMakesTheChosenLDs() throws Exception
	{
		AssistedConfigEngine engine = new AssistedConfigEngine(mr);
		engine.setAssistedConfigOptions(AssistedConfigEngine.REDUNDANCY_ONLY, AssistedConfigEngine.NEW_ARRAY_ONLY);
		// four disks: an array of three (RAID 5) and one of one, which has no redundant level
		assertEquals(2, engine.getNumArrays());
		ArrayList offered = engine.getRAIDLevelAndSize();
		assertEquals(1, offered.size());
		AssistedConfigRAIDLevelAndSizeInfo raid5 = (AssistedConfigRAIDLevelAndSizeInfo) offered.get(0);
		assertEquals(5, raid5.getRaidLevel());
		// 139008 MB is 2 × 69504: two disks' worth of the 69504 MB per span seen in the auto RAID
		// 5, as RAID 5 over three disks keeps two for data.
		assertEquals(139008, raid5.getMaxSizeInMB());
		raid5.setSelectedNumLogicalDrives(2);
		// 100000 MB split over two LDs gives 50000 MB each. With two data disks in the three-disk
		// RAID 5, each span holds 25000 MB, that is 25000 × 2048 blocks, as asserted below.
		raid5.setSelectedSizeInMB(100000);
		engine.createLogicalDrives(raid5);
		engine.writeConfiguration();

		MR_CONFIG_DATA held = config(mr);
		assertEquals(1, held.getarray().length);
		assertEquals(2, held.getld().length);
		for (int i = 0; i < 2; i++)
		{
			MR_LD_CONFIG ld = held.getld()[i];
			assertEquals("Guided VD " + i, name(ld));
			assertEquals(5, ld.getparams().getPRL());
			assertEquals(3, ld.getparams().getnumDrives());
			assertEquals(50000 * 2048L / 2, ld.getspan()[0].getnumBlocks());
			assertEquals(12 | 1 | 96, ld.getproperties().getdefaultCachePolicy());
		}
	}

	@Test
	void assistedOptionsReadThePoolAndTheNewArrays() throws Exception
	{
		AssistedConfigEngine engine = new AssistedConfigEngine(mr);
		// The first three answers describe the unconfigured pool before any option is set, and the
		// same questions are asked again after setAssistedConfigOptions.
		assertTrue(engine.isThereDrivesOfUnEqualSizes());	// 73 and 146 GB disks
		assertTrue(engine.isRedundancyPossible());
		assertTrue(engine.isNoRedundancyPossible());
		engine.setAssistedConfigOptions(AssistedConfigEngine.REDUNDANCY_ONLY, AssistedConfigEngine.NEW_ARRAY_ONLY);
		// the pool is empty now; the new, blank arrays can take either
		assertFalse(engine.isThereDrivesOfUnEqualSizes());
		assertTrue(engine.isRedundancyPossible());
		assertTrue(engine.isNoRedundancyPossible());
		// a hint of no LDs still makes one new array, of all the disks
		AssistedConfigEngine hinted = new AssistedConfigEngine(mr);
		hinted.setAssistedConfigOptions(AssistedConfigEngine.REDUNDANCY_ONLY, AssistedConfigEngine.NEW_ARRAY_ONLY, 0);
		assertEquals(1, hinted.getNumArrays());
		assertEquals(0, hinted.getUnconfiguredPDList().size());
	}
}
