package com.solnebex.bubblebeat;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps a string into lines that fit lineSize pixels and groups them into pages of maxLineNum
 * lines. "/n" in the text forces a line break and "/p" a page break, and neither marker is drawn.
 */
public final class TextBox {

    public int maxLineNum;
    public int startLine;
    
	private int currentIndex;
	private int width;
    public int height;
    
    private int lineIndex;
    private int pageIndex;
      
    private int wordNumber;
    private int letterLength;
    private int currentLen;
    
    private int currentLine;
    public int totalLine;
    private int totalPage;

	private String text;
	private int textLength;

    /**
     * lineNum[p] is the index of the first line of page p, so page p holds lineNum[p+1]-lineNum[p]
     * lines.
     */
    private int[] lineNum;
    /**
     * Two entries per line: the start index and the inclusive end index into text.
     */
    private int[] linePos;
    private int lineSize;

    /**
     * Shared by all instances; each constructor assigns it again.
     */
    private static Font font;

    public int x,y;

    /**
     * Creates a new instance of <code>TextBox</code> with a sized window.
     *
     * @param width  The width of the window in pixels.
     * @param height The height of the window in pixels.
     */
    public TextBox(int width, int height){
        // Set before setBoxSize, because resetBox divides by the font height.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 12);
        setBoxSize(width, height);
    }

    /**
     * Gets the height of the used font
     */
    public static int getFontHeight(){
        // 0 until a TextBox has been constructed.
        return font != null ? font.getHeight() : 0;
    }

    /**
     * Gets the width of a ta string
     */
    public static int getTextWidth(String text){
        return font != null ? font.stringWidth(text) : 0;
    }

    /**
     * Draws a colored string at coordinates
     */
    public static void drawString(Graphics g, String str, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.setFont(font);
        g.drawString(str, x, y, anchor);
    }

    /**
     * The add new line.
     */
    private void newLine(int letCounter){
        // Closes the current line and starts the next one at currentIndex+1. letCounter is the
        // number of two-character markers dropped from the line's end: for "ab/ncd" with
        // currentIndex at 'n' (3), newLine(1) ends the line at 1 ('b') and starts the next at 4
        // ('c').
        currentLine++;
        currentLen = 0;
        linePos[++lineIndex] = currentIndex-(letCounter<<1);
        linePos[++lineIndex] = currentIndex+1;
        // A page closes on its own once maxLineNum lines are reached.
        if(currentLine==maxLineNum){
    		totalPage++;
        	totalLine +=currentLine;
            lineNum[++pageIndex] = totalLine;
            currentLine = 0;
        }
    }

     /**
     * Free string array.
     */
    public final void Close()	{
        // The arrays are dropped, so setString must run again before any paint call.
        totalPage = 0;
        text = null;
        lineNum = null;
        linePos = null;
    }

    /**
     * Text box line down.
     */
    public final void lineDown()    {
        // Keeps the visible window of maxLineNum lines inside the text.
        if(startLine < totalLine-maxLineNum)    startLine++;
    }

    /**
     * Text box line up.
     */
    public final void lineUp()    {
        if(startLine > 0)   startLine--;
    }

    /**
     * Get the number of pages.
     * @return  The number of pages.
     */
    public final int page() {
        // Never below 1, so an empty or unset text still counts as one page.
        return Math.max(1, totalPage);
    }

     /**
     * Paint text on graphics content.
     *
     * @param g     Graphics handler
     * @param x     Position to draw on graphics
     * @param y     Position to draw on graphics
     * @param anchor   Anchor
     * @param page The page to view.
     */
    public final void paintText(Graphics g, int x, int y, int anchor, int page, boolean mini)   {

        g.setFont(font);
        if(mini){
            // Mini mode draws one page through lineNum, with one extra pixel between lines.
            for(int i=0;i<lineNum[(page+1)]-lineNum[(page)];i++){
                drawString (g, text.substring(linePos[(lineNum[(page)]+i)<<1],linePos[((lineNum[(page)]+i)<<1)+1]+1), x, y + (font.getHeight()+1)*i, anchor, 0xFFFFFF);
            }
        }else{
            // Otherwise a scrolling window of up to maxLineNum lines from startLine is drawn,
            // regardless of page breaks.
            int iMax = totalLine<maxLineNum?totalLine:maxLineNum;
            for(int i=startLine; i<startLine+iMax; i++) 
                drawString(g, text.substring(linePos[ (i)<<1], linePos[ ((i)<<1)+1]+1), x, y + (i-startLine)*font.getHeight(), anchor, 0xFFFFFF);
        }
    }

    /**
     * Paint text on graphics content.
     *
     * @param g     Graphics handler
     * @param x     Position to draw on graphics
     * @param y     Position to draw on graphics
     * @param anchor   Anchor
     */
    public final void paintTextEffect(Graphics g, int x, int y, int anchor, int effectColor)   {

        g.setFont(font);

        int iMax = totalLine<maxLineNum?totalLine:maxLineNum;
        for(int i=startLine; i<startLine+iMax; i++) {
             
			// Four copies shifted one pixel left, right, up and down form an outline behind the
			// white copy drawn last, each at the given anchor.
			drawString(g, text.substring(linePos[ (i)<<1], linePos[ ((i)<<1)+1]+1), x-1, y + (i-startLine)*font.getHeight(), anchor, 0x90FF);
			drawString(g, text.substring(linePos[ (i)<<1], linePos[ ((i)<<1)+1]+1), x+1, y + (i-startLine)*font.getHeight(), anchor, 0x90FF);
			drawString(g, text.substring(linePos[ (i)<<1], linePos[ ((i)<<1)+1]+1), x, (i-startLine)*font.getHeight()+y-1, anchor, 0x90FF);
			drawString(g, text.substring(linePos[ (i)<<1], linePos[ ((i)<<1)+1]+1), x, (i-startLine)*font.getHeight()+y+1, anchor, 0x90FF);
			drawString(g, text.substring(linePos[ (i)<<1], linePos[ ((i)<<1)+1]+1), x, y + (i-startLine)*font.getHeight(), anchor, 0xFFFFFF);
        } 
    }


