/*
 * Pauses an event 3 round by soft key and by hiding, leaves it by the main menu row, resumes it
 * with Continue, also after a restart, and confirms a new round over it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause list over a round, and a round left unfinished coming back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest extends GameDriver
{
	private static int frames, power, distance;

	/**
	 * Three 100 ms frames pass in the 300 ms sleep, so an unchanged frame count shows the ticks
	 * stopped.
	 */
	private static void assertPaused()
	{
		assertSame(GameCanvas.pauseScene, GameCanvas.currentScene);
		assertEquals(0, GameCanvas.menuState);
		int frozen = MenuScreen.frames;
		sleep(300);
		assertEquals(frozen, MenuScreen.frames);
	}

	@Test
	public void a_aSoftKeyPausesAndResumeGoesOn()
	{
		home();
		keys(FIRE, DOWN, DOWN, FIRE);
		keys(FIRE, FIRE, FIRE, SOFT_LEFT);
		assertPaused();
		keys(FIRE);
		assertEquals(1, GameCanvas.menuState);
		int before = MenuScreen.frames;
		sleep(300);
		assertTrue(MenuScreen.frames > before);
	}

	@Test
	public void b_hidingTheCanvasPauses()
	{
		// Showing another screen hides the canvas, which pauses as a soft key does.
		GameCanvas.midlet.display.setCurrent(new Form(""));
		waitFor("the pause", 3000, () -> GameCanvas.currentScene == GameCanvas.pauseScene);
		GameCanvas.midlet.display.setCurrent(canvas);
		settle();
		assertPaused();
	}

	@Test
	public void c_settingsHelpAndExitWorkInThePause()
	{
		keys(DOWN, FIRE);
		assertSame(GameCanvas.pauseSettingsScene, GameCanvas.currentScene);
		keys(RIGHT);
		// RIGHT on the settings list raises the volume to 1.
		assertEquals(1, GameCanvas.volumeOption.value);
		keys(SOFT_RIGHT, DOWN, FIRE);
		assertSame(GameCanvas.pauseControlsItem, GameCanvas.currentScene);
		keys(SOFT_RIGHT, DOWN, DOWN, FIRE);
		assertSame(GameCanvas.exitItem, GameCanvas.currentScene);
		keys(SOFT_RIGHT);
		assertPaused();
	}

	@Test
	public void d_mainMenuLeavesTheRoundAndContinueResumesIt()
	{
		// Power 60 is set so the stored value can be told apart once it comes back.
		MenuScreen.power = 60;
		keys(UP, FIRE);
		frames = MenuScreen.frames;
		power = MenuScreen.power;
		distance = MenuScreen.distance;
		assertFalse(MenuScreen.playing);
		assertSame(GameCanvas.homeScene, GameCanvas.currentScene);
		assertTrue(GameCanvas.saveOption.enabled);
		assertEquals(0, GameCanvas.homeScene.selected);
		// Zeroing the statics shows that Continue reads the round back from the store, not from
		// memory.
		MenuScreen.frames = MenuScreen.power = MenuScreen.distance = 0;
		keys(FIRE);
		assertEquals(1, GameCanvas.menuState);
		assertEquals(3, MenuScreen.menuMode);
		assertTrue(MenuScreen.frames >= frames);
		assertTrue(MenuScreen.distance >= distance);
		// 60 falls 2 a frame, so it is still above 40 soon after.
		assertTrue(MenuScreen.power > 40);
		assertTrue(frames > 0 && power == 60);
	}

	@Test
	public void e_theStoredRoundComesBackAfterARestartAndEnds()
	{
		keys(SOFT_LEFT, FIRE);
		frames = MenuScreen.frames;
		distance = MenuScreen.distance;
		restart();
		keys(SOFT_RIGHT);
		assertTrue(GameCanvas.saveOption.enabled);
		keys(FIRE);
		assertEquals(3, MenuScreen.menuMode);
		assertTrue(MenuScreen.frames >= frames);
		assertTrue(MenuScreen.distance >= distance);
		// Frame 199 ends the round on the next tick; zero distance scores 0, which beats no fifth
		// entry, so the table comes without a name.
		MenuScreen.frames = 199;
		MenuScreen.distance = MenuScreen.power = 0;
		waitFor("the table", 5000, () -> GameCanvas.currentScene == GameCanvas.highScoresItem);
		settle();
		keys(SOFT_RIGHT);
		assertSame(GameCanvas.homeScene, GameCanvas.currentScene);
		// A finished round disables Continue, so row 1 is selected.
		assertEquals(1, GameCanvas.homeScene.selected);
	}

	@Test
	public void f_aNewRoundOverAStoredOneIsConfirmedFirst()
	{
		keys(FIRE, FIRE, SOFT_LEFT, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
		assertSame(GameCanvas.continueItem, GameCanvas.currentScene);
		keys(SOFT_LEFT);
		assertEquals(1, GameCanvas.menuState);
		assertEquals(2, MenuScreen.menuMode);
		assertEquals(0, MenuScreen.frames);
		// openMenu dropped the stored round.
		assertFalse(GameCanvas.screens.refreshSave(true));
	}
}
