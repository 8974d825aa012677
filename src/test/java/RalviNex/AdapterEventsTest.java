package RalviNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import KernelServices.NotifyObject;

import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASLogicalDrive;

import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Events: registration, the change reaching the adapter, notification levels, cleanUP, and the AEN paths. */
class AdapterEventsTest extends StandInTest
{
	private static final int CONFIG_CHANGED = 1056769, PDS_CHANGED = 1056770;

	/** The notifications an observable sends: their codes, or (for the kernel's callbacks) their packets. */
	private static BlockingQueue<Object> observe(Observable o, boolean packets)
	{
		// The queue is thread-safe because awaitCode polls it with a timeout, so a notification
		// may arrive from another thread while the test waits.
		BlockingQueue<Object> seen = new LinkedBlockingQueue<Object>();
		o.addObserver((source, arg) -> {
			// Arguments that are not a NotifyObject are ignored. The (Object) cast boxes the int
			// code to an Integer, so it equals an int code and the elements of
			// Arrays.asList(int...).
			if (arg instanceof NotifyObject)
				seen.add(packets ? ((NotifyObject) arg).getNotifyObject() : (Object) ((NotifyObject) arg).getNotifyCode());
		});
		return seen;
	}

	/** Waits (bounded) for a notification with that code; those before it are dropped. */
	private static void awaitCode(BlockingQueue<Object> seen, int code) throws InterruptedException
	{
		// The deadline is fixed once, so all polls together wait at most 10 seconds, however many
		// other codes come first.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		// Once the deadline has passed, the timeout is zero or negative, poll returns null, and
		// the loop ends in the AssertionError.
		for (Object next; (next = seen.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null;)
		{
			// A packet never equals an int code, so this only matches queues built with packets
			// off.
			if (next.equals(code))
				return;
		}
		throw new AssertionError("no notification " + code);
	}

	private static List<Object> drain(BlockingQueue<Object> seen)
	{
		List<Object> all = new ArrayList<Object>();
		// drainTo takes only what is already queued and never waits. The tests that use it rely on
		// processAllAEN having notified before it returns.
		seen.drainTo(all);
		return all;
	}

	/** Imports the MR controller's foreign RAID 1 through fireConfigOperation (6). */
	private void importForeign() throws Exception
	{
		// After opcode 5 runs, preview's parameter holds the merged configuration. Opcode 6 then
		// takes that configuration and foreign index 0, in that order.
		OperationDetails preview = new OperationDetails(5, Short.valueOf((short) 0));
		mr.fireConfigOperation(preview);
		mr.fireConfigOperation(new OperationDetails(6, new ArrayList<Object>(Arrays.asList(preview.getParam(), Short.valueOf((short) 0)))));
	}

	/** An event record as the controller sends it: code @4, locale @8, argType @11, arguments @16. */
	private static MR_EVT_DETAIL event(int locale, int code, int argType, int... args)
	{
		// Arguments start at offset 16, so at most 240 of them fit in the 256 bytes.
		byte[] b = new byte[256];
		NetworkToJavaConverter.intToByteArray(code, b, 4);
		NetworkToJavaConverter.shortTobyteArray((short) locale, b, 8);
		b[11] = (byte) argType;
		for (int i = 0; i < args.length; i++)
			b[16 + i] = (byte) args[i];
		return new MR_EVT_DETAIL(b, 0);
	}

	@Test
	void controllerChangeReachesTheAdapterAndItsObservers() throws Exception
	{
		BlockingQueue<Object> adapterSeen = observe(mr, false), serverSeen = observe(server, false);
		// Without registration the adapter's lists are not refreshed by the change; see the test
		// of locale paths.
		assertTrue(mr.RegistrationCommandForAEN());
		assertTrue(mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).isEmpty());

		importForeign();
		awaitCode(adapterSeen, CONFIG_CHANGED);
		awaitCode(serverSeen, CONFIG_CHANGED);
		// The imported foreign RAID 1 adds one LD and its one array.
		assertEquals(1, mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).size());
		assertEquals(1, mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY).size());
	}

	@Test
	void cleanUpUnregistersTheAdapter() throws Exception
	{
		// Packets rather than codes, so the controller ID can be read from each callback.
		BlockingQueue<Object> callbacks = observe(kernel, true);
		assertTrue(mr.RegistrationCommandForAEN());
		assertTrue(ir.RegistrationCommandForAEN());
		mr.cleanUP((short) 0);

		// Opcode 9 disables the alarm. This change to the MR controller comes after cleanUP and
		// must bring no callback.
		mr.fireOperation(new OperationDetails(9, null));
		// a change on the IR controller: its event comes after any of the MR one
		ir.setSMARTMode(SASAdapter.SMART_MODE_2);
		Object first = callbacks.poll(10, TimeUnit.SECONDS);
		assertNotNull(first, "no event from the IR controller");
		// The callback packet carries the controller ID as an int at offset 4.
		assertEquals(ir.getCtrlID(), NetworkToJavaConverter.byteArrayToInt(((NetworkPacket) first).getDatabuffer(), 4),
			"an event of the cleaned-up adapter's controller");
	}

	@Test
	void eventsTakeTheirLocalesPath() throws Exception
	{
		importForeign(); // not registered: the adapter's lists still hold the old configuration
		BlockingQueue<Object> seen = observe(mr, false), batterySeen = observe(mr.getBBUObject(), false);

		// a disk going online is not a configuration change; an LD event of a configuration code is
		mr.processAllAEN(event(2, 51, 3, 0, 4, 1, 4, 0, 1, 0, 24));
		assertEquals(Arrays.asList(), drain(seen));
		assertTrue(mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).isEmpty());
		// The adapter re-reads its lists only here, so only now does the imported LD appear.
		mr.processAllAEN(event(1, 80, 0));
		assertEquals(Arrays.asList(CONFIG_CHANGED), drain(seen));
		SASLogicalDrive ld = (SASLogicalDrive) mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).get(0);

		// any other LD event goes to that LD only
		BlockingQueue<Object> ldSeen = observe(ld, false);
		// The LD's ID goes in the first argument byte.
		mr.processAllAEN(event(1, 50, 1, ld.getID()));
		// The LD's observers get 0x102001, and the adapter itself gets nothing.
		assertEquals(Arrays.asList(0x102001), drain(ldSeen));
		assertEquals(Arrays.asList(), drain(seen));

		// Each row is locale, code, argType, then the arguments.
		int[][] pdEvents = {
			{ 2, 51, 3, 0, 0, 1, 0, 0, 16, 0, 0 },   // rebuild finished: configuration
			{ 2, 51, 3, 0, 0, 1, 0, 0, 0, 0, 20 },   // a disk became a spare: configuration
			{ 2, 112, 2, 0, 4, 1, 4 },               // an online disk removed: configuration
			{ 4, 166, 0 } };                          // enclosure event 166: configuration
		for (int[] e : pdEvents)
		{
			mr.processAllAEN(event(e[0], e[1], e[2], Arrays.copyOfRange(e, 3, e.length)));
			assertEquals(Arrays.asList(CONFIG_CHANGED), drain(seen), Arrays.toString(e));
		}
		mr.processAllAEN(event(2, 112, 2, 0, 0, 1, 0));   // a free disk removed: the PD list only
		assertEquals(Arrays.asList(PDS_CHANGED), drain(seen));

		// In locale 0x20, code 8 notifies 0x102000, while code 50 notifies nothing.
		mr.processAllAEN(event(0x20, 8, 0));
		assertEquals(Arrays.asList(0x102000), drain(seen));
		mr.processAllAEN(event(0x20, 50, 0));
		assertEquals(Arrays.asList(), drain(seen));
		// Locale 8 reaches the BBU object's observers; only their queue is checked.
		mr.processAllAEN(event(8, 60, 0));
		assertEquals(Arrays.asList(0x102000), drain(batterySeen));
	}
}
