/*
 * Opens the sixth home row, screen 101 with three entries, and checks paging, text scrolling, the
 * back key, and that firing an entry with an address ends the game with openingUrl set.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MoreGamesTest extends GameDriver
{
	@Test
	public void moreGamesBrowsesScrollsGoesBackAndOpensAnAddress() throws Exception
	{
		home();
		keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertEquals(101, GameCanvas.screenId);
		assertEquals(3, GameCanvas.moreGamesImages.length);
		assertEquals("Rally on your phone", GameCanvas.moreGamesLabels[0][0]);
		assertNull(GameCanvas.moreGamesUrls[2]);
		Image first = GameCanvas.moreGamesImages[0];
		// A taller first image must not move entry 1, which is placed from its own height and the
		// soft key image.
		GameCanvas.moreGamesImages[0] = Image.createImage(first.getWidth(), first.getHeight() + 40);
		keys(RIGHT);
		assertEquals(1, GameCanvas.moreGamesIndex);
		// the entry is placed by its own image, not by the first entry's
		int top = 102 - (GameCanvas.moreGamesImages[1].getHeight() >> 1) - GameCanvas.softKeyImages[0].getHeight();
		waitFor("the entry to be drawn", 2000, () -> GameCanvas.lastMenuY == top);
		GameCanvas.moreGamesImages[0] = first;
		// Left from entry 1 wraps past 0 to the last entry.
		keys(LEFT, LEFT);
		assertEquals(2, GameCanvas.moreGamesIndex);
		// Scrolling down stops at the entry's last page, moreGamesPages[2].
		keys(DOWN, DOWN, DOWN, DOWN);
		assertEquals(GameCanvas.moreGamesPages[2], GameCanvas.itemIndex);
		keys(UP);
		assertEquals(GameCanvas.moreGamesPages[2] - 1, GameCanvas.itemIndex);
		// Entry 2 has no address, so firing keeps the game running.
		keys(FIRE);
		assertTrue(GameCanvas.running);

		keys(SOFT_RIGHT);
		assertEquals(0, GameCanvas.screenId);
		assertSame(GameCanvas.homeScene, GameCanvas.currentScene);

		keys(FIRE, RIGHT);
		assertEquals(101, GameCanvas.screenId);
		assertEquals(0, GameCanvas.moreGamesIndex);
		canvas.keyPressed(FIRE);
		canvas.gameThread.join(5000);
		assertFalse(GameCanvas.running);
		assertTrue(canvas.openingUrl);
	}
}
