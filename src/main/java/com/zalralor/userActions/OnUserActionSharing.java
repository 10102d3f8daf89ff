package com.zalralor.userActions;

/**
 * Callback fired after an item has been shared, with the server's answer (for an e-mail share, the attached file's name).
 */
public interface OnUserActionSharing {
	void onItemShared(String deviceId, String guid, String parentId, String commentType, String serverResponse);

}
