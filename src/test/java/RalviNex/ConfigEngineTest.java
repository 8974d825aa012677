/*
 * Drives ConfigEngine on the MR adapter set up fresh for each test. Arrays are made from free
 * disks picked by their position in the engine's free list at call time. LDs are placed in hole 0
 * of those arrays and spares are attached. The written result is read back through config(mr) and
 * checked record by record. Other tests follow the holes through adds and deletes, compare the
 * offered RAID levels as level:min-max strings, and check which calls throw.
 */
package RalviNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import RalviNex.ConfigurationHelpers.ArrayData;
import RalviNex.ConfigurationHelpers.ConfigEngine;
import RalviNex.ConfigurationHelpers.ConfigurationNotAllowedException;
import RalviNex.ConfigurationHelpers.IlligalConfigOperationException;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.ConfigurationHelpers.MaxConfigLimitCrossedException;
import RalviNex.ConfigurationHelpers.SpareData;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASPhysical.SASPhysicalDrive;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** Manual configuration with ConfigEngine, and the space, level, spare and error rules it rests on. */
class ConfigEngineTest extends ConfigTestBase
{
	@Test
	void writesTheEditedConfiguration() throws Exception
	{
		ConfigEngine engine = new ConfigEngine(mr);
		// Picked before any array is made, because createNewArray takes its disks out of the free
		// list and shifts the positions; the hole test shows four free disks dropping to two.
		SASPhysicalDrive spareDisk = (SASPhysicalDrive) engine.getUnconfiguredPDList().get(3);
		ArrayData mirror = engine.createNewArray(disks(engine, 0, 1));
		// Level 1 on the two 69504 MB disks; the last argument becomes the target id, read back as
		// 0 below.
		LDData first = new LDData(holes(mirror), (byte) 1, 10000, engine, (byte) 0);
		first.setName("db");
		first.setStripeSize((byte) 5);
		// The first three bytes are ORed into the default cache policy (12|1|96 = 109) and the
		// last becomes the disk cache policy, as the read-back checks.
		first.setPolicy((byte) 12, (byte) 1, (byte) 96, (byte) 0, (byte) 2);
		engine.addNewLD(first);
		// Once an LD sits in the hole, only its level is offered: 69504 - 10000 = 59504 MB remain,
		// with the same 4 MB minimum a two-disk mirror shows in the other tests.
		assertEquals("1:4-59504", levels(engine.getPossibleRAIDLevelAndSize(holes(mirror))));
		// Takes the whole rest, so the mirror keeps no free space; target id 1.
		engine.addNewLD(new LDData(holes(mirror), (byte) 1, 59504, engine, (byte) 1));
		// an array and its LD made and deleted again before the write
		ArrayData dropped = engine.createNewArray(disks(engine, 0));
		// Position 0 now holds the first remaining free disk, no longer a 73 GB one; deleting the
		// array drops this LD with it, so only two LDs reach the controller.
		engine.addNewLD(new LDData(holes(dropped), (byte) 0, 1000, engine, (byte) 2));
		dropped.deleteNewArray();
		// true makes the spare dedicated; it is tied to the mirror's array reference, which the
		// read-back supplies.
		mirror.addHotSpare(new SpareData(spareDisk, true, engine));
		engine.writeConfiguration();

		MR_CONFIG_DATA held = config(mr);
		assertEquals(1, held.getarray().length);
		// The engine assigns references, so the span and spare checks compare against the one read
		// back rather than a fixed number.
		short ref = held.getarray()[0].getarrayRef();
		assertEquals(2, held.getld().length);
		MR_LD_CONFIG db = held.getld()[0], rest = held.getld()[1];
		assertEquals("db", name(db));
		assertEquals(0, db.getproperties().getldRef().gettargetId());
		assertEquals(1, db.getparams().getPRL());
		assertEquals(5, db.getparams().getstripeSize());
		assertEquals(12 | 1 | 96, db.getproperties().getdefaultCachePolicy());
		assertEquals(2, db.getproperties().getdiskCachePolicy());
		// Sizes are stored in blocks, 2048 per MB: 10000 MB is 20,480,000 blocks, and each mirror
		// span holds the LD's full size.
		assertEquals(10000 * 2048L, db.getspan()[0].getnumBlocks());
		assertEquals(1, rest.getproperties().getldRef().gettargetId());
		// The second LD starts right where the first ends, at block 20,480,000.
		assertEquals(10000 * 2048L, rest.getspan()[0].getstartBlock());
		assertEquals(59504 * 2048L, rest.getspan()[0].getnumBlocks());
		assertEquals(ref, rest.getspan()[0].getarrayRef());
		MR_SPARE spare = held.getspare()[0];
		assertEquals(spareDisk.getDeviceId(), spare.getref().getdeviceId());
		assertEquals(1, spare.getspareType_MR_SPARE1().getisDedicated());
		assertEquals(1, spare.getarrayCount());
		assertEquals(ref, spare.getarrayRef()[0]);
	}

