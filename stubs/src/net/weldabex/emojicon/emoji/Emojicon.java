// Stand-in for the emoji keyboard library's Emojicon (served by no registry): a small working replacement
// written from the app's calls. An emoji is plain Unicode text; no pictures.
package net.weldabex.emojicon.emoji;

/**
 * No icon, unlike the library's.
 */
public class Emojicon {
	private final String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public String getEmoji() {
		return emoji;
	}
}
