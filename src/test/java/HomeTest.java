/*
 * Checks the home list's wrapping past the disabled Continue row and the digit sequence that
 * toggles the hint label.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HomeTest extends GameDriver
{
	@Test
	public void theHomeListWrapsScrollsAndSkipsTheDisabledContinueRow()
	{
		home();
		ListScreen list = GameCanvas.homeScene;
		assertFalse(GameCanvas.saveOption.enabled);
		assertEquals(1, list.selected);
		// From row 1, UP skips row 0 and wraps to the last row, scrolling the list up.
		keys(UP);
		assertEquals(list.items.size() - 1, list.selected);
		assertTrue(list.scrollOffset < 0);
		keys(DOWN);
		assertEquals(1, list.selected);
		assertEquals(0, list.scrollOffset);
		keys(DOWN, DOWN);
		assertEquals(3, list.selected);
		// The right soft key only moves the selection to the last row.
		keys(SOFT_RIGHT);
		assertEquals(list.items.size() - 1, list.selected);
		assertTrue(list.scrollOffset < 0);
		assertSame(list, GameCanvas.currentScene);
	}

	@Test
	public void theDigits193913ToggleTheHintLabel()
	{
		keys('1', '9', '3', '9', '1', '3');
		assertTrue(canvas.hintIsAccept);
		assertTrue(canvas.showingHint);
		keys('1', '9', '3', '9', '1', '3');
		assertFalse(canvas.hintIsAccept);
	}
}