	@Test
	void holesAreSplitPurgedAndGivenBack() throws Exception
	{
		ConfigEngine engine = new ConfigEngine(mr);
		ArrayData array = engine.createNewArray(disks(engine, 0, 1));
		// Both chosen disks leave the free list at once; deleteNewArray later returns them.
		assertEquals(2, engine.getUnconfiguredPDList().size());
		// what is left after this LD is below the smallest LD, so the hole is purged
		LDData almostAll = new LDData(holes(array), (byte) 0, 139004, engine, (byte) 0);
		engine.addNewLD(almostAll);
		assertEquals(0, array.getSLArrayInfoT().getfreeCount());
		assertFalse(engine.getArraysWithFreeSpaceRemaining().contains(array));
		// Deleting the LD merges its space back into one hole starting at block 0.
		almostAll.deleteNewLD();
		assertEquals(1, array.getSLArrayInfoT().getfreeCount());
		assertEquals(0, array.getSLArrayInfoT().getfreeInfo_SL_ARRAY_INFO_T()[0].getstartBlock());
		assertEquals("0:8-139008 1:4-69504", levels(engine.getPossibleRAIDLevelAndSize(holes(array))));
		// an LD larger than the hole is refused, and the hole it took is given back
		assertThrows(IlligalConfigOperationException.class, () -> new LDData(holes(array), (byte) 0, 200000, engine, (byte) 0));
		assertEquals("0:8-139008 1:4-69504", levels(engine.getPossibleRAIDLevelAndSize(holes(array))));
		// a smaller LD splits the hole; the rest keeps the LD's level
		engine.addNewLD(new LDData(holes(array), (byte) 0, 10000, engine, (byte) 0));
		// Level 0 spreads 10000 MB over two disks, 5000 MB on each, so the hole now starts at 5000
		// × 2048 = 10,240,000 blocks.
		assertEquals(5000 * 2048L, array.getSLArrayInfoT().getfreeInfo_SL_ARRAY_INFO_T()[0].getstartBlock());
		// 139008 - 10000 = 129008 MB remain, offered at level 0 only.
		assertEquals("0:8-129008", levels(engine.getPossibleRAIDLevelAndSize(holes(array))));
		// deleting the array deletes its LD and gives back its disks, LD id and array reference
		short ref = array.getSLArrayInfoT().getarray().getarrayRef();
		array.deleteNewArray();
		assertEquals(0, engine.getNumLogicalDrives());
		// The first entry of the occupied LD id list reads 0 again once the LD is gone.
		assertEquals(0, engine.getOccupiedLDIDList()[0]);
		// Four free disks again: the array's two plus the two untouched ones.
		assertEquals(4, engine.getUnconfiguredPDList().size());
		assertEquals(ref, engine.createNewArray(disks(engine, 0)).getSLArrayInfoT().getarray().getarrayRef());
	}

