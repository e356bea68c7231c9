import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game itself (GameCanvas.menuState 1): one round of an event, one frame a tick, and the
 * game's share of loading and drawing.
 */
public final class MenuScreen
{
	private static final String SCORE_STORE = "HighScores";
	private static final String ROUND_STORE = "Round";
	private static final int ROUND_FRAMES = 200;   // 20 s po 100 ms

	public static GameCanvas canvas;

	// **********************
	// *** LOADING        ***
	// **********************
	public static short loadDone;
	public static short loadTotal;
	public static Image[] iconImages;   // "/im"
	public static boolean skipLoading = false;

	// **********************
	// *** GAME           ***
	// **********************
	public static int menuMode;             // konkurencja: 1, 2, 3, 5
	public static boolean menuChanged;      // wybrano nowa konkurencje
	public static boolean active = false;   // wynik na ekranie - ukrycie nie pauzuje
	public static boolean busy = false;
	public static ListScreen menuScene;
	public static int selectedIndex;
	public static int scoreValue;
	public static boolean hasNext, pendingNext;
	public static boolean redrawA, redrawB;
	public static boolean sectionA, sectionB, sectionC, sectionD, sectionE, sectionF, sectionG;
	public static int sectionDepth;

	static boolean playing = false;  // runda otwarta
	static int frames, power, distance;
	static int lastKey;             // ostatni zaliczony klawisz
	static int shown;               // klatki wyswietlania wyniku, 0 w trakcie rundy

	public MenuScreen(GameCanvas canvas)
	{
		MenuScreen.canvas = canvas;
	}

	/** Reads the HighScores store: five names and scores an event, "BP" and 0 where none. */
	public static void load()
	{
		DataInputStream dis = null;
		// With no store, dis stays null. Every read below then throws, so each slot gets "BP" and
		// 0.
		try { dis = readStore(SCORE_STORE); }
		catch(Exception _ex) { }
		for(int i = 0; i < GameCanvas.highScores.length; i++)
		{
			for(int j = 0; j < 5; j++)
			{
				try
				{
					GameCanvas.highScoreNames[i][j] = dis.readUTF();
					// Scores are kept as 16-bit values; recordResult's cast keeps only the low 16
					// bits.
					GameCanvas.highScores[i][j] = dis.readShort();
				}
				catch(Exception _ex)
				{
					GameCanvas.highScoreNames[i][j] = "BP";
					GameCanvas.highScores[i][j] = 0;
				}
			}
		}
	}

	// the store's one record
	private static DataInputStream readStore(String name) throws Exception
	{
		// A store that does not exist throws here instead of being created. Record 1 is the single
		// record writeStore adds.
		RecordStore rs = RecordStore.openRecordStore(name, false);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		return dis;
	}

	// a missing store is ignored
	private static void deleteStore(String name)
	{
		try { RecordStore.deleteRecordStore(name); }
		catch(Exception _ex) { }
	}

