/*
 * Loads sprite animation data and the images it references, then draws animation frames from them.
 * reset runs over several calls, driven by FrameWork.iLoadingStep. Across those calls it sets the
 * current set aside and reuses any SpriteData or image whose key or name matches the previous set.
 * It parses the remaining types from .anj streams and loads missing images in thirds through
 * readResource. getImageIndex gives each distinct image name one slot shared by all types, so each
 * SpriteData reaches its pixels through imgIndex.
 */
package com.solnebex.bubblebeat;

import com.evradex.mad.MADGraphics;
import com.evradex.mad.MADResource;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteLibrary {

	/**
	 * Holds the SPRITE_TYPE_NAME entry of the type being parsed in step 4; it names the .anj
	 * resource that is opened.
	 */
	private String sTypeName;
	/**
	 * Count of filled slots in spriteImageName; the array can be longer, since reset sizes it by
	 * the type count.
	 */
	private int spriteImageNum;
	/**
	 * The Old fields keep the previous set from step 3 until step 10, so matching types and images
	 * are reused instead of read again.
	 */
	private int spriteImageNumOld;
	private String spriteImageName[];
	private String spriteImageNameOld[];

	// Returns the slot of the image name, adding it when not yet registered.
	int getImageIndex(String filename) {
		// The effect sheet has a localized variant per language
		if (filename.equals("texiao02.png")) {
			// Any other language value keeps the base file name.
			if (FrameWork.language == 1)
				filename = "texiao02_f.png";
			else if (FrameWork.language == 2)
				filename = "texiao02_i.png";
			else if (FrameWork.language == 3)
				filename = "texiao02_d.png";		
			else if (FrameWork.language == 4)
				filename = "texiao02_e.png"; 			
		}		
		
		// The search compares only filled slots; when the name is absent, index ends equal to
		// spriteImageNum, which is the append position.
		if (spriteImageNum != 0) {
			int index = 0; 
			while (!filename.equals(spriteImageName[index])) {
				index++;
				if (index == spriteImageNum)
					break;
			}
			if (index == spriteImageNum) {
				// The array grows by one slot per new name once it is full; for example, length 3
				// holding 3 names becomes length 4 on a fourth name.
				if (spriteImageNum == spriteImageName.length) {
					String dumpSpriteImageName[] = spriteImageName;
					spriteImageName = new String[dumpSpriteImageName.length + 1];
					for (int i = 0; i < dumpSpriteImageName.length; i++)
						spriteImageName[i] = dumpSpriteImageName[i];
				}
				spriteImageName[index] = filename;
				spriteImageNum++;
			}
			return 		
					index;			
		}
		else {
		
			// With no names registered yet, the array must have at least one slot, which reset
			// provides when the type count is positive.
			spriteImageName[0] = filename;
			spriteImageNum++;
			return 0;
		}
	}
	
	private int typeNum;
	private short typeName[];
	
	private int typeNumOld;
	private short typeNameOld[];
	
	/**
	 * Returns the name-table entry indexed by the key value itself, not by its position; a key
	 * absent from typeName yields null.
	 */
	private String  getTypeName(short typeKeyName) {
		int i = 0;
		while (typeKeyName != typeName[i]) {
			i++;
			if (i == typeName.length) {
				return null;
			}
		}
		return Constant.SPRITE_TYPE_NAME[typeName[i]];
	}
	
	/**
	 * spriteImage runs parallel to spriteImageName; a slot stays null until its image is loaded,
	 * and PaintSprite skips such slots.
	 */
	private Image spriteImage[];
	private Image spriteImageOld[];
	private SpriteData type[];
	private SpriteData typeOld[]; 
	private Resource resource;
	
	/**
	 * Only the current set is dropped; the Old fields are cleared by reset step 10.
	 */
	public final void Close() {
		type = null;
		typeName = null;
		spriteImageName = null;
		spriteImage = null;
		System.gc();
	}

	/**
	 * Scratch values reused by each PaintSprite call.
	 */
	private int currentFrame;
	private int currentModule;
	
	// Step 5 reuses images from the previous set, steps 6 to 8 each load a third of the rest.
	private void readResource() {
		
		if (FrameWork.iLoadingStep == 5) {
			resource = new Resource();
			// Allocated after step 4 has registered every name, so its length matches the final
			// image count.
			spriteImage = new Image[spriteImageNum];
			for (int i = 0; i < spriteImageNum; i++) {
				for (int j = 0; j < spriteImageNumOld; j++) {
					if (spriteImageName[i].equals(spriteImageNameOld[j])) {
						spriteImage[i] = spriteImageOld[j];
						break;
					}
				}
			}
			spriteImageOld = null;
		}		
		else {

			// Integer division splits the slots; with 10 images, step 6 loads 0 to 2, step 7 loads
			// 3 to 5 and step 8 loads 6 to 9, so the last third takes the remainder. Any other
			// step leaves start and end at 0 and loads nothing.
			int start = 0;
			int end	= 0;
			if (FrameWork.iLoadingStep == 6) {
				start = 0;
				end = spriteImageNum / 3;
			}
			else if (FrameWork.iLoadingStep == 7) {
				start = spriteImageNum / 3;
				end = spriteImageNum / 3 * 2;
			}
			else if (FrameWork.iLoadingStep == 8) {
				start = spriteImageNum / 3 * 2;
				end = spriteImageNum;
			}			
			
			for (int i = start; i < end; i++) {
				// Slots already filled from the previous set in step 5 are not read again.
				if (spriteImage[i] == null) {
				
					// Applies the same localized substitution as getImageIndex and writes it back
					// into the name table, so the table names the file actually loaded.
					if (spriteImageName[i].equals("texiao02.png")) {
						if (FrameWork.language == 1)
							spriteImageName[i] = "texiao02_f.png";
						else if (FrameWork.language == 2)
							spriteImageName[i] = "texiao02_i.png";
						else if (FrameWork.language == 3)
							spriteImageName[i] = "texiao02_d.png";		
						else if (FrameWork.language == 4)
							spriteImageName[i] = "texiao02_e.png"; 			
					}				
				
					spriteImage[i] = resource.getImage(spriteImageName[i]);
				}
			}
			
			// Step 9 loads nothing and only releases the loader, so steps 6 to 8 must run before
			// it.
			if (FrameWork.iLoadingStep == 9) {
				resource = null;
			}
		}			
	}
	


	public final void PaintSprite(Graphics graphics, int x, int y, int type_index, int action_index, int frame_index) {
	
		try {		
			 
			// Lookup chain: action and frame give a frame number; each module in that frame gives
			// an image number local to this type; imgIndex maps that number to the shared image
			// slot.
			currentFrame = type[type_index].FrameIndex[action_index][frame_index];
			for (int j = 0; j < type[type_index].ModuleUsed[currentFrame]; j++) {
				currentModule = type[type_index].ModuleIndex[currentFrame][j];
				// Images not yet loaded are skipped, so a frame can be drawn while loading is
				// still under way.
				if (spriteImage[type[type_index].imgIndex[type[type_index].ModuleImage[currentModule]]] == null)
					continue;
				// Draws the module's source rectangle at the sprite position plus the frame's
				// center offset and the module's own offset, with transform 0.
				MADGraphics.drawImage(graphics, spriteImage[type[type_index].imgIndex[type[type_index].ModuleImage[currentModule]]], 
							type[type_index].ModuleX[currentModule], type[type_index].ModuleY[currentModule], 
							type[type_index].ModuleW[currentModule], type[type_index].ModuleH[currentModule], 
							0, x + type[type_index].CenterX[currentFrame] + type[type_index].ModuleExcX[currentFrame][j], 
							y + type[type_index].CenterY[currentFrame] + type[type_index].ModuleExcY[currentFrame][j], 
							Graphics.TOP | Graphics.LEFT);
			}
			
       	}
		catch (Exception E) {
			// Any bad index stops drawing this frame at that module and only prints the trace.
			E.printStackTrace();
		}
	}
	
	/**
	 * Returns the last frame whose stamp does not exceed timeCount. With stamps 0, 5 and 10 and a
	 * timeCount of 7, the loop stops at i 2 and returns 1. Past the last stamp it returns
	 * FrameUsed minus 1. Below the first stamp, or with no frames, it returns -1.
	 */
	public final short getCurrentFrame(int type_index, int action_index, int timeCount) {
		int i;
		
		for (i = 0; i < type[type_index].FrameUsed[action_index]; i++)
			if (timeCount < type[type_index].FrameStamp[action_index][i]) {
				return (short)(i - 1);
			}
		return (short)(i - 1);
	}
	
	public final int getFrameNumber(int type_index, int action_index) {
		return type[type_index].FrameUsed[action_index];
	}
	
	// Loading is split over FrameWork.iLoadingStep: 3 keeps the old set, 4 reads the .anj data,
	// 5 to 9 load images, 10 drops the old set.
	public final void reset(int typeNumber, byte typeIndex[]) {
		if (FrameWork.iLoadingStep == 3) {
			// The current set is parked in the Old fields only when one exists, so the first load
			// starts without them.
			if (type != null) {
				
				typeNumOld = typeNum;
				typeNameOld = typeName;
				typeOld = type;
				
				spriteImageNumOld = spriteImageNum;
				spriteImageNameOld = spriteImageName;
				spriteImageOld = spriteImage;
				
				typeNum = 0;
				spriteImageNum = 0;
				
				typeName = null;
				type = null;
				spriteImageName = null;
				spriteImage = null;
			}
			
			typeNum = typeNumber;
			typeName = new short[typeNumber];
			type = new SpriteData[typeNumber];
			// Starts with one name slot per type; getImageIndex grows the array as more names
			// register.
			spriteImageName = new String[typeNumber];
			for (int i = 0; i < typeNumber; i++) {
				// Byte keys widen to short with their sign kept.
				typeName[i] = typeIndex[i];
			}
		}
		else if (FrameWork.iLoadingStep == 4) {
			for (int i = 0; i < typeNum; i++) {		
				for (int j = 0; j < typeNumOld; j++) {
					// A type present in both sets reuses its SpriteData object; its imgIndex is
					// rewritten in place, through the old names, into the new slots.
					if (typeName[i] == typeNameOld[j]) {
						type[i] = typeOld[j];
						for (int k = 0; k < typeOld[j].imgNum; k++)
							type[i].imgIndex[k] = getImageIndex(spriteImageNameOld[typeOld[j].imgIndex[k]]);
						break;
					}
				}	
			}
			
			typeOld = null;
			
			for (int i = 0; i < typeNum; i++) {
				if (type[i] == null) {
					type[i] = new SpriteData(this);
					sTypeName = getTypeName(typeName[i]);
				try { 
					res = new DataInputStream(MADResource.getResourceAsStream("/" + sTypeName + ".anj"));
					
				} catch (Exception e1) {
					type[i] = null;
				}
				
				try { 						
					// Any other header value ends reset at once, leaving this type and every later
					// type in the loop unparsed for this call.
					if (res.readInt() != 0x616A3200) {// "aj2" header
						return;
					}
				} catch (Exception e) {
					// a missing file leaves res on a null stream: the type is skipped
					type[i] = null;
				}				
				if (type[i] != null) {
				// A read failure inside the body is swallowed and leaves the partly filled
				// SpriteData in type[i].
				try {
					type[i].imgNum = res.readByte();
					type[i].imgIndex = new int[type[i].imgNum];
					for (int j = 0; j < type[i].imgNum; j++) {
						// Each image name is stored as a short holding the byte length plus 3,
						// followed by the bytes; a stored 12 reads 9 bytes, decoded with the
						// platform default charset.
						int l = res.readShort() - 3;							

						byte[] ret = new byte[l];							

						for (int s = 0; s < l; s++)
							ret[s] = res.readByte();	
						type[i].imgIndex[j] = getImageIndex(new String(ret, 0, l));
					}						
					// Module rectangles are read as unsigned bytes, so their coordinates and sizes
					// run from 0 to 255.
					type[i].ModuleNum = (short)res.readUnsignedByte();
					type[i].ModuleImage = new byte[type[i].ModuleNum];
					type[i].ModuleX = new short[type[i].ModuleNum];
					type[i].ModuleY = new short[type[i].ModuleNum];
					type[i].ModuleW = new short[type[i].ModuleNum];
					type[i].ModuleH = new short[type[i].ModuleNum];
					for (int j = 0; j < type[i].ModuleNum; j++) {
						type[i].ModuleImage[j] = res.readByte();
						type[i].ModuleX[j] = (short)res.readUnsignedByte();
						type[i].ModuleY[j] = (short)res.readUnsignedByte();
						type[i].ModuleW[j] = (short)res.readUnsignedByte();
						type[i].ModuleH[j] = (short)res.readUnsignedByte();
					}
						
					type[i].FrameNum = res.readShort();
					type[i].CenterX = new byte[type[i].FrameNum];
					type[i].CenterY = new byte[type[i].FrameNum];
					type[i].RegionNum = new byte[type[i].FrameNum];
					type[i].RegionID = new byte[type[i].FrameNum][];
					type[i].RegionX = new short[type[i].FrameNum][];
					type[i].RegionY = new short[type[i].FrameNum][];
					type[i].RegionW = new short[type[i].FrameNum][];
					type[i].RegionH = new short[type[i].FrameNum][];
					type[i].ModuleUsed = new byte[type[i].FrameNum];
					type[i].ModuleIndex = new byte[type[i].FrameNum][];
					type[i].ModuleExcX = new byte[type[i].FrameNum][];
					type[i].ModuleExcY = new byte[type[i].FrameNum][];
					type[i].ModuleAffine = new byte[type[i].FrameNum][];
					for (int j = 0; j < type[i].FrameNum; j++) {
						// Frame centers and module offsets are signed bytes, ranging from -128 to
						// 127.
						type[i].CenterX[j] = res.readByte();
						type[i].CenterY[j] = res.readByte();
						
						type[i].RegionNum[j] = res.readByte();
						// A frame with no regions leaves its region arrays null.
						if (type[i].RegionNum[j] > 0) {
							type[i].RegionID[j] = new byte[type[i].RegionNum[j]];
							type[i].RegionX[j] = new short[type[i].RegionNum[j]];
							type[i].RegionY[j] = new short[type[i].RegionNum[j]];
							type[i].RegionW[j] = new short[type[i].RegionNum[j]];
							type[i].RegionH[j] = new short[type[i].RegionNum[j]];
							 
							for (int k = 0; k < type[i].RegionNum[j]; k++) {
								type[i].RegionID[j][k] = res.readByte();
								type[i].RegionX[j][k] = (short)res.readUnsignedByte();
								type[i].RegionY[j][k] = (short)res.readUnsignedByte();
								type[i].RegionW[j][k] = (short)res.readUnsignedByte();
								type[i].RegionH[j][k] = (short)res.readUnsignedByte();
							}
						}
							
						type[i].ModuleUsed[j] = res.readByte();
						type[i].ModuleIndex[j] = new byte[type[i].ModuleUsed[j]];
						type[i].ModuleExcX[j] = new byte[type[i].ModuleUsed[j]];
						type[i].ModuleExcY[j] = new byte[type[i].ModuleUsed[j]];
						type[i].ModuleAffine[j] = new byte[type[i].ModuleUsed[j]];
						for (int k = 0; k < type[i].ModuleUsed[j]; k++) {
							type[i].ModuleIndex[j][k] = res.readByte();
							type[i].ModuleExcX[j][k] = res.readByte();
							type[i].ModuleExcY[j][k] = res.readByte();
							type[i].ModuleAffine[j][k] = res.readByte();
						}
					}
				
					type[i].ActionNum = res.readByte();
					type[i].ActionIndex = new short[type[i].ActionNum];
					type[i].FrameUsed = new short[type[i].ActionNum];
					type[i].FrameStamp = new short[type[i].ActionNum][];
					type[i].FrameIndex = new short[type[i].ActionNum][];
					// Each action holds FrameUsed pairs, read as a stamp followed by a frame
					// index; getCurrentFrame scans the stamps in this stored order.
					for (int j = 0; j < type[i].ActionNum; j++) {
						type[i].ActionIndex[j] = res.readShort();
						type[i].FrameUsed[j] = res.readShort();
						type[i].FrameStamp[j] = new short[type[i].FrameUsed[j]];
						type[i].FrameIndex[j] = new short[type[i].FrameUsed[j]];
						for (int k = 0; k < type[i].FrameUsed[j]; k++) {
							
							type[i].FrameStamp[j][k] = res.readShort();
							type[i].FrameIndex[j][k] = res.readShort();
						}
					}
				} catch (Exception e){
					
				}
					}
				// The stream is closed and cleared after each freshly parsed type; a failure, such
				// as a null stream, is caught.
				try {
					res.close();
					res = null;
				} catch (Exception e){
					
				}
				}
			}
		}
		else if (FrameWork.iLoadingStep < 10)
			readResource();
		else if (FrameWork.iLoadingStep == 10) {
			// Releases the previous set once the new set holds every object it reused.
			typeNumOld = 0;
			typeNameOld = null;
			typeOld = null;
			spriteImageNumOld = 0;
			spriteImageNameOld = null;
			spriteImageOld = null;
		}
	}
	
	/**
	 * A key that is not found falls back to index 0, the first type.
	 */
	public final int searchTypeIndex(short typeName) {
		int i = 0;
		while (typeName != this.typeName[i]) {
			i++;
			if (i == typeNum) {
				i = 0;
				break;
			}
		}
		return i;
	}
	
	/**
	 * An action that is not found falls back to action 0.
	 */
	public final int searchActionIndex(int type_index, int actionName) {
		int i = 0;
		while (actionName != type[type_index].ActionIndex[i]) {
			i++;
			if (i == type[type_index].ActionNum) {
				i = 0;
				break;
			}
		}
		return i;
	
	}
	
	/**
	 * Stream of the .anj file being parsed, shared between the parsing blocks for one type.
	 */
	DataInputStream res;

	// Animation data of one sprite type, read from its .anj file
	public static class SpriteData {

		/**
		 * Set by the constructor that takes the library; the public no-argument constructor leaves
		 * it null.
		 */
		SpriteLibrary library;
	    
	    public SpriteData() {}
		
		SpriteData(SpriteLibrary sl) {
			library = sl;
		}
		
		byte imgNum;
		/**
		 * Maps this type's image numbers to slots in the library's shared image table.
		 */
		int[] imgIndex;
		
		short ModuleNum;
		byte[] ModuleImage;
		short[] ModuleX;
		short[] ModuleY;
		short[] ModuleW;
		short[] ModuleH;
		
		short FrameNum;
		byte[] CenterX;
		byte[] CenterY;
		byte[] RegionNum;
		byte[][] RegionID;
		short[][] RegionX;
		short[][] RegionY;
		short[][] RegionW;
		short[][] RegionH;
		/**
		 * ModuleUsed counts the modules drawn in each frame; ModuleIndex, ModuleExcX, ModuleExcY
		 * and ModuleAffine each hold one entry per such module.
		 */
		byte[] ModuleUsed;
		byte[][] ModuleIndex;
		byte[][] ModuleExcX;
		byte[][] ModuleExcY;
		byte[][] ModuleAffine;
		
		int ActionNum;
		short[] ActionIndex;
		short[] FrameUsed;
		short[][] FrameStamp;
		short[][] FrameIndex;
		
		// Draws the text outlined in the given color with a white fill.
		public static void drawString(Graphics g, String strDraw, int x, int y, int alignMode, int color) {

				// The four offset passes form the outline; the graphics color is left set to white
				// afterwards.
				g.setColor(color);
				g.drawString(strDraw, x - 1, y, alignMode);
				g.drawString(strDraw, x + 1, y, alignMode);
				g.drawString(strDraw, x, y - 1, alignMode);
				g.drawString(strDraw, x, y + 1, alignMode);
			
				g.setColor(0xffffff);
				g.drawString(strDraw, x, y, alignMode);
		}
																
	}
}
