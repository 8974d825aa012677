/*
 * The stand-in (stubs/): one RAID controller of the stand-in storage server. It keeps its state
 * (devices, the configuration that config writes store and clears remove, the foreign
 * configuration until it is imported or cleared, controller and patrol read properties, alarm,
 * CC schedule, MFC defaults, the event sequence) and answers the storage commands of the library
 * (44-byte header: status @0, type @4, opcode @5, controller id @8, reference @20, data length
 * @32, data @44) with replies computed from it. Each change of state queues an event
 * (MR_EVT_DETAIL) that FrameworkStandIn sends to the clients registered for it. Records go out
 * through the project's StoreLib classes where they encode themselves; the others are written
 * at the offsets their parsing constructors read. It simulates; it reproduces no real firmware.
 */
package standin;

import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_SPAN;
import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.LibraryAPI.StoreLib.SL_DCMD_INPUT_T;
import RalviNex.LibraryAPI.StoreLib.SL_SCSI_PASSTHRU_T;
import RalviNex.LibraryAPI.StoreLib.pd_MR_ARRAY;

import Services.NetworkToJavaConverter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ControllerStandIn
{
	static final int HEADER = 44;
	/** The IR library type in the top byte of a controller id. */
	public static final int LIBTYPE_SAS_IR = 0x01000000;

	static final int ST_OK = 0;
	static final int ST_INVALID_COMMAND = 1;
	static final int ST_INVALID_CONTROLLER = 2;
	static final int ST_INVALID_PARAMETER = 3;
	static final int ST_INVALID_STATE = 4;

	/** Disk firmware states. */
	static final short FW_UNCONFIGURED_GOOD = 0;
	static final short FW_UNCONFIGURED_BAD = 1;
	static final short FW_HOT_SPARE = 2;
	static final short FW_ONLINE = 24;

	/** Event locales, and the codes of the stand-in's events. */
	static final int LOCALE_LD = 0x01;
	static final int LOCALE_PD = 0x02;
	static final int LOCALE_CONTROLLER = 0x20;
	static final int LOCALE_CONFIG = 0x40;
	static final int EVT_CONFIG_WRITTEN = 1;
	static final int EVT_CONFIG_CLEARED = 2;
	static final int EVT_FOREIGN_IMPORTED = 3;
	static final int EVT_FOREIGN_CLEARED = 4;
	static final int EVT_PROPERTIES = 7;
	static final int EVT_ALARM = 8;
	static final int EVT_PATROL_READ = 9;
	static final int EVT_PR_PROPERTIES = 10;
	static final int EVT_MFC_DEFAULTS = 11;
	static final int EVT_CC_SCHEDULE = 12;
	static final int EVT_FIRMWARE = 13;
	static final int EVT_LD_CREATED = 50;
	static final int EVT_PD_STATE = 51;

	static final int DCMD_MUX_LIST = 117571840;
	static final int DCMD_CONNECTORS = 117637120;
	static final int DCMD_GET_CC_SCHEDULE = 18088448;
	static final int DCMD_SET_CC_SCHEDULE = 18088704;
	static final int DCMD_GET_PROPERTIES = 16908544;
	static final int DCMD_SET_PROPERTIES = 16908800;
	static final int DCMD_GET_MFC_DEFAULTS = 17695233;
	static final int DCMD_SET_MFC_DEFAULTS = 17695234;

	/** Bits of the controller information: hardware present, RAID levels, adapter operations. */
	private static final int HW_BBU = 1, HW_ALARM = 2, HW_FLASH = 4;
	private static final int OP_PATROL_READ = 1 << 4, OP_ALARM = 1 << 5, OP_BBU = 1 << 7, OP_SPANNING = 1 << 8,
		OP_DEDICATED_SPARES = 1 << 9, OP_FOREIGN_IMPORT = 1 << 11, OP_GLOBAL_SPARES = 1 << 14, OP_ABORT_CC_ON_ERROR = 1 << 23;
	private static final int PR_STOPPED = 0, PR_ACTIVE = 1, PR_NOT_SUPPORTED = 255;

	/** One event, as the framework sends it on. */
	static final class Event
	{
		final int seqNum;
		final int locale;
		final int eventClass;
		final byte[] detail;

		Event(int seqNum, int locale, int eventClass, byte[] detail)
		{
			this.seqNum = seqNum;
			this.locale = locale;
			this.eventClass = eventClass;
			this.detail = detail;
		}
	}

	/** Arrays, logical drives and spares: the controller's configuration, or a foreign one. */
	static final class Configuration
	{
		final List<MR_ARRAY> arrays = new ArrayList<MR_ARRAY>();
		final List<MR_LD_CONFIG> lds = new ArrayList<MR_LD_CONFIG>();
		final List<MR_SPARE> spares = new ArrayList<MR_SPARE>();

		Configuration copy()
		{
			Configuration c = new Configuration();
			c.arrays.addAll(arrays);
			c.lds.addAll(lds);
			c.spares.addAll(spares);
			return c;
		}

		MR_CONFIG_DATA data()
		{
			MR_CONFIG_DATA data = new MR_CONFIG_DATA();
			data.setarray(arrays.toArray(new MR_ARRAY[0]));
			data.setld(lds.toArray(new MR_LD_CONFIG[0]));
			data.setspare(spares.toArray(new MR_SPARE[0]));
			return data;
		}

		boolean isEmpty()
		{
			return arrays.isEmpty() && lds.isEmpty() && spares.isEmpty();
		}

		MR_ARRAY array(short ref)
		{
			for (MR_ARRAY a : arrays)
			{
				if (a.getarrayRef() == ref)
					return a;
			}
			return null;
		}

		MR_LD_CONFIG ld(int targetId)
		{
			for (MR_LD_CONFIG ld : lds)
			{
				if (ld.getproperties().getldRef().gettargetId() == targetId)
					return ld;
			}
			return null;
		}

		MR_SPARE spare(short deviceId)
		{
			for (MR_SPARE s : spares)
			{
				if (s.getref().getdeviceId() == deviceId)
					return s;
			}
			return null;
		}

		boolean inArray(short deviceId)
		{
			for (MR_ARRAY a : arrays)
			{
				for (int i = 0; i < a.getnumDrives(); i++)
				{
					if (a.getpd_MR_ARRAY1()[i].getref().getdeviceId() == deviceId)
						return true;
				}
			}
			return false;
		}

		boolean uses(short deviceId)
		{
			return inArray(deviceId) || spare(deviceId) != null;
		}

		short freeArrayRef()
		{
			short ref = 0;
			while (array(ref) != null)
				ref++;
			return ref;
		}

		int freeTargetId()
		{
			int id = 0;
			while (ld(id) != null)
				id++;
			return id;
		}

		/** Whether two LDs' spans share blocks of an array. */
		boolean overlapping()
		{
			List<long[]> used = new ArrayList<long[]>();
			for (MR_LD_CONFIG ld : lds)
			{
				for (int s = 0; s < ld.getparams().getspanDepth(); s++)
				{
					MR_SPAN span = ld.getspan()[s];
					long start = span.getstartBlock(), end = start + span.getnumBlocks();
					for (long[] u : used)
					{
						if (u[0] == span.getarrayRef() && start < u[2] && u[1] < end)
							return true;
					}
					used.add(new long[] { span.getarrayRef(), start, end });
				}
			}
			return false;
		}
	}

	private final int id;
	private final List<DeviceStandIn> devices = new ArrayList<DeviceStandIn>();
	private String productName;
	private long sasAddress;
	private int busNumber;
	private int memoryMB;
	private int[] pciIds;
	private int hwPresent;
	private int raidLevels;
	private int adapterOperations;
	private int maxArms, maxSpans, maxArrays, maxLDs;
	private int stripeMin, stripeMax;
	private int[] prlSupported;
	private String[] connectors;

	private Configuration config = new Configuration();
	private final List<Configuration> foreign = new ArrayList<Configuration>();
	private final byte[] properties = new byte[64];
	private final byte[] prProperties = new byte[208];
	private final byte[] ccSchedule = new byte[160];
	private final byte[] mfcDefaults = new byte[64];
	private int patrolRead = PR_STOPPED;
	private boolean alarmSilenced;
	private int pendingImageLength;
	private int seqNum;
	private final List<Event> events = new ArrayList<Event>();
	/** The API backward compatibility the controller information reports: a setting for tests. */
	private short apiBkwdCompatibility;

	private ControllerStandIn(int id)
	{
		this.id = id;
		// controller properties, at the offsets MR_CTRL_PROP reads
		NetworkToJavaConverter.shortTobyteArray((short) 1, properties, 0);
		NetworkToJavaConverter.shortTobyteArray((short) 300, properties, 2);
		NetworkToJavaConverter.shortTobyteArray((short) 16, properties, 4);
		NetworkToJavaConverter.shortTobyteArray((short) 50, properties, 6);
		for (int rate = 8; rate <= 12; rate++)
			properties[rate] = 30;
		properties[13] = 4;
		properties[14] = 2;
		properties[15] = 12;
		properties[17] = 1;
		// CC schedule (MR_CC_SCHEDULE_PROPERTIES): disabled, run weekly (execFreq in hours @148)
		NetworkToJavaConverter.intToByteArray(168, ccSchedule, 148);
		// MFC defaults: 64 KB stripe, write back, read ahead, direct IO, SMART mode 6
		mfcDefaults[0] = 7;
		mfcDefaults[1] = 1;
		mfcDefaults[2] = 1;
	}

	/**
	 * The MR controller: six disks of mixed sizes in an enclosure, a CD-ROM, a tape and a
	 * processor in a virtual enclosure, a BBU, an alarm, patrol read, and a foreign RAID 1 on the
	 * two largest disks.
	 */
	static ControllerStandIn newMRController(int id)
	{
		ControllerStandIn c = new ControllerStandIn(id);
		c.productName = "Stand-in RAID controller MR";
		c.sasAddress = 0x5000000000001000L;
		c.busNumber = 2;
		c.memoryMB = 256;
		c.pciIds = new int[] { 0x7E57, 0x0001, 0x7E57, 0x0101 };
		c.hwPresent = HW_BBU | HW_ALARM | HW_FLASH;
		c.raidLevels = 1 | 1 << 1 | 1 << 2 | 1 << 4 | 1 << 5 | 1 << 6 | 1 << 7;
		c.adapterOperations = 0xF | OP_PATROL_READ | OP_ALARM | OP_BBU | OP_SPANNING | OP_DEDICATED_SPARES
			| OP_FOREIGN_IMPORT | OP_GLOBAL_SPARES | OP_ABORT_CC_ON_ERROR;
		c.maxArms = 32;
		c.maxSpans = 8;
		c.maxArrays = 64;
		c.maxLDs = 64;
		c.stripeMin = 3;
		c.stripeMax = 11;
		c.prlSupported = new int[] { 0, 1, 5, 6 };
		c.connectors = new String[] { "Port 0-3", "Port 4-7" };
		c.properties[18] = 1;

		long address = c.sasAddress + 0x100;
		c.devices.add(new DeviceStandIn(32, DeviceStandIn.ENCLOSURE, 32, 1, 0, 0, "ENCLOSURE 8 SLOT", address, 0, -1, false));
		int[] sizesInGB = { 73, 73, 146, 146, 300, 300 };
		for (int slot = 0; slot < sizesInGB.length; slot++)
		{
			c.devices.add(new DeviceStandIn(slot, DeviceStandIn.DISK, 32, 1, slot, sizesInGB[slot] * DeviceStandIn.BLOCKS_PER_GB,
				"DISK " + sizesInGB[slot] + "GB", address + 1 + slot, 0, -1, false));
		}
		c.devices.add(new DeviceStandIn(33, DeviceStandIn.VIRTUAL_ENCLOSURE, 33, 2, 0, 0, "VIRTUAL ENCLOSURE", 0, 0, -1, false));
		c.devices.add(new DeviceStandIn(6, DeviceStandIn.CDROM, 33, 2, 0, 0, "CD-ROM", address + 16, 4, -1, false));
		c.devices.add(new DeviceStandIn(7, DeviceStandIn.TAPE, 33, 2, 1, 0, "TAPE", address + 17, 5, -1, false));
		c.devices.add(new DeviceStandIn(8, DeviceStandIn.PROCESSOR, 33, 2, 2, 0, "PROCESSOR", address + 18, 6, -1, false));

		// another controller's RAID 1 on disks 4 and 5, with one LD
		Configuration f = new Configuration();
		long size = Math.min(c.device((short) 4).coercedBlocks(), c.device((short) 5).coercedBlocks());
		f.arrays.add(new MR_ARRAY((short) 0, (char) 2, new pd_MR_ARRAY[] { c.slot(c.device((short) 4)), c.slot(c.device((short) 5)) }, size));
		MR_LD_CONFIG ld = new MR_LD_CONFIG();
		byte[] name = "Foreign RAID 1".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(name, 0, ld.getproperties().getname(), 0, name.length);
		ld.getparams().setPRL((char) 1);
		ld.getparams().setstripeSize((char) 7);
		ld.getparams().setnumDrives((char) 2);
		ld.getparams().setspanDepth((char) 1);
		ld.getparams().setstate((char) 3);
		ld.getspan()[0].setnumBlocks(size);
		f.lds.add(ld);
		c.foreign.add(f);
		return c;
	}

	/** The IR controller's disk sizes in GB, a setting read when a stand-in is made (tests set larger ones). */
	public static int[] irDiskSizesInGB = { 73, 146, 146 };

	/** The IR controller: three disks seen by the host, the first of them holding a boot partition. */
	static ControllerStandIn newIRController(int id)
	{
		ControllerStandIn c = new ControllerStandIn(id);
		c.productName = "Stand-in RAID controller IR";
		c.sasAddress = 0x5000000000002000L;
		c.busNumber = 3;
		c.pciIds = new int[] { 0x7E57, 0x0002, 0x7E57, 0x0102 };
		c.hwPresent = HW_FLASH;
		c.raidLevels = 1 | 1 << 1 | 1 << 3;
		c.adapterOperations = 0x1 | OP_GLOBAL_SPARES;
		c.maxArms = 8;
		c.maxSpans = 1;
		c.maxArrays = 2;
		c.maxLDs = 2;
		c.stripeMin = 7;
		c.stripeMax = 7;
		c.prlSupported = new int[] { 0, 1 };
		c.connectors = new String[] { "Port 0-3" };
		c.patrolRead = PR_NOT_SUPPORTED;

		int[] sizesInGB = irDiskSizesInGB;
		for (int phy = 0; phy < sizesInGB.length; phy++)
		{
			c.devices.add(new DeviceStandIn(phy, DeviceStandIn.DISK, DeviceStandIn.NO_ENCLOSURE, 0, phy, sizesInGB[phy] * DeviceStandIn.BLOCKS_PER_GB,
				"DISK " + sizesInGB[phy] + "GB", c.sasAddress + 0x101 + phy, phy, phy, phy == 0));
		}
		return c;
	}

	public int getId()
	{
		return id;
	}

	public synchronized void setApiBkwdCompatibility(short value)
	{
		apiBkwdCompatibility = value;
	}

	/** Takes the events queued since the last call. */
	synchronized List<Event> takeEvents()
	{
		List<Event> taken = new ArrayList<Event>(events);
		events.clear();
		return taken;
	}

	/** Answers one storage command: the reply is the command's buffer with status and payload. */
	synchronized byte[] process(byte[] command)
	{
		byte[] r = command.clone();
		int status;
		int op = r[5] & 0xFF;
		switch (r[4])
		{
			case 1:
				status = controllerCommand(op, r);
				break;
			case 2:
				status = deviceCommand(op, r);
				break;
			case 4:
				status = configCommand(op, r);
				break;
			case 6:
				status = op == 3 ? dcmd(r) : op == 0 ? scsi(r) : ST_INVALID_COMMAND;
				break;
			case 7:
				status = op == 0 ? put(r, HEADER, intBytes(seqNum)) : ST_INVALID_COMMAND;
				break;
			case 8:
				status = op == 1 ? enclosureStatus(r) : ST_INVALID_COMMAND;
				break;
			default:
				status = ST_INVALID_COMMAND;
		}
		NetworkToJavaConverter.intToByteArray(status, r, 0);
		return r;
	}

	// ----------------------------------------------------------------- command types

	private int controllerCommand(int op, byte[] r)
	{
		switch (op)
		{
			case 0:
				return put(r, HEADER, controllerInfo());
			case 1:
				return put(r, HEADER, properties.clone());
			case 2:
				return setProperties(payload(r, HEADER, properties.length));
			case 3:
				return firmwareDownload(dataLength(r));
			case 4:
				return put(r, HEADER, pdList());
			case 5:
				return put(r, HEADER, enclosureList());
			case 6:
				return put(r, HEADER, topology());
			case 8:
			case 9:
				return setAlarm(op == 8);
			case 10:
				return silenceAlarm();
			case 11:
				return put(r, HEADER, pciInfo());
			case 12:
			case 21:
				return put(r, HEADER, driveDistribution());
			case 14:
				return put(r, HEADER, intBytes(patrolRead));
			case 15:
				return patrolRead == PR_NOT_SUPPORTED ? ST_INVALID_COMMAND : put(r, HEADER, prProperties.clone());
			case 16:
				return setPatrolReadProperties(payload(r, HEADER, prProperties.length));
			case 17:
			case 18:
				return patrolRead(op == 17);
			default:
				// 7 (alarm test) among them: the stand-in's alarm has no test
				return ST_INVALID_COMMAND;
		}
	}

	/** 2/0 PD information, 2/1 partition information; the device id is the reference's short. */
	private int deviceCommand(int op, byte[] r)
	{
		DeviceStandIn d = device(NetworkToJavaConverter.byteArrayToShort(r, 20));
		if (d == null)
			return ST_INVALID_PARAMETER;
		if (op == 0)
			return put(r, HEADER, d.info(fwState(d)));
		if (op != 1)
			return ST_INVALID_COMMAND;
		if (d.osDriveNumber < 0 || d.osDriveNumber != NetworkToJavaConverter.byteArrayToInt(r, 24))
			return ST_INVALID_PARAMETER;
		// SL_PARTITION_INFO_T: count, then 12-byte partitions (boot indicator first)
		byte[] partitions = new byte[4 + 4 * 12];
		if (d.bootable)
		{
			NetworkToJavaConverter.intToByteArray(1, partitions, 0);
			partitions[4] = 1;
		}
		return put(r, HEADER, partitions);
	}

	private int configCommand(int op, byte[] r)
	{
		int index = NetworkToJavaConverter.byteArrayToUnsignedShort(r, 20);
		Configuration f = index < foreign.size() ? foreign.get(index) : null;
		switch (op)
		{
			case 0:
				return put(r, HEADER, config.data().getByteArray());
			case 1:
				if (r.length < HEADER + MR_CONFIG_DATA.HEADER_SIZE)
					return ST_INVALID_PARAMETER;
				return apply(merge(config, new MR_CONFIG_DATA(r, HEADER), null), null, EVT_CONFIG_WRITTEN);
			case 2:
				return apply(new Configuration(), null, EVT_CONFIG_CLEARED);
			case 3:
				return put(r, HEADER, foreignGuids());
			case 4:
				return f == null ? ST_INVALID_PARAMETER : put(r, HEADER, f.data().getByteArray());
			case 5:
			{
				Configuration merged = f == null ? null : merge(config, f.data(), f);
				return merged == null ? ST_INVALID_PARAMETER : put(r, HEADER, merged.data().getByteArray());
			}
			case 6:
				// the data is the previewed configuration; the import is that same merge
				return f == null ? ST_INVALID_PARAMETER : apply(merge(config, f.data(), f), Arrays.asList(f), EVT_FOREIGN_IMPORTED);
			case 7:
				if (index == 0xFF && !foreign.isEmpty())
					return apply(config, new ArrayList<Configuration>(foreign), EVT_FOREIGN_CLEARED);
				return f == null ? ST_INVALID_PARAMETER : apply(config, Arrays.asList(f), EVT_FOREIGN_CLEARED);
			case 9:
				return put(r, HEADER, intBytes(allowedConfigOperations()));
			default:
				return ST_INVALID_COMMAND;
		}
	}

	/** 6/3: the 32-byte block (opcode @0, flags @4, payload length @8) then the payload. */
	private int dcmd(byte[] r)
	{
		if (r.length < HEADER + SL_DCMD_INPUT_T.BLOCK_SIZE)
			return ST_INVALID_PARAMETER;
		int payload = HEADER + SL_DCMD_INPUT_T.BLOCK_SIZE;
		int length = Math.max(0, Math.min(NetworkToJavaConverter.byteArrayToInt(r, HEADER + 8), r.length - payload));
		byte[] data = Arrays.copyOfRange(r, payload, payload + length);
		switch (NetworkToJavaConverter.byteArrayToInt(r, HEADER))
		{
			case DCMD_MUX_LIST:
			{
				byte[] mux = new byte[5];
				mux[0] = (byte) connectors.length;
				return put(r, payload, mux);
			}
			case DCMD_CONNECTORS:
				return put(r, payload, connectorList());
			case DCMD_GET_CC_SCHEDULE:
				return put(r, payload, ccSchedule.clone());
			case DCMD_SET_CC_SCHEDULE:
				return store(data, ccSchedule, EVT_CC_SCHEDULE);
			case DCMD_GET_PROPERTIES:
				return put(r, payload, properties.clone());
			case DCMD_SET_PROPERTIES:
				return setProperties(data.length < properties.length ? null : data);
			case DCMD_GET_MFC_DEFAULTS:
				return put(r, payload, mfcDefaults.clone());
			case DCMD_SET_MFC_DEFAULTS:
				return store(data, mfcDefaults, EVT_MFC_DEFAULTS);
			default:
				return ST_INVALID_COMMAND;
		}
	}

	/**
	 * 6/0: INQUIRY to a device answers its inquiry data; any other CDB gives a check condition
	 * (SCSI status 2, fixed sense data: illegal request, invalid command operation code).
	 */
	private int scsi(byte[] r)
	{
		if (r.length < HEADER + SL_SCSI_PASSTHRU_T.HEADER_SIZE)
			return ST_INVALID_PARAMETER;
		SL_SCSI_PASSTHRU_T request = new SL_SCSI_PASSTHRU_T(r, HEADER);
		DeviceStandIn d = device(request.gettargetId());
		if (d == null || d.scsiType == DeviceStandIn.ENCLOSURE || d.scsiType == DeviceStandIn.VIRTUAL_ENCLOSURE)
			return ST_INVALID_PARAMETER;
		byte[] cdb = Arrays.copyOfRange(r, HEADER + 4, HEADER + 20);
		// Only INQUIRY is answered in this stub. A real SCSI target also answers the other
		// commands every device must support, such as TEST UNIT READY and REQUEST SENSE. Here
		// those get the check condition below.
		if (r[HEADER + 3] > 0 && cdb[0] == 0x12)
		{
			r[HEADER + 2] = 0;
			byte[] inquiry = d.inquiry();
			System.arraycopy(inquiry, 0, r, HEADER + SL_SCSI_PASSTHRU_T.HEADER_SIZE, Math.min(inquiry.length, request.getpData().length));
		}
		else
		{
			r[HEADER + 2] = 2;
			r[HEADER + 24] = 0x70;
			r[HEADER + 24 + 2] = 0x05;
			r[HEADER + 24 + 7] = 10;
			r[HEADER + 24 + 12] = 0x20;
		}
		return ST_OK;
	}

	/** 8/1: SL_ENCL_STATUS_T of a real enclosure: seven counts, then 8-byte records. */
	private int enclosureStatus(byte[] r)
	{
		DeviceStandIn e = device(NetworkToJavaConverter.byteArrayToShort(r, 20));
		if (e == null || e.scsiType != DeviceStandIn.ENCLOSURE)
			return ST_INVALID_PARAMETER;
		int[] counts = enclosureCounts(e);
		int records = 0;
		for (int i = 1; i < counts.length; i++)
			records += counts[i];
		byte[] b = new byte[28 + 8 * records];
		NetworkToJavaConverter.intToByteArray(b.length, b, 0);
		for (int i = 1; i < counts.length; i++)
			NetworkToJavaConverter.intToByteArray(counts[i], b, 4 * i);
		// a slot record holds the device in the slot (0xFFFF: empty); the others report "ok"
		for (int slot = 0; slot < counts[1]; slot++)
		{
			DeviceStandIn d = inSlot(e, slot);
			NetworkToJavaConverter.shortTobyteArray(d == null ? DeviceStandIn.NO_ENCLOSURE : d.deviceId, b, 28 + 8 * slot);
			b[28 + 8 * slot + 2] = (byte) (d == null ? 0 : 1);
		}
		for (int i = counts[1]; i < records; i++)
			b[28 + 8 * i + 2] = 1;
		return put(r, HEADER, b);
	}

	// ----------------------------------------------------------------- changes of state

	private int setProperties(byte[] sent)
	{
		if (sent == null)
			return ST_INVALID_PARAMETER;
		short next = (short) (NetworkToJavaConverter.byteArrayToShort(properties, 0) + 1);
		System.arraycopy(sent, 0, properties, 0, properties.length);
		NetworkToJavaConverter.shortTobyteArray(next, properties, 0);
		event(LOCALE_CONTROLLER, EVT_PROPERTIES, 0, null);
		return ST_OK;
	}

	private int setAlarm(boolean enable)
	{
		if ((hwPresent & HW_ALARM) == 0)
			return ST_INVALID_COMMAND;
		properties[18] = (byte) (enable ? 1 : 0);
		NetworkToJavaConverter.shortTobyteArray((short) (NetworkToJavaConverter.byteArrayToShort(properties, 0) + 1), properties, 0);
		alarmSilenced = false;
		event(LOCALE_CONTROLLER, EVT_ALARM, 0, null);
		return ST_OK;
	}

	private int silenceAlarm()
	{
		if ((hwPresent & HW_ALARM) == 0)
			return ST_INVALID_COMMAND;
		if (!alarmSilenced)
		{
			alarmSilenced = true;
			event(LOCALE_CONTROLLER, EVT_ALARM, 0, null);
		}
		return ST_OK;
	}

	private int patrolRead(boolean start)
	{
		if (patrolRead == PR_NOT_SUPPORTED)
			return ST_INVALID_COMMAND;
		if ((patrolRead == PR_ACTIVE) == start)
			return ST_INVALID_STATE;
		// The state flips at once and no disk is read. A real patrol read scans the disks and ends
		// by itself when done; here it stays active until a stop command arrives.
		patrolRead = start ? PR_ACTIVE : PR_STOPPED;
		event(LOCALE_CONTROLLER, EVT_PATROL_READ, 0, null);
		return ST_OK;
	}

	private int setPatrolReadProperties(byte[] sent)
	{
		if (patrolRead == PR_NOT_SUPPORTED)
			return ST_INVALID_COMMAND;
		return store(sent, prProperties, EVT_PR_PROPERTIES);
	}

	private int firmwareDownload(int length)
	{
		if ((hwPresent & HW_FLASH) == 0)
			return ST_INVALID_COMMAND;
		if (length <= 0)
			return ST_INVALID_PARAMETER;
		// Only the image's length is kept and nothing is flashed, unlike a real controller, which
		// writes the downloaded firmware. So the version text in the controller information never
		// changes.
		pendingImageLength = length;
		event(LOCALE_CONTROLLER, EVT_FIRMWARE, 0, null);
		return ST_OK;
	}

	/** Keeps a record sent whole (CC schedule, MFC defaults, PR properties) and tells of it. */
	private int store(byte[] sent, byte[] kept, int code)
	{
		if (sent == null || sent.length < kept.length)
			return ST_INVALID_PARAMETER;
		System.arraycopy(sent, 0, kept, 0, kept.length);
		event(LOCALE_CONTROLLER, code, 0, null);
		return ST_OK;
	}

	/**
	 * The configuration after adding "in" to "base" (a config write, or with "imported" the import
	 * of that foreign configuration), or null when the controller refuses it. An array whose
	 * reference and disks exist already is that array; a new array takes free disks (for an
	 * import: the foreign ones) and keeps its reference unless that is taken. LDs are added with
	 * their spans on those arrays; a spare replaces the entry of the same disk.
	 */
	private Configuration merge(Configuration base, MR_CONFIG_DATA in, Configuration imported)
	{
		Configuration out = base.copy();
		Map<Short, Short> refs = new HashMap<Short, Short>();
		for (MR_ARRAY a : in.getarray())
		{
			MR_ARRAY old = out.array(a.getarrayRef());
			if (old != null && imported == null && sameDisks(old, a))
			{
				refs.put(a.getarrayRef(), a.getarrayRef());
				continue;
			}
			int n = a.getnumDrives();
			if (n < 1 || n > maxArms || n > a.getpd_MR_ARRAY1().length)
				return null;
			pd_MR_ARRAY[] slots = new pd_MR_ARRAY[n];
			Set<Short> disks = new HashSet<Short>();
			long smallest = Long.MAX_VALUE;
			for (int i = 0; i < n; i++)
			{
				DeviceStandIn d = device(a.getpd_MR_ARRAY1()[i].getref().getdeviceId());
				if (d == null || !d.isDisk() || !disks.add(d.deviceId) || out.uses(d.deviceId)
					|| (imported == null ? fwState(d) != FW_UNCONFIGURED_GOOD : !imported.uses(d.deviceId)))
					return null;
				smallest = Math.min(smallest, d.coercedBlocks());
				slots[i] = slot(d);
			}
			if (a.getsize() <= 0 || a.getsize() > smallest)
				return null;
			short ref = old == null ? a.getarrayRef() : out.freeArrayRef();
			if (ref < 0 || ref >= maxArrays)
				return null;
			refs.put(a.getarrayRef(), ref);
			out.arrays.add(new MR_ARRAY(ref, (char) n, slots, a.getsize()));
		}
		for (MR_LD_CONFIG sent : in.getld())
		{
			MR_LD_CONFIG ld = new MR_LD_CONFIG(sent.getByteArray(), 0);
			int target = ld.getproperties().getldRef().gettargetId();
			if (out.ld(target) != null)
			{
				if (imported == null)
					return null;
				target = out.freeTargetId();
				ld.getproperties().getldRef().settargetId((char) target);
			}
			int depth = ld.getparams().getspanDepth();
			if (target >= maxLDs || depth < 1 || depth > maxSpans || !supportsPRL(ld.getparams().getPRL()))
				return null;
			for (int s = 0; s < depth; s++)
			{
				MR_SPAN span = ld.getspan()[s];
				Short ref = refs.get(span.getarrayRef());
				MR_ARRAY a = out.array(ref == null ? span.getarrayRef() : ref.shortValue());
				if (a == null || span.getstartBlock() < 0 || span.getnumBlocks() <= 0
					|| span.getstartBlock() + span.getnumBlocks() > a.getsize())
					return null;
				span.setarrayRef(a.getarrayRef());
			}
			out.lds.add(ld);
		}
		if (out.overlapping())
			return null;
		for (MR_SPARE sent : in.getspare())
		{
			MR_SPARE spare = new MR_SPARE(sent.getByteArray(), 0);
			DeviceStandIn d = device(spare.getref().getdeviceId());
			MR_SPARE old = d == null ? null : out.spare(d.deviceId);
			if (d == null || !d.isDisk() || (old == null && (out.uses(d.deviceId) || fwState(d) != FW_UNCONFIGURED_GOOD))
				|| spare.getarrayCount() < 0 || spare.getarrayCount() > MR_SPARE.MAX_ARRAYS)
				return null;
			for (int k = 0; k < spare.getarrayCount(); k++)
			{
				Short ref = refs.get(spare.getarrayRef()[k]);
				short arrayRef = ref == null ? spare.getarrayRef()[k] : ref.shortValue();
				if (out.array(arrayRef) == null)
					return null;
				spare.getarrayRef()[k] = arrayRef;
			}
			out.spares.remove(old);
			out.spares.add(spare);
		}
		return out;
	}

	/**
	 * Makes "next" the configuration and drops the foreign configurations "gone"; then queues a
	 * config event, a PD event for each disk whose state changed and an LD event for each new LD.
	 */
	private int apply(Configuration next, List<Configuration> gone, int code)
	{
		if (next == null)
			return ST_INVALID_PARAMETER;
		short[] before = new short[devices.size()];
		for (int i = 0; i < before.length; i++)
			before[i] = fwState(devices.get(i));
		Configuration previous = config;
		config = next;
		if (gone != null)
			foreign.removeAll(gone);

		event(LOCALE_CONFIG, code, 0, null);
		for (int i = 0; i < before.length; i++)
		{
			DeviceStandIn d = devices.get(i);
			short now = fwState(d);
			if (now == before[i])
				continue;
			d.seqNum++;
			byte[] args = new byte[8];
			NetworkToJavaConverter.shortTobyteArray(d.deviceId, args, 0);
			args[2] = (byte) d.enclIndex;
			args[3] = (byte) d.slot;
			NetworkToJavaConverter.shortTobyteArray(before[i], args, 4);
			NetworkToJavaConverter.shortTobyteArray(now, args, 6);
			event(LOCALE_PD, EVT_PD_STATE, 3, args);
		}
		for (MR_LD_CONFIG ld : config.lds)
		{
			int target = ld.getproperties().getldRef().gettargetId();
			if (!previous.lds.contains(ld))
				event(LOCALE_LD, EVT_LD_CREATED, 1, new byte[] { (byte) target });
		}
		return ST_OK;
	}

	private void event(int locale, int code, int argType, byte[] args)
	{
		byte[] detail = new byte[256];
		NetworkToJavaConverter.intToByteArray(++seqNum, detail, 0);
		NetworkToJavaConverter.intToByteArray(code, detail, 4);
		NetworkToJavaConverter.shortTobyteArray((short) locale, detail, 8);
		detail[11] = (byte) argType;
		if (args != null)
			System.arraycopy(args, 0, detail, 16, args.length);
		events.add(new Event(seqNum, locale, 0, detail));
	}

	// ----------------------------------------------------------------- records from the state

	/** MR_CTRL_INFO (2048), at the offsets its constructor reads. */
	private byte[] controllerInfo()
	{
		byte[] b = new byte[2048];
		for (int i = 0; i < 4; i++)
			NetworkToJavaConverter.shortTobyteArray((short) pciIds[i], b, 2 * i);
		// device interface @104: SAS 3G, eight ports and their addresses
		b[104] = 0x2;
		b[111] = 8;
		for (int port = 0; port < 8; port++)
			NetworkToJavaConverter.LongToByteArray(sasAddress + port, b, 112 + 8 * port);
		NetworkToJavaConverter.intToByteArray(pendingImageLength > 0 ? 1 : 0, b, 760);
		b[1340] = (byte) maxArms;
		b[1341] = (byte) maxSpans;
		b[1342] = (byte) maxArrays;
		b[1343] = (byte) maxLDs;
		text(productName, b, 1344, 80);
		text("SI" + Integer.toHexString(id | 0x10000000).toUpperCase(), b, 1424, 32);
		NetworkToJavaConverter.intToByteArray(hwPresent, b, 1456);
		NetworkToJavaConverter.intToByteArray((int) (System.currentTimeMillis() / 1000), b, 1460);
		NetworkToJavaConverter.shortTobyteArray((short) 256, b, 1464);
		NetworkToJavaConverter.shortTobyteArray((short) 64, b, 1466);
		NetworkToJavaConverter.intToByteArray(1, b, 1468);
		NetworkToJavaConverter.shortTobyteArray((short) config.lds.size(), b, 1472);
		int disks = 0;
		for (DeviceStandIn d : devices)
			disks += d.isDisk() ? 1 : 0;
		NetworkToJavaConverter.shortTobyteArray((short) devices.size(), b, 1478);
		NetworkToJavaConverter.shortTobyteArray((short) disks, b, 1480);
		NetworkToJavaConverter.shortTobyteArray((short) 32, b, 1486);
		NetworkToJavaConverter.shortTobyteArray((short) memoryMB, b, 1488);
		NetworkToJavaConverter.shortTobyteArray((short) 4, b, 1490);
		NetworkToJavaConverter.intToByteArray(raidLevels, b, 1500);
		NetworkToJavaConverter.intToByteArray(adapterOperations, b, 1504);
		b[1512] = (byte) stripeMin;
		b[1513] = (byte) stripeMax;
		// API version 2, compatible both ways
		NetworkToJavaConverter.shortTobyteArray((short) 2, b, 1530);
		NetworkToJavaConverter.shortTobyteArray(apiBkwdCompatibility, b, 1534);
		System.arraycopy(properties, 0, b, 1536, properties.length);
		text("1.0.0 stand-in", b, 1600, 96);
		for (int port = 0; port < 8; port++)
			NetworkToJavaConverter.LongToByteArray(sasAddress + port, b, 1696 + 8 * port);
		return b;
	}

	/** MR_DRV_PCI_INFORMATION (112): bus @0, device @4, function @5, interrupt @6. */
	private byte[] pciInfo()
	{
		byte[] b = new byte[112];
		NetworkToJavaConverter.intToByteArray(busNumber, b, 0);
		b[6] = (byte) (16 + busNumber);
		return b;
	}

	/** PD list: its size @0, the count @4, then one MR_PD_ADDRESS each from @8. */
	private byte[] pdList()
	{
		byte[] b = new byte[8 + DeviceStandIn.PD_ADDRESS_LENGTH * devices.size()];
		NetworkToJavaConverter.intToByteArray(b.length, b, 0);
		NetworkToJavaConverter.intToByteArray(devices.size(), b, 4);
		for (int i = 0; i < devices.size(); i++)
			System.arraycopy(devices.get(i).address(), 0, b, 8 + DeviceStandIn.PD_ADDRESS_LENGTH * i, DeviceStandIn.PD_ADDRESS_LENGTH);
		return b;
	}

	/** MR_ENCL_LIST: the count, then 146-byte MR_ENCL_INFO entries (device ids of the slots @16). */
	private byte[] enclosureList()
	{
		List<DeviceStandIn> enclosures = new ArrayList<DeviceStandIn>();
		for (DeviceStandIn d : devices)
		{
			if (d.scsiType == DeviceStandIn.ENCLOSURE || d.scsiType == DeviceStandIn.VIRTUAL_ENCLOSURE)
				enclosures.add(d);
		}
		byte[] b = new byte[4 + 146 * enclosures.size()];
		NetworkToJavaConverter.intToByteArray(enclosures.size(), b, 0);
		for (int i = 0; i < enclosures.size(); i++)
		{
			DeviceStandIn e = enclosures.get(i);
			int at = 4 + 146 * i;
			int[] counts = enclosureCounts(e);
			NetworkToJavaConverter.shortTobyteArray(e.deviceId, b, at);
			b[at + 2] = (byte) e.enclIndex;
			for (int c = 1; c < counts.length; c++)
				b[at + 2 + c] = (byte) counts[c];
			b[at + 12] = (byte) i;
			int pdCount = 0;
			for (DeviceStandIn d : devices)
			{
				if (d != e && d.enclDeviceId == e.deviceId)
					NetworkToJavaConverter.shortTobyteArray(d.deviceId, b, at + 16 + 2 * pdCount++);
			}
			b[at + 15] = (byte) pdCount;
		}
		return b;
	}

	/** { -, slots, power supplies, fans, temperature sensors, alarms, SIMs } of an enclosure. */
	private int[] enclosureCounts(DeviceStandIn e)
	{
		if (e.scsiType == DeviceStandIn.ENCLOSURE)
			return new int[] { 0, 8, 2, 3, 1, 1, 1 };
		int slots = 0;
		for (DeviceStandIn d : devices)
			slots += d != e && d.enclDeviceId == e.deviceId ? 1 : 0;
		return new int[] { 0, slots, 0, 0, 0, 0, 0 };
	}

	private DeviceStandIn inSlot(DeviceStandIn enclosure, int slot)
	{
		for (DeviceStandIn d : devices)
		{
			if (d != enclosure && d.enclDeviceId == enclosure.deviceId && d.slot == slot)
				return d;
		}
		return null;
	}

	/**
	 * SL_TOPOLOGY_HEAD_NODE_T: the controller's 16 phys (8 bytes each from @8), then the nodes
	 * they lead to, at offsets from the head: an expander (the enclosure's) on phys 0-3 with the
	 * enclosure's disks, and the devices attached directly on their own phys.
	 */
	private byte[] topology()
	{
		List<DeviceStandIn> behindExpander = new ArrayList<DeviceStandIn>();
		List<DeviceStandIn> direct = new ArrayList<DeviceStandIn>();
		DeviceStandIn enclosure = null;
		for (DeviceStandIn d : devices)
		{
			if (d.scsiType == DeviceStandIn.ENCLOSURE)
				enclosure = d;
			else if (d.scsiType != DeviceStandIn.VIRTUAL_ENCLOSURE)
				(enclosure != null && d.enclDeviceId == enclosure.deviceId ? behindExpander : direct).add(d);
		}
		byte[] t = new byte[16384];
		t[0] = 1;
		t[7] = 8;
		int next = 8 + 16 * 8;
		if (enclosure != null)
		{
			int expander = next;
			int phys = 4 + behindExpander.size();
			next += 16 + 8 * phys;
			t[expander] = 2;
			t[expander + 1] = (byte) phys;
			NetworkToJavaConverter.intToByteArray(1 << 6, t, expander + 4);
			NetworkToJavaConverter.LongToByteArray(enclosure.sasAddress, t, expander + 8);
			for (int phy = 0; phy < 4; phy++)
			{
				t[8 + 8 * phy] = (byte) phy;
				t[9 + 8 * phy] = 2;
				NetworkToJavaConverter.shortTobyteArray((short) expander, t, 10 + 8 * phy);
				t[expander + 16 + 8 * phy] = 1;
				t[expander + 17 + 8 * phy] = (byte) phy;
			}
			for (int i = 0; i < behindExpander.size(); i++)
			{
				int at = expander + 16 + 8 * (4 + i);
				t[at] = 4;
				NetworkToJavaConverter.shortTobyteArray((short) next, t, at + 4);
				next = endDevice(t, next, behindExpander.get(i));
			}
		}
		for (DeviceStandIn d : direct)
		{
			t[9 + 8 * d.port] = 4;
			NetworkToJavaConverter.shortTobyteArray((short) next, t, 10 + 8 * d.port);
			next = endDevice(t, next, d);
		}
		NetworkToJavaConverter.shortTobyteArray((short) next, t, 2);
		return Arrays.copyOf(t, next);
	}

	/** SL_TOPOLOGY_END_DEVICE_NODE_T (44): type 4, one phy, device id, SSP target, its address. */
	private static int endDevice(byte[] t, int at, DeviceStandIn d)
	{
		t[at] = 4;
		t[at + 1] = 1;
		NetworkToJavaConverter.shortTobyteArray(d.deviceId, t, at + 2);
		NetworkToJavaConverter.intToByteArray(1 << 4, t, at + 4);
		NetworkToJavaConverter.LongToByteArray(d.sasAddress, t, at + 12);
		return at + 44;
	}

	/** MR_SAS_CONNECTORS (168): count, then 20-byte entries from @8 (mux index @3, name @4). */
	private byte[] connectorList()
	{
		byte[] b = new byte[168];
		NetworkToJavaConverter.intToByteArray(connectors.length, b, 0);
		for (int i = 0; i < connectors.length; i++)
		{
			b[8 + 20 * i + 3] = (byte) i;
			text(connectors[i], b, 8 + 20 * i + 4, 16);
		}
		return b;
	}

	/**
	 * SL_DRIVE_DISTRIBUTION_T: the disks the host's operating system sees (those of the IR
	 * controller that are in no volume), each with its OS drive number.
	 */
	private byte[] driveDistribution()
	{
		List<DeviceStandIn> mapped = new ArrayList<DeviceStandIn>();
		for (DeviceStandIn d : devices)
		{
			if (d.osDriveNumber >= 0 && !config.uses(d.deviceId))
				mapped.add(d);
		}
		byte[] b = new byte[4 + 8 * mapped.size()];
		NetworkToJavaConverter.intToByteArray(mapped.size(), b, 0);
		for (int i = 0; i < mapped.size(); i++)
		{
			NetworkToJavaConverter.shortTobyteArray(mapped.get(i).deviceId, b, 4 + 8 * i);
			NetworkToJavaConverter.intToByteArray(mapped.get(i).osDriveNumber, b, 8 + 8 * i);
		}
		return b;
	}

	/** MR_FOREIGN_CFG_GUIDS: the count, then a 16-byte GUID for each foreign configuration. */
	private byte[] foreignGuids()
	{
		byte[] b = new byte[4 + 16 * foreign.size()];
		NetworkToJavaConverter.intToByteArray(foreign.size(), b, 0);
		for (int i = 0; i < foreign.size(); i++)
		{
			MR_ARRAY first = foreign.get(i).arrays.get(0);
			NetworkToJavaConverter.LongToByteArray(device(first.getpd_MR_ARRAY1()[0].getref().getdeviceId()).sasAddress, b, 4 + 16 * i);
			NetworkToJavaConverter.intToByteArray(i, b, 16 + 16 * i);
		}
		return b;
	}

	/** Bits: 1 read, 2 add (a free disk and room for an LD), 4 clear, 8 foreign configuration. */
	private int allowedConfigOperations()
	{
		boolean freeDisk = false;
		for (DeviceStandIn d : devices)
			freeDisk |= d.isDisk() && fwState(d) == FW_UNCONFIGURED_GOOD;
		return 1 | (freeDisk && config.lds.size() < maxLDs ? 2 : 0) | (config.isEmpty() ? 0 : 4) | (foreign.isEmpty() ? 0 : 8);
	}

	// ----------------------------------------------------------------- helpers

	/** A disk's state follows from the configurations: online, hot spare, foreign (bad) or free. */
	short fwState(DeviceStandIn d)
	{
		if (!d.isDisk())
			return FW_UNCONFIGURED_GOOD;
		if (config.inArray(d.deviceId))
			return FW_ONLINE;
		if (config.spare(d.deviceId) != null)
			return FW_HOT_SPARE;
		for (Configuration f : foreign)
		{
			if (f.uses(d.deviceId))
				return FW_UNCONFIGURED_BAD;
		}
		return FW_UNCONFIGURED_GOOD;
	}

	DeviceStandIn device(short deviceId)
	{
		for (DeviceStandIn d : devices)
		{
			if (d.deviceId == deviceId)
				return d;
		}
		return null;
	}

	/** An array's drive slot for a disk, online. */
	private pd_MR_ARRAY slot(DeviceStandIn d)
	{
		byte[] b = new byte[pd_MR_ARRAY.SIZE];
		NetworkToJavaConverter.shortTobyteArray(d.deviceId, b, 0);
		NetworkToJavaConverter.shortTobyteArray(d.seqNum, b, 2);
		NetworkToJavaConverter.shortTobyteArray(FW_ONLINE, b, 4);
		return new pd_MR_ARRAY(b, 0);
	}

	private static boolean sameDisks(MR_ARRAY a, MR_ARRAY b)
	{
		if (a.getnumDrives() != b.getnumDrives())
			return false;
		for (int i = 0; i < a.getnumDrives(); i++)
		{
			if (a.getpd_MR_ARRAY1()[i].getref().getdeviceId() != b.getpd_MR_ARRAY1()[i].getref().getdeviceId())
				return false;
		}
		return true;
	}

	private boolean supportsPRL(int prl)
	{
		for (int p : prlSupported)
		{
			if (p == prl)
				return true;
		}
		return false;
	}

	/** Puts a payload into the reply; a record longer than the buffer goes out cut (its size first). */
	private static int put(byte[] r, int offset, byte[] payload)
	{
		System.arraycopy(payload, 0, r, offset, Math.max(0, Math.min(payload.length, r.length - offset)));
		return ST_OK;
	}

	private static byte[] payload(byte[] r, int offset, int length)
	{
		return r.length < offset + length ? null : Arrays.copyOfRange(r, offset, offset + length);
	}

	private static int dataLength(byte[] r)
	{
		return Math.min(NetworkToJavaConverter.byteArrayToInt(r, 32), r.length - HEADER);
	}

	private static byte[] intBytes(int value)
	{
		byte[] b = new byte[4];
		NetworkToJavaConverter.intToByteArray(value, b, 0);
		return b;
	}

	private static void text(String s, byte[] b, int offset, int length)
	{
		byte[] t = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(t, 0, b, offset, Math.min(t.length, length - 1));
	}
}
