/*
 * Callback notified after a comment has been posted successfully.
 */
package com.zalralor.userActions;

public interface OnUserActionCommentPost {
	void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType);

}
