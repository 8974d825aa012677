/*
 * Exercises IRConfigEngine on the ir adapter. Its free list leaves out the boot disk, and an array
 * uses whole disks, so each level offers a single size. The disk chosen with setPrimaryDisk is
 * written as the array's first drive. The refusal test checks which calls throw before any LD
 * exists.
 */
package RalviNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import RalviNex.ConfigurationHelpers.ArrayData;
import RalviNex.ConfigurationHelpers.IRConfigHelper.IRConfigEngine;
import RalviNex.ConfigurationHelpers.IlligalConfigOperationException;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.ConfigurationHelpers.UnsupportedConfigException;
import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.SASPhysical.SASPhysicalDrive;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** IR configuration. The IR controller's disks: 0 (73 GB, bootable), 1 and 2 (146 GB, 139136 MB). */
class IRConfigEngineTest extends ConfigTestBase
{
	/**
	 * Wraps loose items in an ArrayList; the IR engine's getPossibleRAIDLevelAndSize takes arrays,
	 * not the holes the MR tests pass.
	 */
	static ArrayList list(Object... items)
	{
		ArrayList list = new ArrayList();
		for (Object item : items)
			list.add(item);
		return list;
	}

	@Test
	void writesAMirrorWithThePrimaryDiskFirst() throws Exception
	{
		IRConfigEngine engine = new IRConfigEngine(ir);
		ArrayList free = engine.getUnconfiguredPDList();
		assertEquals(2, free.size());	// the boot disk is left out
		assertEquals(1, ((SASPhysicalDrive) free.get(0)).getDeviceId());
		assertEquals(2, ((SASPhysicalDrive) free.get(1)).getDeviceId());
		ArrayData array = engine.createNewArray(new ArrayList(free));
		// two disks: RAID 0 and 1; 1E needs three
		assertEquals("0:278272-278272 1:139136-139136", levels(engine.getPossibleRAIDLevelAndSize(list(array))));
		// Disk 2 is made primary; the read-back shows it as the array's first drive, ahead of disk
		// 1.
		engine.setPrimaryDisk((short) 2);
		assertEquals(2, engine.getPrimaryDisk().getDeviceId());
		// The LD takes the full mirror size, 139136 MB, stored as 139136 × 2048 blocks.
		engine.addNewLD(new LDData(holes(array), (byte) 1, 139136, engine, (byte) 0));
		engine.writeConfiguration();

		MR_CONFIG_DATA held = config(ir);
		assertEquals(1, held.getld().length);
		assertEquals(1, held.getld()[0].getparams().getPRL());
		assertEquals(139136 * 2048L, held.getld()[0].getspan()[0].getnumBlocks());
		MR_ARRAY written = held.getarray()[0];
		assertEquals(2, written.getnumDrives());
		assertEquals(2, written.getpd_MR_ARRAY1()[0].getref().getdeviceId());
		assertEquals(1, written.getpd_MR_ARRAY1()[1].getref().getdeviceId());
		// The IR engine refuses the MR adapter.
		assertThrows(IlligalConfigOperationException.class, () -> new IRConfigEngine(mr));
	}

	@Test
	void refusesWhatTheIRRulesForbid() throws Exception
	{
		IRConfigEngine engine = new IRConfigEngine(ir);
		ArrayList free = new ArrayList(engine.getUnconfiguredPDList());
		// Choosing a primary disk before any array exists is refused, and a one-disk array is
		// unsupported.
		assertThrows(IlligalConfigOperationException.class, () -> engine.setPrimaryDisk((short) 1));
		assertThrows(UnsupportedConfigException.class, () -> engine.createNewArray(list(free.get(0))));
		ArrayData array = engine.createNewArray(free);
		// After one array no second can be made, and no primary is set until one is chosen.
		assertFalse(engine.canCreateNewArray());
		assertNull(engine.getPrimaryDisk());
		// Disk 0 is the boot disk and outside the array, so it cannot be primary.
		assertThrows(IlligalConfigOperationException.class, () -> engine.setPrimaryDisk((short) 0));
		// Passing the same array twice is refused, as is writing without an LD.
		assertThrows(IlligalConfigOperationException.class, () -> engine.getPossibleRAIDLevelAndSize(list(array, array)));
		assertThrows(IlligalConfigOperationException.class, () -> engine.writeConfiguration());
	}
}