     /**
     * Reset text box
     */
    public final void resetBox() {
        // Boxes smaller than 24x22 keep the previous layout values.
        if (width < 24 ||height < 22) return;
        // For example, width 120 gives lineSize 116, and height 100 with a 14-pixel font gives
        // maxLineNum 7.
        lineSize = width - 4;
        maxLineNum = (height-2)/font.getHeight();
        // Rewraps the existing text to the new size.
        if(text != null) setString(text);
    }


    /**
     * Set position of text box
     * @param x
     * @param y
     */
    public final void setBoxPosition(int x,int y){
        this.x = x;
        this.y = y;
    }

    /**
     * Set size of text box
     * @param width
     * @param height
     */
    public final void setBoxSize(int width,int height){
        this.width = width;
        this.height = height;
        resetBox();
    }

    /**
     * Set text to be viewed
     * @param str
     */
    public final void setString(String str){
        text = str;
        textLength = str.length();
        // An empty string clears the counts and line table, so nothing is painted.
        if(textLength==0)  { totalLine = totalPage = 0; lineNum = new int[2]; return; }
        // Sized from the text length, which allows up to one page and one line per character.
        lineNum = new int[textLength+1];
        linePos = new int[textLength<<1];
        String tempStr;

        currentIndex = 0;
        wordNumber = 0;
        letterLength = 0;
        currentLen = 0;
        currentLine = 0;
        totalLine = 0;
        startLine = 0;
        pageIndex = 0;
        lineIndex = 0;
        lineNum[pageIndex] = 0;
        linePos[lineIndex] = 0;
        totalPage = 0;

        while(currentIndex < textLength) {
            tempStr = text.substring(currentIndex,currentIndex+1);
            final char c = tempStr.charAt(0);
            // A run of letters is measured as one word, so it moves to the next line as a whole.
            if (Character.isLowerCase(c) || Character.isUpperCase(c)) {
                wordNumber = 1;
                while(currentIndex+wordNumber < textLength && (Character.isLowerCase( text.substring(currentIndex+wordNumber,currentIndex+wordNumber+1).charAt(0) ) || Character.isUpperCase( text.substring(currentIndex+wordNumber,currentIndex+wordNumber+1).charAt(0) ))) {
                     wordNumber++;
                }

                letterLength = font.substringWidth(text, currentIndex, wordNumber);
                // A word wider than a full line is split character by character instead.
                if(letterLength>lineSize) {
                    for(int i=0;i<wordNumber;i++)  {
                        tempStr = text.substring(currentIndex, currentIndex+1);
                        letterLength = font.stringWidth(tempStr);
                        if(currentLen+letterLength>lineSize)  { currentIndex--; newLine(0); currentIndex++; currentLen = letterLength; } else { currentLen += letterLength; }
                        currentIndex++;
                    }
                    continue;
                } else if((currentLen+letterLength)>lineSize) {
                    // Stepping back one makes newLine end the line before the word and start the
                    // next line at the word's first letter.
                    currentIndex--;
                    newLine(0);
                    currentIndex += wordNumber + 1; currentLen=letterLength;
                    continue;
                } else {
                    currentIndex += wordNumber;
                    currentLen += letterLength;
                }
            } else if (tempStr.equals("/")) {
                    currentIndex++;
                    if(currentIndex < textLength) {
                         tempStr = text.substring(currentIndex,currentIndex+1);
                        if (tempStr.equals("n")) {
                            // A marker at the very end of the text stops the scan, and the final
                            // block then ends the last line before the '/'.
                            if(currentIndex==textLength-1){ currentIndex--; break;}
                            newLine(1);
                        } else if (tempStr.equals("p"))  {
                              if(currentIndex==textLength-1){ currentIndex--; break;}
                              currentLine++;
                              currentLen = 0;
                              // This works like newLine(1), but the page closes here whatever its
                              // line count.
                              linePos[++lineIndex] = currentIndex-2;
                              linePos[++lineIndex] = currentIndex+1;
                              totalPage++;
                              totalLine +=currentLine;
                              lineNum[++pageIndex] = totalLine;
                              currentLine = 0;
                        }  else {
                              // Any other character after '/' keeps the '/' as ordinary text, and
                              // the following character is scanned next.
                              currentIndex--; currentLen += font.stringWidth("/");
                              if(currentLen>=lineSize) { if (currentLen>lineSize) currentIndex--; newLine(0);}
                        }
                        currentIndex++;
                    }
            }  else {

                currentLen += font.stringWidth(tempStr);
                // A character that overflows moves to the next line by stepping back. One that
                // fits exactly stays on this line.
                if(currentLen>=lineSize) { if (currentLen>lineSize) currentIndex--; newLine(0);}
                currentIndex ++;
            }
        }
        // Closes the unfinished last line and its page; currentLine+1 counts that line.
        if (currentLine != 0 || currentLen != 0) {
            totalPage++;
            totalLine += currentLine+1;
            linePos[++lineIndex] = currentIndex-1;
            lineNum[++pageIndex] = totalLine;
        }
    }
}
