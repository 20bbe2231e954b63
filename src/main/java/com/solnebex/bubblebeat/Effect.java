/*
 * Runs one sprite animation from a SpriteLibrary. reset resolves the type and action to library
 * indexes, reads the frame count and marks the effect active (state 1). update then advances a
 * frame counter and, on the last frame, either restarts the animation or sets state back to 0,
 * depending on the action. paint draws only while the effect is active.
 */
package com.solnebex.bubblebeat;

import javax.microedition.lcdui.Graphics;

public final class Effect
{	
    private int x;
    private int y;
    private short frames;
    private int typeIndex;
    private int actionIndex;
    private int frameNumber;
    private short currentFrame;
    private short type;
    public int action;
    /**
     * 1 means active and drawn; 0 means idle, which update and paint both skip.
     */
    public byte state;
    private SpriteLibrary sl;
    private Game game;
    
    public Effect(SpriteLibrary s, Game game)
    {
    	this.game = game;
        this.state = 0;
        this.sl = s;
    }
    
    public final void close()
    {
        if(sl != null)
        {
        	// Nulling sl makes a second close do nothing; reset cannot be called after close.
        	this.sl.Close();
            sl = null;
        }
    }
    
    public final void paint(Graphics graphics, int offsetX, int offsetY)
    {    	
        if(this.state == 1)
        {
            this.sl.PaintSprite(graphics, x - 0, y - 0, this.typeIndex, this.actionIndex, this.currentFrame);
        }
    }
    
    public final void reset(short type, int action, int x, int y)
    {        
        this.state = 1;
        this.action = action;
        this.type = type;
        this.typeIndex = this.sl.searchTypeIndex(type);
        this.actionIndex = this.sl.searchActionIndex(this.typeIndex, action);
        this.frameNumber = this.sl.getFrameNumber(this.typeIndex, this.actionIndex);
        this.frames = 0;
        this.currentFrame = 0;
        this.x = x;
        this.y = y;
    }
    
    // Actions 106 and 107 take absolute coordinates; all others move by an offset
    public final void setXY(int x, int y)
    {
    	if(action != 106 && action!= 107)
    	{
    		this.x+=x;
    		this.y+=y;
    	}
    	else
    	{
    		this.x=x;
    		this.y=y;
    	}
    }
    
    public final void update()
    {    	    	
        if(this.state != 1)
        {
            return;
        }        
        frames++;
        currentFrame = sl.getCurrentFrame(typeIndex, actionIndex, frames);
        // Action 92 ends at once when Game.lianJi is false; otherwise on its last frame it
        // restarts centred horizontally at game.org_Y in mode 35, in place in mode 30, and not at
        // all in other modes.
        if(action == 92)
        {
        	if(Game.lianJi == false)
            {
            	state = 0;
            }
            else
            {
            	if(currentFrame >= frameNumber - 1)
            	{
            		if(game.gameMode == 35)
            		{
            			reset(type, action, FrameWork.canvas.getWidth()/2, game.org_Y);
            		}
            		else if(game.gameMode == 30)
            		{
            			reset(type, action, x, y);
            		}
            	}
            }
        }
        else if((action >= 3 && action <= 11) || action == 99)
        {
        	if(currentFrame >= frameNumber - 1)
        	{
        		reset(type, action, x, y);
        	}            	
        }
        else if(action != 1 && action!=106 && action !=107)
        {
        	if(currentFrame >= frameNumber - 1)
        	{
        		state = 0;
        	}
        }
        else if(currentFrame >= frameNumber - 1)
        {
        	reset(type, action, x, y);
        }
    }
}
