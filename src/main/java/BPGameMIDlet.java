import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The one MIDlet. It creates its canvas on the first start only, and on exit opens the More Games
 * address that was chosen.
 */
public class BPGameMIDlet extends MIDlet
{
	public Display display;
	private GameCanvas canvas;

	protected void startApp()
	{
		// startApp runs again after a pause: the one canvas is only shown again
		if(canvas == null)
		{
			display = Display.getDisplay(this);
			canvas = new GameCanvas(this);
		}
		display.setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		// otworz wybrany adres wiecej gier
		if(canvas.openingUrl)
		{
			try
			{
				platformRequest(GameCanvas.moreGamesUrls[GameCanvas.moreGamesIndex]);
			}
			catch(Exception _ex) { }
		}
	}
}
