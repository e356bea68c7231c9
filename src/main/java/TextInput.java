import javax.microedition.lcdui.Graphics;

public final class TextInput {
	/**
	 * Entry i holds the letters cycled by keyCodes[i]. Both arrays must keep the same length and
	 * order.
	 */
	public String[] letterMap = { "1@.", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", "0",
			"@*._-", "@*._-" };

	/**
	 * Digit keys report the character codes of '1' to '9' and '0'.
	 */
	public final int[] keyCodes = { 49, 50, 51, 52, 53, 54,
			55, 56, 57, 48, '*', '#' };

	public static int cursor = 0;

	public static StringBuffer text = new StringBuffer();

	public int offset = 0;

	public static String visibleText = "";

	public int keyIndex = -1;

	public int letterIndex = 0;

	public int y;

	public int left;

	public int textX;
   public int width;

	public static int cursorX = 0;

	public boolean pending = false;

	public int ticks = 0;

	public byte frame = 0;

	public int lastKey = -100;

	public boolean longPress = false;

	public boolean active = true;

	public static byte inputMode;

	/**
	 * Creates a multi-tap text input box at the given left edge, width and
	 * vertical position.
	 */
    public TextInput(int left, int width, int y) {
		this.left = left;
		this.width = width;
		this.y = y;
		this.textX = this.left + 2;
	}

    /** Paints the input box, the visible text, and the caret. */
	public final void paint(Graphics g) {
		GameCanvas.drawLoading(g);
		g.translate(ItemPage.slideX, 0);
		MenuScreen.drawPanel(g, 12, 50, 152,
				this.y + 8 - 50);
		
		this.y = this.drawHeader(g);
		int textY = this.y;
		
		this.drawHighlight(g, 1, 6);
		
		this.drawHint(g);
		
		g.translate(ItemPage.slideX, 0);
		
		// The caret shows on one frame in six.
		final int blink = ++this.frame % 6;
		TextUtil.drawText(visibleText, this.textX, textY, 0, 2, g, 0, 176);
		
		if (this.active && !ListScreen.slidingOut && !ListScreen.slidingIn) {
			int caretLeft = this.textX;
			this.drawCaret(
					caretLeft, blink, g,
					textY);
		}
		
	}

	/**
	 * Draws the header text for the current input mode and returns the y
	 * coordinate below it.
	 */
	private static int drawHeader(Graphics g) {
		TextUtil.drawTextBlock(111 + inputMode, 88, 60, 0, 0, 205, g, 1, 0);
		final int nextY = TextUtil.lastY + 10;
		return nextY;
	}

	/** Draws the box around the active text input row. */
	private void drawHighlight(Graphics g, int itemHeight, int font) {
		g.setClip(0, 0, 176,
				205);
		
		if (this.active) {
			g.setColor(16777215);
			g.fillRect(this.left - 2, this.y - 2, this.width + 4, itemHeight
						* (font + TextUtil.fontHeight(0)));
			g.setColor(0);
			g.drawRect(this.left - 2, this.y - 2, this.width + 4, itemHeight
						* (font + TextUtil.fontHeight(0)));
		}
		// y moves below the box. textY was taken before this, so the text lands inside the box.
		this.y += itemHeight * (font + TextUtil.fontHeight(0));
	}

	/** Draws the soft-key hints, which depend on whether any text has been typed. */
	private static void drawHint(Graphics g) {
		if (text.length() == 0) {
			GameCanvas.drawSoftKeys(g, 4, -100);
		} else {
			GameCanvas.drawSoftKeys(g, 4, 0);
		}
	}

   /** Draws the blinking caret line at the cursor position. */
	private static void drawCaret(int left, int toggle, Graphics g,
			int labelY) {
		g.setClip(0, 0, 176,
				205);
		if (toggle == 0) {
			if (cursor == -1) {
				cursorX = 0;
			}
			g.setColor(0);
			g.drawLine(left - 2 + cursorX, labelY, left - 2
					+ cursorX, labelY + TextUtil.fontHeight(0));
		}
	}

	/**
	 * Entry point for keyboard input. Routes digit keys through the multi-tap
	 * letter table and other keys to editing commands. Re-slices the visible
	 * text after any change.
	 */
	public final void pressKey(int cmd) {
		boolean found = false;
		int index = 0;
		do {
			if (index >= this.keyCodes.length) {
				break;
			}
			if (this.keyCodes[index] == cmd) {
				found = true;
				break;
			}
		} while (++index >= 0);
		if (!found) {
			handleControl(cmd);
		} else {
			handleDigit(cmd);
		}
		refresh();
	}

	private void handleControl(int key) {
		// Codes 22, -22 and -8 delete. Codes 2 and 5 end the pending character, so the next press
		// inserts a new one.
		if (Math.abs(key) == Math.abs(22)
				|| key == -8) {
			this.pending = false;
			backspace();
			this.keyIndex = -1;
		} else if (key == 2
				|| key == 5) {
			this.pending = false;
		}
	}

