/*
 * A GameCanvas that passes paint, key, pointer and visibility events on to a MADlet, and paints
 * through an offscreen image when the platform does not double-buffer. translateKeyCode turns each
 * key code into a small negative code by matching the device's key name and game action against
 * the mapping table. getGameAction and getKeyName read that same table back. startTimer runs a
 * ProcessingRunner on a java.util.Timer that calls the MADlet's tick and then repaints.
 * timersRunning gates each tick; showNotify, hideNotify, startTimer and stopTimer set or clear it.
 */
package com.evradex.mad;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MADCanvas 
    extends 
        GameCanvas 
        { 
    //#ifdef MADLET_SCREEN_VIDEO
           public static int    videoHeight = 0, videoWidth = 0 ;
           /**
            * Video rectangle in screen pixels. When both width and height are positive, ticks
            * repaint only the screen area around it.
            */
           public static int    videoX = 0, videoY = 0 ;
    //#endif

    private                 Timer timerDisplay, timerProcessing ;
    private             TimerTask timerTaskDisplay, timerTaskProcessing ;
    /**
     * Ticks return at once while this is false.
     */
    private              boolean timersRunning = false ;
    /**
     * Starts true, so the first paint call draws nothing and only clears it.
     */
    private              boolean twoTimersMode, delayPaint = true ;
    /**
     * Tick period in milliseconds. In mode 4 it also serves as the lateness limit for dropping a
     * tick.
     */
    private  int timerProcessingDelay, timerProcessingMode ;

    private  MADlet   madlet ;
    private  Image    sceneDblBuf ;
    private  Graphics graphDblBuf ;

    public
 static  String[] keyString = {
        " +\n0",".,-?!'@:;/\\()\"1{}_%","abc\u00e7\u00e0\u00e2\u00e1\u00e4\u00e62",
        "def\u00e9\u00e8\u00ea\u00eb3","ghi\u00ee\u00ef\u00ed4","jkl5","mno\u00f4\u00f3\u00f6\u00f16",
        "pqrs\u00df7","tuv\u00f9\u00fb\u00fa\u00fc8", "wxyz9"} ;

        //====================================================================================================
        public MADCanvas( MADlet inMIDlet ) 
            {
            // Passing false keeps key events flowing to keyPressed, keyReleased and keyRepeated.
            super(false) ;
            if( !isDoubleBuffered() )
                {
                // The buffer is sized to the canvas once, here. sizeChanged does nothing, so the
                // buffer keeps this size.
                sceneDblBuf = Image.createImage( getWidth(), getHeight() );
                graphDblBuf = sceneDblBuf.getGraphics() ;
                }
            madlet = inMIDlet ;
            }
        //====================================================================================================
    public final void paint(Graphics g) 
        {
        if (delayPaint) {
        delayPaint = false ;
        }
        else 
            {
       if( isDoubleBuffered() )
           {
           madlet.paint( g ) ;
           }
       else
           {
           // The MADlet draws into the offscreen image, which is then copied to the screen at the
           // top-left corner.
           madlet.paint( graphDblBuf ) ;
           g.drawImage( sceneDblBuf, 0, 0, Graphics.TOP | Graphics.LEFT ) ;       
           }
            }
        }
    protected final void keyPressed( int inKeyCode ) 
        {
        inKeyCode = translateKeyCode( inKeyCode ) ;
        // Exceptions from the MADlet's key handler are caught here, so they do not reach the
        // platform's event thread.
        try { 
        madlet.keyPressed( inKeyCode ) ; 
         } catch( Exception e ) {
         }
        }
    protected final void keyRepeated( int inKeyCode ) 
        {
         translateKeyCode( inKeyCode ) ;
        }
    protected final void keyReleased( int inKeyCode ) 
        {
        inKeyCode = translateKeyCode( inKeyCode ) ;
        try { 
        madlet.keyReleased( inKeyCode ) ;
         } catch( Exception e ) {
         }

        }
    protected final void pointerPressed( int x, int y ) 
        {
        madlet.pointerPressed( x, y ) ;            
        }
    protected final void pointerReleased( int x, int y ) 
        {
        madlet.pointerReleased( x, y ) ;            
        }
    protected final void pointerDragged( int x, int y ) 
        {
        madlet.pointerDragged( x, y ) ;
        }
    protected final void hideNotify() 
       {
       try { madlet.hideNotify() ; timersRunning = false ; } catch( Exception ex ) {}
       }
    protected final void showNotify() 
       {
       // The flag is set before the callback, so ticks resume even if the MADlet's showNotify
       // throws.
       try { timersRunning = true ; madlet.showNotify() ; } catch( Exception ex ) {}
       }
    protected final void sizeChanged(int width, int height) 
        {
        }
    final 
    public void setFullScreenMode(boolean fullscreen) 
        {
        super.setFullScreenMode(fullscreen);
        }
    public final void startTimer( int delay, int frq )
   {
       // Any running schedule is cancelled first, so only one processing timer runs at a time.
       if(timerTaskProcessing!=null)
       stopTimer();
       twoTimersMode = false ;
    timerTaskProcessing = new ProcessingRunner() ;
    timerProcessingMode = 1;
    // The period becomes 100 ms whatever frq is passed. The delay argument is not used, and the
    // first tick runs at once.
    frq = 100;
    timerProcessingDelay = frq;
        timersRunning = true ;
       timerProcessing=new Timer( ) ;
        timerProcessing.schedule( timerTaskProcessing, 0L, frq) ;
   }
    final 
    public void stopTimer() {
        // Both Timer and task are cancelled and then set to null. A cancelled Timer cannot be
        // rescheduled, so startTimer creates a new one.
        if (timerProcessing != null) {
        timerProcessing.cancel();
        }
        if (timerTaskProcessing != null) {
        timerTaskProcessing.cancel();
        }
        timerTaskDisplay = null;
        twoTimersMode = timersRunning = false ;
        timerProcessing = timerDisplay = null;
        timerDisplay = null ;
        }
    //====================================================================================================
        final 
    public int getHeight() 
        {
        return super.getHeight() ;
        }

    // Repainting from the timer is never suspended at this level
    private boolean isPaused()
        {
        return false ;
        }

 private 
 int translateKeyCode(
                int keyCode
                )
/**
 * Maps device-specific key codes to the negative codes of the mapping table;
 * numeric keys and unknown keys are returned unchanged.
 */
{
    // If the platform rejects the code, name stays null, and no isNamed test below can match.
    String name = null ;
    try { name = super.getKeyName(keyCode) ; } catch( Exception e ) { }

    if( name != null
        )
        {
        name = name.trim( ).toLowerCase( ) ;
        }

    int action = 0 ;
    try { action = super.getGameAction(keyCode) ; } catch( Exception e ) { }

    // keys outside the usual character and abstract key code ranges
    boolean nonGameKey
	= !( ( keyCode == 10 )
	|| ( ( 31 <= keyCode )
	     && ( keyCode <= 255 )
	     )
        || (  
            ( keyCode < 0
              )
            &&
            ( keyCode > -15
              )
            )
	)
	;

    int ret = keyCode ;
    // Codes 32 to 56 come back unchanged. After that, name matches are tried first; directions and
    // fire also need the matching game action. For example, a key named " Soft 1 " becomes "soft
    // 1", matches row 6, and yields -6.
    if( ( keyCode > 31 ) 
        && ( keyCode < 57 )
        )
	{
	}
    else if( ( action == Canvas.UP )
	     && isNamed( name, -1 )
             )
	{
        ret = -1 ;
	}
    else if( ( action == Canvas.DOWN )
	     && isNamed( name, -2 )
	      )
	{
        ret = -2 ;
	}
    else if( ( action == Canvas.LEFT )
	     && isNamed( name, -3 )
	      )
	{
        ret = -3 ;
	}
    else if( ( action == Canvas.RIGHT )
	     && isNamed( name, -4 )
	      )
	{
        ret = -4 ;
	}
    else if( ( action == Canvas.FIRE )
	     && isNamed( name, -5 )
	      )
	{
        ret = -5 ;
	}
    else if( isNamed( name, -8 ) )
	{
        ret = -8 ;
	}
    else if( isNamed( name, -10 ) )
	{
        ret = -10 ;
	}
    else if( isNamed( name, -11 ) )
	{
        ret = -11 ;
	}
    else if( isNamed( name, -6 ) )
	{
        ret = -6 ;
	}
    else if( isNamed( name, -7 ) )
	{
        ret = -7 ;
	}
    else if( isNamed( name, -9 ) )
	{
        ret = -9 ;
	}
    else if( isNamed( name, -12 ) )
	{
        ret = -12 ;
	}
    else if( isNamed( name, 0 ) )
	{
        ret = 0 ;
	}
         else if( ( action == Canvas.UP )
		  && nonGameKey
		  )
         {
        // A game action alone is trusted only for keys outside the usual ranges. For example, code
        // -20 reporting LEFT with an unknown name becomes -3, while code 200 reporting UP stays
        // 200.
        ret = -1 ;
        }
         else if( ( action == Canvas.DOWN )
		  && nonGameKey
		  )
         {
        ret = -2 ;
        }
         else if( ( action == Canvas.LEFT )
		  && nonGameKey
		  )
         {
        ret = -3 ;
        }
         else if( ( action == Canvas.RIGHT )
		  && nonGameKey
		  )
         {
        ret = -4 ;
        }
         else if( ( action == Canvas.FIRE )
		  && nonGameKey
		  )
         {
        ret = -5 ;
        }

      return ret ;
    } // translateKeyCode
        private
 static    boolean isNamed(
                   String key,
                   int orig
                   )
/**
 * Tells whether the key name is one of the known names of the abstract key code.
 */
{
    // Negating orig selects the table row, so orig must lie between 0 and -12. Names are compared
    // exactly, which is why the caller trims and lowercases them first.
    String [ ] keyNames = mapping[ -orig ] ;
    boolean ret = false;
    for( int i = 0; i < keyNames.length; i ++ )
        {
        boolean match
            = keyNames[ i ].equals( key )
            ;
        if( match
            )
            {
            ret = true ;
            break ;
            }
        }
    return ret ;
    }
            final
        public
    String getKeyName(
                      int keyCode
                      )
        {
        // Codes -1 to -12 return the first name of their row, for example -7 gives "soft2". Every
        // other code is looked up by the platform.
        return
            (
             ( keyCode < 0
               )
             &&
             ( keyCode > -mapping.length
               )
               )
            ?
            mapping[ -keyCode ][ 0 ]
            : super.getKeyName(keyCode)
            ;
        }
      /**
       * Row i lists the device key names that map to code -i. Row 0 is empty, so it never matches.
       */
      private
 static
 final String [ ][ ] mapping
    = {
    {
    }
,{
    "up"
    ,"navi-up"
} ,{
    "down"
    ,"navi-down"
} ,{
    "left"
    ,"navi-left"
} ,{
    "right"
    ,"navi-right"
} ,{
    
    "select"
    ,"confirm"
    ,"navi-center"
} ,{
        "soft1"
        ,"soft_1"
        ,"softkey 1"
        ,"soft 1"
        ,"sk2(left)"
} ,{
        "soft2"
        ,"soft_2"
        ,"softkey 4"
        ,"soft 2"
        ,"sk1(right)"
} ,{
        "clear"
        ,"backspace"
} ,{
   "back"
} ,{
        "send"
        ,"start"
} ,{
        "end"
        ,"on/off"
} ,{
        "soft3"
        ,"menu"
    }

} ;
          public
    final  int getGameAction( int keyCode )
       {
        int action ;
        switch( keyCode )
           {
            case -1 : action = Canvas.UP ; break ;
            case -2 : action = Canvas.DOWN ; break ;
            case -3 : action = Canvas.LEFT ; break ;
            case -4 : action = Canvas.RIGHT ; break ;
            case -5 : action = Canvas.FIRE ; break ;
            // Codes -6 to -12 report no game action and are not passed to the platform.
            case -6 : case -7 : case -8 : case -9 : case -10 : case -11 : case -12 : action = 0 ; break ;
            default : action = super.getGameAction(keyCode) ;
           }
        return action ;
       }
final class ProcessingRunner extends TimerTask    
    {
    public
 final void run( )
        {
        // In mode 4, a tick that starts a full period or more after its scheduled time is skipped.
        if (!timersRunning || 
        (timerProcessingMode == 4 && 
        (System.currentTimeMillis() - scheduledExecutionTime()) >= timerProcessingDelay)) return;

            // The MADlet's tick runs before the repaint, so each frame shows the state after that
            // tick.
            madlet.onTimerTick() ;
        if (!isPaused()) {
//#ifdef MADLET_SCREEN_VIDEO
       if (videoHeight > 0 && videoWidth > 0) {
           // Up to four strips around the video are repainted. On a 240x320 screen with the video
           // at (20,40) sized 200x150, the strips are top (0,0,240,40), bottom (0,190,240,130),
           // left (0,40,20,150) and right (220,40,20,150).
           if (videoY > 0) {
                // serviceRepaints blocks until the strip has been painted, so each paint finishes
                // before the next request.
                repaint(0, 0, getWidth(), videoY);  serviceRepaints();
            }   
            if (videoY + videoHeight < getHeight()) {
                repaint(0, videoY+videoHeight, getWidth(), getHeight() - (videoY+videoHeight));  serviceRepaints();
            }
            if (videoX > 0) {
                repaint(0, videoY, videoX, videoHeight);  serviceRepaints();
            }
            if (videoX + videoWidth < getWidth()) {
                repaint(videoX+videoWidth, videoY, getWidth() - (videoX+videoWidth), videoHeight);  serviceRepaints();
            }
        } else
//#endif
           {
           repaint() ;
            serviceRepaints() ;
           }
        }
        }
    } // ProcessingRunner
} // class MADCanvas
