/*
 * Parses the top-level config and builds a map of zone configs keyed by zone name.
 */
package com.telnodex.zyadaggregate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

// 全局配置：版本、统计开关、统计域名、各广告位
public class ZYAGGlobalConfig {
    public int configVersion;
    public int useUmeng;
    public String domainUrl;
    public HashMap<String, ZYAGAdZoneConfig> zoneConfigs = new HashMap<String, ZYAGAdZoneConfig>();

    /**
     * configVersion and zones are required; useUmeng defaults to 0 and domainUrl to an empty
     * string.
     */
    public void decode(JSONObject json) throws JSONException {
        configVersion = json.getInt("configVersion");
        useUmeng = json.optInt("useUmeng", 0);
        domainUrl = json.optString("domainUrl", "");
        // Cleared first so that a fresh decode replaces all zones.
        zoneConfigs.clear();
        JSONArray zones = json.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            ZYAGAdZoneConfig zone = new ZYAGAdZoneConfig();
            zone.decode(zones.getJSONObject(i));
            // Zones that share a name overwrite each other, so the last one in the array wins.
            zoneConfigs.put(zone.zoneName, zone);
        }
    }

    @Override
    public String toString() {
        return String.format("{configVersion=%d, useUmeng=%d, domainUrl=%s, zones=%s}",
                configVersion, useUmeng, domainUrl, zoneConfigs.values());
    }
}
