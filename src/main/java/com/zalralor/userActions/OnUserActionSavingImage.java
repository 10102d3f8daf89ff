package com.zalralor.userActions;

/**
 * Callback fired once an image has been written, receiving the message shown to the user.
 */
public interface OnUserActionSavingImage {
	void onImageSaved(String message);

}
