/*
 * Part of the stand-in for the native libraries (see NativeStub): finger image quality (NFIQ 1),
 * liveness (FingerPad) and WSQ (FingerWsq).
 *
 * Quality and liveness are plain figures computed over 16x16 blocks of the 8-bit gray pixels:
 * the gradient coherence (how clearly the block has one ridge direction), the contrast (standard
 * deviation) and the ridge period that these give.
 *
 * The "WSQ" codec is NOT the FBI's wavelet scalar quantization: it is a stand-in in its own layout,
 * which only this stand-in reads: "SWSQ" magic, version byte 1, width (int), height (int),
 * resolution (float, pixels an inch), quantisation step (byte), then the pixels quantised to that
 * step (byte value / step) and deflate-compressed. Decoding gives each pixel the middle of its step.
 */
package nativestub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Answers the native quality, liveness and WSQ calls in Java, registering handlers by call name
 * through install(). blocks() reduces the gray pixels to coherence, contrast and ridge period for
 * each block, and nfiq1() and liveness() fold these into a level or a score. The real NFIQ 1
 * instead feeds minutiae-based features to a neural network, so levels from this stub need not
 * match it. A liveness score is refused with UNLOADED_MODEL unless the shared property state holds
 * entries under the PAD model's name. encode() and decode() only round-trip each other.
 */
final class FingerQuality {

    /** Block side in pixels, at the 500 ppi that NFIQ 1 takes. */
    static final int BLOCK = 16;
    /** Below this standard deviation a block is background. */
    static final double MIN_STD = 8;
    /** The standard deviation of a block of clear ridges. */
    static final double CLEAR_STD = 60;
    /** Lowest score of each NFIQ level 1 to 4; lower scores are level 5. */
    static final double[] LEVELS = {0.55, 0.40, 0.25, 0.10};
    /** The PAD model (FingerModel.FINGER_PAD_ISORG_1A). */
    static final int PAD_MODEL = 2501;
    static final byte[] MAGIC = {'S', 'W', 'S', 'Q'};
    static final int STEP = 4;
    static final int GRAY8 = 10;

    private FingerQuality() {
    }

    static void install(Lib lib) {
        lib.on("FingerNfiq.nComputeNfiq1", a -> Lib.out(a[1], nfiq1(Lib.obj(a[0]))));

        lib.initially("FingerPad", "Model", PAD_MODEL);
        lib.initially("FingerPad", "ThreadCount", 1);
        lib.on("FingerPad.nSetThreadCount", a -> {
            Lib.check((Integer) a[1] >= 1);
            Lib.obj(a[0]).set("ThreadCount", a[1]);
            return 0;
        });
        lib.on("FingerPad.nComputeLivenessScore", a -> {
            Obj pad = Lib.obj(a[0]);
            Lib.check(pad.i("Model") == PAD_MODEL);
            if (lib.state.props.keySet().stream().noneMatch(k -> k.startsWith("Model" + PAD_MODEL + "/"))) {
                throw new Lib.Fail("UNLOADED_MODEL");
            }
            return Lib.out(a[2], liveness(Lib.obj(a[1])));
        });

        lib.on("FingerWsq.nEncodeToBuffer", a -> lib.bytesOut(encode(Lib.obj(a[0]), (Float) a[1]), a[2], a[3]));
        lib.on("FingerWsq.nEncodeToFile", a -> FingerOps.write((String) a[2], encode(Lib.obj(a[0]), (Float) a[1])));
        lib.on("FingerWsq.nDecodeFromBuffer", a -> decode((byte[]) a[0], Lib.obj(a[1])));
        lib.on("FingerWsq.nDecodeFromFile", a -> {
            Lib.check(a[0] != null);
            byte[] data;
            try {
                data = Files.readAllBytes(Paths.get((String) a[0]));
            } catch (IOException | RuntimeException e) {
                throw new Lib.Fail("INVALID_PARAMETER");
            }
            return decode(data, Lib.obj(a[1]));
        });
    }

    // ---- pixels

    /** The image's 8-bit gray levels, row by row (through the images part); INVALID_PARAMETER when empty. */
    static int[] gray(Obj image) {
        Lib.check(image.i("Width") > 0 && image.i("Height") > 0 && image.b("Data") != null);
        return ImageOps.gray(image);
    }

