/*
 * Records a score for level 3, restarts, and checks that the table is read back from storage. It
 * then walks the high-score screen's level order and checks that the left soft key leads to the
 * send page only from level 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScoresTest extends GameDriver
{
	@Test
	public void theTablesComeFromTheStoreAndStepThroughTheFourEvents()
	{
		start();
		MenuScreen.recordResult(3, 125, "ANNA");
		GameCanvas.highScores[3][0] = 0;
		restart();
		assertEquals(125, GameCanvas.highScores[3][0]);
		assertEquals("ANNA", GameCanvas.highScoreNames[3][0]);
		assertEquals("BP", GameCanvas.highScoreNames[3][1]);

		keys(FIRE, SOFT_RIGHT, DOWN, DOWN, FIRE);
		assertSame(GameCanvas.highScoresItem, GameCanvas.currentScene);
		assertEquals(2, GameCanvas.selectedLevel);
		// From level 2, RIGHT goes through 3, 4 and 6 and wraps back to 2. LEFT then wraps from 2
		// to 6.
		int[] right = { 3, 4, 6, 2 };
		for(int level : right)
		{
			keys(RIGHT);
			assertEquals(level, GameCanvas.selectedLevel);
		}
		keys(LEFT);
		assertEquals(6, GameCanvas.selectedLevel);

		// the left soft key is offered only under a top score that is not 0
		keys(SOFT_LEFT);
		assertSame(GameCanvas.highScoresItem, GameCanvas.currentScene);
		// From 6, two LEFTs give 4 and then 3, whose top score is ANNA's 125.
		keys(LEFT, LEFT, SOFT_LEFT);
		assertEquals(3, GameCanvas.selectedLevel);
		assertSame(GameCanvas.sendScoreItem, GameCanvas.currentScene);
		keys(SOFT_RIGHT);
		assertSame(GameCanvas.highScoresItem, GameCanvas.currentScene);
	}
}