	private static void writeStore(String name, ByteArrayOutputStream bos)
	{
		// The store is removed first, so the new bytes become its only record, record 1.
		deleteStore(name);
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			rs.addRecord(bos.toByteArray(), 0, bos.size());
			rs.closeRecordStore();
		}
		catch(Exception _ex) { }
	}

	/** Puts score into the table of level in descending order, keeps five and saves them all. */
	public static void recordResult(int level, int score, String name)
	{
		// Insertion from the bottom slot up. For 50,40,30,20,10 and score 35, the 20 and 30 move
		// down, 35 lands at index 2 and 10 is dropped. A tie stays below the older entry.
		int i = 4;
		for(; i > 0 && GameCanvas.highScores[level][i - 1] < score; i--)
		{
			GameCanvas.highScores[level][i] = GameCanvas.highScores[level][i - 1];
			GameCanvas.highScoreNames[level][i] = GameCanvas.highScoreNames[level][i - 1];
		}
		// A score not above the fifth still replaces the fifth, so callers compare first.
		GameCanvas.highScores[level][i] = (short)score;
		GameCanvas.highScoreNames[level][i] = name;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try
		{
			for(int l = 0; l < GameCanvas.highScores.length; l++)
			{
				for(int j = 0; j < 5; j++)
				{
					dos.writeUTF(GameCanvas.highScoreNames[l][j]);
					dos.writeShort(GameCanvas.highScores[l][j]);
				}
			}
		}
		catch(Exception _ex) { }
		writeStore(SCORE_STORE, bos);
	}

	// **********************
	// *** ROUND          ***
	// **********************
	/** Starts a new round of event mode; a stored round is dropped. */
	public void openMenu(int mode)
	{
		menuMode = mode;
		selectedIndex = mode;
		menuChanged = false;
		// A stored round is gone once a new one starts. The Continue row follows only at the next
		// reset.
		deleteStore(ROUND_STORE);
		startRound(0, 0, 0, 0);
	}

	private static void startRound(int roundFrames, int roundPower, int roundDistance, int roundKey)
	{
		frames = roundFrames;
		power = roundPower;
		distance = roundDistance;
		lastKey = roundKey;
		shown = 0;
		playing = true;
		// With no current scene, nothing is drawn over the round.
		GameCanvas.menuState = 1;
		GameCanvas.currentScene = null;
		GameCanvas.playMusic(1);
	}

	/** Whether a round is stored; with check false that round is loaded and goes on. */
	public boolean refreshSave(boolean check)
	{
		try
		{
			DataInputStream dis = readStore(ROUND_STORE);
			if(!check)
			{
				// Field order must match what reset writes: mode, frames, power, distance, last
				// key.
				menuMode = selectedIndex = dis.readInt();
				startRound(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
			}
			return true;
		}
		catch(Exception _ex)
		{
			return false;
		}
	}

	/**
	 * Leaves the event. An unfinished round is stored and the home Continue row enabled; a
	 * finished round's store is removed and the row disabled.
	 */
	public static void reset()
	{
		// Only the first call after a round stores or removes it; later calls change nothing.
		if(!playing) return;
		playing = false;
		active = false;
		// shown is 0 until the score appears, so only a round still being played is stored.
		boolean unfinished = shown == 0;
		if(unfinished)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try
			{
				dos.writeInt(menuMode);
				dos.writeInt(frames);
				dos.writeInt(power);
				dos.writeInt(distance);
				dos.writeInt(lastKey);
			}
			catch(Exception _ex) { }
			writeStore(ROUND_STORE, bos);
		}
		else deleteStore(ROUND_STORE);
		// wysokosc menu jak przy starcie GameCanvas: bez wiersza kontynuacji
		if(GameCanvas.saveOption.enabled != unfinished)
		{
			GameCanvas.saveOption.enabled = unfinished;
			// The menu height follows the row on every change, so repeated resets keep it in step.
			GameCanvas.homeScene.contentHeight += unfinished ? GameCanvas.saveOption.span : -GameCanvas.saveOption.span;
			// Selection leaves row 0, the Continue row, once that row is disabled.
			if(!unfinished) GameCanvas.homeScene.selected = 1;
		}
	}

	/**
	 * One frame: power falls by 2 and the distance grows by power / 10. Modes 1, 3 and 5 end after
	 * 20 s and score the distance; mode 2 ends when the power is back at 0 after the first press
	 * and scores the whole seconds held. The score then stays 2 s.
	 */
	public static void tick()
	{
		// A pending request for the tables is served first, even when no round is open.
		if(pendingNext)
		{
			pendingNext = false;
			showScores();
			return;
		}
		if(!playing) return;
		if(shown > 0)
		{
			// 20 frames of score, 2 s at 100 ms a frame.
			if(++shown > 20) endRound();
			return;
		}
		// In mode 2 the clock starts only with the first press.
		if(menuMode != 2 || lastKey != 0) frames++;
		power = power > 2 ? power - 2 : 0;
		// Integer division: power 55 falls to 53 and adds 5. Power below 10 adds nothing.
		distance += power / 10;
		if(menuMode == 2 ? lastKey != 0 && power == 0 : frames >= ROUND_FRAMES)
		{
			// Whole seconds held: 37 frames score 3.
			scoreValue = menuMode == 2 ? frames / 10 : distance;
			active = true;
			shown = 1;
		}
	}

	// A score above the fifth of the event's table asks for a name first.
	private static void endRound()
	{
		active = false;
		// Event mode m keeps its table at index m + 1, so mode 1 uses table 2.
		if(scoreValue > GameCanvas.highScores[menuMode + 1][4])
		{
			selectedIndex = menuMode;
			hasNext = true;
			GameCanvas.inTextInput = true;
			// wpisywanie wsuwa sie jak strona
			ItemPage.slideX = 176;
			ListScreen.slidingIn = true;
			return;
		}
		showScores();
	}

	private static void showScores()
	{
		reset();
		GameCanvas.selectedLevel = (byte)(selectedIndex + 1);
		GameCanvas.menuState = 0;
		GameCanvas.currentScene = GameCanvas.highScoresItem;
		GameCanvas.setScene(GameCanvas.currentScene, null, 100);
	}

	/**
	 * Mode 1 counts left and right in turn, the other modes fire; each press adds 10 power. Either
	 * soft key opens the pause list, as when the canvas hides.
	 */
	public static void pressKey(int key)
	{
		if(!playing || shown > 0) return;
		// The soft key codes never match the checks below, so a pause press adds no power.
		if(key == 304 || key == 305) canvas.pauseGame(false);
		// lastKey is 0 at the start, so either side counts first. The same side twice counts once.
		if(menuMode == 1 ? (key == 302 || key == 303) && key != lastKey : key == 299)  // lewo, prawo : fire
		{
			// Capped at 100: 95 becomes 100.
			power = power > 90 ? 100 : power + 10;
			lastKey = key;
		}
	}

	/** A release changes nothing: the key that started a round is let go in it. */
	public static void releaseKey(int key)
	{
	}

	public static void refresh()
	{
		GameCanvas.repaintNow();
	}

	// **********************
	// *** DRAWING        ***
	// **********************
	public static void drawPanel(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0xFFFFFF);
		g.fillRoundRect(x, y, w, h, 12, 12);
		g.setColor(0);
		g.drawRoundRect(x, y, w - 1, h - 1, 12, 12);
	}

	public static void drawIcon(Graphics g, int id, int y)
	{
		TextUtil.drawTextBlock(id, 88, y, 0, 0, 205, g, Graphics.HCENTER, 0);
	}

	// obrazek gry nad paskiem wczytywania
	public static void drawBackdrop(Graphics g)
	{
		if(iconImages != null && iconImages[0] != null) g.drawImage(iconImages[0], 88, 4, Graphics.HCENTER | Graphics.TOP);
	}

	/** The round: title, athlete, power bar, distance or seconds, time left; at the end the score. */
	public static void drawMenu(Graphics g)
	{
		// The translation is undone so that every coordinate below is a screen coordinate.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, 176, 205);
		GameCanvas.drawLoading(g);
		TextUtil.drawLabel(51 + menuMode, 0, 88, 4, g, Graphics.HCENTER, 176);
		// The athlete rises by power / 4, 25 pixels at full power.
		if(iconImages != null && iconImages[1] != null) g.drawImage(iconImages[1], 88, 140 - power / 4, Graphics.HCENTER | Graphics.BOTTOM);
		g.setColor(0);
		g.drawRect(20, 150, 135, 9);
		// 132 pixels at power 100; power 50 fills 66.
		g.fillRect(22, 152, power * 132 / 100, 6);
		TextUtil.drawText("" + (menuMode == 2 ? frames / 10 : distance), 20, 164, 0, 0, g, 0, 176);
		// Seconds left round up: frames 191 shows 1, frames 0 shows 20.
		if(menuMode != 2) TextUtil.drawText("" + (ROUND_FRAMES - frames + 9) / 10, 156, 164, 0, 0, g, Graphics.RIGHT, 176);
		if(shown > 0)
		{
			drawPanel(g, 38, 70, 100, 36);
			TextUtil.drawText("" + scoreValue, 88, 80, 0, 0, g, Graphics.HCENTER, 176);
		}
	}
}
