/*
 * Base menu screen: keeps Option rows in a Vector, paints them one row image tall, moves a
 * wrapping selection, and scrolls by whole rows through scrollOffset. Each offset change is
 * followed by updateScroll, which recomputes GameCanvas.listY. Slide animation uses shared statics
 * (titleY, panelX, contentX, panelStyle, slidingIn, slidingOut). A caller sets currentScreen
 * before sliding out, and update makes it current and calls its onEnter once everything is off
 * screen. The four pause screens skip the slide and the title and side panel drawing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListScreen
{
	/**
	 * Option rows in display order; selected indexes into it.
	 */
	public Vector items = new Vector();
	public boolean autoScrollUp;
	public boolean autoScrollDown;
	/**
	 * Frames left before a held key repeats.
	 */
	public int autoScrollDelay = 0;
	public int scrollSpeed = 0;

	public byte selected = 0;
	
	/**
	 * contentHeight grows by one levelImages[2] height per added row. maxItemRight is the widest
	 * label plus levelImages[1]'s width plus 4, and it is the distance contentX travels off
	 * screen.
	 */
	public short contentHeight = 0, maxItemWidth = 0, maxItemRight;
	public ListScreen parent;
	/**
	 * Vertical shift in pixels applied to the rows, changed one row height at a time.
	 */
	public int scrollOffset = 0;
	public int screenId;
	
	public static short menuRight = 70;
	/**
	 * Marquee offset of the selected label while scrolling is true.
	 */
	public static short labelScrollX;
	public static boolean scrolling;

    public static boolean firstEntry = true;

	public static boolean slidingIn = false, slidingOut = false;
	/**
	 * Slide positions; at rest titleY and contentX are 0 and panelX is 176.
	 */
	public static short titleY, contentX, panelX;
	/**
	 * Index into levelImages for the side panel; the code here uses 4 and 5.
	 */
	public static byte panelStyle;
	
	/**
	 * Destination screen that a finished slide-out switches to.
	 */
	public static ListScreen currentScreen;
	
	public ListScreen(int id, ListScreen parentScene)
	{
		this.screenId = id;
		this.parent = parentScene;
	}
	
	public final void addItem(Option item)
	{
		// Needs levelImages loaded. A label 80 wide with a levelImages[1] 10 wide gives
		// maxItemRight 94.
		contentHeight += GameCanvas.levelImages[2].getHeight();
		items.addElement(item);
		
		if(item.width > maxItemWidth)
		{
			maxItemWidth = (short)item.width;
			maxItemRight = (short)(item.width + GameCanvas.levelImages[1].getWidth() + 4);
		}
	}
	
	/**
	 * Tests the current scene's content height against the space between the title (its height +
	 * 3) and the soft key bar; pause screens have no title offset. A 60 title and a 20 bar leave
	 * 122, so 7 rows of 18 (126) overflow. An empty list is never overflowing.
	 */
	public final boolean isOverflowing()
	{
		int optionStart = 0;
		
		if(GameCanvas.levelImages != null && GameCanvas.levelImages[0] != null)
			optionStart = GameCanvas.levelImages[0].getHeight() + 3;
		
		if(this == GameCanvas.pauseSettingsScene || this == GameCanvas.pauseControlsItem || this == GameCanvas.pauseScene)
			optionStart = 0;
		
		return !items.isEmpty() && (GameCanvas.currentScene.contentHeight > 
			    (205 - optionStart
				- GameCanvas.softKeyImages[4].getHeight()));
	}
	
	/**
	 * When overflowing, listY follows scrollOffset; otherwise the content is centred. A start of
	 * 63, a bar of 20 and content of 90 give 63 + 61 - 45 = 79.
	 */
	public void updateScroll()
	{
		int optionStart = 0;
		
		if(GameCanvas.levelImages != null && GameCanvas.levelImages[0] != null)
			optionStart = GameCanvas.levelImages[0].getHeight() + 3;
		
		if(this == GameCanvas.pauseSettingsScene || this == GameCanvas.pauseControlsItem 
				|| this == GameCanvas.pauseScene)
			optionStart = 0;
		
		GameCanvas.listY = ((isOverflowing()) 
        		? optionStart + scrollOffset 
        			: optionStart + (((205 - optionStart - GameCanvas.softKeyImages[4].getHeight()) >> 1)
    			- (GameCanvas.currentScene.contentHeight >> 1)));
		
		if(GameCanvas.listY < optionStart)
			GameCanvas.listY = optionStart;
	}
	
	/**
	 * Returns null on an empty list; selected is not range-checked.
	 */
	public final Option getSelectedItem()
	{
		if(items.size() > 0)
			return (Option)items.elementAt(selected);
		return null;
	}
	
	/**
	 * Clears the marquee and switches to music 0 unless it is already playing or this is a pause
	 * settings or controls screen.
	 */
	public void onEnter()
	{
		labelScrollX = 0;
		scrolling = false;
		if(GameCanvas.currentMusic != 0 && this != GameCanvas.pauseSettingsScene && this != GameCanvas.pauseControlsItem)
			GameCanvas.playMusic(0);
		
		updateScroll();
		
		if(isSpecialScreen())
		{
			slidingOut = false;
			slidingIn = false;
			contentX = 17;
			return;
		}
		
		// On first entry or during a slide-in, places the title above the screen, the panel off
		// the right edge and the content maxItemRight to the left, for update to move in.
		if(firstEntry || slidingIn)
		{
			if(firstEntry)
			{
				 if(GameCanvas.currentScene == GameCanvas.languageScene)
                     panelStyle = 5;
				 firstEntry = false;
			}
			
			if(GameCanvas.currentScene == GameCanvas.homeScene)
				panelStyle = 4;
			
			slidingIn = true;
			titleY = (short)-GameCanvas.levelImages[0].getHeight();
			panelX = (short)(176 + GameCanvas.levelImages[panelStyle].getWidth());
			contentX = (short)-maxItemRight;
		}
	}
	
	public void updateItems()
	{
		for(int i = 0; i < items.size(); i++)
			((Option)items.elementAt(i)).measure();
	}
	
	/**
	 * Pause screens get a panel framed around contentHeight + 20; other screens draw the
	 * background and the title at titleY.
	 */
	public void paint(Graphics g, int y)
	{
		if(this == GameCanvas.pauseSettingsScene || this == GameCanvas.pauseControlsItem 
				|| this == GameCanvas.pauseResetConfirmItem || this == GameCanvas.pauseScene)
			MenuScreen.drawPanel(g, 10, y - 10, 156, contentHeight + 20);
		else
		{
			if(GameCanvas.loadingImages == null || GameCanvas.loadingImages[0] != null)
				GameCanvas.drawLoading(g);
			g.drawImage(GameCanvas.levelImages[0], 176 >> 1, titleY, Graphics.TOP | Graphics.HCENTER);
		}
		
		if(!isSpecialScreen())
		{
			// The side panel is right-anchored at panelX. Style 4 hangs from y 68; others sit on
			// the bottom edge, except that when the title plus panel 5 exceed 205 the anchor moves
			// down by the excess (60 + 170 puts it at 230).
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, 176, 205);
			
			g.drawImage(GameCanvas.levelImages[3], panelX, 64, Graphics.RIGHT | Graphics.TOP);
			g.drawImage(GameCanvas.levelImages[panelStyle], 
				panelX, 
				(panelStyle == 4) ? 68 :
				((panelStyle == 5 && (GameCanvas.levelImages[0].getHeight() + GameCanvas.levelImages[5].getHeight()) > 205)) ? 
				205 + ((GameCanvas.levelImages[0].getHeight() + GameCanvas.levelImages[5].getHeight()) - 205) :
				205, 
				((panelStyle == 4) ? Graphics.RIGHT | Graphics.TOP : Graphics.RIGHT | Graphics.BOTTOM));
		}

        GameCanvas.drawSoftKeys(g, 4,
        		(GameCanvas.currentScene == GameCanvas.highScoresItem) ?  0 :
            	((GameCanvas.currentScene == GameCanvas.languageScene && GameCanvas.currentScene.parent == GameCanvas.soundPromptItem) ||
        			GameCanvas.currentScene == GameCanvas.homeScene) ? -100 : ((this == GameCanvas.homeScene) ? 1 : 0));
        			
		// Each row translates the origin down one row height, starting at contentX and y +
		// scrollOffset.
		g.translate(contentX, y + scrollOffset);
		boolean overflow = false;
		Option item;
		int pos = 0;
		for(int i = 0; i < items.size(); i++)
		{
			item = (Option)items.elementAt(i);
			// On the home screen disabled rows take no space; highlighting still compares selected
			// with i, not pos.
			if(!item.enabled && this == GameCanvas.homeScene)
				continue;
			// A row is painted only if it lies fully above the soft key bar and not above y. Any
			// hidden row sets overflow, which draws images 10 and 9 at the bottom once the slide
			// is over.
			if(((pos + 1) * GameCanvas.levelImages[2].getHeight() + y + scrollOffset < 205 - GameCanvas.softKeyImages[4].getHeight()) 
					&& 
				(pos * GameCanvas.levelImages[2].getHeight() + y + scrollOffset >= y))
			{						
				item.paint(g, selected == i);
			}
			else
				overflow = true;
			g.translate(0, GameCanvas.levelImages[2].getHeight());
			pos++;
		}
		
		if(overflow)
		{	
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, 176, 205);
			if(!slidingOut && !slidingIn)
			{
				g.drawImage(GameCanvas.softKeyImages[10], 83 - GameCanvas.softKeyImages[10].getWidth(), 203 - GameCanvas.softKeyImages[10].getHeight(), 0x00);
				g.drawImage(GameCanvas.softKeyImages[9], 93, 203 - GameCanvas.softKeyImages[9].getHeight(), 0x00);
			}
		}
	}
	
	public void keyPressed(int keyCode)
	{
        if (slidingIn || slidingOut)
        	return;
        
		// The delay is set even for an empty list or an unhandled key.
		autoScrollDelay = 4;
		if(items.isEmpty())
			return;
		
		if(keyCode == 301) // down
		{
			autoScrollUp = false;
			autoScrollDown = true;
			selectNext();
		}
		else if(keyCode == 300) // up
		{
			autoScrollUp = true;
			autoScrollDown = false;
			selectPrevious();
		}
		else if(getSelectedItem().ranged)
		{
			if(keyCode == 302)
				getSelectedItem().previous();
			else if(keyCode == 303
					|| keyCode == 299 || keyCode == 304)
				getSelectedItem().next();
		}
	}
	
	public void update()
	{
		// Panel moves left 30, title down 30 and content right 20 per frame, each clamped at rest;
		// from -94 the content needs 5 frames.
		if(slidingIn)
		{
			panelX -= 30;
			if(panelX <= 176)
				panelX = 176;
			titleY += 30;
			if(titleY > 0)	
				titleY = 0;
			contentX += 20;
			if(contentX > 0)
				contentX = 0;
			
			if(panelX == 176
					&& titleY == 0
					&& contentX == 0)
				slidingIn = false;
			return;
		}
		
		if(slidingOut)
		{
			// Each part moves 30 per frame toward its off-screen limit and stops there. The switch
			// happens only when all three have arrived.
			panelX = (short)((panelX >= 176 + GameCanvas.levelImages[panelStyle].getWidth()) ? 176 + GameCanvas.levelImages[panelStyle].getWidth() : panelX + 30);
			titleY = (titleY <= -GameCanvas.levelImages[0].getHeight()) ? (short)-GameCanvas.levelImages[0].getHeight() : (short)(titleY - 30);
			contentX = (contentX <= -maxItemRight) ? (short)-maxItemRight : (short)(contentX - 30);
			
			if(panelX == 176 + GameCanvas.levelImages[panelStyle].getWidth()
					&& titleY == -GameCanvas.levelImages[0].getHeight()
					&& contentX == -maxItemRight)
			{
				slidingOut = false;
				slidingIn = true;
				
				// Sets screenId 101 and slideX 176, the values ItemPage.update checks to return to
				// the home scene later.
				if(GameCanvas.slowLoading)
				{
					GameCanvas.slowLoading = false;
					ItemPage.slideX = 176;
					GameCanvas.screenId = 101;
					// wait until the image loader reports it is done
					if(GameCanvas.preloadThread == null)
						do
						{
							try
							{
								Thread.sleep(5);
							}
							catch (InterruptedException ex)
							{
								ex.printStackTrace();
							}
						}
						while(!GameCanvas.imagesLoaded);
					MenuScreen.busy = true;
					Image i = Image.createImage(1, 1);
					GameCanvas.drawMoreGames(i.getGraphics());
					MenuScreen.busy = false;
					return;
				}
				
				GameCanvas.currentScene = currentScreen;
				// Plain list screens swap between panel styles 4 and 5. Style 4 is kept only for
				// the home scene.
				if(!(GameCanvas.currentScene instanceof ItemPage))
					panelStyle = (byte)((panelStyle == 4 
						&& GameCanvas.currentScene != GameCanvas.homeScene) ? 5 : 4);
				currentScreen.onEnter();
				// After onEnter, places the panel off the right edge and the content 176 minus the
				// panel width to the left, ready to slide in.
				panelX = (short)(176 + GameCanvas.levelImages[panelStyle].getWidth());
				contentX = (short)-(176 - GameCanvas.levelImages[panelStyle].getWidth());
			}
			return;
		}
		
		if (scrolling)
        {
        	// Moves the label 3 pixels per frame and restarts it at Option.labelRestartX after its
        	// full width has passed.
        	labelScrollX -= 3;
            Option o = (Option) items.elementAt(selected);
            if (-labelScrollX >= o.width)
            	labelScrollX = Option.labelRestartX;
        }

		// The first repeat comes on the fourth update after keyPressed's 4, and later ones every
		// second frame.
		if (autoScrollUp)
		{
			if (--autoScrollDelay <= 0)
			{
				selectPrevious();
				autoScrollDelay = 2;
			}
		}
		else if (autoScrollDown && --autoScrollDelay <= 0)
		{
			selectNext();
			autoScrollDelay = 2;
		}

		if(scrollSpeed < 0x14)
			scrollSpeed += 10;
	}
	
	public void selectNext()
	{
		// With the Continue row disabled, home row 0 is skipped. Selection then wraps to 1, and
		// positions count from row 1.
		int firstRow = 0;
		if(this == GameCanvas.homeScene
				&& !GameCanvas.saveOption.enabled)
			firstRow = 1;
		
		selected++;
		// Wrapping to the top also resets the offset when the list overflows.
		if(selected > items.size() - 1)
		{
			selected = 0;
			if(this == GameCanvas.homeScene
					&& !GameCanvas.saveOption.enabled)
				selected = 1;
			if(isOverflowing()) 
			{
				scrollOffset = 0;
				updateScroll();
			}
		}
		
		// Scrolls one row when the selected row's bottom passes the soft key bar minus 2. Rows of
		// 18, listY 63 and a bar of 20 give a limit of 183; row 6 ends at 189, so the offset
		// becomes -18.
		if(((selected + 1 - firstRow) * GameCanvas.levelImages[2].getHeight() + scrollOffset + GameCanvas.listY) > 205 - (GameCanvas.softKeyImages[4].getHeight() + 2))
		{
			scrollOffset -= GameCanvas.levelImages[2].getHeight();
			updateScroll();
		}
		labelScrollX = 0;
		scrolling = false;
	}
	
	public void selectPrevious()
    {
		int firstRow = 0;
		if(this == GameCanvas.homeScene
				&& !GameCanvas.saveOption.enabled)
			firstRow = 1;
		
        selected--;
        if(selected < firstRow)
        {
            // The loop body sets the offset to 0, then -1, -2 rows and so on, rechecking each time
            // with listY unchanged, until the list's bottom clears the bar.
            selected = (byte)(items.size() - 1);
            if(isOverflowing()) 
            {
            	int offset = 0;
                // Wrapping to the last row moves the offset up one row at a time until the list's
                // bottom clears the HUD. The test uses softKeyImages[0], while selectNext uses
                // softKeyImages[4].
                while((scrollOffset + (items.size() - firstRow) * GameCanvas.levelImages[2].getHeight() + GameCanvas.listY) > 205 - (GameCanvas.softKeyImages[0].getHeight() + 2))
                {
                	scrollOffset = (short)(0 - offset * GameCanvas.levelImages[2].getHeight());
                	offset++;
                }
                updateScroll();
            }
        }
        // If the selected row is above the top, the list scrolls back one row.
        if(((selected - firstRow) * GameCanvas.levelImages[2].getHeight() + scrollOffset) < 0)
        {
            scrollOffset += GameCanvas.levelImages[2].getHeight();
            updateScroll();
        }
        labelScrollX = 0;
        scrolling = false;
    }
	
	public final void resetScroll()
	{
		autoScrollDown = false;
		autoScrollUp = false;
		scrollSpeed = 1;
	}
	
	/**
	 * True for the four pause screens, which paint without the slide, title or side panel.
	 */
	public final boolean isSpecialScreen()
	{
		return this == GameCanvas.pauseSettingsScene  || this == GameCanvas.pauseControlsItem 
		|| this == GameCanvas.pauseResetConfirmItem || this == GameCanvas.pauseScene;
	}
}
