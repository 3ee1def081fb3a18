/*
 * Models a key package as public fields: a cv string, IC key maps, a master key holding one KEY,
 * and a list of working keys, each with an index and pik and mak entries.
 */
package com.zaltedex.mpos.sdk.modle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SecretKeyPackage implements Serializable {

    public String cv;

    public ICKey ic;

    public MposMasterKey masterKey;

    /**
     * Starts as an empty list; every other field starts null.
     */
    public List<MposWorkingKey> workingKeyList = new ArrayList<>();

    public class KEY implements Serializable{
        public String encKeyBCD;
        public String cv;
    }

    public class MposMasterKey implements Serializable {
        public KEY tmk;
    }

    public class MposWorkingKey implements Serializable {
        public int index;
        public KEY pik;
        public KEY mak;
    }

    public class ICKey implements Serializable {
        public Map<String, String> args;
        public Map<String, String> puks;
    }

}
