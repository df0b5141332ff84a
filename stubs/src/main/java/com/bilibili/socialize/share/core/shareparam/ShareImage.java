// Stand-in for BiliShare: a share image, on the network (url) or on disk (file).
package com.bilibili.socialize.share.core.shareparam;

import java.io.File;

public class ShareImage {
    private final String netImageUrl;
    private File localFile;

    public ShareImage(String netImageUrl) {
        this.netImageUrl = netImageUrl;
    }

    public ShareImage(File localFile) {
        this.netImageUrl = null;
        this.localFile = localFile;
    }

    public String getNetImageUrl() {
        return netImageUrl;
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    public boolean isNetImage() {
        return netImageUrl != null && localFile == null;
    }
}
