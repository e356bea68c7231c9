/*
 * Runs the whole application as a full-screen MIDP canvas driven by one background thread that
 * ticks about every 100 ms. During startup the thread calls loadScreen once per tick to load
 * images, saved settings, texts, scenes and options while logo images are shown. After that it
 * passes stored key presses to handleAction, calls handleTick and paints. The key callbacks only
 * record keys in shared static fields, so all input handling runs on the game thread. Navigation
 * is split between ListScreen scenes (menuState 0) and MenuScreen (menuState 1), and setScene
 * decides whether a change slides or switches at once. Settings are kept in a record store, music
 * plays through a looping MIDI Player, and a score is sent by a UrlLoader thread whose answer
 * comes back through setPendingResult.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static and shared with MenuScreen, ListScreen and ItemPage, so only one
 * canvas is expected; the constructor stores it in instance and hands it to MenuScreen.
 */
public final class GameCanvas extends Canvas
{
	// kody klawiszy po zmapowaniu (mapKeyCode)
	private static final int ACTION_FIRE = 299;
	private static final int ACTION_UP = 300;
	private static final int ACTION_DOWN = 301;
	private static final int ACTION_LEFT = 302;
	private static final int ACTION_RIGHT = 303;
	private static final int SOFT_LEFT = 304;
	private static final int SOFT_RIGHT = 305;
	private static final int ACTION_CLEAR = 306;

	// **********************
	// *** video DISPLAY  ***
	// **********************
	public static boolean musicPlaying = true;
	public boolean introPlaying = true;   // czy trwa wczytywanie startowe
	public boolean introEnabled = true;   // czy wyswietlac obrazki logo
	/**
	 * Startup step passed to loadScreen. The test introFrame > 6 + introFrameCount is used
	 * throughout the class to mean that every scene and option has been built.
	 */
	public static int introFrame = 0;     // krok wczytywania
	public int introStep = 0;             // nr obrazka do wyswietlenia
	public long lastFrameTime = 0L;       // czas ostatniej zmiany obrazka logo

	/**
	 * Loaded at startup step introFrameCount. setScene loads it again if index 4 is missing, and
	 * the back-key scroll code uses the height of index 2 as the row height.
	 */
	public static Image[] levelImages;      // "/l"
	public static Image[] loadingImages;    // "/ld"
	public static Image[] introImages;      // "/s"
	public static Image[] moreGamesImages;  // "/mg"
	public static Image[] softKeyImages;    // "/m"

	/**
	 * Passed as the row argument to every ListScreen built in loadScreen.
	 */
	public static int sceneRows = 1;

	/**
	 * 0 for normal scenes, and 101 or 102 for the more-games screen. On 101 the right soft key
	 * slides back to homeScene, and on 102 it exits.
	 */
	public static int screenId = 0;
	public static boolean inTextInput = false;  // true jezeli mozemy pisac (edit)
	public static int textMode;
	public static TextInput input;

	public static boolean musicEnabled = false;  // wlaczanie i wylaczanie muzyki
	public static int itemIndex = 0;
	public static int moreGamesIndex = 0;
	/**
	 * Top y of the list, passed to currentScene.paint and used in the overflow tests of
	 * handleAction.
	 */
	public static int listY;

	public static int menuState = 0;      // 0 - menu, 1 - obsluga przez MenuScreen

	public static boolean running = true;             // true jezeli dzialamy
	/**
	 * Set just before cancelAndExit when a more-games link is chosen, so it is already true when
	 * the game thread leaves its loop and calls destroyApp.
	 */
	public boolean openingUrl = false;  // czy wywolac browser
	/**
	 * True only while handleAction repositions the home or pause list for the back key. It makes
	 * setScene switch at once instead of starting a slide.
	 */
	public static boolean switching = false;  // czy zmiana strony
	/**
	 * Once set, loadImages sleeps 5 ms after each image.
	 */
	public static boolean slowLoading = false;
	/**
	 * False while a background thread loads the "/mg" images for the more-games screen.
	 */
	public static boolean imagesLoaded;   // obrazki wczytane
	public static ListScreen currentScene; // obecny ekran
	/**
	 * Set on every tick while the canvas is shown and cleared by pauseGame. hideNotify, showNotify
	 * and the hidden branch of the loop pause only while it is set, so one hide leads to one
	 * pause.
	 */
	public boolean repaintPending;

	public Thread gameThread = null;	// watek obslugi gry
	public static Thread preloadThread;

	public static BPGameMIDlet midlet;
	public static GameCanvas instance;

	// **********************
	// *** 	KEY DISPLAY   ***
	// **********************
	public static int currentKey = 0;   // aktualnie naciskany klawisz
	/**
	 * Raw code of the last release, recorded by keyReleased and handed on through dispatchKey on
	 * the next tick.
	 */
	public int pendingKey = 0;
	/**
	 * Volatile because keyPressed runs on the UI thread and the game thread clears it. While it is
	 * set, further presses are dropped unless they can go into keyQueue.
	 */
	public static volatile boolean keyPending = false;
	/**
	 * Extra presses for MenuScreen modes 0 and 3. The check keyQueueLength < keyQueue.length - 1
	 * allows at most 2 entries, so with three fast presses in one tick the first goes to
	 * currentKey, the next two are queued, and a fourth is lost.
	 */
	public static int[] keyQueue = new int[3];
	public static byte keyQueueLength;
	public static boolean softKeyPending = false;

	/**
	 * -100 means no key is held. In text input it is passed to input.hold on every tick.
	 */
	public int lastKey = -100;            // ostatnio naciskany klawisz

	// **********************
	// *** HINT DISPLAY   ***
	// **********************
	public boolean showingHint = false;       // czy wyswietlac text
	public int hintTicks = 0;           // stan animacji hintow
	/**
	 * Holds at most the last six presses of the keys 1, 3 and 9. Other keys are not stored and do
	 * not clear it.
	 */
	public StringBuffer keyBuffer = new StringBuffer(); // klawisze wcisniete przez ostatnia chwile
	public boolean hintShown = false;
	/**
	 * Flips on each matched sequence and chooses between text 42 and text 43 in paint.
	 */
	public boolean hintIsAccept;

	/**
	 * The saved* fields are filled by loadRecord at startup step introFrameCount + 1 and copied
	 * into the option values at step introFrameCount + 5.
	 */
	public static int savedVibration = 0;       // zapisana wibracja
	public static int savedVolume = 0;          // zapisana glosnosc
	public static int savedLanguage = -1;
	public static byte savedSound;
	/**
	 * Number of logo images. It shifts every startup step after the logos, and it stays 0 when
	 * "/s" cannot be read.
	 */
	public static int introFrameCount = 0; // ile obrazkow logo

	// **********************
	// *** MORE GAMES    ***
	// **********************
	public static String[] moreGamesUrls;            // urle do wiecej gier
	/**
	 * Each entry starts as a one-line label from the app properties and is then replaced by its
	 * wrapped lines.
	 */
	public static String[][] moreGamesLabels;        // napisy wiecej gier
	/**
	 * Highest itemIndex allowed when scrolling inside one game's page.
	 */
	public static int[] moreGamesPages;         // strony wiecej gier
	public static boolean moreGamesEnabled = true;       // czy wiecej gier wlaczone
	public int moreGamesCount = 0;
	public static int menuY = 0;
	/**
	 * Horizontal offset of the scrolling label. drawMoreGames lowers it by 5 on each paint and
	 * sets it back to 147 once the whole label has passed.
	 */
	public static short moreGamesLabelX;
	/**
	 * Values from the previous paint. They size the background panel before the current image and
	 * label positions are worked out.
	 */
	public static short lastMenuY;
	public static short labelGap;

	// **********************
	// *** 	AUDIO   	 ***
	// **********************
	public static byte currentMusic = -1;
	public static Player player = null;        // odgrywacz muzyki

	// **********************
	// *** 	MENU     	 ***
	// **********************
	public static MenuScreen screens;

	// **********************
	// *** UI SCENES     ***
	// **********************
	public static ListScreen homeScene, submenuScene, settingsScene, helpScene,
			pauseScene, pauseSettingsScene, eventsScene, languageScene;

	/**
	 * ItemPage objects are used as scenes, so they are compared with currentScene directly.
	 */
	public static ItemPage soundPromptItem, exitItem, moreGamesBackItem, highScoresItem,
			sendScoreItem, sendingItem, continueItem, resultOkItem, resultErrItem,
			aboutItem, rulesItem, eventsHelpItem, controlsItem, pauseControlsItem,
			resetConfirmItem, pauseResetConfirmItem;

