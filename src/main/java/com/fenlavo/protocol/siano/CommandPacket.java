package com.fenlavo.protocol.siano;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A message of the Siano receiver's host protocol: an 8-byte little-endian header (type,
 * source id, destination id, total length, flags) and its payload of 32-bit little-endian words
 * or bytes. A reply's type is its request's type + 1.
 */
public class CommandPacket {
	public static final int HEADER_LENGTH = 8;
	private static final int HOST_ID = 0, DEVICE_ID = 11;

	/** The broadcast standard of the connection: 1 one-seg (ISDB-T), 2 DVB-T, 3 ATSC-M/H. */
	public static int standard = 2;

	public static final int RF_TUNE_REQ = 561, INIT_DEVICE_REQ = 578, ADD_PID_FILTER_REQ = 601,
			REMOVE_PID_FILTER_REQ = 603, DAB_CHANNEL = 607, STATISTICS_IND = 616, HO_PER_SLICES_IND = 630,
			HO_INBAND_POWER_IND = 632, GET_STATISTICS_EX_REQ = 653, DATA_DOWNLOAD_REQ = 660,
			DATA_VALIDITY_REQ = 662, SWDOWNLOAD_TRIGGER_REQ = 664, GET_VERSION_EX_REQ = 668, DATA_MSG = 699,
			GPIO_CONFIG_REQ = 712, GPIO_SET_LEVEL_REQ = 714, GPIO_GET_LEVEL_REQ = 716, INTERFACE_LOCK_IND = 805,
			INTERFACE_UNLOCK_IND = 806, SIGNAL_DETECTED_IND = 827, NO_SIGNAL_IND = 828, SET_OUTPUT_MODE_REQ = 840,
			ADD_IP_FILTER_REQ = 902, REMOVE_IP_FILTER_REQ = 904, REMOVE_ALL_IP_FILTER_REQ = 906,
			GET_IP_FILTER_LIST_REQ = 908, SET_ALL_IP_REQ = 910, START_ENSEMBLE_REQ = 912, FIC_REQ = 914;

	public int packetType;
	/** The total length, header included. */
	public int packetLength;
	public int sourceId, destinationId, flags;
	/** The payload is payload[payloadOffset .. payloadOffset + payloadLength). */
	public byte[] payload;
	public int payloadOffset;
	public int payloadLength;

	private CommandPacket(int type, byte[] body) {
		packetType = type;
		packetLength = HEADER_LENGTH + body.length;
		sourceId = HOST_ID;
		destinationId = DEVICE_ID;
		payload = body;
		payloadOffset = 0;
		payloadLength = body.length;
	}

	/**
	 * Parses the message at buffer[offset .. offset + length). With copy the payload is copied out,
	 * else it refers to the buffer (payload is then the buffer itself and payloadOffset points past
	 * the header).
	 */
	public CommandPacket(byte[] buffer, int offset, int length, boolean copy) {
		packetType = u16(buffer, offset);
		sourceId = buffer[offset + 2] & 0xff;
		destinationId = buffer[offset + 3] & 0xff;
		packetLength = u16(buffer, offset + 4);
		flags = u16(buffer, offset + 6);
		int end = offset + Math.max(HEADER_LENGTH, Math.min(packetLength, length));
		if (copy) {
			payload = Arrays.copyOfRange(buffer, offset + HEADER_LENGTH, end);
			payloadOffset = 0;
		} else {
			payload = buffer;
			payloadOffset = offset + HEADER_LENGTH;
		}
		payloadLength = end - offset - HEADER_LENGTH;
	}

	private static int u16(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
	}

	/**
	 * A message of the given type with the words as its payload.
	 */
	public static CommandPacket create(int type, int... words) {
		byte[] body = new byte[words.length * 4];
		for (int i = 0; i < words.length; i++)
			putInt32LE(body, i * 4, words[i]);
		return new CommandPacket(type, body);
	}

	public static void putInt32LE(byte[] b, int at, int value) {
		b[at] = (byte) value;
		b[at + 1] = (byte) (value >> 8);
		b[at + 2] = (byte) (value >> 16);
		b[at + 3] = (byte) (value >> 24);
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(packetLength);
		out.write(packetType);
		out.write(packetType >> 8);
		out.write(sourceId);
		out.write(destinationId);
		out.write(packetLength);
		out.write(packetLength >> 8);
		out.write(flags);
		out.write(flags >> 8);
		out.write(payload, payloadOffset, payloadLength);
		return out.toByteArray();
	}

	/** The reply to this request, with the given payload words. */
	public CommandPacket reply(int... words) {
		CommandPacket r = create(packetType + 1, words);
		r.sourceId = DEVICE_ID;
		r.destinationId = HOST_ID;
		return r;
	}

	/** The device mode InitDevice asks for: ISDB-T, DVB-T or ATSC-M/H, as transport streams. */
	private static int deviceMode() {
		return standard == 1 ? 6 : standard == 3 ? 8 : 4;
	}

	/** The bandwidth code of the tune request: 8, 7, 6 or 5 MHz. */
	public static int bandwidthCode(int bandwidth) {
		return bandwidth >= 8000000 ? 0 : bandwidth >= 7000000 ? 1 : bandwidth >= 6000000 ? 2 : 3;
	}

	public static CommandPacket createGetVersionPacket() {
		return create(GET_VERSION_EX_REQ);
	}

	public static CommandPacket createInitDevicePacket() {
		return create(INIT_DEVICE_REQ, deviceMode());
	}

	/** Load address, then len bytes of data from offset. */
	public static CommandPacket createDataDownloadPacket(int address, byte[] data, int offset, int len) {
		byte[] body = new byte[4 + len];
		putInt32LE(body, 0, address);
		System.arraycopy(data, offset, body, 4, len);
		return new CommandPacket(DATA_DOWNLOAD_REQ, body);
	}

