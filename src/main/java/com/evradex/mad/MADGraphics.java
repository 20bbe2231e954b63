package com.evradex.mad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All helpers share one static current font, so setFont affects every later drawString.
 */
public final class MADGraphics
	{
	private static MADFont 	m_font = MADFont.getDefaultFont();
        public static void drawImage(
                  Graphics g,
                  Image img,
                  int src_x, int src_y,
                  int width, int height,
                  int imgTransform,
                  int screen_x, int screen_y,
                  int anchor)
        {
        if( src_x < 0
            )
            {
            width += src_x ; screen_x -= src_x ; src_x = 0 ;
            }
        if( src_y < 0
            )
            {
            height += src_y ; screen_y -= src_y ; src_y = 0 ;
            }

        // drawRegion throws if the region passes the image edge, so the size is trimmed. Example:
        // an image 100 wide with src_x 90 and width 20 draws 10.
        g.drawRegion( img,
                      src_x, src_y,
                      ( src_x + width > img.getWidth( ) )
                      ? ( img.getWidth()  - src_x )
                      : width
                      ,
                      ( src_y + height > img.getHeight( ) )
                      ? ( img.getHeight()  - src_y )
                      : height
                      ,
                  imgTransform,
                  screen_x, screen_y,
                  anchor ) ;
        }
    public static void setFont(MADFont font)
	{
        {
        m_font = font;
        }
	
	}
	public static MADFont getFont()
		{
		return m_font;
		}
    /**
     * Keeps left-to-right runs in order and reverses runs of Arabic characters in place. The
     * output has the same length as the input.
     */
    public static
		void drawString(
                        Graphics g,
                        String text,
                        int x, int y,
                        int align)
		{
		String outstr;
		char[] newstr = new char[text.length()];
		int start = 0;
		
		char c;
		short cc;
		int runLength = 0;
		boolean left2right = true;
		for (int i = 0; i < text.length(); i++)
			{
			cc = (short)text.charAt(i);
			// High byte of the UTF-16 char. A value of 6 marks the Arabic block.
			c = (char)((cc >> 8) & 0xFF);
			if (c == 6)
				{ // right-to-left (Arabic) char
				// A direction change writes out the finished run. runLength counts the characters of
				// the current run.
				if (left2right)
					{
					// flush the pending left-to-right run as is
					for (int j = start; j < start+runLength; j++)
						newstr[j] = text.charAt(j);
					
					left2right = false;
					start += runLength;
					runLength = 0;
					}
				runLength++;
				}
			else
				{ // left-to-right char
				if (!left2right)
					{
					// flush the pending right-to-left run reversed
					for (int j = start; j < start+runLength; j++)
						newstr[j] = text.charAt(i-1-(j-start));
					
					left2right = true;
					start += runLength;
					runLength = 0;
					}
				runLength++;
				}
			} // END FOR

		if (left2right)
			{ // LEFT-TO-RIGHT
			for (int j = start; j < start+runLength; j++)
				newstr[j] = text.charAt(j);
			}
		else
			{  // RIGHT-TO-LEFT
			for (int j = start; j < start+runLength; j++)
				newstr[j] = text.charAt(text.length()-1-(j-start));
			}
				
		outstr = new String(newstr);
		
		// if its a graphical Font
		if (m_font.m_graphical)
			{	
			for (int i=0; i < outstr.length(); i++)
				{
				// if its a space just change coord
				if (outstr.charAt(i) == (char)32)
					x += m_font.m_spaceWidth + m_font.m_spacing;
				else
					{
					// create and find a Character
					Character search = new Character(outstr.charAt(i));
					MADGraphicChar curChar;
					if ((curChar = (MADGraphicChar)m_font.m_chars.get(search)) != null)
						{
						// and if it has been found draw it
						drawImage(g, m_font.m_img, 0, 0, 0, 0, 0, x, y + 0, Graphics.TOP | Graphics.LEFT);
						
						// and increment de horizontal coord
						x += 0 + m_font.m_spacing;
						}
					}
				}
			} // END GRAPHIC FONT

		else // if its a default font
			{
			// save the previous color, change to the font one, draw the string and restore prev color
			int prevColor = g.getColor();
			
			g.setFont(m_font.m_font);

			// -1 keeps the Graphics' current color. The color is restored afterwards; the font set
			// on g is not.
			if (m_font.m_color != -1)
				g.setColor(m_font.m_color);

			g.drawString(outstr, x, y + m_font.m_currentOffset, Graphics.TOP | Graphics.LEFT);

			g.setColor(prevColor);
			} // END VECTOR FONT
		}
	public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
	    // Nothing is drawn for zero or negative sizes. Otherwise both sizes are enlarged by the
	    // MADlet values 6 and 7.
	    if ((width<=0) || (height<=0)) return;
		g.fillRoundRect(x, y, width+MADlet.getWhileRunValue(6), height+MADlet.getWhileRunValue(7), arcWidth, arcHeight);
	}
	}
