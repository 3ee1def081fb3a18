/*
 * Checks the byte layout of BasicPacker packets. A request is an 8-byte header, a 2-byte
 * big-endian body length and one TLV per parameter, with tags DF01 upward by position. Ints take 4
 * bytes, booleans 1, and a model parameter nests its own TLVs. unpacketCmd splits off the last two
 * bytes as the status word.
 */
package com.landicorp.mpos.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.reader.zaltedex.ZalteDexPacker;
import com.landicorp.mpos.util.ByteUtils;

import org.junit.Test;

public class BasicPackerTest {

	private final BasicPacker packer = new BasicPacker();

	@Test
	public void requestIsIdLengthAndOneTlvPerParameter() {
		// The body is 7+7+7+4+7 = 32 bytes, hence 0020. The value 30 appears as 0000001E. The
		// two-character text takes four bytes, and true is a single 01.
		byte[] req = packer.packetDisplayCmd(1, 2, "成功", true, 30).toBytes();
		assertEquals("000000FF05000000" + "0020"
				+ "DF010400000001" + "DF020400000002" + "DF0304B3C9B9A6" + "DF040101" + "DF05040000001E",
				ByteUtils.byte2hex(req));
	}

	@Test
	public void nullParameterIsLeftOutAndModelFieldsNest() {
		UserData data = new UserData();
		data.setTraceNo("000123");
		// UserData nests as DF01 with length 9, holding DF02 of length 6 with "000123" as ASCII.
		// Then 5 follows as DF02, for 3+9+7 = 19 bytes, which is 0x13.
		assertEquals("000000FF00050000" + "0013" + "DF0109" + "DF0206303030313233" + "DF020400000005",
				ByteUtils.byte2hex(packer.packetSetTraceNO(data, 5).toBytes()));
		// A null model is left out entirely, yet the int keeps its positional tag DF02. The body
		// is 7 bytes.
		assertEquals("000000FF00050000" + "0007" + "DF020400000005",
				ByteUtils.byte2hex(packer.packetSetTraceNO(null, 5).toBytes()));
		// POS mode sends updatePosParam(null): an empty request, no exception
		assertEquals("000000FC03060000" + "0000",
				ByteUtils.byte2hex(new ZalteDexPacker().packetUpdatePosParam(null).toBytes()));
	}

	@Test
	public void offlineFlowIdFollowsSubCommand() {
		// Bytes 5 and 6 of the header are 81 followed by the sub-command. Only the 16 hex digits
		// of the header are compared.
		assertEquals("000000FF81230000", ByteUtils.byte2hex(packer.packetOfflineFlow((byte) 0x23, 0).toBytes()).substring(0, 16));
	}

	@Test
	public void unpacketCmdSplitsDataAndStatusWord() {
		// The last two bytes, 90 and 00, are SW1 and SW2. Everything before them is data.
		BasicResponsePacket packet = packer.unpacketCmd(new byte[] { (byte) 0xFF, 0x0E, 0x01, 0x55, (byte) 0x90, 0x00 });
		assertArrayEquals(new byte[] { (byte) 0xFF, 0x0E, 0x01, 0x55 }, packet.getData());
		assertEquals((byte) 0x90, packet.getSw1());
		assertEquals(0x00, packet.getSw2());

		// Exactly two bytes give only a status word, so the data is null.
		packet = packer.unpacketCmd(new byte[] { (byte) 0x8E, 0x31 });
		assertNull(packet.getData());
		assertEquals(0x31, packet.getSw2());
		// A single byte cannot hold a status word, so no packet is returned.
		assertNull(packer.unpacketCmd(new byte[] { (byte) 0x90 }));
	}
}
