// Stand-in for BiliShare: a web page share with a thumb.
package com.bilibili.socialize.share.core.shareparam;

public class ShareParamWebPage extends BaseShareParam {
    private ShareImage thumb;

    public ShareParamWebPage(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    public void setThumb(ShareImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public ShareImage image() {
        return thumb;
    }
}
