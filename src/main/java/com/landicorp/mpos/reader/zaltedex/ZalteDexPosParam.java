package com.landicorp.mpos.reader.zaltedex;

/**
 * POS mode parameters for updatePosParam. It carries no settings: the reader keeps its defaults,
 * and a null parameter sends none.
 */
public class ZalteDexPosParam {
}
