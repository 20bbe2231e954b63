/*
 * Runs the play screen of a rhythm game in three note modes picked by gameMode: 30 sends notes up
 * three lanes to a judge line at gameH, 32 scrolls a beat grid past a sweeping marker, and 35
 * moves notes along straight paths into a centre point. Init applies a state requested through
 * gameStateNew (41 play, 12 pause menu) and sets up per-mode geometry and note storage. Running
 * then advances one tick from wall-clock time elapsed since currentTime, spawning notes from
 * noteData or node, moving them and timing out misses, and paint draws the same state. Key and
 * pointer entry points route by state and mode into the OnKey… handlers, which judge a press by
 * its distance from the target and update score, combo, energy and the held-note pair
 * lianJi/tempNod that Running and the release handlers later settle. setPauseTime must run on
 * resume so that the stored start times skip the pause.
 */
package com.solnebex.bubblebeat;

import com.evradex.mad.MADGraphics;
import com.evradex.mad.MADResource;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps per-game state in instance fields and the current and requested screen state in statics;
 * the public input, tick and paint methods each switch on gameState.
 */
public final class Game {
  /**
   * gameState is the state being run, and Init copies gameStateNew into it once setup is done; -1
   * matches no request, so whatever is asked next is set up again.
   */
  protected static int gameState;
  protected static int gameStateNew;
  /**
   * True while a hold note is held; tempNod then indexes that note in note (modes 30 and 35) or
   * the beat in node (mode 32).
   */
  public static boolean lianJi;
  /**
   * Set by a metronome press and cleared on release; paintGameUI uses it to pick the right or left
   * half of uiImg[7].
   */
  private static boolean moveState;
  /**
   * Set when the pause menu is first set up, so pauseTime keeps the earliest pause start; Init of
   * state 41 clears it, and while set Running skips play.
   */
  private static boolean bPause = false;
  /**
   * Milliseconds per beat for each track, indexed by frameWork.musicInd; every mode takes its beat
   * as elapsed / JTime, so 250 gives four beats a second.
   */
  private static int[] JTime =
    {
      250,
      234,
      125,
      250,
      200,
      166,
      200,
      300,
      250,
      250
    };
  /**
   * Length in ms of the double-score phase; Running drains energy from 100 to 0 across it.
   */
  private static int doubleTime = 15000;
  /**
   * Maps a stage lane 0, 1, 2 to the offset added to its hit effect action, swapping lanes 0 and
   * 1.
   */
  private static byte[] bombAct =
    {
      1,
      0,
      2
    };
  /**
   * Last beat the spawn code in Running handled; a note is looked up only when the computed beat
   * differs from it.
   */
  private int noteIndex;
  private int laneSpread;
  /**
   * Action and face passed to PaintGirl; actions 3 and 4 also draw the overlay from uiImg[length −
   * 4].
   */
  private byte actID;
  private int barCount;
  /**
   * Which of the five bar variants in uiImg[4] the first visible concert column uses.
   */
  private byte per_Ind;
  private int bar_X;
  public Image[] bgImg;
  private int cellHeight;
  private int comboNum;
  private int coorInd;
  /**
   * Counts play ticks while unpaused and wraps to 0 past 65534; it drives animation frames and the
   * intro images.
   */
  private int counter;
  private long currentTime;
  private int cellWidth;
  private boolean doubleScore;
  private int menuRowHeight;
  /**
   * How far the concert grid scrolled this tick; paintEffect passes it on to active effects.
   */
  private int eff_X;
  /**
   * Gauge from 0 to 100; at 100 a key starts double score, during which Running sets it to the
   * share of time left.
   */
  private int energy;
  private byte faceID;
  private int gameH;
  public byte gameMode;
  private boolean gameOver;
  public int gameScore;
  private boolean gameStart;
  private boolean girlAct;
  /**
   * Ticks since addGirlAct began the current act; Running counts it to 50 and then ends the act.
   */
  private int girlActCount;
  private int girlCombo;
  private int girlX;
  public int goodNum;
  /**
   * Counts ticks in every state and is zeroed when Init changes state; the pause menu uses its
   * values 1 to 4 to stage a restart.
   */
  private int iClock;
  private int iJudgeX;
  private int iJudgeY;
  /**
   * True only on the tick when the metronome beat changes to an even number; paint then draws note
   * heads from their second column.
   */
  private boolean jiePai;
  public int level;
  /**
   * Lane of the held stage note, so only releasing that lane's key ends the hold.
   */
  private byte lianType;
  private int lineHeight;
  public int maxComboNum;
  private int menuLength;
  private int menuY;
  private int metronomeBoardButton1X;
  private int metronomeBoardButton2X;
  private int metronomeBoardButton3X;
  private int metronomeBoardButton4X;
  private int metronomeBoardButtonY;
  public int missNum;
  private int moveNum;
  private int moveTime;
  private int moveTime1;
  private int noteHeight;
  /**
   * Concert beat grid, one entry per beat: [0] sprite column, [1] type (0 empty, under 5 tap, 5 or
   * more hold), [2] hold length in beats, [3] state (0 pending, 1 done, 2 held, 3 good, 4
   * perfect), [4] paints left to show a judged sprite.
   */
  public byte[][] node;
  private int nodeInd;
  /**
   * Live notes of modes 30 and 35, with null slots free. Each int[8] holds [0] lane 0–2, [1] its
   * noteData byte, [2] and [3] start x and y, [4] and [5] current x and y, [6] hold length, and
   * [7] set to 1 once a hold is grabbed.
   */
  private int[][] note;
  public byte[] noteData;
  private int noteHit;
  public Image[] noteImg;
  /**
   * Spawn time of each note slot, the zero point of that note's elapsed time.
   */
  private long[] noteTime;
  public int noteTotal;
  private int noteWidth;
  /**
   * Time the pause began; setPauseTime turns it into the pause length.
   */
  public long pauseTime;
  private int per_D;
  public int perfectNum;
  private int pointY;
  private int rowDistance;
  private int rowWidth;
  private boolean restartGame;
  /**
   * Ticks of shake left after a miss or an empty press; Running and the stage paint both count it
   * down.
   */
  private byte shackCount;
  /**
   * Pressed stage lane plus one, or 0 for none; paint draws that lane's marker in its pressed
   * frame.
   */
  private byte shackType;
  private int showTimeBoardButton1X;
  private int showTimeBoardButton2X;
  private int showTimeBoardButton3X;
  private int showTimeBoardButtonY;
  /**
   * Time double score began, or 0 while it is off.
   */
  private long starTime;
  private String strJudge;
  private String stringGameLevel;
  private String stringGameUI2;
  private String stringGood;
  private String stringMiss;
  private String stringPerfect;
  private String stringWaiting;
  private int tempNod;
  private long tempTime;
  private int scrollX;
  public Image[] uiImg;
  /**
   * Set to 0 by the concert paint; paint tests it before drawing effects.
   */
  private int effectMove = -100;
  /**
   * Points by result. Stage and metronome: perfect [2] 100, good [1] 50. Concert: perfect [1] 50,
   * good [0] 20. A held stage note gives [3] 5 each tick, and a press that finds nothing costs
   * half of [0], which is 10.
   */
  private int[] subScore =
    {
      20,
      50,
      100,
      5
    };
  /**
   * y where the energy bar was last drawn, -1 before any; pointerPressed tests touches on the
   * full-gauge icon against it.
   */
  private int energyY = -1;
  /**
   * x the metronome notes converge on, W/3; draw calls add circleCenter_X (W/6), which puts it at
   * W/2 on screen.
   */
  private int laneToCenter = 0;
  public int org_Y = 0;
  /**
   * x offset added when drawing metronome notes and in addEffectDisplay; W/6, set to 60 by stage
   * setup.
   */
  private int circleCenter_X = 0;
  /**
   * The metronome path length laneSpread is radius + 40 = 158, so each start point lies 158 px
   * from the centre.
   */
  private int radius = 118;
  private int tickNb = 0;
  /**
   * Maps a stage lane to its sprite row in noteImg[0] and its column in uiImg[10].
   */
  private byte[] noteList =
    {
      1,
      0,
      2
    };
  private int[] errorTime =
    {
    3800,3900,3800,3800,3950,3900,3950,3800
    };
  private FrameWork frameWork;
  private Random rnd;

  /**
   * Fixes the metronome centre from the canvas size and requests state 41, so the first Init
   * starts play. For a 240 × 320 canvas: laneToCenter 80, org_Y 106 + 29 = 135, circleCenter_X 40.
   */
  public Game(FrameWork f)
  {
    this.frameWork = f;
    laneToCenter = (FrameWork.canvas.getWidth() / 3);
    org_Y = (FrameWork.canvas.getHeight() / 3 + 29);
    circleCenter_X = (FrameWork.canvas.getWidth() / 6);
    rnd = new Random();
    gameState = -1;
    gameStateNew = 41;
  }

  /**
   * Judges only the node for the current beat coorInd, by how far the moving marker pointY is from
   * that beat's row; keys 53 and -5 act, and any screen touch arrives as -5.
   */
  private void OnKeyPressedConcert(int code)
  {
    switch (code)
    {
    case 53:
    case -5:
      // A press counts only if the current beat holds an unjudged node; any other press, including
      // a second one on a beat already judged, resets the combo and costs 10 points.
      if ((coorInd > 0) && (coorInd < node.length) && (node[coorInd][1] != 0) && (node[coorInd][3] == 0))
      {
        // With row top R = coorInd % 16 × lineHeight and p = pointY − gameH, perfect needs R − 5 <
        // p < R + 11 − lineHeight/2 and good R − 8 < p < R + 14 − lineHeight/2. With lineHeight 14
        // that is p from R − 4 to R + 3 for perfect and R − 7 to R + 6 for good; outside both,
        // nothing happens.
        if ((pointY + 8 - gameH > coorInd % 16 * lineHeight + 3) && (pointY + lineHeight / 2 - gameH < coorInd % 16 * lineHeight + 11))
        {
          // Taps are scored now; a hold goes to state 2 instead, and Running or
          // OnKeyReleasedConcert scores it.
          if (node[coorInd][1] < 5)
          {
            perfectNum += 1;
            addComboNum();
            setScore(subScore[1]);
            // State 4 selects the perfect sprite row, and 12 keeps it for 12 paints before paint
            // sets state 1 and hides it.
            node[coorInd][3] = 4;
            node[coorInd][4] = 12;
            addEffectDisplay(Constant.GAME3_TYPE_KEY[0], 87, bar_X + per_D + rowWidth / 2, coorInd % 16 * lineHeight + lineHeight / 2 + gameH);
          }
          else
          {
            lianJi = true;
            tempNod = coorInd;
            node[coorInd][3] = 2;
          }
        }
        else if ((pointY + 8 - gameH > coorInd % 16 * lineHeight) && (pointY + lineHeight / 2 - gameH < coorInd % 16 * lineHeight + 14))
        {
          if (node[coorInd][1] < 5)
          {
            goodNum += 1;
            addComboNum();
            setScore(subScore[0]);
            node[coorInd][3] = 3;
            node[coorInd][4] = 12;
            addEffectDisplay(Constant.GAME3_TYPE_KEY[0], 88, bar_X + per_D + rowWidth / 2, coorInd % 16 * lineHeight + lineHeight / 2 + gameH);
          }
          else
          {
            lianJi = true;
            tempNod = coorInd;
            node[coorInd][3] = 2;
          }
        }
      }
      else
      {
        comboNum = 0;
        setScore(-(subScore[0] >> 1));
      }
      break;
    }
  }

