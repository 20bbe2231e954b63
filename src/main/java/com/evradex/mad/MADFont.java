package com.evradex.mad;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Either wraps a platform Font or, when m_graphical, measures characters through the m_chars
 * table.
 */
public final class MADFont
	{
	public  Hashtable	m_chars;
	public  Font       	m_font;
	public  Image      	m_img;

	private byte[]		m_img_data;

	private int m_height, m_baselinePosition = 0;

	public  byte		m_spacing;
	public  byte		m_spaceWidth;
	
	public boolean 		m_graphical = false;
	public  int 		m_color = -1;
	public  int 		m_currentOffset = 0;
	
	public MADFont(Font font)
		{
		m_font = font;

			m_graphical = false;
			// Only small fonts, large fonts and a size value of 12 get an offset. A null font or
			// any other size keeps 0.
			if (m_font == null)
				m_currentOffset = 0;
			else if (m_font.getSize() == Font.SIZE_SMALL)
				m_currentOffset = MADlet.getWhileRunValue(1);
			else if (m_font.getSize() == 12)
				m_currentOffset = MADlet.getWhileRunValue(2);
			else if (m_font.getSize() == Font.SIZE_LARGE)
				m_currentOffset = MADlet.getWhileRunValue(3);
		}
	/**
	 * Shallow copy: the char table, image and image data are shared. The offset computed by the
	 * constructor is replaced by this font's own.
	 */
	public Object clone()
		{
		MADFont newFont = new MADFont(m_font);
		newFont.m_graphical = m_graphical;
		newFont.m_img = m_img;
		newFont.m_img_data = m_img_data;
		newFont.m_height = m_height;
		newFont.m_baselinePosition = m_baselinePosition;
		newFont.m_spacing = m_spacing;
		newFont.m_spaceWidth = m_spaceWidth;
		newFont.m_chars = m_chars;
		newFont.m_color = m_color;
		newFont.m_currentOffset = m_currentOffset;
		return newFont;
		}
	
	
	/// Gets the default font.
	public static MADFont getDefaultFont()
		{
		return new MADFont(Font.getDefaultFont());
		}

	/// If the font is a graphical one, returns the height of the builtin image
	/// Else, does its normal work
	public int getHeight()
		{
		return		(m_graphical)
					? m_height
					: m_font.getHeight();
		}
	
	/// If the font is a graphical one, calculates the length of the string
	/// Else, does its normal work

	public int stringWidth(String text)
		{
		return		(m_graphical)
					? substringWidth(text, 0, text.length())
					: m_font.stringWidth(text);
		}
	public int substringWidth(String text, int offset, int len)
		{
		int totalWidth = 0;

		// if not graphic font
		if (!m_graphical)
			totalWidth = m_font.substringWidth(text, offset, len);
		// else do our job
		else
			{
			if (text == null)
				throw new NullPointerException();

			if ((offset < 0) || (len < 0) || ((offset+len) > text.length()))
				throw new StringIndexOutOfBoundsException();
			
			for (int pos=offset; (pos < text.length()) && (pos < offset+len); pos++)
				{
				// if the char is a space, just add the default spaceWidth + spacing
				if ((text.charAt(pos) == (char)32) && (m_spaceWidth != -1))
					totalWidth += m_spaceWidth + m_spacing;
				else
					{
					Character myChar = new Character(text.charAt(pos));
					
					// we found a char, we add its width (taken as 0) + spacing
					MADGraphicChar currentChar = (MADGraphicChar)m_chars.get(myChar);
					
					if (currentChar != null)
						totalWidth += 0 + m_spacing;
					}
				}
			}
		
		return totalWidth;
		}
	}
