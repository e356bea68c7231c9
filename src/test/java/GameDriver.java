import static org.junit.Assert.assertTrue;

import java.security.Permission;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator in this JVM (its statics are the test's) and presses keys
 * as the host does, with the device's key codes. Each test class has a JVM, and so a game, of
 * its own.
 */
public class GameDriver
{
	/**
	 * Device key codes, as the host sends them.
	 */
	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22, CLEAR = -8;

	static GameCanvas canvas;

	/** Starts the game and waits for its first scene after the logos and the loading steps. */
	static void start()
	{
		// the host ends the JVM when the MIDlet leaves: the test's JVM stays
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission permission)
			{
				// Only the game thread's exit is refused, so the MIDlet ends while the JVM goes
				// on.
				if(permission.getName().startsWith("exitVM") && Thread.currentThread() == canvas.gameThread)
					throw new SecurityException("exit");
			}
		});
		// RMS in memory: every JVM, and so every test class, starts with no stores.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "bpgame.jad", "BPGameMIDlet" });
		canvas = GameCanvas.instance;
		waitForStart();
	}

	private static void waitForStart()
	{
		// Both intro flags must be off and a scene shown before any key is sent.
		waitFor("the first scene", 20000, () -> !canvas.introPlaying && !canvas.introEnabled && GameCanvas.currentScene != null);
		settle();
	}

	/** Runs the loading steps again, as a new start does, with the settings read back from the store. */
	static void restart()
	{
		// Cleared so the settings come back from the store, as on a new start.
		GameCanvas.savedLanguage = -1;
		GameCanvas.savedVolume = 0;
		GameCanvas.savedVibration = 0;
		GameCanvas.savedSound = 0;
		GameCanvas.introFrame = 0;
		// This makes the game run its logo and loading steps again.
		canvas.introPlaying = true;
		waitForStart();
	}

	/** Starts, takes the first language and turns the sound off: the home list. */
	static void home()
	{
		start();
		keys(FIRE, SOFT_RIGHT);
	}

	interface Condition
	{
		boolean holds();
	}

	static void waitFor(String what, long millis, Condition condition)
	{
		long end = System.currentTimeMillis() + millis;
		while(!condition.holds())
		{
			// The assertion fails the test once the time is up.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Waits until no scene slides. */
	static void settle()
	{
		waitFor("the slide to end", 10000, () -> !ListScreen.slidingOut && !ListScreen.slidingIn
				&& (ItemPage.slideX == 0 || !(GameCanvas.currentScene instanceof ItemPage)));
		// Another 300 ms lets the game run some frames after the slide.
		sleep(300);
	}

	/** Presses and releases a key, each taken by the game thread before the next. */
	static void tap(int key)
	{
		canvas.keyPressed(key);
		// Each flag is cleared by the game thread once it has handled the key.
		waitFor("the press to be taken", 2000, () -> !GameCanvas.keyPending);
		canvas.keyReleased(key);
		waitFor("the release to be taken", 2000, () -> !GameCanvas.softKeyPending);
	}

	/** Taps each key, waiting for the scenes to settle after each. */
	static void keys(int... keys)
	{
		for(int key : keys)
		{
			tap(key);
			settle();
		}
	}
}