	// **********************
	// *** MENU OPTIONS  ***
	// **********************
	public static Option playOption, eventsOption, gymOption, walkOption,
			wrestlingOption, trainOption, cabinOption, rulesOption, controlsOption,
			pauseControlsOption, saveOption, resumeOption, mainMenuOption, settingsOption,
			pauseSettingsOption, resetOption, pauseResetOption, soundToggle, helpOption,
			aboutOption, highScoresOption, moreGamesOption, exitOption, volumeOption,
			vibrateOption, languageOption;

	public static Option[] languageOptions;

	// **********************
	// *** SCORES        ***
	// **********************
	public static short[][] highScores = new short[7][5];
	public static String[][] highScoreNames = new String[7][5];
	public static byte selectedLevel;
	public static final String[] levelNames = {
		"Quest", "Silownia", "Spacer", "Zapasy", "Pociag", "Parking", "Chat"
	};

	// **********************
	// *** NETWORK       ***
	// **********************
	public UrlLoader urlLoader;
	private Thread loaderThread;
	/**
	 * Written by setPendingResult and read by handleTick, which compares it with the expected
	 * success text.
	 */
	public static String pendingResult;
	public boolean resultPending = false;

	/**
	 * The intro images are loaded before the thread starts because the loop reads introFrameCount.
	 * MenuScreen is created before gameThread.start so it exists on the first tick.
	 */
	public GameCanvas(BPGameMIDlet midlet)
	{
		currentMusic = -1;
		setFullScreenMode(true);

		GameCanvas.midlet = midlet;
		instance = this;

		loadIntroImages();  // wczytaj obrazki logo
		softKeyImages = loadImages("/m", true, false);

		screenId = 0;
		inTextInput = false;
		gameThread = new Thread()
		{
			private long lastTick;

			public final void run()
			{
				// Starting 100 ms in the past makes the first frame sleep only the 1 ms minimum.
				lastTick = System.currentTimeMillis() - 100L;
				repaintPending = true;
				lastFrameTime = System.currentTimeMillis();
				while(running)
				{
					if(isShown())
					{
						// lastTick now holds how long the last frame took, and the sleep tops it
						// up to 100 ms, at least 1 ms. For example 30 ms of work gives a 70 ms
						// sleep, and 150 ms gives 1 ms.
						lastTick = System.currentTimeMillis() - lastTick;  // czas ostatniej klatki
						try  { Thread.sleep(100L - lastTick > 1L ? 100L - lastTick : 1L); } catch(InterruptedException _ex) { }
						lastTick = System.currentTimeMillis();
						repaintPending = true;

						// Exactly one load step runs per tick, so the logo and progress screens
						// can repaint between steps.
						if(introPlaying)  // wczytywanie startowe
						{
							loadScreen(introFrame);

							if(!introEnabled)
							{
								// loadImages sets these counters while it loads, which moves the
								// progress bar within a step. Clearing them afterwards makes the
								// normal per-tick paint show whole steps only.
								MenuScreen.loadDone = 0;
							}

							MenuScreen.loadTotal = 0;

							// With 3 logo images, loadScreen is called for steps 0 to 10. After
							// step 10 introFrame becomes 11, which is greater than 10, and startup
							// ends.
							if(++introFrame > 6 + introFrameCount + 1)
							{
								introPlaying = false;   // zakoncz
							}

							keyPending = false;
							softKeyPending = false;
						}

						// Trace with 3 logos: introStep 0 shows images 0 and 1 together. After 1.5
						// s it goes 0→1 and then 1→2 in the same pass. After another 1.5 s, 2 + 1
						// >= 3, so the images are released and introStep stays 2.
						if(introEnabled && System.currentTimeMillis() - lastFrameTime > 1500L)  // czekaj 1,5s logo
						{
							if(introStep == 0) introStep++;
							if(introStep + 1 >= introFrameCount)    // czy koniec wszystkich
							{
								releaseIntroImages();   // zwolnij obrazki
								introEnabled = false;
							}

							if(introStep + 1 != introFrameCount) introStep++;

							lastFrameTime = System.currentTimeMillis();
						}

						// Keys are handled only after step 5 + introFrameCount has created the
						// scenes and options that handleAction uses.
						if(introFrame > 6 + introFrameCount)
						{
							if(keyPending)
							{
								// The stored press is handled first. Each queued press is then
								// copied into currentKey because handleAction reads only that
								// field.
								handleAction();

								for(int i = 0; i < keyQueueLength; i++)
								{
									currentKey = keyQueue[i];
									handleAction();
								}

								keyQueueLength = 0;
								keyPending = false;
							}

							handleTick();

							// The release is handled after the tick so a press and its release
							// that arrive in the same tick are seen in that order.
							if(softKeyPending)
							{
								dispatchKey(mapKeyCode(pendingKey));
								softKeyPending = false;
							}
						}

						// Painting is synchronous on this thread, so the next frame's timing
						// includes the paint.
						repaint();
						serviceRepaints();
						continue;
					}

					// While hidden, the game pauses once and then polls every 500 ms without
					// ticking.
					if(repaintPending)
						pauseGame(true);
					try
					{
						Thread.sleep(500L);
					}
					catch(InterruptedException _ex) { }
				}

				// Reached only after running is cleared, which happens in cancelAndExit.
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			}
		};

		screens = new MenuScreen(this);
		gameThread.start();
	}

	// zatrzymanie przy ukryciu ekranu
	public final void pauseGame(final boolean stopSound)
	{
		musicPlaying = false;
		if(introFrame > 6 + introFrameCount)
		{
			if(!MenuScreen.active)
			{
				if(menuState == 1)  // gra w tle - pokaz pauze
				{
					currentScene = pauseScene;
					// pauseScene is on setScene's list of immediate scenes, so it appears without
					// a slide. The value 100 keeps its current selection.
					setScene(currentScene, null, 100);
					menuState = 0;
					if(currentScene.isOverflowing())
					{
						currentScene.scrollOffset = 0;  // ustaw na gore
						setScene(currentScene, null, 100);
					}
				}
				// Feeds the held key through the release path so it is not treated as still
				// pressed after the pause.
				keyReleased(currentKey);
				if(currentKey != 0) dispatchKey(currentKey);
				if(currentScene != null) currentScene.resetScroll();
				if(menuState == 1) MenuScreen.refresh();
			}
			if(stopSound) stopMusic();
		}

		// Display.vibrate(0) turns off any vibration that is running.
		midlet.display.vibrate(0);

		repaintPending = false;
		// -100 is the no-key value that lastKey and the rest of the key logic use.
		currentKey = -100;
		pendingKey = -100;
		lastKey = -100;
		keyPending = false;
		softKeyPending = false;

		if(menuState == 1)
		{
			MenuScreen.redrawA = false;
			MenuScreen.redrawB = false;

			// Only modes 1, 4 and 2 clear flags. In mode 4 nothing is cleared while sectionDepth
			// is not 0, and other modes keep all their flags.
			if(MenuScreen.menuMode == 1)
			{
				MenuScreen.sectionA = false;
				MenuScreen.sectionB = false;
				MenuScreen.sectionC = false;
				return;
			}
			if(MenuScreen.menuMode == 4)
			{
				if(MenuScreen.sectionDepth != 0) return;

				MenuScreen.sectionD = false;
				MenuScreen.sectionE = false;
				MenuScreen.sectionF = false;
				MenuScreen.sectionG = false;
				MenuScreen.sectionB = false;
				return;
			}
			if(MenuScreen.menuMode == 2)
			{
				MenuScreen.sectionG = false;
				MenuScreen.sectionF = false;
			}
		}
	}

	/**
	 * Pauses only if the game thread has ticked since the last pause and startup is complete.
	 */
	public final void hideNotify()
	{
		if(repaintPending && introFrame > 6 + introFrameCount)
			pauseGame(true);
	}

	public final void showNotify()
	{
		if(currentScene != null) currentScene.resetScroll();
		if(repaintPending && introFrame > 6 + introFrameCount) pauseGame(true);
		// Set again so the next hide causes a new pause.
		repaintPending = true;
	}

	// wyjscie
	public static void cancelAndExit()
	{
		saveRecord();
		running = false;
		stopMusic();
	}

	/**
	 * Runs once per tick in a fixed order of priority: text input, then a waiting network result,
	 * then the more-games slide, then either the current scene or MenuScreen. Each earlier case
	 * ends the tick.
	 */
	public final void handleTick()
	{
		if(inTextInput)
		{
			input.hold(lastKey);
			return;
		}
		if(resultPending)
		{
			// Only an exact match with the expected success text selects resultOkItem. Any other
			// answer shows resultErrItem.
			setScene(pendingResult.compareTo("INF/Wynik zostal wprowadzony.") == 0 ? resultOkItem : resultErrItem, null, 100);
			resultPending = false;
		}
		// On the more-games screen the slide animation is driven by moreGamesBackItem, because
		// currentScene is not updated there.
		if(screenId == 101 && (ListScreen.slidingIn || ListScreen.slidingOut))
		{
			moreGamesBackItem.update();
			return;
		}
		if(menuState == 0)
		{
			currentScene.update();
			return;
		}
		MenuScreen.tick();
	}

