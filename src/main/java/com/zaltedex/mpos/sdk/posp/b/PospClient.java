/*
 * Sends one request to a POSP server over a fresh TCP connection and reads back one
 * length-prefixed reply framed as a 2-byte length, a 5-byte TPDU, a 6-byte header and a body. send
 * writes a PospPacket's packed bytes and hands the body to the shared PospResponseParser.
 * sendBytes writes raw bytes and fills the nested PospResponse with the raw parts plus fields cut
 * from fixed body offsets. Each call opens, uses and closes its own socket; only host, port and
 * parser persist between calls.
 */
package com.zaltedex.mpos.sdk.posp.b;

import com.zaltedex.mpos.sdk.posp.PospException;
import com.zaltedex.mpos.sdk.posp.PospResponseParser;
import com.zaltedex.mpos.sdk.posp.a.PospPacket;
import com.zaltedex.mpos.sdk.processor.sign.SignatureBuilder;
import com.zaltedex.mpos.sdk.utils.DesUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * POSP 客户端
 */
public final class PospClient {

	private String host;//POSP服务器地址
	private int port;//POSP服务器端口号
	
	/**
	 * Only send uses this parser; sendBytes does its own field extraction.
	 */
	private PospResponseParser parser = new PospResponseParser();
	
	/**
	 * 构造函数
	 */
	public PospClient() {}
	
	/**
	 * 构造函数
	 * @param host POSP服务器地址
	 * @param port POSP服务器端口号
	 */
	public PospClient(String host, int port){
		this.host = host;
		this.port = port;
	}
	
