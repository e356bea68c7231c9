/*
 * Runs three steps in name order that share one game: changing settings and seeing them survive a
 * restart, switching the language from the settings menu, and resetting the scores. Each step
 * starts from the scene the one before left open.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest extends GameDriver
{
	@Test
	public void a_settingsChangeSaveAndComeBackOnTheNextStart()
	{
		home();
		keys(DOWN, FIRE);
		assertSame(GameCanvas.settingsScene, GameCanvas.currentScene);
		// Six presses end at 5 and two LEFTs then give 3, so each press moves the volume by one.
		keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(5, GameCanvas.volumeOption.value);
		keys(LEFT, LEFT);
		assertEquals(3, GameCanvas.volumeOption.value);
		// FIRE on the volume row also raises it by one.
		keys(FIRE);
		assertEquals(4, GameCanvas.volumeOption.value);
		keys(DOWN, LEFT);
		assertEquals(1, GameCanvas.vibrateOption.value);
		keys(DOWN, DOWN, RIGHT);
		assertEquals(1, GameCanvas.soundToggle.value);

		restart();
		assertEquals(4, GameCanvas.volumeOption.value);
		assertEquals(1, GameCanvas.vibrateOption.value);
		assertEquals(1, GameCanvas.soundToggle.value);
		// The language is already saved, so the restart skips the language list and opens the
		// sound page.
		assertSame(GameCanvas.soundPromptItem, GameCanvas.currentScene);
	}

	@Test
	public void b_theLanguageRowSwitchesTheTextsAndComesBackToSettings()
	{
		// FIRE answers the sound page and goes home, and DOWN, FIRE opens settings.
		keys(FIRE, DOWN, FIRE);
		assertSame(GameCanvas.settingsScene, GameCanvas.currentScene);
		keys(DOWN, DOWN, FIRE);
		assertSame(GameCanvas.languageScene, GameCanvas.currentScene);
		// The second entry is language 1, whose texts are English.
		keys(DOWN, FIRE);
		assertSame(GameCanvas.settingsScene, GameCanvas.currentScene);
		assertEquals(1, GameCanvas.savedLanguage);
		assertEquals("More games", TextUtil.itemLists[22][0]);
	}

	@Test
	public void c_resetScoresAsksFirstThenEmptiesTheTables() throws Exception
	{
		MenuScreen.recordResult(2, 77, "ALA");
		keys(DOWN, DOWN, FIRE);
		assertSame(GameCanvas.resetConfirmItem, GameCanvas.currentScene);
		// The right soft key cancels the reset and leaves the 77 in place.
		keys(SOFT_RIGHT);
		assertSame(GameCanvas.settingsScene, GameCanvas.currentScene);
		assertEquals(77, GameCanvas.highScores[2][0]);
		keys(FIRE, FIRE);
		assertSame(GameCanvas.settingsScene, GameCanvas.currentScene);
		assertEquals(0, GameCanvas.highScores[2][0]);
		String[] stores = RecordStore.listRecordStores();
		// The store list may be null when no stores exist, so both null and a list without
		// "HighScores" pass.
		assertFalse(stores != null && Arrays.asList(stores).contains("HighScores"));
	}
}