	/**
	 * Runs on the UI thread and only records the key. The first press per tick goes to currentKey,
	 * and later ones are queued only for MenuScreen modes 0 and 3 when no scene is shown.
	 */
	public final void keyPressed(int keyCode)
	{
		if(!keyPending)
		{
			keyPending = true;
			currentKey = keyCode;
		}
		else if(menuState == 1 && (MenuScreen.menuMode == 0 || MenuScreen.menuMode == 3) && currentScene == null
				&& keyQueueLength < keyQueue.length - 1)
		{
			keyQueue[keyQueueLength++] = keyCode;
		}

		showingHint = false;
		if(hintShown) hintShown = false;

		// The buffer works as a sliding window of six. The oldest character is dropped before a
		// new one is added, so pressing 1 9 3 9 1 3 in that order matches however many earlier 1,
		// 3 or 9 presses came before.
		if(keyBuffer.toString().length() >= "193913".length())
			keyBuffer.delete(0, 1); // usun pierwszy

		// 49, 51 and 57 are the MIDP codes for the number keys 1, 3 and 9.
		if(keyCode == 49)
			keyBuffer.append("1");
		else if(keyCode == 51)
			keyBuffer.append("3");
		else if(keyCode == 57)
			keyBuffer.append("9");

		if(keyBuffer.toString().equals("193913"))
		{
			hintShown = !hintShown;
			// Both branches turn on showingHint, and each match switches between the two hint
			// texts.
			if(!hintIsAccept) enableHint();
			else disableHint();
		}
		// In text input the held key is kept so handleTick can pass it to input.hold.
		if(inTextInput) lastKey = currentKey;
	}

	/**
	 * Only the first release per tick is kept for the game thread. The text input is released at
	 * once on the UI thread.
	 */
	public final void keyReleased(int keyCode)
	{
		if(!softKeyPending)
		{
			pendingKey = keyCode;
			softKeyPending = true;

			if(inTextInput)
			{
				input.release();
				lastKey = -100;
			}
		}
	}

