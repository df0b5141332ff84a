package com.telnodex.zyadaggregate;

// 插屏广告位：与视频广告位同样的加载、展示、下一条流程
public class ZYAGAdZoneInterstitial extends ZYAGAdZoneVideo {
}
