/*
 * Reads entries from packed resource files, /res/data.res for fileNumber 0 or /res/dataN.res
 * otherwise. Each lookup opens a fresh stream through the private constructor, which skips the
 * header, reads the entry's absolute offset from an index table and positions the stream there.
 * getString then reads a UTF string and picks the selected language's segment, and getRawData
 * reads a length-prefixed byte block. Both return null on failure and close the stream.
 */
package com.evradex.mad;

import com.evradex.android.NeoMADMIDletActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class MADResource {
	
	private static int	mode = 1; 				// 0=byteArray ; 1=res
	private static int          selected_language       = 0;
    
	private static int	resourceFileVersion = 0;
	
	private DataInputStream	isr         	= null;
	private static byte[][]	resourceBuffer	= null;
	
	/**
	 * Read errors are swallowed, leaving the stream wherever reading stopped.
	 */
	private MADResource(int elementIndex, int fileNumber) 
	{
		int elementSize;
		try {
			if (mode == 0) {
				if (isr != null) {
					isr.close();
				}
				isr = new DataInputStream( new ByteArrayInputStream( null ) );
			} else if (mode == 1) {
				
				if (isr != null) {
					isr.close();
				}
				
				isr = new DataInputStream(NeoMADMIDletActivity.getResourceAsStream("/res/data" + (fileNumber==0 ? "" : ""+fileNumber) + ".res" ));
				
				isr.readInt();
				
				// The version is static, shared by every lookup, and sets both the header size and
				// the correction below.
				resourceFileVersion = isr.readByte();
				if(resourceFileVersion == 1) {
					isr.skipBytes(30);
				}
				else if(resourceFileVersion == 2) {
					isr.skipBytes(31);
				}
			}
			
			// This int is the first index the table covers; an index below it leaves the stream
			// just after this int.
			elementSize = isr.readInt(); // offset in array size
			elementIndex -= elementSize;
			
			if (elementIndex >= 0) {
				isr.skipBytes(elementIndex << 2); // (num * 4)
				
				elementSize = isr.readInt();
				
				// Table entries are absolute file offsets. For version 1 and an entry 3 past the
				// first, the stream sits at 55 after reading its offset; an offset of 200 gives
				// 200 - 4*(3+2) - 35 = 145 bytes to skip, landing on byte 200.
				elementIndex += 2;
				elementSize -= elementIndex << 2;
				
				if(resourceFileVersion == 1) {
					elementSize -= 35;
				}
				else if(resourceFileVersion == 2) {
					elementSize -= 36;
				}
				
				// blob block
				isr.skipBytes(elementSize);
			}
		}
		catch (Exception e) {}
	}
	public static InputStream getResourceAsStream(String namePath) {
		return NeoMADMIDletActivity.getResourceAsStream(namePath);
	}
	
	public static String getString( int childId ) {
		return getString( childId, 0 );
	}
	
	private static String getString( int index, int fileNumber ) {
		String result =  null;
		MADResource rr = null;
		try {
			rr = new MADResource( index, fileNumber );
			
			result =  rr.isr.readUTF();
			
			// One variant per language, separated by '|'. For Yes|Oui|Si with language 1 the loop
			// ends at s=4, e=7 and returns Oui. Language 3 runs out of separators at l=2 and gives
			// Bad Language. Strings without '|' are returned whole.
			if (result.indexOf("|") != -1) {
				int s = 0, e = result.indexOf("|"), l = 0;
				
				while ((l != selected_language) && (e != -1)) {
					s = e + 1;
					e = result.indexOf("|", (e + 1));
					l++;
				}
				
				if (l == selected_language) {
					if (e != -1) {
						result = result.substring(s, e);
					} else {
						result = result.substring(s);
					}
				} else {
					result =  "Bad Language";
				}
			}
		} catch (Exception e) {
			result = null;
		} finally {
			// rr is still null if construction threw; that exception is ignored too.
			try { rr.isr.close(); } catch (Exception e) {}
		}
		return  result;
	}
	
	public static byte [] getRawData( int index ) {
		return getRawData( index, 0);
	}
	
	private static byte [] getRawData(int index, int fileNumber) {
		
		byte[] datas = null;
		MADResource		rr = null;
		try {
			rr = new MADResource(index, fileNumber);
			// An entry is a big-endian int length followed by that many bytes.
			datas = new byte[ rr.isr.readInt() ];
			rr.isr.readFully( datas );
		} catch ( Exception e ) {
			datas = null;
		} finally {
			try { rr.isr.close(); } catch ( Exception e ) {}
		}
		
		return datas;
	}
	
	public static void setLanguage( int languageNumber ){
		MADResource.selected_language = languageNumber;
	}
}
