/*
 * Reads a heading and a list of clues from a stream, wraps each clue into lines, draws the visible
 * clues with a two-arrow scroll strip on the right, and links clue selection with cursor positions
 * in TheGrid. readClues fills the clue arrays and getCluePositions turns them into vertical
 * offsets. paint, selectClue and mouseDown all index those offsets, so they can run only after
 * both. paintClues records TopOffset and the last visible clues, and mouseDown reads these back.
 * Characters 1 to 4 inside a clue switch the font style for the characters after them.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.IOException;

public class ClueView extends Canvas{

Grid App;
CGrid TheGrid;

boolean IsPrinting = false;

public Color SelColor;

public int      NumClues;
public String[] Numbers;
public String[] Clues;
/**
 * Bottom edge of each clue's last line, measured from the top of the whole list; it is set by
 * getCluePositions.
 */
int[] ClueOffsets;
/**
 * Top edge of each clue's first line, in the same coordinates as ClueOffsets.
 */
int[] ClueTopOffsets;
int[][] widths;
Font[] ClueFonts;
/**
 * Clue start positions are stored 1-based, as read from the stream.
 */
byte[] ClueStartsX;
byte[] ClueStartsY;
byte[] ClueStartsDirec;
public String Heading;

public int ScrollbarWidth=15;
public int ClueIndent=2;

int W,H;

int ClueFontHeight;
int FontDescent;
int TopClue;
int BottomCompleteClue;
int TopOffset;
int SelectedClue=-1;
int BottomAllClue;
public int NumOffset;

boolean MouseSelected=false;
boolean OldDirecSelected;
public boolean DirecSelected;
public boolean RightAlign;
public boolean NumBold;
public boolean LongNums;
public boolean Period;

FontMetrics FM;
FontMetrics FMNumbers;
Font        NumberFont;
char[] CharBuf;

/**
 * The point is 0-based, so it is shifted to the stored 1-based form. If no clue starts there in
 * the given direction, the selection is cleared.
 */
public void selectClueForPos(Point p,boolean direc) {
	int x = p.x+1;
	int y = p.y+1;
	for(int TheClue = 0;TheClue<NumClues;TheClue++) {
		if(ClueStartsX[TheClue]==x && ClueStartsY[TheClue]==y)
			if(direc == (ClueStartsDirec[TheClue]==1)) {
				selectClue (TheClue);
				return;
				}
		}
	selectClue (-1);
	}

public void readClues (DataInputStream StrmBuffer) throws IOException{
	int i;
	byte p,q;
	Heading = App.readShortString(StrmBuffer);
	NumClues = StrmBuffer.readInt();
	if(NumClues<0)
		throw new IOException("Invalid clue count: "+NumClues);
	Clues          = new String[NumClues];
	Numbers        = new String[NumClues];
	ClueStartsX      = new byte[NumClues];
	ClueStartsY      = new byte[NumClues];
	ClueStartsDirec  = new byte[NumClues];
	for(i=0;i<NumClues; i++){
		// Per clue, the high bit of q flags direction 1. A set high bit on p means link data for
		// that square follows in the stream. For example, bytes 0x83 and 0x85 give direction 1, a
		// start at 3,5 and a link read into Squares[2][4].
		p = StrmBuffer.readByte();
		q = StrmBuffer.readByte();
		if((q&0x80)!=0) {
			ClueStartsDirec[i] = 1;
			q &= 0x7f;
			}
		if((p&0x80)!=0) {
			p &= 0x7f;
			// Bounds are checked before indexing, so a bad position fails as an IOException.
			if(p<1 || p>TheGrid.Squares.length || q<1 || q>TheGrid.Squares[p-1].length)
				throw new IOException("Invalid clue position: "+p+","+q);
			TheGrid.Squares[p-1][q-1].StartLink = true;
			TheGrid.Squares[p-1][q-1].readLink(StrmBuffer, ClueStartsDirec[i]);
			}
		ClueStartsX[i] = p;
		ClueStartsY[i] = q;
		Numbers[i] = App.readShortString(StrmBuffer);
		if(Period)
			Numbers[i] = Numbers[i]+".";
		Clues  [i] = App.readLongShortString(StrmBuffer);
		}
	}

