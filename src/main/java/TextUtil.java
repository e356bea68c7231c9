import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Texts by id, per language, and their drawing. A language is the UTF-8 file "/t" + n + ".txt",
 * one "id=text" a line; '|' breaks a line and '~' separates the variants of one text.
 */
public final class TextUtil
{
	public static final int NO_LANGUAGE = -1;  // nie pasuje do zadnego jezyka

	// 0 - menu i napisy, 1 - tekst stron
	private static final Font[] fonts = {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
	};
	/**
	 * Only these characters count as drawable for textWidth(char); any other gives -1.
	 */
	private static final String CHARS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`"
			+ "abcdefghijklmnopqrstuvwxyz{}ĄĆĘŁŃÓŚŹŻąćęłńóśźż";
	public static char[][] fontChars = { CHARS.toCharArray(), CHARS.toCharArray() };

	public static final int PAGE_WIDTH = 138;   // szerokosc tekstu stron (ItemPage)

	public static String[][] itemLists;  // teksty podzielone na linie
	public static int lastY;             // dol ostatniego drawTextBlock

	private static String[] texts = new String[0];
	private static int languages;
	private static boolean upperCase, wrapPages;
	private static final Random random = new Random();

	/**
	 * Counts the language files. upper turns every text to capitals as it is loaded; wrap splits
	 * the texts into page lines, otherwise each text stays one line.
	 */
	public static void initText(MIDlet midlet, boolean upper, boolean wrap)
	{
		upperCase = upper;
		wrapPages = wrap;
		InputStream is;
		// Files are counted from t0 up to the first one missing, so a gap in the numbers ends the
		// count.
		for(languages = 0; (is = midlet.getClass().getResourceAsStream("/t" + languages + ".txt")) != null; languages++)
		{
			try { is.close(); }
			catch(Exception _ex) { }
		}
	}

	public static int languageCount()
	{
		return languages;
	}

	/**
	 * Loads the texts of language lang. A file that cannot be read leaves the texts as they were.
	 */
	public static void setLanguage(MIDlet midlet, int lang)
	{
		try
		{
			InputStream is = midlet.getClass().getResourceAsStream("/t" + lang + ".txt");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			// The loop stops at end of stream (-1) and also on a read of 0.
			for(int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
			is.close();

			Hashtable read = new Hashtable();
			int last = 0;
			// Splitting at '\n' leaves any '\r' on the line; trim removes it.
			String[] lines = split(new String(bos.toByteArray(), "UTF-8"), '\n');
			for(int i = 0; i < lines.length; i++)
			{
				String line = lines[i].trim();
				int eq = line.indexOf('=');
				// Lines with no key before '=' or not starting with a digit are skipped. A key
				// like "1a" makes parseInt throw, which drops the whole file.
				if(eq <= 0 || line.charAt(0) < '0' || line.charAt(0) > '9') continue;
				int id = Integer.parseInt(line.substring(0, eq));
				// A later line with the same id replaces the earlier one.
				read.put(new Integer(id), upperCase ? line.substring(eq + 1).toUpperCase() : line.substring(eq + 1));
				if(id > last) last = id;
			}

			// Arrays are sized by the highest id. With ids 0, 2 and 5 there are 6 slots, and ids
			// 1, 3 and 4 get "".
			texts = new String[last + 1];
			itemLists = new String[last + 1][];
			for(int id = 0; id <= last; id++)
			{
				texts[id] = read.containsKey(new Integer(id)) ? (String)read.get(new Integer(id)) : "";
				// Unwrapped, each text is one line with any '|' left in it.
				itemLists[id] = wrapPages ? wrapText(texts[id], PAGE_WIDTH, 1, 0, ' ', true) : new String[] { texts[id] };
			}
		}
		catch(Exception _ex) { }
	}

	/** Wraps text id again to width, for its page. */
	public static void rewrapText(int id, int width, boolean breakLines)
	{
		itemLists[id] = wrapText(texts[id], width, 1, 0, ' ', breakLines);
	}

	/**
	 * Splits s into lines no wider than width, at the separator sep. A word wider than width
	 * keeps a line of its own. With breakLines a '|' starts a new line.
	 */
	public static String[] wrapText(String s, int width, int font, int spacing, char sep, boolean breakLines)
	{
		Vector lines = new Vector();
		// Without breakLines a '|' stays in the text as a character.
		String[] parts = breakLines ? split(s, '|') : new String[] { s };
		for(int p = 0; p < parts.length; p++)
		{
			String[] words = split(parts[p], sep);
			// split always returns at least one part, so an empty text gives one empty line.
			String line = words[0];
			for(int w = 1; w < words.length; w++)
			{
				String longer = line + sep + words[w];
				if(stringWidth(longer, font, spacing) > width)
				{
					lines.addElement(line);
					line = words[w];
				}
				else line = longer;
			}
			lines.addElement(line);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** One of the variants of text id, chosen at random. */
	public static String randomText(int id)
	{
		String[] variants = split(texts[id], '~');
		return variants[random.nextInt(variants.length)];
	}

	/**
	 * Empty parts are kept: "a||b" gives "a", "", "b". A string without c gives itself.
	 */
	private static String[] split(String s, char c)
	{
		Vector parts = new Vector();
		int start = 0;
		for(int end; (end = s.indexOf(c, start)) >= 0; start = end + 1)
			parts.addElement(s.substring(start, end));
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	// **********************
	// *** WIDTHS, HEIGHTS ***
	// **********************
	/** Width of s in font, spacing pixels added after every character. */
	public static int stringWidth(String s, int font, int spacing)
	{
		// "abc" with spacing 2 is 6 pixels wider than the font alone.
		return fonts[font].stringWidth(s) + spacing * s.length();
	}

	public static int textWidth(int id, int font)
	{
		return stringWidth(texts[id], font, 0);
	}

	/** Width of c, or -1 when the font does not draw it. */
	public static int textWidth(char c, int font)
	{
		return new String(fontChars[font]).indexOf(c) < 0 ? -1 : fonts[font].charWidth(c);
	}

	/** Every text uses the system font's height. */
	public static int fontHeight(int id)
	{
		// id is not used. The height is always the bold font's.
		return fonts[0].getHeight();
	}

	/** Row pitch of a page, before its row gap. */
	public static int itemHeight(int id)
	{
		return fontHeight(id) + 1;
	}

	/** Pitch of the lines of a text. */
	public static int lineHeight(int id)
	{
		// Each step adds 1: a font height of 12 gives a page row of 13 and a text line of 14.
		return itemHeight(id) + 1;
	}

	/** Height of all the lines of text id. */
	public static int rowHeight(int id)
	{
		return itemLists[id].length * lineHeight(id);
	}

	// **********************
	// *** DRAWING        ***
	// **********************
	private static int alignX(int x, int width, int anchor)
	{
		// HCENTER is checked before RIGHT. The half width rounds down.
		if((anchor & Graphics.HCENTER) != 0) return x - (width >> 1);
		return (anchor & Graphics.RIGHT) != 0 ? x - width : x;
	}

	/**
	 * Draws s with its top at y, anchored at x (LEFT, HCENTER or RIGHT). Nothing is drawn right of
	 * maxWidth.
	 */
	public static void drawText(String s, int x, int y, int font, int spacing, Graphics g, int anchor, int maxWidth)
	{
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		// The limit counts from the screen's left edge, not from x. It is also intersected with
		// the current clip.
		g.clipRect(0, clipY, maxWidth, clipH);
		g.setFont(fonts[font]);
		g.setColor(0);
		x = alignX(x, stringWidth(s, font, spacing), anchor);
		for(int i = 0; i < s.length(); i++)
		{
			g.drawChar(s.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
			x += fonts[font].charWidth(s.charAt(i)) + spacing;
		}
		// The caller's clip is put back.
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public static void drawLabel(int id, int font, int x, int y, Graphics g, int anchor, int maxWidth)
	{
		drawText(texts[id], x, y, font, 0, g, anchor, maxWidth);
	}

	/** Text id followed by suffix, anchored together. */
	public static void drawLabelWithText(int id, int font, String suffix, int x, int y, int suffixFont, int spacing, Graphics g, int anchor, int maxWidth)
	{
		drawParts(new String[] { texts[id], suffix }, new int[] { font, suffixFont }, x, y, spacing, g, anchor, maxWidth);
	}

	/** Text id, the separator and text valueId, anchored together. */
	public static void drawLabelWithValue(int id, int font, String sep, int valueId, int valueFont, int x, int y, int sepFont, int spacing, Graphics g, int anchor, int maxWidth)
	{
		drawParts(new String[] { texts[id], sep, texts[valueId] }, new int[] { font, sepFont, valueFont }, x, y, spacing, g, anchor, maxWidth);
	}

	private static void drawParts(String[] parts, int[] partFonts, int x, int y, int spacing, Graphics g, int anchor, int maxWidth)
	{
		int width = 0;
		for(int i = 0; i < parts.length; i++) width += stringWidth(parts[i], partFonts[i], spacing);
		// The parts are aligned as one string, then each is drawn left-anchored after the one
		// before.
		x = alignX(x, width, anchor);
		for(int i = 0; i < parts.length; i++)
		{
			drawText(parts[i], x, y, partFonts[i], spacing, g, 0, maxWidth);
			x += stringWidth(parts[i], partFonts[i], spacing);
		}
	}

	/**
	 * Draws the lines of text id from y down, leaving out those that end past y + maxHeight.
	 * lastY is then the top of the next line.
	 */
	public static void drawTextBlock(int id, int x, int y, int font, int spacing, int maxHeight, Graphics g, int anchor, int rowGap)
	{
		lastY = y;
		// A line is drawn only if it fits whole. The gap after the last line does not need to fit.
		for(int i = 0; i < itemLists[id].length && lastY + lineHeight(id) <= y + maxHeight; i++)
		{
			drawText(itemLists[id][i], x, lastY, font, spacing, g, anchor, 176);
			lastY += lineHeight(id) + rowGap;
		}
	}

	/**
	 * Draws the lines of text id in a column 2 * halfWidth wide centred on the screen, moved by
	 * scrollY and clipped to the box from y, height tall. Returns how many rows did not fit, or a
	 * negative number when all fit with room to spare.
	 */
	public static int drawList(int id, int halfWidth, int scrollY, int anchor, int y, int height, Graphics g, int font, int rowGap)
	{
		int pitch = itemHeight(id) + rowGap;
		int x = (anchor & Graphics.HCENTER) != 0 ? 88 : 88 - halfWidth;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		// Rows scrolled outside the box are cut off by this clip.
		g.clipRect(clipX, y, clipW, height);
		for(int i = 0; i < itemLists[id].length; i++)
			drawText(itemLists[id][i], x, y + scrollY + i * pitch, font, 0, g, anchor & ~Graphics.TOP, 176);
		g.setClip(clipX, clipY, clipW, clipH);
		// For 10 rows, a box 100 tall and a pitch of 14, 7 rows fit and 3 is returned. Exactly
		// full gives 0.
		return itemLists[id].length - height / pitch;
	}
}
