/*
 * Runs a 6x6 bubble-chain board: each cell holds a fill level, and reaching past the top level
 * bursts a cell and sends droplets out in four directions. loadLevel picks the strip image and,
 * unless the board is kept, a preset grid and move limit written into the canvas. Callers use
 * addPulse to feed a cell, then call paint once per frame: it draws cells, then advances splash,
 * spread and pulse animations kept in three Vectors of int[4]. Pulses raise cells and may burst
 * them into spreads, which travel until they hit a filled cell (pulsing it) or the edge (a
 * splash). updateState then counts filled cells and reports to the canvas whether all animation
 * has finished.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
* 
* Water Board
* Serves to store board data for the Water level, by containing
* the data in int[][], Loading the various levels and drawing the 
* board
* 
*/
public final class WaterBoard {

    /**
     * Shared with the owning canvas: this class writes its tick, limit and settled fields, reads
     * clipHeight and asks it to repaint.
     */
    private GameCanvas canvas;
    /**
     * Indexed grid[y][x], rows first; 0 is empty and 1 to 4 are fill levels. A cell pushed past 4
     * bursts back to 0. Only loadLevel with keepBoard false creates it, so that call must come
     * before paint, addPulse or updateState.
     */
    private int[][] grid;
    /**
     * Counts paints from 0 to 3 and wraps; only its parity is read, to flip between two cell
     * frames.
     */
    private int frame;
    /**
     * Horizontal strip of 20-pixel-wide frames; frame n begins at x = n*20.
     */
    private Image sprite;
    /**
     * Each entry is {x, y, countdown, value}; countdown starts at 2, and value is the cell level
     * when queued or 5 for a pulse on an empty cell.
     */
    private Vector pulses;
    /**
     * Each entry is {x, y, direction, step}; direction 0 up, 1 left, 2 down, 3 right; x and y move
     * one cell every two steps.
     */
    private Vector spreads;
    /**
     * Each entry is {x, y, direction, step} using the same direction codes; step runs 0 and 1,
     * then the entry is dropped.
     */
    private Vector splashes;
    /**
     * Number of non-empty cells, recomputed by updateState and zeroed when a new board is loaded.
     */
    public int remaining;
    
    // Level info
    public static final int[][][] LEVELS = {
        {
    		{2,2}, {2,2}, {1,1}, {1,1}, {2,5}, {3,5},
    		{1,2}, {1,2}, {2,4}, {5,1}, {5,1}, {2,3},
    		{3,4}, {5,4}, {5,4}
        },
        
        {
    		{5,3}, {0,3}, {3,1}, {3,3}, {3,2}, {1,4}, 
    		{0,0}, {1,5}, {4,5}
        },
        
        {
    		{2,2}, {3,3}, {3,3}, {3,3}, {2,3}, {3,2},
    		{3,4}, {2,1}, {5,0}, {5,4}, {2,5}, {0,5}
        },
        
        {
    		{4,0}, {5,3}, {3,0}, {1,4}, {2,3}, {2,5},
    		{4,3}, {3,4}, {0,4}, {1,5}, {0,1}, {0,0}
        },
        
        {
    		{1,0}, {5,3}, {1,3}, {2,3}, {2,2}, {2,4},
    		{3,3}, {3,4}, {4,3}, {5,4}, {5,2}, {3,0},
    		{5,0}
        },
        
        {
    		{3,3}, {3,3}, {3,3}, {3,3}, {4,3}, {2,3},
    		{2,4}, {2,4}, {2,4}, {3,1}
        },
        
        {
    		{3,2}, {5,1}, {5,3}, {4,3}, {1,2}, {2,2},
    		{2,3}, {2,3}, {3,1}, {3,1}, {4,5}, {2,4},
    		{3,5}, {0,1}, {0,5}
        },
        
        {
    		{3,3}, {3,3}, {3,4}, {3,1}, {2,4}, {4,2},
    		{0,3}, {0,2}, {5,2}, {5,1}, {0,0}, {1,1},
    		{1,1}
        },
        
        {
    		{2,3}, {2,3}, {2,3}, {3,1}, {3,1}, {2,4},
    		{2,4}, {2,1}, {4,4}, {4,4}, {5,0}
        },
        
        {
    		{2,2}, {2,2}, {2,2}, {4,4}, {4,4}, {4,4},
    		{4,3}, {0,1}, {0,0}, {5,1}
        },
        
        {
    		{2,3}, {2,3}, {2,3}, {2,1}, {2,1}, {4,1}, 
    		{3,2}, {3,2}, {2,5}, {2,5}, {2,5}, {2,5},
    		{0,0}
        },
        
        {
            {3,3}, {3,3}, {3,3}, {3,3}, {4,3}, {3,1},
            {3,1}, {2,4}, {2,4}, {2,4}, {2,4}, {0,0}
        },
        
        {
            {2,3}, {2,3}, {2,3}, {3,3}, {3,2}, {3,1},
            {2,4}, {2,1}, {5,0}, {0,5}
        },
        
        {
            {2,1}, {2,1}, {2,2}, {1,5}, {4,5}
        },
        
        {
            {3,2}, {3,2}, {3,3}, {3,3}, {2,3}, {2,2},
            {4,3}, {2,4}, {3,4}, {5,0}
        },
        
        {
            {3,3}, {3,3}, {4,2}, {2,1}, {2,1}, {2,1},
            {2,1}, {1,3}, {3,4}, {5,2}, {5,3}
        },
        
        {
            {4,1}, {0,5}, {2,1}, {2,1}, {2,0}, {3,2}, 
            {4,2}, {3,3}, {2,4}, {2,4}, {2,4}, {2,4}, 
            {1,1}, {0,1}, {2,5}
        },
        
        {
            {2,3}, {2,3}, {2,3}, {3,3}, {3,3}, {2,2},
            {2,2}, {2,2}, {2,1}, {3,2}
        },
        
        {
            {2,3}, {4,3}, {4,3}, {2,2}, {2,2}, {4,2}, 
            {4,2}, {1,2}
        },
        
        {
            {1,1}, {1,1}, {2,2}, {2,2}, {2,4}, {2,4}, 
            {1,3}, {1,3}, {1,3}, {1,3}, {5,4}
        }
    };
    