   private void handleDigit(int key) {
		// Pressing the same key again while a character is pending cycles its letters in place,
		// skipping any letter for which textWidth returns -1.
		if (this.keyIndex != -1 && this.keyCodes[this.keyIndex] == key && this.pending) {
			do {
				this.letterIndex++;
				if (this.letterIndex == this.letterMap[this.keyIndex].length()) {
					this.letterIndex = 0;
				}
			} while (TextUtil.textWidth(this.letterMap[this.keyIndex].charAt(this.letterIndex),
					0) == -1);
			overwriteChar(this.letterMap[this.keyIndex].charAt(this.letterIndex));
		} else {
			// onKey already found key in keyCodes, so this search always stops inside the array.
			this.keyIndex = 0;
			do {
				if (this.keyCodes[this.keyIndex] == key) {
					break;
				}
			} while (++this.keyIndex >= 0);
			this.letterIndex = 0;
			insertChar(this.letterMap[this.keyIndex].charAt(this.letterIndex));
		}
	}

	/**
	 * Handles a held key: after a long hold it clears the text or deletes a
	 * character, and refreshes the visible text while the key repeats. While a
	 * screen transition is running the transition is finished instead.
	 */
	public final void hold(int cmd) {
		if (ListScreen.slidingOut || ListScreen.slidingIn) {
			GameCanvas.moreGamesBackItem.update();
			return;
		}
		if (this.longPress) {
			refresh();
		}
		// A different key restarts the tick count, while the same key keeps counting.
		if (this.lastKey == cmd) {
			if (checkRepeat(cmd) && cmd != -100) {
				refresh();
				return;
			}
		} else {
			this.longPress = false;
			this.lastKey = cmd;
			this.ticks = 0;
		}
	}

	private boolean checkRepeat(int key) {
		this.ticks++;
		// Holding 22 for over 30 ticks clears the text, and holding -8 deletes one character.
		// Resetting ticks makes this repeat every 31 ticks.
		if (this.ticks > 30
				&& (key == 22 || key == -8)) {
			if (key == 22) {
				clearAll();
			} else {
				backspace();
			}
			this.ticks = 0;
			return true;
		}
		if (this.ticks > 8
				&& (key == 2 || key == 5)) {
			this.longPress = true;
			this.ticks = 0;
		}
		// A pending character is committed after more than 5 ticks only when the key is -100. For
		// any other key this returns true and the character stays pending.
		if (this.ticks > 5 && this.pending) {
			if (key != -100) {
				return true;
			}
			this.pending = false;
			this.ticks = 0;
		}
		return false;
	}

	public final String getText() {
		return text.toString();
	}

	public final void release() {
		this.lastKey = -1;
		this.ticks = 0;
		this.longPress = false;
	}

	/**
	 * Recomputes the visible slice of {@link #text} that fits in the input
	 * width, then positions the caret pixel-X by measuring text prior to it.
	 */
	private void refresh() {
		if (cursor == -1) {
			cursorX = 0;
			visibleText = visibleSlice();
			return;
		} else {
			String full = text.toString();
			if (full.length() == 0) {
				cursorX = 0;
				visibleText = "";
				return;
			} else {
				// Picks the smallest offset whose text up to the caret is narrower than width,
				// keeping the caret in view. If none fits, offset keeps its old value.
				int start = 0;
				do {
					if (start >= text.length()) {
						break;
					}
					if (TextUtil.stringWidth(full
							.substring(start, cursor), 0, 2) < this.width) {
						this.offset = start;
						break;
					}
				} while (++start >= 0);
			}
			visibleText = visibleSlice();
			if (cursor <= full.length()) {
				// The caret's pixel X is the width of the visible text before the caret plus 1;
				// drawCaret draws it at left-2+cursorX.
				cursorX = TextUtil
						.stringWidth(visibleText.substring(0, cursor - this.offset),
								0, 2) + 1;
			}
		}
	}

	/**
	 * Extracts the longest contiguous substring of the current {@link #text}
	 * starting at {@link #offset} that still fits in the available width.
	 */
	public final String visibleSlice() {
		String full = text.toString();
		int end = this.offset;
		do {
			if (end >= full.length()) {
				break;
			}
			if (TextUtil.stringWidth(full.substring(this.offset,
					end), 0, 2) > this.width) {
				// The character that pushed the slice past width is dropped.
				return full.substring(this.offset, end - 1);
			}
		} while (++end >= 0);
		return full.substring(this.offset,
				full.length());
	}

	private void clearAll() {
		cursor = 0;
		this.offset = 0;
		text = new StringBuffer();
		cursorX = -1;
	}

	private void overwriteChar(char c) {
		this.pending = true;
		// Replaces the character just before the caret; the caret ends where it started.
		--cursor;
		text.setCharAt(cursor, c);
		cursor++;
	}

	private static void backspace() {
		if (text.length() > 0) {
			// With the caret at 0 or -1, the first character is removed and the caret stays where
			// it is.
			if (cursor == 0 || cursor == -1) {
				text.deleteCharAt(0);
			} else {
				--cursor;
				text.delete(cursor, cursor + 1);
			}
		}
	}

	/**
	 * Inserts a character at the caret; the text is limited to six
	 * characters.
	 */
	private void insertChar(char c) {
		// Keys pressed past six characters are ignored and end the pending character, so pressing
		// the same key again does not overwrite it.
		if (text.length() >= 6) {
			this.pending = false;
			return;
		} else {
			this.pending = true;
			if (cursor == text.length()) {
				text.append(c);
			} else {
				// Cursor -1 is moved to 0 so the character goes in front.
				if (cursor == -1) {
					cursor++;
				}
				text.insert(cursor, c);
			}
			cursor++;
		}
	}
}
