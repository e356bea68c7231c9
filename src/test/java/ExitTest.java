/*
 * Walks the exit row: its page backs out with the right soft key, and once accepted, screen 102
 * ends the game thread without opening an address.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends GameDriver
{
	@Test
	public void exitAsksThenShowsMoreGamesWithItsExitKey() throws Exception
	{
		home();
		keys(UP, FIRE);
		assertSame(GameCanvas.exitItem, GameCanvas.currentScene);
		keys(SOFT_RIGHT);
		assertSame(GameCanvas.homeScene, GameCanvas.currentScene);
		keys(FIRE, FIRE);
		assertEquals(102, GameCanvas.screenId);
		assertTrue(GameCanvas.running);
		canvas.keyPressed(SOFT_RIGHT);
		canvas.gameThread.join(5000);
		assertFalse(GameCanvas.running);
		assertFalse(canvas.openingUrl);
	}
}