	// obsluga klikniec
	public final void handleAction()
	{
		int convertedKey = mapKeyCode(currentKey);

		// The first action after a pause or hide restarts the current track. musicPlaying is
		// the "music already playing" flag for playMusic.
		if(!musicPlaying) { playMusic(currentMusic); musicPlaying = true; }

		if(inTextInput)
		{
			// The left soft key ends the input with a slide only when some text has been typed.
			// Otherwise the raw code goes to the input.
			if(convertedKey == SOFT_LEFT && input.getText().length() > 0) { ListScreen.slidingOut = true; return; }
			input.pressKey(currentKey);
			return;
		}

		if(menuState != 0)
		{
			MenuScreen.pressKey(convertedKey);
			return;
		}

		// wybor linku na ekranie wiecej gier
		if((screenId == 101 || screenId == 102) && (convertedKey == ACTION_FIRE || convertedKey == SOFT_LEFT))
		{
			if(moreGamesUrls[moreGamesIndex] != null)
			{
				openingUrl = true;
				cancelAndExit();
			}
			return;
		}

		if(screenId == 101 || screenId == 102)
		{
			// Scrolling inside a page is allowed only when the image plus the label lines and two
			// more do not fit in 165 px. For example a 100 px image, 3 lines and a 15 px line
			// height give 100 + 5 × 15 = 175 > 165, so scrolling is on.
			if(moreGamesImages[moreGamesIndex] != null && moreGamesImages[moreGamesIndex].getHeight() + (moreGamesLabels[moreGamesIndex].length + 2) * TextUtil.lineHeight(22) > 165)
			{
				if(convertedKey == ACTION_UP && itemIndex > 0) itemIndex--;
				if(convertedKey == ACTION_DOWN && itemIndex < moreGamesPages[moreGamesIndex]) itemIndex++;
			}
			if(convertedKey == ACTION_LEFT)
			{
				itemIndex = 0;
				// Left and right wrap around, and the inner scroll goes back to the top. With 3
				// games, left from 0 goes to 2 and right from 2 goes to 0.
				moreGamesIndex = (moreGamesIndex > 0 ? moreGamesIndex : moreGamesCount) - 1;
			}
			if(convertedKey == ACTION_RIGHT)
			{
				itemIndex = 0;
				moreGamesIndex = moreGamesIndex < moreGamesCount - 1 ? moreGamesIndex + 1 : 0;
			}
			if(screenId == 101)
			{
				if(convertedKey == SOFT_RIGHT)
				{
					ListScreen.slidingOut = true;
					ListScreen.currentScreen = homeScene;
				}
				return;
			}
			if(screenId == 102)
			{
				if(convertedKey == SOFT_RIGHT) cancelAndExit();
				return;
			}
		}

		if(inTextInput)
		{
			if(convertedKey == SOFT_LEFT)
			{
				inTextInput = false;
				currentScene = submenuScene;    // ekran powrotny
				setScene(currentScene, null, 100);
				return;
			}
			input.pressKey(currentKey);
			setScene(currentScene, null, 100);
			return;
		}

		// Left in settings lowers the volume, toggles vibration or toggles the sound option, and
		// saves only when one of these changed.
		if(convertedKey == ACTION_LEFT && (currentScene == settingsScene || currentScene == pauseSettingsScene))
		{
			boolean update = false;
			Option option;
			if((option = currentScene.getSelectedItem()) == volumeOption)
			{
				// At volume 1 the value drops to 0 and music stops. At 3 it drops to 2, and
				// adjustVolume sets level 40.
				if(--volumeOption.value <= 0)   // zmniejsz glosnosc
				{
					volumeOption.value = 0;
					stopMusic();
				}
				else adjustVolume();

				update = true;
			}
			if(option == vibrateOption)
			{
				// vibrate() vibrates only when the value is 0, so switching to 0 gives a 300 ms
				// feedback vibration.
				if(vibrateOption.value == 1)
				{
					vibrateOption.value = 0;
					vibrate();
				}
				else
					vibrateOption.value = 1;

				update = true;
			}
			if(option == soundToggle)
			{
				soundToggle.value = soundToggle.value == 1 ? 0 : 1;
				update = true;
			}
			if(update) saveRecord();
			return;
		}

		if(convertedKey == ACTION_RIGHT && (currentScene == settingsScene || currentScene == pauseSettingsScene))
		{
			Option option = currentScene.getSelectedItem();

			boolean update = false;

			if(option == volumeOption)
			{
				// The volume stays in 0..5. At 5, pressing right stays at 5 and nothing is saved.
				if(++volumeOption.value == 6)
				{
					volumeOption.value--;
				}
				else
				{
					// Going from 0 to 1 means music had been stopped. currentMusic is set to -1 so
					// playMusic's same-track check fails and the stored track restarts.
					if(volumeOption.value == 1)
					{
						byte stMusic = currentMusic;
						currentMusic = -1;
						playMusic(stMusic);
					}
					else adjustVolume();

					update = true;
				}
			}

			if(option == vibrateOption)
			{
				if(vibrateOption.value == 1)
				{
					vibrateOption.value = 0;
					vibrate();
				}
				else vibrateOption.value = 1;
				update = true;
			}

			if(option == soundToggle)
			{
				soundToggle.value = soundToggle.value == 1 ? 0 : 1;
				update = true;
			}

			if(update) saveRecord();
			return;
		}

		if(convertedKey == SOFT_RIGHT)  // wstecz
		{
			// Declining sound sets musicEnabled but keeps the volume at 0. playMusic then records
			// track 0 without creating a player, so raising the volume later starts it.
			if(currentScene == soundPromptItem)
			{
				musicEnabled = true;
				volumeOption.value = 0;
				setScene(homeScene, null, 0);  // menu glowne
				playMusic(0);
				return;
			}
			if(currentScene == pauseScene)   // powrot do gry
			{
				// Resumes the game. A null currentScene with menuState 1 hands the screen back to
				// MenuScreen.
				menuState = 1;
				currentScene = null;
				return;
			}
			if(currentScene == resultOkItem)
			{
				setScene(highScoresItem, null, 100);
				return;
			}
			// A language list opened from soundPromptItem has no back target, so back is ignored
			// there.
			if(currentScene == languageScene && currentScene.parent == soundPromptItem)
			{
				return;
			}
			// Going back from submenuScene to the home menu restarts track 0 if sound is on.
			if(currentScene == submenuScene && volumeOption.value > 0) playMusic(0);

			if(currentScene != homeScene && currentScene != pauseScene)
			{
				// ItemPages handle back themselves. Other scenes slide to their parent, except
				// parents in the pause group, which are switched to at once through setScene.
				if(currentScene instanceof ItemPage)
				{
					currentScene.keyPressed(convertedKey);
					return;
				}
				if(currentScene.parent != null)  // scena nadrzedna istnieje
				{
					if(currentScene.parent != pauseScene && currentScene.parent != pauseSettingsScene && currentScene.parent != pauseControlsItem)
					{
						ListScreen.currentScreen = currentScene.parent;
						ListScreen.slidingOut = true;
						return;
					}
					setScene(currentScene.parent, null, 100);  // otworz obszar nadrzedny
					return;
				}
				setScene(currentScene, null, 100);
				return;
			}

			// Back on the home or pause list selects the last item instead. If the list overflows,
			// it is scrolled until that item fits above the soft keys.
			if(!ListScreen.slidingOut && !ListScreen.slidingIn)
			{
				switching = true;
				currentScene.selected = (byte)(currentScene.items.size() - 1); // zaznacz ostatnia pozycje
				if(currentScene.isOverflowing()) // jezeli nie miesci sie na ekranie
				{
					int hidden = 0;
					// A disabled saveOption is not drawn, so one row less is counted.
					if(currentScene == homeScene && !saveOption.enabled)
					{
						hidden = 1;
					}
					int row = 0;
					// Trace with 8 rows of 20 px, listY 30 and a 15 px soft key, which gives a
					// limit of 188: the first pass sets offset 0, the second sets -20, and then
					// -20 + 160 + 30 = 170 fits.
					while(currentScene.scrollOffset + (currentScene.items.size() - hidden) * levelImages[2].getHeight() + listY > 205 - softKeyImages[0].getHeight() - 2)
					{
						currentScene.scrollOffset = (short)(0 - row * levelImages[2].getHeight());
						row++;
					}
				}

				setScene(currentScene, null, 100);
				switching = false;
			}
			return;
		}

		if(convertedKey != ACTION_FIRE && convertedKey != SOFT_LEFT)
		{
			currentScene.keyPressed(convertedKey);
			return;
		}

		if(currentScene == continueItem)
		{
			// Confirm on continueItem opens MenuScreen only after an event was picked in
			// eventsScene, which sets menuChanged.
			if(MenuScreen.menuChanged)
			{
				screens.openMenu(MenuScreen.menuMode);
			}
			return;
		}

		if(currentScene == languageScene && (convertedKey == SOFT_LEFT || convertedKey == ACTION_FIRE))
		{
			// selectLanguage saves the choice and refreshes the scene texts before the next scene
			// is shown.
			selectLanguage(currentScene.selected);
			ListScreen next;
			ListScreen back;
			int selection;
			// A language list opened from settings returns there and keeps its selection (100).
			// Otherwise it continues to soundPromptItem with the first item selected.
			if(currentScene.parent != settingsScene)
			{
				next = soundPromptItem;
				back = null;
				selection = 0;
			}
			else
			{
				if(currentScene.parent != settingsScene) return;
				next = currentScene.parent;
				back = null;
				selection = 100;
			}
			setScene(next, back, selection);
			return;
		}

		if(currentScene == exitItem)   // przejdz do wiecej gier
		{
			ListScreen.slidingOut = true;
			// The "/mg" images are dropped after loadMoreGames, so they are loaded again here on a
			// separate thread while the slide runs. imagesLoaded reports when they are ready.
			slowLoading = true;
			MenuScreen.reset();
			(new Thread()
			{
				public final void run()
				{
					if(moreGamesImages == null)
					{
						imagesLoaded = false;
						moreGamesImages = loadImages("/mg", true, false);
						imagesLoaded = true;
					}
				}
			}).start();
			return;
		}

		if(currentScene == sendScoreItem)
		{
			// currentScene is set first so sendScore's setScene switches to sendingItem at once.
			currentScene = sendingItem;
			sendScore();
			return;
		}

		// A level whose top score is 0 cannot be sent.
		if(currentScene == highScoresItem && highScores[selectedLevel][0] != 0)
		{
			sendScoreItem.parent = highScoresItem;
			ListScreen.slidingOut = true;
			ListScreen.currentScreen = sendScoreItem;
		}

		if(currentScene == soundPromptItem)
		{
			if(convertedKey == SOFT_LEFT || convertedKey == ACTION_FIRE)
			{
				musicEnabled = true;
				// A saved volume of 0 falls back to 3 so that accepting sound always makes it
				// audible.
				if(savedVolume != 0)
				{
					volumeOption.value = savedVolume;
				}
				else
				{
					volumeOption.value = 3;
				}

				playMusic(0);
				musicPlaying = true;
			}
			setScene(homeScene, null, 0);
			return;
		}

		if(currentScene == resetConfirmItem || currentScene == pauseResetConfirmItem)
		{
			clearHighScores();
			// Returns to the settings list the confirm page came from, keeping that list's own
			// parent as its back target.
			setScene(currentScene.parent, currentScene.parent.parent, 0);
			return;
		}

		Option option = currentScene.getSelectedItem();

		// A missing or disabled option ignores confirm.
		if(option == null || !option.enabled) return;

		if(currentScene == eventsScene)
		{
			MenuScreen.menuChanged = true;

			// Each event option sets a MenuScreen mode. If a saved game exists, continueItem is
			// shown first and opens the mode after confirm.
			if(option == gymOption)
			{
				MenuScreen.menuMode = 0;
			}
			else if(option == walkOption)
			{
				MenuScreen.menuMode = 1;
			}
			else if(option == wrestlingOption)
			{
				MenuScreen.menuMode = 2;
			}
			else if(option == trainOption)
			{
				MenuScreen.menuMode = 3;
			}
			else if(option == cabinOption)
			{
				MenuScreen.menuMode = 5;
			}

			if(saveOption.enabled)
			{
				setScene(continueItem, null, 0);
				return;
			}
			screens.openMenu(MenuScreen.menuMode);
			return;
		}

		if(currentScene == submenuScene && option == eventsOption)
		{
			option.apply(submenuScene);
			return;
		}

		if(currentScene == pauseScene)
		{
			if(option == mainMenuOption) // wyjscie do menu glownego
			{
				// MenuScreen is reset before home is shown, and the slide-in is started by hand
				// because setScene switches directly when coming from pauseScene.
				MenuScreen.reset();
				menuState = 0;

				currentScene = homeScene;
				setScene(currentScene, null, 0);

				ListScreen.slidingOut = false;
				ListScreen.slidingIn = true;

				currentScene.onEnter();
				return;
			}
			if(option == resumeOption)
			{
				menuState = 1;
				currentScene = null;
				return;
			}
			if(option == exitOption)
			{
				ListScreen.slidingOut = false;
				ListScreen.slidingIn = true;
			}
			option.apply(pauseScene);
			// The pause settings list is scrolled up 1 px at a time until all its rows fit above
			// the soft keys. For example 4 rows of span 50 with a 15 px soft key need offset + 200
			// < 180, which stops at -21.
			if(option == pauseSettingsOption)
			{
				ListScreen scene = currentScene;
				int offset = 0;

				while(true)
				{
					scene.scrollOffset = (short)offset;

					if(currentScene.scrollOffset + currentScene.items.size() * currentScene.getSelectedItem().span < 205 - softKeyImages[0].getHeight() - 10) break;

					scene = currentScene;
					offset = scene.scrollOffset - 1;
				}

				setScene(currentScene, null, 0);
			}

			if(option == mainMenuOption) playMusic(0);
			return;
		}

		if(currentScene != pauseSettingsScene && currentScene != settingsScene)
		{
			if(currentScene == moreGamesBackItem || currentScene == exitItem)
			{
				cancelAndExit();
				return;
			}
		}
		else
		{
			// Confirm on volume steps it up like the right key, with the same cap at 5 and the
			// same restart when it reaches 1.
			if(option == volumeOption)
			{
				if(++volumeOption.value == 6)
				{
					volumeOption.value--;
					return;
				}
				if(volumeOption.value == 1)
				{
					byte stMusic = currentMusic;
					currentMusic = -1;
					playMusic(stMusic);
					return;
				}
				adjustVolume();
				return;
			}
			if(option == vibrateOption)
			{
				if(vibrateOption.value == 1)
				{
					vibrateOption.value = 0;
					vibrate();
					return;
				}
				vibrateOption.value = 1;
				return;
			}
			if(option == languageOption)
			{
				// settingsScene is given as the parent, so the language confirm returns to
				// settings and keeps its selection.
				setScene(languageScene, settingsScene, 0);
				return;
			}
			if(option == resetOption || option == pauseResetOption)
			{
				// The confirm page that opens matches the settings list it came from, which keeps
				// back navigation inside the pause menu.
				if(currentScene == pauseSettingsScene)
				{
					option.apply(pauseSettingsScene);
					return;
				}
				option.apply(settingsScene);
				return;
			}
		}

		if(currentScene == helpScene)
		{
			option.apply(helpScene);
			return;
		}

		if(!option.apply(homeScene))
		{
			// Resuming the saved game hands the screen to MenuScreen.
			if(option == saveOption)
			{
				menuState = 1;
				screens.refreshSave(false);
				currentScene = null;
				return;
			}
			if(option == moreGamesOption)
			{
				// Same on-demand background load of the more-games images as for exitItem.
				ListScreen.slidingOut = true;
				slowLoading = true;
				(new Thread()
				{
					public final void run()
					{
						if(moreGamesImages == null)
						{
							imagesLoaded = false;
							moreGamesImages = loadImages("/mg", true, false);
							imagesLoaded = true;
						}
					}
				}).start();
				return;
			}
			currentScene.keyPressed(convertedKey);
		}
	}

