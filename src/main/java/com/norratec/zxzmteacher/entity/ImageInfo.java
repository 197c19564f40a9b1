/*
 * Holds the text and keys for one image post, namely the image keys, title, content, banner key,
 * source URL and share image. Each is a String behind a plain getter and setter, and each stays
 * null until set.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

public class ImageInfo implements Serializable{

    /**
     * A single String even though the name is plural. This class does no splitting, so a caller
     * with several keys must pack them into one value.
     */
    private String imageKeys;
    private String title;
    private String content;
    /**
     * bannerKey is a key and sourceUrl is a URL; shareImg could hold either, and nothing here
     * checks which.
     */
    private String bannerKey;
    private String sourceUrl;
    private String shareImg;

    public String getImageKeys() {
        return imageKeys;
    }

    public void setImageKeys(String imageKeys) {
        this.imageKeys = imageKeys;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBannerKey() {
        return bannerKey;
    }

    public void setBannerKey(String bannerKey) {
        this.bannerKey = bannerKey;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }
}