    /**
     * The three animation lists start empty; grid stays null and sprite unset until loadLevel
     * runs.
     */
    public WaterBoard(GameCanvas canvas)
    {
        this.canvas=canvas;
        pulses = new Vector();
        spreads = new Vector();
        splashes = new Vector();
    }
    
    /**
     * With keepBoard true, the current grid, animations, remaining and limit are kept, and only the
     * image changes and frame resets. Images repeat every 8 levels, so level 9 loads /water1.png.
     */
    public final void loadLevel(int level, boolean keepBoard)
    {
        // Load the image for the level
        try {
            // The image index wraps every 8 levels, so level 13 loads /water5.png.
            sprite = Image.createImage("/water"+(level%8)+".png");
            // Bumping tick and repainting lets the canvas redraw as soon as the new image is in
            // place.
            canvas.tick++;
            canvas.repaint();
        }
        catch(IOException ex)
        {
            // On failure the previous sprite, if any, stays in use and the board logic below still
            // runs.
            ex.printStackTrace();
        }
        
        // Reset frame
        frame=0;
        
        // Generate new board if not keepBoard
        if(!keepBoard)
        {
            // Set remaining
            remaining = 0;
            // Animations from the old board are dropped so none of them can raise or burst cells
            // of the new grid.
            pulses.removeAllElements();
            spreads.removeAllElements();
            splashes.removeAllElements();

            // Generate new Board
            grid = null;
            // A zero-filled grid is the fallback: a level outside 0 to 19 matches no case, leaving
            // an empty board and canvas.limit unchanged.
            grid = new int[6][6];
            // Each case swaps in a fresh literal array, so moves on one play never alter the
            // layout of a later load; several levels share a layout with a different limit.
            switch(level)
            {
                case 0: grid = new int[][]
                        {
                            {2,3,2,3,2,4},
                            {4,3,0,1,0,3},
                            {2,1,3,0,0,2},
                            {2,1,1,0,2,3},
                            {2,0,3,2,1,1},
                            {2,3,4,3,4,0}
                        }; canvas.limit = 15; break;
                case 1: grid = new int[][]
                        {
                            {3,1,1,3,0,2},
                            {1,2,3,4,4,3},
                            {2,0,2,2,3,0},
                            {4,4,3,3,0,4},
                            {1,2,1,3,2,2},
                            {0,1,0,4,1,0}
                        }; canvas.limit = 9; break;
                case 2: grid = new int[][]
                        {
                            {0,2,2,4,2,2},
                            {0,3,1,3,1,1},
                            {3,3,4,1,3,0},
                            {1,4,2,2,3,3},
                            {1,0,1,2,1,1},
                            {3,0,2,0,1,0}
                        }; canvas.limit = 12; break;
                case 3: grid = new int[][]
                        {
                            {1,0,0,3,4,2},
                            {3,1,4,4,0,1},
                            {1,1,2,0,1,1},
                            {2,0,4,0,2,4},
                            {2,4,0,2,2,3},
                            {2,2,3,2,1,3}
                        }; canvas.limit = 12; break;
                case 4: grid = new int[][]
                        {
                            {4,4,3,1,0,2},
                            {4,0,1,1,3,0},
                            {2,4,2,3,0,1},
                            {1,3,3,2,1,4},
                            {2,0,2,2,1,2},
                            {0,1,3,2,3,0}
                        }; canvas.limit = 13; break;
                case 5: grid = new int[][]
                        {
                            {2,2,3,3,1,3},
                            {3,0,1,2,1,4},
                            {0,4,2,4,0,0},
                            {0,2,2,1,3,3},
                            {0,2,1,1,0,4},
                            {1,3,2,2,3,1}
                        }; canvas.limit = 10; break;
                case 6: grid = new int[][]
                        {
                            {2,2,3,3,1,3},
                            {3,0,1,2,1,4},
                            {0,4,2,4,0,0},
                            {0,2,2,1,3,3},
                            {0,2,1,1,0,4},
                            {1,3,2,2,3,1}
                        }; canvas.limit = 15; break;
                case 7: grid = new int[][]
                        {
                            {1,0,1,4,2,3},
                            {0,1,1,2,0,2},
                            {2,2,0,0,4,2},
                            {3,3,0,3,1,1},
                            {3,0,3,3,1,2},
                            {2,4,2,3,4,1}
                        }; canvas.limit = 13; break;
                case 8: grid = new int[][]
                        {
                            {0,2,2,4,2,2},
                            {0,3,1,3,1,1},
                            {3,3,4,1,3,0},
                            {1,4,2,2,3,3},
                            {1,0,1,2,1,1},
                            {3,0,2,0,1,0}
                        }; canvas.limit = 11; break;
                case 9: grid = new int[][]
                        {
                            {1,0,0,3,4,2},
                            {3,1,4,4,0,1},
                            {1,1,2,0,1,1},
                            {2,0,4,0,2,4},
                            {2,4,0,2,2,3},
                            {2,2,3,2,1,3}
                        }; canvas.limit = 10; break;
                case 10: grid = new int[][]
                        {
                            {2,2,3,3,2,2},
                            {2,1,3,2,4,4},
                            {0,3,1,2,2,0},
                            {3,0,2,2,0,3},
                            {2,0,1,0,0,3},
                            {4,1,1,3,3,1}
                        }; canvas.limit = 13; break;
                case 11: grid = new int[][]
                        {
                            {2,2,3,3,1,3},
                            {3,0,1,2,1,4},
                            {0,4,2,4,0,0},
                            {0,2,2,1,3,3},
                            {0,2,1,1,0,4},
                            {1,3,2,2,3,1}
                        }; canvas.limit = 12; break;
                case 12: grid = new int[][]
                        {
                            {0,2,2,4,2,2},
                            {0,3,1,3,1,1},
                            {3,3,4,1,3,0},
                            {1,4,2,2,3,3},
                            {1,0,1,2,1,1},
                            {3,0,2,0,1,0}
                        }; canvas.limit = 10; break;
                case 13: grid = new int[][]
                        {
                            {3,1,1,3,0,2},
                            {1,2,3,4,4,3},
                            {2,0,2,2,3,0},
                            {4,4,3,3,0,4},
                            {1,2,1,3,2,2},
                            {0,1,0,4,1,0}
                        }; canvas.limit = 5; break;
                case 14: grid = new int[][]
                        {
                            {4,4,3,1,0,2},
                            {4,0,1,1,3,0},
                            {2,4,2,3,0,1},
                            {1,3,3,2,1,4},
                            {2,0,2,2,1,2},
                            {0,1,3,2,3,0}
                        }; canvas.limit = 10; break;
                case 15: grid = new int[][]
                        {
                            {1,0,1,4,2,3},
                            {0,1,1,2,0,2},
                            {2,2,0,0,4,2},
                            {3,3,0,3,1,1},
                            {3,0,3,3,1,2},
                            {2,4,2,3,4,1}
                        }; canvas.limit = 11; break;
                case 16: grid = new int[][]
                        {
                            {2,2,3,3,2,2},
                            {2,1,3,2,4,4},
                            {0,3,1,2,2,0},
                            {3,0,2,2,0,3},
                            {2,0,1,0,0,3},
                            {4,1,1,3,3,1}
                        }; canvas.limit = 15; break;
                case 17: grid = new int[][]
                        {
                            {2,2,3,3,2,2},
                            {2,1,3,2,4,4},
                            {0,3,1,2,2,0},
                            {3,0,2,2,0,3},
                            {2,0,1,0,0,3},
                            {4,1,1,3,3,1}
                        }; canvas.limit = 10; break;
                case 18: grid = new int[][]
                        {
                            {1,0,0,3,4,2},
                            {3,1,4,4,0,1},
                            {1,1,2,0,1,1},
                            {2,0,4,0,2,4},
                            {2,4,0,2,2,3},
                            {2,2,3,2,1,3}
                        }; canvas.limit = 8; break;
                case 19: grid = new int[][]
                        {
                            {2,3,2,3,2,4},
                            {4,3,0,1,0,3},
                            {2,1,3,0,0,2},
                            {2,1,1,0,2,3},
                            {2,0,3,2,1,1},
                            {2,3,4,3,4,0}
                        }; canvas.limit = 11; break;
            }
        }
    }
    