void drawScrollBar(Graphics g) {
	if(getBackground()==Color.black)
		g.setColor(Color.yellow);
	else
		g.setColor(Color.black);
	// Each loop draws six lines that widen by two pixels per step. The first forms an up arrow at
	// the top edge and the second a down arrow at the bottom edge.
	for(int i=1;i<=6;i++)
		g.drawLine(W+ScrollbarWidth/2-i+1,i,W+ScrollbarWidth/2-i +1+(i-1)*2,i);
	for(int i=1;i<=6;i++)
		g.drawLine(W+ScrollbarWidth/2-i+1,H-i-1,W+ScrollbarWidth/2-i +1+(i-1)*2,H-i-1);
	if(getBackground()==Color.lightGray)
		g.setColor(Color.white);
	else
		g.setColor(Color.lightGray);			
	// The strip is shaded in two halves split at H/2, the same split that mouseDown uses for
	// paging up or down.
	g.fillRect(W+ScrollbarWidth/2+1-6,7,11,H/2-7-2);
	g.fillRect(W+ScrollbarWidth/2+1-6,H/2+2,11,H-7-H/2-2);
	}

public void getCluePositions(Graphics g) {
	int Index;
	ClueOffsets = new int[NumClues];
	ClueTopOffsets = new int[NumClues];
	if(NumBold)
		NumberFont  = new Font(App.ClueFont.getName(),Font.BOLD,App.ClueFont.getSize());
	else
		NumberFont  = App.ClueFont;
	g.setFont(NumberFont);
	FMNumbers= g.getFontMetrics();
	ClueFonts = new Font[4];
	widths = new int[4][];
	// Style index i is used directly as the Font style (0 plain, 1 bold, 2 italic, 3 both). The
	// loop runs downward so that FM ends on the plain font, which supplies the line height and
	// descent.
	for(int i=3;i>=0;i--) {
		ClueFonts[i] = new Font(App.ClueFont.getName(),i,App.ClueFont.getSize());
		g.setFont(ClueFonts[i]);
		FM = g.getFontMetrics();
		widths[i] = FM.getWidths();
		}
	ClueFontHeight = FM.getHeight();
	FontDescent = FM.getDescent();
	
	TopClue = 0;
	TopOffset = 0;

	W = size().width-ScrollbarWidth;
	H = size().height-1;

  int x,y,w,i,j,k;
	y=ClueFontHeight;
	
	// Under right alignment, the number column is as wide as "99" or "999", plus a period if
	// Period is set, plus a space. Continuation lines are indented to it.
	if(RightAlign) {
		String Longest;
		if(LongNums)
			Longest = "999";
		else
			Longest = "99";
		if(Period)
			Longest = Longest+".";
		w = FMNumbers.stringWidth(Longest);
		NumOffset = w+widths[0][' '];
		}
	k = 0;
	for(i=0;i<NumClues;i++) {
		String Clue = Clues[i];
	  int ThisFont = 0;
		ClueTopOffsets[i] = y-ClueFontHeight;
		w = FMNumbers.stringWidth(Numbers[i])+widths[0][' '];
		if(RightAlign && w<NumOffset)
			w=NumOffset;
		// Characters are measured until x reaches W. If the whole remainder fits, the line ends at
		// its last character. Otherwise it backs up to the last space or hyphen. With none, it
		// breaks two characters before the overflow point. Each line adds one ClueFontHeight.
		while(Clue.length()>0) {
		  x = ClueIndent+w;
			int Len = Clue.length();
			if(Len>k) k=Len;
			char[] A = new char[Len];
			Clue.getChars(0,Len,A,0);
		  // characters below 5 are font style switches
		  for(j = 0;j<Len && (x<W);j++) {
		  	if(A[j]<5)
		  		ThisFont = A[j]-1;
		  	else 
	    		x+=widths[ThisFont][A[j]];
	    	}
			Index = j;
			if(j==Len && x<=W)
				Index--;
			else {
				Index--;
				while(Index>0 && A[Index]!=' '&&A[Index]!='-')Index--;
				if(Index==0)
					Index = j-2;
				}
			y+=ClueFontHeight;
			if(Index+1==Len)
				break;
			Clue = Clue.substring(Index+1);
			if(RightAlign)
				w = NumOffset;
			else
				w = 0;
			}
		ClueOffsets[i] = y-ClueFontHeight;
		y+=2;
		}
	// Sized to the longest clue so that drawClue can copy any clue into it.
	CharBuf = new char[k];
	}
	
