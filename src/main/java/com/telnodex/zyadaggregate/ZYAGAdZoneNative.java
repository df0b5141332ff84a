package com.telnodex.zyadaggregate;

// 原生广告位：与视频广告位同样的流程，适配器把原生广告view放进容器Activity
public class ZYAGAdZoneNative extends ZYAGAdZoneVideo {
}
