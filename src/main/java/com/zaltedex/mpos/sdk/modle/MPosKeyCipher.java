/*
 * Gathers encrypted key material for a reader and turns it into command bytes. The constructor
 * creates the main key part and four key groups with empty parts, while C_R1 and ic start null.
 * check passes only once C_R1 is set and every key part has both data and check bytes. CMKToBytes
 * encodes the main key, and keyCipherToBytes joins groups one to four in order.
 */
package com.zaltedex.mpos.sdk.modle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MPosKeyCipher implements Serializable {
	private static final long serialVersionUID = 1L;

	public KeyPart C_MK;

	public KeyGroup keyGroup1;
	
	public KeyGroup keyGroup2;
	
	public KeyGroup keyGroup3;
	
	public KeyGroup keyGroup4;
	
	public byte[] C_R1;
	
	public IcParams ic;
	
	public MPosKeyCipher() {
		this.C_MK = new KeyPart();
		this.keyGroup1 = new KeyGroup();
		this.keyGroup2 = new KeyGroup();
		this.keyGroup3 = new KeyGroup();
		this.keyGroup4 = new KeyGroup();
	}
	
	/**
	 * 转化为CMK指令字节 <br/>
	 */
	public byte[] CMKToBytes() throws IOException {
		return this.C_MK.toBytes();
	}
	
	/**
	 * 转化为KEYC指令字节 <br/>
	 */
	public byte[] keyCipherToBytes() throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byteArrayOutputStream.write(this.keyGroup1.toBytes());
		byteArrayOutputStream.write(this.keyGroup2.toBytes());
		byteArrayOutputStream.write(this.keyGroup3.toBytes());
		byteArrayOutputStream.write(this.keyGroup4.toBytes());
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * True only when ic exists and both aidList and capkList are non-null and non-empty.
	 */
	public boolean availableICParams() {
		if (null == this.ic) return false;
		if (null == this.ic.aidList || null == this.ic.capkList) return false;
		if (this.ic.aidList.size() == 0 || this.ic.capkList.size() == 0) return false;
		return true;
	}
	
	public boolean check() {
		if (this.C_R1 == null) return false;
		if (this.C_MK == null || this.C_MK.isIncomplete()) return false;
		if (this.keyGroup1 == null
				|| this.keyGroup2 == null
				|| this.keyGroup3 == null
				|| this.keyGroup4 == null) {
			return false;
		}
		if (this.keyGroup1.isIncomplete()
				|| this.keyGroup2.isIncomplete()
				|| this.keyGroup3.isIncomplete()
				|| this.keyGroup4.isIncomplete()) {
			return false;
		}
		return true;
	}
	
	/**
	 * KeyPart, KeyGroup and IcParams are inner, not static, classes, so new instances need an
	 * enclosing MPosKeyCipher, as in cipher.new KeyPart().
	 */
	public final class KeyPart implements Serializable {
		
		public byte[] keyData;
		
		public byte[] checkData;
		
		public KeyPart() {

		}
		
		public final boolean isIncomplete() {
			if (this.keyData == null || this.checkData == null) return true;
			return false;
		}
		
		/**
		 * Writes each length as a single byte, followed by the bytes, so a 16-byte key with a
		 * 4-byte check value gives 1+16+1+4 = 22 bytes. ByteArrayOutputStream.write(int) keeps
		 * only the low eight bits, so a length of 256 is written as 0. Both arrays must be set,
		 * since a null array throws NullPointerException.
		 */
		public final byte[] toBytes() throws IOException {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			
			byteArrayOutputStream.write(this.keyData.length);
			byteArrayOutputStream.write(this.keyData);
			byteArrayOutputStream.write(this.checkData.length);
			byteArrayOutputStream.write(this.checkData);
			
			return byteArrayOutputStream.toByteArray();
		}
	}
	
	public final class KeyGroup implements Serializable {
		
		public KeyPart primary;
		
		public KeyPart secondary;
		
		public KeyGroup() {
			this.primary = new KeyPart();
			this.secondary = new KeyPart();
		}
		
		public final boolean isIncomplete() {
			if(this.primary == null || this.secondary == null) return true;
			if (this.primary.isIncomplete()
					|| this.secondary.isIncomplete()) {
				return true;
			}
			return false;
		}
		
		/**
		 * Primary comes before secondary; with 22-byte parts a group is 44 bytes, and
		 * keyCipherToBytes returns 176.
		 */
		public final byte[] toBytes() throws IOException {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			
			byteArrayOutputStream.write(this.primary.toBytes());
			byteArrayOutputStream.write(this.secondary.toBytes());
			
			return byteArrayOutputStream.toByteArray();
		}
	}
	
	public final class IcParams implements Serializable {
		
		public List<byte[]> aidList;
		
		public List<byte[]> capkList;
		
		public IcParams() {
			this.aidList = new ArrayList<>();
			this.capkList = new ArrayList<>();
		}
	}
}
