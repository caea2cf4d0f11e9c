/*
 * Plain data holder for a named group of image items and their count.
 */
package com.lorvaren.xuanr_preschooledu_leader.img;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