	@Test
	void takingTheSmallestDiskOutOfANewArrayGrowsItsSizes() throws Exception
	{
		ConfigEngine engine = new ConfigEngine(mr);
		// Position 0 is a 73 GB disk; positions 2 and 3 are the 146 GB ones.
		SASPhysicalDrive small = (SASPhysicalDrive) engine.getUnconfiguredPDList().get(0);
		ArrayData array = engine.createNewArray(disks(engine, 0, 2, 3));
		array.deletePDFromArray(small);
		assertTrue(engine.getUnconfiguredPDList().contains(small));
		// Without the small disk, both remaining disks give 139136 MB each: 278272 MB at level 0
		// and 139136 MB mirrored, where the small disk had capped each disk at 69504 MB.
		assertEquals("0:8-278272 1:4-139136", levels(engine.getPossibleRAIDLevelAndSize(holes(array))));
	}

	@Test
	void levelsFollowDriveCountAndSpanning() throws Exception
	{
		ConfigEngine engine = new ConfigEngine(mr);
		ArrayData one = engine.createNewArray(disks(engine, 0));
		// A single disk offers level 0 only.
		assertEquals("0:4-69504", levels(engine.getPossibleRAIDLevelAndSize(holes(one))));
		one.deleteNewArray();
		ArrayData three = engine.createNewArray(disks(engine, 0, 1, 2));
		// Each disk counts as the smallest member's 69504 MB: three data disks at level 0, two at
		// level 5 and one at level 6, with a minimum of 4 MB per data disk.
		assertEquals("0:12-208512 5:8-139008 6:4-69504", levels(engine.getPossibleRAIDLevelAndSize(holes(three))));
		// level 17 on three arms takes twice its size from them, a third from each: half is usable
		LDData mirrored = new LDData(holes(three), (byte) 17, 1000, engine, (byte) 0, (byte) 7);
		// 2,048,000 blocks × 2 / 3 = 1,365,333, rounded down to a multiple of 128 blocks, gives
		// 1,365,248 blocks per arm.
		assertEquals(1000 * 2048L * 2 / 3 / 128 * 128, mirrored.ld_config.getspan()[0].getnumBlocks());
		// Three arms of 1,365,248 blocks, halved, make 2,047,872 blocks, or 999.94 MB, so the size
		// reads 999 rather than 1000.
		assertEquals(999, mirrored.getSize());
		engine.addNewLD(mirrored);
		// Deleting the array also drops the LD just added and frees its three disks.
		three.deleteNewArray();
		// spanned levels: as many arrays of equal rows, min = max without secondary level 3
		ArrayData pair = engine.createNewArray(disks(engine, 0, 1));
		ArrayData other = engine.createNewArray(disks(engine, 0, 1));
		// 278016 is 4 × 69504 and 139008 is its half; each spanned level offers a single size.
		assertEquals("64:278016-278016 65:139008-139008", levels(engine.getPossibleRAIDLevelAndSize(holes(pair, other))));
		other.deleteNewArray();
		ArrayData single = engine.createNewArray(disks(engine, 0));
		// A two-disk array spanned with a one-disk array is refused, and so is an empty list.
		assertThrows(IlligalConfigOperationException.class, () -> engine.getPossibleRAIDLevelAndSize(holes(pair, single)));
		assertThrows(IlligalConfigOperationException.class, () -> engine.getPossibleRAIDLevelAndSize(new ArrayList()));
	}

