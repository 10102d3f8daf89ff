package com.zalralor.userActions;

/**
 * Callback fired after an item has been shared, with the shared URL.
 */
public interface OnUserActionSharing {
	void onItemShared(String itemID, String itemName, String sectionName, String sharedUrl, String sector);

}