	/**
	 * 发送数据包 
	 * @param packet 数据包
	 * @return 报文应答，若未收到应答则为null
	 * @throws PospException 收发失败
	 */
	public com.zaltedex.mpos.sdk.posp.PospResponse send(PospPacket packet) throws PospException {
		// Locals start as null so the finally block closes only what was actually opened.
		Socket socket = null;
		InputStream in = null;
		OutputStream out = null;
		com.zaltedex.mpos.sdk.posp.PospResponse response = null;
		try{
			 socket = new Socket(host, port);
			 // A read blocking past 60 seconds throws SocketTimeoutException, an IOException, so
			 // it ends up in the IO-failure branch below.
			 socket.setSoTimeout(60 * 1000);
			 socket.setTcpNoDelay(true);
			 in = socket.getInputStream();
			 out = socket.getOutputStream();
			 Logger2.logDebugFormat("PospClient", "SEND: {0}", DesUtils.bytesToHex(packet.pack()));
			 out.write(packet.pack());
			 // The 2-byte prefix gives the count of reply bytes that follow it.
			 byte[] rdb = new byte[2];
			 in.read(rdb);
			 int rcvLen = parseLength(rdb);
			 // A zero length is treated as no reply, so null is returned and the parser is never
			 // called.
			 if(rcvLen == 0){
				 return null;
			 }
			 // If fewer bytes than announced are buffered, readFully blocks until all rcvLen bytes
			 // arrive, and the rest of the reply is then read from memory; a stream that ends
			 // early yields null.
			 if(in.available() < rcvLen){
				 byte[] buffered = readFully(in, rcvLen);
				 if(buffered == null){
					 return null;
				 }
				 in = new ByteArrayInputStream(buffered);
			 }
			 byte[] receive = new byte[5];
			 in.read(receive);
			 Logger2.logDebugFormat("PospClient", "RECEIVE: tpdu={0}", DesUtils.bytesToHex(receive));
			 byte[] header = new byte[6];
			 in.read(header);
			 Logger2.logDebugFormat("PospClient", "RECEIVE: header={0}", DesUtils.bytesToHex(header));
			 // Keeps the body size below from going negative; for example rcvLen 300 gives a body
			 // of 300 - 5 - 6 = 289 bytes.
			 if(rcvLen < receive.length + header.length){
				 throw new IOException("应答报文长度错误");
			 }
			 byte[] headerBody = new byte[rcvLen - receive.length - header.length];
			 in.read(headerBody);
			 Logger2.logDebugFormat("PospClient", "RECEIVE: body={0}", DesUtils.bytesToHex(headerBody));
			 response = parser.parse(headerBody);
		}catch (ConnectException e) {
			Logger2.logError("PospClient", "连接服务器失败");
			throw new PospException("连接服务器失败", 2);
		}catch (UnknownHostException e) {
			Logger2.logError("PospClient", "无法访问POSP服务器");
			throw new PospException("无法访问POSP服务器");
		}catch (SocketException e) {
			Logger2.logError("PospClient", "访问POSP服务器失败");
			throw new PospException("访问POSP服务器失败");
		}catch (IOException e) {
			Logger2.logError("PospClient", "访问POSP服务器IO失败");
			throw new PospException("访问POSP服务器IO失败");
		} finally{
			// Also runs on the early null returns, so the socket is closed on every exit path.
			try {
				if(in != null){
					in.close();
				}
				if(out != null){
					out.close();
				}
				if(socket != null){
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	//解析报文中表明长度的计算
	private static int parseLength(byte[] data){
		// Going through hex keeps both bytes unsigned: bytes 0x01 0x2C give "012C", so 1 * 256 +
		// 44 = 300.
		String ld = DesUtils.bytesToHex(data);
		int length = Integer.parseInt(ld.substring(0, 2), 16) * 256 + Integer.parseInt(ld.substring(2), 16);
		return length;
	}

	//读取指定长度的数据，流提前结束则返回null
	private static byte[] readFully(InputStream in, int len) throws IOException {
		byte[] buf = new byte[len];
		int off = 0;
		// A single read may return fewer bytes than asked, so the loop keeps reading until len
		// bytes are filled or read reports end of stream with -1.
		while (off < len) {
			int n = in.read(buf, off, len - off);
			if (n < 0) {
				return null;
			}
			off += n;
		}
		return buf;
	}

	/**
	 * 发送报文
	 * @param data 报文
	 * @return 应答报文，若未收到应答则为null
	 * @throws PospException 收发失败
	 */
	public PospResponse sendBytes(byte[] data) throws PospException {
		Socket socket = null;
		InputStream in = null;
		OutputStream out = null;
		PospResponse response = new PospResponse();
		try {
			socket = new Socket(host, port);
			socket.setSoTimeout(60 * 1000);
			socket.setTcpNoDelay(true);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			Logger2.logDebug("PospClient", DesUtils.bytesToHex(data));
			out.write(data);
			byte[] rdb = new byte[2];
			in.read(rdb);
			int rcvLen = parseLength(rdb);
			if (rcvLen == 0) {
				return null;
			}
			if (in.available() < rcvLen) {
				byte[] buffered = readFully(in, rcvLen);
				if (buffered == null) {
					return null;
				}
				in = new ByteArrayInputStream(buffered);
			}
			response.tpdu = new byte[5];
			in.read(response.tpdu);
			response.header = new byte[6];
			in.read(response.header);
			// The body must hold at least 52 bytes because the copies below read up to body index
			// 51.
			if (rcvLen - response.tpdu.length - response.header.length < 52) {
				throw new IOException("应答报文长度错误");
			}
			response.body = new byte[rcvLen - response.tpdu.length - response.header.length];
			in.read(response.body);

			// The message type is the low four bits of header byte 3.
			response.msgType = (byte) (response.header[3] & 0x0f);

			byte[] datakey = new byte[8];
			byte[] terminalId = new byte[8];
			byte[] date = new byte[3];
			// The datakey comes from body bytes 5-12, terminalId from 28-35 and date from 36-38,
			// and all three feed SignatureBuilder.sign.
			System.arraycopy(response.body, 5, datakey, 0, 8);
			System.arraycopy(response.body, 28, terminalId, 0, 8);
			System.arraycopy(response.body, 36, date, 0, 3);
			byte[] mac = SignatureBuilder.sign(new String(datakey), HexUtil.toHex(date), HexUtil.toHex(terminalId));
			response.mac = new byte[mac.length];
			System.arraycopy(mac, 0, response.mac, 0, mac.length);
			response.flag = new byte[1];
			// flag is the single byte at body index 51.
			System.arraycopy(response.body, 51, response.flag, 0, 1);
			// The checksum covers the body without its final 8 bytes, at least 44 bytes given the
			// check above; its decoded result must be at least 8 bytes or the copy below throws.
			byte[] tmp = new byte[response.body.length - 8];
			System.arraycopy(response.body, 0, tmp, 0, response.body.length - 8);
			byte[] cryCode = DesUtils.hexToBytes(DesUtils.xorChecksum(tmp));
			// 前8字节取自校验结果，后8字节取自报文体末尾
			response.decrypted = new byte[16];
			System.arraycopy(cryCode, 0, response.decrypted, 0, 8);
			System.arraycopy(response.body, response.body.length - 8, response.decrypted, 8, 8);

		} catch (ConnectException e) {
			Logger2.logError("PospClient", "连接服务器失败");
			throw new PospException("连接服务器失败", 2);
		} catch (UnknownHostException e) {
			Logger2.logError("PospClient", "无法访问POSP服务器");
			throw new PospException("无法访问POSP服务器");
		} catch (SocketException e) {
			Logger2.logError("PospClient", "访问POSP服务器失败");
			throw new PospException("访问POSP服务器失败");
		} catch (IOException e) {
			Logger2.logError("PospClient", "访问POSP服务器IO失败");
			throw new PospException("访问POSP服务器IO失败");
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The response is non-null unless the reply length was zero or the stream ended early.
		return response;
	}
	
	/**
	 * 报文应答
	 */
	public static final class PospResponse {
		/**
		 * All fields are public and are filled only by sendBytes.
		 */
		public byte[] tpdu;			//应答TPDU域
		public byte[] header;		//应答报文头
		public byte msgType;
		public byte[] body;			//应答报文体
		public byte[] mac;
		public byte[] flag;
		public byte[] decrypted;
	}
	
}
