/*
 * Shows a modal message dialog: the message is split at each CRLF into one label per line, the
 * labels are stacked 15 pixels apart, and the dialog is sized to fit the widest line. An OK button
 * is centred beneath the labels. show centres the dialog over its parent, and handleEvent hides it
 * when the window is closed or OK is pressed.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;

public class MsgBox extends Dialog {
	Label label1;
	Button okButton;
	
	public MsgBox(Frame parent, String msg)	{
		super(parent, true);
		setLayout (null);
		setResizable (false);
		
		Font sf = new Font("SansSerif", Font.PLAIN, 12);
		
		// shitty routine to handle multiple lines
		String mytext = msg;
		// Each line's top starts 40 pixels below the top inset and then advances by the 15-pixel
		// row height.
		int curval = insets().top + 40;
		int maxwidth = 0;
		int thiswidth;
		while (mytext != null) {
			String str;
			int pos = mytext.indexOf ("\r\n");
			if (pos != -1) {
				str = mytext.substring (0, pos);
			} else {
				str = mytext;
			}
			
			label1 = new Label (str);
			label1.setFont (sf);
			thiswidth = label1.getFontMetrics (sf).stringWidth (str);
			label1.reshape (insets().left + 20, curval, thiswidth + 10, 15);
			if (thiswidth > maxwidth)
				maxwidth = thiswidth;
			add (label1);
			curval += 15;
			
			// A trailing CRLF ends the loop without adding an empty label: for "a\r\n", pos + 2 is
			// 3, which is not less than the length of 3, so mytext becomes null.
			if (pos != -1 && pos + 2 < mytext.length())
				mytext = mytext.substring (pos + 2);
			else
				mytext = null;
		}
		
		curval += 17;
		int wid = 95, hgt = 26;
		// If the labels end at L, the button top is L + 17 and the dialog height is L + 81.
		curval += hgt + 12;
		// Labels start 20 pixels past the left inset, so adding 40 leaves a 20-pixel margin on
		// each side of the widest line.
		thiswidth = maxwidth + insets().left + 40;
		resize (insets().right + thiswidth, curval + hgt);
		
		okButton = new Button ("OK");
		okButton.reshape ((thiswidth - wid) / 2, curval - hgt - 12, wid, hgt);
		add (okButton);
	}
	
	public synchronized void show() {
		Rectangle bounds = getParent().bounds();
		Rectangle abounds = bounds();
		move (bounds.x + (bounds.width - abounds.width)/ 2,
			bounds.y + (bounds.height - abounds.height)/2);
		super.show();
	}
	
	public boolean handleEvent(Event evt)
	{
		if (evt.id == Event.WINDOW_DESTROY)
		{
			hide();
			return true;
		}
		
		if (evt.target == okButton && evt.id == Event.ACTION_EVENT)
		{
			hide();
		}

		return super.handleEvent(evt);
	}
}
