/*
 * Draws a crossword board on an AWT canvas and moves a cursor over it from mouse clicks, typed
 * letters and arrow keys. reshape must run after Squares is filled, since it sizes the cells and
 * places every square from the array's dimensions. Every cursor move ends in setCurPos, which uses
 * runStart, nextPart and firstPart to find the whole entry through the cursor, marks its squares
 * selected and tells the two clue lists in App which clues to highlight.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public class CGrid extends Canvas {
	Grid App;
	public square[][] Squares; // [x][y]
	public boolean direc; // true for down
	public boolean IsPrinting = false;
	public Point CurPos = new Point();
	public Color CurColor = Color.yellow;
	public Color SelColor = new Color(160, 208, 255);
	public Color FontColor = Color.black;
	public int CellSize, NumLSpace, Numvspace, Letvspace;
	public Font NumberFont, LetterFont;
	public int[] widths;

	public CGrid(Grid app)
	{
		App = app;
	}

	public void reshape(int x, int y, int w, int h)
	{
		super.reshape(x, y, w, h);
		// One pixel is kept back for the closing grid line; for example, a 216-pixel square over 7
		// columns and 5 rows gives min(215/7, 215/5) = min(30, 43) = 30.
		CellSize = Math.min((w - 1) / Squares.length, (h - 1) / Squares[0].length);
		NumberFont = new Font("SansSerif", Font.PLAIN, CellSize / 3);
		LetterFont = new Font("SansSerif", Font.BOLD, CellSize / 2);
		FontMetrics fm = getFontMetrics(NumberFont);
		NumLSpace = 2;
		Numvspace = fm.getAscent();
		fm = getFontMetrics(LetterFont);
		Letvspace = CellSize - fm.getDescent();
		widths = fm.getWidths();
		for (x = 0; x < Squares.length; x++)
			for (y = 0; y < Squares[x].length; y++)
			{
				square s = Squares[x][y];
				// Each square's fill area sits one pixel inside the grid lines that paint draws at
				// multiples of CellSize; with CellSize 30, the square at x 2 covers pixels 61 to
				// 89.
				s.Rx = x * CellSize + 1;
				s.Ry = y * CellSize + 1;
				s.Rw = s.Rh = CellSize - 1;
			}
	}

	public void paint(Graphics g)
	{
		for (int x = 0; x < Squares.length; x++)
			for (int y = 0; y < Squares[x].length; y++)
			{
				square s = Squares[x][y];
				g.setColor(FontColor);
				if (s.DrawLine())
					g.drawRect(x * CellSize, y * CellSize, CellSize, CellSize);
				if (s.Let == '#')
					g.fillRect(s.Rx, s.Ry, s.Rw, s.Rh);
				else if (s.isLet())
					s.Draw(g, x, y);
			}
	}

	/**
	 * AWT's default update clears the canvas before painting; this override skips the clearing and
	 * redraws only squares flagged NeedsUpdate.
	 */
	public void update(Graphics g)
	{
		for (int x = 0; x < Squares.length; x++)
			for (int y = 0; y < Squares[x].length; y++)
				if (Squares[x][y].NeedsUpdate)
					Squares[x][y].Draw(g, x, y);
	}

	public void print(Graphics g)
	{
		try {
			IsPrinting = true;
			paint(g);
		} finally {
			IsPrinting = false;
		}
	}

	boolean isLet(int x, int y)
	{
		return x >= 0 && y >= 0 && x < Squares.length && y < Squares[x].length && Squares[x][y].isLet();
	}

	// {x, y, direction} of the first square of the run through x, y in direction d (1 for down)
	int[] runStart(int x, int y, int d)
	{
		// For d 0 the probe is the square to the left and x steps back; for d 1 it is the square
		// above and y steps back. Across from 3,2, with letters at 0 to 4 of that row, the result
		// is 0,2.
		while (isLet(x - 1 + d, y - d))
		{
			x -= 1 - d;
			y -= d;
		}
		return new int[] {x, y, d};
	}

	// the part that follows part p in its linked entry, or null
	int[] nextPart(int[] p)
	{
		square s = Squares[p[0]][p[1]];
		// Links are stored one-based per direction, so 0 or less means the run has no next part;
		// the result is converted back to zero-based coordinates with the part's own direction.
		if (s.LinkNextX[p[2]] <= 0)
			return null;
		return new int[] {s.LinkNextX[p[2]] - 1, s.LinkNextY[p[2]] - 1, s.LinkNextD[p[2]]};
	}

	// the first part of the entry through x, y in direction d: its run, or the start of the link chain holding it
	int[] firstPart(int x, int y, int d)
	{
		int[] run = runStart(x, y, d);
		// Every chain head (a StartLink square, in both directions) is walked along its chain, and
		// the first chain holding this run returns its head, so a later part resolves to the entry
		// it belongs to.
		for (int i = 0; i < Squares.length; i++)
			for (int j = 0; j < Squares[i].length; j++)
				for (int e = 0; e < 2 && Squares[i][j].StartLink; e++)
					for (int[] p = {i, j, e}; p != null; p = nextPart(p))
						if (p[0] == run[0] && p[1] == run[1] && p[2] == d)
							return new int[] {i, j, e};
		return run;
	}

	public void setCurPos(int x, int y)
	{
		for (int i = 0; i < Squares.length; i++)
			for (int j = 0; j < Squares[i].length; j++)
				Squares[i][j].SetSelected(false);
		CurPos.move(x, y);
		// The entry's direction comes from its first part, which can differ from direc when the
		// cursor is in a later part of a linked entry; that direction picks which clue list gets
		// the highlight.
		int[] first = firstPart(x, y, direc ? 1 : 0);
		for (int[] p = first; p != null; p = nextPart(p))
			for (int i = p[0], j = p[1]; isLet(i, j); i += 1 - p[2], j += p[2])
				Squares[i][j].SetSelected(true);
		int[] cross = firstPart(x, y, direc ? 0 : 1);
		App.Lists[first[2]].DirecSelected = true;
		App.Lists[first[2]].selectClueForPos(new Point(first[0], first[1]), first[2] == 1);
		App.Lists[1 - first[2]].DirecSelected = false;
		App.Lists[1 - first[2]].selectClueForPos(new Point(cross[0], cross[1]), cross[2] == 1);
		repaint();
	}

	public boolean mouseDown(Event evt, int x, int y)
	{
		// Pixels become cell indices by integer division; a click on a block or off the board only
		// takes focus.
		x /= CellSize;
		y /= CellSize;
		if (isLet(x, y))
		{
			// a click on the cursor square turns the direction
			if (x == CurPos.x && y == CurPos.y)
				direc = !direc;
			setCurPos(x, y);
		}
		requestFocus();
		return true;
	}

	public boolean keyDown(Event evt, int key)
	{
		char c = Character.toUpperCase((char)key);
		int x = CurPos.x, y = CurPos.y, d = direc ? 1 : 0;
		if (c >= 'A' && c <= 'Z' || c == ' ' || c == '-')
		{
			Squares[x][y].SetLet(c);
			// on to the next square of the entry, or the start of its next part
			if (!isLet(x + 1 - d, y + d))
			{
				int[] p = nextPart(runStart(x, y, d));
				if (p == null)
					return true;
				direc = p[2] == 1;
				setCurPos(p[0], p[1]);
			} else
				setCurPos(x + 1 - d, y + d);
			return true;
		}
		// Event.UP to Event.RIGHT are consecutive codes, so any other key is passed on by
		// returning false.
		if (key < Event.UP || key > Event.RIGHT)
			return false;
		// arrows: to the next letter square that way
		direc = key == Event.UP || key == Event.DOWN;
		d = direc ? 1 : 0;
		int step = key == Event.LEFT || key == Event.UP ? -1 : 1;
		do {
			x += step * (1 - d);
			y += step * d;
		} while (!isLet(x, y) && x >= 0 && y >= 0 && x < Squares.length && y < Squares[0].length);
		if (isLet(x, y))
			setCurPos(x, y);
		else
			setCurPos(CurPos.x, CurPos.y);
		return true;
	}
}