	/**
	 * Receives the mapped release key. A scene only resets its scroll, MenuScreen receives the
	 * key, and text input ignores it.
	 */
	public static void dispatchKey(final int keyCode)
	{
		if(!inTextInput)
		{
			if(menuState == 0)
			{
				currentScene.resetScroll();
				return;
			}
			MenuScreen.releaseKey(keyCode);
		}
	}

	// kolejne kroki wczytywania startowego
	public final void loadScreen(int step)
	{
		MenuScreen.loadDone = 0;
		MenuScreen.loadTotal = 0;

		if(step == 0)
		{
			loadingImages = loadImages("/ld", false, false);
		}

		if(step == introFrameCount)
		{
			levelImages = loadImages("/l", true, false);
			levelImages[0].getHeight();
			return;
		}
		if(step == introFrameCount + 1)
		{
			MenuScreen.iconImages = loadImages("/im", false, false);
			loadRecord();
			MenuScreen.load();
			return;
		}
		if(step == introFrameCount + 2)
		{
			TextUtil.initText(midlet, false, true);

			requestRepaint(1, 2, 7);

			// Language 0 is used until a saved one exists.
			int language = 0;

			if(savedLanguage != -1) language = savedLanguage;

			TextUtil.setLanguage(midlet, language);
			return;
		}
		if(step == introFrameCount + 3)
		{
			// The second constructor argument is the parent used for back navigation. homeScene
			// and pauseScene have none.
			homeScene = new ListScreen(sceneRows, null);
			submenuScene = new ListScreen(sceneRows, homeScene);
			settingsScene = new ListScreen(sceneRows, homeScene);
			helpScene = new ListScreen(sceneRows, homeScene);
			highScoresItem = new ItemPage(0, homeScene, textMode, 1, 5, false);
			continueItem = new ItemPage(110, homeScene, textMode, 1, 5, true);
			pauseScene = new ListScreen(sceneRows, null);
			pauseSettingsScene = new ListScreen(sceneRows, pauseScene);
			eventsScene = new ListScreen(sceneRows, submenuScene);
			soundPromptItem = new ItemPage(5, homeScene, textMode, 1, 5, false);
			exitItem = new ItemPage(15, homeScene, textMode, 1, 5, false);
			sendScoreItem = new ItemPage(36, highScoresItem, textMode, 1, 5, false);
			sendingItem = new ItemPage(41, highScoresItem, textMode, 1, 5, true);
			resultOkItem = new ItemPage(38, homeScene, textMode, 1, 5, true);
			resultErrItem = new ItemPage(39, homeScene, textMode, 1, 5, true);
			moreGamesBackItem = new ItemPage(15, exitItem, textMode, 1, 5, true);
			aboutItem = new ItemPage(14, homeScene, textMode, 1, 5, true);
			rulesItem = new ItemPage(104, helpScene, textMode, 1, 5, true);
			eventsHelpItem = new ItemPage(105, helpScene, textMode, 1, 5, true);
			controlsItem = new ItemPage(106, helpScene, textMode, 1, 5, true);
			pauseControlsItem = new ItemPage(106, pauseScene, textMode, 1, 5, true);
			resetConfirmItem = new ItemPage(49, settingsScene, textMode, 1, 5, false);
			pauseResetConfirmItem = new ItemPage(49, pauseSettingsScene, textMode, 1, 5, false);
			return;
		}
		if(step == introFrameCount + 4)
		{
			languageScene = new ListScreen(sceneRows, null);

			// Text ids 1000 + i name the languages in order.
			languageOptions = new Option[TextUtil.languageCount()];
			for(int i = 0; i < TextUtil.languageCount(); i++)
			{
				languageOptions[i] = new Option(1000 + i, null);
				languageScene.addItem(languageOptions[i]);
			}
			return;
		}
		if(step == introFrameCount + 5)
		{
			saveOption = new Option(27, null);
			resumeOption = new Option(27, null);
			playOption = new Option(8, eventsScene);
			settingsOption = new Option(9, settingsScene);
			pauseSettingsOption = new Option(9, pauseSettingsScene);
			helpOption = new Option(10, helpScene);
			resetOption = new Option(24, resetConfirmItem);
			pauseResetOption = new Option(24, pauseResetConfirmItem);
			soundToggle = new Option(47, 18, 2);
			// Saved values are copied in now because the options do not exist when loadRecord
			// runs.
			soundToggle.value = savedSound;
			highScoresOption = new Option(26, highScoresItem);
			aboutOption = new Option(11, aboutItem);
			if(moreGamesEnabled) moreGamesOption = new Option(22, null);
			exitOption = new Option(12, exitItem);
			volumeOption = new Option(16, 19, 6);
			volumeOption.value = savedVolume;
			vibrateOption = new Option(17, 18, 2);
			vibrateOption.value = savedVibration;
			languageOption = new Option(20, languageScene);

			homeScene.addItem(saveOption);
			// Without a saved game, item 0 stays in the list but is disabled, its height is
			// removed, and selection starts at item 1.
			if(!screens.refreshSave(true))
			{
				saveOption.enabled = false;
				homeScene.contentHeight -= saveOption.span;
				homeScene.selected = 1;
			}
			else
			{
				saveOption.enabled = true;
			}
			homeScene.addItem(playOption);
			homeScene.addItem(settingsOption);
			homeScene.addItem(highScoresOption);
			homeScene.addItem(helpOption);
			homeScene.addItem(aboutOption);

			// Must run before moreGamesOption is added because it clears moreGamesEnabled when the
			// "/mg" images are missing.
			loadMoreGames();

			if(moreGamesEnabled) homeScene.addItem(moreGamesOption);
			homeScene.addItem(exitOption);

			rulesOption = new Option(109, rulesItem);
			new Option(131, eventsHelpItem);
			controlsOption = new Option(132, controlsItem);
			pauseControlsOption = new Option(132, pauseControlsItem);
			helpScene.addItem(rulesOption);
			helpScene.addItem(controlsOption);

			mainMenuOption = new Option(45, homeScene);
			pauseScene.addItem(resumeOption);
			pauseScene.addItem(pauseSettingsOption);
			pauseScene.addItem(pauseControlsOption);
			pauseScene.addItem(mainMenuOption);
			pauseScene.addItem(exitOption);

			eventsOption = new Option(108, eventsScene);
			walkOption = new Option(52, null);
			wrestlingOption = new Option(53, null);
			trainOption = new Option(54, null);
			cabinOption = new Option(56, null);
			submenuScene.addItem(eventsOption);
			eventsScene.addItem(walkOption);
			eventsScene.addItem(wrestlingOption);
			eventsScene.addItem(trainOption);
			eventsScene.addItem(cabinOption);

			settingsScene.addItem(volumeOption);
			// The same option objects are added to both settings lists, so a change made in one
			// list shows in the other.
			pauseSettingsScene.addItem(volumeOption);
			settingsScene.addItem(vibrateOption);
			pauseSettingsScene.addItem(vibrateOption);
			if(TextUtil.languageCount() > 1)
			{
				settingsScene.addItem(languageOption);
			}
			settingsScene.addItem(soundToggle);
			settingsScene.addItem(resetOption);
			pauseSettingsScene.addItem(soundToggle);
			pauseSettingsScene.addItem(pauseResetOption);

			// The input box is eight wide glyphs wide, centred on x 88 of the 176 px screen. For
			// example 80 px gives x 48.
			int width = TextUtil.stringWidth("WWWWWWWW", 0, 0);
			input = new TextInput(88 - (width >> 1), width, 20);
			return;
		}
		if(step == introFrameCount + 6)
		{
			ListScreen scene;
			ListScreen parent;

			// No saved language: offer the language list if there is more than one language. Otherwise
			// go straight to soundPromptItem, with the saved language applied.
			if(savedLanguage == -1)
			{
				if(TextUtil.languageCount() > 1)
				{
					scene = languageScene;
					parent = soundPromptItem;
				}
				else
				{
					scene = soundPromptItem;
					parent = homeScene;
				}
			}
			else
			{
				TextUtil.setLanguage(midlet, savedLanguage);

				scene = soundPromptItem;
				parent = homeScene;
			}

			setScene(scene, parent, 0);
		}
	}

