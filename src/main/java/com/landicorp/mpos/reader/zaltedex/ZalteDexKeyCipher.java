package com.landicorp.mpos.reader.zaltedex;

/**
 * Keys for downloadKey: the random factor C_R1, the master key and four PIN/MAC key groups, each
 * key as cipher plus check value.
 */
public class ZalteDexKeyCipher {

	public class KeyInfo {
		public byte[] keyCipher;
		public byte[] checkValue;
	}

	public class KeyGroup {
		public KeyInfo pinKey;
		public KeyInfo macKey;
	}

	public byte[] C_R1;
	public KeyInfo C_MK;
	public KeyGroup keyGroup1;
	public KeyGroup keyGroup2;
	public KeyGroup keyGroup3;
	public KeyGroup keyGroup4;
}
