package com.solnebex.bubblebeat;

import android.view.inputmethod.InputMethodManager;

import com.evradex.android.NeoMADMIDletActivity;
import com.evradex.mad.MADFont;
import com.evradex.mad.MADGraphics;
import com.evradex.mad.MADResource;
import com.evradex.mad.MADlet;
import com.evradex.presentation.MADTextArea;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields are shared between the key handlers, the tick code and paint, so a value set in one
 * Init method is often read by a Running method and by paint several ticks later. Changing a
 * layout field in one place usually means checking all three.
 */
public final class FrameWork extends MADlet {

    /**
     * Set to true on entering state -5 the first time. While true, the sound code plays music
     * instead of menuSound, and the help page shows the current game's description instead of the
     * general help text.
     */
    public static boolean bGameRunning;// 游戏是否正在运行
    /**
     * Holds the selected row, 1-based, in most states, and every state change resets it to 1. In
     * the quick-menu carousel it holds a 0-based game index from 0 to 2, and on the score board it
     * indexes recordName and recordScore directly.
     */
    public static int bySelectMenu;// 选择菜单项
    /**
     * frameState is the state the tick and paint code currently run. Handlers write frameStateNew,
     * and frameStateOld keeps the state left at the last change so that the options, help and
     * about screens can go back with frameStateNew = frameStateOld.
     */
    private static int frameState;
    private static int frameStateNew;
    private static int frameStateOld;
    private static Game game;
    /**
     * Tick counter that the transition code resets to 0 on every state change and wraps to 0 after
     * 65534. It drives the bobbing through ty, the girl's face frames, dialog growth and the score
     * count-up.
     */
    private static int iClock;
    /**
     * Shared step counter for every staged loader: LoadResources, RunningGameLoading,
     * RunningQuickMenu and career screen setup in state 16. Each of them resets or relies on it
     * being reset on entry, so two loaders must never run in the same state.
     */
    public static int iLoadingStep;
    /**
     * Counts ticks spent on the splash states -9 and -2; both wait until it passes 30 before
     * moving on.
     */
    private static int iShowTime;
    public static byte language;
    /**
     * 1-based index of the first visible row when a list is longer than showLine. menuDown and
     * menuUp keep bySelectMenu inside the window that starts here.
     */
    private static byte menuIndex;
    /**
     * 0 when a saved career exists and 1 otherwise. The main menu uses it to hide the first entry,
     * both when drawing and when mapping a row to an action.
     */
    private static byte menuStart;
    private static Resource pic;
    private static Random rnd;
    public static GameData music;// 游戏音乐
    private static GameData menuSound;// 菜单音乐
    private static int spacing;
    /**
     * Indexed by gameMode - 30. With the three modes 30, 32 and 35, only indices 0, 2 and 5 are
     * read, and the value becomes soundLoopCount when play starts.
     */
    private static byte[] soundLoop = { 1, -1, 1, -1, -1, 1, 1, 1 };// 游戏音乐播放状态1：循环 -1：不循环
    /**
     * The song list in level select shows this many rows, so it must not exceed the 11 song names
     * the menu images are cut for.
     */
    private static byte musicNum = 8;// 游戏音乐数量
    /**
     * Indexed by gameMode - 30 to pick the note file. iniInd = musicInd * 2 + iniData[gameMode -
     * 30]; for example song 4 (musicInd 3) in mode 32 gives 3 * 2 + iniData[2] = 6, so loadText
     * reads "/mid6.ini".
     */
    private static byte[] iniData = { 0, 1, 0, 1, 1, 0, 1, 1, 1 };
    /**
     * Number of games on the quick-menu carousel; every wrap in getRollX, getRollY and
     * PaintQuickMenu is taken modulo this value.
     */
    private static byte GAME_NUM = 3;
    /**
     * Number of career rounds. InitScoreCard ends the career once gameProgress, already
     * incremented for the finished round, reaches this value.
     */
    private static byte CAREER_NUM = 6;
    /**
     * Default names and scores copied into the three per-mode tables when record 3 is absent at
     * startup; each row must stay sorted in descending order for highScoreUpdate.
     */
    private static final String[][] InitName = { { "com", "com", "com", "com", "com" },
            { "com", "com", "com", "com", "com" }, { "com", "com", "com", "com", "com" } };
    private static final int[][] InitScore = { { 5000, 4000, 3000, 2000, 1000 }, { 5000, 4000, 3000, 2000, 1000 },
            { 5000, 4000, 3000, 2000, 1000 } };
    /**
     * Maps a game index 0..2 to its gameMode. The score tables, the carousel and careerOrder all
     * use the same 0..2 order.
     */
    private static byte[] careerMode = { 30, 32, 35 };
    /**
     * These three tables are read per career round in the entry code of state 16. For example,
     * round 4 (gameProgress 3) at career level 1 plays careerOrder[3] = 0, so gameMode 30, with
     * careerMusic[3] = 3 and game.level = careerDiff[1][3] = 1.
     */
    private static byte[] careerMusic = { 0, 1, 2, 3, 4, 5 };
    private static byte[][] careerDiff = { { 0, 0, 0, 1, 1, 1 }, { 0, 1, 1, 1, 2, 2 }, { 1, 1, 2, 2, 2, 2 } };
    private static byte[] careerOrder = { 0, 1, 2, 0, 1, 2 };
    /**
     * One row per act. PaintGirl picks entry iClock / 2 modulo the row length and draws
     * girlImg[entry + 1], so the values 0..2 select the three face images.
     */
    private static byte[][] girlAct = {
            { 1, 1, 1, 2, 1, 2, 1, 1, 0, 1, 2, 1, 2, 1, 2, 1, 1 },
            { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1 },
            { 0, 0, 0, 2, 2, 0, 0, 0 },
            { 2, 2, 2, 2, 2, 2, 2, 2 },
            { 1, 1, 1, 2, 2, 1, 1, 1 } };
    /**
     * Unlock flag per career level, where 1 means playable. Only level 0 starts unlocked;
     * InitScoreCard sets the next flag when a career ends, and the array is persisted as record 8.
     */
    private static byte[] careerLevelState = { 1, 0, 0 };
    /**
     * One row of UI image numbers per gameMode - 30; RunningGameLoading loads "ui" + number for
     * each entry, one per tick. The row length sets the size of game.uiImg, so adding an entry
     * also adds a loading tick.
     */
    private static byte[][] uiInd = {// UI编号
            { 6, 7, 8, 14, 0, 16, 21, 11, 12, 13, 20, 15, 49, 10, 9 },
            { 6, 7, 8, 16, 38, 49, 10, 9 },
            { 6, 7, 8, 25, 26, 27, 28, 29, 50, 15, 49, 10, 9 },
            { 6, 7, 8, 30, 31, 32, 33, 34, 35, 36, 37, 43, 49, 10, 9 },
            { 6, 7, 8, 39, 40, 41, 42, 49, 10, 9 },
            { 6, 7, 8, 14, -1, 16, 21, 18, 19, 20, 15, 49, 10, 9 },
            { 6, 7, 8, 14, 0, 16, 21, 17, 15, 49, 10, 9 },
            { 6, 7, 8, 0, 1, 2, 3, 4, 5, 49, 10, 9 } };
    /**
     * 0 while the girl is idle, 1 once RunGirlAct has counted 80 ticks without input; setActId
     * resets it together with the counter.
     */
    private byte actId;
    public Image animatedImg;
    private int animationY;
    private int areaHeight;
    private Image[] arrowImg;
    private boolean bSound;// 是否播放声音 false:关闭 true:打开
    private boolean bVibrate;
    private int barCount;
    private Image barEffect;
    public Image barImg;
    private int barY;
    private Image bkMenuImg;
    private boolean boardIn;
    public byte bySoundLevel;// 声音等级0：无 4：最高
    private MADTextArea careerGameInfo;
    private Image[] careerImg;
    private byte careerLevel;
    private byte careerModeNum;
    private int careerScore;
    private String careerScoreString;
    /**
     * careerX and careerY are written while state 22 is painted and read by the career-level
     * pointer handlers. A touch therefore uses the layout of the last painted frame.
     */
    private int careerX;
    private int careerY;
    /** 轮播圆心坐标 */
    private int carousselCenterX;
    private int carousselCenterY;
    private int carousselPaddingX;
    private int carousselPaddingY;
    /**
     * Set by the left and right keys; the tick code of states 16 and 21 reloads girlImg[0] as "m"
     * + (girlCloth + 1) and clears the flag.
     */
    private boolean changeCloth;
    /**
     * 1-based rank from the last highScoreUpdate, or 6 when the score did not place; the score
     * card reads it to pick the message and the name slot.
     */
    private int highScoreRank;
    /**
     * True from the first finished career round on, or when the menu continues a saved career.
     * Back in the career screen then returns to the main menu instead of the career-level choice.
     */
    private boolean continueGame;// 继续游戏
    private MADTextArea description;
    private boolean dialog;
    private int dialogH;
    public Image[] dialogImg;
    /**
     * While true, dialogOut grows dialogW and dialogH step by step; dialogOut clears it when the
     * full size is reached.
     */
    private boolean dialogOut;
    private int dialogW;
    private int rowHeight;
    /**
     * Gameplay effects built at loading step 10 on the sprite library of the chosen mode. effect1
     * holds the four title effects built at startup step 10, and slots 0 and 1 of effect1 are the
     * two arrows that setTitleEffect moves.
     */
    public Effect[] effect;
    private Effect[] effect1;
    /**
     * Start time of the five-second idle countdown in the song list; any key or touch there resets
     * it, and when it runs out the current song is confirmed.
     */
    private long elapsedTime;
    private int endOfCareerBoxHeight;
    private MADTextArea endOfCareerBoxText;
    private Image[] gameImg;
    private byte gameIndex;
    public byte gameMode;// 游戏模式
    private byte gameProgress;// 游戏进度
    private byte gameState;
    private int girlActCount;
    private byte girlCloth;
    private Image[] girlImg;
    private boolean hasCareer;
    /**
     * Read position in keyBuffer while a tick drains it; each tick starts it at 0.
     */
    private int iKeyManageIndex;
    private int iLoading;
    /**
     * Divisor that turns iLoadingStep into the pixel width iLoading of the startup loading bar.
     */
    private int iLoadingSteps;
    private int iPage;
    private int iParamDistance;
    private int iSelectItem;
    /**
     * Number of equal horizontal slices the level-select sheets menuImg and bkMenuImg are cut
     * into: 11 for the song list and 3 for the difficulty list.
     */
    private int imageTotalNumberItems;
    public Image imgLogo;
    private int iniInd;// 音乐常量字符串ini文件编号
    private MADTextArea input;
    /**
     * inputIndex, letter and logCount belong to the letter-by-letter entry in RunningLogin;
     * InitLogin resets letter and inputIndex.
     */
    private byte inputIndex;
    private boolean inputName;// 是否输入名字 true 输入 false 不输入
    private int languageHeight;
    private int languageWidth;
    private int leftAnimationX;
    private char letter;
    private Image levelImg;
    private boolean levelIn;
    private Image[] loadImg;
    private boolean loadOver;
    private int logCount;
    private MADTextArea loginDesc;
    private MADTextArea loginInput;
    public String[] menu;
    public Image menuImg;
    private byte menuLength;
    /**
     * True while a screen is still sliding in, loading or showing its board. Most key handlers
     * ignore input until the matching Running method sets it to false.
     */
    private boolean menuOut;
    private int menuY;
    public int musicInd;// 音乐Index
    /**
     * Per-row slide offsets for the board animation in runningScoreBoardIn; InitMenu builds seven
     * entries and InitScoreMenu two, all starting at 29.
     */
    private int[] rowOffsetX;
    public Image[] numImg;
    private boolean openCareer;
    private int openCareerBoxHeight;
    private MADTextArea openCareerBoxText;
    private boolean openCloth;
    private Image[] optionImg;
    private int paddingY;
    private boolean pauseSound;// 是否暂停声音
    private int quickGameBoxHeight;
    private MADTextArea quickGameBoxText;
    /**
     * Per-mode top-five tables indexed [game index 0..2][rank 0..4], saved as records 3, 4 and 5
     * respectively.
     */
    private String[][] recordName;
    private int[][] recordScore;
    private int rightAnimationX;
    /**
     * rollDir is +1 or -1 for the last carousel turn. rollNum counts 1..5 through the roll; at 5
     * the icons sit in their slots and input is accepted again.
     */
    private byte rollDir;
    private byte rollNum;
    private byte[] scoreCardData;
    /**
     * One-shot timer that confirms the score card after five seconds by calling
     * OnKeyPressedScoreCard(-5) on the timer's own thread rather than through keyBuffer.
     */
    private Timer scoreCardTimeout;
    private int scoreMenuBoxHeight;
    private int scoreMenuBoxY;
    private byte selectMenu;
    /**
     * showCount rises towards showLine after quick-menu loading, revealing first the side icons
     * and then the center icon with its caption.
     */
    private byte showCount;
    private byte showLine;
    private int songSelectionHeight;
    public SpriteLibrary spriteLib;
    /**
     * 52 while the pause overlay from hideNotify is shown; key input, pointer input, the sound
     * start and the per-state tick code are all diverted while it is set.
     */
    private int state;
    private String stringNPCTalk11;
    private String stringSoundPrepare;
    private String stringSystemNo;
    private String stringSystemYes;
    /**
     * Index of the next UI image RunningGameLoading loads; reset to 0 on entry to state 11.
     */
    private int uiLoadIndex;
    private int tempScore;
    private int textBoxHeight;
    private int textBoxX;
    private int textBoxY;
    private Image titleImg;
    private SpriteLibrary titleSpriteLib;
    private int userId;
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Loop argument for the next soundPlay call; -1 is used for menu music and soundLoop[gameMode
     * - 30] for game music.
     */
    public int soundLoopCount = 0;
    /**
     * Set by press and drag handlers when the touch is on a selectable area. Release in states 2,
     * 9, 21 and 38 acts only when it is true.
     */
    private boolean touchValidArea = false;
    /**
     * Level select's song phase needs two taps on the same row: the first only selects it, and a
     * release on a row equal to this value confirms it.
     */
    private int previousItemSelected = 0;
    /**
     * Previous pointer position; pointerPressed seeds it and pointerDragged compares against it,
     * so drag thresholds count from the last event.
     */
    private int pointerPreviousX = -1;
    private int pointerPreviousY = -1;
    private String tempName = "";
    private String name = "";
    private boolean careerOver = false;
    /**
     * Five-entry career table saved as record 2. InitScoreCard updates it with the total when a
     * career ends, and state 20 shows it.
     */
    private String[] onlineName = { "com", "com", "com", "com", "com" };
    private int[] onlineScore = new int[] { 50000, 45000, 40000, 30000, 20000 };
    /**
     * Number of outfits the girl can wear, read from record 9. With the default 1 the outfit keys
     * do nothing.
     */
    private byte girlClothNum = 1;
    private final byte[] Language_ORDER = { 0, 1, 2, 3, 4 };
    /**
     * Eight vertical offsets from -1 to 3 and back; indexing by iClock / 3 or iClock / 2 makes
     * arrows and the title bob up and down.
     */
    private byte[] ty = { -1, 0, 1, 2, 3, 2, 1, 0 };
    /**
     * Flips between 1 and 2 on every game-loading tick, and the background image name is prefixed
     * with it. Which background loads therefore depends on the parity of loading ticks run so far.
     */
    private int bgNum = 1;
    /**
     * Row under the last career-level press, from 1 to 3; release confirms only when it still
     * equals bySelectMenu.
     */
    private int selectedCareerMenuItem = -1;
    /**
     * Offsets from the girl's origin for the face, for the hand drawn when hand is not 0, and for
     * the hand drawn when hand is 0.
     */
    private int[][] girlCoor = new int[][] { { 7, 31 }, { -16, 58 }, { -15, 19 } };
    private String stringScoreMenu1[] = null;
    private String stringScoreCard1[] = null;
    /**
     * Centers of the three carousel slots: front, upper left and upper right. It is built once at
     * quick-menu loading step 10 and kept for later visits.
     */
    private int[][] iconCor = null;
    /**
     * Indexed by gameMode - 30; the picture drawn for a mode is gameImg[levelPic + 1]. For
     * example, mode 35 reads index 5, value 2, so level select loads "game3".
     */
    private byte[] levelPic = { 0, -1, 1, -1, -1, 2, -1, -1 };
    private BubbleBeatMIDlet main;
    private int iKeyBufferIndex;
    /**
     * Up to five [type, keyCode] pairs per tick, where type 1 is a press and 2 a release. Further
     * events in the same tick are dropped.
     */
    private int[][] keyBuffer;
    private TextBox textBox;
    private TextBox textBox1;
    private TextBox textPause;
    private Record record;
    /**
     * Pending-sound flag: 2 asks the next tick to start music with soundLoopCount, and the tick
     * then sets it to 1.
     */
    public byte bySoundState;
    /**
     * While true, onTimerTick and paint skip all state work. quit and hideNotify set it and
     * showNotify clears it.
     */
    private boolean bPause;

    public FrameWork(BubbleBeatMIDlet main) {
        super(main);
        this.main = main;
        // GameData.load() runs before any GameData object is made, and the first one is made at
        // startup loading step 2.
        GameData.load();
        // frameState -1 differs from frameStateNew -9, so the first tick runs the entry code of -9
        // and shows the "logo2" splash.
        frameState = -1;
        frameStateNew = -9;
        language = Language_ORDER[0];
        // Line spacing of at least 20 pixels, used for the pause text box and the end-of-career
        // text sizes.
        spacing = Math.max(20, this.font.getHeight() + 2);
        frameStateOld = -1;
        this.iKeyBufferIndex = 0;
        // Five slots match the checks against 5 in keyPressed and keyReleased.
        this.keyBuffer = new int[5][2];
        pic = new Resource();
        bGameRunning = false;

        textBox = new TextBox(canvas.getWidth(), canvas.getHeight());
        textBox1 = new TextBox(canvas.getWidth(), canvas.getHeight());
        textPause = new TextBox(canvas.getWidth(), canvas.getHeight());
        rnd = new Random();
        this.record = new Record();
        canvas.setFullScreenMode(true);
        this.bySoundState = 0;
        this.bPause = false;
        // MADTextArea's own text box use is turned off before any text area is created in the Init
        // methods.
        MADTextArea.setMADTextBoxUsage(false);
    }

    private void InitCareerLevel() {
        // Record 8 restores careerModeNum and careerLevelState, which decide how many rows are
        // selectable and which rows get the lock image.
        this.loadGame(8);
        if (this.imgLogo == null)
            this.imgLogo = pic.getImage("titleBG_240");
        this.getTitleImg();
        if (this.barImg == null)
            this.barImg = pic.getImage("bar0");
        this.levelImg = pic.getImage("fuhao3");
        this.menu = new String[3];
        for (int i = 0; i < 3; i++)
            this.menu[i] = MADResource.getString(i + Resources.CAREER_MENU_1);
        this.menuLength = (byte) this.menu.length;
        this.showLine = 3;
        this.menuY = 270;
        this.rowHeight = 28;
        // stopEffect frees every effect slot, so the two addTitleEffect calls after it take slots
        // 0 and 1, the slots setTitleEffect moves later. animatedImg must already be loaded, which
        // InitMenu does on the way here.
        this.stopEffect();
        int boxHeight = levelImg.getHeight() * 3 + 30;
        // Centers the box of three rows vertically and aims the arrows at the selected row, offset
        // by a quarter of the gap between the arrow and a half-height bar. The tick code of state
        // 22 repeats the same formula relative to careerY.
        int aniY = (canvas.getHeight() - boxHeight) / 2 + 15 + bySelectMenu * barImg.getHeight()
                + (barImg.getHeight() / 2 - animatedImg.getHeight() / 2) / 2
                - animatedImg.getHeight() / 8;
        this.addTitleEffect(Constant.TITLE_KEY[0], 106,
                (canvas.getWidth() - barImg.getWidth()) / 2 - animatedImg.getWidth() + 40, aniY);
        this.addTitleEffect(Constant.TITLE_KEY[0], 107,
                (canvas.getWidth() - barImg.getWidth()) / 2 + barImg.getWidth() - 40 + animatedImg.getWidth(), aniY);
    }