	/**
	 * Makes scen the visible scene. p, when not null, becomes its parent. v is the selected index,
	 * and 100 keeps the current one. The first call and the pause-group scenes switch at once, as
	 * do calls made from pauseScene or while switching. Any other scene is stored in
	 * ListScreen.currentScreen and reached through a slide-out.
	 */
	public static void setScene(ListScreen scen, ListScreen p, int v)
	{
		if(!scen.isSpecialScreen())
		{
			// Normal scenes need the loading and level images, so missing ones are loaded again
			// before drawing.
			if(loadingImages == null || loadingImages[0] == null || loadingImages[1] == null || loadingImages[2] == null)
			{
				loadingImages = MenuScreen.canvas.loadImages("/ld", false, false);
			}
			if((levelImages == null || levelImages[4] == null) && (currentScene != pauseScene || scen != exitItem))
			{
				levelImages = MenuScreen.canvas.loadImages("/l", false, false);
			}
		}

		if(p != null) scen.parent = p;

		if(v != 100)
		{
			scen.selected = (byte)v;

			// With the save item disabled on home, the selection is forced to the first visible
			// item.
			if(scen == homeScene && !saveOption.enabled) scen.selected = 1;
		}

		// Choosing the first item also scrolls the list back to the top.
		if(scen.selected == 0) scen.scrollOffset = 0;

		if(ListScreen.firstEntry)
		{
			ListScreen.slidingIn = true;
			currentScene = scen;
			currentScene.onEnter();
			ListScreen.firstEntry = false;
			return;
		}

		if(scen != pauseScene && scen != sendingItem && scen != pauseResetConfirmItem && scen != pauseSettingsScene
				&& scen != pauseControlsItem && currentScene != pauseScene && !switching && scen != MenuScreen.menuScene)
		{
			ListScreen.currentScreen = scen;
			ListScreen.slidingOut = true;
			return;
		}

		currentScene = scen;
		currentScene.onEnter();
	}

	private static void selectLanguage(int language)
	{
		// The chosen language is saved before anything else. NO_LANGUAGE is stored but changes no texts.
		savedLanguage = language;

		saveRecord();

		if(language == TextUtil.NO_LANGUAGE) return;

		TextUtil.setLanguage(midlet, language);

		// Texts of scenes already built are refreshed so they show the new language.
		homeScene.updateItems();
		pauseScene.updateItems();
		moreGamesBackItem.updateItems();
		soundPromptItem.updateItems();
		resultErrItem.updateItems();
		sendScoreItem.updateItems();
		resultOkItem.updateItems();
		sendingItem.updateItems();
	}

	/**
	 * Reads a resource made of an int count followed by, for each image, an int length and that
	 * many bytes. A length of 0 or less, or bytes that cannot be decoded, leave a null entry. If
	 * the resource is missing or the header cannot be read, it returns null. A failure later
	 * returns the array filled up to that point. initialLoad stops after entry 0.
	 */
	public final Image[] loadImages(String path, boolean doRepaint, boolean initialLoad)
	{
		InputStream is = null;
		DataInputStream dis = null;
		Image[] images = null;
		try
		{
			is = getClass().getResourceAsStream(path);
			dis = new DataInputStream(is);
			int count = dis.readInt();  // ilosc zasobow
			// doRepaint, or startup still running, makes the load drive the progress counters and
			// repaint after each image.
			if(doRepaint || introPlaying)
			{
				MenuScreen.loadTotal = (short)count;
				MenuScreen.loadDone = 0;
			}

			images = new Image[count];
			int i = 0;
			while(i < count)
			{
				if(initialLoad && i == 1) break;
				if(doRepaint) MenuScreen.loadDone++;
				int length;
				if((length = dis.readInt()) > 0)
				{
					byte[] data = new byte[length];
					dis.readFully(data);
					try
					{
						images[i] = Image.createImage(data, 0, data.length);
					}
					catch(Exception _ex) { }
				}
				else
				{
					images[i] = null;
				}

				if(doRepaint || introPlaying) requestRepaint(i, count, 7);
				if(slowLoading) Thread.sleep(5L);
				i++;
			}

			dis.close();
			dis = null;
			is = null;
		}
		catch(Exception _ex)
		{
			if(is != null)
			{
				try { is.close(); }
				catch(Exception _ex1) { }
			}
			if(dis != null)
			{
				try { dis.close(); }
				catch(Exception _ex2) { }
			}
		}
		return images;
	}

	private void loadIntroImages()
	{
		introImages = loadImages("/s", true, false);
		// Without logo images the logo phase is skipped, and introFrameCount stays 0.
		if(introImages == null)
		{
			introEnabled = false;
			return;
		}
		introFrameCount = introImages.length;
	}

	/**
	 * Fills three more-games slots from the application properties WAP-n and MoreGames-n. A
	 * missing label gets text from TextUtil.randomText. The labels are fitted to the font and
	 * wrapped, and the page count of each game is measured against the "/mg" images, which are
	 * then dropped.
	 */
	private void loadMoreGames()
	{
		moreGamesCount = 0;
		moreGamesUrls = new String[3];
		moreGamesPages = new int[3];
		moreGamesLabels = new String[3][10];

		int last = 0;
		for(int k = 0; k < 3; k++)
		{
			moreGamesUrls[k] = midlet.getAppProperty("WAP-" + (k + 1));
			moreGamesLabels[k][0] = midlet.getAppProperty("MoreGames-" + (k + 1));

			// last ends as the highest slot whose label came from the properties. Its first
			// character decides the letter case.
			if(moreGamesLabels[k][0] != null) last = k;
			else moreGamesLabels[k][0] = TextUtil.randomText(50);
		}

		// dopasuj wielkosc liter do znakow dostepnych w czcionce
		boolean found = false;
		boolean upper = false;
		if(moreGamesLabels[last][0] != null)
		{
			char first = moreGamesLabels[last][0].charAt(0);
			for(int i = 0; i < TextUtil.fontChars.length; i++)
			{
				for(int j = 0; j < TextUtil.fontChars[i].length; j++)
				{
					if(TextUtil.fontChars[i][j] == first) found = true;
				}
			}
			// If the font lacks the label's first character, upper case is tried first and then
			// lower case. Whichever works is applied to every label.
			if(!found)
			{
				moreGamesLabels[last][0] = moreGamesLabels[last][0].toUpperCase();
				char firstUpper = moreGamesLabels[last][0].charAt(0);
				for(int i = 0; i < TextUtil.fontChars.length; i++)
				{
					for(int j = 0; j < TextUtil.fontChars[i].length; j++)
					{
						if(TextUtil.fontChars[i][j] == firstUpper)
						{
							upper = true;
							found = true;
						}
					}
				}
				if(!found)
				{
					moreGamesLabels[last][0] = moreGamesLabels[last][0].toLowerCase();
					char firstLower = moreGamesLabels[last][0].charAt(0);
					for(int i = 0; i < TextUtil.fontChars.length; i++)
					{
						for(int j = 0; j < TextUtil.fontChars[i].length; j++)
						{
							if(TextUtil.fontChars[i][j] == firstLower) found = true;
						}
					}
				}
				if(found)
				{
					for(int i = 0; i < moreGamesLabels.length; i++)
					{
						if(moreGamesLabels[i][0] != null)
						{
							moreGamesLabels[i][0] = upper ? moreGamesLabels[i][0].toUpperCase() : moreGamesLabels[i][0].toLowerCase();
						}
					}
				}
			}
		}

		for(int k = 0; k < 3 && moreGamesLabels[k][0] != null; k++)
		{
			// Each label becomes its lines wrapped at 163 px.
			moreGamesLabels[k] = TextUtil.wrapText(moreGamesLabels[k][0], 163, 0, 0, ' ', true);
		}

		moreGamesImages = loadImages("/mg", true, false);
		if(moreGamesImages == null)
		{
			moreGamesEnabled = false;
			return;
		}
		moreGamesCount = moreGamesImages.length;

		// ile stron przewijania na kazda gre
		for(int k = 0; k < 3; k++)
		{
			int pages = 0;
			// Counts how many line heights the content must rise from y 15 to fit above the soft
			// keys, plus one. For example a 100 px image, 4 lines, 15 px lines and a 15 px soft
			// key give a limit of 163: 190 and 175 fail and 160 fits, so the page count is 3.
			for(int y = 15; y + moreGamesImages[k].getHeight() + (moreGamesLabels[k].length + 1) * TextUtil.lineHeight(22) > 180 - softKeyImages[3].getHeight() - 2; y -= TextUtil.lineHeight(22))
			{
				pages++;
			}
			pages++;
			moreGamesPages[k] = pages;
		}

		// Only the measurements are kept. The images are loaded again when the more-games screen
		// opens.
		moreGamesImages = null;
	}

