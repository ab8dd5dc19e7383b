/*
 * Checks the crossword applet end to end on a real AWT event queue. start builds a Grid in a 640
 * by 240 Frame, with one proxy acting as both its stub and its context, runs init and waits for
 * the Down list to lay out its clues. The helpers send synthetic mouse and key events straight to
 * components, and at checks the cursor square and direction after each move. The tests cover
 * drawing, clue scrolling, the site link, load failures, typing through linked entries, arrows and
 * printing.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

// Starts Grid as the host does, on the sample puzzle that the build puts in target/, under Xvfb.
public class GridTest {
	Frame frame = new Frame();
	URL shown;

	Grid start(String puzzle, boolean wait) throws Exception {
		URL base = new File("target/").toURI().toURL();
		Grid g = new Grid();
		g.setStub((AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {AppletStub.class, AppletContext.class}, (p, m, a) -> {
			switch (m.getName()) {
			// Every parameter other than puzzle answers "true", so all four clue list options are
			// on in these tests; showDocument records the URL so a test can check the link.
			case "getParameter": return a[0].equals("puzzle") ? puzzle : "true";
			case "getCodeBase": return base;
			case "getAppletContext": return p;
			case "showDocument": shown = (URL)a[0]; return null;
			}
			return null;
		}));
		frame.setLayout(null);
		frame.add(g);
		g.reshape(0, 0, 640, 240);
		frame.setSize(640, 240);
		frame.show();
		if (!wait) {
			// Without waiting, init runs later on the event thread while the test thread goes on
			// to look for the message box.
			EventQueue.invokeLater(g::init);
			return g;
		}
		EventQueue.invokeAndWait(g::init);
		// Polls up to 100 times at 20 ms, about two seconds, until the Down list reports a
		// laid-out bottom clue.
		for (int i = 0; i < 100 && g.Lists[1].BottomCompleteClue == 0; i++) // until the lists have painted
			Thread.sleep(20);
		return g;
	}

	@After
	public void close() {
		frame.dispose();
	}

	static void press(Component c, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, x, y, 1, false));
	}

	static void pressSquare(CGrid b, int x, int y) {
		press(b, x * b.CellSize + b.CellSize / 2, y * b.CellSize + b.CellSize / 2);
	}

	static void type(CGrid b, String keys) {
		for (char c : keys.toCharArray())
			b.dispatchEvent(new KeyEvent(b, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	static void arrow(CGrid b, int code) {
		b.dispatchEvent(new KeyEvent(b, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	static void at(CGrid b, int x, int y, boolean down) {
		assertEquals(new Point(x, y), b.CurPos);
		assertEquals(down, b.direc);
	}

	@Test
	public void showsTheSample() throws Exception {
		Grid g = start("sample.puz", true);
		CGrid b = g.TheGrid;
		assertEquals('E', b.Squares[2][2].Let);
		assertEquals("4", b.Squares[6][0].Number);
		assertEquals("Across", g.Lists[0].Heading);
		assertEquals("Down", g.Lists[1].Heading);
		BufferedImage img = new BufferedImage(b.size().width, b.size().height, BufferedImage.TYPE_INT_RGB);
		Graphics ig = img.getGraphics();
		ig.setColor(Color.white);
		ig.fillRect(0, 0, img.getWidth(), img.getHeight());
		b.paint(ig);
		int c = b.CellSize;
		// Pixel positions are cell centres: c * 3 / 2 is the middle of cell 1, and c * 5 + c / 2
		// is the middle of column 5.
		assertEquals(Color.black.getRGB(), img.getRGB(c * 3 / 2, c * 3 / 2)); // block at 1,1
		for (int y = 0; y < 5 * c; y++) // no lines outside the shape
			assertEquals(Color.white.getRGB(), img.getRGB(c * 5 + c / 2, y));
		ClueView down = g.Lists[1];
		// A first clue whose baseline lies more than one line below its top has wrapped; a last
		// clue at or below the list height means the list overflows.
		assertTrue(down.ClueOffsets[0] - down.ClueTopOffsets[0] > down.ClueFontHeight); // wrapped
		assertTrue(down.ClueOffsets[down.NumClues - 1] >= down.H); // scroll arrows shown
	}

	@Test
	public void scrollArrowsPageTheDownList() throws Exception {
		ClueView down = start("sample.puz", true).Lists[1];
		// The scroll arrows sit just right of the clue text width W: a press near the bottom pages
		// down, and one near the top goes back to the first clue.
		press(down, down.W + 5, down.H - 5);
		assertTrue(down.TopClue > 0);
		press(down, down.W + 5, 5);
		assertEquals(0, down.TopClue);
	}

	@Test
	public void siteLinkOpensThroughTheHost() throws Exception {
		Grid g = start("sample.puz", true);
		for (Component c : g.getComponents())
			if (c instanceof URLLab) {
				// Entering the link must turn the frame's cursor into a hand, and a press must
				// reach showDocument through the proxy.
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
				assertEquals(Frame.HAND_CURSOR, frame.getCursorType());
				press(c, 5, 5);
			}
		assertEquals(new URL("http://www.puzzle-site.example/"), shown);
	}

	@Test
	public void unreadablePuzzleShowsTheMessage() throws Exception {
		// a one-square board whose clue, linked, starts at 9,1
		Files.write(new File("target/broken.puz").toPath(), new byte[] {1, 1, '?', 'A', 0, 0, 0, 0, 0, 0, 1, (byte)0x89, 1});
		assertMessage("broken.puz", "Invalid clue position: 9,1");
		assertMessage("nosuch.puz", "nosuch.puz");
	}

	void assertMessage(String puzzle, String reason) throws Exception {
		start(puzzle, false);
		MsgBox box = null;
		// Polls for up to five seconds for a showing window owned by the frame, which is the
		// message box.
		for (int i = 0; i < 100 && box == null; i++) {
			Thread.sleep(50);
			for (Window w : frame.getOwnedWindows())
				if (w.isShowing())
					box = (MsgBox)w;
		}
		assertEquals("The puzzle could not be loaded.", ((Label)box.getComponent(0)).getText());
		assertTrue(((Label)box.getComponent(1)).getText().contains(reason));
		MsgBox ok = box;
		// OK is pressed on the event thread, then the frame is replaced so the next call starts
		// with a fresh one.
		EventQueue.invokeAndWait(() -> ok.okButton.dispatchEvent(new ActionEvent(ok.okButton, ActionEvent.ACTION_PERFORMED, "OK")));
		assertFalse(box.isShowing());
		frame.dispose();
		frame = new Frame();
	}

	@Test
	public void clickAndTypeFillsTheEntry() throws Exception {
		Grid g = start("sample.puz", true);
		CGrid b = g.TheGrid;
		// The cursor starts across at 0,0, so this click keeps that direction; O and C fill 0,2
		// and 1,2 and leave the cursor on 2,2. Clicking 2,2 again turns it down, moving the
		// highlight to 2 Down.
		pressSquare(b, 0, 2);
		type(b, "oc");
		assertEquals('C', b.Squares[1][2].Let);
		at(b, 2, 2, false);
		assertTrue(b.Squares[4][2].Selected && !b.Squares[0][0].Selected);
		assertTrue(g.Lists[0].SelectedClue == 1 && g.Lists[0].DirecSelected); // 5 Across
		assertTrue(g.Lists[1].SelectedClue == 1 && !g.Lists[1].DirecSelected); // 2 Down crosses
		pressSquare(b, 2, 2);
		at(b, 2, 2, true);
		assertTrue(b.Squares[2][0].Selected && !b.Squares[4][2].Selected);
		assertTrue(g.Lists[1].SelectedClue == 1 && g.Lists[1].DirecSelected);
		assertTrue(g.Lists[0].SelectedClue == 1 && !g.Lists[0].DirecSelected);
	}

	@Test
	public void clueClickMovesTheCursor() throws Exception {
		Grid g = start("sample.puz", true);
		CGrid b = g.TheGrid;
		ClueView down = g.Lists[1];
		press(down, 20, down.ClueOffsets[2] - 2); // 3 Down
		at(b, 4, 0, true);
		type(b, "t");
		assertEquals('T', b.Squares[4][0].Let);
		at(b, 4, 1, true);
		// 1 Down, scrolled out of view, is selected as the clue crossing 1 Across
		press(down, down.W + 5, down.H - 5);
		press(g.Lists[0], 20, 5);
		assertTrue(down.SelectedClue == 0 && down.TopClue == 0);
	}

	@Test
	public void linkedEntryRunsIntoItsNextPart() throws Exception {
		Grid g = start("sample.puz", true);
		CGrid b = g.TheGrid;
		pressSquare(b, 6, 2);
		// The selection runs from 0,2 through the linked part down to 6,4, and the Across list
		// keeps the highlight because the entry resolves to its chain head.
		pressSquare(b, 6, 2); // down, in 4 Down: the second part of 5 Across
		assertTrue(b.Squares[0][2].Selected && b.Squares[6][4].Selected && !b.Squares[0][0].Selected);
		assertTrue(g.Lists[0].SelectedClue == 1 && g.Lists[0].DirecSelected);
		press(g.Lists[0], 20, g.Lists[0].ClueOffsets[1] - 2);
		// OCEAN fills the across run, then L jumps to the next part at 6,0 going down; after INER
		// the run ends at 6,4 with no further part, so X overwrites the R there.
		type(b, "oceanl");
		assertEquals('L', b.Squares[6][0].Let);
		at(b, 6, 1, true);
		type(b, "inerx");
		assertEquals('X', b.Squares[6][4].Let);
		at(b, 6, 4, true);
	}

	@Test
	public void arrowsAndDashMoveAndClear() throws Exception {
		CGrid b = start("sample.puz", true).TheGrid;
		// From the first Across square at 0,0, two rights reach 2,0, and two downs reach 2,2 while
		// switching the direction to down.
		arrow(b, KeyEvent.VK_RIGHT);
		arrow(b, KeyEvent.VK_RIGHT);
		at(b, 2, 0, false);
		arrow(b, KeyEvent.VK_DOWN);
		arrow(b, KeyEvent.VK_DOWN);
		at(b, 2, 2, true);
		type(b, "-"); // the hint goes
		assertEquals('?', b.Squares[2][2].Let);
		at(b, 2, 3, true);
		arrow(b, KeyEvent.VK_RIGHT); // over the block
		at(b, 4, 3, false);
		arrow(b, KeyEvent.VK_UP);
		at(b, 4, 2, true);
	}

	@Test
	public void printShowsNoSelection() throws Exception {
		Grid g = start("sample.puz", true);
		BufferedImage img = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> g.printAll(img.getGraphics()));
		int black = 0;
		for (int x = 0; x < 640; x++)
			for (int y = 0; y < 240; y++) {
				Color c = new Color(img.getRGB(x, y));
				// No pixel may show a selection or cursor colour, while more than 1000 black
				// pixels show that the board and text were still printed.
				assertFalse(c.equals(g.TheGrid.SelColor) || c.equals(g.TheGrid.CurColor) || c.equals(g.Lists[0].SelColor));
				if (c.equals(Color.black))
					black++;
			}
		assertTrue(black > 1000);
	}
}
