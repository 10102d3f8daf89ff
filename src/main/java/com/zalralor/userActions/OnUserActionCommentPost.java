package com.zalralor.userActions;

/**
 * Callback fired after a comment has been posted for an item in a section.
 */
public interface OnUserActionCommentPost {
	void onCommentPostedSuccessfully(String itemID, String itemName, String sectionName, String commentBody);

}