    private void InitLevelSelect() {
        // The menu track stops here; the tick code plays a preview of the highlighted song once
        // the selection has rested for eight ticks.
        sound1Close();
        bySelectMenu = 1;
        menuIndex = 1;
        this.levelIn = false;
        this.changeCloth = false;
        this.barCount = 0;
        this.gameImg = new Image[2];
        this.gameImg[0] = pic.getImage("game0");
        // Uses the picture index of the mode; for example, mode 30 has levelPic[0] = 0 and loads
        // "game1".
        this.gameImg[1] = pic.getImage("game" + (this.levelPic[this.gameMode - 30] + 1));
        this.menuImg = pic.getImage("menu3");
        this.bkMenuImg = pic.getImage("menu4");
        // dialogImg was created at startup loading step 4; slot 2 is filled only for level select
        // and cleared again when state 21 is left.
        this.dialogImg[2] = pic.getImage("dialog2_240");
        if (this.animatedImg == null)
            this.animatedImg = pic.getImage("xuanquui");
        this.menu = new String[11];
        for (int i = 0; i < 11; i++)
            this.menu[i] = MADResource.getString(i + Resources.GAME_NAME_1);
        this.barImg = pic.getImage("bar1");
        this.levelImg = pic.getImage("fuhao3");
        showLine = 8;
        // Eleven song names are loaded, but only musicNum rows are selectable and showLine equals
        // it, so the list never scrolls in this phase.
        menuLength = musicNum;
        this.imageTotalNumberItems = 11;
        // Each row takes half the bar image plus one padding. With a 40-pixel bar, paddingY is 20
        // and songSelectionHeight is 8 * 20 + 9 * 20 = 340, and menuY centers that box; areaHeight
        // = 40 is the height of each touch band.
        paddingY = barImg.getHeight() / 2;
        songSelectionHeight = showLine * barImg.getHeight() / 2 + (showLine + 1) * paddingY;
        menuY = canvas.getHeight() / 2 - songSelectionHeight / 2;
        areaHeight = paddingY + barImg.getHeight() / 2;
        textBoxX = canvas.getWidth() - dialogImg[2].getWidth() - 5;
        textBoxY = 5;
        textBoxHeight = gameImg[0].getHeight();
        this.elapsedTime = System.currentTimeMillis();
        // The arrows sit just outside the bar edges, overlapping them by 23 pixels less half the
        // arrow width, and start on the first row.
        this.leftAnimationX = (canvas.getWidth() - barImg.getWidth()) / 2 - animatedImg.getWidth() / 2 + 23;
        this.rightAnimationX = (canvas.getWidth() + barImg.getWidth()) / 2 + animatedImg.getWidth() / 2 - 23;
        this.animationY = menuY + paddingY + barImg.getHeight() / 4;
        this.stopEffect();
        this.addTitleEffect(Constant.TITLE_KEY[0], 106, leftAnimationX, animationY);
        this.addTitleEffect(Constant.TITLE_KEY[0], 107, rightAnimationX, animationY);
        int index = 0;
        // Turns the mode into its table index, so that after adding 3 the load reads record 3, 4
        // or 5 for the best scores shown in the difficulty phase. Record 9 then sets the outfit
        // count.
        if (gameMode == 30)
            index = 0;
        else if (gameMode == 32)
            index = 1;
        else if (gameMode == 35)
            index = 2;
        index += 3;
        this.loadGame(index);
        this.loadGame(9);
    }

    private void InitLogin() {
        this.tempName = "";
        this.letter = ' ';
        this.inputIndex = 1;
        this.dialogW = 130;
        this.dialogH = 80;
        // A single-line field of at most five characters with newline forbidden, so Enter cannot
        // break the name over two lines.
        this.loginInput = new MADTextArea("", 1);
        this.loginInput.addForbiddenChar('\n');
        this.loginInput.setBgColor(0xffffff);
        this.loginInput.setMaxTextLength(5);
        this.loginInput.setAlignment(48);
        this.loginInput.setFocused(true);
        this.loginInput.setFont(new MADFont(this.font));
        this.loginDesc = new MADTextArea(MADResource.getString(Resources.INPUTNAME), 2);
        this.loginDesc.setAlignment(48);
        this.loginDesc.setTextColor(0xffffff);
        // The box is three font lines tall plus 20 pixels of margin, replacing the fixed 80 set
        // above.
        this.dialogH = this.font.getHeight() * 3 + 20;
    }

    private void InitMenu() {
        this.menuOut = true;
        iClock = 0;
        this.barCount = 0;
        this.continueGame = false;
        // All eight menu strings are loaded even when the first one is hidden; menuLength counts
        // only the visible rows.
        this.menu = new String[8];
        for (int i = 0; i < 8; i++) {
            this.menu[i] = MADResource.getString(i + Resources.SYSTEM_MENU_1);
        }
        this.rowHeight = 35;
        this.showLine = 7;
        this.dialogH = this.showLine * this.rowHeight + 10;
        // A saved career shows the first entry, so row 1 maps to entry 0; without one, row 1 maps
        // to entry 1 through the bySelectMenu + menuStart - 1 sum in OnKeyPressedMenu.
        if (hasCareer)
            menuStart = 0;
        else
            menuStart = 1;
        this.menuLength = (byte) (this.menu.length - menuStart);
        this.rowOffsetX = new int[showLine];
        for (int i = 0; i < showLine; i++) {
            this.rowOffsetX[i] = 29;
        }
        if (imgLogo == null)
            imgLogo = pic.getImage("titleBG_240");
        getTitleImg();
        this.menuImg = null;
        menuImg = pic.getImage("menu0" + Constant.RES_EXTENSION[language]);
        bkMenuImg = pic.getImage("menu1" + Constant.RES_EXTENSION[language]);
        barImg = pic.getImage("bar0");
        // Centers the visible rows between the title and the screen bottom. With a 100-pixel
        // title, a 320-pixel screen, 30-pixel bars and menuStart 1, menuY = 100 + (220 - 210) / 2
        // = 105.
        if (titleImg != null)
            menuY = titleImg.getHeight() + (canvas.getHeight() - titleImg.getHeight() - (8 - menuStart)
                    * barImg.getHeight()) / 2;
        if (animatedImg == null)
            animatedImg = pic.getImage("xuanquui");
        this.stopEffect();
        // Both arrows start at x 0 because RunningMenu places them on every tick of the 15-tick
        // slide-in.
        this.addTitleEffect(Constant.TITLE_KEY[0], 106, 0, menuY);
        this.addTitleEffect(Constant.TITLE_KEY[0], 107, 0, menuY);
        // Requests menu music on the next tick with soundLoopCount -1.
        this.bySoundState = 2;
        this.soundLoopCount = -1;
    }

    private void InitOption() {
        this.soundLoopCount = -1;
        bySelectMenu = 1;
        this.loadImg = new Image[5];
        for (int i = 0; i < 5; i++) {
            // Only the first two option images have per-language versions; the rest are shared.
            if (i == 0 || i == 1)
                loadImg[i] = pic.getImage("option" + i + Constant.RES_EXTENSION[language]);
            else
                loadImg[i] = pic.getImage("option" + i);
        }
        // The box is four paddings tall plus two option rows. The arrows start on row 1, three
        // paddings below menuY; switching rows moves them by half the option4 height plus one
        // padding, matching the key and touch handlers.
        paddingY = loadImg[0].getHeight();
        textBoxHeight = paddingY * 4 + loadImg[4].getHeight() * 2;
        menuY = canvas.getHeight() / 4;
        leftAnimationX = canvas.getWidth() / 2 - loadImg[4].getWidth() / 2 - animatedImg.getWidth() / 2;
        rightAnimationX = canvas.getWidth() / 2 + loadImg[4].getWidth() / 2 + animatedImg.getWidth() / 2;
        animationY = menuY + paddingY * 3;
        this.stopEffect();
        this.addTitleEffect(Constant.TITLE_KEY[0], 106, leftAnimationX, animationY);
        this.addTitleEffect(Constant.TITLE_KEY[0], 107, rightAnimationX, animationY);
    }

    private void InitQuickMenu() {
        titleImg = null;
        // Marks the session as a quick game; InitScoreCard and the score-card handlers branch on
        // this value.
        gameState = Constant.QUICKGAME;

        // Starts the carousel on index 1, and with menuOut true the key handler ignores input
        // until loading ends.
        bySelectMenu = 1;

        iLoadingStep = 0;
        this.menuOut = true;

        this.rollNum = 1;
        this.showCount = 0;

        // (3 + 2) / 2 = 2: the number of reveal stages PaintQuickMenu draws, first the side icons
        // and then the center icon.
        this.showLine = (byte) ((GAME_NUM + 2) / 2);

        this.menu = new String[8];
        for (int i = 0; i < 8; i++) {
            this.menu[i] = MADResource.getString(i + Resources.QUICK_MENU_1);
        }
        this.menuLength = (byte) this.menu.length;
        if (imgLogo == null)
            imgLogo = pic.getImage("titleBG_240");
        this.loadImg = new Image[2];
        this.loadImg[0] = pic.getImage("loading0");
        this.loadImg[1] = pic.getImage("loading1" + Constant.RES_EXTENSION[language]);
        if (this.animatedImg == null)
            this.animatedImg = pic.getImage("xuanquui");
        // The description box is the dialog width less 20 pixels and five lines tall;
        // PaintQuickMenu rebuilds it the same way while it is not scrolled.
        textBox.setBoxSize(this.dialogImg[1].getWidth() - 20, TextBox.getFontHeight() * 5);
        textBox.setString(MADResource.getString(bySelectMenu + Resources.GAME_INFO_1));
        textBox.resetBox();
        this.stopEffect();
    }

    private void InitScoreCard() {
        // For a career round the progress counter advances before anything else, so the rest of
        // this method sees the count of finished rounds.
        if (gameState != Constant.QUICKGAME) {
            gameProgress++;
            continueGame = true;
        }
        this.dialogOut = true;
        this.dialogW = 0;
        this.dialogH = 0;
        this.openCareer = false;
        this.openCloth = false;
        this.inputName = false;
        this.menuOut = true;
        // tempScore starts at the raw score; the state 42 tick code counts it up by 40 per tick
        // towards raw score plus combo bonus.
        tempScore = game.gameScore;
        if (gameState == Constant.QUICKGAME) {
            int id = 0;
            // Maps the mode to its table row 0..2, in the order of careerMode.
            if (this.gameMode == 30)
                id = 0;
            else if (this.gameMode == 32)
                id = 1;
            else if (this.gameMode == 35)
                id = 2;

            // Quick game scores enter the per-mode table with a bonus of 50 points per combo;
            // this.name is written into the slot and replaced once the player enters a name.
            if (gameState == Constant.QUICKGAME) {
                highScoreUpdate(game.gameScore + game.maxComboNum * 50, recordScore[id], recordName[id]);
            }
            // highScoreRank is at most 5 only when the score placed, and the rank is appended to
            // the message. The box height is a rough line count: text width over dialog width,
            // times the font height, plus 40. Example: 500 / 200 × 14 + 40 = 68.
            if (highScoreRank <= 5) {
                this.textBox.setString(MADResource.getString(Resources.CONGRATULATE) + highScoreRank);
                this.quickGameBoxHeight = this.font.stringWidth(MADResource.getString(Resources.CONGRATULATE) + highScoreRank)
                        / this.dialogImg[1].getWidth() * this.font.getHeight() + 40;
                this.quickGameBoxText = new MADTextArea(MADResource.getString(Resources.CONGRATULATE) + highScoreRank, 2);
            } else {
                this.textBox.setString(MADResource.getString(Resources.TRY_AGAIN));
                this.quickGameBoxHeight = this.font.stringWidth(MADResource.getString(Resources.TRY_AGAIN))
                        / this.dialogImg[1].getWidth() * this.font.getHeight() + 40;
                this.quickGameBoxText = new MADTextArea(MADResource.getString(Resources.TRY_AGAIN), 2);
            }
            this.quickGameBoxText.setTextColor(0xffffff);
            this.quickGameBoxText.setAlignment(48);

        } else {
            // Career totals keep adding raw score plus the combo bonus of each round.
            careerScore = game.gameScore + game.maxComboNum * 50 + careerScore;
            // The career ends once the advanced gameProgress reaches CAREER_NUM. Before that
            // the progress record is saved so the career can be continued from the menu.
            if (gameProgress < CAREER_NUM) {
                hasCareer = true;
                // Record 6 holds level, flag, name, progress and total so that the Continue entry
                // can resume at the next round.
                this.saveGame(6);
            } else {
                careerOver = true;

                // The finished career's total competes for the five-entry table, which is then
                // saved as record 2.
                highScoreUpdate(careerScore, onlineScore, onlineName);
                this.saveGame(2);
                this.iPage = 0;
                this.textBox1.setBoxSize(Constant.WIDTH_DIALOGFRAME[0] - 40, spacing * 3);
                this.textBox1.setString(MADResource.getString(careerLevel + Resources.NPC_END_1));
                // The careerLevel != 2 test keeps careerLevel + 1 inside the three unlock flags,
                // so finishing the last level unlocks nothing; a level already unlocked is not
                // unlocked again.
                if (careerLevel != 2 && careerLevelState[careerLevel + 1] != 1) {
                    this.openCareer = true;
                    this.textBox.setBoxSize(Constant.WIDTH_DIALOGFRAME[0] - 40, spacing << 1);
                    this.textBox.setString(MADResource.getString(Resources.GET_CAREERMODE));
                    // Rough text height, which paint replaces with the text area's real line count
                    // before drawing.
                    this.openCareerBoxHeight = this.font.stringWidth(MADResource.getString(Resources.GET_CAREERMODE))
                            / this.dialogImg[0].getWidth() * this.font.getHeight() + 10;
                    this.openCareerBoxText = new MADTextArea(MADResource.getString(Resources.GET_CAREERMODE), 2);
                    this.openCareerBoxText.setTextColor(0xffffff);
                    this.openCareerBoxText.setAlignment(48);

                    // Unlocking raises careerModeNum, which widens the selectable rows in the
                    // career-level screen, and record 8 stores both.
                    careerLevelState[careerLevel + 1] = 1;
                    this.careerModeNum++;
                    this.saveGame(8);
                }
                // Clearing the flag and deleting record 6 makes the next startup and the main menu
                // treat the career as absent.
                hasCareer = false;
                record.deleteRecord(6);
            }
        }
        if (imgLogo == null)
            imgLogo = pic.getImage("titleBG_240");
        this.titleImg = pic.getImage("title1");
        this.barImg = pic.getImage("bar1");
        // The labels for the score card rows depend on the mode and are offset from SCORECARD_1;
        // menuLength becomes the number of rows painted.
        this.scoreCardData = Constant.GAME_CARD_KEY[this.gameMode - 30];
        this.menuLength = (byte) this.scoreCardData.length;
        this.stringScoreCard1 = new String[this.menuLength];
        for (int i = 0; i < this.menuLength; i++) {
            this.stringScoreCard1[i] = MADResource.getString(scoreCardData[i] + Resources.SCORECARD_1);
        }
        this.careerScoreString = MADResource.getString(Resources.SCORECARD_15);
        this.endOfCareerBoxHeight = this.font.stringWidth(MADResource.getString(careerLevel + Resources.NPC_END_1))
                / this.dialogImg[1].getWidth() * this.font.getHeight() + 40;
        this.endOfCareerBoxText = new MADTextArea(MADResource.getString(careerLevel + Resources.NPC_END_1), 2);
        this.endOfCareerBoxText.setTextColor(0xffffff);
        this.endOfCareerBoxText.setAlignment(48);

        // Each score card makes a new Timer; the confirm path in OnKeyPressedScoreCard cancels it.
        this.scoreCardTimeout = new Timer();
        this.scoreCardTimeout.schedule(new TimerTask() {
            @Override
            public final void run() {
                OnKeyPressedScoreCard(-5);
            }
        }, 5000L);
    }

    private void InitScoreMenu() {
        this.menu = new String[2];
        for (int i = 0; i < 2; i++)
            this.menu[i] = MADResource.getString(i + Resources.SCORE_MENU_1);
        this.menuLength = (byte) this.menu.length;
        this.stringScoreMenu1 = new String[this.menuLength];
        for (int i = 0; i < this.menuLength; i++)
            this.stringScoreMenu1[i] = MADResource.getString(i + Resources.SCORE_MENU_1);
        this.menuY = 150;
        this.rowHeight = 28;
        this.barImg = pic.getImage("bar0");
        this.getTitleImg();
        this.menuOut = true;
        // Two offsets of 29 are clamped to 0 on the first runningScoreBoardIn tick, so a board
        // entered from here takes input on the second tick.
        this.rowOffsetX = new int[2];
        this.rowOffsetX[0] = 29;
        this.rowOffsetX[1] = 29;
        this.stopEffect();
        this.addTitleEffect(Constant.TITLE_KEY[0], 106, 40, menuY);
        this.addTitleEffect(Constant.TITLE_KEY[0], 107, canvas.getWidth() - 40, menuY);
        // Reads record 2 so that the career table is current when state 20 shows it.
        this.loadGame(2);
    }