	@Test
	void anOldSpareIsDedicatedToOneMoreArray() throws Exception
	{
		// Operation 7 is fired directly at the adapter; the refresh that follows lets the new
		// engine see its result.
		mr.fireConfigOperation(new OperationDetails(7, Short.valueOf((short) 0xFF)));	// frees the two foreign disks
		mr.refresh();
		ConfigEngine engine = new ConfigEngine(mr);
		// With the foreign disks freed, the list holds six disks; position 5 is kept for the spare
		// before any array takes disks.
		SASPhysicalDrive spareDisk = (SASPhysicalDrive) engine.getUnconfiguredPDList().get(5);
		ArrayData first = engine.createNewArray(disks(engine, 0, 1));
		engine.addNewLD(new LDData(holes(first), (byte) 1, 1000, engine, (byte) 0));
		first.addHotSpare(new SpareData(spareDisk, true, engine));
		// Written and refreshed, so that a new engine reads the spare back as an existing one.
		engine.writeConfiguration();
		mr.refresh();

		engine = new ConfigEngine(mr);
		// Only the dedicated spare written above qualifies.
		ArrayList spares = engine.getHotsparesThatCanBeMadeDedicatedToMoreArrays();
		assertEquals(1, spares.size());
		SpareData old = (SpareData) spares.get(0);
		ArrayData second = engine.createNewArray(disks(engine, 0, 1));
		engine.addNewLD(new LDData(holes(second), (byte) 1, 1000, engine, (byte) 1));
		// Adding the existing spare to a second array widens its dedication rather than making a
		// new spare.
		second.addHotSpare(old);
		assertEquals(2, old.arraysToWhichThisSpareIsDedicated().size());
		engine.writeConfiguration();

		MR_CONFIG_DATA held = config(mr);
		assertEquals(2, held.getarray().length);
		MR_SPARE spare = held.getspare()[0];
		assertEquals(spareDisk.getDeviceId(), spare.getref().getdeviceId());
		// Both array references are listed, in the order the arrays were written.
		assertEquals(2, spare.getarrayCount());
		assertEquals(held.getarray()[0].getarrayRef(), spare.getarrayRef()[0]);
		assertEquals(held.getarray()[1].getarrayRef(), spare.getarrayRef()[1]);
	}

	@Test
	void refusesWhatTheRulesForbid() throws Exception
	{
		ConfigEngine engine = new ConfigEngine(mr);
		SASPhysicalDrive disk = (SASPhysicalDrive) engine.getUnconfiguredPDList().get(0);
		// 33 copies of one disk go over the engine's array limit, which has its own exception; the
		// same disk twice is refused too.
		assertThrows(MaxConfigLimitCrossedException.class, () -> engine.createNewArray(new ArrayList(Collections.nCopies(33, disk))));
		assertThrows(IlligalConfigOperationException.class, () -> engine.createNewArray(new ArrayList(Collections.nCopies(2, disk))));
		// Neither refused call took a disk.
		assertEquals(4, engine.getUnconfiguredPDList().size());
		ArrayData one = engine.createNewArray(disks(engine, 0));
		ArrayData two = engine.createNewArray(disks(engine, 0, 1));
		// Level 1 is refused on one disk and level 5 on two.
		assertThrows(IlligalConfigOperationException.class, () -> new LDData(holes(one), (byte) 1, 100, engine, (byte) 0));
		assertThrows(IlligalConfigOperationException.class, () -> new LDData(holes(two), (byte) 5, 100, engine, (byte) 0));
		// disk is the one now in array one, so it cannot also be a spare.
		assertThrows(IlligalConfigOperationException.class, () -> one.addHotSpare(new SpareData(disk, true, engine)));
		// With two arrays and no LD, writing throws.
		assertThrows(IlligalConfigOperationException.class, () -> engine.writeConfiguration());
		LDData ld = new LDData(holes(two), (byte) 1, 100, engine, (byte) 0);
		// A 16-character name is refused, where "db" was accepted earlier; stripe size 12 is
		// refused, where 5 was accepted.
		assertThrows(IlligalConfigOperationException.class, () -> ld.setName("sixteen letters!"));
		assertThrows(IlligalConfigOperationException.class, () -> ld.setStripeSize((byte) 12));
		engine.addNewLD(ld);
		// An LD already added cannot be added again, nor deleted twice.
		assertThrows(IlligalConfigOperationException.class, () -> engine.addNewLD(ld));
		ld.deleteNewLD();
		assertThrows(IlligalConfigOperationException.class, () -> ld.deleteNewLD());
		// The viewer gets view-only access, and the engine constructor then refuses.
		login("viewer");
		assertThrows(ConfigurationNotAllowedException.class, () -> new ConfigEngine(mr));
	}
}
