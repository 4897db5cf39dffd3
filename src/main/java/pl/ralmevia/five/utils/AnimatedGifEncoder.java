package pl.ralmevia.five.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Writes an animated GIF in pieces: the header, then each frame's bytes (which may be encoded
 * in parallel, as every call works on its own arrays only), then the trailer. Colours are
 * reduced to 256 by median cut over a 15-bit histogram, pixels are LZW compressed.
 */
public class AnimatedGifEncoder {

    private static final int BUCKETS = 1 << 15;
    private static final int MAX_COLORS = 256;
    private static final int MIN_CODE_SIZE = 8;
    private static final int MAX_CODE = 4096;
    private static final int HASH_SIZE = 8192;

    private AnimatedGifEncoder() {
    }

    public static void start(ByteArrayOutputStream out) {
        writeString(out, "GIF89a");
    }

    /**
     * Encodes one frame. The first frame also carries the logical screen (sized to this frame),
     * its palette as the global colour table and the endless loop extension; later frames have a
     * local colour table. quality is the pixel sampling step for the palette (1 samples all, 10
     * is usual).
     */
    public static byte[] createFrame(Bitmap image, int delayMs, boolean isFirst, int quality) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = new int[width * height];
        image.getPixels(argb, 0, width, 0, 0, width, height);
        return encodeFrame(argb, width, height, delayMs, isFirst, quality);
    }

    public static void finish(ByteArrayOutputStream out) {
        out.write(0x3B);
    }

    private static byte[] encodeFrame(int[] argb, int width, int height, int delayMs, boolean isFirst, int quality) {
        int[] palette = new int[MAX_COLORS];
        int colors = buildPalette(argb, Math.max(1, quality), palette);
        byte[] indices = mapPixels(argb, palette, colors);
        ByteArrayOutputStream out = new ByteArrayOutputStream(argb.length / 2 + 1024);
        if (isFirst) {
            // logical screen descriptor: global table of 256 entries, 8 bits per primary
            writeShort(out, width);
            writeShort(out, height);
            out.write(0xF7);
            out.write(0);
            out.write(0);
            writePalette(out, palette);
            // NETSCAPE2.0 application extension: loop forever
            out.write(0x21);
            out.write(0xFF);
            out.write(11);
            writeString(out, "NETSCAPE2.0");
            out.write(3);
            out.write(1);
            writeShort(out, 0);
            out.write(0);
        }
        // graphic control extension: no transparency, frame left in place, delay in 1/100 s
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write(0x04);
        // Rounded to the nearest hundredth of a second and clamped to 0..65535: 45 ms gives 5, 44
        // ms gives 4.
        writeShort(out, Math.min(0xFFFF, Math.max(0, (delayMs + 5) / 10)));
        out.write(0);
        out.write(0);
        // image descriptor, for later frames with a local table of 256 entries
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        // The first frame uses the global table written above; 0x87 sets the local table flag with
        // size 2^(7+1) = 256.
        if (isFirst) {
            out.write(0);
        } else {
            out.write(0x87);
            writePalette(out, palette);
        }
        writeLzw(out, indices);
        return out.toByteArray();
    }

    /** Fills palette with up to 256 RGB colours and returns how many were made. */
    private static int buildPalette(int[] argb, int step, int[] palette) {
        int[] count = new int[BUCKETS];
        long[] sums = new long[BUCKETS * 3];
        // Only every step-th pixel is counted; sums keep the channel totals for each bucket's mean
        // colour.
        for (int i = 0; i < argb.length; i += step) {
            int c = argb[i];
            int b = bucket(c);
            count[b]++;
            sums[b * 3] += (c >> 16) & 0xFF;
            sums[b * 3 + 1] += (c >> 8) & 0xFF;
            sums[b * 3 + 2] += c & 0xFF;
        }
        int n = 0;
        int[] ids = new int[BUCKETS];
        for (int b = 0; b < BUCKETS; b++) {
            if (count[b] > 0) {
                ids[n++] = b;
            }
        }
        // Only an empty image gets here; no palette is made and its entries stay 0.
        if (n == 0) {
            return 0;
        }
        // boxes are ranges of ids; split the box with the widest channel (weighted by its
        // pixel count) at its weighted median until there are 256 or none can be split
        int[] start = new int[MAX_COLORS];
        int[] end = new int[MAX_COLORS];
        long[] scores = new long[MAX_COLORS];
        int[] shifts = new int[MAX_COLORS];
        end[0] = n;
        measure(0, ids, count, start, end, scores, shifts);
        int boxes = 1;
        while (boxes < MAX_COLORS) {
            int best = 0;
            for (int box = 1; box < boxes; box++) {
                if (scores[box] > scores[best]) {
                    best = box;
                }
            }
            // A zero score means every box holds a single bucket, so no split can change the
            // palette.
            if (scores[best] == 0) {
                break;
            }
            int bestShift = shifts[best];
            int s = start[best];
            int e = end[best];
            for (int j = s; j < e; j++) {
                // Puts the chosen 5-bit channel above the 15-bit id so the sort orders by that
                // channel, then by id; the mask below restores the ids.
                ids[j] |= ((ids[j] >> bestShift) & 31) << 15;
            }
            Arrays.sort(ids, s, e);
            long total = 0;
            for (int j = s; j < e; j++) {
                ids[j] &= BUCKETS - 1;
                total += count[ids[j]];
            }
            int split = e - 1;
            long acc = 0;
            // split lies in s + 1 .. e - 1, so both halves keep a bucket. Counts 1, 1, 6 (total 8)
            // never reach half before the last, leaving split = e - 1.
            for (int j = s; j < e - 1; j++) {
                acc += count[ids[j]];
                if (acc * 2 >= total) {
                    split = j + 1;
                    break;
                }
            }
            start[boxes] = split;
            end[boxes] = e;
            end[best] = split;
            measure(best, ids, count, start, end, scores, shifts);
            measure(boxes, ids, count, start, end, scores, shifts);
            boxes++;
        }
        for (int box = 0; box < boxes; box++) {
            long pixels = 0;
            long r = 0;
            long g = 0;
            long b = 0;
            for (int j = start[box]; j < end[box]; j++) {
                int id = ids[j];
                pixels += count[id];
                r += sums[id * 3];
                g += sums[id * 3 + 1];
                b += sums[id * 3 + 2];
            }
            // The rounded mean of the counted pixels; pixels is never 0, since every box holds at
            // least one bucket with a count.
            palette[box] = (int) ((r + pixels / 2) / pixels) << 16
                    | (int) ((g + pixels / 2) / pixels) << 8 | (int) ((b + pixels / 2) / pixels);
        }
        return boxes;
    }

    /** Scores a box by its widest channel (kept as a shift into the bucket id) times its pixels. */
    private static void measure(int box, int[] ids, int[] count, int[] start, int[] end, long[] scores, int[] shifts) {
        long pixels = 0;
        int[] min = {31, 31, 31};
        int[] max = {0, 0, 0};
        for (int j = start[box]; j < end[box]; j++) {
            pixels += count[ids[j]];
            for (int c = 0; c < 3; c++) {
                int v = (ids[j] >> (c * 5)) & 31;
                min[c] = Math.min(min[c], v);
                max[c] = Math.max(max[c], v);
            }
        }
        scores[box] = 0;
        // Channel 0 is blue (shift 0), 1 green (5), 2 red (10). A box of one bucket scores 0 and
        // is never split.
        for (int c = 0; c < 3; c++) {
            if ((max[c] - min[c]) * pixels > scores[box]) {
                scores[box] = (max[c] - min[c]) * pixels;
                shifts[box] = c * 5;
            }
        }
    }

    /** Maps each pixel to its nearest palette colour, cached per 15-bit bucket. */
    private static byte[] mapPixels(int[] argb, int[] palette, int colors) {
        int[] cache = new int[BUCKETS];
        Arrays.fill(cache, -1);
        byte[] indices = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int b = bucket(c);
            // The first pixel met in a bucket picks the nearest colour by squared RGB distance;
            // later pixels of that bucket reuse it.
            int index = cache[b];
            if (index < 0) {
                index = 0;
                int bestDistance = Integer.MAX_VALUE;
                for (int p = 0; p < colors; p++) {
                    int dr = ((palette[p] >> 16) & 0xFF) - ((c >> 16) & 0xFF);
                    int dg = ((palette[p] >> 8) & 0xFF) - ((c >> 8) & 0xFF);
                    int db = (palette[p] & 0xFF) - (c & 0xFF);
                    int distance = dr * dr + dg * dg + db * db;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        index = p;
                    }
                }
                cache[b] = index;
            }
            indices[i] = (byte) index;
        }
        return indices;
    }

    /** GIF LZW: variable code width from 9 to 12 bits, a clear code when the table is full. */
    private static void writeLzw(ByteArrayOutputStream out, byte[] indices) {
        int clear = 1 << MIN_CODE_SIZE;
        int[] keys = new int[HASH_SIZE];
        int[] codes = new int[HASH_SIZE];
        Arrays.fill(keys, -1);
        ByteArrayOutputStream data = new ByteArrayOutputStream(indices.length / 2 + 16);
        int codeSize = MIN_CODE_SIZE + 1;
        int next = clear + 2;
        // The bit buffer starts holding the clear code, 9 bits wide, so the stream opens with it.
        int bits = clear;
        int bitCount = codeSize;
        int prefix = indices.length > 0 ? indices[0] & 0xFF : 0;
        for (int i = 1; i <= indices.length; i++) {
            int code = prefix;
            if (i < indices.length) {
                // prefix is below 4096 and the byte below 256, so key is unique per pair and never
                // -1, the empty marker.
                int key = prefix << 8 | (indices[i] & 0xFF);
                // The unsigned shift keeps the top 13 bits of the product, a slot in 0..8191; at
                // most 3838 codes are added before a clear, so a free slot always exists.
                int slot = (key * 0x9E3779B1) >>> 19;
                while (keys[slot] != -1 && keys[slot] != key) {
                    slot = (slot + 1) & (HASH_SIZE - 1);
                }
                if (keys[slot] == key) {
                    prefix = codes[slot];
                    continue;
                }
                // Once next reaches 4096 nothing more is added; the code is still emitted and a
                // clear follows.
                if (next < MAX_CODE) {
                    keys[slot] = key;
                    codes[slot] = next;
                }
                prefix = indices[i] & 0xFF;
            }
            bits |= code << bitCount;
            bitCount += codeSize;
            for (; bitCount >= 8; bitCount -= 8, bits >>>= 8) {
                data.write(bits);
            }
            // the decoder widens its codes once its next free code no longer fits
            if (next >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
            if (i == indices.length) {
                break;
            } else if (next < MAX_CODE) {
                next++;
            } else {
                bits |= clear << bitCount;
                bitCount += codeSize;
                for (; bitCount >= 8; bitCount -= 8, bits >>>= 8) {
                    data.write(bits);
                }
                // Only the keys are cleared; stale codes are unreachable once their keys are gone.
                Arrays.fill(keys, -1);
                codeSize = MIN_CODE_SIZE + 1;
                next = clear + 2;
            }
        }
        bits |= (clear + 1) << bitCount;
        bitCount += codeSize;
        for (; bitCount > 0; bitCount -= 8, bits >>>= 8) {
            data.write(bits);
        }
        out.write(MIN_CODE_SIZE);
        byte[] packed = data.toByteArray();
        for (int off = 0; off < packed.length; off += 255) {
            int len = Math.min(255, packed.length - off);
            out.write(len);
            out.write(packed, off, len);
        }
        out.write(0);
    }

    /**
     * Drops alpha and keeps the top 5 bits of each primary, red at bits 10-14, green 5-9, blue
     * 0-4. Example: 0x8040C0 gives 16, 8, 24, so 16384 + 256 + 24 = 16664.
     */
    private static int bucket(int c) {
        return (c >> 9) & 0x7C00 | (c >> 6) & 0x3E0 | (c >> 3) & 0x1F;
    }

    private static void writePalette(ByteArrayOutputStream out, int[] palette) {
        for (int c : palette) {
            out.write(c >> 16);
            out.write(c >> 8);
            out.write(c);
        }
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
    }
}
