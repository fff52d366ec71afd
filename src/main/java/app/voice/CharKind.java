/*
 * Character kinds that toPinyinKeys tracks to find word boundaries.
 */
package app.voice;

public enum CharKind {
	NONE, NUMBER, TEXT, LETTER, OTHER
}