    private void LoadResources() {
        iLoadingStep++;
        // Bar width in pixels after this step. With a 240-pixel screen and seven steps, step 3
        // gives 3 * 212 / 7 = 90.
        iLoading = iLoadingStep * (canvas.getWidth() - 28) / this.iLoadingSteps;
        // titleSpriteLib is created at step 2, so its reset calls begin at step 3 and repeat up to
        // step 9.
        if (iLoadingStep > 2 && iLoadingStep <= 9) {
            this.titleSpriteLib.reset(1, Constant.TITLE_KEY);
        }
        try {
            switch (iLoadingStep) {
            case 1:
                // Step 1 creates the Game object and the three per-mode score tables; later steps
                // and states assume both exist.
                game = new Game(this);
                this.recordName = null;
                this.recordScore = null;
                this.recordName = new String[3][5];
                this.recordScore = new int[3][5];
                // When record 3 is missing, every row gets the defaults; the loop that follows
                // then loads each of records 3 to 5 and writes back any that is missing, so all
                // three exist from then on.
                if (!this.loadGame(3)) {
                    for (int i = 0; i < recordName.length; i++) {
                        System.arraycopy(InitName[i], 0, recordName[i], 0, 5);
                        System.arraycopy(InitScore[i], 0, recordScore[i], 0, 5);
                    }
                }
                for (int i = 0; i < careerMode.length; i++) {
                    if (!this.loadGame(i + 3)) {
                        this.saveGame(i + 3);
                    }
                }
                // Presence of record 6 alone decides whether a career can be continued.
                if (!this.loadGame(6)) {
                    this.hasCareer = false;
                } else
                    this.hasCareer = true;
                // Record 1 restores sound level, sound switch and vibration before the sound
                // prompt of state 9 uses them.
                this.loadGame(1);
                if (!this.loadGame(2)) {
                    this.saveGame(2);
                }
                break;

            case 2:
                menuSound = new GameData(Resources.MAIN_MUSIC);
                this.titleSpriteLib = new SpriteLibrary();
                break;
            case 4:
                // Three slots; slot 2 is filled only by InitLevelSelect. Slots 0 and 1 both hold
                // "dialog0_240" here.
                this.dialogImg = new Image[3];
                this.dialogImg[0] = pic.getImage("dialog0_240");
                this.dialogImg[1] = pic.getImage("dialog0_240");
                this.arrowImg = new Image[2];
                this.arrowImg[0] = pic.getImage("arrow0");
                this.arrowImg[1] = pic.getImage("arrow1");
                break;
            case 5:
                this.numImg = new Image[2];
                for (int i = 0; i < 2; i++) {
                    this.numImg[i] = pic.getImage("number" + i);
                }
                break;
            case 7:
                this.optionImg = new Image[3];
                for (int i = 0; i < 3; i++) {
                    this.optionImg[i] = pic.getImage("option" + i);
                }
                break;
            case 8:
                this.girlImg = new Image[6];
                this.girlImg[0] = pic.getImage("m1");
                this.girlImg[4] = pic.getImage("hand1");
                this.girlImg[5] = pic.getImage("hand2");
                break;
            case 9:
                for (int j = 1; j < 4; j++) {
                    this.girlImg[j] = pic.getImage("face" + j);
                }
                break;
            case 10:
                // Step 10 builds the four title effects. The startup states wait for iLoadingStep
                // to pass 10 before leaving, so addTitleEffect and stopEffect always find effect1
                // built.
                this.effect1 = new Effect[4];
                for (int j = 0; j < 4; j++) {
                    this.effect1[j] = new Effect(this.titleSpriteLib, game);
                }
                break;
            default:
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void OnKeyPressedCareerGame(final int keyCode) {
        // Input is ignored until the career screen finishes its 20-step staged load and clears
        // menuOut.
        if (!this.menuOut) {
            switch (keyCode) {
            case -1:
            case 50:
                this.textBox.lineUp();
                this.setActId(0);
                break;
            case -9:
            case -7:
                // Before the first round is played, back returns to the career-level choice (22);
                // once a round is finished it returns to the main menu.
                if (!this.continueGame) {
                    frameStateNew = 22;
                    break;
                }
                frameStateNew = -4;
                break;
            case -3:
            case 52:
                // Outfits wrap around: with three outfits, left from outfit 0 goes to 2.
                // changeCloth makes the next tick load the new image.
                if (this.girlClothNum > 1) {
                    if (this.girlCloth > 0) {
                        --this.girlCloth;
                    } else {
                        this.girlCloth = (byte) (this.girlClothNum - 1);
                    }
                    this.changeCloth = true;
                    break;
                }
                break;
            case -4:
            case 54:
                if (this.girlClothNum > 1) {
                    if (this.girlCloth < this.girlClothNum - 1) {
                        ++this.girlCloth;
                    } else {
                        this.girlCloth = 0;
                    }
                    this.changeCloth = true;
                    break;
                }
                break;
            case -2:
            case 56:
                this.textBox.lineDown();
                this.setActId(0);
                break;
            case -5:
            case -6:
            case 53:
                // Confirm enters state 11, which loads the round's mode, music and notes before
                // the game starts.
                frameStateNew = 11;
                break;
            }
        }
    }

    private void OnKeyPressedCareerLevel(final int keyCode) {
        if (!this.menuOut) {
            switch (keyCode) {
            case -1:
            case 50:
                // Only rows 1 to careerModeNum + 1 are reachable, so locked levels beyond the
                // unlocked count are skipped when wrapping.
                if (bySelectMenu > 1) {
                    bySelectMenu--;
                    break;
                }
                bySelectMenu = this.careerModeNum + 1;
                break;
            case -2:
            case 56:
                if (bySelectMenu < this.careerModeNum + 1) {
                    bySelectMenu++;
                    break;
                }
                bySelectMenu = 1;
                break;
            case -7:
            case -9:
                frameStateNew = -4;
                break;
            case -6:
            case -5:
                // Even a reachable row needs its unlock flag; the row index minus 1 is the career
                // level stored for state 16.
                if (careerLevelState[bySelectMenu - 1] == 1) {
                    this.careerLevel = (byte) (bySelectMenu - 1);
                    frameStateNew = 16;
                    break;
                }
                break;
            }
        }
    }

    private void OnKeyPressedLevelSelect(final int keyCode) {
        // Any key in the song phase restarts the five-second idle countdown that the state 21 tick
        // code checks.
        if (!this.levelIn) {
            this.elapsedTime = System.currentTimeMillis();
        }
        if (!this.menuOut) {
            switch (keyCode) {
            case -1:
            case 50:
                // Setting barCount to 0 in the song phase restarts the count towards the song
                // preview, so the preview changes only after the selection rests.
                if (!this.levelIn) {
                    this.barCount = 0;
                }
                this.menuUp();
                break;
            case -9:
            case -7:
                // Back from the difficulty phase rebuilds the song list, and back from the song
                // list returns to the quick-menu carousel.
                if (this.levelIn) {
                    InitLevelSelect();
                    break;
                }
                frameStateNew = 17;
                break;
            case -3:
            case 52:
                if (!this.levelIn && this.girlClothNum > 1) {
                    if (this.girlCloth > 0) {
                        --this.girlCloth;
                    } else {
                        this.girlCloth = (byte) (this.girlClothNum - 1);
                    }
                    this.changeCloth = true;
                    break;
                }
                break;
            case -4:
            case 54:
                if (!this.levelIn && this.girlClothNum > 1) {
                    if (this.girlCloth < this.girlClothNum - 1) {
                        ++this.girlCloth;
                    } else {
                        this.girlCloth = 0;
                    }
                    this.changeCloth = true;
                    break;
                }
                break;
            case -2:
            case 56:
                if (!this.levelIn) {
                    this.barCount = 0;
                }
                this.menuDown();
                break;
            case -5:
            case -6:
            case 53:
                if (this.levelIn) {
                    // The difficulty row becomes game.level: row 1 gives level 0.
                    game.level = bySelectMenu - 1;
                    frameStateNew = 11;
                    break;
                }
                this.menuImg = null;
                this.barImg = null;
                this.levelIn = true;
                // The song choice fixes the music index and the note file. With song 4 in mode 30,
                // musicInd is 3 and iniInd is 3 * 2 + iniData[0] = 6.
                this.musicInd = bySelectMenu - 1;
                this.iniInd = this.musicInd * 2 + iniData[this.gameMode - 30];
                bySelectMenu = 1;
                menuIndex = 1;
                this.barCount = 0;
                // The difficulty phase reuses the list code with three rows and three-slice
                // images; bySelectMenu and menuIndex restart at 1.
                this.menuLength = 3;
                this.showLine = 3;
                this.imageTotalNumberItems = 3;
                this.barEffect = pic.getImage("ui48" + Constant.RES_EXTENSION[language]);
                this.barImg = pic.getImage("option4");
                this.menuImg = pic.getImage("level" + Constant.RES_EXTENSION[language]);
                this.bkMenuImg = pic.getImage("level1" + Constant.RES_EXTENSION[language]);
                this.titleImg = pic.getImage("ui44");
                // menuY and the arrows are moved to the screen middle; paddingY keeps the song
                // list's value.
                this.menuY = canvas.getHeight() / 2;
                this.leftAnimationX = (canvas.getWidth() - this.barImg.getWidth()) / 2
                        - this.animatedImg.getWidth() / 2;
                this.rightAnimationX = (canvas.getWidth() + this.barImg.getWidth()) / 2
                        + this.animatedImg.getWidth() / 2;
                this.animationY = menuY + paddingY + barImg.getHeight() / 4;
                menu = new String[3];
                for (int i = 0; i < 3; i++)
                    menu[i] = MADResource.getString(i + Resources.GAME_LEVEL_1);
                break;
            }
        }
    }

    private void OnKeyPressedLogin(final int keyCode) {
        switch (keyCode) {
        case -5:
        case -6:
            // Confirm only hides the soft keyboard; what happens to the text is decided by the
            // caller, such as OnKeyPressedScoreCard.
            hideAndroidKeyBoard();
            break;
        default:
            if (this.loginInput != null) {
                this.loginInput.keyPressed(keyCode);
            }
            break;
        }
    }

    private void OnKeyPressedLoginInfo(final int keyCode) {
        switch (keyCode) {
        case -5:
        case -6:
            // The typed name is kept in this.name, and the next state 22 is the career-level
            // choice; saveGame(6) later stores the name.
            frameStateNew = 22;
            hideAndroidKeyBoard();
            if (this.input != null) {
                this.name = this.input.getText();
            }
            break;
        default:
            if (this.input != null) {
                this.input.keyPressed(keyCode);
            }
            break;
        }
    }

    private void OnKeyPressedMenu(final int keyCode) {
        if (!this.menuOut) {
            switch (keyCode) {
            case -2:
            case 56:
                this.menuDown();
                break;
            case -1:
            case 50:
                this.menuUp();
                break;
            case -9:
                this.quit();
                break;
            case -6:
            case -5:
            case 53:
                // Turns the visible row into a fixed entry number, so the actions below stay the
                // same whether the Continue entry is shown or hidden.
                switch (bySelectMenu + menuStart - 1) {
                case 0:
                    this.continueGame = true;
                    // Continue reads the saved round from record 6 and the unlock state from
                    // record 8, then opens the career screen for that round.
                    this.loadGame(6);
                    this.loadGame(8);
                    frameStateNew = 16;
                    break;
                case 1:
                    // A new career clears progress, total and name before the name entry of state
                    // 14.
                    this.careerOver = false;
                    this.careerLevel = 0;
                    this.name = "";
                    this.gameProgress = 0;
                    this.careerScore = 0;
                    frameStateNew = 14;
                    break;
                case 2:
                    frameStateNew = 17;
                    break;
                case 3:
                    frameStateNew = 19;
                    break;
                case 4:
                    frameStateNew = 2;
                    break;
                case 5:
                    frameStateNew = 4;
                    break;
                case 6:
                    frameStateNew = 3;
                    break;
                case 7:
                    this.quit();
                    break;
                }
                break;
            }
        }
    }

    private void OnKeyPressedPause(final int keyCode) {
        // Any nonzero key leaves the pause overlay. The music restarts only when the state before
        // the current one is 11, and pauseSound makes the next tick call game.setPauseTime when
        // the game is in its state 41.
        if (keyCode != 0) {
            this.state = 0;
            this.textPause.Close();
            if (frameStateOld == 11) {
                this.bySoundState = 2;
            }
            this.pauseSound = true;
        }
    }

    private void OnKeyPressedQuickMenu(final int keyCode) {
        // Input waits until loading has cleared menuOut, both reveal stages are shown and the last
        // roll has settled at rollNum 5.
        if (!this.menuOut && this.showCount >= 2 && this.rollNum >= 5) {
            switch (keyCode) {
            case -1:
            case 50:
                this.textBox.lineUp();
                break;
            case -2:
            case 56:
                this.textBox.lineDown();
                break;
            default:
                break;
            case -3:
            case 52:
                // Left moves forward through the three games and wraps from 2 to 0; rollDir and
                // rollNum restart the roll animation in getRollX and getRollY.
                if (bySelectMenu < 2) {
                    bySelectMenu++;
                } else {
                    bySelectMenu = 0;
                }
                this.rollDir = 1;
                this.rollNum = 1;
                this.textBox.setString(MADResource.getString(bySelectMenu + Resources.GAME_INFO_1));
                break;
            case -4:
            case 54:
                if (bySelectMenu > 0) {
                    bySelectMenu--;
                } else {
                    bySelectMenu = 2;
                }
                this.rollDir = -1;
                this.rollNum = 1;
                this.textBox.setString(MADResource.getString(bySelectMenu + Resources.GAME_INFO_1));
                break;
            case -5:
            case -6:
            case 53:
                // The carousel index becomes gameMode through the same order as careerMode, and
                // gameIndex also picks the help text later.
                this.gameIndex = (byte) bySelectMenu;
                switch (bySelectMenu) {
                case 0:
                    this.gameMode = 30;
                    break;
                case 1:
                    this.gameMode = 32;
                    break;
                case 2:
                    this.gameMode = 35;
                    break;
                }
                // In state 17 the choice opens level select; in state 7 it reloads the three
                // tables and shows the chosen mode's top five instead.
                if (frameState == 17) {
                    frameStateNew = 21;
                    break;
                }
                for (int i = 0; i < careerMode.length; i++)
                    this.loadGame(i + 3);
                // bySelectMenu now holds the game index 0..2, which the board painting in state 7
                // uses as the table row.
                bySelectMenu = this.gameIndex;
                this.boardIn = true;
                this.menuOut = true;
                this.menuY = 150;
                this.rowHeight = 26;
                this.barImg = pic.getImage("bar1");
                this.levelImg = pic.getImage("level");
                break;
            case -9:
            case -7:
                if (frameState == 17) {
                    frameStateNew = -4;
                    break;
                }
                if (frameState == 7) {
                    frameStateNew = 19;
                    break;
                }
                break;
            }
        }
    }

    private void OnKeyPressedScoreCard(final int keyCode) {

        // While a name is being entered, keys go to the text field; only a confirm key with
        // non-empty text stores the name.
        if (this.inputName) {
            this.OnKeyPressedLogin(keyCode);
            if (!this.loginInput.getText().equals("")) {
                if (keyCode != -5 && keyCode != -6) {
                    return;
                }
                int id = 0;
                if (this.gameMode == 30) {
                    id = 0;
                } else if (this.gameMode == 32) {
                    id = 1;
                } else if (this.gameMode == 35) {
                    id = 2;
                }
                this.name = this.loginInput.getText();
                // Writes the name over this.name, which highScoreUpdate had put in the rank slot,
                // then saves that mode's table as record 3, 4 or 5.
                if (gameState == Constant.QUICKGAME)
                    recordName[id][highScoreRank - 1] = this.name;
                id += 3;
                this.saveGame(id);
                frameStateNew = 17;
            }
        } else {
            switch (keyCode) {
            case -6:
            case -5:
            case 53:
                // A confirm first dismisses the unlock notice before it acts on the card.
                if (this.openCareer) {
                    this.openCareer = false;
                    break;
                }
                if (gameState == Constant.QUICKGAME) {
                    this.scoreCardTimeout.cancel();
                    // Ranks above 5 did not place, so the card closes; a placing rank opens the
                    // name field once, and a second confirm without a name closes it.
                    if (this.highScoreRank > 5) {
                        frameStateNew = 17;
                        break;
                    }
                    if (!this.inputName) {
                        this.inputName = true;
                        this.InitLogin();
                        break;
                    }
                    frameStateNew = 17;
                    break;
                } else {
                    this.scoreCardTimeout.cancel();

                    // A finished career returns to the main menu with menuOut cleared; otherwise
                    // the next round's career screen opens.
                    if (this.careerOver) {
                        this.menuOut = false;
                        frameStateNew = -4;
                        break;
                    }
                    frameStateNew = 16;
                }
                break;
            case -1:
            case 50:
                // Up and down page through textBox1, the end-of-career text, only when it has more
                // than one page.
                if (this.textBox1.page() > 1 && this.iPage > 0) {
                    this.iPage--;
                }
                break;
            case -2:
            case 56:
                if (this.textBox1.page() > 1 && this.iPage < this.textBox1.page() - 1) {
                    this.iPage++;
                }
                break;
            }

        }
    }

    private void OnKeyPressedScoreMenu(final int keyCode) {
        switch (keyCode) {
        case -9:
        case -7:
            frameStateNew = -4;
            break;
        case -6:
        case -5:
        case 53:
            // Row 1 opens the career table of state 20 and row 2 the per-mode board of state 7.
            if (bySelectMenu == 1) {
                frameStateNew = 20;
            } else {
                frameStateNew = 7;
            }
            break;
        case -1:
        case 50:
            this.menuUp();
            break;
        case -2:
        case 56:
            this.menuDown();
            break;
        }
    }

    private void OnPointerCareerLevel(final int x, final int y) {
        // The hit box is the bar column over three rows from careerY. With careerY 100 and
        // 40-pixel bars, y 175 gives row (175 - 100) / 40 + 1 = 2, capped at the number of
        // reachable rows.
        if (x > (canvas.getWidth() - this.barImg.getWidth()) / 2
                && x < (canvas.getWidth() - this.barImg.getWidth()) / 2 + this.barImg.getWidth()
                && y > this.careerY && y < this.careerY + this.barImg.getHeight() * 3) {
            this.selectedCareerMenuItem = (y - this.careerY) / this.barImg.getHeight() + 1;
            bySelectMenu = Math.min(this.careerModeNum + 1, this.selectedCareerMenuItem);
        }
    }

    private void OnPointerDraggedQuickMenu(final int x, final int y) {
        if (!this.menuOut) {
            // A move of more than 10 pixels from the last pointer event acts like one key press;
            // vertical moves scroll the text and take precedence over horizontal ones, which roll
            // the carousel.
            if (y < this.pointerPreviousY - 10) {
                this.OnKeyPressedQuickMenu(-1);
            } else if (y > this.pointerPreviousY + 10) {
                this.OnKeyPressedQuickMenu(-2);
            } else if (x < this.pointerPreviousX - 10) {
                this.OnKeyPressedQuickMenu(-4);
            } else if (x > this.pointerPreviousX + 10) {
                this.OnKeyPressedQuickMenu(-3);
            }
        }
    }

    private void OnPointerMenu(final int x, final int y) {
        // The hit box spans the visible rows below menuY. With menuY 105 and 30-pixel bars, y 170
        // selects row (170 - 105) / 30 + 1 = 3.
        if (x > (canvas.getWidth() - this.barImg.getWidth()) / 2
                && x < (canvas.getWidth() - this.barImg.getWidth()) / 2 + this.barImg.getWidth()
                && y > this.menuY && y < this.menuY + (8 - menuStart) * this.barImg.getHeight()) {
            bySelectMenu = (y - this.menuY) / this.barImg.getHeight() + 1;
        }
    }

    private void OnPointerPressedLanguageSelect(final int x, final int y) {
        // languageWidth and languageHeight are set by paintLanguageSelect, so before the first
        // paint both are 0 and no touch can hit a row.
        if (x >= (canvas.getWidth() - this.languageWidth) / 2
                && x <= (canvas.getWidth() + this.languageWidth) / 2) {
            this.touchValidArea = false;
            for (int i = 0; i < Language_ORDER.length; ++i) {
                if (y > (canvas.getHeight() - this.titleImg.getHeight()) / 2 + this.languageHeight * i
                        && y < (canvas.getHeight() - this.titleImg.getHeight()) / 2
                                + this.languageHeight * (i + 1)) {
                    this.iSelectItem = i;
                    this.touchValidArea = true;
                }
            }
        } else {
            this.touchValidArea = false;
        }
    }

    private void OnPointerPressedLevelSelect(final int x, final int y) {
        if (!this.levelIn) {
            this.elapsedTime = System.currentTimeMillis();
        }
        if (x > canvas.getWidth() / 2 - bkMenuImg.getWidth() / 2
                && x < canvas.getWidth() / 2 + bkMenuImg.getWidth() / 2) {
            this.touchValidArea = false;
            // Touch bands start half a padding above each bar, areaHeight tall; a hit selects the
            // band index + 1 without counting menuIndex.
            for (int i = 0; i < showLine; i++) {
                if (y > menuY + paddingY / 2 + areaHeight * i
                        && y < menuY + paddingY / 2 + areaHeight * (i + 1)) {
                    if (!this.levelIn) {
                        this.barCount = 0;
                    }
                    bySelectMenu = i + 1;
                    this.touchValidArea = true;
                }
            }
        } else {
            this.touchValidArea = false;
        }
    }

    private void OnPointerPressedOption(final int x, final int y) {
        // The hit box is twice as wide as option4. The upper band selects row 1 and the lower band
        // row 2, and the arrows move only when the row changes.
        if (x >= canvas.getWidth() / 2 - loadImg[4].getWidth()
                && x <= canvas.getWidth() / 2 + loadImg[4].getWidth()) {
            if (y > menuY + paddingY * 2
                    && y < menuY + paddingY * 3 + loadImg[4].getHeight() / 2) {
                if (bySelectMenu != 1) {
                    bySelectMenu = 1;
                    this.animationY -= loadImg[4].getHeight() / 2 + paddingY;
                    this.setTitleEffect(0, this.leftAnimationX, this.animationY
                            + this.ty[iClock / 3 % this.ty.length] + (bySelectMenu - 1));
                    this.setTitleEffect(1, this.rightAnimationX, this.animationY
                            + this.ty[iClock / 3 % this.ty.length] + (bySelectMenu - 1));
                }
                this.touchValidArea = true;
            } else if (y > menuY + paddingY * 3 + loadImg[4].getHeight()
                    && y < menuY + paddingY * 4 + loadImg[4].getHeight() * 3 / 2) {
                if (bySelectMenu != 2) {
                    bySelectMenu = 2;
                    this.animationY += loadImg[4].getHeight() / 2 + paddingY;
                    this.setTitleEffect(0, this.leftAnimationX, this.animationY
                            + this.ty[iClock / 3 % this.ty.length] + (bySelectMenu - 1));
                    this.setTitleEffect(1, this.rightAnimationX, this.animationY
                            + this.ty[iClock / 3 % this.ty.length] + (bySelectMenu - 1));
                }
                this.touchValidArea = true;
            } else {
                this.touchValidArea = false;
            }
        } else {
            this.touchValidArea = false;
        }
    }

    private void OnPointerPressedSoundPrepare(final int x, final int y) {
        // The band lies two to five font heights below menuY. The left half of the dialog selects
        // row 1 and the right half row 2, matching the two answers drawn left and right of the
        // center.
        if (y >= menuY + TextBox.getFontHeight() * 2
                && y <= menuY + TextBox.getFontHeight() * 5) {
            if (x < canvas.getWidth() >> 1
                    && x > (canvas.getWidth() >> 1) - dialogImg[0].getWidth() / 2) {
                bySelectMenu = 1;
                this.touchValidArea = true;
            } else if (x < (canvas.getWidth() >> 1) + dialogImg[0].getWidth() / 2
                    && x > canvas.getWidth() >> 1) {
                bySelectMenu = 2;
                this.touchValidArea = true;
            } else {
                this.touchValidArea = false;
            }
        } else {
            this.touchValidArea = false;
        }
    }

    private void OnPointerReleasedQuickMenu(final int x, final int y) {
        if (!this.menuOut) {
            // Only a release inside the front icon confirms; rolling is done by dragging.
            if (x > this.carousselCenterX - this.gameImg[0].getWidth() / 2
                    && x < this.carousselCenterX + this.gameImg[0].getWidth() / 2
                    && y > this.carousselCenterY - this.gameImg[0].getHeight() / 2
                    && y < this.carousselCenterY + this.gameImg[0].getHeight() / 2) {
                this.OnKeyPressedQuickMenu(-5);
            }
        }
    }

    private void OnPointerScoreMenu(final int x, final int y) {
        if (x > (canvas.getWidth() - this.barImg.getWidth()) / 2
                && x < (canvas.getWidth() - this.barImg.getWidth()) / 2 + this.barImg.getWidth()
                && y > this.scoreMenuBoxY + 10
                && y < this.scoreMenuBoxY + 10 + this.menuLength * this.barImg.getHeight()) {
            // Measured from scoreMenuBoxY, which paint sets for state 19, and capped at the last
            // row.
            bySelectMenu = Math.min((y - this.scoreMenuBoxY) / this.barImg.getHeight() + 1, this.menuLength);
        }
    }

    private void PaintLoadBar(final Graphics g) {
        // The frame sits 27 pixels above the bottom. The gray block covers the part not yet loaded
        // and starts at step / 20 of the frame width: with a 200-pixel frame at step 5 it covers
        // from 50 pixels on, 150 pixels wide.
        g.drawImage(this.loadImg[0], (canvas.getWidth() - this.loadImg[0].getWidth()) / 2,
                canvas.getHeight() - 27, 0);
        g.setColor(0x858484);
        g.fillRect((canvas.getWidth() - this.loadImg[0].getWidth()) / 2
                + iLoadingStep * this.loadImg[0].getWidth() / 20, canvas.getHeight() - 25, this.loadImg[0]
                .getWidth()
                - iLoadingStep * this.loadImg[0].getWidth() / 20, 23);
        g.drawImage(this.loadImg[1], canvas.getWidth() / 2, canvas.getHeight() - 23, 17);
    }

    private void PaintQuickMenu(final Graphics g) {
        if (this.menuOut) {
            this.PaintLoadBar(g);
        } else {
            // Reveal stage 0 draws the two side icons and stage 1 the front frame with the
            // selected picture. gameImg keeps the frame at 0, front pictures at 1 to 3 and side
            // pictures at 4 to 6.
            for (int i = 0; i < this.showCount; i++) {
                if (i == 1) {
                    int x = this.getRollX(0);
                    int y = this.getRollY(0);
                    g.drawImage(this.gameImg[0], x, y, 3);
                    g.drawImage(this.gameImg[bySelectMenu + 1], x, y, 3);
                } else {
                    int x = this.getRollX(1);
                    int y = this.getRollY(1);
                    // The two side slots show the neighbours of the selection. With selection 0,
                    // slot 1 gets image (0 + 1) % 3 + 4 = 5 and slot 2 image (3 + 0 - 1) % 3 + 4 =
                    // 6.
                    g.drawImage(this.gameImg[(bySelectMenu + 1) % GAME_NUM + (GAME_NUM + 1)], x, y, 3);
                    x = this.getRollX(GAME_NUM - 1);
                    y = this.getRollY(GAME_NUM - 1);
                    g.drawImage(
                            this.gameImg[(GAME_NUM + bySelectMenu - 1) % GAME_NUM + (GAME_NUM + 1)], x,
                            y, 3);
                }
            }
            // Once both reveal stages are shown, the caption bar and the third of menuImg for the
            // selected game are drawn under the front icon, with the arrows on top.
            if (this.showCount >= this.showLine) {

                MADGraphics.drawImage(g, this.barImg, 0, 0, this.barImg.getWidth(),
                        this.barImg.getHeight() / 2, 0, canvas.getWidth() / 2, this.carousselCenterY
                                + this.gameImg[0].getHeight() / 2 + 20,
                        3);

                MADGraphics.drawImage(g, this.menuImg, 0, bySelectMenu * this.menuImg.getHeight() / 3,
                        this.menuImg.getWidth(),
                        this.menuImg.getHeight() / 3, 0, canvas.getWidth() / 2,
                        this.carousselCenterY + this.gameImg[0].getHeight() / 2 + 20,
                        3);
                this.paintEffect(g);
            }
            // The text box is rebuilt every frame from the selected game's description until it is
            // scrolled, so a roll shows the new text at once and a scroll stays.
            if (this.textBox.startLine == 0) {
                this.textBox.setBoxSize(this.dialogImg[1].getWidth() - 20, TextBox.getFontHeight() * 5);
                this.textBox.setString(MADResource.getString(bySelectMenu + Resources.GAME_INFO_1));
                this.textBox.resetBox();
            }
            FrameWork.paintUI(g, this.dialogImg[1], this.textBoxX, this.textBoxY, this.textBox.height);
            if (this.showCount == this.showLine) {
                if (this.rollNum == 5) {
                    this.textBox.paintText(g, this.textBoxX + 10, this.textBoxY, 20, 0, false);
                    // Scrollbar for a description longer than one page: a dark track and a thumb
                    // offset by startLine * 23 / (totalLine - maxLineNum) pixels.
                    if (this.textBox.page() > 1) {
                        g.setColor(0);
                        g.fillRect(this.textBoxX + this.dialogImg[1].getWidth() - 10, this.textBoxY + 10,
                                3, TextBox.getFontHeight() * 4);
                        g.setColor(0xffffff);
                        g.fillRect(this.textBoxX + this.dialogImg[1].getWidth() - 10, this.textBoxY + 10
                                + this.textBox.startLine * 23 / (this.textBox.totalLine - this.textBox.maxLineNum),
                                3, TextBox.getFontHeight() * 3);
                    }
                }
            }
        }
    }

    private void PaintTitle(final Graphics g) {
        if (this.imgLogo != null) {
            g.drawImage(this.imgLogo, 0, 0, 20);
        }
        if (this.titleImg != null) {
            // The title bobs by ty at half the tick rate and stays horizontally centered.
            g.drawImage(this.titleImg, canvas.getWidth() >> 1,
                    this.ty[iClock / 2 % this.ty.length] + 5, 17);
        }
    }

    private void RunGirlAct() {
        // Idle counting only runs in act 0; after 80 ticks without a reset it switches to act 1
        // and stops counting.
        if (this.actId == 0) {
            if (this.girlActCount < 80)
                ++this.girlActCount;
            else
                this.setActId(1);
        }
    }

    private void RunningGameLoading() {
        try {
            // Toggles on every loading tick, before the mode steps, so the background name picks
            // up the prefix current at that step.
            if (bgNum == 1)
                bgNum = 2;
            else
                bgNum = 1;
            switch (this.gameMode) {
            case 30:
                // For each mode the steps run in the same order: sprite resets on 3 to 9, gameplay
                // effects on 10, background, note images, and then note data parsed from the
                // mode's note file. Mode 32 also builds the note table with setConcertNode after
                // its data, so game.level must be set before loading starts.
                if (iLoadingStep > 2 && iLoadingStep <= 9) {
                    this.spriteLib.reset(4, Constant.GAME1_TYPE_KEY);
                } else if (iLoadingStep == 10) {
                    this.effect = new Effect[8];
                    for (int i = 0; i < 8; i++) {
                        this.effect[i] = new Effect(this.spriteLib, game);
                    }
                } else if (iLoadingStep == 16) {
                    game.bgImg = new Image[2];
                    game.bgImg[0] = pic.getImage(bgNum + "bg0_240");
                    game.bgImg[1] = pic.getImage("bg01");
                } else if (iLoadingStep == 18) {
                    game.noteImg = new Image[2];
                    game.noteImg[0] = pic.getImage("note0");
                } else if (iLoadingStep == 19) {
                    game.noteData = writeData(loadText(1));
                } else
                    break;
                break;
            case 32:
                if (iLoadingStep > 2 && iLoadingStep <= 9) {
                    this.spriteLib.reset(1, Constant.GAME3_TYPE_KEY);
                } else if (iLoadingStep == 10) {
                    this.effect = new Effect[8];
                    for (int i = 0; i < 8; i++) {
                        this.effect[i] = new Effect(this.spriteLib, game);
                    }
                } else if (iLoadingStep == 15) {
                    game.bgImg = new Image[2];
                    game.bgImg[0] = pic.getImage(bgNum + "bg7_240");
                } else if (iLoadingStep == 16) {
                    game.noteImg = new Image[2];
                    game.noteImg[0] = pic.getImage("note5");
                } else if (iLoadingStep == 17) {
                    game.noteData = writeData(loadText(1));
                } else if (iLoadingStep == 18) {
                    setConcertNode();
                } else
                    break;
                break;
            case 35:
                if (iLoadingStep > 2 && iLoadingStep <= 9) {
                    this.spriteLib.reset(3, Constant.GAME6_TYPE_KEY);
                } else if (iLoadingStep == 10) {
                    this.effect = new Effect[8];
                    for (int i = 0; i < 8; i++) {
                        this.effect[i] = new Effect(this.spriteLib, game);
                    }
                } else if (iLoadingStep == 16) {
                    game.bgImg = new Image[2];
                    game.bgImg[0] = pic.getImage(bgNum + "bg1_240");
                } else if (iLoadingStep == 18) {
                    game.noteImg = new Image[2];
                    game.noteImg[0] = pic.getImage("note3");
                } else if (iLoadingStep == 19) {
                    game.noteData = writeData(loadText(1));
                } else
                    break;
                break;
            default:
                break;
            }
            // UI images load one per tick. uiLoadIndex is reset to 0 on entry to this state and
            // tracks iLoadingStep - 2, so image uiLoadIndex loads at step uiLoadIndex + 2. The
            // longest uiInd row has 15 entries, so all images are in place by step 16, before step
            // 20 ends loading.
            if ((iLoadingStep - 2) == this.uiLoadIndex) {
                if (this.uiLoadIndex < game.uiImg.length) {
                    // Only the UI numbers listed in this test have per-language files; every other
                    // number loads a shared "ui" image.
                    final byte uiIndex = uiInd[this.gameMode - 30][this.uiLoadIndex];
                    String s = "";
                    if ((uiIndex != 6) && (uiIndex != 9) && (uiIndex != 10) && (uiIndex != 14)
                            && (uiIndex != 15) && (uiIndex != 38) && (uiIndex != 49)) {
                        s = "ui" + uiIndex;
                    } else {
                        s = "ui" + uiIndex + Constant.RES_EXTENSION[language];
                    }
                    game.uiImg[this.uiLoadIndex] = pic.getImage(s);
                }
                ++this.uiLoadIndex;
            }
            switch (iLoadingStep) {
            case 1:
                // Step 1 creates the sprite library and sizes game.uiImg to the mode's row of
                // uiInd; the first UI image loads at step 2, so the array exists by then.
                this.spriteLib = new SpriteLibrary();
                game.uiImg = new Image[(uiInd[this.gameMode - 30]).length];
                break;
            case 18:
                // The three game face images replace the menu faces, and leaving state -5 restores
                // faces 1 to 3.
                for (int i = 1; i < 4; i++) {
                    girlImg[i] = null;
                    girlImg[i] = pic.getImage("face" + (i + 3));
                }
                break;
            case 19:
                this.barImg = pic.getImage("bar0");
                this.menuImg = pic.getImage("menu5" + Constant.RES_EXTENSION[language]);
                // Music for the chosen song loads at step 19 and starts on the tick after step 20
                // sets bySoundState to 2.
                this.loadGameSound();
                break;
            case 20:
                this.bySoundState = 2;
                frameStateNew = -5;
                break;

            default:
                break;
            }
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        // The step advances even after an exception, so a failed step cannot stall loading.
        iLoadingStep++;
    }

    private void RunningLogin() {
        ++this.logCount;
        // After ten ticks, a pending letter is appended once per tick while fewer than six letters
        // exist, and only in row 1.
        if (this.logCount > 10 && this.letter != ' ' && this.inputIndex <= 5) {
            ++this.inputIndex;
            if (bySelectMenu == 1 && this.inputIndex > this.tempName.length()) {
                this.tempName += this.letter;
            }
            this.letter = ' ';
        }
    }

    private void RunningMenu() {
        // The early return keeps the first ticks after entry from failing before the images are
        // loaded.
        if (barImg == null || menuImg == null || animatedImg == null)
            return;
        int y = menuY + bySelectMenu * this.barImg.getHeight()
                + (this.barImg.getHeight() / 2 - this.animatedImg.getHeight() / 2) / 2
                - this.animatedImg.getHeight() / 8;
        // Over 15 ticks the arrows slide in from 75 pixels outside their rest positions by 5
        // pixels per tick; at barCount 1 they are 70 out, at 15 they rest. The tick after that
        // clears menuOut and accepts input.
        if (barCount < 15) {
            ++barCount;
            this.setTitleEffect(0, (canvas.getWidth() - this.menuImg.getWidth()) / 2 - this.animatedImg.getWidth()
                    + 20 - 75 + this.barCount * 5, y);
            this.setTitleEffect(1, (canvas.getWidth() - this.menuImg.getWidth()) / 2 + this.menuImg.getWidth()
                    - 20 + 75 - this.barCount * 5 + this.animatedImg.getWidth(), y);
        } else {
            this.menuOut = false;
            this.setTitleEffect(0, (canvas.getWidth() - this.menuImg.getWidth()) / 2 - this.animatedImg.getWidth()
                    + 20, y);
            this.setTitleEffect(1, (canvas.getWidth() - this.menuImg.getWidth()) / 2 + this.menuImg.getWidth()
                    - 20 + this.animatedImg.getWidth(), y);
        }
    }

    private void RunningQuickMenu() {
        int iFlag = 0;
        switch (iLoadingStep) {
        // Step 0 loads the caption sheet and sizes gameImg for the frame, front pictures and side
        // pictures.
        case 0:
            this.titleImg = null;
            this.menuImg = pic.getImage("menu2" + Constant.RES_EXTENSION[language]);

            this.gameImg = new Image[GAME_NUM * 2 + 2];
            break;
        case 10:
            this.barImg = pic.getImage("bar0");
            break;
        case 20:
            this.menuOut = false;
            break;
        }
        // Steps 1 to 7 load "game0" to "game6" into slots 0 to 6.
        if (iLoadingStep > 0 && iLoadingStep < GAME_NUM * 2 + 2) {
            this.gameImg[iLoadingStep - 1] = pic.getImage("game" + (iLoadingStep - 1));
        } else if (iLoadingStep == 10) {
            iFlag = 1;
            this.carousselCenterX = canvas.getWidth() / 2;
            this.carousselCenterY = 100;
            // The side slots are offset by 5/9 of the icon size; a 90-pixel icon puts them 50
            // pixels left or right of and above the front slot.
            carousselPaddingX = gameImg[0].getWidth() * 5 / 9;
            carousselPaddingY = gameImg[0].getHeight() * 5 / 9;
            if (iconCor == null)
                iconCor = new int[][] {
                        { carousselCenterX, carousselCenterY },
                        { carousselCenterX - carousselPaddingX, carousselCenterY - carousselPaddingY },
                        { carousselCenterX + carousselPaddingX, carousselCenterY - carousselPaddingY } };
            this.rightAnimationX = canvas.getWidth() / 2 + barImg.getWidth() / 2 + animatedImg.getWidth() / 2 - 10;
            this.leftAnimationX = canvas.getWidth() / 2 - barImg.getWidth() / 2 - animatedImg.getWidth() / 2 + 10;
            this.animationY = carousselCenterY + gameImg[0].getHeight() / 2 + 20;
            // The arrows and the text box are placed under the front icon at step 10 only, the one
            // tick on which iFlag is set.
            this.addTitleEffect(Constant.TITLE_KEY[0], 106, leftAnimationX, animationY);
            this.addTitleEffect(Constant.TITLE_KEY[0], 107, rightAnimationX, animationY);
            this.textBoxY = this.animationY + 40;
            this.textBoxX = (canvas.getWidth() - this.dialogImg[1].getWidth()) / 2;
        }
        // After step 20 the loader stops counting and reveals one more stage on every even tick
        // until showLine is reached.
        if (iLoadingStep > 20) {
            if (showCount < showLine) {
                if (iClock % 2 == 0) {
                    showCount++;
                }
            }
        } else {
            iLoadingStep++;
        }
        // rollNum climbs to 5 whenever a roll has reset it to 1, which ends the roll animation.
        if (rollNum < 5) {
            rollNum++;
        }
        if (iFlag != 0) {
            this.setTitleEffect(0, this.leftAnimationX, this.animationY
                    + this.ty[iClock / 3 % this.ty.length]);
            this.setTitleEffect(1, this.rightAnimationX, this.animationY
                    + this.ty[iClock / 3 % this.ty.length]);
        }
    }

    private void closeLanguageSelect() {
        this.imgLogo = null;
        this.titleImg = null;
        if (this.arrowImg != null) {
            for (int i = 0; i < this.arrowImg.length; i++) {
                this.arrowImg[i] = null;
            }
        }
        this.arrowImg = null;
    }

    private void dialogOut(final int width, final int height, final int steps, final int step) {
        if (this.dialogOut) {
            if (step <= steps) {
                // Grows the dialog in equal integer steps: width 230 over 10 steps gives 23 * 4 =
                // 92 at step 4. After the last step it snaps to the full size and clears the flag,
                // so callers can pass iClock as the step.
                this.dialogW = width / steps * step;
                this.dialogH = height / steps * step;
            } else {
                this.dialogOut = false;
                this.dialogW = width;
                this.dialogH = height;
            }
        }
    }

    /**
     * Draws a non-negative number from a strip of ten digit images, right-aligned so the last
     * digit ends at x.
     */
    public static void drawNum(final Graphics g, final Image image, final int x, final int y,
            final int digitWidth, final int digitHeight, int value) {
        // 0 would give no loop iterations, so it is drawn as a single digit.
        if (value == 0) {
            MADGraphics.drawImage(g, image, 0, 0, digitWidth, digitHeight, 0, x - digitWidth, y, 20);
            return;
        }
        int divisor = 1;
        int digitIndex = 0;
        // Digits are drawn from the lowest one leftward. For 305: 5 at x - w, 0 at x - 2w, 3 at x
        // - 3w, and then 305 / 1000 = 0 ends the loop. A negative value draws nothing.
        while (value / divisor > 0) {
            MADGraphics.drawImage(g, image, value / divisor % 10 * digitWidth, 0, digitWidth, digitHeight, 0,
                    x - (digitIndex + 1) * digitWidth, y, 20);
            ++digitIndex;
            divisor *= 10;
        }
    }

    private int getRollX(final int position) {
        int x = 0;
        // During a roll each icon starts at the neighbouring slot in the roll direction and moves
        // towards its own slot: at rollNum 1 it sits on the target, at rollNum 4 a quarter of the
        // way from its slot. With slot x 120 and target x 70 at rollNum 2, x = (70 - 120) / 2 +
        // 120 = 95.
        final int target = (GAME_NUM + position + this.rollDir) % GAME_NUM;
        if (this.rollNum < 5) {
            x = (this.iconCor[target][0] - this.iconCor[position][0]) / this.rollNum + this.iconCor[position][0];
        } else {
            x = this.iconCor[position][0];
        }
        return x;
    }

    private int getRollY(final int position) {
        int y = 0;
        // Same interpolation as getRollX, for the vertical coordinate.
        final int target = (GAME_NUM + position + this.rollDir) % GAME_NUM;
        if (this.rollNum < 5) {
            y = (this.iconCor[target][1] - this.iconCor[position][1]) / this.rollNum + this.iconCor[position][1];
        } else {
            y = this.iconCor[position][1];
        }
        return y;
    }

    private void getTitleImg() {
        if (this.titleImg == null) {
            this.titleImg = pic.getImage("title0");
        }
    }

    private static void hideAndroidKeyBoard() {
        ((InputMethodManager) NeoMADMIDletActivity.DEFAULT_ACTIVITY.getSystemService("input_method"))
                .hideSoftInputFromWindow(NeoMADMIDletActivity.DEFAULT_ACTIVITY.getCurrentView().getWindowToken(), 0);
    }

    /**
     * Inserts score into a five-entry table kept in descending order, shifting lower entries down
     * and dropping the last. The score must beat an entry strictly, so a tie places below it. Sets
     * highScoreRank to the 1-based rank, or to 6 when the score does not place, and writes this.name
     * into the new slot. Example: table 5000, 4000, 3000, 2000, 1000 and score 3500 give rank 3 and
     * 5000, 4000, 3500, 3000, 2000.
     */
    private boolean highScoreUpdate(int score, int[] scores, String[] names) {
        // rank 为 1 起始的名次，0 表示未上榜
        int rank = 0;
        // Walks the table from the top; the first entry the score beats gives the 1-based rank,
        // and running past five entries gives 0.
        while (true) {
            if (rank >= 5) {
                rank = 0;
                break;
            }
            if (score > scores[rank]) {
                ++rank;
                break;
            }
            ++rank;
        }
        boolean updated;
        if (rank != 0) {
            // Entries are shifted from the bottom up so that none is overwritten before it is
            // copied; the old fifth entry is dropped.
            for (int i = 4; i >= rank; --i) {
                names[i] = names[i - 1];
                scores[i] = scores[i - 1];
            }
            this.highScoreRank = rank;
            names[this.highScoreRank - 1] = this.name;
            scores[this.highScoreRank - 1] = score;
            updated = true;
        } else {
            this.highScoreRank = 6;
            updated = false;
        }
        return updated;
    }

    private boolean loadGame(final int recordId) {
        try {
            // A missing record yields null and false is returned. Only records 1, 3, 4, 5 and 6
            // return true when read; records 2, 7, 8 and 9 fill their fields and still return
            // false.
            final byte[] loadRecord = this.record.loadRecord("dparty2", recordId);
            if (loadRecord != null) {
                final DataInputStream dataInputStream = new DataInputStream(
                        new ByteArrayInputStream(loadRecord));
                switch (recordId) {
                case 1: {
                    this.bySoundLevel = dataInputStream.readByte();
                    this.bSound = dataInputStream.readBoolean();
                    this.bVibrate = dataInputStream.readBoolean();
                    return true;
                }
                case 2: {
                    for (int i = 0; i < 5; i++) {
                        this.onlineName[i] = dataInputStream.readUTF();
                        this.onlineScore[i] = dataInputStream.readInt();
                    }
                    break;
                }
                case 3: {
                    // Each score table is five UTF name and int score pairs, in the order saveGame
                    // writes them.
                    for (int i = 0; i < this.recordName[0].length; i++) {
                        this.recordName[0][i] = dataInputStream.readUTF();
                        this.recordScore[0][i] = dataInputStream.readInt();
                    }
                    return true;
                }
                case 4: {
                    for (int i = 0; i < this.recordName[1].length; i++) {
                        this.recordName[1][i] = dataInputStream.readUTF();
                        this.recordScore[1][i] = dataInputStream.readInt();
                    }
                    return true;
                }
                case 5: {
                    for (int i = 0; i < this.recordName[0].length; i++) {
                        this.recordName[2][i] = dataInputStream.readUTF();
                        this.recordScore[2][i] = dataInputStream.readInt();
                    }
                    return true;
                }
                // Field order here must match the writes for record 6 in saveGame exactly; reading
                // stops at the first exception, leaving fields before it already updated.
                case 6: {
                    this.careerLevel = dataInputStream.readByte();
                    this.hasCareer = dataInputStream.readBoolean();
                    this.name = dataInputStream.readUTF();
                    this.gameProgress = dataInputStream.readByte();
                    this.careerScore = dataInputStream.readInt();
                    return true;
                }
                case 7: {
                    this.userId = dataInputStream.readInt();
                    break;
                }
                case 8: {
                    this.careerModeNum = dataInputStream.readByte();
                    for (int i = 0; i < 3; i++) {
                        careerLevelState[i] = dataInputStream.readByte();
                    }
                    break;
                }
                case 9: {
                    this.girlClothNum = dataInputStream.readByte();
                    break;
                }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private void menuDown() {
        selectMenu = 0;
        // Wraps from the last row to row 1 with the window reset. When the selection passes the
        // last visible row, the window scrolls one row: with showLine 3 and menuIndex 1, moving to
        // row 4 makes menuIndex 2.
        if (bySelectMenu < this.menuLength) {
            bySelectMenu++;
        } else {
            bySelectMenu = 1;
            menuIndex = 1;
        }
        if (bySelectMenu > menuIndex + (showLine - 1)) {
            menuIndex++;
        }
    }

    private void menuUp() {
        this.selectMenu = 0;
        // Wrapping up to the last row shows the last showLine rows: with 8 rows and showLine 3,
        // menuIndex becomes 6.
        if (bySelectMenu > 1) {
            bySelectMenu--;
        } else {
            bySelectMenu = this.menuLength;
            menuIndex = (byte) (this.menuLength - (showLine - 1));
        }
        if (bySelectMenu < menuIndex) {
            menuIndex = (byte) bySelectMenu;
        }
    }

    private void paintLanguageSelect(final Graphics g) {
        // The title sheet holds two columns and five rows of language labels. The selected row is
        // taken from the left column and every other row from the right one, and the sizes are
        // stored for the touch test.
        this.languageWidth = this.titleImg.getWidth() / 2;
        this.languageHeight = this.titleImg.getHeight() / 5;
        g.drawImage(this.imgLogo, 0, 0, 20);
        for (int i = 0; i < Language_ORDER.length; i++) {
            final int selectedShift = (i == this.iSelectItem) ? (-this.languageWidth) : 0;
            final int srcX = this.languageWidth + selectedShift;
            final int srcY = this.languageHeight * i;
            final int destX = (canvas.getWidth() - this.languageWidth) / 2;
            final int top = (canvas.getHeight() - this.titleImg.getHeight()) / 2;
            MADGraphics.drawImage(g, this.titleImg, srcX, srcY, this.languageWidth, this.languageHeight, 0, destX,
                    this.languageHeight * i + top, 20);
        }
    }

    private void paintLevelSelect(final Graphics g) {
        g.drawImage(this.imgLogo, 0, 0, 20);
        // The difficulty phase also shows the mode picture and the three best scores of the mode
        // next to the three slices of the "ui44" image.
        if (this.levelIn) {
            g.drawImage(this.gameImg[0], 5, 5, 20);
            g.drawImage(this.gameImg[1], this.gameImg[0].getWidth() / 2 + 5,
                    this.gameImg[0].getHeight() / 2 + 5, 3);
            FrameWork.paintUI(g, this.dialogImg[2], this.textBoxX, this.textBoxY, this.textBoxHeight);
            g.drawImage(this.barEffect, this.textBoxX + this.dialogImg[2].getWidth() / 2
                    - this.barEffect.getWidth() / 2, this.textBoxY, 0);
            int index = 0;
            if (gameMode == 30) {
                index = 0;
            } else if (gameMode == 32) {
                index = 1;
            } else if (gameMode == 35) {
                index = 2;
            }
            for (int i = 0; i < 3; ++i) {
                MADGraphics.drawImage(g, this.titleImg, this.titleImg.getWidth() * i / 3, 0,
                        this.titleImg.getWidth() / 3, this.titleImg.getHeight(), 0, this.textBoxX + 10,
                        this.titleImg.getHeight() * i + (this.textBoxY + this.textBoxHeight / 2 - this.titleImg
                                .getHeight()
                                * 3 / 2), 20);
                SpriteLibrary.SpriteData.drawString(g, String.valueOf(this.recordScore[index][i]), this.textBoxX + 10
                        + this.titleImg.getWidth() / 3 + 5, (this.textBoxY + this.textBoxHeight / 2 - this.titleImg
                                .getHeight()
                                * 3 / 2) + this.titleImg.getHeight() * i, 20, 11112192);

            }
        }
        g.setFont(this.font);
        if (!this.levelIn) {
            FrameWork.paintUI(g, this.dialogImg[1], (canvas.getWidth() - this.dialogImg[1].getWidth()) / 2, this.menuY,
                    this.songSelectionHeight);
        } else {
            FrameWork.paintUI(g, this.dialogImg[0], (canvas.getWidth() - this.dialogImg[0].getWidth()) / 2, this.menuY,
                    this.showLine * this.barImg.getHeight() / 2 + (this.showLine + 1) * this.paddingY);
        }
        // Each row gets the top half of the bar. Unselected rows show slice i of bkMenuImg, and
        // the selected row is skipped here because its menuImg slice is drawn after the arrows.
        for (int i = 0; i < this.showLine; ++i) {
            final int width = this.barImg.getWidth();
            final int barHeight = this.barImg.getHeight() / 2;
            final int centerX = canvas.getWidth() / 2;
            final int top = this.menuY + this.paddingY;
            MADGraphics.drawImage(g, this.barImg, 0, 0, width, barHeight, 0, centerX,
                    (this.barImg.getHeight() / 2 + this.paddingY) * i + top, 17);
            if (i != bySelectMenu - menuIndex || this.menuOut) {
                final int srcY = this.bkMenuImg.getHeight() * i / this.imageTotalNumberItems;
                final int itemWidth = this.bkMenuImg.getWidth();
                final int itemHeight = this.bkMenuImg.getHeight() / this.imageTotalNumberItems;
                final int itemX = canvas.getWidth() / 2;
                final int itemTop = this.menuY + this.paddingY + this.barImg.getHeight() / 2;
                MADGraphics.drawImage(g, this.bkMenuImg, 0, srcY, itemWidth, itemHeight, 0, itemX,
                        (this.barImg.getHeight() / 2 + this.paddingY) * i + itemTop, 33);
            }
        }
        this.paintEffect(g);
        if (!this.menuOut) {
            final int itemHeight = this.menuImg.getHeight() / this.imageTotalNumberItems;
            final int srcY = (bySelectMenu - menuIndex) * itemHeight;
            final int itemWidth = this.menuImg.getWidth();
            final int srcHeight = this.menuImg.getHeight() / this.imageTotalNumberItems;
            final int itemX = canvas.getWidth() / 2;
            final int itemTop = this.menuY + this.paddingY + this.barImg.getHeight() / 2;
            MADGraphics.drawImage(g, this.menuImg, 0, srcY, itemWidth, srcHeight, 0, itemX,
                    (this.barImg.getHeight() / 2 + this.paddingY)
                            * (bySelectMenu - menuIndex) + itemTop,
                    33);
        }
    }

    public static void paintUI(final Graphics g, final Image image, final int x, final int y,
            final int height) {
        final int width = image.getWidth();
        // Builds a box of any height from a 36-pixel-high frame image cut into three 12-pixel
        // bands: top, middle and bottom. The box is padded 4 pixels up and down and 3 pixels left.
        final int top = y - 4;
        final int totalHeight = height + 8;
        final int left = x - 3;
        // The rows are the 12-pixel pieces of height + 8, and a remainder becomes a short middle
        // piece before the bottom. Height 30 gives 38 = 3 * 12 + 2: top at 0, middle at 12, a
        // 2-pixel middle at 24 and the bottom at 26.
        int rows = totalHeight / 12;
        int lastHeight = totalHeight % 12;
        if (lastHeight == 0) {
            lastHeight = 12;
        } else {
            ++rows;
        }
        for (int i = 0; i < rows; ++i) {
            if (i == 0) {
                MADGraphics.drawImage(g, image, 0, 0, width, 12, 0, left, top, 20);
            } else if (i == rows - 1) {
                MADGraphics.drawImage(g, image, 0, 24, width, 12, 0, left, (i - 1) * 12 + top + lastHeight, 20);
            } else if (i == rows - 2) {
                MADGraphics.drawImage(g, image, 0, 12, width, lastHeight, 0, left, top + i * 12, 20);
            } else {
                MADGraphics.drawImage(g, image, 0, 12, width, 12, 0, left, top + i * 12, 20);
            }
        }
    }

    private void quit() {
        // Releases the title effects, the game when it is not running and both tracks, and pauses
        // ticks and painting before leaving.
        for (int i = 0; i < effect1.length; ++i) {
            this.effect1[i].close();
        }
        if (!bGameRunning && game != null) {
            game.Close();
            game = null;
        }
        if (menuSound != null)
            menuSound.soundStop();
        if (music != null)
            music.soundStop();
        this.bPause = true;
        main.exit(0);
    }

    public static void resetFrameState(int iFrameState) {
        // Other classes can request a state change here; it takes effect at the next transition
        // check in onTimerTick.
        FrameWork.frameStateNew = iFrameState;
    }

    /**
     * Negative entries of rowOffsetX advance 35 per tick, and any entry at or past 0 is clamped to
     * 0. The board takes input once the last entry is found at exactly 0, which is one tick after it
     * was clamped.
     */
    private void runningScoreBoardIn() {
        if (this.menuOut) {
            for (int i = 0; i < this.rowOffsetX.length; i++) {
                if (this.rowOffsetX[i] < 0) {
                    this.rowOffsetX[i] += 35;
                }
                if (this.rowOffsetX[i] == 0) {
                    this.rowOffsetX[i] = 0;
                    if (i == this.rowOffsetX.length - 1) {
                        this.menuOut = false;
                        this.barCount = 0;
                    }
                }
                if (this.rowOffsetX[i] >= 0) {
                    this.rowOffsetX[i] = 0;
                }
            }
        }
    }

    private void saveGame(final int recordId) {
        // Each id writes the same field layout its case in loadGame reads; an id without a case
        // writes an empty record.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        switch (recordId) {
        case 1: {
            try {
                dataOutputStream.writeByte(this.bySoundLevel);
                dataOutputStream.writeBoolean(this.bSound);
                dataOutputStream.writeBoolean(this.bVibrate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
        case 2: {
            try {
                for (int i = 0; i < 5; i++) {
                    dataOutputStream.writeUTF(this.onlineName[i]);
                    dataOutputStream.writeInt(this.onlineScore[i]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
        case 3: {
            try {
                for (int i = 0; i < this.recordName[0].length; i++) {
                    dataOutputStream.writeUTF(this.recordName[0][i]);
                    dataOutputStream.writeInt(this.recordScore[0][i]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
        case 4: {
            try {
                for (int i = 0; i < this.recordName[0].length; i++) {
                    dataOutputStream.writeUTF(this.recordName[1][i]);
                    dataOutputStream.writeInt(this.recordScore[1][i]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
        case 5: {
            try {
                for (int i = 0; i < this.recordName[0].length; i++) {
                    dataOutputStream.writeUTF(this.recordName[2][i]);
                    dataOutputStream.writeInt(this.recordScore[2][i]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
        case 6: {
            try {
                dataOutputStream.writeByte(this.careerLevel);
                dataOutputStream.writeBoolean(this.hasCareer);
                dataOutputStream.writeUTF(this.name);
                dataOutputStream.writeByte(this.gameProgress);
                dataOutputStream.writeInt(this.careerScore);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
        case 7: {
            try {
                dataOutputStream.writeInt(this.userId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
        case 8: {
            try {
                dataOutputStream.writeByte(this.careerModeNum);
                for (int i = 0; i < 3; i++) {
                    dataOutputStream.writeByte(careerLevelState[i]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
        case 9: {
            try {
                dataOutputStream.writeByte(this.girlClothNum);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
        }
        // The record is written even when a write above failed, holding the bytes written so far.
        this.record.saveRecord("dparty2", recordId, byteArrayOutputStream.toByteArray());
    }

    private void setActId(final int id) {
        this.girlActCount = 0;
        this.actId = (byte) id;
    }

    public static void setConcertNode() {
        game.noteTotal = 0;
        // One row per note slot: [0] a random lane 0..3, [1] the note value kept, [2] for a run of
        // values of 5 and up, its length.
        game.node = new byte[game.noteData.length][5];
        int runStart = 0;
        for (int i = 0; i < game.node.length; i++) {
            // A nonzero value is kept when value % 4 is at most level + 1, so higher levels keep
            // more notes. At level 0, value 2 is dropped and value 5 (5 % 4 = 1) is kept.
            if ((game.noteData[i] != 0)
                    && (game.noteData[i] % 4 <= game.level + 1)) {

                // Values below 5 are single notes and end any run; a value of 5 or more starts a
                // run or lengthens the current one. With level 2, data 0, 2, 6, 6, 6, 1 gives
                // single notes at 1 and 5, a run at 2 with length 3, and noteTotal 3.
                if (game.noteData[i] < 5) {
                    game.noteTotal++;
                    game.node[i][1] = game.noteData[i];
                    runStart = 0;
                } else {
                    if (runStart == 0) {
                        game.noteTotal++;
                        game.node[i][1] = game.noteData[i];
                        runStart = i;
                    }
                    game.node[runStart][2]++;
                }
                if (game.noteData[i] != 0) {
                    game.node[i][0] = (byte) (Math.abs(rnd.nextInt() % 4));
                }
            } else {
                runStart = 0;
            }
        }
    }

    private static void setSoundLevel(final int level) {
        // Applies the level to both tracks so that switching between menu and game keeps the same
        // volume.
        if (music != null) {
            music.soundLevel(level);
        }
        if (menuSound != null) {
            menuSound.soundLevel(level);
        }
    }

    private static void showAndroidKeyboard() {
        ((InputMethodManager) NeoMADMIDletActivity.DEFAULT_ACTIVITY.getSystemService("input_method"))
                .showSoftInput(NeoMADMIDletActivity.DEFAULT_ACTIVITY.getCurrentView(), 0);
    }

    private void sound1Close() {
        if (menuSound != null) {
            // Stops playback only when sound was audible, then closes and drops the track so a new
            // GameData can replace it.
            if (this.bySoundLevel > 0)
                menuSound.soundStop();
            menuSound.close();
            menuSound = null;
        }
    }

    public static void start() {
        // Starts the canvas timer that calls onTimerTick; stop ends it.
        canvas.startTimer(100, 1);
    }

    public static void stop() {
        canvas.stopTimer();
    }

    public static byte[] writeData(final String s) {
        final byte[] array = new byte[s.length()];
        for (int i = 0; i < array.length; ++i) {
            // Each character becomes its distance from '0', so "0126" gives 0, 1, 2, 6.
            array[i] = (byte) (s.charAt(i) - '0');
        }
        return array;
    }

    public final void PaintGirl(final Graphics g, final int x, final int y, final int hand, final int act) {
        g.drawImage(this.girlImg[0], x, y, 0);
        // The face frame comes from the act's row at iClock / 2. For act 2 at iClock 6, index 3
        // holds 2, so girlImg[3] is drawn.
        g.drawImage(this.girlImg[girlAct[act][iClock / 2 % girlAct[act].length] + 1], this.girlCoor[0][0] + x,
                this.girlCoor[0][1] + y, 0);

        if (hand == 0) {
            g.drawImage(this.girlImg[5], this.girlCoor[2][0] + x,
                    this.girlCoor[2][1] + y, 0);
        } else {
            g.drawImage(this.girlImg[4], this.girlCoor[1][0] + x,
                    this.girlCoor[1][1] + y, 0);
        }
    }

    public final void addTitleEffect(final byte key, final int type, final int x, final int y) {
        for (int i = 0; i < this.effect1.length; ++i) {
            // Takes the first free slot and does nothing when all four are busy. Calling
            // stopEffect first puts the next two effects in slots 0 and 1, which setTitleEffect
            // addresses.
            if (this.effect1[i].state == 0) {
                this.effect1[i].reset(key, type, x, y);
                break;
            }
        }
    }

    public final Image getGirl() {
        return this.girlImg[0];
    }

    @Override
    public final void hideNotify() {
        this.bPause = true;
        // In play, game state 41 switches to 12 with the pause time stamped. In the listed
        // loading, splash and language states no overlay is shown; in every other state the pause
        // overlay (state 52) is set up.
        if (frameState == -5) {
            if (Game.gameState == 41) {
                Game.resetGameState(12);
                game.pauseTime = System.currentTimeMillis();
            }

        } else if (frameState != -2 && frameState != -3 && frameState != 11 && frameState != 38
                && frameState != -9 && frameState != -6 && frameState != 52) {
            this.state = 52;
            textPause.setBoxSize(canvas.getWidth() - 20, spacing << 1);
            textPause.setString(MADResource.getString(Resources.SYSTEM_PAUSE));
        }
        // Music pauses; outside play, bySoundState 2 restarts the menu track on the first tick
        // after resume.
        if (this.bSound) {
            if (music != null)
                music.soundPause();
            if (menuSound != null)
                menuSound.soundPause();
            if (frameState != 11 && frameState != -5 && !bGameRunning) {
                this.bySoundState = 2;
            }
        }

    }

    @Override
    public final void keyPressed(final int keyCode) {
        // Keys go straight to the pause handler while the overlay shows. State 8 leaves to the
        // menu on any nonzero key. Everything else is queued for the next tick and dropped when
        // the buffer is full.
        if (this.state == 52) {
            this.OnKeyPressedPause(keyCode);
        } else {
            if (frameState == 8) {
                if (keyCode != 0) {
                    frameStateNew = -4;
                }
            } else if (this.iKeyBufferIndex < 5) {
                this.keyBuffer[this.iKeyBufferIndex][0] = 1;// 按键
                this.keyBuffer[this.iKeyBufferIndex++][1] = keyCode;
            }
        }
    }

    @Override
    public final void keyReleased(final int keyCode) {
        // Releases are queued even during the pause overlay; the tick drains them with the
        // presses.
        if (this.iKeyBufferIndex < 5) {
            this.keyBuffer[this.iKeyBufferIndex][0] = 2;// 释放
            this.keyBuffer[this.iKeyBufferIndex++][1] = keyCode;
        }
    }

    public final void loadGameSound() {
        // The song track id is musicInd positions after M0; any previous track is stopped and
        // closed first.
        final int soundId = this.musicInd + Resources.M0;
        if (music != null) {
            music.soundStop();
            music.close();
        }
        music = new GameData(soundId);
        music.soundLevel(this.bySoundLevel);
        setSoundLevel(this.bySoundLevel);
    }

    public final String loadText(final int n) {
        String s = "";
        // Reads the note file chosen by iniInd; the parameter is not used for the name.
        InputStream resourceAsStream = MADResource.getResourceAsStream("/mid" + this.iniInd + ".ini");
        try {
            // available() is taken as the file size. Zero bytes are removed in place, so bytes
            // '1', 0, '2', 0 become "12", and the rest is decoded with the default charset.
            final byte[] array = new byte[resourceAsStream.available()];
            resourceAsStream.read(array);
            int count = 0;
            for (int i = 0; i < array.length; ++i) {
                if (array[i] != 0) {
                    array[count] = array[i];
                    ++count;
                }
            }
            final byte[] array2 = new byte[count];
            for (int j = 0; j < array2.length; ++j) {
                array2[j] = array[j];
            }
            resourceAsStream.close();
            s = new String(array2);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return s;
    }

    @Override
    public final void onTimerTick() {
        if (!this.bPause) {
            this.iKeyManageIndex = 0;
            // First pass of each tick: the queued events go to the handler of the current state.
            // Press entries carry the key to the handler, and release entries are skipped except
            // in play, where both go to Game.
            switch (frameState) {
            case -5:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        int keyCode = this.keyBuffer[this.iKeyManageIndex++][1];
                        game.keyPressed(keyCode);
                    } else {
                        int keyCode = this.keyBuffer[this.iKeyManageIndex++][1];
                        game.keyReleased(keyCode);
                    }
                }
                break;
            case -4:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        this.OnKeyPressedMenu(this.keyBuffer[this.iKeyManageIndex++][1]);
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case -3:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        int keyCode = this.keyBuffer[this.iKeyManageIndex++][1];
                        // After startup loading ends, any nonzero key moves on to the sound
                        // prompt.
                        if (loadOver && keyCode != 0) {
                            frameStateNew = 9;
                        }
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 2:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        int keyCode = this.keyBuffer[this.iKeyManageIndex++][1];
                        switch (keyCode) {
                        case -9:
                        case -7:
                            // Back applies the sound level if sound is on, saves record 1 and
                            // returns to the screen that opened the options.
                            if (this.bSound && this.bySoundLevel > 0) {
                                setSoundLevel(this.bySoundLevel);
                            }
                            this.saveGame(1);
                            frameStateNew = frameStateOld;
                            break;
                        case -5:
                            // Row 1 turns sound on at level 4 and, outside play, restarts the menu
                            // track looping. Row 2 turns sound off, but drops the menu track and
                            // sets the level to 0 only outside play.
                            if (bySelectMenu == 1) {
                                this.bSound = true;
                                this.bySoundLevel = 4;
                                if (this.bySoundLevel > 0) {
                                    if (!bGameRunning) {
                                        if (menuSound != null) {
                                            menuSound.soundStop();
                                            menuSound.close();
                                            menuSound = null;
                                        }
                                        menuSound = new GameData(Resources.MAIN_MUSIC);
                                        menuSound.soundPlay(-1);
                                    }
                                    setSoundLevel(this.bySoundLevel);
                                }
                            } else {
                                this.bSound = false;
                                if (this.bySoundLevel > 0 && !bGameRunning) {
                                    if (menuSound != null) {
                                        menuSound.soundStop();
                                        menuSound.close();
                                        menuSound = null;
                                    }
                                    this.bySoundLevel = 0;
                                }
                            }
                            break;
                        case -2:
                        case 56:
                            // Moving between the two rows shifts the arrows by half the option4
                            // height plus one padding, matching OnPointerPressedOption.
                            if (bySelectMenu == 1) {
                                ++bySelectMenu;
                                this.animationY += this.loadImg[4].getHeight() / 2 + this.paddingY;
                                this.setTitleEffect(0, this.leftAnimationX, this.animationY
                                        + this.ty[iClock / 3 % this.ty.length] + (bySelectMenu - 1));
                                this.setTitleEffect(1, this.rightAnimationX, this.animationY
                                        + this.ty[iClock / 3 % this.ty.length] + (bySelectMenu - 1));
                            }
                            break;
                        case -1:
                        case 50:
                            if (bySelectMenu == 2) {
                                --bySelectMenu;
                                this.animationY -= this.loadImg[4].getHeight() / 2 + this.paddingY;
                                this.setTitleEffect(0, this.leftAnimationX, this.animationY
                                        + this.ty[iClock / 3 % this.ty.length] + (bySelectMenu - 1));
                                this.setTitleEffect(1, this.rightAnimationX, this.animationY
                                        + this.ty[iClock / 3 % this.ty.length] + (bySelectMenu - 1));
                            }
                            break;
                        }
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 3:
            case 4:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        int keyCode = this.keyBuffer[this.iKeyManageIndex++][1];
                        switch (keyCode) {
                        case -9:
                        case -7:
                            frameStateNew = frameStateOld;
                            break;
                        case -1:
                        case 50:
                            // Help and About page through the text box, with iPage kept between 0
                            // and the last page.
                            if (this.iPage > 0) {
                                this.iPage--;
                            }
                            break;
                        case -2:
                        case 56:
                            if (this.iPage < this.textBox.page() - 1) {
                                this.iPage++;
                            }
                            break;
                        }
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 7:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        int keyCode = this.keyBuffer[this.iKeyManageIndex++][1];
                        // Before the board is shown, keys drive the carousel; once it has slid in,
                        // only back leaves it, resetting the selection and the description box.
                        if (!this.boardIn) {
                            this.OnKeyPressedQuickMenu(keyCode);
                        } else if (!this.menuOut) {
                            switch (keyCode) {
                            case -9:
                            case -7:
                                boardIn = false;
                                this.barImg = null;
                                bySelectMenu = 1;
                                this.textBox.setBoxSize(220, 68);
                                this.textBox.setString(MADResource.getString(bySelectMenu + Resources.GAME_INFO_1));
                                break;
                            }
                        }
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 9:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        int keyCode = this.keyBuffer[this.iKeyManageIndex++][1];
                        switch (keyCode) {
                        case -3:
                        case 52:
                            if (bySelectMenu != 1) {
                                bySelectMenu = 1;
                            }
                            break;
                        case -4:
                        case 54:
                            if (bySelectMenu != 2) {
                                bySelectMenu = 2;
                            }
                            break;
                        case -5:
                        case -6:
                        case 53:
                            // Yes keeps any saved level and uses 2 when it was 0; No sets level 0.
                            // Either way the choice is applied, saved as record 1, and the main
                            // menu opens.
                            if (bySelectMenu == 1) {
                                this.bSound = true;
                                if (this.bySoundLevel == 0)
                                    this.bySoundLevel = 2;
                            } else {
                                this.bySoundLevel = 0;
                                this.bSound = false;
                            }
                            setSoundLevel(this.bySoundLevel);
                            this.saveGame(1);
                            frameStateNew = -4;
                            break;
                        }
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 13:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        this.OnKeyPressedLogin(this.keyBuffer[this.iKeyManageIndex++][1]);
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 14:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        this.OnKeyPressedLoginInfo(this.keyBuffer[this.iKeyManageIndex++][1]);
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 16:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        this.OnKeyPressedCareerGame(this.keyBuffer[this.iKeyManageIndex++][1]);
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 17:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        this.OnKeyPressedQuickMenu(this.keyBuffer[this.iKeyManageIndex++][1]);
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 19:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        this.OnKeyPressedScoreMenu(this.keyBuffer[this.iKeyManageIndex++][1]);
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 20:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        switch (this.keyBuffer[this.iKeyManageIndex++][1]) {
                        case -9:
                        case -7:
                            frameStateNew = 19;
                            break;
                        }
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 21:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        this.OnKeyPressedLevelSelect(this.keyBuffer[this.iKeyManageIndex++][1]);
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 22:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        this.OnKeyPressedCareerLevel(this.keyBuffer[this.iKeyManageIndex++][1]);
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 38:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        switch (this.keyBuffer[this.iKeyManageIndex++][1]) {
                        case -2:
                        case 56:
                            // Language rows wrap in both directions. Confirm sets the language for
                            // resource strings and starts the startup loading splash (-2).
                            this.iSelectItem = (this.iSelectItem + 1) % Language_ORDER.length;
                            break;
                        case -1:
                        case 50:
                            this.iSelectItem = (this.iSelectItem + Language_ORDER.length - 1)
                                    % Language_ORDER.length;
                            break;
                        case -5:
                        case -6:
                        case 53:
                            MADResource.setLanguage(language = Language_ORDER[this.iSelectItem]);
                            frameStateNew = -2;
                            break;
                        }
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            case 42:
                while (this.iKeyManageIndex < this.iKeyBufferIndex) {
                    if (this.keyBuffer[this.iKeyManageIndex][0] == 1) {
                        this.OnKeyPressedScoreCard(this.keyBuffer[this.iKeyManageIndex++][1]);
                    } else {
                        this.iKeyManageIndex++;
                    }
                }
                break;
            default:
                break;
            }
            // Events the current state has no handler for are discarded here instead of waiting
            // for a later state.
            this.iKeyBufferIndex = 0;// 重置順讀入索引值
            // Exit code of the old state: images and tracks it alone used are released before the
            // new state loads its own.
            if (frameStateNew != frameState) {
                switch (frameState) {
                case -9:
                    this.imgLogo = null;
                    break;
                case -5:
                    // Outside play, leaving the game releases the game and sprites, restores the
                    // menu faces and requests the menu track on the next tick.
                    if (!bGameRunning) {
                        if (game != null)
                            game.Close();
                        if (this.spriteLib != null) {
                            this.spriteLib.Close();
                            this.spriteLib = null;
                        }
                        barImg = null;
                        menuImg = null;
                        for (int i = 1; i < 4; i++) {
                            girlImg[i] = null;
                            girlImg[i] = pic.getImage("face" + i);
                        }
                        menuSound = new GameData(Resources.MAIN_MUSIC);
                        setSoundLevel(this.bySoundLevel);
                        this.bySoundState = 2;
                        this.soundLoopCount = -1;
                        System.gc();
                    }
                    break;
                case -3:
                    this.textBox.Close();
                    break;
                case -2:
                case 8:
                    this.imgLogo = null;
                    this.titleImg = null;
                    break;
                case 2:
                    this.loadImg = null;
                    break;
                case 11:
                    this.titleImg = null;
                    this.loadImg = null;
                    System.gc();
                    break;
                case 16:
                    this.titleImg = null;
                    this.careerImg = null;
                    this.menuImg = null;
                    this.bkMenuImg = null;
                    this.barImg = null;
                    this.gameImg = null;
                    break;
                case 17:
                    this.gameImg = null;
                    this.menuImg = null;
                    this.barImg = null;
                    break;
                case 20:
                    this.barImg = null;
                    this.menuImg = null;
                    this.bkMenuImg = null;
                    break;
                case 21:
                    this.titleImg = null;
                    this.barEffect = null;
                    this.barImg = null;
                    this.menuImg = null;
                    this.bkMenuImg = null;
                    gameImg = null;
                    this.dialogImg[2] = null;
                    this.bySoundState = 2;
                    // Leaving level select closes the song preview track and reloads the main menu
                    // track.
                    this.sound1Close();
                    menuSound = new GameData(Resources.MAIN_MUSIC);
                    setSoundLevel(this.bySoundLevel);
                    break;
                case 38:
                    this.closeLanguageSelect();
                    break;
                case 42:
                    this.titleImg = null;
                    this.barImg = null;
                    this.textBox1.Close();
                    break;
                default:
                    break;
                }
                System.gc();
            }
            // Entry code of the new state; the clock, selection and scroll window always restart.
            if (frameStateNew != frameState) {
                iClock = 0;
                bySelectMenu = 1;
                menuIndex = 1;
                this.dialog = false;
                switch (frameStateNew) {
                case -9:
                    iShowTime = 0;
                    this.imgLogo = null;
                    this.imgLogo = pic.getImage("logo2");
                    break;
                case -5:
                    // soundLoop chooses the loop count of the game music. Game's state is set to 0
                    // with 41 requested only the first time play starts.
                    this.soundLoopCount = soundLoop[this.gameMode - 30];
                    if (!bGameRunning) {
                        bGameRunning = true;
                        Game.gameState = 0;
                        Game.gameStateNew = 41;
                    }
                    break;
                case -4:
                    this.InitMenu();
                    break;
                case -3:
                    this.loadOver = false;
                    // Both loading states compute the bar width against seven steps while
                    // LoadResources runs past step 10.
                    this.iLoadingSteps = 7;
                    iLoadingStep = 0;
                    iLoading = 0;
                    this.textBox.setBoxSize(canvas.getWidth() - 20, 160);
                    this.textBox.setString(MADResource.getString(Resources.HUM_CLEW));
                    this.textBox1.setBoxSize(canvas.getWidth() - 8, 2 * (this.font.getHeight() + 4));
                    this.textBox1.setString(MADResource.getString(Resources.SYSTEM_PREPARE));
                    break;
                case -2:
                    this.loadOver = false;
                    this.iLoadingSteps = 7;
                    iLoadingStep = 0;
                    iLoading = 0;
                    iShowTime = 0;
                    if (this.imgLogo != null)
                        this.imgLogo = null;
                    this.imgLogo = pic.getImage("logo1");
                    break;
                case 2:
                    this.InitOption();
                    break;
                case 3:
                case 4: {
                    this.dialogW = 0;
                    this.dialogH = 0;
                    this.dialogOut = true;
                    this.iPage = 0;
                    textBox.setBoxPosition((canvas.getWidth() - dialogImg[1].getWidth()) / 2, canvas.getHeight() / 4);
                    // The text box fills the screen below a quarter of its height. With a
                    // 320-pixel screen, y 80 and 16-pixel lines, (320 - 80 - 20) / 16 - 1 = 12
                    // lines fit.
                    int lines = (canvas.getHeight() - textBox.y - 20) / TextBox.getFontHeight() - 1;
                    textBox.setBoxSize(this.dialogImg[1].getWidth() - 20, lines * TextBox.getFontHeight());
                    // During play, help shows the description of the game being played; from the
                    // menu it shows the general help.
                    if (frameStateNew == 4) {
                        if (!bGameRunning) {
                            textBox.setString(MADResource.getString(Resources.HELP_INFO));
                        } else {
                            textBox.setString(MADResource.getString(gameIndex + Resources.GAME_INFO_1));
                        }
                    } else {
                        textBox.setString(MADResource.getString(Resources.ABOUT_INFO));
                    }
                    break;
                }
                case 7:
                    this.boardIn = false;
                    this.InitQuickMenu();
                    break;
                case 8:
                    this.dialogOut = true;
                    if (this.imgLogo == null)
                        this.imgLogo = pic.getImage("menuprepare_240");
                    this.bySoundState = 2;
                    this.menuImg = pic.getImage("menuprepare1");
                    this.soundLoopCount = -1;
                    break;
                case 9:
                    if (this.stringSystemNo == null)
                        this.stringSystemNo = MADResource.getString(Resources.SYSTEM_NO);
                    if (this.stringSystemYes == null)
                        this.stringSystemYes = MADResource.getString(Resources.SYSTEM_YES);
                    if (this.stringSoundPrepare == null)
                        this.stringSoundPrepare = MADResource.getString(Resources.SOUND_PREPARE);
                    imgLogo = pic.getImage("menuprepare_240");
                    this.animatedImg = pic.getImage("xuanquui");
                    this.getTitleImg();

                    // The arrow starts left of the "yes" answer, which is drawn right-aligned 35
                    // pixels left of the center.
                    this.leftAnimationX = canvas.getWidth() / 2 - 35
                            - TextBox.getTextWidth(MADResource.getString(Resources.SYSTEM_YES))
                            - this.animatedImg.getWidth() / 2 - 5;
                    textBoxHeight = TextBox.getFontHeight() * 5;
                    menuY = canvas.getHeight() / 2 - textBoxHeight / 2;
                    this.animationY = menuY + TextBox.getFontHeight() * 7 / 2;
                    this.addTitleEffect(Constant.TITLE_KEY[0], 106, leftAnimationX, animationY);
                    break;
                case 11: {
                    this.titleImg = null;
                    // bySoundState 1 keeps the tick from starting any track until loading step 20
                    // sets it to 2.
                    this.bySoundState = 1;
                    this.sound1Close();
                    this.titleImg = null;
                    this.barEffect = null;
                    this.menuImg = null;
                    this.bkMenuImg = null;
                    this.barImg = null;
                    this.loadImg = new Image[2];
                    this.loadImg[0] = pic.getImage("loading0");
                    this.loadImg[1] = pic.getImage("loading1" + Constant.RES_EXTENSION[language]);
                    this.titleImg = pic.getImage("title1");
                    iLoadingStep = 0;
                    // uiLoadIndex restarts with the step counter, so UI image n loads at step n +
                    // 2.
                    uiLoadIndex = 0;
                    break;
                }
                case 13:
                    this.InitLogin();
                    break;
                case 14: {
                    this.dialog = false;
                    this.dialogOut = true;
                    this.dialogW = 0;
                    this.dialogH = 0;
                    this.dialogOut = true;
                    this.iPage = 0;
                    this.setActId(0);
                    this.textBox.setBoxSize(canvas.getWidth() - 50, 100);
                    MADFont mfont = new MADFont(this.font);
                    this.description = new MADTextArea(MADResource.getString(Resources.LOGININFO), 2);
                    this.description.setAlignment(48);
                    this.description.setTextColor(0xFFFFFF);
                    this.input = new MADTextArea("", 1);
                    this.input.addForbiddenChar('\n');
                    this.input.setBgColor(0xFFFFFF);
                    this.input.setMaxTextLength(5);
                    this.input.setAlignment(48);
                    this.input.setFocused(true);
                    this.input.setFont(mfont);
                    this.textBox.setString(MADResource.getString(Resources.LOGININFO));
                    this.InitLogin();
                    break;
                }
                case 16: {
                    this.menuOut = true;
                    iLoadingStep = 0;
                    this.gameState = Constant.CAREERGAME;
                    this.titleImg = null;
                    this.changeCloth = false;
                    if (this.imgLogo == null) {
                        this.imgLogo = pic.getImage("titleBG_240");
                    }
                    this.loadImg = new Image[2];
                    this.loadImg[0] = pic.getImage("loading0");
                    this.loadImg[1] = pic.getImage("loading1" + Constant.RES_EXTENSION[language]);

                    this.setActId(0);
                    // The round number picks game, mode, music, note file and difficulty from the
                    // career tables; gameProgress must be below CAREER_NUM here.
                    this.gameIndex = careerOrder[this.gameProgress];
                    this.gameMode = careerMode[this.gameIndex];
                    this.musicInd = careerMusic[this.gameProgress];
                    this.iniInd = this.musicInd * 2 + iniData[this.gameMode - 30];
                    game.level = careerDiff[this.careerLevel][this.gameProgress];
                    this.stopEffect();
                    this.loadGame(9);
                    // The intro text sits at gameProgress * 3 + careerLevel after NPC_TALK_1_1;
                    // round 3 (progress 2) at level 1 reads entry 7.
                    this.stringNPCTalk11 = MADResource.getString(this.gameProgress * 3 + Resources.NPC_TALK_1_1
                            + this.careerLevel);
                    this.careerGameInfo = new MADTextArea(stringNPCTalk11, 2);
                    this.careerGameInfo.setAlignment(48);
                    this.careerGameInfo.setTextColor(0xffffff);
                    break;
                }
                case 17:
                    this.InitQuickMenu();
                    break;
                case 19:
                    this.InitScoreMenu();
                    break;
                case 20:
                    this.barImg = pic.getImage("bar1");
                    this.menuImg = pic.getImage("ui45" + Constant.RES_EXTENSION[language]);
                    this.bkMenuImg = pic.getImage("ui44");
                    this.menuLength = 5;
                    this.menuY = 90;
                    this.rowHeight = 26;
                    this.stopEffect();
                    this.addTitleEffect(Constant.TITLE_KEY[0], 106, 80, menuY - 50);
                    this.addTitleEffect(Constant.TITLE_KEY[0], 107, canvas.getWidth() - 80, menuY - 50);
                    break;
                case 21:
                    this.InitLevelSelect();
                    break;
                case 22:
                    this.InitCareerLevel();
                    break;
                case 38:
                    iSelectItem = 0;
                    language = Language_ORDER[iSelectItem];
                    this.imgLogo = pic.getImage("menuprepare_240");
                    this.titleImg = pic.getImage("5language");
                    pic.getImage("fuhao0");
                    this.arrowImg = new Image[2];
                    this.arrowImg[0] = pic.getImage("arrow0");
                    this.arrowImg[1] = pic.getImage("arrow1");
                    iParamDistance = 6;
                    canvas.getWidth();
                    this.titleImg.getWidth();
                    canvas.getHeight();
                    this.titleImg.getHeight();
                    break;
                case 42:
                    this.InitScoreCard();
                    break;
                default:
                    break;
                }
                // The old state is saved before the switch, so back navigation returns to the
                // state just left.
                frameStateOld = frameState;
                frameState = frameStateNew;
            }
            // Wraps well below the int limit, so the divisions by 2, 3 and 8 keep cycling.
            if (iClock < 65534) {
                ++iClock;
            } else {
                iClock = 0;
            }
            // bySoundState 2 means a sound start is pending. It is played once with soundLoopCount
            // and then set to 1, so setting it back to 2 is how other code restarts the music.
            if (this.state != 52) {
                // A pending start plays game music during play and the menu track otherwise, then
                // marks the sound as started.
                if (this.bSound && this.bySoundLevel > 0 && this.bySoundState == 2) {
                    if (bGameRunning)
                        music.soundPlay(this.soundLoopCount);
                    else
                        menuSound.soundPlay(this.soundLoopCount);
                    this.bySoundState = 1;
                }
                if (this.pauseSound) {
                    if (frameState == -5 && Game.gameState == 41)
                        game.setPauseTime();
                    this.pauseSound = false;
                }
                switch (frameState) {
                case -9:
                    // The logo stays 31 ticks before language selection opens.
                    if (iShowTime > 30) {
                        frameStateNew = 38;
                    }
                    iShowTime++;
                    break;
                case -5:
                    game.Init();
                    game.Running();
                    break;
                case -4:
                    RunningMenu();
                    break;
                case -3:
                    LoadResources();
                    if (iLoadingStep > 10)
                        this.loadOver = true;
                    break;
                case -2:
                    LoadResources();
                    // Moves on only when both the splash time and the load steps are done; step
                    // 10, the last with work, builds effect1.
                    if (iShowTime > 30 && iLoadingStep > 10) {
                        frameStateNew = 9;
                    }
                    iShowTime++;
                    break;
                case 2:
                    this.setTitleEffect(0, leftAnimationX, animationY
                            + ty[iClock / 3 % ty.length] + (bySelectMenu - 1));
                    this.setTitleEffect(1, rightAnimationX, animationY
                            + ty[iClock / 3 % ty.length] + (bySelectMenu - 1));
                    break;
                case 3:
                case 4:
                    // iClock restarts at 0 on entry, so it serves as the dialog growth step.
                    this.dialogOut(230, 160, 10, iClock);
                    break;
                case 7:
                    if (!this.boardIn) {
                        if (this.barImg == null) {
                            this.barImg = pic.getImage("bar0");
                        }
                        this.RunningQuickMenu();
                    } else {
                        this.runningScoreBoardIn();
                    }
                    break;
                case 9:
                    // Row 2 moves the arrow right by the width of "yes" plus 70 pixels, onto the
                    // "no" answer.
                    this.setTitleEffect(0, this.leftAnimationX
                            + (bySelectMenu - 1) * (TextBox.getTextWidth(this.stringSystemYes) + 70),
                            animationY + ty[iClock / 2 % ty.length]);
                    break;
                case 11:
                    RunningGameLoading();
                    break;
                case 13:
                    RunningLogin();
                    break;
                case 14:
                    this.dialogOut(200, 120, 10, iClock);
                    RunningLogin();
                    RunGirlAct();
                    break;
                case 15:
                    this.dialogOut(0, 0, 8, iClock);
                    break;
                case 16:
                    // The career screen loads one part on each of steps 1 to 20, ends the load at
                    // 20 by clearing menuOut, and then runs the girl's idle animation.
                    if (this.changeCloth) {
                        this.girlImg[0] = null;
                        this.girlImg[0] = pic.getImage("m" + (this.girlCloth + 1));
                        this.changeCloth = false;
                    }
                    switch (iLoadingStep) {
                    case 1:
                        this.gameImg = new Image[2];
                        this.gameImg[0] = pic.getImage("game0");
                        this.gameImg[1] = pic.getImage("game" + (careerOrder[this.gameProgress] + 1));
                        break;
                    case 3:
                        this.barImg = pic.getImage("bar1");
                        break;
                    case 5:
                        this.menuImg = pic.getImage("menu2" + Constant.RES_EXTENSION[language]);
                        this.bkMenuImg = pic.getImage("menu3");
                        break;
                    case 7:
                        this.careerImg = new Image[4];
                        this.careerImg[0] = pic.getImage("ui46" + Constant.RES_EXTENSION[language]);
                        this.careerImg[1] = pic.getImage("number0");
                        this.careerImg[2] = pic.getImage("ui49" + Constant.RES_EXTENSION[language]);
                        this.careerImg[3] = pic.getImage("ui47" + Constant.RES_EXTENSION[language]);
                        break;
                    case 9: {
                        // The arrows are first placed beside the bar, which paint draws below the
                        // header image; barY, written by paint, keeps them aligned afterwards.
                        final int boxY = this.font.getHeight() + 25 + this.careerImg[3].getHeight()
                                - (barImg.getHeight() / 2 - this.animatedImg.getHeight() / 2) / 2
                                - this.animatedImg.getHeight() / 8;
                        this.addTitleEffect(Constant.TITLE_KEY[0], 106,
                                (canvas.getWidth() - barImg.getWidth()) / 2 - this.animatedImg.getWidth() - 5,
                                boxY);
                        this.addTitleEffect(Constant.TITLE_KEY[0], 107,
                                (canvas.getWidth() - barImg.getWidth()) / 2 + this.barImg.getWidth()
                                        + this.animatedImg.getWidth() + 5, boxY);
                        break;
                    }
                    case 18:
                        this.textBox.setBoxSize(Constant.WIDTH_DIALOGFRAME[0] - 28, TextBox.getFontHeight() * 7);
                        this.textBox.setString(this.stringNPCTalk11);
                        break;
                    case 20:
                        this.menuOut = false;
                        break;
                    }
                    if (iLoadingStep < 20) {
                        ++iLoadingStep;
                    } else {
                        RunGirlAct();
                    }
                    if (this.barImg != null && this.animatedImg != null) {
                        final int frameY = this.barY - (barImg.getHeight() / 2 - this.animatedImg.getHeight() / 2)
                                / 2 - this.animatedImg.getHeight() / 8;
                        this.setTitleEffect(0, (canvas.getWidth() - barImg.getWidth()) / 2
                                - this.animatedImg.getWidth() - 5, frameY);
                        this.setTitleEffect(1, (canvas.getWidth() - barImg.getWidth()) / 2 + this.barImg.getWidth()
                                + this.animatedImg.getWidth() + 5, frameY);
                    }
                    break;
                case 17:
                    RunningQuickMenu();
                    break;
                case 19: {
                    RunningMenu();
                    // Aligns the arrows on the selected row using scoreMenuBoxY from the last
                    // paint.
                    int y = scoreMenuBoxY + 10 + barImg.getHeight() * (bySelectMenu - 1)
                            - (barImg.getHeight() / 2 - this.animatedImg.getHeight() / 2) / 2
                            - this.animatedImg.getHeight() / 8;
                    this.setTitleEffect(0, (canvas.getWidth() - barImg.getWidth()) / 2 - animatedImg.getWidth() / 2
                            + 15, y);
                    this.setTitleEffect(1, (canvas.getWidth() - barImg.getWidth()) / 2 + this.barImg.getWidth()
                            + animatedImg.getWidth() / 2 - 15, y);
                    break;
                }
                case 20: {
                    int y = (this.animatedImg.getHeight() / 2 - this.menuImg.getHeight() / 2) / 2 + 20;
                    this.setTitleEffect(0, (canvas.getWidth() - this.menuImg.getWidth()) / 2 - 30, y);
                    this.setTitleEffect(1, (canvas.getWidth() - this.menuImg.getWidth()) / 2 + this.menuImg.getWidth()
                            + 30, y);
                    break;
                }
                case 21:
                    if (changeCloth) {
                        this.girlImg[0] = null;
                        this.girlImg[0] = pic.getImage("m" + (this.girlCloth + 1));
                        this.changeCloth = false;
                    }
                    if (!this.levelIn) {
                        // barCount runs to 15 after the selection changes. At 8 the preview of the
                        // selected song replaces the menu track, and at 15 input opens.
                        if (this.barCount < 15) {
                            ++this.barCount;
                            if (this.barCount == 8) {
                                this.bySoundState = 2;
                                this.sound1Close();
                                menuSound = new GameData(bySelectMenu + Resources.M0 - 1);
                                setSoundLevel(this.bySoundLevel);
                            }
                        } else {
                            this.menuOut = false;
                        }
                    }
                    // Five seconds without a key or touch in the song list confirms the
                    // highlighted song.
                    if (!this.levelIn && System.currentTimeMillis() - this.elapsedTime >= 5000L) {
                        this.OnKeyPressedLevelSelect(-5);
                    }
                    this.setTitleEffect(0, this.leftAnimationX, this.animationY
                            + (bySelectMenu - menuIndex) * (this.barImg.getHeight() / 2 + this.paddingY)
                            + this.ty[iClock / 3 % this.ty.length]);
                    this.setTitleEffect(1, this.rightAnimationX, this.animationY
                            + (bySelectMenu - menuIndex) * (this.barImg.getHeight() / 2 + this.paddingY)
                            + this.ty[iClock / 3 % this.ty.length]);
                    break;
                case 22:
                    if (this.barImg != null && this.animatedImg != null) {
                        final int selectHeight = (this.careerY + 15) + (bySelectMenu * this.barImg.getHeight())
                                + (this.barImg.getHeight() / 2 - this.animatedImg.getHeight() / 2) / 2
                                - this.animatedImg.getHeight() / 8;
                        this.setTitleEffect(0, (canvas.getWidth() - barImg.getWidth()) / 2
                                - this.animatedImg.getWidth() + 40, selectHeight);
                        this.setTitleEffect(1, (canvas.getWidth() - barImg.getWidth()) / 2 + this.barImg.getWidth()
                                - 40 + this.animatedImg.getWidth(), selectHeight);
                    }
                    break;
                case 42: {
                    // The combo bonus counts up 40 per tick and then snaps to the total. A bonus
                    // of 500 adds 40 for iClock 1 to 12 (480 points) and snaps at 13, when 13 * 40
                    // = 520 is no longer below 500.
                    final int comboScore = game.maxComboNum * 50;
                    if (this.inputName) {
                        tempScore = comboScore + game.gameScore;
                        this.RunningLogin();
                        break;
                    }
                    this.dialogOut(0, 50, 5, iClock);// 显示分数
                    if (iClock * 40 < comboScore) {
                        tempScore += 40;
                    } else {
                        tempScore = comboScore + game.gameScore;
                    }
                    break;
                }
                default:
                    break;
                }
            }
        }
        // The text areas get their ticks even while paused, after all state work.
        if (input != null) {
            input.onTimerTick();
        }
        if (loginInput != null) {
            loginInput.onTimerTick();
        }
    }

    @Override
    public final void paint(final Graphics g) {
        if (!this.bPause) {
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            g.setFont(this.font);
            g.setColor(0x0);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            // The pause overlay replaces the whole frame; other states draw on the black fill, and
            // a failure inside the switch ends the frame there.
            if (this.state == 52) {
                textPause.paintText(g, (canvas.getWidth() >> 1), (canvas.getHeight() >> 1), 17, 0, true);
            } else
                try {

                    switch (frameState) {
                    case -9:
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                        if (this.imgLogo != null)
                            g.drawImage(this.imgLogo, canvas.getWidth() >> 1,
                                    canvas.getHeight() >> 1, 3);
                        break;
                    case -5:
                        game.paint(g);
                        break;
                    case -4:
                    case 7:
                    case 8:
                    case 17:
                    case 19:
                    case 14:
                    case 22: {
                        PaintTitle(g);
                        if (frameState == 8) {

                            // The prompt is hidden for 8 ticks out of every 24.
                            if (iClock / 8 % 3 != 0) {
                                g.drawImage(this.menuImg, canvas.getWidth() >> 1,
                                        (canvas.getHeight() - 50), 17);
                            }
                            if (selectMenu != 2)
                                selectMenu++;
                            else
                                selectMenu = 0;
                            break;
                        }
                        if (frameState == 7) {
                            if (boardIn == false) {
                                PaintQuickMenu(g);
                                break;
                            }

                            MADGraphics.drawImage(g, this.gameImg[0], 0, 0,
                                    this.gameImg[0].getWidth(), this.gameImg[0].getHeight(), 0, 5,
                                    20, 20);
                            MADGraphics.drawImage(g,
                                    this.gameImg[(this.levelPic[this.gameMode - 30] + 1)], 0, 0,
                                    this.gameImg[this.levelPic[this.gameMode - 30] + 1].getWidth(),
                                    this.gameImg[this.levelPic[this.gameMode - 30] + 1].getHeight(), 0, 10,
                                    25, 20);
                            // The board box fits five rows; rank, name and score of the table
                            // picked by bySelectMenu go on each bar.
                            int barHeight = barImg.getHeight() * 5 + 20 - barImg.getHeight() / 2;
                            int boxY = (canvas.getHeight() - barHeight) / 2;
                            FrameWork.paintUI(g, this.dialogImg[1], (canvas.getWidth() - this.dialogImg[1].getWidth()) / 2,
                                    boxY, barHeight);
                            int drawY = boxY + 10;
                            for (int i = 0; i < 5; i++) {
                                MADGraphics.drawImage(g, this.barImg, 0, 0, this.barImg.getWidth(),
                                        this.barImg.getHeight() / 2, 0,
                                        (canvas.getWidth() - this.barImg.getWidth()) / 2, drawY, 20);

                                SpriteLibrary.SpriteData.drawString(g, String.valueOf(i + 1),
                                        (canvas.getWidth() - this.barImg.getWidth()) / 2 + 5, drawY
                                                + (this.barImg.getHeight() / 2),
                                        36, 9660168);

                                TextBox.drawString(g, this.recordName[bySelectMenu][i],
                                        (canvas.getWidth() - this.barImg.getWidth()) / 2
                                                + this.font.stringWidth(String.valueOf(i + 1))
                                                + 10, drawY + (this.barImg.getHeight() / 2),
                                        36, 0xffffff);

                                TextBox.drawString(g, String.valueOf(this.recordScore[bySelectMenu][i]),
                                        (canvas.getWidth() - this.barImg.getWidth()) / 2 + this.barImg.getWidth() - 5,
                                        drawY + (this.barImg.getHeight() / 2),
                                        40, 0xffffff);
                                drawY += this.barImg.getHeight();
                            }

                            break;
                        }
                        if (frameState == 14) {
                            PaintTitle(g);
                            final int boxHeight = dialogH + 20;
                            final int boxY = (canvas.getHeight() - boxHeight) / 2;
                            final int boxX = (canvas.getWidth() - this.dialogImg[0].getWidth()) / 2;
                            FrameWork.paintUI(g, this.dialogImg[0], boxX, boxY, boxHeight);

                            final int inputWidth = this.dialogImg[0].getWidth() / 4;
                            final int inputHeight = inputWidth / 4;

                            this.description.setX(boxX + 10);
                            this.description.setY(boxY + 10);
                            this.description.setWidth(this.dialogImg[0].getWidth() - 20);
                            this.description.paint(g);
                            g.setColor(0);
                            input.setX((this.dialogImg[0].getWidth() - inputWidth) / 2 + boxX);
                            input.setY(boxY + boxHeight - inputHeight * 2);
                            input.setWidth(inputWidth);
                            input.setHeight(inputHeight);

                            input.paint(g);
                            this.PaintGirl(g, boxX + (this.dialogImg[0].getWidth() - girlImg[0].getWidth()) / 2,
                                    boxY + boxHeight, 0, this.actId);
                            break;
                        }
                        if (frameState == 17) {
                            PaintQuickMenu(g);
                            break;
                        }

                        if (frameState == 19) {
                            // Stores the box position the pointer handlers and the state 19 tick
                            // code use, centering the box below the title.
                            this.scoreMenuBoxHeight = menuLength * barImg.getHeight() - barImg.getHeight() / 2 + 20;
                            this.scoreMenuBoxY = titleImg.getHeight() + (canvas.getHeight()
                                    - titleImg.getHeight() - this.scoreMenuBoxHeight) / 2;

                            paintUI(g, this.dialogImg[0],
                                    (canvas.getWidth() - this.dialogImg[0].getWidth()) / 2, this.scoreMenuBoxY,
                                    this.scoreMenuBoxHeight);

                            int drawY = this.scoreMenuBoxY + 10;
                            g.setColor(0xffffff);
                            for (int i = 0; i < this.menuLength; i++) {
                                final boolean curMenuFlag = i == bySelectMenu - 1;

                                MADGraphics.drawImage(g, this.barImg, 0, curMenuFlag ? this.barImg
                                        .getHeight() / 2 : 0, this.barImg.getWidth(), this.barImg.getHeight() / 2, 0,
                                        (canvas.getWidth() - this.barImg.getWidth()) / 2, drawY, 20);

                                SpriteLibrary.SpriteData.drawString(g, this.stringScoreMenu1[i], canvas.getWidth() / 2,
                                        drawY + ((this.barImg.getHeight() / 2 - this.font.getHeight()) / 2),
                                        17, 1051283);

                                drawY += this.barImg.getHeight();
                            }
                            this.paintEffect(g);
                            break;
                        }
                        if (frameState == 22) {

                            // Sets careerY and careerX for the hit tests; rows past careerModeNum
                            // get the lock image.
                            int newBoxHeight = (levelImg.getHeight() * 3) + 30;
                            this.careerY = (canvas.getHeight() - newBoxHeight) / 2;
                            this.careerX = (canvas.getWidth() - dialogImg[0].getWidth()) / 2;
                            paintUI(g, this.dialogImg[0], this.careerX, this.careerY, newBoxHeight);

                            int drawY = this.careerY + 15;
                            for (int i = 0; i < 3; i++) {
                                final boolean curMenuFlag = i == bySelectMenu - 1;

                                MADGraphics.drawImage(g, this.barImg, 0, curMenuFlag ? this.barImg
                                        .getHeight() / 2 : 0, this.barImg.getWidth(), this.barImg.getHeight() / 2, 0,
                                        canvas.getWidth() / 2, drawY, 17);

                                g.setColor(0xffffff);
                                g.setFont(this.font);

                                SpriteLibrary.SpriteData.drawString(g, this.menu[i], canvas.getWidth() / 2, drawY,
                                        17, 0x000000);
                                if (i > this.careerModeNum)
                                    MADGraphics.drawImage(g,
                                            this.levelImg, 0, 0, this.levelImg.getWidth(),
                                            this.levelImg.getHeight(), 0,
                                            careerX + (this.dialogImg[0].getWidth() - barImg.getWidth()) / 4, drawY
                                                    + ((this.barImg.getHeight() / 2 - levelImg.getHeight()) / 2), 17);

                                drawY += this.barImg.getHeight();
                            }

                            this.paintEffect(g);
                            break;
                        }

                        // The menu sheet has eight slices; with menuStart 1 the first slice is
                        // skipped. The selected row uses the lower half of the bar and the
                        // bkMenuImg slice.
                        final int shift = (this.barImg.getHeight() / 2) - (this.menuImg.getHeight() / 8);
                        int drawY = this.menuY;
                        for (int i = 0; i < 8 - menuStart; i++) {
                            final boolean curMenuFlag = i == bySelectMenu - 1;

                            MADGraphics.drawImage(g, this.barImg, 0, curMenuFlag ? this.barImg
                                    .getHeight() / 2 : 0, this.barImg.getWidth(), this.barImg.getHeight() / 2, 0,
                                    canvas.getWidth() / 2, drawY, 17);

                            MADGraphics.drawImage(g, curMenuFlag ? this.bkMenuImg : this.menuImg,
                                    0, (menuStart * this.menuImg.getHeight() / 8) + this.menuImg.getHeight() * i / 8,
                                    this.menuImg.getWidth(), this.menuImg.getHeight() / 8, 0,
                                    canvas.getWidth() / 2, drawY + shift, 17);
                            drawY += this.barImg.getHeight();
                        }
                        this.paintEffect(g);
                        break;
                    }
                    case -3: {
                        g.setColor(0);
                        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                        g.setFont(this.font);
                        int loadingY = canvas.getHeight() - spacing * 3;
                        if (this.loadOver)
                            textBox1.paintTextEffect(g, (canvas.getWidth() >> 1), loadingY, 17, 0x90FF);
                        g.setColor(0xffffff);
                        textBox.paintText(g, canvas.getWidth() >> 1, 10, 17, 0, false);

                        g.drawRect(0, loadingY + 30, canvas.getWidth(), 8);
                        for (int i = 0; i < iLoading; i++) {
                            // Repeats a gray gradient every 64 pixels: i 0 gives 32 * 4 + 64 =
                            // 192, i 32 gives 64.
                            final int v = (Math.abs(32 - (i & 63)) << 2) + 64;
                            g.setColor(v, v, v);
                            g.fillRect(i, loadingY + 32, 1, 5);
                        }
                        break;
                    }
                    case -2:
                        if (this.imgLogo != null) {
                            g.setColor(0xffffff);
                            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                            g.drawImage(this.imgLogo, canvas.getWidth() >> 1,
                                    canvas.getHeight() >> 1, 3);
                        }
                        break;
                    case 2: {
                        if (bGameRunning)
                            g.drawImage(this.imgLogo, 0, 0, 0);
                        else
                            this.PaintTitle(g);

                        FrameWork.paintUI(g, this.dialogImg[0],
                                (canvas.getWidth() - this.dialogImg[0].getWidth()) / 2,
                                this.menuY, textBoxHeight);
                        g.drawImage(this.loadImg[0], canvas.getWidth() >> 1,
                                menuY + paddingY, 17);

                        // The selected option row shows the lower half of option4 and the other
                        // row the upper half.
                        if (bySelectMenu == 1) {
                            MADGraphics.drawImage(g, loadImg[4],
                                    0, loadImg[4].getHeight() / 2,
                                    loadImg[4].getWidth(), loadImg[4].getHeight() / 2,
                                    0, canvas.getWidth() / 2, menuY + paddingY * 3,
                                    17);

                            MADGraphics.drawImage(g, loadImg[4],
                                    0, 0,
                                    loadImg[4].getWidth(), loadImg[4].getHeight() / 2,
                                    0, canvas.getWidth() / 2, menuY + paddingY * 4 + loadImg[4].getHeight() / 2,
                                    17);
                        } else {
                            MADGraphics.drawImage(g, loadImg[4],
                                    0, 0,
                                    loadImg[4].getWidth(), loadImg[4].getHeight() / 2,
                                    0, canvas.getWidth() / 2, menuY + paddingY * 3,
                                    17);
                            MADGraphics.drawImage(g, loadImg[4],
                                    0, loadImg[4].getHeight() / 2,
                                    loadImg[4].getWidth(), loadImg[4].getHeight() / 2,
                                    0, canvas.getWidth() / 2, menuY + paddingY * 4 + loadImg[4].getHeight() / 2,
                                    17);
                        }
                        MADGraphics.drawImage(g, loadImg[1],
                                0, 0,
                                loadImg[1].getWidth(),
                                loadImg[1].getHeight() / 3,
                                0, canvas.getWidth() / 2, menuY + paddingY * 3 + loadImg[4].getHeight() / 2,
                                33);
                        MADGraphics.drawImage(g, loadImg[1],
                                0, loadImg[1].getHeight() / 3,
                                loadImg[1].getWidth(),
                                loadImg[1].getHeight() / 3,
                                0, canvas.getWidth() / 2, menuY + paddingY * 4 + loadImg[4].getHeight(),
                                33);
                        this.paintEffect(g);
                        break;
                    }
                    case 3:
                    case 4:
                        if (bGameRunning)
                            g.drawImage(this.imgLogo, 0, 0, 0);
                        else
                            this.PaintTitle(g);
                        FrameWork.paintUI(g, this.dialogImg[1], textBox.x, textBox.y, textBox.height);

                        // The thumb moves two font heights per page spread over the page count
                        // minus one.
                        this.textBox.paintText(g, textBox.x + 10, textBox.y + TextBox.getFontHeight(), 0, iPage, true);
                        if (this.textBox.page() > 1) {
                            g.setColor(0);
                            g.fillRect(this.textBox.x + this.dialogImg[1]
                                    .getWidth() - 10, this.textBox.y + 10, 3,
                                    this.textBox.height - TextBox.getFontHeight());
                            g.setColor(0xffffff);
                            g.fillRect(this.textBox.x + this.dialogImg[1]
                                    .getWidth() - 10, this.textBox.y + 10 + this.iPage
                                    * ((TextBox.getFontHeight() * 2) / (this.textBox.page() - 1)), 3,
                                    this.textBox.height - TextBox.getFontHeight() * 3);
                        }
                        break;
                    case 9:
                        PaintTitle(g);
                        FrameWork.paintUI(g, this.dialogImg[0], (canvas.getWidth() - this.dialogImg[0].getWidth()) / 2,
                                menuY, textBoxHeight);

                        TextBox.drawString(g, this.stringSoundPrepare, (canvas.getWidth() >> 1),
                                TextBox.getFontHeight() + menuY, 17, 0xffffff);
                        TextBox.drawString(g, stringSystemYes, (canvas.getWidth() >> 1) - 35,
                                TextBox.getFontHeight() * 3 + menuY, 24, 0xffffff);

                        TextBox.drawString(g, stringSystemNo, (canvas.getWidth() >> 1) + 35,
                                TextBox.getFontHeight() * 3 + menuY, 20, 0xffffff);
                        this.paintEffect(g);
                        break;
                    case 11:
                        g.drawImage(this.imgLogo, 0, 0, 0);
                        g.drawImage(this.titleImg, 5, 5, 0);
                        PaintLoadBar(g);
                        break;
                    case 16: {
                        g.drawImage(this.imgLogo, 0, 0, 0);
                        if (this.menuOut) {
                            this.PaintLoadBar(g);
                            break;
                        }
                        MADGraphics.drawImage(g, this.careerImg[0], 0, 0,
                                this.careerImg[0].getWidth(), this.careerImg[0].getHeight(), 0,
                                5, 5, 20);

                        // The digit strip holds ten equal digits; the round is shown 1-based.
                        drawNum(g, this.careerImg[1],
                                this.careerImg[0].getWidth() + 20, 5,
                                this.careerImg[1].getWidth() / 10,
                                this.careerImg[1].getHeight(), this.gameProgress + 1);

                        MADGraphics.drawImage(g, this.careerImg[2], 0,
                                this.careerImg[2].getHeight() / 2, this.careerImg[2].getWidth(),
                                this.careerImg[2].getHeight() / 2, 0, canvas.getWidth()
                                        - 5 - this.font.stringWidth(String.valueOf(this.careerScore)),
                                5, 24);
                        SpriteLibrary.SpriteData.drawString(g, String.valueOf(this.careerScore), canvas
                                .getWidth()
                                - 5
                                - this.font.stringWidth(String.valueOf(this.careerScore)),
                                (this.careerImg[2].getHeight() / 2 - this.font.getHeight()) / 2 + 5, 20, 1087487);

                        int gameInfoY = this.font.getHeight() + 10 + 5;
                        MADGraphics.drawImage(g, this.careerImg[3], 0, 0,
                                this.careerImg[3].getWidth(), this.careerImg[3].getHeight(), 0,
                                canvas.getWidth() / 2, gameInfoY, 17);

                        gameInfoY += this.careerImg[3].getHeight() + 10;
                        // barY is read by the state 16 tick code to align the arrows with this
                        // bar.
                        this.barY = gameInfoY;
                        MADGraphics.drawImage(g, this.barImg, 0, 0, this.barImg.getWidth(), this.barImg
                                .getHeight() / 2, 0, canvas.getWidth() / 2, gameInfoY, 17);

                        MADGraphics.drawImage(g, bkMenuImg, 0, this.bkMenuImg.getHeight()
                                / 11 * this.gameProgress, this.bkMenuImg.getWidth(), this.bkMenuImg
                                .getHeight() / 11, 0, canvas.getWidth() / 2, gameInfoY
                                        + (this.barImg.getHeight() / 2 - bkMenuImg.getHeight() / 11) / 2,
                                17);

                        gameInfoY += this.barImg.getHeight() / 2 + 20;
                        MADGraphics.drawImage(g, this.menuImg, 0, this.gameIndex * (this.menuImg.getHeight() / 3),
                                this.menuImg.getWidth(), this.menuImg.getHeight() / 3,
                                0, canvas.getWidth() / 2, gameInfoY, 17);

                        gameInfoY += this.menuImg.getHeight() / 3 + 10;

                        MADGraphics.drawImage(g, this.gameImg[0], 0, 0,
                                this.gameImg[0].getWidth(), this.gameImg[0].getHeight(), 0, 5,
                                gameInfoY, 20);

                        MADGraphics.drawImage(g, this.gameImg[1], 0, 0,
                                this.gameImg[1].getWidth(), this.gameImg[1].getHeight(), 0, 10,
                                gameInfoY + 5, 20);

                        gameInfoY += this.gameImg[1].getHeight() + 10;

                        this.careerGameInfo.setX((canvas.getWidth() - dialogImg[1].getWidth()) / 2 + 10);
                        this.careerGameInfo.setWidth(dialogImg[1].getWidth() - 20);
                        // The text box is as tall as the text plus 20 pixels, but never lower than
                        // 20 pixels above the screen bottom, and is centered in the remaining
                        // space.
                        int careerGameInfoHeight = Math.min(this.careerGameInfo.getLineCount() * TextBox.getFontHeight() + 20,
                                canvas.getHeight() - gameInfoY - 20);
                        this.textBox.setBoxSize(Constant.WIDTH_DIALOGFRAME[0] - 28, careerGameInfoHeight);
                        gameInfoY += (canvas.getHeight() - gameInfoY - this.textBox.height) / 2;
                        this.textBox.setBoxPosition((canvas.getWidth() - this.dialogImg[1].getWidth()) / 2, gameInfoY);
                        FrameWork.paintUI(g, this.dialogImg[1], this.textBox.x, this.textBox.y, this.textBox.height);

                        this.careerGameInfo.setY(gameInfoY);
                        this.careerGameInfo.setHeight(this.textBox.height);
                        this.careerGameInfo.paint(g);
                        this.paintEffect(g);

                        this.PaintGirl(g,
                                (canvas.getWidth() - this.dialogImg[1].getWidth()) / 2 + this.dialogImg[1].getWidth()
                                        - this.girlImg[0].getWidth(), gameInfoY - this.girlImg[0].getHeight()
                                        - 20, 1, this.actId);
                        break;
                    }
                    case 20: {
                        if (this.imgLogo != null)
                            g.drawImage(this.imgLogo, 0, 0, 20);
                        int newBoxHeight = this.menuLength * barImg.getHeight() + 40 - (barImg.getHeight() / 2);
                        int newBoxY = (canvas.getHeight() - newBoxHeight) / 2;
                        MADGraphics.drawImage(g, this.menuImg, 0, 0, this.menuImg.getWidth(),
                                this.menuImg.getHeight(), 0, (canvas.getWidth() - this.menuImg.getWidth()) / 2,
                                20, 20);

                        this.paintEffect(g);
                        FrameWork.paintUI(g, this.dialogImg[1], (canvas.getWidth() - this.dialogImg[1].getWidth()) / 2,
                                newBoxY, newBoxHeight);
                        int drawY = newBoxY + 20;
                        for (int i = 0; i < this.menuLength; i++) {
                            MADGraphics.drawImage(g, this.barImg, 0, 0, this.barImg.getWidth(),
                                    this.barImg.getHeight() / 2, 0,
                                    (canvas.getWidth() - this.barImg.getWidth()) / 2, drawY, 20);

                            String str = String.valueOf(i + 1);
                            SpriteLibrary.SpriteData.drawString(g, str, bkMenuImg.getWidth() / 3
                                    + (canvas.getWidth() - this.barImg.getWidth()) / 2 + 10,
                                    drawY + (this.barImg.getHeight() / 2), 36, 9660168);

                            str = this.onlineName[i];
                            TextBox.drawString(g, str,
                                    bkMenuImg.getWidth() / 3
                                            + (canvas.getWidth() - this.barImg.getWidth()) / 2
                                            + this.font.stringWidth(String.valueOf(i + 1))
                                            + 15, drawY + (this.barImg.getHeight() / 2),
                                    36, 0xffffff);

                            TextBox.drawString(g, String.valueOf(this.onlineScore[i]),
                                    (canvas.getWidth() - this.barImg.getWidth()) / 2 + this.barImg.getWidth() - 5,
                                    drawY + (this.barImg.getHeight() / 2), 40, 0xffffff);
                            // The three top ranks get a medal, one of three slices of bkMenuImg.
                            if (i < 3)
                                MADGraphics.drawImage(g, this.bkMenuImg, (this.bkMenuImg.getWidth() / 3) * i, 0,
                                        this.bkMenuImg.getWidth() / 3,
                                        this.bkMenuImg.getHeight(), 0, (canvas.getWidth() - this.barImg.getWidth()) / 2 + 5,
                                        drawY + (this.barImg.getHeight() / 2 - this.bkMenuImg.getHeight()) / 2,
                                        20);

                            drawY += this.barImg.getHeight();
                        }
                        break;
                    }
                    case 21:
                        paintLevelSelect(g);
                        break;
                    case 38:// 选择你喜欢的语言
                        paintLanguageSelect(g);
                        break;
                    case 42: {
                        g.drawImage(this.imgLogo, 0, 0, 0);
                        MADGraphics.drawImage(g, this.titleImg, 0, 0, this.titleImg.getWidth(),
                                this.titleImg.getHeight(), 0,
                                (canvas.getWidth() - this.titleImg.getWidth()) / 2, 20, 20);

                        // A career card has one more row for the total. The top is centered
                        // together with the end text box when the last round is done.
                        int boxHeight = (menuLength + (gameState == Constant.QUICKGAME ? 0 : 1)) * barImg.getHeight() + 10
                                - barImg.getHeight() / 2;
                        int newBoxY = titleImg.getHeight() + 20 - 25 + (canvas.getHeight()
                                - (titleImg.getHeight() + 40 + boxHeight
                                        + (gameProgress == CAREER_NUM ? this.endOfCareerBoxHeight + 10 : 0))) / 2;
                        paintUI(g, this.dialogImg[1],
                                (canvas.getWidth() - this.dialogImg[1].getWidth()) / 2, newBoxY, boxHeight);

                        int drawY = newBoxY + 5;
                        for (int i = 0; i < menuLength; i++) {
                            MADGraphics.drawImage(g, this.barImg, 0, 0,
                                    this.barImg.getWidth(), this.barImg.getHeight() / 2, 0,
                                    (canvas.getWidth() - this.barImg.getWidth()) / 2, drawY, 20);

                            String str = stringScoreCard1[i];
                            SpriteLibrary.SpriteData.drawString(g, str, (canvas.getWidth() - this.barImg
                                    .getWidth()) / 2 + 10,
                                    drawY + (this.barImg.getHeight() / 2 - this.font.getHeight()) / 2,
                                    20, 0x000000);

                            if (this.gameMode == 30 || this.gameMode == 32 || this.gameMode == 35) {
                                // Row 0 shows accuracy as (good + perfect) * 100 / noteTotal: 30
                                // good and 50 perfect of 100 notes give 80%. Row 5 shows the
                                // counting-up tempScore.
                                str = i == 0 ? (game.goodNum + game.perfectNum) * 100 / game.noteTotal + "%"
                                        : (i == 1 ? String.valueOf(game.goodNum)
                                        : (i == 2 ? String.valueOf(game.perfectNum)
                                        : (i == 3 ? String.valueOf(game.missNum)
                                        : (i == 4 ? String.valueOf(game.maxComboNum)
                                        : (i == 5 ? String.valueOf(tempScore) : "")))));
                                TextBox.drawString(g, str,
                                        (canvas.getWidth() - this.barImg.getWidth()) / 2 + this.barImg.getWidth() - 10,
                                        drawY + (this.barImg.getHeight() / 2 - this.font.getHeight()) / 2,
                                        24, 0xffffff);
                            }
                            drawY += this.barImg.getHeight();
                        }
                        if (gameState == Constant.QUICKGAME) {
                            paintUI(g, this.dialogImg[1], (canvas.getWidth() - this.dialogImg[1].getWidth()) / 2,
                                    newBoxY + boxHeight + 10, quickGameBoxHeight);
                            this.quickGameBoxText.setWidth(this.dialogImg[1].getWidth() - 20);
                            this.quickGameBoxText.setX((canvas.getWidth() - this.dialogImg[1].getWidth()) / 2 + 10);
                            this.quickGameBoxText.setY(newBoxY + boxHeight + 10);
                            this.quickGameBoxText.setHeight(quickGameBoxHeight);
                            this.quickGameBoxText.paint(g);
                        } else {
                            MADGraphics.drawImage(g, this.barImg, 0, 0,
                                    this.barImg.getWidth(), this.barImg.getHeight() / 2, 0,
                                    (canvas.getWidth() - this.barImg.getWidth()) / 2, drawY, 20);

                            TextBox.drawString(g, this.careerScoreString,
                                    (canvas.getWidth() - this.barImg.getWidth()) / 2 + 10, drawY
                                            + (this.barImg.getHeight() / 2 - this.font.getHeight()) / 2,
                                    20, 16661504);

                            TextBox.drawString(g, String.valueOf(this.careerScore),
                                    (canvas.getWidth() - this.barImg.getWidth()) / 2 + this.barImg.getWidth() - 10,
                                    drawY + (this.barImg.getHeight() / 2 - this.font.getHeight()) / 2,
                                    24, 16661504);

                            if (gameProgress == CAREER_NUM) {
                                this.endOfCareerBoxText.setWidth(this.dialogImg[1].getWidth() - 20);
                                this.endOfCareerBoxText.setX((canvas.getWidth() - this.dialogImg[1].getWidth()) / 2 + 10);
                                this.endOfCareerBoxText.setY(newBoxY + boxHeight + 10);
                                // The box height follows the text area's line count, capped to
                                // stay 20 pixels above the screen bottom.
                                endOfCareerBoxHeight = Math.min(this.endOfCareerBoxText.getLineCount()
                                        * TextBox.getFontHeight() + 20,
                                        canvas.getHeight() - endOfCareerBoxText.getY() - 20);
                                this.endOfCareerBoxText.setHeight(endOfCareerBoxHeight);
                                paintUI(g, this.dialogImg[1], (canvas.getWidth() - this.dialogImg[1].getWidth()) / 2,
                                        newBoxY + boxHeight + 10, endOfCareerBoxHeight);
                                this.endOfCareerBoxText.paint(g);
                            }
                        }
                        if (this.openCareer) {
                            this.openCareerBoxText.setWidth(this.dialogImg[0].getWidth() - 20);
                            this.openCareerBoxText.setX((canvas.getWidth() - this.dialogImg[0].getWidth()) / 2 + 10);
                            this.openCareerBoxText.setY((canvas.getHeight() - this.dialogImg[0].getHeight()) / 2);
                            openCareerBoxHeight = Math.min(this.openCareerBoxText.getLineCount()
                                    * TextBox.getFontHeight() + 20,
                                    canvas.getHeight() - openCareerBoxText.getY() - 20);
                            this.openCareerBoxText.setHeight(openCareerBoxHeight);
                            paintUI(g, this.dialogImg[0], (canvas.getWidth() - this.dialogImg[0].getWidth()) / 2,
                                    (canvas.getHeight() - this.dialogImg[0].getHeight()) / 2,
                                    openCareerBoxHeight);
                            this.openCareerBoxText.paint(g);
                        }
                        if (inputName) {
                            int newBoxX = (canvas.getWidth() - this.dialogImg[0].getWidth()) / 2;
                            int newBoxY2 = (canvas.getHeight() - this.dialogH) / 2;
                            paintUI(g, this.dialogImg[0], newBoxX, newBoxY2, this.dialogH);

                            this.loginDesc.setWidth(this.dialogImg[0].getWidth() - 20);
                            this.loginDesc.setX(newBoxX + 10);
                            this.loginDesc.setY(newBoxY2 + 10);
                            this.loginDesc.paint(g);

                            this.loginInput.setWidth(this.dialogImg[0].getWidth() / 4);
                            this.loginInput.setX(newBoxX
                                    + (this.dialogImg[0].getWidth() - this.dialogImg[0].getWidth() / 4) / 2 + 10);
                            this.loginInput.setY(this.loginDesc.getY() + this.loginDesc.getHeight() + 10);
                            this.loginInput.paint(g);
                        }
                        break;
                    }
                    default:
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    public final void paintEffect(final Graphics g) {
        // Effects advance while they are painted, so their animation runs at the paint rate rather
        // than the tick rate.
        for (int i = 0; i < this.effect1.length; i++) {
            if (this.effect1[i].state != 0) {
                this.effect1[i].update();
                this.effect1[i].paint(g, 0, 0);
            }
        }
    }

    @Override
    public final void pointerDragged(final int x, final int y) {
        if (this.state != 52) {
            if (frameState == 9) {
                this.OnPointerPressedSoundPrepare(x, y);
            } else if (frameState == -4) {
                this.OnPointerMenu(x, y);
            } else if (frameState == 19) {
                this.OnPointerScoreMenu(x, y);
            } else if (frameState == 22) {
                this.OnPointerCareerLevel(x, y);
            } else if (frameState == 3 || frameState == 4) {
                // In Help and About a drag of over 10 pixels turns a page: dragging up goes
                // forward and dragging down goes back.
                if (y < this.pointerPreviousY - 10) {
                    if (this.iPage < this.textBox.page() - 1)
                        this.iPage++;
                } else if (y > this.pointerPreviousY + 10) {
                    if (this.iPage > 0)
                        this.iPage--;
                }
            } else if (frameState == 2) {
                this.OnPointerPressedOption(x, y);
            } else if (frameState == 38) {
                this.OnPointerPressedLanguageSelect(x, y);
            } else if (frameState == 17) {
                this.OnPointerDraggedQuickMenu(x, y);
            } else if (frameState == 21) {
                this.OnPointerPressedLevelSelect(x, y);
            } else if (frameState == 7) {
                if (!this.boardIn)
                    this.OnPointerDraggedQuickMenu(x, y);
            } else if (frameState == -5) {
                game.pointerDragged(x, y);
            }
            // Stored after the handlers, so the next drag compares with this event.
            pointerPreviousX = x;
            pointerPreviousY = y;
        }
    }

    @Override
    public final void pointerPressed(final int x, final int y) {
        // Stored before the state check, so a drag after a press measures from the press point.
        pointerPreviousX = x;
        pointerPreviousY = y;
        if (this.state != 52) {
            if (frameState == 9) {
                this.OnPointerPressedSoundPrepare(x, y);
            } else if (frameState == -4) {
                this.OnPointerMenu(x, y);
            } else if (frameState == 22) {
                this.OnPointerCareerLevel(x, y);
            } else if (frameState == 16) {
                // 生涯界面在松开时处理
            } else if (frameState == 19) {
                this.OnPointerScoreMenu(x, y);
            } else if (frameState == 2) {
                this.OnPointerPressedOption(x, y);
            } else if (frameState == 38) {
                this.OnPointerPressedLanguageSelect(x, y);
            } else if (frameState == 21) {
                this.OnPointerPressedLevelSelect(x, y);
            } else if (frameState == 14) {
                if (input != null) {
                }
            } else if (frameState == -5) {
                game.pointerPressed(x, y);
            }
        }
    }

    @Override
    public final void pointerReleased(final int x, final int y) {
        if (this.state == 52) {
            // Any release closes the pause overlay.
            this.OnKeyPressedPause(-5);
        } else if (frameState == 9) {
            if (this.touchValidArea) {
                if (bySelectMenu == 1) {
                    this.bSound = true;
                    if (this.bySoundLevel == 0)
                        this.bySoundLevel = 2;
                } else {
                    this.bySoundLevel = 0;
                    this.bSound = false;
                }
                setSoundLevel(this.bySoundLevel);
                this.saveGame(1);

                frameStateNew = -4;
            }
        } else if (frameState == -4) {
            // A release inside the menu confirms the row the press or drag selected.
            if (x > (canvas.getWidth() - this.barImg.getWidth()) / 2
                    && x < (canvas.getWidth() - this.barImg.getWidth()) / 2 + barImg.getWidth()
                    && y > this.menuY
                    && y < this.menuY + (8 - menuStart) * this.barImg.getHeight()) {
                this.OnKeyPressedMenu(-5);
            }
        } else if (frameState == 22) {
            if (x > (canvas.getWidth() - this.barImg.getWidth()) / 2
                    && x < (canvas.getWidth() - this.barImg.getWidth()) / 2 + barImg.getWidth()
                    && y > this.careerY
                    && y < this.careerY + this.barImg.getHeight() * 3) {
                // Confirms only when the pressed row is still the selection, so a press on a row
                // past the reachable ones, which selects the last reachable row, does nothing.
                if (selectedCareerMenuItem == bySelectMenu)
                    this.OnKeyPressedCareerLevel(-5);
            }

        } else if (frameState == 16) {
            this.OnKeyPressedCareerGame(-5);
        } else if (frameState == 19) {
            if (x > (canvas.getWidth() - this.barImg.getWidth()) / 2
                    && x < (canvas.getWidth() - this.barImg.getWidth()) / 2 + barImg.getWidth()
                    && y > this.scoreMenuBoxY + 10
                    && y < this.scoreMenuBoxY + this.scoreMenuBoxHeight - 10) {
                this.OnKeyPressedScoreMenu(-5);
            }
        } else if (frameState == 42) {
            if (this.inputName && this.loginInput != null) {
                // With the name field open, a tap inside the dialog shows the soft keyboard and a
                // tap outside confirms.
                if (x >= (canvas.getWidth() - this.dialogImg[0].getWidth()) / 2
                        && x <= (canvas.getWidth() - this.dialogImg[0].getWidth()) / 2 + this.dialogImg[0].getWidth()
                        && y >= (canvas.getHeight() - this.dialogH) / 2
                        && y <= (canvas.getHeight() - this.dialogH) / 2 + this.dialogH) {
                    showAndroidKeyboard();
                } else
                    OnKeyPressedScoreCard(-5);
            } else
                OnKeyPressedScoreCard(-5);

        } else if (frameState == 2) {

            // Applies the choice made by the press, as the key handler does, then saves record 1
            // and returns.
            if (this.touchValidArea) {
                if (bySelectMenu == 1) {
                    this.bSound = true;
                    this.bySoundLevel = 4;
                    if (this.bySoundLevel > 0) {
                        if (!bGameRunning) {
                            if (menuSound != null) {
                                menuSound.soundStop();
                                menuSound.close();
                                menuSound = null;
                            }
                            menuSound = new GameData(Resources.MAIN_MUSIC);
                            menuSound.soundPlay(-1);
                        }
                        setSoundLevel(this.bySoundLevel);
                    }
                } else if (bySelectMenu == 2) {
                    this.bSound = false;
                    if (this.bySoundLevel > 0 && !bGameRunning) {
                        if (menuSound != null) {
                            menuSound.soundStop();
                            menuSound.close();
                            menuSound = null;
                        }
                        this.bySoundLevel = 0;
                    }
                }
                if (this.bSound) {
                    if (this.bySoundLevel > 0) {
                        setSoundLevel(this.bySoundLevel);
                    }
                }
                this.saveGame(1);

                frameStateNew = frameStateOld;
            }
        } else if (frameState == 38) {
            if (this.touchValidArea) {
                MADResource.setLanguage(language = Language_ORDER[this.iSelectItem]);
                frameStateNew = -2;
            }
        } else if (frameState == 17) {
            this.OnPointerReleasedQuickMenu(x, y);
        } else if (frameState == 21) {
            if (this.touchValidArea) {
                if (!this.levelIn) {
                    if (this.previousItemSelected == bySelectMenu) {
                        this.OnKeyPressedLevelSelect(-5);
                    }
                    this.previousItemSelected = bySelectMenu;
                } else {
                    this.OnKeyPressedLevelSelect(-5);
                }

            }
        } else if (frameState == 7) {
            if (!this.boardIn) {
                this.OnPointerReleasedQuickMenu(x, y);
            }
        } else if (frameState == 14) {
            if (x >= (canvas.getWidth() - this.dialogImg[0].getWidth()) / 2
                    && x <= (canvas.getWidth() - this.dialogImg[0].getWidth()) / 2 + this.dialogImg[0].getWidth()
                    && y >= (canvas.getHeight() - this.dialogH) / 2
                    && y <= (canvas.getHeight() - this.dialogH) / 2 + this.dialogH) {
                // A tap within 100 pixels of the field opens the keyboard; a tap outside the
                // dialog confirms the name.
                if (this.input != null && x > this.input.getX() - 100
                        && x < this.input.getX() + this.input.getWidth() + 100
                        && y > this.input.getY() - 100 && y < this.input.getY() + this.input.getHeight() + 100) {
                    showAndroidKeyboard();
                }
            } else {
                OnKeyPressedLoginInfo(-5);
            }
        } else if (frameState == -5) {
            game.pointerReleased(x, y);
        }
    }

    public final void resetSoundMenu() {
        // Replaces the menu track with a new one at the current level; playback starts when
        // bySoundState is next 2.
        sound1Close();
        menuSound = new GameData(Resources.MAIN_MUSIC);
        setSoundLevel(this.bySoundLevel);
    }

    public final void setTitleEffect(final int n, final int x, final int y) {
        // Only slots 0 and 1 can be moved, the two arrows placed right after stopEffect.
        if (n == 0) {
            effect1[0].setXY(x, y);
        } else if (n == 1) {
            effect1[1].setXY(x, y);
        }
    }

    @Override
    public final void showNotify() {
        // The pause overlay stays until a key or release dismisses it.
        this.bPause = false;
    }

    public final void stopEffect() {
        // Frees every slot so the next two addTitleEffect calls land in slots 0 and 1.
        for (int i = 0; i < this.effect1.length; i++) {
            this.effect1[i].state = 0;
        }
    }
}
