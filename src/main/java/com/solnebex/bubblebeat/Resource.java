package com.solnebex.bubblebeat;

import com.evradex.mad.MADResource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Resource {

    private byte[] HEAD = {(byte)137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
	private int index = 0;
	private byte[] data;
	private int dataSize;
	private InputStream res;
	
	/**
	 * Reads a 4-byte little-endian int at index and advances index by 4, e.g. bytes 01 02 00 00
	 * give 513.
	 */
	private int readInt() {
		return ((data[index++] + 256) & 255) + (((data[index++] + 256) & 255) << 8) + (((data[index++] + 256) & 255) << 16) + (((data[index++] + 256) & 255) << 24);
	}
	
    /**
     * Loads "/<name up to its first dot>.rsp" and returns null if the stream is missing or can't
     * be read whole, or the first int is not the expected magic. The second int is the payload
     * length.
     */
    public final Image getImage(String name) {
        Image img = null;
        String resrName = name;
        int dotIndex = resrName .indexOf(".");
        if (dotIndex >= 0) {
            resrName = resrName.substring(0, dotIndex);
        }
        try {
            res = MADResource.getResourceAsStream("/"+resrName+ ".rsp");
            if(res==null)  
            {
            	return null;
            }	
            data = new byte[8];
			res.read(data, 0, 8);
			index = 0;
			if(readInt() != 808594993) {
				res.close();
				return null;
			}
			dataSize = readInt() + 16;
			
			data = null;
			data = new byte[dataSize];
			// The payload goes in at offset 16, leaving room for the 16-byte header written below.
			new DataInputStream(res).readFully(data, 16, dataSize - 16);
			index = 0;
            res.close();
            
        }catch(IOException e) {
            try { res.close(); } catch (IOException x) { }
            return null;
        }
        // undo the byte scrambling and restore the PNG header
        for(int i = 16; i < dataSize; i+= 8)
			data[i] = (byte)~(data[i] - 170);
		for(int i = 0; i < 16; i++)
			data[i] = HEAD[i];
		img = Image.createImage(data, 0, dataSize);
		data = null;
        return img;
    }

}
