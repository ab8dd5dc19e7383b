/*
 * Draws underlined text as a link and switches the enclosing frame's cursor to a hand while the
 * mouse is over it. A click opens a fixed address in a new browser window through the parent
 * applet. BaseLine and URLLen are never assigned in this class, so the code that creates it has to
 * set them.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.net.MalformedURLException;
import java.net.URL;

public class URLLab extends Canvas
{
	Font font;
	public String Text;
	public int BaseLine, URLLen;
	
	public URLLab(String text)
	{
		Text = text;
	}
	
	public void paint(Graphics ar)
	{
		// Light backgrounds, with red or green at 160 or more, get blue text; any other background
		// gets white text.
		if (getBackground().getGreen() >= 160 || getBackground().getRed() >= 160)
			ar.setColor(Color.blue);
		else
			ar.setColor(Color.white);
		
		ar.drawString(Text, 0, BaseLine);
		ar.drawLine(0, BaseLine + 1, URLLen, BaseLine + 1);
	}
	
	public boolean mouseEnter(Event evt, int x, int y)
	{
		Component ctx = getParent();
		// Walks up the containers until it reaches the top-level Frame, because only the frame's
		// cursor is changed.
		while (!(ctx instanceof Frame))
		{
			ctx = ctx.getParent();
		}
		((Frame)ctx).setCursor(Frame.HAND_CURSOR);
		return true;
	}
	
	public boolean mouseExit(Event evt, int x, int y)
	{
		Component ctx = getParent();
		while (!(ctx instanceof Frame))
		{
			ctx = ctx.getParent();
		}
		((Frame)ctx).setCursor(Frame.DEFAULT_CURSOR);
		return true;
	}
	
	public boolean mouseDown(Event evt, int x, int y)
	{
		// This cast assumes the direct parent is the Applet itself.
		try {
			((Applet)getParent()).getAppletContext().showDocument(new URL("http://www.puzzle-site.example/"), "_blank");
		} catch (MalformedURLException e) {}
		return true;
	}
}
