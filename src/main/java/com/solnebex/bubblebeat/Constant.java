/*
 * Static lookup tables and mode values shared across the game: byte key arrays, sprite type names,
 * resource suffixes and dialog frame widths.
 */
package com.solnebex.bubblebeat;

public final class Constant {
	
	/**
	 * Eight rows of differing lengths, so callers must bound each index by that row's own length.
	 */
	public static final byte [][] GAME_CARD_KEY = {
		{0,1,2,3,4,13},{10,11,5,13},{0,1,2,3,4,13},{7,8,9,13},{7,12,13},{0,1,2,3,4,13},{1,6,3,4,13},{0,1,2,6,3,4,13}
	};
	
	public static final byte [] GAME1_TYPE_KEY = {26,3,27,28};
	
	public static final byte [] GAME3_TYPE_KEY = {5};
	public static final byte [] GAME6_TYPE_KEY = {26,3,27};
	
	public static final byte [] TITLE_KEY ={23};
	
	public static final String[] SPRITE_TYPE_NAME ={
		"texiao01","texiao02","texiao03","texiao04","texiao05","texiao06","texiao07","8zhuzi1_1","8zhuzi1_2","8zhuzi1_3"
		,"8zhuzi1_4","8zhuzi2_1","8zhuzi2_2","8zhuzi2_3","8zhuzi2_4","8zhuzi3_1","8zhuzi3_2"
		,"8zhuzi3_3","8zhuzi3_4","8zhuzi4_1","8zhuzi4_2","8zhuzi4_3","8zhuzi4_4","xuanze","texiao08","texiao09","texiao10","xing","texiaoGuang"
	};
	
	/**
	 * Unlike the other members these mode values are not final, so any code can reassign them.
	 */
	public static byte CAREERGAME=1;
	public static byte QUICKGAME=2;
	
    public final static String [] RES_EXTENSION = { "" , "_1" , "_2" ,"_3", "_4"};
    public static final int[] WIDTH_DIALOGFRAME = {320, 234, 134};
}
