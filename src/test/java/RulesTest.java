/*
 * Checks the text and score helpers by calling TextUtil and MenuScreen directly, with the game
 * started once for the whole class. The cases cover line wrapping, glyph widths, the random text
 * pick, how many list rows drawList could not fit, and the ordering, length and storage of a
 * high-score table.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text and score rules the menus and the rounds rest on. */
public class RulesTest extends GameDriver
{
	@BeforeClass
	public static void startTheGame()
	{
		start();
	}

	@Test
	public void wrappingBreaksAtSpacesAndBarsAndKeepsLongWordsWhole()
	{
		// The width fits "aa bb" exactly, so "cc" spills onto a new line, and the bar forces "dd"
		// onto a line of its own.
		String[] lines = TextUtil.wrapText("aa bb cc|dd", TextUtil.stringWidth("aa bb", 0, 0), 0, 0, ' ', true);
		assertArrayEquals(new String[] { "aa bb", "cc", "dd" }, lines);
		// With the last argument false, the bar is kept as text and does not break the line.
		assertArrayEquals(new String[] { "aa|bb" }, TextUtil.wrapText("aa|bb", 1000, 0, 0, ' ', false));
		// A word wider than the limit of 5 stays whole on its own line instead of being split.
		assertArrayEquals(new String[] { "abcdefgh", "a" }, TextUtil.wrapText("abcdefgh a", 5, 0, 0, ' ', true));
		// The third argument adds spacing for each character: two characters at 2 add 4.
		assertEquals(TextUtil.stringWidth("ab", 0, 0) + 4, TextUtil.stringWidth("ab", 0, 2));
	}

	@Test
	public void charactersOutsideTheFontHaveNoWidth()
	{
		// A width of -1 marks a character that has no glyph in font 0.
		assertEquals(-1, TextUtil.textWidth('\u20ac', 0));
		assertTrue(TextUtil.textWidth('\u0105', 0) > 0);
	}

	@Test
	public void aRandomTextIsOneOfItsVariants()
	{
		String text = TextUtil.randomText(50);
		assertTrue(text, text.equals("Więcej gier na telefon") || text.equals("Zobacz nasze inne gry"));
	}

	@Test
	public void drawListTellsTheRowsThatDidNotFit()
	{
		int pitch = TextUtil.itemHeight(104) + 1;
		int rows = TextUtil.itemLists[104].length;
		Image image = Image.createImage(176, 205);
		// The return value is the number of rows that did not fit: room for rows-1 rows leaves 1
		// over.
		assertEquals(1, TextUtil.drawList(104, 69, 0, 17, 0, (rows - 1) * pitch, image.getGraphics(), 1, 1));
		// Room for rows+2 rows gives -2, so a negative value counts the spare rows.
		assertEquals(-2, TextUtil.drawList(104, 69, 0, 17, 0, (rows + 2) * pitch, image.getGraphics(), 1, 1));
	}

	@Test
	public void aResultGoesInInDescendingOrderAndTheTableKeepsFive()
	{
		int[] scores = { 50, 10, 30, 30, 20, 40 };
		for(int i = 0; i < scores.length; i++) MenuScreen.recordResult(6, scores[i], "P" + i);
		// The six results leave five: 10 drops out and the tied 30s keep the order they came in.
		assertArrayEquals(new short[] { 50, 40, 30, 30, 20 }, GameCanvas.highScores[6]);
		assertArrayEquals(new String[] { "P0", "P5", "P2", "P3", "P4" }, GameCanvas.highScoreNames[6]);
		GameCanvas.highScores[6][0] = 0;
		// Loading restores the 50 that was cleared in memory, so recordResult must also have
		// written it to storage.
		MenuScreen.load();
		assertEquals(50, GameCanvas.highScores[6][0]);
	}
}
