/*
 * Wraps the chunk bytes in a ByteBuffer and reads only the four padding ints into a Rect; the divs
 * and colours are left unread.
 */
package com.renvevex.billing.android.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the paddings out of a nine-patch chunk as returned by Bitmap.getNinePatchChunk(). The
 * chunk is in the device's byte order: four count bytes, two offsets, the four paddings (left,
 * right, top, bottom), one more offset, then the divs and colours.
 */
public class NinePatchChunk {

	public final Rect mPaddings = new Rect();

	public static NinePatchChunk deserialize(byte[] data) {
		// A chunk shorter than 28 bytes makes getInt throw BufferUnderflowException.
		ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
		NinePatchChunk chunk = new NinePatchChunk();

		// skip wasDeserialized, numXDivs, numYDivs, numColors, xDivsOffset and yDivsOffset
		byteBuffer.position(12);
		chunk.mPaddings.left = byteBuffer.getInt();
		chunk.mPaddings.right = byteBuffer.getInt();
		chunk.mPaddings.top = byteBuffer.getInt();
		chunk.mPaddings.bottom = byteBuffer.getInt();

		return chunk;
	}
}
