package com.zalralor.userActions;

/**
 * Callback fired after an item has been favorited; result carries the outcome text.
 */
public interface OnUserActionFavorite {
	void onFavoriteSuccess(String itemID, String itemName, String sectionName, String result);

}
