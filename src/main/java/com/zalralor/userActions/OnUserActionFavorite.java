package com.zalralor.userActions;

/**
 * Callback fired after an item has been favorited; serverResponse carries the outcome text.
 */
public interface OnUserActionFavorite {
	void onFavoriteSuccess(String deviceId, String guid, String controller, String serverResponse);

}
