/*
 * One network entry of a placement config: the network name, its ad-unit key, the entry's JSON
 * as configured (sent with reports) and the app's placement id stamped in before a show.
 */
package com.ms.sdk.adapter.common;

public class MsAffInfo {
    public String mAffName;
    public String mAffKey;
    public String mAffJson;
    public String mCpApId;

    /**
     * Names the entry across configs: network name and key joined by an underscore.
     */
    public String getPrimaryKey() {
        return mAffName + "_" + mAffKey;
    }
}
