/*
 * Holds one platform entry of an ad zone; decode fills it from JSON and toString prints it.
 */
package com.telnodex.zyadaggregate;

import org.json.JSONException;
import org.json.JSONObject;

// 广告位中一个平台的配置
public class ZYAGAdPlatformConfig {
    public int platformId;
    public String appId;
    public String zoneId;
    public int priority;
    public int percentage;
    public boolean enable;
    public int zonePosId;
    // 所属广告位
    public String zoneName;
    public ZYAdAggregate.ZoneType zoneType;

    /**
     * Only platformId is required, and a missing one throws JSONException; the other fields
     * default, with enable set to true and the numbers to 0. zoneName and zoneType are copied from
     * the owning zone, which must not be null.
     */
    public void decode(JSONObject json, ZYAGAdZoneConfig zone) throws JSONException {
        platformId = json.getInt("platformId");
        appId = json.optString("appId", "");
        zoneId = json.optString("zoneId", "");
        priority = json.optInt("priority", 0);
        percentage = json.optInt("percentage", 0);
        enable = json.optBoolean("enable", true);
        zonePosId = json.optInt("zonePosId", 0);
        zoneName = zone.zoneName;
        zoneType = zone.zoneType;
    }

    @Override
    public String toString() {
        // zonePosId, zoneName and zoneType are left out of this text.
        return String.format("{platformId=%d, appId=%s, zoneId=%s, priority=%d, percentage=%d, enable=%b}",
                platformId, appId, zoneId, priority, percentage, enable);
    }
}