    /**
     * Releases the strip image and forces a redraw; the next paint of any filled cell or animation
     * passes this null image to Graphics.drawImage, so a level image must be loaded first.
     */
    public final void clearSprite()
    {
        sprite = null;
        canvas.tick++;
        canvas.repaint();
    }
    
    /**
     * Draws every cell, then the splashes, spreads and pulses, and advances each of them by one
     * step; board state and the animation lists change only here, so the caller must paint once
     * per frame for play to progress.
     */
    public final void paint(Graphics g)
    {
        // Shifts the origin to the board corner; cells sit 33 pixels apart, of which 20 are drawn.
        g.translate(27, 108);
        int frm;
        for(int i = 0; i < grid.length; i++)
        {
            for(int j = 0; j < grid[i].length; j++)
            {
                // Clipping to the 20x20 cell means drawing the whole strip shows exactly one
                // frame.
                g.setClip(j*33, i*33, 20, 20);
                // Levels map to frame pairs 10/11, 7/8, 4/5 and 1/2, alternating on frame parity;
                // value 0 draws nothing.
                switch(grid[i][j])
                {
                    case 1: frm = 10 + (frame%2);
                            // The strip is shifted left by frm*20 so frame frm lands in the clip;
                            // for a level 2 cell at column 1 on an odd frame, frm is 8 and the
                            // strip starts at 33-160 = -127.
                            g.drawImage(sprite, j*33-(frm*20), i*33,
                                    Graphics.TOP|Graphics.LEFT);
                            break;
                    case 2: frm = 7 + (frame%2);
                            g.drawImage(sprite, j*33-(frm*20), i*33,
                                    Graphics.TOP|Graphics.LEFT);
                            break;
                    case 3: frm = 4 + (frame%2);
                            g.drawImage(sprite, j*33-(frm*20), i*33,
                                    Graphics.TOP|Graphics.LEFT);
                            break;
                    case 4: frm = 1 + (frame%2);
                            g.drawImage(sprite, j*33-(frm*20), i*33,
                                    Graphics.TOP|Graphics.LEFT);
                            break;
                }
                
            }
        }

        // Paint animations
        paintSplashes(g);
        // Splashes, spreads, then pulses, so later ones draw on top. Pulses that spreads add here
        // are drawn in this same call, while spreads and splashes that a burst queues in
        // paintPulses first appear on the next paint.
        paintSpreads(g);
        paintPulses(g);

        // Undo the translation and open the clip to the full 240-pixel width for whatever the
        // canvas draws next.
        g.translate(-27, -108);
        g.setClip(0, 0, 240, canvas.clipHeight);
        
        // Wrapping at 4 keeps the counter small while parity still alternates every call.
        frame++;
        if(frame == 4)
            frame = 0;
    }
    