	public static void releaseIntroImages()
	{
		if(introImages != null)
		{
			for(int z = 0; z < introImages.length; z++)
				introImages[z] = null;

			introImages = null;
		}
	}

	private void enableHint()
	{
		hintIsAccept = true;
		showingHint = true;
	}

	private void disableHint()
	{
		hintIsAccept = false;
		showingHint = true;
	}

	/**
	 * Resets all 35 scores and names in memory, then deletes the stored table. A failed delete
	 * still leaves memory cleared.
	 */
	private static void clearHighScores()
	{
		try
		{
			for(int i = 0; i < highScores.length; i++)
			{
				for(int j = 0; j < highScores[i].length; j++)
				{
					highScores[i][j] = 0;
					highScoreNames[i][j] = "BP";
				}
			}
			RecordStore.deleteRecordStore("HighScores");
		}
		catch(Exception _ex) { }
	}

	// tlo ekranu wczytywania
	public static void drawLoading(Graphics g)
	{
		if(MenuScreen.skipLoading) return;
		if(loadingImages == null || loadingImages[0] == null)
		{
			loadingImages = MenuScreen.canvas.loadImages("/ld", false, true);
		}
		int stX = 0;
		do
		{
			g.drawImage(loadingImages[0], stX, 205 - loadingImages[0].getHeight(), 0);
		}
		while((stX += loadingImages[0].getWidth()) < 176);
	}

	/**
	 * The clip is reset to the whole 176 × 205 screen first because other drawing code leaves
	 * translations and clips behind.
	 */
	public final void paint(Graphics g)
	{
		g.setClip(0, 0, 176, 205);

		if(inTextInput)
		{
			input.paint(g);
			return;
		}

		if(!introEnabled && !introPlaying)  // gdy nie mamy grafiki startowej
		{
			if(menuState == 0)
			{
				if(screenId == 101 || screenId == 102)
				{
					drawMoreGames(g);
				}
				else if(screenId == 0)
				{
					if(currentScene == sendingItem)
					{
						drawLoading(g);

						// The sending page places its panel and icon half the header height below
						// listY.
						int s = listY;
						if(levelImages != null && levelImages[0] != null)
						{
							g.drawImage(levelImages[0], 88, 0, Graphics.TOP | Graphics.HCENTER);
							s += levelImages[0].getHeight() >> 1;
						}

						MenuScreen.drawPanel(g, 5, s - 15, 166, TextUtil.rowHeight(0) + 30);
						MenuScreen.drawIcon(g, 37, s);
					}
					else if(currentScene != pauseScene && currentScene != pauseSettingsScene && currentScene != pauseControlsItem && currentScene != pauseResetConfirmItem)
					{
						g.setClip(0, 0, 176, 205);
						currentScene.paint(g, listY);
					}
					else
					{
						MenuScreen.drawMenu(g);
						currentScene.paint(g, listY);
					}
				}
			}
			else
			{
				MenuScreen.drawMenu(g);
			}

			if(showingHint)
			{
				// The hint is drawn in screen coordinates whatever translation the scene left
				// behind.
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.setClip(0, 0, 176, 205);
				g.setColor(0xFFFFFF);
				g.fillRect(48, 102, TextUtil.textWidth(43, 0) + 3, TextUtil.lineHeight(42));

				// The text blinks, drawn only on even paints, and the hint ends after 10 paints.
				if((++hintTicks % 2) == 0)
				{
					TextUtil.drawLabelWithText(hintIsAccept ? 42 : 43, 0, "", 88, 102, 0, 0, g, 1, 176);
					if(hintTicks == 10) { showingHint = false; hintTicks = 0; }
				}
			}
		}
		else
		{
			if(introPlaying && !introEnabled)
			{
				// Shows step introFrame - introFrameCount + 1 of 8. For example with 3 logos at
				// introFrame 5 it shows 3 of 8.
				drawIntroProgress(g, introFrame - introFrameCount + 1, 8);
			}

			if(introImages != null)
			{
				g.setColor(0);
				g.fillRect(0, 0, 176, 205);
				g.setColor(255);

				// The first logo view draws image 1 centred and image 0 near the bottom. Later
				// views draw a single image.
				if(introStep == 0)
				{
					if(introImages[introStep + 1] != null)
					{
						g.drawImage(introImages[introStep + 1], 88, 102, Graphics.VCENTER | Graphics.HCENTER);

						if(introImages[introStep] != null)
						{
							g.drawImage(introImages[introStep], 88, 200 - introImages[introStep].getHeight(), Graphics.VCENTER | Graphics.HCENTER);
							return;
						}
					}
				}
				else if(introImages[introStep] != null)
				{
					g.drawImage(introImages[introStep], 88, 102, Graphics.VCENTER | Graphics.HCENTER);
					return;
				}
			}
		}
	}

	public static void repaintNow()
	{
		MenuScreen.canvas.repaint();
		MenuScreen.canvas.serviceRepaints();
	}

	/**
	 * x and y are soft-key image indexes for the left and right corners, and -100 draws nothing.
	 * They are hidden during scene slides except in MenuScreen mode.
	 */
	public static final void drawSoftKeys(Graphics g, int x, int y)
	{
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		if(!ListScreen.slidingOut && !ListScreen.slidingIn || menuState == 1)
		{
			g.setClip(0, 0, 176, 205);

			if(y != -100) g.drawImage(softKeyImages[y], 174 - softKeyImages[y].getWidth(), 203 - softKeyImages[y].getHeight(), 0);
			// lewy
			if(x != -100) g.drawImage(softKeyImages[x], 2, 203 - softKeyImages[x].getHeight(), 0);
		}
	}

	/**
	 * Draws a 104 px progress bar by clipping a tiled strip. For example 3 of 8 steps gives 3 ×
	 * 100 / 8 = 37, then 37 × 104 / 100 = 38 px. The next step ends at 52 px, and with loadDone 5
	 * of loadTotal 10 the bar reaches 38 + 14 × 50 / 100 = 45 px.
	 */
	public final void drawIntroProgress(Graphics g, int curLoaded, int maxLoad)
	{
		g.setColor(238, 238, 238);
		g.fillRect(0, 0, 176, 205);

		g.translate(-g.getTranslateX(), -g.getTranslateY());

		g.setClip(0, 0, 176, 205);

		// If the frame image is missing, the set is loaded again and entry 0 is dropped.
		if(loadingImages[1] == null)
		{
			loadingImages = loadImages("/ld", false, false);
			loadingImages[0] = null;
		}

		int xP = 88 - (loadingImages[1].getWidth() >> 1);
		int yP = 102 - (loadingImages[1].getHeight() >> 1);
		if(curLoaded > maxLoad) curLoaded = maxLoad;
		int prg = curLoaded * 100 / maxLoad * 104 / 100;
		if(curLoaded < maxLoad && MenuScreen.loadTotal > 0)
		{
			int pE = (curLoaded + 1) * 100 / maxLoad * 104 / 100;
			int s = pE - prg;
			prg = prg + s > pE ? pE : prg + s * (MenuScreen.loadDone * 100 / MenuScreen.loadTotal) / 100;
		}
		g.setClip(xP + 23, 0, prg, 205);

		int stX = 0;
		while(stX < prg)
		{
			g.drawImage(loadingImages[2], stX + xP + 23, 118 + yP, 0);
			stX += loadingImages[2].getWidth();
		}

		g.setClip(0, 0, 176, 205);

		g.drawImage(loadingImages[1], xP, yP, 0);

		MenuScreen.drawBackdrop(g);

		g.setColor(0);
	}