  /**
   * Moves the 1-based selection with wraparound and acts on it. Input counts only once barCount,
   * which Running raises by one per tick up to 2, has reached 2, and each move zeroes it, so the
   * selection moves at most once every two ticks.
   */
  private void OnKeyPressedGameMenu(int code)
  {
    if (barCount >= 2) {
      switch (code)
      {
      case -1:
      case 50:
        // Up from 1 wraps to menuLength; down from menuLength wraps to 1.
        if (FrameWork.bySelectMenu > 1) {
          FrameWork.bySelectMenu = (byte)(FrameWork.bySelectMenu - 1);
        } else {
          FrameWork.bySelectMenu = ((byte)menuLength);
        }
        barCount = 0;
        break;
      case -2:
      case 56:
        if (FrameWork.bySelectMenu < menuLength) {
          FrameWork.bySelectMenu = (byte)(FrameWork.bySelectMenu + 1);
        } else {
          FrameWork.bySelectMenu = 1;
        }
        barCount = 0;
        break;
      case -6:
      case -5:
      case 53:
        switch (FrameWork.bySelectMenu)
        {
        // restartGame makes Running reload over iClock 1 to 4 and makes paint show the waiting
        // text; zeroing iClock here makes that sequence start on the next tick.
        case 1:
          restartGame = true;
          iClock = 0;
          break;
        case 2:
          // Setting gameState to -1 makes the next requested state go through Init again.
          gameState = -1;
          FrameWork.resetFrameState(2);
          break;
        case 3:
          gameState = -1;
          FrameWork.resetFrameState(4);
          break;
        case 4:
          gameState = -1;
          FrameWork.bGameRunning = false;
          FrameWork.resetFrameState(-4);
          frameWork.resetSoundMenu();
          break;
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Keys 50, 52 and 54 are lanes 0, 1 and 2. The first note of that lane within 16 px of the
   * centre is judged by squared distance; when none is, shackCount stays 5 and the centre sprite
   * shakes.
   */
  private void OnKeyPressedMetronome(int code)
  {
    switch (code)
    {
    case 50:
    case 52:
    case 54:
    {
      int shake = 5;
      for (int i = 0; i < note.length; i++)
      {
        if (note[i] != null)
        {
          int x = note[i][4] - laneToCenter;
          int y = note[i][5] - org_Y;
          int judgeD = x * x + y * y;
          // Subtraction binds tighter than the shift, so 54 gives (54 − 50) >> 1 = 2. Squared
          // distance under 36 (closer than 6 px) is perfect, under 100 (10 px) good, and under 256
          // (16 px) a miss that only resets the combo; farther notes are skipped.
          if ((code - 50 >> 1) == note[i][0])
          {
            if (judgeD < 36)
            {
              perfectNum += 1;
              setScore(subScore[2]);
              // Only taps get a judge effect; holds get the grab effect further down.
              if (note[i][1] < 5) {
                addEffectDisplay(Constant.GAME6_TYPE_KEY[0], note[i][0] + 16, laneToCenter, org_Y);
                addEffectDisplay(Constant.GAME6_TYPE_KEY[2], 100, laneToCenter, org_Y);
              }
              addComboNum();
              addEnergy(5);
            }
            else if (judgeD < 100) {
              goodNum += 1;
              setScore(subScore[1]);
              if (note[i][1] < 5) {
                addEffectDisplay(Constant.GAME6_TYPE_KEY[0], note[i][0] + 16 + 4, laneToCenter, org_Y);
              }
              addComboNum();
              addEnergy(2);
            }
            else if (judgeD < 256) {
              if (note[i][1] < 5) {
                addEffectDisplay(Constant.GAME6_TYPE_KEY[0], note[i][0] + 16 + 8, laneToCenter, org_Y);
              }
              comboNum = 0;
            }
            // Any of the three bands ends the search: a tap is removed or a hold is grabbed, and
            // the shake is cleared.
            if (judgeD < 256) {
              if (note[i][1] < 5)
              {
                note[i] = null;
              } else {
                // Grabbing a hold sets note[7] = 1, which hides its head and keeps it alive.
                // tempTime is the start used to time the release. A hold already held is settled
                // first, as if its key were released.
                if (lianJi)
                  OnKeyReleasedMetronome(code);
                lianJi = true;
                tempNod = i;
                note[i][7] = 1;
                addEffectDisplay(Constant.GAME6_TYPE_KEY[1], 92, laneToCenter, org_Y);
                tempTime = System.currentTimeMillis();
              }
              shake = 0;
              break;
            }
          }
        }
      }
      shackCount = (byte)shake;
      moveState = true;
      break;
    }
    }
  }

  /**
   * Keys 52, 53 and 54 are lanes 0, 1 and 2. Each note in the lane is judged by d = note y −
   * gameH, which is positive while the note is still below the line: perfect for −2…7, good for
   * −5…−3 and 8…14, miss for −11…−6 and 15…19.
   */
  private void OnKeyPressedStage(int code)
  {
    switch (code)
    {
    case 52:
    case 53:
    case 54:
    {
      int key = code - 52;
      int i = 0;
      for (; i < note.length; i++)
        if ((note[i] != null) && (note[i][0] == key))
        {
          // Notes rise 240 px in 4000 ms, 0.06 px per ms, so d = 7 is about 117 ms early. A hold
          // in these bands is not scored here; cancelLianji or Running scores it.
          if ((note[i][5] - gameH > -3) && (note[i][5] - gameH < 8))
          {
            if (note[i][1] < 5)
            {
              perfectNum += 1;
              noteHit += 1;
              setScore(subScore[2]);
              addEffectDisplay(Constant.GAME1_TYPE_KEY[0], 16 + bombAct[note[i][0]], note[i][2], gameH);
              addEffectDisplay(Constant.GAME1_TYPE_KEY[2], 100, note[i][2], gameH);
              addEnergy(5);
              addComboNum();
            }
          }
          else if ((note[i][5] - gameH > -6) && (note[i][5] - gameH < 15))
          {
            if (note[i][1] < 5)
            {
              goodNum += 1;
              noteHit += 1;
              setScore(subScore[1]);
              addEffectDisplay(Constant.GAME1_TYPE_KEY[0], 20 + bombAct[note[i][0]], note[i][2], gameH);
              addEnergy(2);
              addComboNum();
            }
          }
          else if ((note[i][5] - gameH > -12) && (note[i][5] - gameH < 20))
          {
            // A miss in −11…−6 counts it but leaves the note in place, and the loop goes on to
            // later notes in the lane.
            missNum += 1;
            comboNum = 0;
            if (note[i][1] < 5) {
              addEffectDisplay(Constant.GAME1_TYPE_KEY[0], 24 + bombAct[note[i][0]], note[i][2], gameH);
            }
          }
          // The band −5…19 takes in both hit bands and the early miss band; a tap in it is
          // consumed and a hold grabbed.
          if ((note[i][5] - gameH > -6) && (note[i][5] - gameH < 20))
          {
            if (note[i][1] < 5)
            {
              note[i] = null;
            } else {
              lianType = ((byte)key);
              // A new grab first settles the hold already held: its grab effect slot is stopped
              // and cancelLianji scores it by the time it was held.
              if (lianJi)
              {
                if (nodeInd >= 0)
                {
                  frameWork.effect[nodeInd].state = 0;
                }
                cancelLianji();
              }
              lianJi = true;
              tempNod = i;
              note[i][7] = 1;
              addEffectDisplay(Constant.GAME1_TYPE_KEY[1], 92, note[i][2], gameH);
              tempTime = System.currentTimeMillis();
            }
            shackCount = 0;
            break;
          }
        }
      // no note was in reach of the pressed lane
      if (i >= note.length) {
        // The 10-point penalty is floored at 0 by setScore in this mode.
        comboNum = 0;
        setScore(-(subScore[0] >> 1));
        shackCount = 5;
      }
      // Set on every press of 52 to 54, hit or not, so the lane marker shows pressed until
      // release.
      shackType = ((byte)(code - 52 + 1));

      break;
    }
    }
  }

  /**
   * Ends a concert hold on any nonzero release. It is perfect when the beat has reached the hold's
   * last beat, coorInd − tempNod ≥ length − 1, one beat before Running completes it. A 4-beat hold
   * at beat 20 released at beat 23 is perfect; released at 22 it is a miss.
   */
  private void OnKeyReleasedConcert(int code)
  {
    if ((code != 0) && (lianJi)) {
      lianJi = false;
      node[tempNod][3] = 1;
      if (coorInd - tempNod >= node[tempNod][2] - 1)
      {
        perfectNum += 1;
        addComboNum();
        setScore(subScore[2]);
      }
      else
      {
        comboNum = 0;
        missNum += 1;
      }
      tempNod = 0;
    }
  }

  /**
   * Ends a metronome hold. It is perfect if held longer than length × JTime × 2 − 100 ms, 100 ms
   * short of Running's completion. For length 2 at JTime 250 that is over 900 ms.
   */
  private void OnKeyReleasedMetronome(int code)
  {
    switch (code)
    {
    case 50:
    case 52:
    case 54:
      moveState = false;
      if (lianJi)
      {
        if (System.currentTimeMillis() - tempTime > note[tempNod][6] * JTime[frameWork.musicInd] * 2 - 100)
        {
          perfectNum += 1;
          addComboNum();
          addEnergy(10);
        }
        else
        {
          comboNum = 0;
          shackCount = 4;
        }
        note[tempNod] = null;
        tempNod = 0;
        lianJi = false;
      }
      break;
    }
  }

  /**
   * Clears the pressed marker; only the lane that grabbed the current hold ends it.
   */
  private void OnKeyReleasedStage(int code)
  {
    switch (code)
    {
    case 52:
    case 53:
    case 54:
      shackType = 0;
      // lianType is 0 when no hold was grabbed, but cancelLianji does nothing unless lianJi is
      // set.
      if (lianType == (byte)(code - 52))
      {
        cancelLianji();
        lianType = 0;
      }
      break;
    }
  }

  /**
   * Selects the menu row under a touch inside the bar column; a touch outside it leaves the
   * selection unchanged.
   */
  private void OnPointerPressedGameMenu(int x, int y)
  {
    if ((x > (FrameWork.canvas.getWidth() - frameWork.barImg.getWidth()) / 2) && (x < (FrameWork.canvas.getWidth() + frameWork.barImg.getWidth()) / 2) && (y > menuY + menuRowHeight / 4) && (y < menuY + menuRowHeight / 4 + menuLength * menuRowHeight))
    {
      // Rows are menuRowHeight high starting at menuY + menuRowHeight/4, and the selection is
      // 1-based. With menuY 100 and menuRowHeight 40, y = 150 gives (150 − 110)/40 + 1 = 2.
      FrameWork.bySelectMenu = ((byte)((y - (menuY + menuRowHeight / 4)) / menuRowHeight + 1));
    }
  }

  /**
   * Draws the girl act while girlAct is set. girlX goes from 0 to 70 over counts 0–7, holds at 70,
   * then drops back over counts 43–50, and the draw x is the centred position plus 70 − girlX, so
   * the figure slides in from 70 px right and back out.
   */
  private void PaintGirlAct(Graphics g)
  {
    if (girlAct)
    {
        frameWork.PaintGirl(g, FrameWork.canvas.getWidth() / 2 - frameWork.getGirl().getWidth() / 2 + 70 - girlX, FrameWork.canvas.getHeight() - frameWork.getGirl().getHeight(), faceID, actID);
      if (girlActCount <= 7)
      {
        girlX = (girlActCount * 10);
      }
      else if (girlActCount > 42)
      {
        girlX = ((50 - girlActCount) * 10);
      }
      else if ((actID == 3) || (actID == 4))
      {
        // During acts 3 and 4 an overlay from uiImg[length − 4] is drawn: its top half while
        // girlCombo is at most 50, its bottom half above that.
        MADGraphics.drawImage(g, uiImg[(uiImg.length - 4)], 0, girlCombo <= 50 ? 0 : (uiImg[(uiImg.length - 4)].getHeight() / 2), uiImg[(uiImg.length - 4)].getWidth(), uiImg[(uiImg.length - 4)].getHeight() / 2, 0, FrameWork.canvas.getWidth() / 2 - frameWork.getGirl().getWidth() * 2 / 3, FrameWork.canvas.getHeight() - frameWork.getGirl().getHeight() * 2 / 3, 17);
      }
    }
  }

  /**
   * Raises the combo and maxComboNum. Each multiple of 10 starts a girl act: act 3 at 10, and act
   * 4 at 20, 30 and on, since a multiple of 10 minus 10 is always even and the second test passes.
   */
  private void addComboNum()
  {
    comboNum += 1;
    if (comboNum > maxComboNum)
    {
      maxComboNum = comboNum;
    }
    if (comboNum % 10 == 0)
    {
      if (comboNum == 10)
      {
        addGirlAct(3, 1);
      }
      else if ((comboNum - 10) % 2 * 10 == 0)
      {
        addGirlAct(4, 1);
      }
      girlCombo = comboNum;
    }
  }

  /**
   * Starts the first idle effect slot with this type and action at (circleCenter_X + x, y); when
   * no slot is idle nothing is shown. nodeInd remembers one slot so a later call can stop it.
   */
  private void addEffectDisplay(byte type, int action, int x, int y)
  {
    for (int i = 0; i < frameWork.effect.length; i++)
    {
      if (frameWork.effect[i].state == 0)
      {
        // Types 7 to 22 and 24 stop the slot held in nodeInd and take its place.
        if (((type >= 7) && (type <= 22)) || (type == 24))
        {
          frameWork.effect[nodeInd].state = 0;
          nodeInd = i;
        }
        // Action 92 is the hold-grab effect; its slot goes into nodeInd so OnKeyPressedStage can
        // stop it when another hold is grabbed.
        if (action == 92)
        {
          nodeInd = i;
        }
        frameWork.effect[i].reset(type, action, circleCenter_X + x, y);
        // For concert judge effects the text that paintEffect shows is chosen by action 87, 88 or
        // 89 and read from resources on first use; its position is stored without the
        // circleCenter_X offset.
        if (type == Constant.GAME3_TYPE_KEY[0])
        {
          if (action == 87)
          {
            if (stringPerfect == null) {
              stringPerfect = MADResource.getString(Resources.PERFECT);
            }
            strJudge = stringPerfect;
          }
          else if (action == 88)
          {
            if (stringGood == null) {
              stringGood = MADResource.getString(Resources.GOOD);
            }
            strJudge = stringGood;
          }
          else if (action == 89)
          {
            if (stringMiss == null) {
              stringMiss = MADResource.getString(Resources.MISS);
            }
            strJudge = stringMiss;
          }
          iJudgeX = x;
          iJudgeY = y;
        }
        return;
      }
    }
  }

  /**
   * Adds energy only with a combo of at least 2 and outside double score. The check is made before
   * the add, so the gauge can pass 100: 98 + 5 gives 103, and the next call clamps it to 100.
   */
  private void addEnergy(int factor)
  {
    if ((comboNum >= 2) && (!doubleScore)) {
      if (energy < 100)
      {
        energy += factor;
        // Act 2 starts on the add that reaches 100.
        if (energy >= 100)
        {
          addGirlAct(2, 0);
        }
      }
      else
      {
        energy = 100;
      }
    }
  }

  /**
   * Starts an act from its first tick; a new act replaces one still running.
   */
  private void addGirlAct(int act, int face)
  {
    girlX = 0;
    girlAct = true;
    girlActCount = 0;
    actID = ((byte)act);
    faceID = ((byte)face);
  }

  /**
   * Settles a stage hold ended by a release or a new grab: perfect if held longer than length ×
   * JTime − 300 ms, else a miss with shake. For length 4 at JTime 250 that is over 700 ms. The
   * note slot is freed and nodeInd set to -1.
   */
  private void cancelLianji()
  {
    if (lianJi)
    {
      if (System.currentTimeMillis() - tempTime > note[tempNod][6] * JTime[frameWork.musicInd] - 300)
      {
        perfectNum += 1;
        noteHit += 1;
        addComboNum();
        addEnergy(10);
      }
      else
      {
        comboNum = 0;
        shackCount = 5;
        missNum += 1;
      }
      note[tempNod] = null;

      tempNod = 0;
      lianJi = false;
      nodeInd = -1;
    }
  }

  /**
   * Stops play and asks FrameWork for frame state 42.
   */
  private void gameFinished()
  {
    FrameWork.bGameRunning = false;
    FrameWork.resetFrameState(42);
  }

  /**
   * Start x for a metronome note from area 0 (centre line), 1 (left) or 2 (right). Type 1 jitters
   * it: area 0 by −19…19, as Java's % keeps the sign, and areas 1 and 2 inward by 0…9. Any other
   * type returns the exact point; an unknown area gives 0.
   */
  private int getNoteX(int areaNo, int noteType)
  {
    int x = 0;
    if (noteType == 1)
    {
      if (areaNo == 0) {
        x = laneToCenter + rnd.nextInt() % 20;
      }
      else if (areaNo == 1) {
        x = laneToCenter - laneSpread + Math.abs(rnd.nextInt() % 10);
      }
      else if (areaNo == 2) {
        x = laneToCenter + laneSpread - Math.abs(rnd.nextInt() % 10);
      }
      return x;
    }
    if (areaNo == 0) {
      return laneToCenter;
    }
    if (areaNo == 1) {
      return laneToCenter - laneSpread;
    }
    if (areaNo == 2) {
      return laneToCenter + laneSpread;
    }
    return x;
  }

  /**
   * Updates and draws each active effect. In concert mode each effect gets this tick's scroll
   * negated, and the judge text is drawn in red at its stored point until that effect ends.
   */
  private void paintEffect(Graphics g)
  {
    for (int i = 0; i < frameWork.effect.length; i++) {
      if (frameWork.effect[i].state != 0)
      {
        if (gameMode == 32)
        {
          frameWork.effect[i].setXY(-eff_X, 0);
        }
        frameWork.effect[i].update();
        frameWork.effect[i].paint(g, 0, 0);
        if ((gameMode == 32) && (frameWork.effect[i].action >= 87) && (frameWork.effect[i].action <= 89))
        {
          if (frameWork.effect[i].state == 0) {
            strJudge = null;
          } else if (strJudge != null)
          {
            SpriteLibrary.SpriteData.drawString(g, strJudge, iJudgeX, iJudgeY, 17, 16711680);
          }
        }
      }
    }
  }

  /**
   * Draws the touch buttons that pointerPressed tests: three for stage, using noteImg rows 1, 0
   * and 2 to match noteList, and four for metronome, rows 0 to 3.
   */
  private void paintGameBoard(Graphics g)
  {
    switch (gameMode) {
    case 30:
      MADGraphics.drawImage(g, noteImg[0], 0, noteHeight, noteWidth, noteHeight, 0, showTimeBoardButton1X, showTimeBoardButtonY, 3);
      MADGraphics.drawImage(g, noteImg[0], 0, 0, noteWidth, noteHeight, 0, showTimeBoardButton2X, showTimeBoardButtonY, 3);
      MADGraphics.drawImage(g, noteImg[0], 0, noteHeight * 2, noteWidth, noteHeight, 0, showTimeBoardButton3X, showTimeBoardButtonY, 3);
      break;
    case 35:
      MADGraphics.drawImage(g, noteImg[0], 0, 0, noteWidth, noteHeight, 0, metronomeBoardButton1X, metronomeBoardButtonY, 3);
      MADGraphics.drawImage(g, noteImg[0], 0, noteHeight, noteWidth, noteHeight, 0, metronomeBoardButton2X, metronomeBoardButtonY, 3);
      MADGraphics.drawImage(g, noteImg[0], 0, noteHeight * 2, noteWidth, noteHeight, 0, metronomeBoardButton3X, metronomeBoardButtonY, 3);
      MADGraphics.drawImage(g, noteImg[0], 0, noteHeight * 3, noteWidth, noteHeight, 0, metronomeBoardButton4X, metronomeBoardButtonY, 3);
    }
  }

  /**
   * Draws the empty gauge (lower half of uiImg[5]) centred, then its upper half cut to the energy,
   * 11 px wide at 0 and 149 px at 100. y is kept for touch tests.
   */
  private void paintGameEnergy(Graphics g, int y)
  {
    energyY = y;
    MADGraphics.drawImage(g, uiImg[5], 0, uiImg[5].getHeight() / 2, uiImg[5].getWidth(), uiImg[5].getHeight() / 2, 0, FrameWork.canvas.getWidth() / 2, y, 17);
    int width = energy * 138 / 100 + 11;
    MADGraphics.drawImage(g, uiImg[5], 0, 0, width, uiImg[5].getHeight() / 2, 0, FrameWork.canvas.getWidth() / 2 - uiImg[5].getWidth() / 2, y, 20);
    // During double score the bar flashes white, on for three ticks and off for three.
    if ((doubleScore) && (iClock / 3 % 2 == 0))
    {
      g.setColor(16777215);
      g.fillRect(FrameWork.canvas.getWidth() / 2 - uiImg[5].getWidth() / 2 + 11, y + 3, uiImg[5].getWidth() - 22, uiImg[5].getHeight() / 2 - 6);
    }
    // The full-gauge icon bobs by counter % 3 except during the first 15 ticks of act 2.
    if (energy >= 100) {
      if ((actID != 2) || (girlActCount >= 15))
      {
        MADGraphics.drawImage(g, uiImg[3], 0, 0, uiImg[3].getWidth(), uiImg[3].getHeight(), 0, FrameWork.canvas.getWidth() / 2, y - counter % 3, 17);
      }
      else
      {
        MADGraphics.drawImage(g, uiImg[3], 0, 0, uiImg[3].getWidth(), uiImg[3].getHeight(), 0, FrameWork.canvas.getWidth() / 2, y, 17);
      }
    }
  }

  /**
   * Draws level and score, then the combo label and count while there is a combo; digits come from
   * a 10-digit strip in numImg[0], and drawNum gets an x three digit widths right of the label's
   * right edge.
   */
  private void paintGameUI(Graphics g)
  {
    switch (gameMode) {
    case 30:
      paintSameUi(g);
      if (comboNum > 0)
      {
		g.drawImage(uiImg[1], FrameWork.canvas.getWidth() / 2, FrameWork.canvas.getHeight() / 2, 17);
        Image imgC = frameWork.numImg[0];
        int numX = (FrameWork.canvas.getWidth() + uiImg[1].getWidth()) / 2;

        FrameWork.drawNum(g, imgC, numX + imgC.getWidth() * 3 / 10, FrameWork.canvas.getHeight() / 2 - (imgC.getHeight() - uiImg[1].getHeight()) / 2, imgC.getWidth() / 10, imgC.getHeight(), comboNum);
      }
      break;
    case 32:
      paintSameUi(g);
      if (comboNum > 0)
      {
        // Concert mode puts the combo in the middle of the top sixth of the screen.
        int numY = FrameWork.canvas.getHeight() / 6 / 2;
		g.drawImage(uiImg[1], FrameWork.canvas.getWidth() / 2, numY, 17);
        Image imgC = frameWork.numImg[0];
        int numX = (FrameWork.canvas.getWidth() + uiImg[1].getWidth()) / 2;
        FrameWork.drawNum(g, imgC, numX + imgC.getWidth() * 3 / 10, numY - (imgC.getHeight() - uiImg[1].getHeight()) / 2, imgC.getWidth() / 10, imgC.getHeight(), comboNum);
      }
      break;
    case 35:
      paintSameUi(g);
      int tx = 0; int ty = 0;
      // The centre sprite shakes by −2…2 px while shackCount is set, and the gauge sits at two
      // thirds of the height.
      if (shackCount > 0)
      {
        tx = rnd.nextInt() % 3;
        ty = rnd.nextInt() % 3;
      }
      MADGraphics.drawImage(g, uiImg[7], moveState ? uiImg[7].getWidth() / 2 : 0, 0, uiImg[7].getWidth() / 2, uiImg[7].getHeight(), 0, FrameWork.canvas.getWidth() / 2 + tx, org_Y + ty, 3);
      if (comboNum > 0)
      {
		g.drawImage(uiImg[1], FrameWork.canvas.getWidth() / 2, FrameWork.canvas.getHeight() / 2, 17);
        Image imgC = frameWork.numImg[0];
        int numX = (FrameWork.canvas.getWidth() + uiImg[1].getWidth()) / 2;
        FrameWork.drawNum(g, imgC, numX + imgC.getWidth() * 3 / 10, FrameWork.canvas.getHeight() / 2 - (imgC.getHeight() - uiImg[1].getHeight()) / 2, imgC.getWidth() / 10, imgC.getHeight(), comboNum);
      }
      paintGameEnergy(g, FrameWork.canvas.getHeight() * 2 / 3);
      break;
    case 31:
    case 33:
    case 34:
    }
  }

  /**
   * Level name at top left and "label score" right-aligned at top right, both in blue; each string
   * is read from resources once and kept.
   */
  private void paintSameUi(Graphics g) {
    String strLevel = String.valueOf(gameScore);
    if (stringGameLevel == null) {
      stringGameLevel = MADResource.getString(Resources.GAME_LEVEL_1 + level);
    }
    if (stringGameUI2 == null) {
      stringGameUI2 = MADResource.getString(Resources.GAME_UI_2);
    }
    SpriteLibrary.SpriteData.drawString(g, stringGameLevel, 4, 0, 20, 255);
    SpriteLibrary.SpriteData.drawString(g, stringGameUI2 + " " + strLevel, FrameWork.canvas.getWidth() - 4, 0, 24, 255);
  }

  /**
   * Records a state request that the next Init applies.
   */
  public static void resetGameState(int state) {
    gameStateNew = state;
  }

  /**
   * Doubles positive points during double score. Stage and concert scores are kept at 0 or above,
   * metronome scores are not floored, and other modes drop the points.
   */
  private void setScore(int points)
  {
    if ((points > 0) && (doubleScore))
    {
      points += points;
    }
    switch (gameMode)
    {
    case 30:
      gameScore += points;
      if (gameScore < 0) {
        gameScore = 0;
      }
      break;
    case 31:
    case 33:
    case 34:
    default:
      break;
    case 32:
      gameScore += points;
      if (gameScore < 0) {
        gameScore = 0;
      }
      break;
    case 35:
      gameScore += points;
    }
  }

  /**
   * Drops the images and the sprite library, then asks for garbage collection.
   */
  public final void Close()
  {
    bgImg = null;
    moveState = false;
    noteImg = null;
    uiImg = null;
    if (frameWork.spriteLib != null)
    {
      frameWork.spriteLib.Close();
      frameWork.spriteLib = null;
    }
    System.gc();
  }

  /**
   * Does nothing unless a new state was requested. Pause (12) keeps the pause start, closes the
   * music and builds the four-entry pause menu; play (41) clears the counts and sets up geometry
   * and note storage for gameMode.
   */
  public final void Init()
  {
    if (gameStateNew != gameState)
    {
      tickNb = 0;
      iClock = 0;
      switch (gameStateNew) {
      case 12:
        // bPause keeps pauseTime at the first pause start while the game stays paused.
        if (!bPause)
        {
          pauseTime = System.currentTimeMillis();
          bPause = true;
        }
        if (stringWaiting == null) {
          stringWaiting = MADResource.getString(Resources.WAITING);
        }
        // Sound is stopped only when it is on, but the player is always closed and dropped, so a
        // restart opens the music again (Running, iClock 3).
        if (FrameWork.music != null)
        {
          if (frameWork.bySoundLevel > 0) {
            FrameWork.music.soundStop();
          }
          FrameWork.music.close();
          FrameWork.music = null;
        }
        restartGame = false;
        FrameWork.bySelectMenu = 1;
        // menuY uses frameWork.menu's length before the array is replaced below; with 4 entries
        // and a bar 40 px high it is H/2 − 7 × 40 / 4 = H/2 − 70.
        menuY = (FrameWork.canvas.getHeight() / 2 - (frameWork.menu.length * 2 - 1) * frameWork.barImg.getHeight() / 4);
        menuRowHeight = frameWork.barImg.getHeight();
        frameWork.menu = new String[4];
        for (int i = 0; i < 4; i++) {
          frameWork.menu[i] = MADResource.getString(Resources.PAUSE_MENU_1 + i); }
        menuLength = frameWork.menu.length;
        frameWork.stopEffect();
        // Two title animations sit just outside each end of the bar, moved 10 px inward; Running
        // keeps them on the selected row.
        frameWork.addTitleEffect(Constant.TITLE_KEY[0], 106, FrameWork.canvas.getWidth() / 2 - frameWork.barImg.getWidth() / 2 - frameWork.animatedImg.getWidth() / 2 - -10, menuY);
        frameWork.addTitleEffect(Constant.TITLE_KEY[0], 107, FrameWork.canvas.getWidth() / 2 + frameWork.barImg.getWidth() / 2 + frameWork.animatedImg.getWidth() / 2 - 10, menuY);


        break;
      case 41:
        counter = 0;
        // The mode is copied from FrameWork when play starts, and paint and keyPressed dispatch on
        // this copy.
        gameMode = frameWork.gameMode;
        bPause = false;
        jiePai = false;

        energy = 0;
        doubleScore = false;
        starTime = 0L;

        gameScore = 0;
        // Each game reads its own difficulty label in paintSameUi.
        stringGameLevel = null;

        noteIndex = 0;

        nodeInd = 0;
        girlAct = false;
        // Clears the first eight effect slots.
        for (int i = 0; i < 8; i++)
          frameWork.effect[i].state = 0;
        gameStart = true;
        noteHit = 0;
        // noteTotal is not reset in concert mode.
        if (gameMode != 32) {
          noteTotal = 0;
        }
        doubleScore = false;
        goodNum = 0;
        perfectNum = 0;
        missNum = 0;
        comboNum = 0;
        maxComboNum = 0;

        gameOver = false;

        switch (gameMode)
        {
        case 31:
        case 33:
          break;
        case 30:
          // Stage: lane markers are three frames across uiImg[7], notes two columns by four rows
          // of noteImg[0], and the three buttons sit at the bottom 2 × noteWidth apart.
          cellWidth = (uiImg[7].getWidth() / 3);
          cellHeight = (uiImg[7].getHeight());

          noteWidth = (noteImg[0].getWidth() / 2);
          noteHeight = (noteImg[0].getHeight() / 4);

          showTimeBoardButtonY = (FrameWork.canvas.getHeight() - noteHeight);
          showTimeBoardButton1X = (FrameWork.canvas.getWidth() / 2 - noteWidth * 2);
          showTimeBoardButton2X = (FrameWork.canvas.getWidth() / 2);
          showTimeBoardButton3X = (FrameWork.canvas.getWidth() / 2 + noteWidth * 2);

          // Notes start laneSpread (240) px below the judge line gameH (60) and cover that
          // distance in moveTime (4000) ms.
          laneSpread = 240;
          gameH = 60;
          circleCenter_X = 60;
          moveTime = 4000;


          moveTime1 = errorTime[frameWork.musicInd];
          // Beats per trip, 4000 / 250 = 16 at JTime 250; Running uses it for the hold timeout.
          moveNum = moveTime / JTime[frameWork.musicInd];

          // 18 note slots; a note due while all are full is not spawned.
          note = new int[18][];
          noteTime = new long[18];
          currentTime = System.currentTimeMillis();
          shackType = 0;
          nodeInd = -1;
          lianJi = false;
          break;
        case 32:
          // Concert: uiImg[4] holds five bar variants, each rowDistance high, and one beat is
          // lineHeight, a twentieth of the image. gameH centres four rows: the top is at H/2 minus
          // two fifths of the image height.
          rowDistance = (uiImg[4].getHeight() / 5);
          rowWidth = (uiImg[4].getWidth());
          lineHeight = (uiImg[4].getHeight() / 20);

          noteWidth = (noteImg[0].getWidth() / 4);
          noteHeight = (noteImg[0].getHeight() / 5);

          gameH = (FrameWork.canvas.getHeight() / 2 - uiImg[4].getHeight() * 2 / 5);

          pointY = gameH;
          bar_X = 18;
          // Column pitch: a column plus 36 px.
          per_D = (rowWidth + 36);

          circleCenter_X = (FrameWork.canvas.getWidth() / 6);
          per_Ind = 0;
          scrollX = 0;
          lianJi = false;
          tempNod = 0;


          // A column holds 16 beats, so the grid scrolls one pitch in 16 × JTime ms.
          moveTime = (JTime[frameWork.musicInd] * 16);
          currentTime = System.currentTimeMillis();
          break;
        case 35:
          // Metronome: paths are 158 px long and take 3000 ms; 15 note slots, and four buttons 52
          // px apart around the centre.
          laneSpread = (radius + 40);
          moveTime = 3000;

          noteWidth = (26);
          noteHeight = (26);
          noteIndex = 0;
          shackCount = 0;
          lianJi = false;
          note = new int[15][];
          noteTime = new long[note.length];
          currentTime = System.currentTimeMillis();
          metronomeBoardButtonY = (FrameWork.canvas.getHeight() - noteHeight);
          metronomeBoardButton1X = (FrameWork.canvas.getWidth() / 2 - noteWidth * 3);
          metronomeBoardButton2X = (FrameWork.canvas.getWidth() / 2 - noteWidth);
          metronomeBoardButton3X = (FrameWork.canvas.getWidth() / 2 + noteWidth);
          metronomeBoardButton4X = (FrameWork.canvas.getWidth() / 2 + noteWidth * 3);
          break;
        case 34:
        }
      }

      // Applied last, so the new state runs only after its setup.
      gameState = gameStateNew;
    }
  }

  /**
   * One tick. iClock always counts; the play branch runs only unpaused and derives positions from
   * time elapsed since currentTime.
   */
  public final void Running()
  {
    iClock += 1;
    if (iClock > 65534) {
      iClock = 0;
    }
    switch (gameState) {
    case 41:
      if (!bPause) {
        counter += 1;
        if (counter > 65534) {
          counter = 0;
        }
        // While double score lasts, energy shows the time left: at 7500 ms it is 100 − 7500 × 100
        // / 15000 = 50, and at 15000 ms the phase ends.
        if (starTime != 0L)
        {
          if (System.currentTimeMillis() - starTime > doubleTime)
          {
            starTime = 0L;
            doubleScore = false;
          }
          else
          {
            energy = (100 - (int)(System.currentTimeMillis() - starTime) * 100 / doubleTime);
          }
        }

        // Acts last 50 ticks.
        if (girlAct)
        {
          if (girlActCount < 50) {
            girlActCount += 1;
          }
          else
          {
            girlAct = false;
          }
        }
        switch (gameMode) {
        case 32:
        {
          // Everything in this mode comes from elapsed time te. coorInd is the current beat, scrollX
          // the scroll in px, and eff_X this frame's scroll delta. nodeInd here holds the column
          // index, 16 beats per column.
          long te = System.currentTimeMillis() - currentTime;
          coorInd = (int)(te / JTime[frameWork.musicInd]);
          eff_X = scrollX;
          // With per_D 100 and JTime 250 (moveTime 4000), te 6000 gives coorInd 24, scrollX 150,
          // nodeInd 1 and bar_X 18 − 50 = −32.
          scrollX = (int)(per_D * te / moveTime);
          eff_X = (scrollX - eff_X);
          nodeInd = Math.abs(scrollX / per_D);
          per_Ind = (byte)(nodeInd % 5);
          bar_X = 18 - scrollX % per_D;
          // The marker sweeps 224 px down each column, 14 px per beat, starting lineHeight/2 above
          // gameH.
          pointY = (gameH - lineHeight / 2 + (int)(te % moveTime * 224L / moveTime));
          // A beat that passed with its node still pending is a miss; a held node is in state 2
          // and skips this.
          if ((coorInd > 0) && (coorInd < node.length) && (node[(coorInd - 1)][1] != 0) && (node[(coorInd - 1)][3] == 0))
          {
            missNum += 1;
            comboNum = 0;
            node[(coorInd - 1)][3] = 1;
            addEffectDisplay(Constant.GAME3_TYPE_KEY[0], 89, bar_X + per_D + rowWidth / 2, (coorInd - 1) % 16 * lineHeight + lineHeight / 2 + gameH);
          }

          // A held concert note earns 10 points each tick and completes as perfect once its length
          // in beats has passed since the grab.
          if (lianJi)
          {
            setScore(subScore[0] >> 1);
            if (coorInd - tempNod >= node[tempNod][2])
            {
              perfectNum += 1;
              addComboNum();

              lianJi = false;
              node[tempNod][3] = 1;
              tempNod = 0;
            }

          }

          // Play ends 16 beats after the last node.
          if (coorInd > node.length + 16)
          {
            gameFinished();
          }
          break;
        }
        case 35:
        {
          // Looks moveTime ahead: with JTime 250 the beat is 12 at the start, so the note for beat
          // N spawns at N × 250 − 3000 ms and reaches the centre at N × 250 ms.
          int beat = (int)(System.currentTimeMillis() - currentTime + moveTime) / JTime[frameWork.musicInd];
          if (shackCount > 0)
          {
            shackCount = (byte)(shackCount - 1);
          }
          // A held metronome note completes as perfect after length × JTime × 2 ms.
          if (lianJi)
          {
            if (System.currentTimeMillis() - tempTime > note[tempNod][6] * JTime[frameWork.musicInd] * 2)
            {
              perfectNum += 1;
              lianJi = false;
              note[tempNod] = null;
              tempNod = 0;
              addComboNum();
              addEnergy(5);
            }
          }
          jiePai = false;
          if (noteIndex < noteData.length)
          {
            if (noteIndex != beat)
            {
              noteIndex = beat;
              if (noteIndex % 2 == 0) {
                jiePai = true;
              }
              // Difficulty filter: byte % 4 must be at most level + 1. At level 0 the bytes 1, 4
              // and 5 pass and 2 and 6 are skipped.
              if ((noteData[(noteIndex % noteData.length)] != 0) && (noteData[(noteIndex % noteData.length)] % 4 <= level + 1))
              {
                noteTotal += 1;
                int length = 0;
                // A hold note is a run of equal bytes of 5 or more. The bytes after the first are
                // zeroed so they don't spawn again, and length becomes the run length. A run of 4
                // gives length = 4, and in this mode note[6] = length / 2 = 2. The search wraps
                // modulo noteData.length.
                if (noteData[(noteIndex % noteData.length)] >= 5)
                {
                  for (int i1 = 1; noteData[((noteIndex + i1) % noteData.length)] == noteData[(noteIndex % noteData.length)]; i1++)
                  {
                    noteData[((noteIndex + i1) % noteData.length)] = 0;
                    length = i1 + 1;
                  }
                }
                byte b = noteData[(noteIndex % noteData.length)];
                int i2 = 0;
                while (i2 < note.length)
                {
                  if (note[i2] == null)
                  {
                    note[i2] = new int[8];
                    // Lane and start area are drawn at random, each 0 to 2; taps get jittered
                    // start points and holds the exact ones.
                    note[i2][0] = Math.abs(rnd.nextInt() % 3);
                    note[i2][1] = b;
                    if (b < 5) {
                      note[i2][2] = getNoteX(Math.abs(rnd.nextInt() % 3), 1);
                    } else {
                      note[i2][2] = getNoteX(Math.abs(rnd.nextInt() % 3), 2);
                      note[i2][6] = (length / 2);
                      note[i2][7] = 0;
                    }
                    // start height on the circle: approximate integer square root of the remaining distance
                    int dx = note[i2][2] - laneToCenter;
                    // Start height so the point lies laneSpread from the centre: root ≈
                    // √(laneSpread² − dx²), searched in 100–199 when square > 10000, else 0–99. dx
                    // 0 gives 24964 = 158², so the note starts 158 px above the centre; dx −158
                    // gives 0, level with it.
                    int square = laneSpread * laneSpread - dx * dx;
                    int upper = square > 10000 ? 200 : 100;
                    int root = 0;
                    for (int r = upper - 100; r < upper; r++)
                    {
                      if (r * r >= square)
                      {
                        // Picks the nearer integer: for dx 19, square 24603 lies between 156² =
                        // 24336 and 157² = 24649 and is nearer 157, so root is 157.
                        root = r * r == square ? r
                            : square - (r - 1) * (r - 1) < r * r - square ? r - 1
                            : r;
                        break;
                      }
                    }
                    note[i2][3] = org_Y - root;
                    noteTime[i2] = System.currentTimeMillis();
                    break;
                  }
                  i2++;
                }
              }
            }
          }
          else
          {
            // After the data runs out, noteIndex keeps following the beat so the end can be found;
            // play ends 25 beats after the data.
            if (noteIndex != beat) {
              noteIndex = beat;
            }
            if (noteIndex > noteData.length + 25)
            {
              gameFinished();

              break;
            }
          }
          // Each note moves in a line from its start to the centre, arriving at moveTime. Taps
          // stop there and miss 100 ms later; holds miss then only if not grabbed, and grabbed
          // holds keep moving past the centre until settled.
          for (int i2 = 0; i2 < note.length; i2++) {
            if (note[i2] != null)
            {
              int elapsed = (int)(System.currentTimeMillis() - noteTime[i2]);
              int addX = laneToCenter - note[i2][2];
              int addY = org_Y - note[i2][3];

              note[i2][4] = (note[i2][2] + addX * elapsed / moveTime);
              note[i2][5] = (note[i2][3] + addY * elapsed / moveTime);
              if (note[i2][1] < 5)
              {
                if (elapsed > moveTime)
                {
                  note[i2][4] = laneToCenter;
                  note[i2][5] = org_Y;
                }
                if (elapsed > moveTime + 100)
                {
                  missNum += 1;
                  addEffectDisplay(Constant.GAME6_TYPE_KEY[0], note[i2][0] + 16 + 8, laneToCenter, org_Y);
                  comboNum = 0;
                  note[i2] = null;
                }
              }
              else if (note[i2][7] == 0)
              {
                if (elapsed > moveTime + 100)
                {
                  missNum += 1;
                  addEffectDisplay(Constant.GAME6_TYPE_KEY[0], note[i2][0] + 16 + 8, laneToCenter, org_Y);
                  comboNum = 0;
                  note[i2] = null;
                }
              }
            }
          }
          break;
        }
        case 30:
        {
          // The stage beat looks errorTime ahead.
          int beat = (int)(System.currentTimeMillis() - currentTime + moveTime1) / JTime[frameWork.musicInd];
          if (shackCount > 0) {
            shackCount = (byte)(shackCount - 1);
          }
          // A held stage note earns 5 points each tick and completes as perfect after length ×
          // JTime ms.
          if (lianJi)
          {
            setScore(subScore[3]);
            if (System.currentTimeMillis() - tempTime > note[tempNod][6] * JTime[frameWork.musicInd])
            {
              lianJi = false;
              note[tempNod] = null;
              tempNod = 0;
              perfectNum += 1;
              noteHit += 1;
              addComboNum();
              addEnergy(10);
            }
          }
          if (noteIndex < noteData.length)
          {
            if (noteIndex != beat)
            {
              noteIndex = beat;
              // Same difficulty filter and hold-run scan as the metronome, but here note[6] keeps
              // the whole run length.
              if ((noteData[(noteIndex % noteData.length)] != 0) && (noteData[(noteIndex % noteData.length)] % 4 <= level + 1))
              {
                noteTotal += 1;
                int length = 0;
                if (noteData[(noteIndex % noteData.length)] >= 5)
                {
                  for (int c1 = 1; noteData[((noteIndex + c1) % noteData.length)] == noteData[(noteIndex % noteData.length)]; c1++)
                  {
                    noteData[((noteIndex + c1) % noteData.length)] = 0;
                    length = c1 + 1;
                  }
                }
                byte b = noteData[(noteIndex % noteData.length)];
                int c;
                // Takes the first free slot; the fields are filled only if one was found.
                for (c = 0; c < note.length; c++)
                {
                  if (note[c] == null)
                  {
                    note[c] = new int[8];
                    break;
                  }
                }
                // Lane x is lane × 33 + 10 + cellWidth / 2. The note starts laneSpread px below
                // the judge line gameH. With every slot taken the note is not spawned.
                if (c < note.length)
                {
                  note[c][0] = Math.abs(rnd.nextInt() % 3);
                  note[c][1] = b;
                  note[c][2] = note[c][0] * 33 + 10 + cellWidth / 2;
                  note[c][3] = gameH + laneSpread;
                  if (b >= 5)
                  {
                    note[c][6] = length;
                    note[c][7] = 0;
                  }
                  noteTime[c] = System.currentTimeMillis();
                }
              }
            }
          }
          else
          {
            if (noteIndex != beat) {
              noteIndex = beat;
            }
            if (noteIndex > noteData.length + 30)
            {
              gameFinished();
              break;
            }
          }
          // Note y falls from its start by laneSpread over moveTime; a tap misses once it is above
          // y −13.
          for (int c = 0; c < note.length; c++)
          {
            if (note[c] != null)
            {
              int elapsed = (int)(System.currentTimeMillis() - noteTime[c]);
              note[c][5] = note[c][3] - elapsed * laneSpread / moveTime;
              if (note[c][1] < 5)
              {
                if (note[c][5] < -13)
                {
                  note[c] = null;
                  missNum += 1;
                  comboNum = 0;
                }
              }
              else if (note[c][5] < -laneSpread * note[c][6] / moveNum)
              {
                // A hold misses once its head is laneSpread × length / moveNum above y 0, about
                // its tail length: 240 × 4 / 16 = 60 for a 4-beat hold at JTime 250.
                note[c] = null;
                missNum += 1;
                comboNum = 0;
              }
            }
          }
          break;
        }
        }
      }
      break;
    case 12:
      frameWork.bySoundState = 1;
      // Raises the input gate that OnKeyPressedGameMenu checks.
      if (barCount < 2) {
        barCount += 1;
      }
      // Restart takes one step per tick: 1 reloads and decodes note data, 2 builds concert nodes,
      // 3 opens the track's music, and 4 requests play and loads sound, after which the next Init
      // starts a fresh game.
      if (restartGame)
      {
        if (iClock == 4)
        {
          frameWork.bySoundState = 2;
          frameWork.soundLoopCount = 1;
          gameStateNew = 41;
          frameWork.loadGameSound();
        }
        else if (iClock == 1)
        {
          noteData = FrameWork.writeData(frameWork.loadText(1));
        }
        else if (iClock == 2)
        {
          if (gameMode == 32)
            FrameWork.setConcertNode();
        }
        else if (iClock == 3)
        {
          FrameWork.music = new GameData(Resources.M0 + frameWork.musicInd);
          FrameWork.music.soundLevel(frameWork.bySoundLevel);
        }
      }
      // Keeps the two title animations beside the selected row.
      frameWork.setTitleEffect(0, FrameWork.canvas.getWidth() / 2 - frameWork.barImg.getWidth() / 2 - frameWork.animatedImg.getWidth() / 2 - -10, menuY + (FrameWork.bySelectMenu - 1) * menuRowHeight);
      frameWork.setTitleEffect(1, FrameWork.canvas.getWidth() / 2 + frameWork.barImg.getWidth() / 2 + frameWork.animatedImg.getWidth() / 2 - 10, menuY + (FrameWork.bySelectMenu - 1) * menuRowHeight);

      break;
    case 11:
    case 13:
    case 14:
    }
  }

  /**
   * In play, passes the key to the mode's handler and then checks the global keys; in the pause
   * menu, passes it to the menu.
   */
  public final void keyPressed(int code)
  {
    switch (gameState)
    {
    case 41:
      switch (gameMode) {
      case 30:
        OnKeyPressedStage(code);
        break;
      case 32:
        OnKeyPressedConcert(code);

        break;
      case 35:
        OnKeyPressedMetronome(code);
      }
      // With a full gauge, codes 48, 53, -5 and -6 start double score; 53 and -5 may already have
      // been judged as a hit.
      if (((code == 48) || (code == -6) || (code == 53) || (code == -5)) && (energy >= 100)) {
        starTime = System.currentTimeMillis();
        doubleScore = true;
      }
      // -6 and -9 request the pause menu, so one -6 press can both start double score and pause.
      if ((code == -6) || (code == -9)) {
        gameStateNew = 12;
      }

      break;
    case 12:
      OnKeyPressedGameMenu(code);
    }
  }

  /**
   * In play, passes releases to the mode's handler; any nonzero release clears moveState.
   */
  public final void keyReleased(int code)
  {
    switch (gameState)
    {
    case 41:
      switch (frameWork.gameMode) {
      case 30:
        OnKeyReleasedStage(code);
        break;
      case 32:
        OnKeyReleasedConcert(code);
        break;
      case 35:
        OnKeyReleasedMetronome(code);
      }if (code != 0) {
        moveState = false;
      }break;
    }
  }

  /**
   * Draws the play screen for gameMode, then effects and intro images, or the pause menu.
   */
  public final void paint(Graphics g)
  {
    switch (gameState)
    {
    case 41:
      // Counts paints in play; zeroed when Init changes state.
      tickNb += 1;

      switch (gameMode)
      {
      case 31:
        break;
      case 35:
        g.drawImage(bgImg[0], 0, 0, 0);
        paintGameUI(g);
        for (int a = 0; a < note.length; a++)
          if (note[a] != null)
          {
            if (note[a][1] >= 5)
            {
              // Metronome tail: laneSpread × length × 2 / beats per trip, in 24 px tiles. Length 2
              // at JTime 250 gives 158 × 4 / 12 = 52 px in 3 tiles.
              int tailLength = laneSpread * note[a][6] * 2 / (moveTime / JTime[frameWork.musicInd]);
              int tileCount = tailLength % 24 == 0 ? tailLength / 24 : tailLength / 24 + 1;
              // Holds start at one of the three exact points, so one branch matches: from above
              // the tail trails upward, from the left leftward, from the right rightward, each cut
              // off at the centre.
              if (note[a][2] == laneToCenter)
              {
                for (int c = 0; c < tileCount; c++)
                  if (note[a][5] - tailLength + c * 24 < org_Y)
                  {
                    int h1 = 24;
                    if ((c + 1) * 24 >= tailLength)
                      h1 = tailLength % 24;
                    // A tile reaching org_Y is shortened to end there.
                    int h2 = org_Y - (note[a][5] - tailLength + c * 24);
                    h1 = note[a][5] - tailLength + c * 24 + h1 >= org_Y ? h2 : h1;
                    MADGraphics.drawImage(g, uiImg[9], note[a][0] * 18, 0, 18, h1, 0, circleCenter_X + note[a][2] - 9, note[a][5] - tailLength + c * 24, 20);
                  }
              }
              else if (note[a][2] == laneToCenter - laneSpread)
              {
                for (int c = 0; c < tileCount; c++)
                  if (note[a][4] - tailLength + c * 24 < laneToCenter)
                  {
                    int h1 = 24;
                    if ((c + 1) * 24 >= tailLength)
                      h1 = tailLength % 24;
                    int h2 = laneToCenter - (note[a][4] - tailLength + c * 24);
                    h1 = note[a][4] - tailLength + c * 24 + h1 >= laneToCenter ? h2 : h1;
                    MADGraphics.drawImage(g, uiImg[8], 0, note[a][0] * 18, h1, 18, 0, circleCenter_X + note[a][4] - tailLength + c * 24, note[a][3] - 9, 20);
                  }
              }
              else if (note[a][2] == laneToCenter + laneSpread)
              {
                for (int c = 0; c < tileCount; c++)
                {
                  int h1 = 24;
                  if ((c + 1) * 24 >= tailLength)
                    h1 = tailLength % 24;
                  // Only the part right of laneToCenter is drawn; a tile crossing it is drawn from
                  // there with width x1, where h2 is the screen x and h3 the source x.
                  if (note[a][4] + c * 24 + h1 > laneToCenter)
                  {
                    int h2 = circleCenter_X + laneToCenter;
                    int x1 = note[a][4] + c * 24 + h1 - laneToCenter;
                    if (note[a][4] + c * 24 > laneToCenter)
                    {
                      h2 = circleCenter_X + note[a][4] + c * 24;
                    }
                    else
                    {
                      h1 = x1;
                    }
                    int h3 = circleCenter_X + note[a][4] + c * 24 - h2;
                    MADGraphics.drawImage(g, uiImg[8], h3, note[a][0] * 18, h1, 18, 0, h2, note[a][3] - 9, 20);
                  }
                }
              }
            }
            // A grabbed hold's head is hidden; while lianJi is set the held head is drawn at the
            // centre instead.
            if (note[a][7] == 0)
            {
              MADGraphics.drawImage(g, noteImg[0], jiePai ? noteWidth : 0, noteHeight * note[a][0], noteWidth, noteHeight, 0, circleCenter_X + note[a][4] - noteWidth / 2, note[a][5] - noteHeight / 2, 20);
            }
          }
        if (lianJi)
          MADGraphics.drawImage(g, noteImg[0], noteWidth, noteHeight * note[tempNod][0], noteWidth, noteHeight, 0, circleCenter_X + laneToCenter - noteWidth / 2, org_Y - noteHeight / 2, 20);
        PaintGirlAct(g);
        paintGameBoard(g);
        break;
      case 30:
      {
        // Stage: base frames of the lane markers first, then notes, then the markers' top frames.
        g.drawImage(bgImg[0], 0, 0, 0);
        for (int a = 0; a < 3; a++)
        {
          MADGraphics.drawImage(g, uiImg[(a + 7)], 0, 0, cellWidth, cellHeight, 0, cellWidth / 2 + (a * 33 + 70), gameH, 3);
        }


        for (int a = 0; a < note.length; a++)
        {
          if (note[a] != null)
          {
            if (note[a][1] >= 5)
            {
              // Stage tail: laneSpread × length × JTime / moveTime, 60 px for 4 beats at 250, in
              // tiles of uiImg[10]'s height from the far end (c = 0) toward the head.
              int tailLength = laneSpread * note[a][6] * JTime[frameWork.musicInd] / moveTime;
              int tileCount = tailLength % uiImg[10].getHeight() == 0 ? tailLength / uiImg[10].getHeight() : tailLength / uiImg[10].getHeight() + 1;
              int lineHeightX = 0;
              // Once grabbed, tiles above gameH are dropped and a tile crossing it is drawn
              // starting at gameH.
              if (note[a][7] == 1)
                lineHeightX = gameH;
              for (int c = 0; c < tileCount; c++)
                if (note[a][5] + tailLength - c * uiImg[10].getHeight() > lineHeightX)
                {
                  int h1;
                  if ((c + 1) * uiImg[10].getHeight() <= tailLength)
                    h1 = uiImg[10].getHeight();
                  else
                    h1 = tailLength % uiImg[10].getHeight();
                  if (note[a][5] + tailLength - c * uiImg[10].getHeight() - h1 > lineHeightX)
                  {
                    MADGraphics.drawImage(g, uiImg[10], noteList[note[a][0]] * uiImg[10].getWidth() / 4, 0, uiImg[10].getWidth() / 4, uiImg[10].getHeight(), 0, note[a][2] + 60, note[a][5] + tailLength - c * uiImg[10].getHeight() - h1, 17);
                  }
                  else
                  {
                    MADGraphics.drawImage(g, uiImg[10], noteList[note[a][0]] * uiImg[10].getWidth() / 4, 0, uiImg[10].getWidth() / 4, uiImg[10].getHeight(), 0, note[a][2] + 60, lineHeightX, 17);
                  }
                }
            }
            if (note[a][7] == 0){
              g.setClip(0, 0, FrameWork.canvas.getWidth(), FrameWork.canvas.getHeight());
              MADGraphics.drawImage(g, noteImg[0], 0, noteHeight * noteList[note[a][0]], noteWidth, noteHeight, 0, note[a][2] + 60, note[a][5], 3);
            }
          }
        }

        paintGameUI(g);

        // The pressed marker jitters ±2 px on alternate counter values while shackCount is set,
        // and paint counts it down here as well.
        int shakeOffset = 0;

        if (shackCount > 0) {
          shakeOffset = counter % 2 == 0 ? 2 : -2;
          shackCount = (byte)(shackCount - 1);
        }
        // The held note is drawn at x lane × 33 + 70, y gameH.
        if (lianJi)
          MADGraphics.drawImage(g, noteImg[0], noteWidth, noteHeight * noteList[note[tempNod][0]], noteWidth, noteHeight, 0, note[tempNod][0] * 33 + 70, gameH, 6);
        for (int i = 0; i < 3; i++)
        {
          if (shackType == i + 1)
            MADGraphics.drawImage(g, uiImg[(i + 7)], cellWidth * 2, 0, cellWidth, cellHeight, 0, i * 33 + 70 + cellWidth / 2 + shakeOffset, gameH, 3);
          else {
            MADGraphics.drawImage(g, uiImg[(i + 7)], cellWidth, 0, cellWidth, cellHeight, 0, cellWidth / 2 + (i * 33 + 70), gameH, 3);
          }

        }

        PaintGirlAct(g);
        paintGameBoard(g);
        paintGameEnergy(g, 200);
        break;
      }
      case 32:
      {
        // Concert grid of 20 bar tiles, four rows by five columns, with column k using variant
        // (per_Ind + k) % 5. With a combo of 10 or more uiImg[8] replaces them except for 4 ticks
        // in every 16.
        effectMove = 0;
        g.drawImage(bgImg[0], 0, 0, 20);
        paintGameUI(g);
        for (int i = 0; i < 20; i++)
        {
          int a = (per_Ind + i / 4) % 5;
          if (comboNum < 10) {
            MADGraphics.drawImage(g, uiImg[4], 0, a * rowDistance, rowWidth, rowDistance, 0, FrameWork.canvas.getWidth() / 6 + bar_X + (i / 4 * per_D), gameH + i % 4 * rowDistance, 20);
          }
          else if (iClock / 4 % 4 == 0)
          {
            MADGraphics.drawImage(g, uiImg[4], 0, a * rowDistance, rowWidth, rowDistance, 0, FrameWork.canvas.getWidth() / 6 + bar_X + (i / 4 * per_D), gameH + i % 4 * rowDistance, 20);
          }
          else {
            MADGraphics.drawImage(g, uiImg[8], 0, a * uiImg[8].getHeight() / 5, uiImg[8].getWidth(), uiImg[8].getHeight() / 5, 0, FrameWork.canvas.getWidth() / 6 + bar_X + (i / 4 * per_D), gameH + i % 4 * uiImg[8].getHeight() / 5, 20);
          }

        }

        // Highlights the row holding the current beat in the second column, where the marker runs.
        MADGraphics.drawImage(g, uiImg[5], 0, 0, uiImg[5].getWidth(), uiImg[5].getHeight(), 0, FrameWork.canvas.getWidth() / 6 + bar_X + per_D - (uiImg[5].getWidth() - rowWidth) / 2 + 1, gameH + coorInd % 16 / 4 * rowDistance - (uiImg[5].getHeight() - rowDistance) + 1, 20);
        // Draws nodes from one column behind to four ahead; beat i sits in slot i / 16 + 1 −
        // nodeInd, so the current column is the second slot.
        int nodeInd2 = nodeInd * 16;
        for (int i = nodeInd2 - 16; i < nodeInd2 + 64; i++)
        {
          if (i < 0)
            continue;
          if (i >= node.length)
            break;
          if ((node[i][1] != 0) && (node[i][3] != 1))
          {
            if (node[i][1] >= 5)
            {
              int c1 = 1;
              // While held, segments the beat has passed are skipped; the last segment uses the
              // bottom slice of uiImg[6].
              if (i == tempNod)
                c1 = coorInd - tempNod + 1;
              for (int s = c1; s < node[i][2]; s++) {
                if (s < node[i][2] - 1)
                  MADGraphics.drawImage(g, uiImg[6], node[i][0] * uiImg[6].getWidth() / 4, 0, uiImg[6].getWidth() / 4, lineHeight, 0, FrameWork.canvas.getWidth() / 6 + bar_X + ((i + s) / 16 + 1 - nodeInd) * per_D + rowWidth / 2, (i + s) % 16 * lineHeight + gameH, 17);
                else
                  MADGraphics.drawImage(g, uiImg[6], node[i][0] * uiImg[6].getWidth() / 4, uiImg[6].getHeight() - lineHeight, uiImg[6].getWidth() / 4, lineHeight, 0, FrameWork.canvas.getWidth() / 6 + bar_X + ((i + s) / 16 + 1 - nodeInd) * per_D + rowWidth / 2, (i + s) % 16 * lineHeight + gameH, 17);
              }
            }
            if (node[i][3] != 2)
            {
              // The row is the node state, one row lower on 2 of every 6 counter values; when a
              // judged node's countdown reaches 0, state 1 hides it.
              int spriteRow = node[i][3] + counter % 6 / 4;
              MADGraphics.drawImage(g, noteImg[0], node[i][0] * noteWidth, noteHeight * spriteRow, noteWidth, noteHeight, 0, FrameWork.canvas.getWidth() / 6 + bar_X + (i / 16 + 1 - nodeInd) * per_D + rowWidth / 2, gameH + i % 16 * lineHeight - 5, 17);
              if (node[i][4] > 0)
              {
                node[i][4] -= 1;
                if (node[i][4] == 0)
                  node[i][3] = 1;
              }
            }
          }
        }
        // Marker frame changes every two counter values over three frames; while holding, a
        // held-note image rides above it.
        MADGraphics.drawImage(g, uiImg[3], 0, (2 - counter / 2 % 3) * uiImg[3].getHeight() / 3, uiImg[3].getWidth(), uiImg[3].getHeight() / 3, 0, FrameWork.canvas.getWidth() / 6 + bar_X + per_D + rowWidth / 2, pointY, 17);
        if (lianJi)
        {
          MADGraphics.drawImage(g, uiImg[7], counter % 3 * uiImg[7].getWidth() / 3, 0, uiImg[7].getWidth() / 3, uiImg[7].getHeight(), 0, FrameWork.canvas.getWidth() / 6 + bar_X + per_D + rowWidth / 2, pointY - uiImg[7].getHeight(), 17);
          MADGraphics.drawImage(g, noteImg[0], noteWidth * node[tempNod][0], noteHeight * 4, noteWidth, noteHeight, 0, FrameWork.canvas.getWidth() / 6 + bar_X + per_D + rowWidth / 2, pointY - 5, 17);
        }
        PaintGirlAct(g);
      }
      }
      if ((gameMode != 32) || (effectMove == 0)) {
        paintEffect(g);
      }
      // Intro images: the last image while counter is 4–19, the one before it while 21–31;
      // gameStart ends once counter passes 30.
      if (!gameStart) break;
      if ((counter > 3) && (counter < 20))
        g.drawImage(uiImg[(uiImg.length - 1)], FrameWork.canvas.getWidth() / 2, FrameWork.canvas.getHeight() / 4 + 10, 17);
      if ((counter > 20) && (counter < 40))
        g.drawImage(uiImg[(uiImg.length - 2)], FrameWork.canvas.getWidth() / 2, FrameWork.canvas.getHeight() / 4 + 10, 17);
      if (counter <= 30) break; gameStart = false;

      break;
    // Pause menu: dialog, bars (the lower half of barImg marks the selected one) and labels from
    // four slices of menuImg; during a restart only the waiting text.
    case 12:
      g.drawImage(frameWork.imgLogo, 0, 0, 0);
      if (!restartGame)
      {
        FrameWork.paintUI(g, frameWork.dialogImg[0], FrameWork.canvas.getWidth() / 2 - frameWork.dialogImg[0].getWidth() / 2, menuY - menuRowHeight / 2, menuLength * menuRowHeight + menuRowHeight / 2);
        for (int i = 0; i < menuLength; i++)
        {
          MADGraphics.drawImage(g, frameWork.barImg, 0, 0, frameWork.barImg.getWidth(), frameWork.barImg.getHeight() / 2, 0, FrameWork.canvas.getWidth() / 2, menuY + i * menuRowHeight, 17);
          if (i == FrameWork.bySelectMenu - 1)
          {
            MADGraphics.drawImage(g, frameWork.barImg, 0, frameWork.barImg.getHeight() / 2, frameWork.barImg.getWidth(), frameWork.barImg.getHeight() / 2, 0, FrameWork.canvas.getWidth() / 2, menuY + i * frameWork.barImg.getHeight(), 17);
          }

          MADGraphics.drawImage(g, frameWork.menuImg, 0, frameWork.menuImg.getHeight() * i / 4, frameWork.menuImg.getWidth(), frameWork.menuImg.getHeight() / 4, 0, FrameWork.canvas.getWidth() / 2, menuY + i * menuRowHeight - menuRowHeight / 4, 17);
        }
        frameWork.paintEffect(g);
      }
      else {
        g.setColor(0);
        g.drawString(stringWaiting, FrameWork.canvas.getWidth() >> 1, FrameWork.canvas.getHeight() >> 2, 17);
      }
      break;
    case 14:
      break;
    case 13:
      break;
    case 42:
    case 43:
    }
  }

  /**
   * Dragging in the pause menu moves the selection with the finger.
   */
  public final void pointerDragged(int x, int y)
  {
    switch (gameState)
    {
    case 42:
    case 43:
      break;
    case 41:
    case 13:
      break;
    case 12:
      OnPointerPressedGameMenu(x, y);
      break;
    case 11:
    }
  }

  /**
   * Touch in play: stage and metronome test the on-screen buttons (centre ± noteWidth by ±
   * noteHeight, bounds open), and concert treats any touch as key -5. A touch on the full-gauge
   * icon starts double score through keyPressed(-5).
   */
  public final void pointerPressed(int x, int y) {
    switch (gameState)
    {
    case 42:
    case 43:
      break;
    case 41:
      switch (gameMode) {
      case 30:
        if ((y > showTimeBoardButtonY - noteHeight) && (y < showTimeBoardButtonY + noteHeight))
        {
          if ((x > showTimeBoardButton1X - noteWidth) && (x < showTimeBoardButton1X + noteWidth)) {
            OnKeyPressedStage(52);
          }
          else if ((x > showTimeBoardButton2X - noteWidth) && (x < showTimeBoardButton2X + noteWidth))
          {
            OnKeyPressedStage(53);
          }
          else if ((x > showTimeBoardButton3X - noteWidth) && (x < showTimeBoardButton3X + noteWidth))
          {
            OnKeyPressedStage(54);
          }

        }

        break;
      case 32:
        OnKeyPressedConcert(-5);

        break;
      case 35:
        // Button centres are 2 × noteWidth apart and the bounds are open, so a touch meets at most
        // one of these tests.
        if ((y > metronomeBoardButtonY - noteHeight) && (y < metronomeBoardButtonY + noteHeight))
        {
          if ((x > metronomeBoardButton1X - noteWidth) && (x < metronomeBoardButton1X + noteWidth))
          {
            OnKeyPressedMetronome(50);
          }
          if ((x > metronomeBoardButton2X - noteWidth) && (x < metronomeBoardButton2X + noteWidth))
          {
            OnKeyPressedMetronome(52);
          }
          if ((x > metronomeBoardButton3X - noteWidth) && (x < metronomeBoardButton3X + noteWidth))
          {
            OnKeyPressedMetronome(54);
          }
          if ((x > metronomeBoardButton4X - noteWidth) && (x < metronomeBoardButton4X + noteWidth))
          {
            OnKeyPressedMetronome(56);
          }

        }

        break;
      case 31:
      case 33:
      case 34:
      }
      // The icon area is its width, from one icon height above energyY to two below.
      if ((x > FrameWork.canvas.getWidth() / 2 - uiImg[3].getWidth() / 2) && (x < FrameWork.canvas.getWidth() / 2 + uiImg[3].getWidth() / 2) && (y > energyY - uiImg[3].getHeight()) && (y < energyY + uiImg[3].getHeight() * 2))
      {
        if (energy >= 100)
          keyPressed(-5);
      }
      break;
    case 12:
      OnPointerPressedGameMenu(x, y);
    case 13:
    }
  }

  /**
   * Releases mirror pointerPressed; in the pause menu a release over the rows acts on the entry
   * that the press selected.
   */
  public final void pointerReleased(int x, int y) {
    switch (gameState)
    {
    case 42:
    case 43:
      break;
    case 41:
      switch (frameWork.gameMode) {
      case 30:
        if ((y > showTimeBoardButtonY - noteHeight) && (y < showTimeBoardButtonY + noteHeight))
        {
          if ((x > showTimeBoardButton1X - noteWidth) && (x < showTimeBoardButton1X + noteWidth))
            OnKeyReleasedStage(52);
          else if ((x > showTimeBoardButton2X - noteWidth) && (x < showTimeBoardButton2X + noteWidth))
          {
            OnKeyReleasedStage(53);
          }
          else if ((x > showTimeBoardButton3X - noteWidth) && (x < showTimeBoardButton3X + noteWidth))
          {
            OnKeyReleasedStage(54);
          }

        }

        break;
      case 32:
        OnKeyReleasedConcert(-5);

        break;
      case 35:
        if ((y > metronomeBoardButtonY - noteHeight) && (y < metronomeBoardButtonY + noteHeight))
        {
          if ((x > metronomeBoardButton1X - noteWidth) && (x < metronomeBoardButton1X + noteWidth))
          {
            OnKeyReleasedMetronome(50);
          }
          if ((x > metronomeBoardButton2X - noteWidth) && (x < metronomeBoardButton2X + noteWidth))
          {
            OnKeyReleasedMetronome(52);
          }
          if ((x > metronomeBoardButton3X - noteWidth) && (x < metronomeBoardButton3X + noteWidth))
          {
            OnKeyReleasedMetronome(54);
          }
          if ((x > metronomeBoardButton4X - noteWidth) && (x < metronomeBoardButton4X + noteWidth))
          {
            OnKeyReleasedMetronome(56);
          }
        }break;
      case 31:
      case 33:
      case 34:
      }break;
    case 12:
      if ((x > (FrameWork.canvas.getWidth() - frameWork.barImg.getWidth()) / 2) && (x < (FrameWork.canvas.getWidth() + frameWork.barImg.getWidth()) / 2) && (y > menuY + menuRowHeight / 4) && (y < menuY + menuRowHeight / 4 + menuLength * menuRowHeight))
        OnKeyPressedGameMenu(-5);
      break;
    case 13:
      break;
    case 11:
    case 14:
    }
  }

  /**
   * Call once on resume while pauseTime still holds the pause start. It becomes the pause length
   * and start times move forward by it, so elapsed-time math skips the pause: paused at 10000 and
   * resumed at 13000, currentTime moves on by 3000.
   */
  public final void setPauseTime()
  {
    pauseTime = (System.currentTimeMillis() - pauseTime);
    currentTime += pauseTime;
    switch (gameMode) {
    // Modes 30 and 35 also shift note spawn times and the hold start.
    case 30:
    case 35:
      for (int i = 0; i < noteTime.length; i++) {
        noteTime[i] += pauseTime; }
      tempTime += pauseTime;
      break;
    case 31:
    case 32:
    case 33:
    case 34:
    }
  }
}