public void drawClue(Graphics g,int ThisClue) {
  int i,x,y,w;
	// y is the bottom of the clue's first line in view coordinates. Text sits FontDescent above
	// it.
	y = ClueTopOffsets[ThisClue]-TopOffset+ClueFontHeight;
	g.setColor(getBackground());
	// Clears the clue's area plus the 2-pixel gap below it before redrawing.
	g.fillRect(0,y-ClueFontHeight,W+1,ClueOffsets[ThisClue]-ClueTopOffsets[ThisClue]+2);
	if(ThisClue==SelectedClue && !IsPrinting) {
		g.setColor(SelColor);
		if(DirecSelected)
			g.drawRect(0,y-ClueFontHeight,W,ClueOffsets[ThisClue]-ClueTopOffsets[ThisClue]);
		}
	else
		g.setColor(App.TextColor);
	String Clue = Clues[ThisClue];
  int ThisFont = 0;
	w = FMNumbers.stringWidth(Numbers[ThisClue])+widths[0][' '];
	g.setFont(NumberFont);
	if(RightAlign && w<NumOffset) {
		g.drawString(Numbers[ThisClue],ClueIndent+NumOffset-w,y-FontDescent);
		w = NumOffset;
		}
	else
		g.drawString(Numbers[ThisClue],ClueIndent,y-FontDescent);
	g.setFont(ClueFonts[0]);
	boolean FirstFontChange=false;
	while(Clue.length()>0) {
	  x = ClueIndent+w;
		int Sub = 0;
		int Len = Clue.length();
		Clue.getChars(0,Len,CharBuf,0);
	  // Repeats the wrapping rule of getCluePositions, so the drawn lines match the stored
	  // offsets.
	  for(i = 0;i<Len && (x<W);i++)
	  	if(CharBuf[i]<5) {
	  		FirstFontChange = true;
	  		ThisFont = CharBuf[i]-1;
	    	}
	  	else 
	    		x+=widths[ThisFont][CharBuf[i]];
		Sub = i;
		if(i==Len && x<=W)
			Sub--;
		else {
			Sub--;
			while(Sub>0 && CharBuf[Sub]!=' '&&CharBuf[Sub]!='-')Sub--;
			if(Sub==0)
				Sub = i-2;
			}
	  // After any style switch, each line is drawn run by run. j is the x offset where the current
	  // run starts and l is the width measured so far.
	  if(FirstFontChange) {
	  	int j,k;
	  	k=0;
	  	j=0;
	  	ThisFont = 0;
	  	int l  = 0;
	  	for(i=0;i<=Sub;i++) 
	  		if(CharBuf[i]<5) {
	  			if(i!=k)
	  				if(y<=H)
		  				g.drawString(Clue.substring(k,i),j+ClueIndent+w,y-FontDescent);
						else
							g.drawString("...", j+ClueIndent+w, y-ClueFontHeight-FontDescent);
	  			ThisFont = CharBuf[i]-1;
	  			g.setFont(ClueFonts[ThisFont]);
	  			k = i+1;
	  			j = l;
	    		}
	  		else 
	    			l+=widths[ThisFont][CharBuf[i]];
	  	if(k<=Sub) 
				if(y<=H)
	  			g.drawString(Clue.substring(k,Sub+1),j+ClueIndent+w,y-FontDescent);
				else
					g.drawString("...", j+ClueIndent+w, y-ClueFontHeight+FontDescent);
			}
	  else {
	  	if(y<=H)
				g.drawString(Clue.substring(0,Sub+1),w+ClueIndent,y-FontDescent);
			else
				g.drawString("...", w+ClueIndent, y-ClueFontHeight+FontDescent);
			}
		if(Sub+1==Len) 
			break;
		Clue = Clue.substring(Sub+1);
		if(RightAlign)
			w = NumOffset;
		else
			w=0;
		y+=ClueFontHeight;
		}
	}

/**
 * The flag suppresses the selection highlight, and finally resets it even if painting throws.
 */
public void print(Graphics g) {
	try {
		IsPrinting = true;
		paint(g);
		}
	finally {
		IsPrinting = false;
		}
	}


