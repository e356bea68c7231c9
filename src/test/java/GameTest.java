/*
 * Plays events 1, 3 and 2 in name order on one shared game, each test going on from where the last
 * left, with name entry and the tables.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rounds of the three kinds, name entry and the tables, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends GameDriver
{
	/**
	 * shown turns 1 when a round ends; 25 s covers the 20 s round.
	 */
	private static void waitForTheEnd()
	{
		waitFor("the round to end", 25000, () -> MenuScreen.shown > 0);
	}

	@Test
	public void a_playOffersTheFourEventsAndStartsARound()
	{
		home();
		keys(FIRE);
		assertSame(GameCanvas.eventsScene, GameCanvas.currentScene);
		assertEquals(4, GameCanvas.eventsScene.items.size());
		keys(SOFT_LEFT);
		assertEquals(1, GameCanvas.menuState);
		assertEquals(1, MenuScreen.menuMode);
		assertNull(GameCanvas.currentScene);
		assertTrue(MenuScreen.playing);
	}

	@Test
	public void b_theWalkCountsLeftAndRightOnlyInTurn()
	{
		// Repeating one direction counts only its first press, so power stays at most 10 after
		// three LEFTs.
		keys(LEFT, LEFT, LEFT);
		assertTrue(MenuScreen.power <= 10);
		for(int i = 0; i < 12; i++) tap(i % 2 == 0 ? RIGHT : LEFT);
		assertTrue(MenuScreen.power > 30);
		waitForTheEnd();
		assertEquals(MenuScreen.distance, MenuScreen.scoreValue);
		assertTrue(MenuScreen.scoreValue > 0);
		assertTrue(MenuScreen.active);
	}

	@Test
	public void c_aRecordAsksForANameByMultiTap()
	{
		// The first table starts at zeros, so any score above 0 beats its fifth entry and asks for
		// a name.
		waitFor("the name entry", 5000, () -> GameCanvas.inTextInput);
		settle();
		// Two quick presses of '2' cycle to B; the 1200 ms wait closes that letter, so '2' then
		// '3' add A and D.
		tap('2');
		tap('2');
		assertEquals("B", GameCanvas.input.getText());
		sleep(1200);
		keys('2', '3');
		assertEquals("BAD", GameCanvas.input.getText());
		// An empty name is not taken: the left soft key leaves the entry open.
		keys(CLEAR, CLEAR, CLEAR, SOFT_LEFT);
		assertEquals("", GameCanvas.input.getText());
		assertTrue(GameCanvas.inTextInput);
		keys('4', '5', '6', '7', '8');
		// a seventh letter is refused, and pressing its key again leaves the sixth as it is
		tap('9');
		tap('2');
		tap('2');
		assertEquals("GJMPTW", GameCanvas.input.getText());
		keys(SOFT_LEFT);
		assertFalse(GameCanvas.inTextInput);
		assertSame(GameCanvas.highScoresItem, GameCanvas.currentScene);
		assertEquals(2, GameCanvas.selectedLevel);
		// Event 1 scores go to highScores[2], as endRound compares against menuMode + 1; the
		// finished round also disables Continue.
		assertEquals(MenuScreen.scoreValue, GameCanvas.highScores[2][0]);
		assertEquals("GJMPTW", GameCanvas.highScoreNames[2][0]);
		assertFalse(GameCanvas.saveOption.enabled);
	}

	@Test
	public void d_aFireRoundOffTheTableGoesStraightToTheTable()
	{
		// Filling table 4 (event 3) with 30000 leaves the score under its fifth entry, so no name
		// is asked.
		for(int i = 0; i < 5; i++) MenuScreen.recordResult(4, 30000, "TOP");
		keys(SOFT_RIGHT, FIRE, DOWN, DOWN, FIRE);
		assertEquals(3, MenuScreen.menuMode);
		keys(LEFT, RIGHT);
		assertEquals(0, MenuScreen.power);
		for(int i = 0; i < 6; i++) tap(FIRE);
		assertTrue(MenuScreen.power > 20);
		waitForTheEnd();
		assertEquals(MenuScreen.distance, MenuScreen.scoreValue);
		waitFor("the table", 5000, () -> GameCanvas.currentScene == GameCanvas.highScoresItem);
		assertFalse(GameCanvas.inTextInput);
		assertEquals(4, GameCanvas.selectedLevel);
		assertEquals(30000, GameCanvas.highScores[4][4]);
	}

	@Test
	public void e_theTimedRoundScoresTheSecondsHeld()
	{
		settle();
		keys(SOFT_RIGHT, FIRE, DOWN, FIRE);
		assertEquals(2, MenuScreen.menuMode);
		sleep(500);
		// Event 2 counts no frames before the first press.
		assertEquals(0, MenuScreen.frames);
		for(int i = 0; i < 8; i++) tap(FIRE);
		waitForTheEnd();
		assertEquals(0, MenuScreen.power);
		assertEquals(MenuScreen.frames / 10, MenuScreen.scoreValue);
		assertTrue(MenuScreen.scoreValue >= 2);
		waitFor("the name entry", 5000, () -> GameCanvas.inTextInput);
		settle();
		// The entry opens with the last name taken, which SOFT_LEFT then accepts.
		assertEquals(GameCanvas.input.getText(), TextInput.visibleText);
		keys(SOFT_LEFT);
		waitFor("the table", 5000, () -> GameCanvas.currentScene == GameCanvas.highScoresItem);
		assertEquals(3, GameCanvas.selectedLevel);
		assertEquals("GJMPTW", GameCanvas.highScoreNames[3][0]);
	}
}