    /**
     * The figures of each whole block: {coherence, standard deviation, ridge period}. The period of
     * ridges of amplitude A and period P is 2 pi std / rms gradient, as for a sine.
     */
    static double[][] blocks(Obj image) {
        int w = image.i("Width");
        int[] g = gray(image);
        int h = g.length / w;
        int bw = w / BLOCK;
        int bh = h / BLOCK;
        double[][] out = new double[bw * bh][];
        for (int by = 0; by < bh; by++) {
            for (int bx = 0; bx < bw; bx++) {
                double gxx = 0, gyy = 0, gxy = 0, sum = 0, sq = 0;
                int n = 0;
                for (int y = by * BLOCK; y < by * BLOCK + BLOCK; y++) {
                    for (int x = bx * BLOCK; x < bx * BLOCK + BLOCK; x++) {
                        int v = g[y * w + x];
                        sum += v;
                        sq += (double) v * v;
                        double gx = (g[y * w + Math.min(x + 1, w - 1)] - g[y * w + Math.max(x - 1, 0)]) / 2.0;
                        double gy = (g[Math.min(y + 1, h - 1) * w + x] - g[Math.max(y - 1, 0) * w + x]) / 2.0;
                        gxx += gx * gx;
                        gyy += gy * gy;
                        gxy += gx * gy;
                        n++;
                    }
                }
                double mean = sum / n;
                double std = Math.sqrt(Math.max(0, sq / n - mean * mean));
                double energy = gxx + gyy;
                double coherence = energy < 1e-9 ? 0 : Math.sqrt((gxx - gyy) * (gxx - gyy) + 4 * gxy * gxy) / energy;
                double period = energy < 1e-9 ? 0 : 2 * Math.PI * std / Math.sqrt(energy / n);
                out[by * bw + bx] = new double[] {coherence, std, period};
            }
        }
        return out;
    }

    /** NFIQ 1 level, 1 (best) to 5: the mean over all blocks of coherence times contrast. */
    static int nfiq1(Obj image) {
        int res = image.i("HorizontalResolution");
        if (res != 0 && Math.abs(res - 500) > 50) {
            throw new Lib.Fail("INVALID_RESOLUTION");
        }
        double[][] blocks = blocks(image);
        double q = 0;
        for (double[] b : blocks) {
            q += b[1] < MIN_STD ? 0 : b[0] * Math.min(1, b[1] / CLEAR_STD);
        }
        q = blocks.length == 0 ? 0 : q / blocks.length;
        int level = 1;
        while (level <= LEVELS.length && q < LEVELS[level - 1]) {
            level++;
        }
        return level;
    }

    /**
     * Liveness 0 to 100: the share of blocks that hold skin-like ridges (contrast, one direction and
     * a ridge period of 5 to 15 pixels, as fingers have at 500 ppi), weighted by their coherence.
     */
    static int liveness(Obj image) {
        double[][] blocks = blocks(image);
        double s = 0;
        for (double[] b : blocks) {
            if (b[1] >= MIN_STD && b[2] >= 5 && b[2] <= 15) {
                s += b[0];
            }
        }
        return blocks.length == 0 ? 0 : (int) Math.round(100 * s / blocks.length);
    }

    // ---- the WSQ stand-in

    static byte[] encode(Obj image, float resolution) throws IOException {
        if (!(resolution > 0)) {
            throw new Lib.Fail("INVALID_RESOLUTION");
        }
        if (image.i("PixelFormat") != GRAY8) {
            throw new Lib.Fail("INVALID_PIXEL_FORMAT");
        }
        int w = image.i("Width");
        int[] g = gray(image);
        byte[] q = new byte[g.length];
        for (int i = 0; i < g.length; i++) {
            q[i] = (byte) (g[i] / STEP);
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(q);
        deflater.finish();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(MAGIC);
        out.writeByte(1);
        out.writeInt(w);
        out.writeInt(g.length / w);
        out.writeFloat(resolution);
        out.writeByte(STEP);
        byte[] chunk = new byte[8192];
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return bytes.toByteArray();
    }

    /** Fills the image from a stand-in WSQ buffer; INVALID_PARAMETER for any other data. */
    static int decode(byte[] data, Obj image) {
        Lib.check(data != null && data.length > 18);
        try {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
            byte[] magic = new byte[4];
            in.readFully(magic);
            int version = in.readUnsignedByte();
            int w = in.readInt();
            int h = in.readInt();
            float resolution = in.readFloat();
            int step = in.readUnsignedByte();
            Lib.check(java.util.Arrays.equals(magic, MAGIC) && version == 1 && w > 0 && h > 0
                    && (long) w * h <= 1 << 28 && resolution > 0 && step > 0);
            Inflater inflater = new Inflater();
            inflater.setInput(data, 18, data.length - 18);
            byte[] q = new byte[w * h];
            int n = 0;
            for (int got = 1; n < q.length && got > 0; n += got) {
                got = inflater.inflate(q, n, q.length - n);
            }
            boolean whole = n == q.length && inflater.inflate(new byte[1]) == 0 && inflater.finished()
                    && inflater.getRemaining() == 0;
            inflater.end();
            Lib.check(whole);
            byte[] pixels = new byte[q.length];
            for (int i = 0; i < q.length; i++) {
                pixels[i] = (byte) Math.min(255, (q[i] & 0xff) * step + step / 2);
            }
            ImageOps.setPixels(image, w, h, GRAY8, pixels);
            image.set("HorizontalResolution", Math.round(resolution))
                    .set("VerticalResolution", Math.round(resolution)).set("CompressionAlgorithm", 2);
            return 0;
        } catch (IOException | DataFormatException e) {
            throw new Lib.Fail("INVALID_PARAMETER");
        }
    }
}
