// Stand-in for BiliShare: where a share goes (system share, WeChat friend, moments, or both).
package com.bilibili.socialize.share.core;

public enum SocializeMedia {
    GENERIC,
    WEIXIN,
    WEIXIN_MONMENT,
    WEIXIN_WEIXIN_MONMENT
}
