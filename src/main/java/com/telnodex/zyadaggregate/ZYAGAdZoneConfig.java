/*
 * Parses one ad zone and its list of platform configs from JSON.
 */
package com.telnodex.zyadaggregate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// 广告位配置
public class ZYAGAdZoneConfig {
    public String zoneName;
    public ZYAdAggregate.ZoneType zoneType;
    public boolean useDefaultConfigs;
    public ArrayList<ZYAGAdPlatformConfig> platformConfigs = new ArrayList<ZYAGAdPlatformConfig>();

    /**
     * zoneName, zoneType and platforms are required, and any missing one throws JSONException; if
     * platforms is the one missing, the earlier list has already been cleared.
     */
    public void decode(JSONObject json) throws JSONException {
        zoneName = json.getString("zoneName");
        zoneType = ZYAdAggregate.ZoneType.valueOfString(json.getString("zoneType"));
        useDefaultConfigs = json.optBoolean("useDefaultConfigs", false);
        // Cleared so that decoding again replaces the platforms instead of appending to them.
        platformConfigs.clear();
        JSONArray platforms = json.getJSONArray("platforms");
        for (int i = 0; i < platforms.length(); i++) {
            ZYAGAdPlatformConfig config = new ZYAGAdPlatformConfig();
            // Name and type are set above first because each platform copies them from this zone.
            config.decode(platforms.getJSONObject(i), this);
            platformConfigs.add(config);
        }
    }

    @Override
    public String toString() {
        return String.format("{zoneName=%s, zoneType=%s, platforms=%s}", zoneName, zoneType, platformConfigs);
    }
}