    // Add pulse if the tile is filled
    private void addPulseIfFilled(int x, int y)
    {
        // Only a filled cell gets a pulse here, so a droplet arriving at a cell that has just
        // emptied does nothing.
        if(grid[y][x] == 0)
            return;
        
        int []newpulse = new int[4];
        newpulse[0] = x;
        newpulse[1] = y;
        newpulse[2] = 2;
        newpulse[3] = grid[y][x];
        
        pulses.addElement(newpulse);
    }

    /**
     * Unlike addPulseIfFilled, an empty cell gets value 5, and its pulse later fills the cell to
     * level 1. x and y must be 0 to 5 or the grid access throws.
     */
    public final void addPulse(int x, int y)
    {
        int []newpulse = new int[4];
        newpulse[0] = x;
        newpulse[1] = y;
        newpulse[2] = 2;
        newpulse[3] = grid[y][x];
        
        if(newpulse[3]==0)
            newpulse[3] = 5;
        
        pulses.addElement(newpulse);
    }
    
    // Paint pulse  
    private void paintPulses(Graphics g)
    {
        int []pulse;
        // Entries may be removed while iterating; the index is adjusted below so none is skipped
        // on normal removal.
        for(int i = 0; i < pulses.size(); i++)
        {
            pulse = (int[])pulses.elementAt(i);
            g.setClip(pulse[0]*33, pulse[1]*33, 20, 20);
            if(pulse[3]==5)
            {
                // Empty-cell pulses show frames 11, 10, then 9 as the countdown drops from 2 to 0.
                g.drawImage(sprite, pulse[0]*33-((9+pulse[2])*20), pulse[1]*33,
                        Graphics.TOP|Graphics.LEFT);
            }
            else
            {
                // Frame is 12 - value*3 + countdown: a level 2 pulse shows frames 8, 7, 6; a level
                // 4 pulse shows 2, 1, 0.
                g.drawImage(sprite, pulse[0]*33-((12-(pulse[3]*3)+pulse[2])*20),
                    pulse[1]*33, Graphics.TOP|Graphics.LEFT);
            }
            
            // Each pulse is drawn three times, at countdown 2, 1 and 0, and resolves when it goes
            // below 0.
            pulse[2] --;
            if(pulse[2] < 0)
            {
                // The cell is raised if it is still filled, or if this pulse was queued on an
                // empty cell; a pulse whose cell emptied meanwhile is just discarded.
                if(grid[pulse[1]][pulse[0]] != 0 || pulse[3]==5)
                {
                    grid[pulse[1]][pulse[0]] ++;
                    // A level 4 cell goes to 5 here, resets to 0 and bursts, queueing four
                    // droplets or edge splashes from it.
                    if(grid[pulse[1]][pulse[0]] > 4)
                    {
                        grid[pulse[1]][pulse[0]] = 0;
                        queueSpreads(pulse[0],pulse[1]);
                    }
                    // Post-decrement removes this entry and steps back so the element that slides
                    // into slot i is visited next.
                    pulses.removeElementAt(i--);
                }
                else
                {
                    // Here the loop ends instead, so pulses after this one are neither drawn nor
                    // advanced in this call.
                    pulses.removeElementAt(i);
                    break;
                }
            }
        }
    }
    
