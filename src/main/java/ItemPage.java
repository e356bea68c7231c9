/*
 * Shows a scrollable text page (or, for the high score instance, a five-row score table) on top of
 * ListScreen's slide and key handling. Text rows come from TextUtil.itemLists[itemIndex] and are
 * drawn by TextUtil.drawList inside a panel, with a scroll bar when the text is taller than the
 * box. onEnter sizes the panel into the statics pageTop, pageHeight and barVisible, and paint
 * reads them. keyPressed and update move scrollPos within the range paint last computed. Page
 * changes slide sideways through the shared static slideX and ListScreen's slidingIn/slidingOut
 * flags, and the end of a slide-out decides which scene comes next.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemPage extends ListScreen
{
	/**
	 * Index into TextUtil.itemLists that selects this page's text.
	 */
	public int itemIndex;
	public int itemCount;
	/**
	 * First visible row; selectNext and selectPrevious keep it between 0 and visibleHeight.
	 */
	public int scrollPos;
	/**
	 * Horizontal page offset during slides: 0 at rest and 176 or more when fully off screen. It is
	 * static, so every page shares one value.
	 */
	public static short slideX = 0;
	/**
	 * Panel top and height; onEnter sets them and paint draws from them.
	 */
	public static short pageTop;
	public static short pageHeight;

	/**
	 * Set by paint from drawList's result, clamped to at least 0. It is the largest scrollPos, and
	 * the scroll bar track is split into visibleHeight + 1 steps.
	 */
	public int visibleHeight;

	/**
	 * onEnter stores a row count here for updateScroll; paint then overwrites it with min(drawList
	 * result, 0).
	 */
	public static int maxScroll;
	
	/**
	 * Static, so each constructor call replaces the row gap used by all pages.
	 */
	public static int rowGap;
	/**
	 * When set, rows are vertically centred in the box if they all fit; otherwise drawing starts
	 * at the y passed to paint.
	 */
	public boolean compact;
	/**
	 * When true, paint widens the panel from 164 to 168 pixels so it encloses the bar drawn at x
	 * 158 to 164.
	 */
	public static boolean barVisible;
	/**
	 * Horizontal shift of a score title wider than 148 pixels; paint lowers it by 5 each frame.
	 */
	public static short bumpOffset;
	
	/**
	 * List Screen that generates its options from a text page
	 */
	public ItemPage(int titleIndex, ListScreen parentScene, int maxY, int rowGapAfter, int maxHeight, boolean compact)
	{
		// The row gap also becomes ListScreen's screenId, which onEnter tests for 1 and 8 to
		// choose a rewrap width.
		super(rowGapAfter, parentScene);
		rowGap = rowGapAfter;
		this.compact = compact;
		autoScrollUp = false;
		autoScrollDown = false;
		this.itemIndex = titleIndex;
		scrollPos = 0;
		// Row count at construction; onEnter may rewrap the text afterwards.
		itemCount = TextUtil.itemLists[itemIndex].length;
	}

	public final void paint(Graphics g, int y)
	{
		// The background is skipped on the pause page and its reset confirmation; it is drawn when
		// the loading images are null or their first entry exists.
		if(this != GameCanvas.pauseScene && this != GameCanvas.pauseResetConfirmItem && (GameCanvas.loadingImages == null || GameCanvas.loadingImages[0] != null))
			GameCanvas.drawLoading(g);
		// On these three pages the title image is centred at x 88 (0x11 is HCENTER|TOP), and
		// content moves down by half its height.
		if(this == GameCanvas.soundPromptItem || this == GameCanvas.settingsScene 
				|| this == GameCanvas.aboutItem)
			if(GameCanvas.levelImages != null && GameCanvas.levelImages[0] != null)
			{
				g.drawImage(GameCanvas.levelImages[0], 88, 0, 0x11);
				y += GameCanvas.levelImages[0].getHeight() >> 1;
			}
		
		g.translate(slideX, 0);
		// For rows 14 pixels high this is 205 - 25 = 180; the box is then (180 << 3) / 10 = 144
		// high and starts at 180 / 10 = 18.
		int heightLeft = (205 - (10 + TextUtil.itemHeight(itemIndex) + 1));
		
		if(this == GameCanvas.highScoresItem)
		{
			// With pageTop capped at 60, the pageTop - 60 term can only shrink the panel below
			// pageHeight + 40.
			if(pageTop > 60)
				pageTop = 60;
			
			MenuScreen.drawPanel(g, 6, 45, 164, pageTop - 60 + pageHeight + 40);
			String levelString;
            int titleID = 0;
            int levY = 60;
			// Level 0 uses text 41; other levels use 51 + level - 1, so level 3 gives 53.
			if(GameCanvas.selectedLevel == 0)
				titleID = 41;
			else
				titleID = 51 + GameCanvas.selectedLevel - 1;
			
			// A wide title scrolls left 5 pixels per frame inside a 148-pixel clip at x 14. Once
			// it has moved past its own width it jumps to +width; a 200-pixel title runs from 0
			// down to -205 and then restarts at 200.
			if(TextUtil.textWidth(titleID, 0) > 148)
            {
				bumpOffset -= 5;
				if(-bumpOffset > TextUtil.textWidth(titleID, 0))
					bumpOffset = (short)TextUtil.textWidth(titleID, 0);
				g.setClip(14, 0, 148, 205);
			}
			
            TextUtil.drawLabel(titleID, 0, 88 + bumpOffset, levY, g, 0x1, 176);
            // Drops every earlier translation except slideX and restores the full clip before the
            // rows are drawn.
            g.translate(-g.getTranslateX() + slideX, -g.getTranslateY());
            g.setClip(0, 0, 176, 205);
            
            // The first score row sits two text lines below the title.
            levY += TextUtil.lineHeight(0) << 1;
            for(int q = 0; q < 5; q++)
            {
            	// On level 3 a score of 125 becomes 2 minutes and 5 seconds, shown as "2:05".
            	levelString = "" + GameCanvas.highScores[GameCanvas.selectedLevel][q] + "";
            	if(GameCanvas.selectedLevel == 3)
            	{
            		// this level's scores are times, shown as minutes:seconds
            		String formatted = "" + GameCanvas.highScores[GameCanvas.selectedLevel][q] % 60 + "";
            		int total = GameCanvas.highScores[GameCanvas.selectedLevel][q] / 60;
            		levelString = "" + total + ":";
            		if(GameCanvas.highScores[GameCanvas.selectedLevel][q] % 60 <= 9)
                		formatted = "0" + formatted;
            		levelString = levelString + formatted + "";
            	}
            	else
            	{
            		// Other scores are padded to four digits, so 7 becomes "0007" and 42 becomes
            		// "0042".
            		if(GameCanvas.highScores[GameCanvas.selectedLevel][q] <= 9)
            			levelString = "000" + levelString;
            		else if(GameCanvas.highScores[GameCanvas.selectedLevel][q] <= 99)
            			levelString = "00" + levelString;
            		else if(GameCanvas.highScores[GameCanvas.selectedLevel][q] <= 999)
            			levelString = "0" + levelString;
            	}
            	// The name is left-aligned at x 45 and the score right-aligned at x 141.
            	TextUtil.drawText(GameCanvas.highScoreNames[GameCanvas.selectedLevel][q], 45, levY, 0, 0, g, 0, 10000);
            	TextUtil.drawText(levelString, 141, levY, 0, 0, g, Graphics.RIGHT, 10000);
            	levY += TextUtil.lineHeight(0);
            }
            
            // Soft key set 2 is offered only when the level's top score is not zero.
            GameCanvas.drawSoftKeys(g, GameCanvas.highScores[GameCanvas.selectedLevel][0] != 0 ? 2 : -100, 0);
            
            if(!ListScreen.slidingOut && !ListScreen.slidingIn)
            { 
                // Images 3 and 6 are drawn on either side of the centre at the bottom, and are
                // hidden while a slide is running.
                g.drawImage(GameCanvas.softKeyImages[3], 83 - GameCanvas.softKeyImages[3].getWidth(), 203 - GameCanvas.softKeyImages[3].getHeight(), 0x00);
                g.drawImage(GameCanvas.softKeyImages[6], 93, 203 - GameCanvas.softKeyImages[6].getHeight(), 0x00);
            }
			return;
		}
		
		// The panel is 164 wide, or 168 when the scroll bar is showing.
		int panelOffset = 12;
		if(barVisible)
			panelOffset = 8;
		
		MenuScreen.drawPanel(g, 6, pageTop - 15, 176 - panelOffset, pageHeight + 30);
		
		
		GameCanvas.drawSoftKeys(g, compact && this != GameCanvas.continueItem ? -100 : 4, this == GameCanvas.soundPromptItem ? 1 : 0);
		
		g.translate(slideX, 0);
		// The list is shifted up by scrollPos rows of itemHeight + rowGap, centred on x 69, and
		// limited to the 8/10 box height.
		if(!compact)
			
			visibleHeight = TextUtil.drawList(itemIndex, 69, -(scrollPos * (TextUtil.itemHeight(itemIndex) + rowGap)), Graphics.HCENTER | Graphics.TOP, y, ((heightLeft << 3) / 10), g, 1, rowGap);
		else
		{
			// Compact pages start at heightLeft / 10 and are centred when they fit. For example, a
			// 144 box with 5 rows of 20 gives 18 + (144 - 100) / 2 = 40.
			int yPos = (1 * heightLeft / 10);
			int boxHeight = (((heightLeft << 3) / 10));
			int optionHeight = TextUtil.itemLists[itemIndex].length * (TextUtil.itemHeight(itemIndex) + rowGap);
			if(optionHeight < boxHeight)
			{
				yPos += (boxHeight - optionHeight) >> 1;
			}
			visibleHeight = TextUtil.drawList(itemIndex, 69, -(scrollPos * (TextUtil.itemHeight(itemIndex) + rowGap)), Graphics.HCENTER | Graphics.TOP, yPos, ((heightLeft << 3) / 10), g, 1, rowGap);
		}
		// If drawList returns 3, visibleHeight is 3 and maxScroll is 0; if it returns -2,
		// visibleHeight is 0 and maxScroll is -2.
		maxScroll = visibleHeight;
		visibleHeight = Math.max(visibleHeight, 0);
		maxScroll = maxScroll - visibleHeight;
		// The bar appears only when there is something to scroll. Setting barVisible here also
		// widens the panel on the next paint.
		if(visibleHeight > 0)
		{
			barVisible = true;
			g.setClip(0, 0, 176, 205);

			int barY = heightLeft / 10;
			int maxBarHeight = ((heightLeft << 3) / 10);
			int boxX = 158, boxWidth = 6, boxInY = 2, boxInWidth = 3;
			g.setColor(0);
			g.drawRect(boxX, barY, boxWidth, maxBarHeight - 1);
			// The inner track (maxBarHeight - 4) is divided into visibleHeight + 1 steps, and the
			// thumb takes the remainder so it reaches the bottom at the last position. With 144
			// and 5, step is 23, the thumb is 25, and at scrollPos 5 it spans 117 to 142.
			int step = (maxBarHeight - (boxInY << 1)) / (visibleHeight + 1);
			int boxHeight = step + (maxBarHeight - (boxInY << 1)) % (visibleHeight + 1);
			g.fillRect(boxX + (boxInY) , barY + boxInY + (scrollPos * step) , boxInWidth , boxHeight);
		}
	}

	/**
	 * Left and right on the score table step through levels 2, 3, 4 and 6, wrapping at both ends.
	 * Levels 0, 1 and 5 are always skipped.
	 */
	public final void keyPressed(int key)
	{
		// Input is ignored while any page is sliding.
		if(ListScreen.slidingIn || ListScreen.slidingOut)
			return;
		
		// Changing level calls onEnter so the title scroll and slide start over; the key then
		// falls through to the final return.
		if(this == GameCanvas.highScoresItem)
		{
			if(key == 303) // right
			{	
				GameCanvas.selectedLevel += 1;
				if(GameCanvas.selectedLevel >= 7)
					GameCanvas.selectedLevel = 0;
				if(GameCanvas.selectedLevel == 0 || GameCanvas.selectedLevel == 1)
					GameCanvas.selectedLevel = 2;
				if(GameCanvas.selectedLevel == 5)
					GameCanvas.selectedLevel = 6;
				onEnter();
			}
			else if(key == 302) // left
			{
				GameCanvas.selectedLevel -= 1;
				if(GameCanvas.selectedLevel <= -1)
					GameCanvas.selectedLevel = 6;
				if(GameCanvas.selectedLevel == 0 || GameCanvas.selectedLevel == 1)
					GameCanvas.selectedLevel = 6;
				if(GameCanvas.selectedLevel == 5)
					GameCanvas.selectedLevel = 4;
				onEnter();
			}
		}
		
		// Resetting speed makes a fresh press move exactly one row, since the step is scrollSpeed
		// / 8 + 1.
		scrollSpeed = 0;
		// Keys 299, 304 and 305 leave the page. The pause page jumps straight to its parent; any
		// other page names its parent as the destination and starts a slide-out, which update
		// finishes.
		if (key == 299 || key == 304 || key == 305)
		{
			autoScrollUp = false;
			autoScrollDown = false;
			scrollPos = 0;
			if (this == GameCanvas.pauseScene)
			{
				GameCanvas.setScene(parent, null, 100);
				return;
			}

			currentScreen = parent;
			slidingOut = true;
		}
		else if (key == 300) // up
		{
			autoScrollUp = true;
			autoScrollDown = false;
			selectPrevious();
		}
		else if (key == 301) // down
		{
			autoScrollUp = false;
			autoScrollDown = true;
			selectNext();
		}
		else
		{
			return;
		}
		// update decrements the delay after checking it, so the first repeat comes on the fourth
		// update and later ones come every frame.
		autoScrollDelay = 3;
	}

	/**
	 * While sliding out, slideX grows 30 pixels a frame until it reaches 176 (off screen), then the
	 * next scene is chosen. Sliding in moves it back to 0.
	 */
	public final void update()
	{
		if(slidingOut)
		{
			// From 0 at 30 per frame, slideX reaches 180 after 6 frames, and the next update
			// switches scenes.
			if(slideX >= 176)
			{
				slidingOut = false;
				slidingIn = true;
				// screenId 101 is set when leaving for the extra content. It returns to the
				// home scene without running onEnter.
				if(GameCanvas.screenId == 101) 
				{
					GameCanvas.preloadThread = null;
					GameCanvas.screenId = 0;
					GameCanvas.currentScene = GameCanvas.homeScene;
					return;
				}
				
				// Saves the entered name with its score. It then goes on to the next pending
				// result, or returns to the score table.
				if(GameCanvas.inTextInput)
				{
					GameCanvas.inTextInput = false;
					MenuScreen.recordResult(MenuScreen.selectedIndex + 1, MenuScreen.scoreValue, GameCanvas.input.getText());
					
					// With more results pending and menuMode not 1, control goes back to the menu
					// state machine instead of the score table.
					if(MenuScreen.hasNext && MenuScreen.menuMode != 1) 
					{
						MenuScreen.pendingNext = true;
						GameCanvas.menuState = 1;

						return;
					}
					MenuScreen.reset();
					
					GameCanvas.selectedLevel = (MenuScreen.hasNext) ? (byte)(MenuScreen.selectedIndex + 1) : 0;
					
					GameCanvas.menuState = 0;
					GameCanvas.currentScene = GameCanvas.highScoresItem;
					GameCanvas.setScene(GameCanvas.currentScene, null, 100);
					return;
				}
				
				// drawMoreGames is given a throwaway 1x1 image's Graphics, so nothing it draws
				// reaches the screen; busy is set only around that call.
				if(GameCanvas.slowLoading)
				{
					if(GameCanvas.moreGamesEnabled)
					{
						GameCanvas.screenId = 102;
					}
					else
					{
						GameCanvas.cancelAndExit();
					}
					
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

				if ((GameCanvas.currentScene == GameCanvas.settingsScene) &&
					(currentScreen == GameCanvas.pauseSettingsScene))
				{
					// The loading images are freed once settings leave for the splash scene. The
					// next page paint reloads the background through drawLoading.
					GameCanvas.loadingImages = null;
				}
				// slidingIn is already true here, so the target's onEnter starts it at slideX 176.
				GameCanvas.currentScene = currentScreen;
				currentScreen.onEnter();
				
				
				return;
			}
			
			slideX += 30;
			return;
		}
		
		if(slidingIn)
		{
			// Slides back in at 30 per frame and stops exactly at 0.
			slideX -= 30;
			if(slideX <= 0)
			{
				slideX = 0;
				slidingIn = false;
			}
			return;
		}

		// Held up or down repeats once the delay set by keyPressed has run out.
		if (autoScrollUp)
		{
			if (autoScrollDelay <= 0)
			{
				selectPrevious();
			}
		}
		else if (autoScrollDown)
		{
			if (autoScrollDelay <= 0)
			{
				selectNext();
			}
		}
		--autoScrollDelay;
		// Speed climbs 0, 3, ... 18, 21 and stops, so a held key eventually moves 21 / 8 + 1 = 3
		// rows per step.
		if (scrollSpeed < 20)
		{
			scrollSpeed += 3;
		}
	}

	public final void selectNext()
	{
		// The step is scrollSpeed / 8 + 1, capped at visibleHeight; at speed 21 from row 4 with
		// visibleHeight 6 the result is 6.
		int cycle = scrollSpeed / 8;
		cycle++;
		scrollPos = (scrollPos + cycle > visibleHeight) ? visibleHeight : scrollPos + cycle;
	}

	public final void selectPrevious()
	{
		// Same step as selectNext, clamped at the top row 0.
		scrollPos -= ((scrollSpeed / 8)+1);
		if (scrollPos < 0)
			scrollPos = 0;
	}
	
	final public void updateScroll()
	{
		// Centres one row in 205 and lifts it by half of maxScroll rows. With rows of 20 and
		// maxScroll 5 the result is 185 / 2 - 50 = 42.
		GameCanvas.listY = ((205 - (TextUtil.itemHeight(itemIndex) + rowGap)) >> 1)
		- (((TextUtil.itemHeight(itemIndex) + rowGap) * maxScroll) >> 1);
	}
	
	/**
	 * Pages hold no Option items, so there is nothing to measure.
	 */
	public final void updateItems()
	{
	}
	
	public final void onEnter()
	{
		// Applies the same level skipping as keyPressed, so the table never opens on level 0, 1 or
		// 5.
		if(this == GameCanvas.highScoresItem)
		{
			if(GameCanvas.selectedLevel == 0 || GameCanvas.selectedLevel == 1)
				GameCanvas.selectedLevel = 2;
			if(GameCanvas.selectedLevel == 5)
				GameCanvas.selectedLevel = 6;
		}
		bumpOffset = 0;
		// A page entered during a slide in starts off screen at 176 and slides in.
		slideX = (ListScreen.slidingIn) ? (short)176: 0;
		
		// Unless the sending scene is current, the text is rewrapped to PAGE_WIDTH for screenId 1
		// or to 69 for screenId 8.
		if(GameCanvas.currentScene != GameCanvas.sendingItem)
		{
			if(screenId == 1)
			{
				TextUtil.rewrapText(itemIndex, TextUtil.PAGE_WIDTH, true);
			}
			
			if(screenId == 8)
			{
				TextUtil.rewrapText(itemIndex, 69, true);
			}
		}
		
		// The score table page always sizes for its 5 score rows.
		maxScroll = (this == GameCanvas.highScoresItem) ? 5 : TextUtil.itemLists[itemIndex].length;
		updateScroll();

		int heightLeft = (205 - (10 + TextUtil.itemHeight(itemIndex) + 1));
		int boxHeight = (heightLeft << 3) / 10;
		int optionHeight = maxScroll * (TextUtil.itemHeight(itemIndex) + rowGap);
		// Non-compact pages put the panel at listY from updateScroll, tall enough for every row.
		// Compact pages follow the same centring as paint and decide here whether the bar shows.
		if(!compact)
		{
			pageTop = (short)GameCanvas.listY;
			pageHeight = (short)(optionHeight);
		}
		else
		{
			if(optionHeight < boxHeight)
			{
				pageTop = (short)((1 * heightLeft / 10) + ((boxHeight - optionHeight) >> 1));
				pageHeight = (short)optionHeight;
				barVisible = false;
			}
			else
			{
				barVisible = true;
				pageTop = (short)(1 * heightLeft / 10);
				pageHeight = (short)((heightLeft << 3) / 10);
			}
		}
		
		// Moves the panel down to match paint's title offset on these three pages.
		if(this == GameCanvas.soundPromptItem || this == GameCanvas.settingsScene 
				|| this == GameCanvas.aboutItem)
			if(GameCanvas.levelImages != null && GameCanvas.levelImages[0] != null)
				pageTop += GameCanvas.levelImages[0].getHeight() >> 1;
		autoScrollUp = false;
		autoScrollDown = false;
	}
}
