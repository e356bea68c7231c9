/*
 * Takes the game through a first start in name order, with every step carrying on from the scene
 * the last one left. The steps cover the intro frames and the language list, choosing a language,
 * the sound page's answer, and a restart with a saved language. The restart's right soft key
 * declines sound and leaves the volume at 0.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, language and the "enable sound?" page, in the order a first start takes them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameDriver
{
	@Test
	public void a_firstStartShowsTheLogosThenTheLanguages()
	{
		long started = System.currentTimeMillis();
		start();
		// The two intro frames together take at least 1500 ms before the language list appears.
		assertTrue(System.currentTimeMillis() - started >= 1500);
		assertEquals(2, GameCanvas.introFrameCount);
		assertSame(GameCanvas.languageScene, GameCanvas.currentScene);
		// The list has one row for each language TextUtil knows.
		assertEquals(TextUtil.languageCount(), GameCanvas.languageScene.items.size());
	}

	@Test
	public void b_choosingALanguageSavesItAndSwitchesTheTexts()
	{
		// Before a choice, language 0's texts are in use.
		assertEquals("Włączyć dźwięk?", TextUtil.itemLists[5][0]);
		keys(DOWN, FIRE);
		assertEquals(1, GameCanvas.savedLanguage);
		assertEquals("Enable sound?", TextUtil.itemLists[5][0]);
		assertSame(GameCanvas.soundPromptItem, GameCanvas.currentScene);
	}

	@Test
	public void c_fireOnTheSoundPageTurnsTheMusicOnAtThree()
	{
		keys(FIRE);
		assertTrue(GameCanvas.musicEnabled);
		// Accepting sound sets the volume to 3 and starts track 0.
		assertEquals(3, GameCanvas.volumeOption.value);
		assertEquals(0, GameCanvas.currentMusic);
		assertSame(GameCanvas.homeScene, GameCanvas.currentScene);
	}

	@Test
	public void d_aSavedLanguageGoesStraightToTheSoundPage()
	{
		// The record is saved explicitly so the restart finds the chosen language.
		GameCanvas.saveRecord();
		restart();
		assertEquals(1, GameCanvas.savedLanguage);
		assertSame(GameCanvas.soundPromptItem, GameCanvas.currentScene);
		assertEquals("Enable sound?", TextUtil.itemLists[5][0]);
		keys(SOFT_RIGHT);
		assertEquals(0, GameCanvas.volumeOption.value);
		assertSame(GameCanvas.homeScene, GameCanvas.currentScene);
	}
}
