// Stand-in for BiliShare (the fork the app uses): a WeChat mini-program card with an image.
package com.bilibili.socialize.share.core.shareparam;

public class ShareParamMinProgramImage extends BaseShareParam {
    private String userName;
    private ShareImage image;

    public ShareParamMinProgramImage(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setImage(ShareImage image) {
        this.image = image;
    }

    @Override
    public ShareImage image() {
        return image;
    }
}
