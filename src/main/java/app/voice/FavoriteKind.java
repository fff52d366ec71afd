/*
 * Three category values: favorites, history and other.
 */
package app.voice;

public enum FavoriteKind {
	CATEGORY_FAV, CATEGORY_HISTORY, CATEGORY_OTH
}