    // Queue the spreads
    private void queueSpreads(int x, int y)
    {
        // For each of the four directions, a neighbouring cell inside the 6x6 board gets a
        // travelling spread from the burst cell; at the board edge a splash plays on the burst
        // cell instead. A corner cell at (0,0) thus yields two spreads and two splashes.
        if(y>0)
        {
            int []spr = new int[4];
            spr[0] = x;
            spr[1] = y;
            spr[2] = 0;
            spr[3] = 0;
            spreads.addElement(spr);
        }
        else
        {
            int []spr = new int[4];
            spr[0] = x;
            spr[1] = y;
            spr[2] = 0;
            spr[3] = 0;
            splashes.addElement(spr);
        }
        
        if(x>0)
        {
            int []spr = new int[4];
            spr[0] = x;
            spr[1] = y;
            spr[2] = 1;
            spr[3] = 0;
            spreads.addElement(spr);
        }
        else
        {
            int []spr = new int[4];
            spr[0] = x;
            spr[1] = y;
            spr[2] = 1;
            spr[3] = 0;
            splashes.addElement(spr);
        }
        
        if(y<5)
        {
            int []spr = new int[4];
            spr[0] = x;
            spr[1] = y;
            spr[2] = 2;
            spr[3] = 0;
            spreads.addElement(spr);
        }
        else
        {
            int []spr = new int[4];
            spr[0] = x;
            spr[1] = y;
            spr[2] = 2;
            spr[3] = 0;
            splashes.addElement(spr);
        }
        
        if(x < 5)
        {
            int []spr = new int[4];
            spr[0] = x;
            spr[1] = y;
            spr[2] = 3;
            spr[3] = 0;
            spreads.addElement(spr);
        }
        else
        {
            int []spr = new int[4];
            spr[0] = x;
            spr[1] = y;
            spr[2] = 3;
            spr[3] = 0;
            splashes.addElement(spr);
        }
    }
    