	public static CommandPacket createDataValidityPacket(int address, int length) {
		return create(DATA_VALIDITY_REQ, address, length);
	}

	public static CommandPacket createSWDownloadTriggerPacket(int address) {
		return create(SWDOWNLOAD_TRIGGER_REQ, address);
	}

	/** Frequency in Hz and bandwidth; frequency 0 stops the tuner. */
	public static CommandPacket createRFTunePacket(int frequency, int bandwidth) {
		return create(RF_TUNE_REQ, frequency, bandwidthCode(bandwidth));
	}

	public static CommandPacket createGetStatisticPacket() {
		return create(GET_STATISTICS_EX_REQ);
	}

	public static CommandPacket createAddPidPacket(int pid) {
		return create(ADD_PID_FILTER_REQ, pid);
	}

	public static CommandPacket createRemovePidPacket(int pid) {
		return create(REMOVE_PID_FILTER_REQ, pid);
	}

	/** Pin and direction (1 output). */
	public static CommandPacket createGpioConfigPacket(int pin, int direction) {
		return create(GPIO_CONFIG_REQ, pin, direction);
	}

	public static CommandPacket createGpioSetLevelPacket(int pin, int level) {
		return create(GPIO_SET_LEVEL_REQ, pin, level);
	}

	public static CommandPacket createGpioGetLevelPacket(int pin) {
		return create(GPIO_GET_LEVEL_REQ, pin, 0);
	}

	/** An IPv4 address, big-endian in the word as setIpFilterList gives it. */
	public static CommandPacket createAddIpFilterPacket(int ip) {
		return create(ADD_IP_FILTER_REQ, ip);
	}

	public static CommandPacket createRemoveAllIpFilterPacket() {
		return create(REMOVE_ALL_IP_FILTER_REQ);
	}

	public static CommandPacket createGetIpFilterListPacket() {
		return create(GET_IP_FILTER_LIST_REQ);
	}

	public static CommandPacket createStartEnsemblePacket(int subchannel, int ensemble) {
		return create(START_ENSEMBLE_REQ, subchannel, ensemble);
	}

	public static CommandPacket createFastInformationChannelPacket() {
		return create(FIC_REQ);
	}

	public boolean isDabChannel() {
		return packetType == DAB_CHANNEL;
	}

	public boolean isInitDeviceResponse() {
		return packetType == INIT_DEVICE_REQ + 1;
	}

	public boolean isDataDownloadResponse() {
		return packetType == DATA_DOWNLOAD_REQ + 1;
	}

	public boolean isDataValidityResponse() {
		return packetType == DATA_VALIDITY_REQ + 1;
	}

	public boolean isSWDownloadTriggerResponse() {
		return packetType == SWDOWNLOAD_TRIGGER_REQ + 1;
	}

	public boolean isRFTuneResponse() {
		return packetType == RF_TUNE_REQ + 1;
	}

	public boolean isAddPidResponse() {
		return packetType == ADD_PID_FILTER_REQ + 1;
	}

	public boolean isRemovePidResponse() {
		return packetType == REMOVE_PID_FILTER_REQ + 1;
	}

	public boolean isHOPerSliceInd() {
		return packetType == HO_PER_SLICES_IND;
	}

	public boolean isHOInbandPower() {
		return packetType == HO_INBAND_POWER_IND;
	}

	/** The reply to a statistics request, or the statistics the device sends by itself. */
	public boolean isGetStatisticResponse() {
		return packetType == GET_STATISTICS_EX_REQ + 1 || packetType == STATISTICS_IND;
	}

	public boolean isSignalDetected() {
		return packetType == SIGNAL_DETECTED_IND;
	}

	public boolean isNoSignalResponse() {
		return packetType == NO_SIGNAL_IND;
	}

	public boolean isGetVersionResponse() {
		return packetType == GET_VERSION_EX_REQ + 1;
	}

	public boolean isGpioConfigResponse() {
		return packetType == GPIO_CONFIG_REQ + 1;
	}

	public boolean isGpioGetLevelPacket() {
		return packetType == GPIO_GET_LEVEL_REQ + 1;
	}

	public boolean isGpioSetLevelPacket() {
		return packetType == GPIO_SET_LEVEL_REQ + 1;
	}

	public boolean isInterfaceLock() {
		return packetType == INTERFACE_LOCK_IND;
	}

	public boolean isInterfaceUnlock() {
		return packetType == INTERFACE_UNLOCK_IND;
	}

	public boolean isStartEnsembleResponse() {
		return packetType == START_ENSEMBLE_REQ + 1;
	}

	public boolean isAddIpFilterResponse() {
		return packetType == ADD_IP_FILTER_REQ + 1;
	}

	public boolean isRemoveIpFilterResponse() {
		return packetType == REMOVE_IP_FILTER_REQ + 1;
	}

	public boolean isRemoveAllIpFilterResponse() {
		return packetType == REMOVE_ALL_IP_FILTER_REQ + 1;
	}

	public boolean isGetIpFilterListResponse() {
		return packetType == GET_IP_FILTER_LIST_REQ + 1;
	}

	public boolean isFastInformationChannelResponse() {
		return packetType == FIC_REQ + 1;
	}

	/** Transport stream data. */
	public boolean isDataMessage() {
		return packetType == DATA_MSG;
	}

	public boolean isSetAllIpResponse() {
		return packetType == SET_ALL_IP_REQ + 1;
	}

	public boolean isSetOutputModeResponse() {
		return packetType == SET_OUTPUT_MODE_REQ + 1;
	}
}
