/*
 * Serializable record of one image: its ID, thumbnail path, full path, and a selection flag that
 * starts false.
 */
package com.lorvaren.xuanr_preschooledu_leader.img;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
