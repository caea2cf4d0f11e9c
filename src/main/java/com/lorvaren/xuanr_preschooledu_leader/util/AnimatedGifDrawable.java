/*
 * Decodes a whole GIF into bitmaps when it is built, adding each frame with its delay and bounds
 * scaled by screen density. It keeps its own frame index, separate from AnimationDrawable's
 * playback. AnimatedImageSpan calls nextFrame on a timer and draws getDrawable, and nextFrame
 * calls the UpdateListener so the host text view can redraw. Decoding follows the GIF format:
 * header and logical screen, colour tables, graphic control extensions, LZW image data and
 * interlaced rows, composited onto one canvas with disposal handling.
 */
package com.lorvaren.xuanr_preschooledu_leader.util;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态表情：构造时读完并解码GIF的各帧，按密度缩放；AnimatedImageSpan 逐帧播放并通过
 * UpdateListener 通知文字控件重绘
 */
public class AnimatedGifDrawable extends AnimationDrawable {

	public interface UpdateListener {
		void update();
	}

	private int mCurrentIndex = 0;
	private UpdateListener mListener;

	public AnimatedGifDrawable(float density, InputStream source, UpdateListener listener) throws IOException {
		mListener = listener;
		GifFrames gif = new GifFrames(readAll(source));
		for (int i = 0; i < gif.frames.size(); i++) {
			BitmapDrawable frame = new BitmapDrawable(gif.frames.get(i));
			// Every frame is given the full canvas size times density, e.g. a 24x24 GIF at density
			// 2 becomes 48x48, so all frames share identical bounds.
			frame.setBounds(0, 0, (int) (gif.width * density), (int) (gif.height * density));
			addFrame(frame, gif.delays.get(i));
		}
		setBounds(0, 0, (int) (gif.width * density), (int) (gif.height * density));
		setOneShot(false);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, and the loop also stops on a 0-byte read.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** 下一帧 */
	public void nextFrame() {
		// The modulo wraps the last frame back to 0, which makes the animation loop forever.
		mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();
		if (mListener != null) {
			mListener.update();
		}
	}

	/** 当前帧的时长（毫秒） */
	public int getFrameDuration() {
		return getDuration(mCurrentIndex);
	}

	/** 当前帧 */
	public Drawable getDrawable() {
		return getFrame(mCurrentIndex);
	}

	/**
	 * GIF解码：逻辑屏幕、全局/局部色表、图形控制扩展（延时、透明色、处置方式）、LZW图像数据、交错行
	 */
	private static class GifFrames {
		/**
		 * frames and delays grow in step, so index i in one matches index i in the other.
		 */
		final List<Bitmap> frames = new ArrayList<Bitmap>();
		final List<Integer> delays = new ArrayList<Integer>();
		int width, height;
		private final byte[] data;
		private int pos;

		GifFrames(byte[] data) throws IOException {
			this.data = data;
			// 13 bytes is the 6-byte header plus the 7-byte logical screen descriptor. Only the
			// "GIF" signature is checked, and the version bytes are skipped at pos 6.
			if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
				throw new IOException("not a GIF");
			}
			pos = 6;
			width = readShort();
			height = readShort();
			int packed = readByte();
			// These skip the background colour index and the pixel aspect ratio, neither of which
			// is used.
			pos += 2;
			// The low three bits n give 2^(n+1) entries, e.g. n = 7 gives 256.
			int[] globalTable = (packed & 0x80) != 0 ? readTable(2 << (packed & 7)) : null;
			// One canvas carries over between frames, so a frame that covers part of the image
			// draws on top of the earlier frames.
			int[] canvas = new int[width * height];
			int delay = 100, transparent = -1, dispose = 0;
			while (pos < data.length) {
				int block = readByte();
				if (block == 0x21) {
					int label = readByte();
					if (label == 0xF9) {
						readByte();
						int flags = readByte();
						// GIF delays are in hundredths of a second. For example, 5 becomes 50 ms,
						// and 0 or 1 are raised to 20 ms.
						delay = Math.max(readShort() * 10, 20);
						int index = readByte();
						transparent = (flags & 1) != 0 ? index : -1;
						// Disposal bits 2 to 4: 2 clears the frame's area after it is shown, and 3
						// restores the canvas as it was before the frame.
						dispose = (flags >> 2) & 7;
						readByte();
					} else {
						skipBlocks();
					}
				} else if (block == 0x2C) {
					int left = readShort(), top = readShort(), w = readShort(), h = readShort();
					int flags = readByte();
					int[] table = (flags & 0x80) != 0 ? readTable(2 << (flags & 7)) : globalTable;
					if (table == null) {
						throw new IOException("GIF without colour table");
					}
					// The snapshot is taken before drawing, so disposal 3 can undo this frame's
					// pixels.
					int[] before = dispose == 3 ? canvas.clone() : null;
					byte[] pixels = decodeLzw(w * h);
					boolean interlaced = (flags & 0x40) != 0;
					for (int row = 0; row < h; row++) {
						int y = top + (interlaced ? interlacedRow(row, h) : row);
						for (int x = 0; x < w && y < height; x++) {
							int index = pixels[row * w + x] & 0xFF;
							// Transparent pixels leave the canvas unchanged, and pixels beyond the
							// logical screen are clipped.
							if (index != transparent && left + x < width) {
								canvas[y * width + left + x] = table[index];
							}
						}
					}
					// The bitmap is taken before disposal runs, so the frame shows its own pixels
					// and disposal affects only the next frame.
					frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
					delays.add(delay);
					if (dispose == 2) {
						for (int y = top; y < top + h && y < height; y++) {
							for (int x = left; x < left + w && x < width; x++) {
								canvas[y * width + x] = 0;
							}
						}
					} else if (before != null) {
						canvas = before;
					}
					// Control values apply to one image only, so they go back to their defaults
					// (100 ms, no transparency, no disposal) before the next block.
					delay = 100;
					transparent = -1;
					dispose = 0;
				} else {
					// The trailer byte or any unknown block ends parsing, keeping the frames
					// decoded so far.
					break;
				}
			}
			if (frames.isEmpty()) {
				throw new IOException("GIF without frames");
			}
		}

		/**
		 * Maps the n-th stored row to its display row through the four interlace passes. For h =
		 * 10 the order is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9, so row 3 maps to 2.
		 */
		private static int interlacedRow(int row, int h) {
			int[] starts = {0, 4, 2, 1};
			int[] steps = {8, 8, 4, 2};
			for (int pass = 0; pass < 4; pass++) {
				// Ceiling division counts how many rows this pass holds, starting at its first row
				// and stepping by its stride.
				int count = (h - starts[pass] + steps[pass] - 1) / steps[pass];
				if (row < count) {
					return starts[pass] + row * steps[pass];
				}
				row -= count;
			}
			return row;
		}

		private int readByte() throws IOException {
			// Every read goes through here, so truncated data raises IOException instead of
			// reading past the array.
			if (pos >= data.length) {
				throw new IOException("GIF ends early");
			}
			return data[pos++] & 0xFF;
		}

		private int readShort() throws IOException {
			// GIF stores 16-bit values little-endian, low byte first.
			return readByte() | (readByte() << 8);
		}

		private int[] readTable(int size) throws IOException {
			// The table is always 256 long, so any 8-bit index is in range. Entries beyond size
			// stay 0, which is fully transparent.
			int[] table = new int[256];
			for (int i = 0; i < size; i++) {
				table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
			}
			return table;
		}

		/**
		 * Skips data sub-blocks, each preceded by its length, until the zero-length terminator.
		 */
		private void skipBlocks() throws IOException {
			int size;
			while ((size = readByte()) > 0) {
				pos += size;
			}
		}

		/** LZW解码一帧的像素索引 */
		private byte[] decodeLzw(int count) throws IOException {
			int minCodeSize = readByte();
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			int size;
			while ((size = readByte()) > 0) {
				// Sub-blocks are joined into one stream, and a declared size that runs past the
				// data is cut to the bytes that remain.
				packed.write(data, pos, Math.min(size, data.length - pos));
				pos += size;
			}
			byte[] in = packed.toByteArray();
			byte[] out = new byte[count];
			// For example, minCodeSize 2 gives clear 4 and end 5, with the first new code 6 and
			// codes starting at 3 bits.
			int clear = 1 << minCodeSize, end = clear + 1;
			short[] prefix = new short[4096];
			byte[] suffix = new byte[4096];
			byte[] stack = new byte[4097];
			int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
			int bits = 0, datum = 0, bytePos = 0, outPos = 0;
			while (outPos < count) {
				while (bits < codeSize) {
					if (bytePos >= in.length) {
						// If the data runs out, the indices not yet written stay 0.
						return out;
					}
					// Codes are packed least significant bit first, so new bytes are added above
					// the bits still waiting.
					datum |= (in[bytePos++] & 0xFF) << bits;
					bits += 8;
				}
				int code = datum & ((1 << codeSize) - 1);
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					next = clear + 2;
					old = -1;
					continue;
				}
				if (code == end) {
					break;
				}
				// The first code after a clear must be a literal and is written out directly.
				if (old == -1) {
					out[outPos++] = suffix[code] = (byte) code;
					old = first = code;
					continue;
				}
				int inCode = code, top = 0;
				// A code not yet in the table, the KwKwK case, stands for the previous string plus
				// its own first byte.
				if (code >= next) {
					stack[top++] = (byte) first;
					code = old;
				}
				// Walking the prefix chain produces the string from its last byte to its first, so
				// it is pushed onto the stack and popped in reverse.
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = code & 0xFF;
				stack[top++] = (byte) first;
				// The table stops at 4096 entries. After that, codes are read at 12 bits and no
				// entries are added until the next clear code.
				if (next < 4096) {
					prefix[next] = (short) old;
					suffix[next] = (byte) first;
					next++;
					// The code width grows when next reaches 1 << codeSize, e.g. from 3 to 4 bits
					// once next hits 8.
					if (next == (1 << codeSize) && codeSize < 12) {
						codeSize++;
					}
				}
				old = inCode;
				// Output stops at count even if the current string is longer.
				while (top > 0 && outPos < count) {
					out[outPos++] = stack[--top];
				}
			}
			return out;
		}
	}
}