    // Paint Spreads
    private void paintSpreads(Graphics g)
    {
        int []spread;
        // A spread is tested at its current cell before drawing, so the burst cell itself, now 0,
        // passes on the first step.
        for(int i = 0; i < spreads.size(); i++)
        {
            spread = (int[])spreads.elementAt(i);
            
            // The droplet has reached a filled cell: that cell gets a pulse and the spread ends
            // without drawing or advancing.
            if(grid[spread[1]][spread[0]]!=0)
            {
                addPulseIfFilled(spread[0], spread[1]);
                spreads.removeElementAt(i);
                continue;
            }
            switch(spread[2])
            {
                // Even steps draw 16 pixels past the cell (33/2 in integer division), odd steps a
                // full 33, giving two half-cell moves per cell.
                case 0:
                    // Paint
                    g.setClip((spread[0]*33),
                            (spread[1]*33-(((spread[3]%2)+1)*33)/2),
                            20, 20);
                    // Vertical droplets use strip frame 13, shifted by 13*20 pixels.
                    g.drawImage(sprite, (spread[0]*33)-(13*20),
                            (spread[1]*33-(((spread[3]%2)+1)*33)/2),
                            Graphics.TOP|Graphics.LEFT);
                    // Only after the full-cell draw does the position change, so the next paint
                    // tests the new cell.
                    if(spread[3]%2==1)
                    {
                        spread[1]--;
                        // Leaving the board drops the spread; arriving at an empty cell on the
                        // edge row turns it into a splash there.
                        if(spread[1] < 0)
                            spreads.removeElementAt(i);
                        else if(spread[1]==0 && grid[spread[1]][spread[0]]==0)
                        {
                            addSplash(spread[0],spread[1],spread[2]);
                            spreads.removeElementAt(i);
                        }
                    }
                    break;
                // Horizontal droplets use frame 12; the strip and clip shift left together by the
                // same half or full cell.
                case 1:
                    // Paint Left from here
                    g.setClip((spread[0]*33-(((spread[3]%2)+1)*33)/2),
                            spread[1]*33, 20, 20);
                    g.drawImage(sprite, (spread[0]*33)-(12*20) -
                            ((((spread[3]%2)+1)*33)/2),
                            (spread[1]*33), Graphics.TOP|Graphics.LEFT);
                    if(spread[3]%2==1)
                    {
                        spread[0]--;
                        if(spread[0] < 0)
                            spreads.removeElementAt(i);
                        else if(spread[0]==0 && grid[spread[1]][spread[0]]==0)
                        {
                            addSplash(spread[0],spread[1],spread[2]);
                            spreads.removeElementAt(i);
                        }
                    }
                    break;
                // Same pattern as upward travel, moving down, with row 5 as the edge.
                case 2:
                    // Paint below
                    g.setClip((spread[0]*33),
                            (spread[1]*33+(((spread[3]%2)+1)*33)/2), 
                            20, 20);
                    g.drawImage(sprite, (spread[0]*33)-(13*20),
                            (spread[1]*33+(((spread[3]%2)+1)*33)/2),
                            Graphics.TOP|Graphics.LEFT);
                    if(spread[3]%2==1)
                    {
                        spread[1]++;
                        if(spread[1] > 5)
                            spreads.removeElementAt(i);
                        else if(spread[1]==5 && grid[spread[1]][spread[0]]==0)
                        {
                            addSplash(spread[0],spread[1],spread[2]);
                            spreads.removeElementAt(i);
                        }
                    }
                   break;
               // Same pattern as leftward travel, moving right, with column 5 as the edge.
               case 3:
                    // Paint right
                    g.setClip((spread[0]*33+(((spread[3]%2)+1)*33)/2),
                            spread[1]*33, 20, 20);
                    g.drawImage(sprite, (spread[0]*33)-(12*20) +
                            ((((spread[3]%2)+1)*33)/2), spread[1]*33, Graphics.TOP|Graphics.LEFT);
                    if(spread[3]%2==1)
                    {
                        spread[0]++;
                        if(spread[0] > 5)
                            spreads.removeElementAt(i);
                        else if(spread[0]==5 && grid[spread[1]][spread[0]]==0)
                        {
                            addSplash(spread[0],spread[1],spread[2]);
                            spreads.removeElementAt(i);
                        }
                    }
                    break;
            }
            // Counts half-cell steps; its parity picks between the 16-pixel and 33-pixel offsets.
            spread[3] ++;
        }
    }
    