	public static void drawMoreGames(Graphics g)
	{
		menuY = 0;
		if(loadingImages == null || loadingImages[0] != null) drawLoading(g);

		g.translate(ItemPage.slideX, 0);

		MenuScreen.drawPanel(g, 8, lastMenuY - 15, 163, labelGap + 35);

		if(moreGamesImages[moreGamesIndex] != null)
		{
			// menuY is the top of the image, which is centred 1 soft-key height above the screen
			// middle.
			menuY = 102 - (moreGamesImages[moreGamesIndex].getHeight() >> 1) - softKeyImages[0].getHeight();
			g.drawImage(moreGamesImages[moreGamesIndex], 88, 102 - softKeyImages[0].getHeight(), Graphics.VCENTER | Graphics.HCENTER);
		}

		lastMenuY = (short)menuY;

		int moreGamesLabelY = 0;
		if(moreGamesLabels[moreGamesIndex][0] != null)
		{
			try
			{
				moreGamesLabelY = menuY + moreGamesImages[moreGamesIndex].getHeight() + TextUtil.lineHeight(22);
				g.setClip(16, 0, 147, 205);  // maska

				// przewijany napis
				TextUtil.drawText(moreGamesLabels[moreGamesIndex][0], 8 + moreGamesLabelX + 5, moreGamesLabelY, 0, 0, g, 0, 176);
				moreGamesLabelX -= 5;
				// The label scrolls left 5 px per paint and restarts at the right edge of the 147
				// px mask once its whole width has passed. For example a 200 px label restarts
				// when the offset falls below -200.
				if(-moreGamesLabelX > TextUtil.stringWidth(moreGamesLabels[moreGamesIndex][0], 0, 0)) moreGamesLabelX = 147;
			}
			catch(Exception _ex) { }
			labelGap = (short)(moreGamesLabelY - lastMenuY);

			g.setClip(0, 0, 176, 205);
			if(screenId == 101)
			{
				// The left key image is shown only when the slot has a URL. The right key uses
				// image 0 on screen 101 and image 1 on screen 102.
				drawSoftKeys(g, moreGamesUrls[moreGamesIndex] != null ? 2 : -100, 0);
			}
			else if(screenId == 102)
			{
				drawSoftKeys(g, moreGamesUrls[moreGamesIndex] != null ? 2 : -100, 1);
			}
		}
		if(!ListScreen.slidingOut && !ListScreen.slidingIn)
		{
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, 176, 205);
			g.drawImage(softKeyImages[3], 83 - softKeyImages[3].getWidth(), 203 - softKeyImages[3].getHeight(), 0);
			g.drawImage(softKeyImages[6], 93, 203 - softKeyImages[6].getHeight(), 0);
		}
	}

	/**
	 * Forces a synchronous repaint so progress shows while the game thread is busy loading.
	 */
	private void requestRepaint(int a, int b, int c)
	{
		repaint();
		serviceRepaints();
	}

	/**
	 * Turns a raw key code into an action code. The soft and clear keys are matched by absolute
	 * value, so both signs map. Outside text input the direction codes and the digits 2, 8, 4, 6
	 * and 5 (codes 50, 56, 52, 54 and 53) become up, down, left, right and fire, so 50 gives
	 * ACTION_UP. Any other code comes back unchanged.
	 */
	public static int mapKeyCode(int keyCode)
	{
		if(Math.abs(keyCode) == Math.abs(21))
		{
			return SOFT_LEFT;
		}
		if(Math.abs(keyCode) == Math.abs(22))
		{
			return SOFT_RIGHT;
		}
		if(Math.abs(keyCode) == Math.abs(-8))
		{
			return ACTION_CLEAR;
		}
		if(!inTextInput)
		{
			if(Math.abs(keyCode) == Math.abs(20) || keyCode == 20 || keyCode == 53)
			{
				return ACTION_FIRE;
			}
			if(Math.abs(keyCode) == Math.abs(1) || keyCode == 1 || keyCode == 50)
			{
				return ACTION_UP;
			}
			if(Math.abs(keyCode) == Math.abs(6) || keyCode == 6 || keyCode == 56)
			{
				return ACTION_DOWN;
			}
			if(Math.abs(keyCode) == Math.abs(2) || keyCode == 2 || keyCode == 52)
			{
				return ACTION_LEFT;
			}
			if(Math.abs(keyCode) == Math.abs(5) || keyCode == 5 || keyCode == 54)
			{
				return ACTION_RIGHT;
			}
		}
		return keyCode;
	}

	/**
	 * Record layout: int vibrate, int volume, int language index, byte sound toggle. loadRecord reads
	 * the same order, so both must change together. The previous record is deleted so only the
	 * latest one remains.
	 */
	public static void saveRecord()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try
		{
			// The option objects exist only from startup step introFrameCount + 5. An earlier call
			// fails and the catch skips the save.
			dos.writeInt(vibrateOption.value);
			dos.writeInt(volumeOption.value);
			dos.writeInt(savedLanguage);
			dos.writeByte(soundToggle.value);
			RecordStore rs;
			// The newest record has the id getNextRecordID() - 1, and loadRecord reads the same
			// id.
			if((rs = RecordStore.openRecordStore("Pudzian", true)).getNumRecords() != 0) rs.deleteRecord(rs.getNextRecordID() - 1);
			byte[] data = bos.toByteArray();
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			dos.close();
			bos.close();
		}
		catch(Exception _ex) { }
	}

	private static void loadRecord()
	{
		RecordStore rs = null;
		try
		{
			// An empty store leaves the defaults, with the saved language index at -1.
			if((rs = RecordStore.openRecordStore("Pudzian", true)).getNumRecords() == 0) return;
			// A failure part way through keeps the values already read and leaves the rest at
			// their defaults.
			byte[] data = rs.getRecord(rs.getNextRecordID() - 1);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			savedVibration = dis.readInt();
			savedVolume = dis.readInt();
			savedLanguage = dis.readInt();
			savedSound = dis.readByte();

			dis.close();
			bis.close();
		}
		catch(Exception _ex) { }
		catch(Error _ex) { }
		finally
		{
			// rs stays null if opening failed, and the catch then absorbs the close.
			try { rs.closeRecordStore(); }
			catch(Exception _ex) { }
		}
	}

	/**
	 * Starts looping MIDI track mIdx at volume × 20, so volume 3 gives level 60. currentMusic is
	 * recorded even when the volume is 0, so later raising the volume can start that track.
	 */
	public static void playMusic(int mIdx)
	{
		// The same track is not restarted while musicPlaying is set. -1 means no
		// track.
		if((currentMusic == mIdx && musicPlaying) || !musicEnabled || mIdx == -1) return;
		try
		{
			stopMusic();
			currentMusic = (byte)mIdx;

			if(volumeOption.value <= 0) return;
			player = null;
			player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/" + mIdx + ".mid"), "audio/midi");
			// A loop count of -1 repeats the track until it is stopped.
			player.setLoopCount(-1);
			player.realize();
			VolumeControl vc;
			if((vc = (VolumeControl)player.getControl("VolumeControl")) != null)
			{
				vc.setLevel(20 * volumeOption.value);
			}
			player.start();
		}
		catch(Exception _ex) { }
	}

	/**
	 * With no player yet, for example after the volume was at 0, it starts the current track
	 * instead.
	 */
	private static void adjustVolume()
	{
		if(player == null)
		{
			playMusic(currentMusic);
			return;
		}
		VolumeControl vc;
		if((vc = (VolumeControl)player.getControl("VolumeControl")) != null)
		{
			vc.setLevel(20 * volumeOption.value);
		}
	}

	/**
	 * Stops and frees the player so only one Player exists at a time.
	 */
	private static void stopMusic()
	{
		try
		{
			while(player != null)
			{
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
		}
		catch(MediaException _ex) { }
	}

	/**
	 * Vibrates for 300 ms only when vibrateOption is 0.
	 */
	public static void vibrate()
	{
		if(vibrateOption.value == 0)
		{
			try
			{
				midlet.display.vibrate(300);   // wibracja
			}
			catch(Exception _ex) { }
		}
	}

	// wysylanie wyniku
	private void sendScore()
	{
		int id;
		if(selectedLevel == 0)
		{
			id = 41;
		}
		else
		{
			id = selectedLevel + 51 - 1;
		}
		sendingItem.itemIndex = id;

		// currentScene is already sendingItem, which setScene switches to without a slide.
		setScene(currentScene, null, 0);

		String name = highScoreNames[selectedLevel][0];
		String score = "" + highScores[selectedLevel][0];
		String url = "MAXX/R/" + name + "/Pudzian_" + levelNames[selectedLevel] + "/" + score;

		urlLoader = new UrlLoader(url);
		loaderThread = new Thread(urlLoader);
		loaderThread.start();
	}

	/**
	 * Synchronized because it is called from another thread. handleTick picks up resultPending on
	 * the next tick and shows the result page.
	 */
	public final synchronized void setPendingResult(String result)
	{
		GameCanvas.pendingResult = result;
		this.resultPending = true;
	}
}
