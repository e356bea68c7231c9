/*
 * Help, the fourth home row, lists rules and controls, whose pages go back to that list with the
 * right soft key; the fifth row's about page goes back home.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest extends GameDriver
{
	@Test
	public void helpRowsOpenTheirPagesAndAboutGoesBackHome()
	{
		home();
		keys(DOWN, DOWN, DOWN, FIRE);
		assertSame(GameCanvas.helpScene, GameCanvas.currentScene);
		assertEquals(2, GameCanvas.helpScene.items.size());
		keys(FIRE);
		assertSame(GameCanvas.rulesItem, GameCanvas.currentScene);
		keys(SOFT_RIGHT, DOWN, FIRE);
		assertSame(GameCanvas.controlsItem, GameCanvas.currentScene);
		keys(SOFT_RIGHT);
		assertSame(GameCanvas.helpScene, GameCanvas.currentScene);
		// Back home, then one row down.
		keys(SOFT_RIGHT, DOWN, FIRE);
		assertSame(GameCanvas.aboutItem, GameCanvas.currentScene);
		keys(SOFT_RIGHT);
		assertSame(GameCanvas.homeScene, GameCanvas.currentScene);
	}
}