    // Add Splash
    private void addSplash(int x, int y, int direction)
    {
        // Splashes start at step 0 and live for two paints.
        int []splash = new int[4];
        splash[0] = x;
        splash[1] = y;
        splash[2] = direction;
        splash[3] = 0;
        splashes.addElement(splash);
    }
    
    // Paint Splash
    private void paintSplashes(Graphics g)
    {
        int []splash;
        // Removed entries step the index back so the next one still plays this frame.
        for(int i = 0; i < splashes.size(); i++)
        {
            splash = (int[])splashes.elementAt(i);
            g.setClip(splash[0]*33, splash[1]*33, 20, 20);
            switch(splash[2])
            {
                case 0:
                    // Upward splashes show frames 14 then 16.
                    g.drawImage(sprite, (splash[0]*33)-((14+(splash[3]*2))*20),
                            splash[1]*33, Graphics.TOP|Graphics.LEFT);
                    break;
                case 1:
                    // Leftward splashes show frames 15 then 17.
                    g.drawImage(sprite, (splash[0]*33)-((15+(splash[3]*2))*20),
                            splash[1]*33, Graphics.TOP|Graphics.LEFT);
                    break;
                case 2:
                    // Mirror plus a 180-degree turn flips vertically, so a downward splash reuses
                    // the upward frames 14 and 16.
                    g.drawRegion(sprite, (14+(splash[3]*2))*20, 0, 20,
                            20, Sprite.TRANS_MIRROR_ROT180, splash[0]*33,
                            splash[1]*33, Graphics.TOP|Graphics.LEFT);
                    break;
                case 3:
                    // A plain mirror flips horizontally, so a rightward splash reuses the leftward
                    // frames 15 and 17.
                    g.drawRegion(sprite, (15+(splash[3]*2))*20, 0, 20,
                            20, Sprite.TRANS_MIRROR, splash[0]*33,
                            splash[1]*33, Graphics.TOP|Graphics.LEFT);
                    break;
            }
            splash[3] ++;
            // After its second paint the splash is removed.
            if(splash[3] == 2)
                splashes.removeElementAt(i--);
        }
    }
    
    // Set settled state
    public final void updateState()
    {
        // Counts filled cells into remaining, then marks the canvas settled only when the pulse,
        // spread and splash lists are all empty, so a board still chaining reports unsettled even
        // when its count is unchanged.
        remaining = 0;
        for(int i = 0; i < grid.length; i++)
        {
            for(int j = 0; j < grid[i].length; j++)
            {
                if(grid[i][j] != 0)
                {
                    remaining ++;
                }
            }
        }
        
        // settled only means every pulse, spread and splash has finished. How many cells are still
        // filled is kept in remaining.
        if(pulses.size() <= 0 && spreads.size() <= 0 && splashes.size() <= 0)
            canvas.settled = true;
        else
            canvas.settled = false;
        
    } 
}
