package com.zalralor.userActions;

/**
 * Callback fired once an image has been written, receiving its path.
 */
public interface OnUserActionSavingImage {
	void onImageSaved(String imagePath);

}
