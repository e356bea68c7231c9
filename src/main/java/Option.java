import javax.microedition.lcdui.Graphics;

public final class Option {
    public int kind;
    public ListScreen parent = null;
    public int width;
    public int span;
    public boolean enabled = true;
    public boolean ranged = false;
    public int count;
    public int value = 0;
    public int first;
    public static short labelRestartX;

    public Option(int kind, ListScreen parent) {
        this.kind = kind;
        this.parent = parent;
        // Row pitch is one pixel more than the font height.
        this.span = TextUtil.fontHeight(this.kind) + 1;
        this.measure();
    }

    public Option(int kind, int base, int count) {
        this.kind = kind;
        this.span = TextUtil.fontHeight(this.kind) + 1;
        this.first = base;
        this.count = count;
        this.ranged = true;
        this.measure();
    }

    public final boolean apply(ListScreen host) {
        if (this.parent != null) {
            GameCanvas.setScene(this.parent, host, 0);
            return true;
        }
        return false;
    }

    public final void measure() {
        this.width = TextUtil.textWidth(this.kind, 0);
        if (this.ranged) {
            int tail = 0;
            int w;
            if (this.kind == 16) {
                this.width += TextUtil.stringWidth(" : ", 0, 0);
                // Kind 16 reserves the wider of text 44 and text first, the two end values that
                // paint draws.
                tail = TextUtil.textWidth(44, 0);
                w = TextUtil.textWidth(this.first, 0);
                if (w > tail) {
                    tail = w;
                }
                this.width += tail;
            } else {
                this.width += TextUtil.stringWidth(" : ", 0, 0);
                tail = 0;
                // Reserves room for the widest of the values first to first+count-1, so the row
                // width stays fixed while the value cycles.
                for (int i = 0; i < count; i++) {
                    w = TextUtil.textWidth(this.first + i, 0);
                    if (w > tail) {
                        tail = w;
                    }
                }
                this.width += tail;
            }
        }
        // The owning screen lays out again because the width may have changed.
        if (this.parent != null) {
            this.parent.updateItems();
        }
    }

    public final void next() {
        // Wraps from count-1 back to 0; previous wraps the other way.
        if (++this.value >= this.count) {
            this.value = 0;
        }
    }

    public final void previous() {
        this.value--;
        if (this.value < 0) {
            this.value = this.count - 1;
        }
    }

    /**
     * Renders the item. If {@code scrollable} is true the label width is clamped
     * to the menu edge (setting the scroll flag when it had to be clamped) and the
     * highlight bar is drawn behind the label; then the label and, for ranged
     * options, its current value are painted.
     */
    public final void paint(Graphics g, boolean scrollable) {
        adjustLayout(g);
        
        int labelW = this.width;
        int barW = 0;
        short scrollX = 0;
        if (scrollable) {
            boolean needScroll = false;
            barW = GameCanvas.levelImages[1].getWidth();
            // The label, a 2-pixel gap and the end cap must all end before menuRight. With menuRight
            // 90, a 10-pixel cap and width 85, labelW becomes 78 and scrolling is switched on.
            if (this.width + 2 + barW >= ListScreen.menuRight) {
                labelW = ListScreen.menuRight - 2 - barW;
                needScroll = true;
            }
            ListScreen.scrolling = needScroll;
            scrollX = ListScreen.labelScrollX;
            int ty = g.getTranslateY();
            g.translate(0, -ty);
            g.translate(0, ty);
            // Centres the background strip on the text row. With a 16-pixel strip and a 12-pixel
            // font it starts at -(4>>1)+1 = -1.
            int bgY = -(GameCanvas.levelImages[2].getHeight() - TextUtil.fontHeight(this.kind) >> 1) + 1;
            int x = 0;
            g.setClip(0, bgY, labelW + 2, 205);
            // Draws at least one tile even when labelW+2 is zero or less.
            do {
                g.drawImage(GameCanvas.levelImages[2], x, bgY, 0);
                x += GameCanvas.levelImages[2].getWidth();
            } while (x < labelW + 2);
            // Widened so the end cap drawn at labelW+2 is not clipped.
            g.setClip(0, bgY, 176, 205);
            g.drawImage(GameCanvas.levelImages[1], labelW + 2, bgY, 0);
            // labelRestartX sits one "W" width before the clamped end of the label.
            labelRestartX = (short)(labelW - TextUtil.stringWidth("W", 0, 0));
        } else {
            g.setClip(0, 0, 176, 205);
        }
        if (!this.ranged) {
            TextUtil.drawLabel(this.kind, 0, 2 + scrollX, 1, g, 0, ListScreen.menuRight - barW);
        } else {
            // For kind 16 the first index shows first, the last shows text 44, and every index in
            // between shows the index number itself.
            if (this.kind != 16 || this.value == 0 || this.value == this.count - 1) {
                if (this.kind == 16 && this.value == this.count - 1) {
                    TextUtil.drawLabelWithValue(this.kind, 0,
                                   " : ", 44, 0,
                                   2 + scrollX, 0, 0, 0, g,
                                   0, ListScreen.menuRight - barW);
                } else {
                    TextUtil.drawLabelWithValue(this.kind, 0,
                                   " : ", this.first + this.value, 0,
                                   2 + scrollX, 0, 0, 0, g,
                                   0, ListScreen.menuRight - barW);
                }
            } else {
                TextUtil.drawLabelWithText(this.kind, 0, new StringBuffer().append(" : ").append(this.value).toString(), 2 + scrollX, 0, 0, 0, g, 0, ListScreen.menuRight - barW);
            }
        }
    }

