// Stand-in for the emoji keyboard library's EmojiconEditText (served by no registry): a small working
// replacement written from the app's calls. Emoji stay plain Unicode text drawn by the font; the emoji size
// is applied to them as a text size span.
package net.weldabex.emojicon;

import android.content.Context;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
	private int emojiconSize;

	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Size in pixels of the emoji in text set or typed from now on; 0 (the default) keeps the text size. */
	public void setEmojiconSize(int pixels) {
		emojiconSize = pixels;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (emojiconSize == 0) {
			return;
		}
		for (int i = start; i < start + lengthAfter; i += Character.charCount(Character.codePointAt(text, i))) {
			int c = Character.codePointAt(text, i);
			// Only code points from U+1F000 up or U+2600 to U+2BFF are resized, as font text; the
			// library swaps emoji for image spans.
			if (c >= 0x1F000 || (c >= 0x2600 && c < 0x2C00)) {
				getText().setSpan(new AbsoluteSizeSpan(emojiconSize), i, i + Character.charCount(c), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