void paintClues(Graphics g) {
	int i;
	g.setFont(App.ClueFont);

	// A clue counts as complete when its first line and descent, or its whole height if smaller,
	// fit within H. BottomAllClue also needs the clue's bottom to be strictly above H. Drawing
	// stops at the first clue that does not fit.
	BottomCompleteClue = TopClue;
	BottomAllClue = TopClue;
	TopOffset = ClueTopOffsets[TopClue];
	for(i=TopClue;i<NumClues;i++) {
		if((Math.min(ClueOffsets[i],ClueTopOffsets[i]+ClueFontHeight+FontDescent)-TopOffset)<=H) {
			BottomCompleteClue = i;
			if(((ClueOffsets[i]-TopOffset)<H)) 
				BottomAllClue = i;
			}
		else
			break;
		drawClue(g,i);
		}
	g.setColor(getBackground());
	// Clears the area below the last drawn clue.
	g.fillRect(0,ClueOffsets[BottomCompleteClue]+2-TopOffset,W+1,H-ClueOffsets[BottomCompleteClue]+TopOffset);
	}
	

public void paint(Graphics g) {
	paintClues(g);
		// The scroll strip is drawn only when the list is taller than the view. This reads the
		// last clue, so NumClues must be at least 1.
		if(ClueOffsets[NumClues-1]>=H)
			drawScrollBar(g);
	}

/**
 * Skips the default background clear; paintClues clears what it draws over.
 */
public void update(Graphics g) {
	paint(g);
	}

void selectClue(int Index) {
	int n;
	if(Index==SelectedClue && DirecSelected==OldDirecSelected)
		return;
	n = SelectedClue;
	OldDirecSelected = DirecSelected;
	SelectedClue = Index;
	// A visible clue, a mouse selection or a cleared selection only repaints the old and new
	// clues. Otherwise the list scrolls.
	if(MouseSelected || Index==-1 || 
			(((ClueOffsets[Index]-TopOffset<=H)) && ClueTopOffsets[Index]-TopOffset>=0)) {
		Graphics g;
		g = getGraphics();
		if(n!=-1)
			drawClue(g,n);
		if(SelectedClue!=-1)
			drawClue(g,SelectedClue);
		g.dispose();
		MouseSelected = false;
		}
	else {
		TopClue = Index;
		// Half the space left over beside the clue. For example, with H=200 and a clue 20 high,
		// clues above are brought in while the selected clue's top stays under 90 pixels down,
		// roughly centring it.
		int AvailInd = (H-ClueOffsets[Index]+ClueTopOffsets[Index])/2;
		while(TopClue>0 && (ClueTopOffsets[Index]-ClueTopOffsets[TopClue-1]<AvailInd))
			TopClue--;
		// Brings in more clues above while everything from there to the end still fits, so no
		// empty space is left below the last clue.
		while(TopClue>0 && (ClueOffsets[NumClues-1]-ClueTopOffsets[TopClue-1]<H))
			TopClue--;
		Graphics g = getGraphics();
		paintClues(g);
		g.dispose();
		}
	}
	
public boolean mouseDown(Event evt,int x,int y) {
	if(x>W)  {
		if(y>H/2) {
			// Lower half of the strip: the page starts after the last fully visible clue and is
			// then pulled back as in selectClue.
			TopClue = BottomAllClue+1;
			while(TopClue>0 && (ClueOffsets[NumClues-1]-ClueTopOffsets[TopClue-1]<H))
				TopClue--;
			Graphics g = getGraphics();
			paintClues(g);
			g.dispose();
			}
		else {
			int k = TopClue;
			k--;
			if(k>=0) {
				TopClue = k;
				// Upper half: the page is extended upward while it still fits in H, ending at the
				// clue just above the old top.
				while(k>0 && (ClueOffsets[TopClue]-ClueTopOffsets[k-1]<H))
					k--;
				TopClue = k;
				Graphics g = getGraphics();
				paintClues(g);
				g.dispose();
				}
			}
		}
	else
		if(x>ClueIndent) {
				{
				int i = TopClue;
				// Converts the click to list coordinates and finds the first visible clue whose
				// bottom lies at or below it.
				y += TopOffset;
					while((ClueOffsets[i]<y && i<BottomCompleteClue))
						i++;
				if(ClueOffsets[i]>=y) {
					// Marks the selection as coming from the mouse, so that the next selectClue
					// call redraws in place instead of scrolling.
					MouseSelected = true;
					TheGrid.direc = ClueStartsDirec[i]==1;
					TheGrid.setCurPos(ClueStartsX[i]-1,ClueStartsY[i]-1);
			  	}
				}
			}
	TheGrid.requestFocus();
	// Returning true marks the event as handled.
	return true;
	}
}
