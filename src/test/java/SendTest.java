/*
 * Starts the stub score server in a second JVM on port 18080 and reads its output to learn when it
 * is up and what it received. A score recorded for level 2 is sent from the high-score screen, and
 * the test waits for the success page. After the server is stopped, a second send must reach the
 * error page.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

public class SendTest extends GameDriver
{
	@Test
	public void theBestScoreIsSentToTheServerAndTheReplyShown() throws Exception
	{
		Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/ScoreServer.java", "18080").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		try
		{
			// The server prints this line only after it has started, so reading it blocks until
			// requests can be taken.
			assertEquals("score server on port 18080", out.readLine());
			home();
			MenuScreen.recordResult(2, 321, "ADAM");
			keys(DOWN, DOWN, FIRE, SOFT_LEFT);
			assertSame(GameCanvas.sendScoreItem, GameCanvas.currentScene);
			tap(FIRE);
			assertSame(GameCanvas.sendingItem, GameCanvas.currentScene);
			// Sending runs in the background, so the scene is polled for up to 10000 ms.
			waitFor("the sent page", 10000, () -> GameCanvas.currentScene == GameCanvas.resultOkItem);
			String entry = out.readLine();
			// The stub prints the game part first; only its ending "_" plus the level name is
			// checked.
			assertTrue(entry, entry.startsWith("entry 1: ") && entry.endsWith("_" + GameCanvas.levelNames[2] + " ADAM 321"));
			settle();
			keys(SOFT_RIGHT);
			assertSame(GameCanvas.highScoresItem, GameCanvas.currentScene);
		}
		finally
		{
			// The server is stopped and awaited even when an assertion fails, so the port is
			// freed.
			server.destroy();
			server.waitFor();
		}
		// With nothing listening on the port, the same send now has to fail.
		keys(SOFT_LEFT, FIRE);
		waitFor("the failed page", 10000, () -> GameCanvas.currentScene == GameCanvas.resultErrItem);
	}
}
