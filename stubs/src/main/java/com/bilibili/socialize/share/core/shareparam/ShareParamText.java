// Stand-in for BiliShare: a text share.
package com.bilibili.socialize.share.core.shareparam;

public class ShareParamText extends BaseShareParam {
    public ShareParamText(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }
}
