import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one score request: an HTTP GET of path under the address of the app property
 * Score-Server. The whole reply text, or the error text of a failure, goes to
 * GameCanvas.setPendingResult.
 */
public final class UrlLoader implements Runnable
{
	private final String path;

	public UrlLoader(String path)
	{
		this.path = path;
	}

	public final void run()
	{
		String reply;
		HttpConnection connection = null;
		InputStream is = null;
		try
		{
			// The server address comes from the app descriptor; path is appended as given.
			connection = (HttpConnection)Connector.open(GameCanvas.midlet.getAppProperty("Score-Server") + path);
			is = connection.openInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for(int b; (b = is.read()) != -1; ) bos.write(b);
			reply = new String(bos.toByteArray(), "UTF-8");
		}
		catch(Exception ex)
		{
			reply = ex.toString();
		}
		// Closing is done outside the main try, so it also runs after a failure. Nulls left by a
		// failed open only throw here.
		try { is.close(); }
		catch(Exception _ex) { }
		try { connection.close(); }
		catch(Exception _ex) { }
		// A reply is always passed on, so the receiver gets one result for every request.
		GameCanvas.instance.setPendingResult(reply);
	}
}
