/*
 * Holds one cell of a CGrid: its current and solution letters, hint state, number label, colours,
 * screen rectangle and two link slots. Changes mark the cell with NeedsUpdate, and Draw clears
 * that flag after painting with the grid's fonts, colours and cell size. readLink loads a chain of
 * linked cells from a stream, following each link into the next cell.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;

class square {
	public char Let;
	public char SolLet;
	public char OrigHintLet; // original hint letter that was specified in the original load
	public String Number;
	public boolean NeedsUpdate = false;
	public boolean Selected = false;
	public boolean HintLet; // is this a hint letter?
	public boolean StartLink; // for internal link system
	public byte Prop;
	public int Rx, Ry, Rw, Rh;
	public Color ForeCol;
	public Color BackCol;
	public int LinkNextX[]; // double links
	public int LinkNextY[];
	public byte LinkNextD[];
	
	CGrid TheGrid;
        
	public square(char alet, String anum, byte prop, CGrid parent)
	{
		Let = alet;
		Number = anum;
		Prop = prop;
		// '?' marks an empty cell, so any other letter given when the cell is built counts as a
		// hint.
		HintLet = (alet != '?');
		OrigHintLet = (HintLet ) ? alet : '?';
		
		TheGrid = parent;
		
		LinkNextX = new int[2];
		LinkNextY = new int[2];
		LinkNextD = new byte [2];
        }
        
        public boolean isLet()
        {
		// is this a dead square
		if (Let == '#' || Let == ' ')
			return false;
		else
			return true;
	}
	
	public void SetSelected(boolean select)
	{
		// Returns early when the state is unchanged, so no redraw is requested.
		if (Selected == select)
			return;
		Selected = select;
		NeedsUpdate = true;
	}
	
	public void SetLet(char ach)
	{
		HintLet = false; // being modified, so no longer a hint letter
		if (Let != ach) // force update?
		{
			// Space and '-' clear the cell back to the empty marker '?'.
			if (ach == ' ' || ach == '-')
				Let = '?';
			else
				Let = ach;
			NeedsUpdate = true;
			TheGrid.repaint();
		}
	}
	
	// Note: Might want to speed up this paint routine
	// use clipping rectangles, etc...
	public void Draw(Graphics ar, int x, int y)
	{
		// While printing, the selection and cursor highlight is skipped and the plain background
		// is used.
		if (Selected && !TheGrid.IsPrinting)
		{
			if (x == TheGrid.CurPos.x && y == TheGrid.CurPos.y)
				 ar.setColor(TheGrid.CurColor);
			else
				ar.setColor(TheGrid.SelColor);
		} else
		{
			if (BackCol==null)
				ar.setColor(TheGrid.getBackground());
			else
				ar.setColor(BackCol);
		}
		
		// Text is placed from the cell's grid coordinates times CellSize, while the background
		// fills the stored Rx, Ry, Rw, Rh rectangle.
		int x2 = x * TheGrid.CellSize;
		int y2 = y * TheGrid.CellSize;

		ar.fillRect(Rx, Ry, Rw, Rh);
		
		if (ForeCol==null)
			ar.setColor(TheGrid.FontColor);
		else
			ar.setColor(ForeCol);
		
		if (Number!=null)
		{
			ar.setFont(TheGrid.NumberFont);
			ar.drawString(Number, x2 + TheGrid.NumLSpace, y2 + TheGrid.Numvspace); // numbers are top-left aligned
		}
		
		if (Let != '?')
		{
			ar.setFont(TheGrid.LetterFont);
			// Centres the glyph using the widths table indexed by the character: with a CellSize
			// of 30 and a width of 10, the letter starts at x2 + 11.
			ar.drawString(String.valueOf(Let), x2 + 1 + (TheGrid.CellSize - TheGrid.widths[Let]) / 2, y2 + TheGrid.Letvspace);
		}
		NeedsUpdate = false;
	}

	public boolean DrawLine()
	{
		// Only a space returns false, so unlike isLet, '#' still returns true.
		if (Let==' ')
			return false;
		else
			return true;
	}
	
	public void readLink (DataInputStream istr, byte num) throws IOException
	{
		// Coordinates are 1-based, and a zero x byte ends the chain and stores -1 in this slot.
		byte bx = istr.readByte();
		if (bx!=0)
		{
			byte by = istr.readByte();
			// The high bit of the y byte carries a direction flag and is stripped from y: bytes 3
			// and 0x85 give x 3, y 5 and direction 1.
			byte bd = (byte)((by & 0x80)!=0?1:0);
			if (bd==1)
				by &= 0x7F;
			LinkNextX[num] = bx;
			LinkNextY[num] = by;
			LinkNextD[num] = bd;
			// Recurses into the linked cell, which reads its own link into the slot chosen by this
			// link's direction, so the stream holds the whole chain in order.
			TheGrid.Squares[bx-1][by-1].readLink(istr, bd);
		} else
			LinkNextX[num] = -1;
	}
}
