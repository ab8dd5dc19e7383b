/*
 * Loads a crossword from a binary file named by the puzzle parameter, lays out the board, a site
 * link and the Across and Down clue lists, then puts the cursor on the first Across clue. Strings
 * in the file carry a one- or two-byte unsigned length before their bytes.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

public class Grid extends Applet {

public Font ClueFont = new Font("Serif", Font.PLAIN, 12);
public Color TextColor = Color.black;

CGrid TheGrid;
ClueView[] Lists = new ClueView[2]; // Across, then Down: indexed by the direction flag

public String readShortString(DataInputStream StrmBuffer) throws IOException {
	return readChars(StrmBuffer, StrmBuffer.readUnsignedByte());
	}

public String readLongShortString(DataInputStream StrmBuffer) throws IOException {
	return readChars(StrmBuffer, StrmBuffer.readUnsignedShort());
	}

// each byte is one char, 0 to 255
String readChars(DataInputStream StrmBuffer, int Len) throws IOException {
	byte[] Buf = new byte[Len];
	StrmBuffer.readFully(Buf);
	return new String(Buf, 0);
	}

public void init() {
	setLayout(null);
	setBackground(Color.white);
	// The board is a square of side b, at most half the width and leaving 24 pixels below for the
	// link; at 640 by 240, b is min(320, 216) = 216.
	int w = size().width, h = size().height, b = Math.min(w / 2, h - 24);
	TheGrid = new CGrid(this);
	for(int i=0;i<2;i++) {
		Lists[i] = new ClueView();
		Lists[i].App = this;
		Lists[i].TheGrid = TheGrid;
		Lists[i].SelColor = new Color(0, 96, 192);
		Lists[i].setFocusable(false); // a click on a list leaves the focus with the board
		// A missing parameter counts as false, since the literal is compared against it.
		Lists[i].RightAlign = "true".equals(getParameter("RightAlign"));
		Lists[i].NumBold = "true".equals(getParameter("NumBold"));
		Lists[i].LongNums = "true".equals(getParameter("LongNums"));
		Lists[i].Period = "true".equals(getParameter("Period"));
		}
	try {
		DataInputStream StrmBuffer = new DataInputStream(new URL(getCodeBase(), getParameter("puzzle")).openStream());
		try {
			// The file holds the column and row counts, then each square row by row: its letter,
			// its solution letter, its number string (empty meaning none) and one byte passed to
			// the square's constructor; the Across clues and then the Down clues follow.
			int Cols = StrmBuffer.readByte(), Rows = StrmBuffer.readByte();
			TheGrid.Squares = new square[Cols][Rows];
			for(int y=0;y<Rows;y++)
				for(int x=0;x<Cols;x++) {
					char Let = (char)StrmBuffer.readUnsignedByte();
					char SolLet = (char)StrmBuffer.readUnsignedByte();
					String Number = readShortString(StrmBuffer);
					TheGrid.Squares[x][y] = new square(Let, Number.length()==0 ? null : Number, StrmBuffer.readByte(), TheGrid);
					TheGrid.Squares[x][y].SolLet = SolLet;
					}
			Lists[0].readClues(StrmBuffer);
			Lists[1].readClues(StrmBuffer);
			}
		finally {
			StrmBuffer.close();
			}
		}
	catch(IOException e) {
		// A failed load shows a message box owned by the nearest enclosing Frame and returns
		// before any component is added.
		Component f = getParent();
		while(!(f instanceof Frame))
			f = f.getParent();
		new MsgBox((Frame)f, "The puzzle could not be loaded.\r\n"+e.getMessage()).show();
		return;
		}
	add(TheGrid);
	TheGrid.reshape(0, 0, b, b);
	URLLab Site = new URLLab("www.puzzle-site.example");
	Site.setFont(ClueFont);
	FontMetrics FM = Site.getFontMetrics(ClueFont);
	Site.BaseLine = FM.getAscent();
	Site.URLLen = FM.stringWidth(Site.Text);
	add(Site);
	Site.reshape(0, b + 4, b, FM.getHeight());
	for(int i=0;i<2;i++) {
		Label Head = new Label(Lists[i].Heading);
		add(Head);
		// Each list takes half the height to the right of the board, under a 20-pixel heading.
		Head.reshape(b + 8, i * h / 2, w - b - 8, 20);
		add(Lists[i]);
		Lists[i].reshape(b + 8, i * h / 2 + 20, w - b - 8, h / 2 - 20);
		// getCluePositions runs after reshape, so it works with the list's final size.
		Graphics g = Lists[i].getGraphics();
		Lists[i].getCluePositions(g);
		g.dispose();
		}
	// the cursor starts on the first Across clue
	TheGrid.direc = Lists[0].ClueStartsDirec[0]==1;
	// Clue starts are stored one-based, hence the minus one.
	TheGrid.setCurPos(Lists[0].ClueStartsX[0]-1, Lists[0].ClueStartsY[0]-1);
	}
}
