package com.evradex.presentation;

import com.evradex.mad.MADFont;
import com.evradex.mad.MADGraphics;
import com.evradex.mad.MADlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class MADTextArea extends MADPresentationObject
{

	/******************************************************************************************
	 * Attributes
	 ******************************************************************************************/
	private String m_text;
	private Vector lines = new Vector();
	private Vector linesRealLength = new Vector();
	
	private int m_maxTextLength = -1;
	private int m_textMode = 2;
	private int m_textCaseMode = 0;

	private boolean m_popup = false;
	private boolean displayPopup = true;	// Permet d'empêcher l'affichage de la popup (par ex. lorsque l'on veut afficher d'autres popups ou menus)
	private String m_popupText = "";
	private int m_textCurrentChar;
	private long m_textEnterTime;
	private int m_textPressedKey;

	private MADFont m_font = MADFont.getDefaultFont();
	private int m_line_height = MADFont.getDefaultFont().getHeight();
	private int m_interline = 0; 											// interligne en pixels
	private int m_start_line = 0;
	private int m_line_nb_per_screen = -1;
	private boolean m_mode_word = true;

	private int m_animation_mode = 0;
	private int m_animation_speed = 1;
	private int m_timer_tick_count = 0;
	private boolean m_progressing = true;

	private Image m_up_arrow = null;
	private Image m_down_arrow = null;
	private int m_up_arrow_height = 0;
	private int m_down_arrow_height = 0;

	private int m_justify = 9;
	private MADScrollBar m_vertical_scroll_bar = null;
	private Image m_background_image = null;

	private static int TEXTBOX_ENTER_TIME = 1000;		//	1000 ms for entering a character
	private int displayTime = TEXTBOX_ENTER_TIME;					// temps pour lequel on considère que l'on est en mode
	private int m_caret_position = 0;
	private int caretLine = 0;
	private int caretPositionInLine = 0;
	private boolean displayCarret = true;

	//Mode TextBox
	private static int madTextBoxMode = -1;				// 0: utilise le MADTextArea
														// 1: utilise le MADTextBox

	private static MADTextBox madTextBox = null;

	//Command for MIDP TextBox screen
	private static String okCommandText = "OK";
	private static String cancelCommandText = "CANCEL";

	// Position de la popup de saisie
	private int m_manualPopupX = -1;
	private int m_manualPopupY = -1;
	
	private int scrollBarWidth = 0;									//Largeur en pixel de la scrollBar

	private int textOffsetY = 0;									// OffsetY en cas de justification verticale du texte   
	private int widthAvailable = 0;									// Largeur disponible pour saisir du texte

	private boolean lineNbSpecified = false;
	
	private Vector forbiddenChar = new Vector();
	private boolean charForbidden = false;
	
	//Si la couleur a été définie dans la fonte
	private boolean colorDefinedInFont = false;
	
	/******************************************************************************************
	 * Constructors
	 ******************************************************************************************/    
	public MADTextArea(String text, int textMode)
	{
		m_textMode = textMode;
		// Without bit 2 the area is editable, and animation mode 4 makes the caret blink.
		if ((m_textMode & 2) != 2)
		{
			// desactive le scroll automatique, le curseur clignote
			m_animation_mode = 4;
		}

		setText(text);

		//Initialisation de l'application de saisie
		if((madTextBox == null) && (madTextBoxMode == 1))
		{
			madTextBox = new MADTextBox(okCommandText,cancelCommandText);
		}
	}

	/******************************************************************************************
	 * Methods
	 ******************************************************************************************/
	private void computeOffsetY()
	{
		int linesHeight = lines.size()*m_line_height;
		// freeHeight is the space left below the lines. With height 50 and 3 lines of 12, it is
		// 14: bit 0x20 shifts the text by 7 and bit 4 by 14. If none of the bits 8, 0x20 or 4 is
		// set, the previous offset is kept.
		int freeHeight = m_height  - linesHeight;
		if((m_justify & 8) == 8 ||
			freeHeight < 0)
		{
			textOffsetY = 0;
		}
		else
		{
			if ((m_justify & 0x20) == 0x20)
			{
				textOffsetY = freeHeight/2;
			}
			else if ((m_justify & 4) == 4)
			{
				textOffsetY = freeHeight;
			}
		}
	}

	/**
	 * Splits m_text into display lines. Rule: linesRealLength holds each line's length in m_text,
	 * including a stripped '\n' or "\r\n" and any stripped trailing spaces. Their sum is the text
	 * length, so a caret offset can be mapped to a line and column. With recompute false, only the
	 * part from the line before the caret line onward is re-cut.
	 */
	private void computeTextCesure(boolean recompute)
	{

		// Cesure
		if ((m_text == null) || (m_text.equals("")))
		{
			lines.removeAllElements();
			linesRealLength.removeAllElements();
			lines.addElement("");
			linesRealLength.addElement(new Integer(0));
		}
		else
		{
			int begin = 0;
			int end = 0;
			int index = 0;
			int i =0;
			if(recompute)
			{
				lines.removeAllElements();
				linesRealLength.removeAllElements();
			}
			else
			{
				// Reprise à partir de la ligne précédant celle du curseur
				for (i = 0; i < caretLine-1; i++)
				{
					index += ((Integer)linesRealLength.elementAt(i)).intValue();
				}
			}			
			begin = index;
			end = index;
			
			while (begin < m_text.length())
			{
				// true si la ligne a été coupée au milieu d'un mot
				boolean wordCut;
				while(true)
				{
					// Advances end to the next space, newline or last character. index keeps the
					// last space at which the line still fitted, which is the candidate word
					// break.
					if ((m_text.charAt(end) != ' ') && (m_text.charAt(end) != '\n') && (end != m_text.length()-1))
					{
						end++;
						continue;
					}
					if((end != m_text.length()-1) && (m_text.charAt(end) != '\n'))
					{
						// Cas d'un espace
						if (m_font.stringWidth(m_text.substring(begin, end)) <= widthAvailable)
						{
							index = end;
							end++;
							continue;
						}
					}
					else
					{
						if (end == m_text.length()-1)
						{
							end++;
						}					
						
						// Cas fin de texte ou saut de ligne
						if ((m_font.stringWidth(m_text.substring(begin, end))) <= widthAvailable)
						{
							wordCut = false;
							break;
						}
					}

					// La ligne est trop longue
					if (m_mode_word && (index != begin))
					{
						end = index;
						wordCut = false;
					}
					else
					{
						while ((end > index) && (m_font.stringWidth(m_text.substring(begin, end)) >= widthAvailable))
						{
							end--;
						}
						wordCut = true;
					}
					break;
				}

				index = end;
				// The space or '\n' that ended the line is consumed into it. For example, "ab cd"
				// with room only for "ab" gives a line "ab " of real length 3, and the next line
				// starts at "cd".
				if (!wordCut && (end < m_text.length()))
				{
					index++;
				}

				// Mise à jour de m_lines[i]
				String line = m_text.substring(begin, index);
				
				// Ajoute la chaine de caractère non traduite dans le tableau
				int realLength = line.length();
				if((realLength > 0) && (line.charAt(realLength - 1) == '\n'))
				{
					if((realLength >= 2) && (line.charAt(realLength - 2) == '\r'))
					{
						line = line.substring(0, realLength - 2);
					}
					else
					{
						line = line.substring(0, realLength - 1);
					}
				}
				// Trailing spaces are removed only in mode 2. While editing they stay visible, so
				// column positions match text offsets.
				if((m_textMode & 2) == 2)
				{
					while (line.length() > 0 && line.charAt(line.length() - 1) == ' ')
					{
						line = line.substring(0, line.length() - 1);
					}
				}				
				
				if (i < lines.size() )
				{
					// la suite du texte après le curseur est inchangée
					if((i > caretLine) && (((String)lines.elementAt(i)).compareTo(line) == 0))
					{
						i = lines.size();
						break;
					}
					lines.setElementAt(line, i);
					linesRealLength.setElementAt(new Integer(realLength), i);					
				}
				else
				{
					lines.addElement(line);
					linesRealLength.addElement(new Integer(realLength));
				}

				i++;
				begin = index;
				end = index;
			}			
			
			//On supprime les lignes inutiles
			if (i < lines.size())
			{
				// Removed lines shift the first visible line back by the same count, never below
				// 0.
				m_start_line = Math.max(0, m_start_line - (lines.size() - i));
				lines.setSize(i);
				linesRealLength.setSize(i);
			}

			// A trailing '\n' gets its own empty line, so the caret has a line to sit on after it.
			if(m_text.charAt(m_text.length() - 1) == '\n')
			{
				// Dernier caractère est un retour chariot
				lines.addElement("");
				linesRealLength.addElement(new Integer(0));
			}
		} 
	}

	private void moveCaretHorizontally(int direction)
	{		
		int endIndex = 0;
		String currentLine = (String)lines.elementAt(caretLine);
		if(m_text.length() == 0)
		{
			return;
		}
		//Vers la gauche
		if((direction == -1) && (m_caret_position > 0))
		{
			String previousLine = null;						
			endIndex = m_caret_position;
			
			m_caret_position --;
			
			if(caretLine > 0)
			{
				previousLine = (String)lines.elementAt(caretLine  - 1);
			}
			
			// The start of a wrapped line and the end of the previous one are the same text
			// offset. Stepping left from column 0 lands one before the previous line's end, unless
			// the crossed character is a '\n', which is not displayed.
			if(caretPositionInLine > 0)
			{
				caretPositionInLine--;
			}
			else
			{
				caretLine --;
				
				if (m_text.substring(endIndex-1, endIndex).equals("\n"))
				{
					caretPositionInLine = previousLine.length();
				}
				else
				{
					caretPositionInLine = previousLine.length() - 1;			
				}
			}
		}
		//Vers la droite
		else if((direction == 1) && (m_caret_position < m_text.length()))
		{
			endIndex = m_caret_position +1;
			m_caret_position ++;
			// At the last column a soft-wrapped line continues at column 0 of the next line. At
			// the end of the text, or before a '\n', the caret stays on this line after the last
			// character.
			if(caretPositionInLine < (currentLine.length()-1))
			{
				caretPositionInLine++;
			}
			else if(caretPositionInLine == currentLine.length()-1)
			{
				if ((m_caret_position == m_text.length()) || (m_text.substring(endIndex, endIndex+1)).equals("\n"))
				{
					// On est sur la dernière ligne ou on est sur un retour chariot
					// On se place après le caractère '\n'
					caretPositionInLine++;
				}				
				else
				{
					caretLine++;
					caretPositionInLine = 0;
				}
			}
			else if(caretPositionInLine == currentLine.length())
			{
				caretLine++;
				if (m_text.substring(endIndex-1, endIndex).equals("\n"))
				{
					// On est sur la dernière ligne vide
					caretPositionInLine = 0;
				}				
				else
				{
					caretPositionInLine = 1;
				}				
			}
		}
	}
	
	private void moveCaretVertically(int direction)
	{
		String currentLine = (String)lines.elementAt(caretLine);
		String newLine = null;			
		int pixelNewLineToCaret = 0;
		int newOffset = 0;
		int pixelCurrentLineToCaret = 0;
		int newLineStatic = 0;
		int currentLineStatic = 0;

		// This is a target line index, clamped to 0..lines.size()-1.
		int targetLine = direction+caretLine;
		
		if(targetLine >= lines.size())
		{
			targetLine = lines.size() - 1;
		}
		if(targetLine < 0)
		{
			targetLine = 0;
		}
	
		if(targetLine != caretLine)
		{			
			newLine = (String)lines.elementAt(targetLine);			
			newOffset = Math.min(caretPositionInLine, newLine.length());
 
			//Justification à droite 
			if ((m_justify & 2) == 2)		// Justify Right
			{
				currentLineStatic = m_x + m_width - 1 - m_font.stringWidth(currentLine);
				newLineStatic = m_x + m_width - 1 - m_font.stringWidth(newLine);
			}
			//Justification au centre
			else if ((m_justify & 0x10) == 0x10)	// Justify Center
			{
				currentLineStatic = m_x + (m_width - m_font.stringWidth(currentLine))/2;
				newLineStatic = m_x + (m_width - m_font.stringWidth(newLine))/2;
			}	
			//ligne à gauche
			else
			{
				newLineStatic = m_x + 1;
				currentLineStatic = newLineStatic ;
			}

			//On cherche la valeur de la nouvelle position en pixels par rapport à la ligne actuelle
			pixelCurrentLineToCaret = m_font.substringWidth(currentLine, 0 , caretPositionInLine) + currentLineStatic;
			pixelNewLineToCaret = m_font.substringWidth(newLine, 0, newOffset) + newLineStatic;

			if(pixelNewLineToCaret < pixelCurrentLineToCaret)
			{
				while((pixelNewLineToCaret < pixelCurrentLineToCaret) && (newOffset < (newLine.length())))
				{
					newOffset ++;
					pixelNewLineToCaret = m_font.substringWidth(newLine, 0, newOffset) + newLineStatic;	
				}
			}	
			else
			{
				while((pixelNewLineToCaret > pixelCurrentLineToCaret) && (newOffset > 0) )
				{
					newOffset --;
					pixelNewLineToCaret = m_font.substringWidth(newLine, 0, newOffset) + newLineStatic;	
				}
			}				
			int currentRealLength = ((Integer)linesRealLength.elementAt(caretLine)).intValue();
			int realLength = ((Integer)linesRealLength.elementAt(targetLine)).intValue();

			// Converts the column move into a text offset using real lengths. Going down with
			// current real length 6, column 2 and new column 3 adds 4+3=7. Going up with target
			// real length 5, new column 1 and column 2 subtracts 5-1+2=6.
			if(direction == 1)
			{
				m_caret_position += currentRealLength - caretPositionInLine + newOffset;
			}
			else if(direction == -1)
			{
				m_caret_position -= realLength - newOffset + caretPositionInLine;
			}
			caretLine = targetLine;
			caretPositionInLine = newOffset;
		}
	}
	
	private void scrollDown(int scroll)
	{
		int i = scroll;
		while(((m_start_line + m_line_nb_per_screen) < (lines.size() - i + 1)) && (i > 0))
		{
			m_start_line ++;
			i--;
		}
	}
	private void scrollUp(int scroll)
	{
		if(m_start_line > 0)
		{
			m_start_line --;
		}
		else
		{
			m_start_line = 0;
		}
	}
	private void setCaretPosition(int caretPos)
	{
		if((m_text != null  ) && (caretPos >= 0) && (caretPos <= m_text.length()))
		{			
			int i = 0;
			m_caret_position = caretPos;
			int textPosition = 0;
			
			for(i = 0; i < lines.size(); i++)
			{
				// Picks the first line whose cumulative end reaches the caret. An offset exactly
				// on a line boundary therefore belongs to the earlier line.
				if((((Integer)linesRealLength.elementAt(i)).intValue() + textPosition) >= m_caret_position)
				{
					break;
				}
				textPosition += ((Integer)linesRealLength.elementAt(i)).intValue();
			}
			
			int currentRealLength = ((Integer)linesRealLength.elementAt(i)).intValue();
			// An exception to that rule applies when the line lost exactly one character when
			// displayed (a '\n', or one stripped space) and the caret sits right after it. In that
			// case the caret goes to the start of the next line. Offsets outside 0..length are
			// ignored and nothing changes.
			if((currentRealLength == (((String)lines.elementAt(i)).length() + 1)) &&
					(m_caret_position == (currentRealLength + textPosition)) && 
					(i < lines.size()-1))
			{
				// Cas où se place sur une ligne vide
				caretLine = i+1;
				caretPositionInLine = 0;
			}
			else
			{
				// Cas global de placement de curseur
				caretLine = i;
				caretPositionInLine = m_caret_position - textPosition;
			}
		}
	}
	
	/**
	 * Autorise l'utilisation de la MADTextBox pour la saisie de texte
	 * @param usage (boolean) ignoré : l'application de textarea MADTextArea est toujours utilisée
	 */
	public static void setMADTextBoxUsage(boolean usage)
	{
		madTextBoxMode = 0;
	}
	
	public final void addForbiddenChar(char c)
 	{
		// Seul le retour chariot est interdit
		forbiddenChar.addElement(""+'\n');
 	}
	
	/**
	 * Resize the object
	 */
	protected final void autoResize()
	{
		// The auto width is the widest '\n'-separated segment plus the scrollbar plus 2, the same
		// 2 that is subtracted from widthAvailable below. widthAvailable must be set before the
		// re-cut that reads it.
		if(autoResizeWidth)
		{
			// Cherche la chaine la plus longue pour la positionner en largeur
			String text = m_text;
			int maxWidth = 0;
			if (text != null)
			{
				int i = 0;
				int index;
				while((index = text.indexOf('\n',i)) != -1)
				{
					maxWidth = Math.max(maxWidth, m_font.stringWidth(text.substring(i, index)));
					i = index + 1;
				}
				maxWidth = Math.max(maxWidth, m_font.stringWidth(text.substring(i, text.length())));
			}

			//Ajout de la largeur de la scrollBar 
			m_width = maxWidth + scrollBarWidth + 2;

		}

		widthAvailable = m_width - scrollBarWidth - 2;

		//Recalcul de la cesure du texte
		computeTextCesure(true);
				
		if (autoResizeHeight)
		{
			m_line_nb_per_screen = lines.size();
		}
		else
		{
			m_line_nb_per_screen = m_height / m_line_height;
		}

		if (autoResizeHeight)
		{
			m_height = (m_line_height * m_line_nb_per_screen) + 2;
		}
		computeOffsetY();
		// Re-derives the caret line and column from the offset, because the relayout may have
		// moved line boundaries.
		setCaretPosition(m_caret_position);
	}
	public final int getCase()
	{
		return m_textCaseMode;
	}

	public final int getLineCount()
	{
		return lines.size();
	}	

	public final int getMaxTextLength()
	{
		return m_maxTextLength;
	}

	public final int getMode()
	{
		return m_textMode;
	}


	public final String getText()
	{
		return m_text;
	}


	public final void keyPressed(int key)
	{
		// Utilisation ou non du MADTextBox
		if(madTextBox != null)
		{
			madTextBox.keyPressed(this, key);
		}
		// Ascenseur vertical
		else if ((m_textMode & 2) == 2)
		{
			if (key == -1)
			{
				scrollUp(1);
			}
			else if (key == -2)
			{
				scrollDown(1);
			}
		}
		// Saisie de texte
		else if (key == -1)
		{
			moveCaretVertically(-1);
		}
		else if (key == -2)
		{
			moveCaretVertically(1);
		}
		else if (key == -3)
		{
			moveCaretHorizontally(-1);
		}
		else if (key == -4)
		{
			moveCaretHorizontally(1);
		}
		else
		{
			// Effacement du caractère précédent
			if ((key == -8) || (key == 8))
			{
				if ((m_textMode & 2) == 0)
				{
					m_popup = false;
					if(m_caret_position > 0) 
					{
						StringBuffer b = new StringBuffer(m_text);
						b.deleteCharAt(m_caret_position - 1);
						m_text = b.toString();									
						
						m_caret_position --;
					}

					m_textCurrentChar = -1;
					m_textPressedKey = 0;
				}
			}
			// La touche # insère un espace
			else if ((key == 35) && !forbiddenChar.contains(" "))
			{
				m_popup = false;
				if((m_text.length() < m_maxTextLength) || (m_maxTextLength == -1))
				{
					m_text = m_text.substring(0, m_caret_position) + " " + m_text.substring(m_caret_position);
					m_caret_position++;
				}
			}
			// Changement de mode alphanumérique
			else if (key == 42)
			{
				m_popup = true;
				m_textEnterTime = System.currentTimeMillis();
				m_textCurrentChar = -1;

				// Key 42 cycles lower case, "Abc" (case 2), "ABC" (case 1), digits (bit 1
				// cleared), then back to lower case. Bit 8 without bit 1 only shows "123". Bit 8
				// with bit 1 skips the digit step.
				if(((m_textMode & 1) == 0) && ((m_textMode & 8) == 8))	// Mode Nombre
				{
					m_popupText = "123";
				}
				else if (((m_textMode & 1) == 1) && (m_textCaseMode == 0))
				{
					m_textCaseMode = 2;
					m_popupText = "Abc";
				}
				else if (((m_textMode & 1) == 1) && (m_textCaseMode == 2))
				{
					m_textCaseMode = 1;
					m_popupText = "ABC";
				}
				else if (((m_textMode & 1) == 1) && (m_textCaseMode == 1) && ((m_textMode & 8) == 0))
				{
					m_popupText = "123";
					m_textMode &= ~1;
				}
				else if ((m_textMode & 1) == 0 || ((m_textMode & 8) == 8))
				{
					m_popupText = "abc";
					m_textMode |= 1;
					m_textCaseMode = 0;
				}
			}
			// Saut de ligne
			else if ((key == -9) && !forbiddenChar.contains("\n"))
			{
				// On ne tronque rien mais on repositionne le caret
				m_text = m_text.substring(0, m_caret_position) + "\n" + m_text.substring(m_caret_position);
				m_caret_position++;
			}
			// Toutes les autres touches...
			else
			{
				m_popup = false;

				// Le MADTextArea utilise le mode de saisie de texte alphanumérique
				if(((m_textMode & 1) == 1) &&
					(((m_text.length() < m_maxTextLength) || (m_maxTextLength == -1)) && 
					(((key >= 0x20) && (key <= 0x7E)) || ((key >= 0xA0) && (key <= 0xFF)) || (key == 10))  &&
					!forbiddenChar.contains(""+(char)key)))
				{
					m_text = m_text.substring(0, m_caret_position) + (char)key + m_text.substring(m_caret_position);
					m_caret_position++;
				}	
				// Le MADTextArea utilise le mode de saisie de texte numérique
				else if(((m_textMode & 1) == 0) && ((m_text.length() < m_maxTextLength) || (m_maxTextLength == -1)))
				{
					if(((key >= 0x30) && (key <= 0x39)) && !forbiddenChar.contains(""+(char)key))
					{
						//On ne tronque rien mais on repositionne le caret
						m_text = m_text.substring(0, m_caret_position) + (char)key + m_text.substring(m_caret_position);
						m_caret_position++;
					}						
				}											
			}
		
			// Auto width follows the width of the whole text on one line, and widthAvailable is
			// kept 2 pixels plus the scrollbar narrower.
			if (this.autoResizeWidth)
			{			
				m_width = m_font.stringWidth(m_text) + scrollBarWidth + 2;
				widthAvailable = m_width - scrollBarWidth - 2;
			}
			// The re-cut runs before setCaretPosition, which reads linesRealLength. It also relies
			// on caretLine still holding the pre-edit line.
			computeTextCesure(false);
			setCaretPosition(m_caret_position);

		}
	}

	public final void move(int x, int y)
	{
		super.move(x, y);
	}

	public final void onTimerTick()
	{
		// Gestion du popup
		if(m_popup)
		{
			if((System.currentTimeMillis() - m_textEnterTime > TEXTBOX_ENTER_TIME))
			{
				m_popup = false;
			}
		}

		// Animation
		if (m_animation_mode != 0)
		{
			m_timer_tick_count++;
			// The counter is compared with ==, so the animation step runs once every
			// m_animation_speed ticks, and the speed must be at least 1.
			if(m_timer_tick_count == m_animation_speed)
			{
				m_timer_tick_count = 0;
				if(m_animation_mode == 2)
				{
					if(m_start_line < lines.size() - 1)
					{
						scrollDown(1);
					}
					else
					{
						m_start_line = 0;
					}
				}
				else if(m_animation_mode == 3)
				{
					if(m_progressing)
					{
						if (m_start_line + m_line_nb_per_screen == lines.size() - 1)
						{
							m_progressing = false;
						}
						else
						{
							scrollDown(1);
						}
					}
					else
					{
						if (m_start_line == 0)
						{
							m_progressing = true;
						}
						else
						{
							scrollUp(1);
						}
					}
				}
				else if(m_animation_mode == 4)
				{
					displayCarret = !displayCarret;
				}
			}
		}
		
		// Garde la ligne du curseur visible
		if ((m_textMode & 2) != 2)
		{				
			if(caretLine >= (m_start_line + m_line_nb_per_screen))
			{
				m_start_line = caretLine - m_line_nb_per_screen + 1;
			}
			else if(m_start_line > caretLine)
			{
				m_start_line = caretLine;
			}
		}
	}

	protected final void paintObject(Graphics g)
	{
		// Affiche la chaîne de caractères/Dessine le curseur au bon endroit
		int y;
		int x;
		int i;
		int pos;
		int tmpStartX;

		MADGraphics.setFont(m_font);
		
		if (m_font.m_color == -1)
		{	
			g.setColor(0x000000);
		}		
		
		int linesSize = lines.size();
		for(i = m_start_line; (i < linesSize) && (i < m_start_line + m_line_nb_per_screen); i++)
		{
			String line = (String)lines.elementAt(i);
			y = this.m_y + ((i - m_start_line) * m_line_height) + textOffsetY;
			x = this.m_x;

			// Centres the font vertically in a line height that includes the interline spacing.
			int margin = (m_line_height - MADGraphics.getFont().getHeight()) / 2;
			
			// Hack pour le mode password
			if(((m_textMode & 4) == 4) && (line.length() != 0))
			{
				String tmpOut = "";
				for(pos = 0; pos < line.length() - 1; pos++)
				{
					tmpOut += "*";
				}
				
				// Affiche le dernier caractère tapé uniquement pendant displayTime
				if((System.currentTimeMillis() - m_textEnterTime <= displayTime) && (i == caretLine))
				{
					line = tmpOut + line.charAt(line.length() - 1);
				}
				else
				{
					line = tmpOut + "*";
				}
			}

			// Justification à droite en lignes
			if ((m_justify & 2) != 0)		// Justify Right
			{
				x += m_width - scrollBarWidth - 1 - m_font.stringWidth(line);
			}
			else if ((m_justify & 0x10) != 0)	// Justify Center
			{
				x += (m_width - scrollBarWidth - m_font.stringWidth(line))/2;
			}
			else
			{
				x += 1;
			}

			// Affichage de la chaine de caractères
			MADGraphics.drawString(g, line, x, y+margin, Graphics.LEFT | Graphics.TOP);

			// Dessin du curseur correspondant à la saisie de texte 			
			if (((m_textMode & 2) != 2) && displayCarret &&  m_focused && (i == caretLine))
			{
				tmpStartX =  m_font.substringWidth(line,0,caretPositionInLine) - 1;
				g.drawLine(x + tmpStartX, y+1, x + tmpStartX, y + (m_line_height-2));
			}
		}
		
		if (m_popup && displayPopup)
		{
			int popupLen = m_popupText.length();
			MADFont currentMADFont = MADGraphics.getFont();
			MADFont popupMADFont = new MADFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			int maxLetterWidth = 0;
			int popupWidth;
			int popupHeight;
			MADGraphics.setFont(popupMADFont);
			int fontHeight = popupMADFont.getHeight();
			for(i=0; i<popupLen; i++)
			{
				if(maxLetterWidth < popupMADFont.substringWidth(m_popupText,i,1))
				{
					maxLetterWidth = popupMADFont.substringWidth(m_popupText,i,1);
				}
			}
			int x1 = g.getClipX();
			int y1 = g.getClipY();
			int w = g.getClipWidth();
			int h = g.getClipHeight();
			
			// Each letter gets a cell as wide as the widest letter, plus a 2-pixel border. For
			// "Abc" with a widest letter of 7, the width is 7*3+4=25.
			popupWidth = maxLetterWidth * popupLen + 4;
			popupHeight = fontHeight + 4;
			int popupX = this.m_x;				// défaut
			int popupY = this.m_y;
			
			// Position manuelle ou automatique au-dessus
			if((m_manualPopupX == -1) && (m_manualPopupY == -1))
			{
				popupX = this.m_x;

				// au dessus du composant
				if(this.m_y - fontHeight >= 0)
				{
					popupY = this.m_y - popupHeight;
				}
				// sous le composant
				else
				{
					popupY = this.m_y + this.m_height;
				}
			}
			// Position manuelle
			else if((m_manualPopupX != -1) && (m_manualPopupY != -1))
			{
				popupX = m_manualPopupX;
				popupY = m_manualPopupY;
			}
			else if(m_manualPopupX != -1)
			{
				popupX = m_manualPopupX;

				// au dessus du composant
				if(this.m_y - fontHeight >= 0)
				{
					popupY = this.m_y - popupHeight;
				}
				// sous le composant
				else
				{
					popupY = this.m_y + this.m_height;
				}
			}
			else if(m_manualPopupY != -1)
			{
				popupY = m_manualPopupY;
			}
			
			// Popup
			g.setClip(popupX, popupY, popupWidth, popupHeight);
			g.setColor(0x000000);
			g.fillRect(popupX, popupY, popupWidth, popupHeight);
			g.setColor(0xffffff);
			g.fillRect(popupX + 1, popupY + 1, popupWidth - 2, popupHeight - 2);
			//dessine le caractère courant en invert vidéo
			g.setColor(0x000000);
			for(i=0; i<popupLen; i++)
			{
				if(i==m_textCurrentChar)
				{
					g.fillRect(popupX + 2 + (i * maxLetterWidth), popupY + 2, maxLetterWidth, popupHeight - 4);	
					g.setColor(0xffffff);
					MADGraphics.drawString(g, m_popupText.substring(i,i+1),popupX + 2 + (i * maxLetterWidth)+((maxLetterWidth-popupMADFont.substringWidth(m_popupText, i, 1))/2), popupY + 2, Graphics.LEFT | Graphics.TOP);
					g.setColor(0x000000);					
				}
				else
				{
					MADGraphics.drawString(g, m_popupText.substring(i,i+1),popupX + 2 + (i * maxLetterWidth)+((maxLetterWidth-popupMADFont.substringWidth(m_popupText, i, 1))/2), popupY + 2, Graphics.LEFT | Graphics.TOP);
				}
			}
			// The clip and font are restored so the popup's settings do not leak into later
			// painting.
			g.setClip(x1,y1,w,h);
			MADGraphics.setFont(currentMADFont);
		}
	}

	public final void setAlignment(int alignment)
	{
		// Alignement toujours centré horizontalement et verticalement
		m_justify = 48;
		computeOffsetY();
	}

	public final void setFont(MADFont font)
	{
		if (m_font != font)
		{
			// Whether the new font brings its own colour.
			colorDefinedInFont = (font.m_color != -1) ? true : false;
			m_font = (MADFont)font.clone();
			// The line height includes the interline spacing. A relayout happens only when text is
			// present.
			m_line_height = m_font.getHeight() + m_interline;

			// Unfortunately, if the text has some content, we have to make a complete recut.
			if((m_text != null) && !"".equals(m_text))
			{
				// Recalcule le texte en cas de modification de la police lorsque le texte est déjà spécifié
				// (seulement à un changement de police)
				autoResize();
			}
		}
	}

	public final void setHeight(int height)
	{
		super.setHeight(height);
	}

	public final void setMaxTextLength(int maxTextLength)
	{
		m_maxTextLength = maxTextLength;
	}

	public final void setText(String text)
	{
		// After this point m_text is never null. Layout and the caret move to the end happen only
		// when the text actually changes.
		if (text == null)
		{
			text = "";
		}

		if ((m_text == null) || (!m_text.equals(text)))
		{
			// Sauve le textes
			m_text = text;

			// Slpit le texte
			autoResize();

			if (m_text != null)
			{
				setCaretPosition(m_text.length());
			}
			else
			{
				caretLine = 0;
				caretPositionInLine = 0;
				m_caret_position = 0;
			}

			// Réinitialise l'indice du slider de scroll s'il est trop loin
			m_start_line = Math.min(lines.size(), m_start_line);
		}
	}

	public final void setTextColor (int color)
	{
		// La couleur appliquée est toujours le blanc
		if ((m_font.m_color == -1) || (!colorDefinedInFont))
		{	
			m_font.m_color = 0xFFFFFF;
		}		
	}

	/*****************************************************************************************
	 * Menu
	 *****************************************************************************************/

	final class MADTextBox implements CommandListener
	{
		// Le MIDlet qui possède le MADTextBox
		private MIDlet midlet = null;
		
		// Le MADTextArea en cours de saisie
		private MADTextArea editableMADTextArea = null;
		
		// Permet de déterminer si on sort en validation ou non
		private final Command okCommand;
		private final Command cancelCommand;

		//Le composant de saisie de texte LCDUI
		private TextBox lcduiTextBox;

		/**
		 * Creates a new MADtextBox for fulfill text of MADTextArea
		 * @param okText (java.lang.String) Text of ok button
		 * @param cancelText (java.lang.String) Text of cancel button
		 */
		public MADTextBox(String okText, String cancelText)
		{
			// Le MIDlet qui possède le MADTextBox
			midlet = MADlet.application;
			
			//Initialisation des boutons de commande
			okCommand = new Command(okText,Command.OK,1);
			cancelCommand = new Command(cancelText,Command.CANCEL,2);
			
			lcduiTextBox = new TextBox("","",100,TextField.ANY);
			lcduiTextBox.setCommandListener(this);
			lcduiTextBox.addCommand(okCommand);
			lcduiTextBox.addCommand(cancelCommand);
		}

		/**
		 * Affiche ou cache le composant de saisie pour le MADTextArea editable
		 * 
		 * @param edMADTextArea MADTextArea Le MadtextArea editable ayant le focus 
		 * @param visible true pour afficher la TextBox, false pour revenir au canvas
		 * */
		private void setVisible(MADTextArea edMADTextArea, boolean visible)
		{
			editableMADTextArea = edMADTextArea;
			if(visible)
			{
				// Si la zone de texte est non éditable on ne la displaye pas
				if((editableMADTextArea.getMode() & 2) != 2)
				{
					// Paramétrage du mode d'affichage de la TextBox
					int constraints = TextField.ANY;
					// The text area's mode bits map to LCDUI constraints: without bit 1 the input
					// is NUMERIC, and bit 4 adds PASSWORD.
					if((editableMADTextArea.getMode() & 1) != 1)
					{
						constraints = TextField.NUMERIC;
					}

					if((editableMADTextArea.getMode() & 4) == 4)
					{
						constraints |= TextField.PASSWORD;
					}

					// A refused constraint or string leaves the TextBox with its previous setting
					// instead of failing the key press.
					try
					{
						lcduiTextBox.setConstraints(constraints);						
					}
					catch(Exception ex)
					{
						// contraintes refusées : on ignore
					}

					// Mode de saisie initial selon la casse
					lcduiTextBox.setInitialInputMode((editableMADTextArea.getCase() == 0)? "MIDP_LOWERCASE_LATIN":"MIDP_UPPERCASE_LATIN");
					String tmp = editableMADTextArea.getText();
					if(tmp == null || tmp.length() <= 0)
					{
						tmp = "";
					}
					
					try
					{
						lcduiTextBox.setString(tmp);
					}
					catch(Exception ex)
					{
					}					
					
					//La taille max du texte a été définie alors on la modifie
					if(editableMADTextArea.getMaxTextLength() > 0)
					{
						lcduiTextBox.setMaxSize(editableMADTextArea.getMaxTextLength());
					}

					//Affichage de la TextBox
					Display.getDisplay(midlet).setCurrent(lcduiTextBox);
				}
			}
			else
			{
				// Returns to the canvas and puts it back into full-screen mode.
				Display.getDisplay(midlet).setCurrent(MADlet.canvas);
				MADlet.canvas.setFullScreenMode(true);
			}			
		}
		
		/**
		 * Manages the different command button of the MADTextBox
		 * */
		public final void commandAction(Command comAction, Displayable screenDisplayable)
		{
			// The canvas is shown again for both commands. Only OK writes the edited text back,
			// through setText, which relayouts and moves the caret to the end.
			setVisible(editableMADTextArea, false);

			// Dans le cas d'une validation
			if(comAction == okCommand)
			{
				if (editableMADTextArea != null)
				{
					editableMADTextArea.setText(lcduiTextBox.getString());					
				}
			}
		}
		public final void keyPressed(MADTextArea editableMADTextArea, int key)
		{
			// La TextBox n'est pas encore affichée
			if(Display.getDisplay(midlet).getCurrent() != lcduiTextBox)
			{
				// Opens the TextBox only when it is not already current, and never for keys -6,
				// -7, -1, -3 or -4.
				if((key != -6) && (key != -7) && 
					(key != -1) && (key != -3) && (key != -4) &&
					(editableMADTextArea != null))
				{
					setVisible(editableMADTextArea, true);
				}
			}
		}
	}
}
