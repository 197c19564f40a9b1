/*
 * Groups an album name with its ImageItem list in public fields; count starts at 0 and is never
 * derived from imageList.
 */
package com.norratec.zxzmteacher.entity;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
