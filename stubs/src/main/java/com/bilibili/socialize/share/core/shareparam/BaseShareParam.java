// Stand-in for BiliShare: what is shared (title, content, target url).
package com.bilibili.socialize.share.core.shareparam;

public abstract class BaseShareParam {
    private final String title;
    private final String content;
    private final String targetUrl;

    protected BaseShareParam(String title, String content, String targetUrl) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /** The image this share carries (picture or thumb), or null. */
    public ShareImage image() {
        return null;
    }
}
