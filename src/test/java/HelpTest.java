import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest extends GameDriver
{
	@Test
	public void helpRowsOpenTheirPagesAndAboutGoesBackHome()
	{
		home();
		keys(DOWN, DOWN, DOWN, FIRE);
		assertSame(GameCanvas.storeScene, GameCanvas.currentScene);
		assertEquals(2, GameCanvas.storeScene.items.size());
		keys(FIRE);
		assertSame(GameCanvas.storeItemA, GameCanvas.currentScene);
		keys(SOFT_RIGHT, DOWN, FIRE);
		assertSame(GameCanvas.storeItemC, GameCanvas.currentScene);
		keys(SOFT_RIGHT);
		assertSame(GameCanvas.storeScene, GameCanvas.currentScene);
		keys(SOFT_RIGHT, DOWN, FIRE);
		assertSame(GameCanvas.aboutItem, GameCanvas.currentScene);
		keys(SOFT_RIGHT);
		assertSame(GameCanvas.homeScene, GameCanvas.currentScene);
	}
}