    /**
     * Computes the right edge of the list menu: fixed on some scenes, and
     * following the outline of the curved panel when panel style 4 is active.
     */
    private static void adjustLayout(Graphics g) {
        short defaultRight;
        int textY = g.getTranslateY() + (TextUtil.lineHeight(0) >> 1);
        if (GameCanvas.currentScene == GameCanvas.pauseScene || GameCanvas.currentScene == GameCanvas.pauseSettingsScene) {
            ListScreen.menuRight = 146;
            return;
        }
        if (ListScreen.panelStyle != 4) {
            ListScreen.menuRight = 90;
            return;
        }
        ListScreen.menuRight = 176;
        defaultRight = 176;
        int arcTop = GameCanvas.levelImages[4].getHeight();
        short arcW = (short) GameCanvas.levelImages[4].getWidth();
        int dy = textY - 68;
        int gap;
        // the panel's outline narrows in steps depending on the row's height
        if (dy >= arcTop - 36 && dy < arcTop) {
            gap = arcW - 16;
        } else if (dy >= arcTop - 64 && dy < arcTop - 36) {
            gap = arcW;
        } else if (dy >= arcTop - 88 && dy < arcTop - 64) {
            gap = arcW - 7;
        } else if (dy >= arcTop - 99 && dy < arcTop - 88) {
            gap = arcW - 16;
        } else if (dy >= arcTop - 113 && dy < arcTop - 99) {
            gap = arcW - 39;
        } else if (dy >= arcTop - 121 && dy < arcTop - 113) {
            gap = arcW - 62;
        } else {
            gap = arcW - 97;
        }
        // menuRight is 176 minus the band's gap. With arcW 100 in the band from arcTop-64 to
        // arcTop-36, the edge sits at 76.
        ListScreen.menuRight = (short)(defaultRight - gap);
        int barDrop = 0;
        int relY = dy + 68;
        // relY equals textY. Rows in the upper half of image 3 below y 64 lose its width minus 7,
        // rows in the lower half lose its full width, and menuRight is capped at that limit.
        if (relY > 64 && relY < 64 + (GameCanvas.levelImages[3].getHeight() >> 1)) {
            barDrop = GameCanvas.levelImages[3].getWidth() - 7;
        } else if (relY > 64 && relY < 64 + GameCanvas.levelImages[3].getHeight()) {
            barDrop = GameCanvas.levelImages[3].getWidth();
            
        }
        if (ListScreen.menuRight > 176 - barDrop) {
            ListScreen.menuRight = (short)(176 - barDrop);
            
        }
    }
}
