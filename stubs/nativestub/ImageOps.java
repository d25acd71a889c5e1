/*
 * Part of the stand-in for the native libraries (see NativeStub): the image members, shared by
 * eu.id3.image.Image, eu.id3.face.Image and eu.id3.finger.FingerImage, over pixels kept per image.
 * Written from the wrappers' calls; the work is computed here (ImageIO of the JDK for the encoded
 * formats, with jai-imageio's JPEG 2000 plugin, and scrimage-webp for WebP), nothing is canned.
 *
 * An image Obj keeps its pixels in props: "Width", "Height", "PixelFormat" (the package's
 * PixelFormat value), "Stride" (bytes a row, always width * bytes a pixel here), "PixelDepth" (bits
 * a pixel) and "Data" (rows top-down). Stored formats: GRAYSCALE_8_BITS, GRAYSCALE_16_BITS (little
 * endian), GRAYSCALE_FLOAT (float, little endian, on the 0-255 scale of 8-bit gray), BGR_24_BITS,
 * RGB_24_BITS and BGRA; the YUV layouts (NV12, I420, YV12, YUY2, full-range BT.601) are read and
 * written as raw buffers only.
 *
 * Helpers for the other parts (face and finger detection, quality, ...):
 *   BufferedImage toBuffered(Obj image)   the pixels as a BufferedImage (BYTE_GRAY, USHORT_GRAY,
 *                                         3BYTE_BGR or 4BYTE_ABGR after the format)
 *   int[] gray(Obj image)                 8-bit luminance (0.299 R + 0.587 G + 0.114 B) of each
 *                                         pixel, row-major, width * height values
 *   void setPixels(Obj image, int width, int height, int pixelFormat, byte[] data)
 *                                         makes the image hold these pixels: data packed rows of
 *                                         the stored format (or a YUV layout, converted to BGR)
 *   void fromBuffered(Obj image, BufferedImage picture, int pixelFormat)
 *                                         makes the image hold a picture (0 = its natural format)
 *   void region(Obj src, int x, int y, int width, int height, int red, int green, int blue, Obj dst)
 *                                         a rectangle of src into dst (outside filled with the colour)
 *   void resize(Obj src, int width, int height, Obj dst)    bilinear resize of src into dst
 * Errors end the call with Lib.Fail as the handlers do.
 */
package nativestub;

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;
import com.sksamuel.scrimage.ImmutableImage;
import com.sksamuel.scrimage.webp.WebpImageReader;
import com.sksamuel.scrimage.webp.WebpWriter;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public final class ImageOps {

    static final String G8 = "GRAYSCALE_8_BITS", G16 = "GRAYSCALE_16_BITS", GF = "GRAYSCALE_FLOAT";
    static final String BGR = "BGR_24_BITS", RGB = "RGB_24_BITS", BGRA = "BGRA";

    /** The packages' PixelFormat and ImageFormat values by name and back (read from their enums). */
    private static final Map<Integer, String> pixelNames = new HashMap<>();
    private static final Map<String, Integer> pixelValues = new HashMap<>();
    private static final Map<Integer, String> formatNames = new HashMap<>();

    private ImageOps() {
    }

    /** Pixels of an image as floats, channels in the stored format's order, on the 8-bit scale. */
    static final class Px {
        final int w;
        final int h;
        final int c;
        final float[] s;

        Px(int w, int h, int c) {
            this.w = w;
            this.h = h;
            this.c = c;
            this.s = new float[w * h * c];
        }
    }

    /** Where a destination pixel comes from: a source pixel index, or -1 for the fill colour. */
    private interface Source {
        int at(int x, int y);
    }

    static void install(Lib lib, String imageClass) {
        enumValues(lib.pkg + ".PixelFormat", pixelNames, pixelValues);
        enumValues(lib.pkg + ".ImageFormat", formatNames, new HashMap<>());
        String c = imageClass + ".";
        if (imageClass.equals("FingerImage")) {
            lib.initially(imageClass, "HorizontalResolution", 500);
            lib.initially(imageClass, "VerticalResolution", 500);
        }

        // ---- loading
        lib.on(c + "nFromRawBuffer", a -> {
            fromRaw(Lib.obj(a[0]), (byte[]) a[1], (Integer) a[2], (Integer) a[3], (Integer) a[4], (Integer) a[5], (Integer) a[6]);
            return 0;
        });
        lib.on(c + "nFromYuvPlanes", a -> {
            fromYuvPlanes(Lib.obj(a[0]), (byte[]) a[1], (byte[]) a[2], (byte[]) a[3], (Integer) a[4], (Integer) a[5],
                    (Integer) a[6], (Integer) a[7], (Integer) a[8]);
            return 0;
        });
        lib.on(c + "nFromBuffer", a -> {
            Obj dst = Lib.obj(a[0]);
            fromBuffered(dst, decode((byte[]) a[1]), (Integer) a[2]);
            return 0;
        });
        lib.on(c + "nFromFile", a -> {
            Obj dst = Lib.obj(a[0]);
            Lib.check(a[1] != null);
            File f = new File((String) a[1]);
            if (!f.isFile()) {
                throw new Lib.Fail("OBJECT_DOES_NOT_EXIST");
            }
            fromBuffered(dst, decode(Files.readAllBytes(f.toPath())), (Integer) a[2]);
            return 0;
        });

        // ---- saving
        lib.on(c + "nToBuffer", a -> lib.bytesOut(encode(Lib.obj(a[0]), formatName((Integer) a[1]), (Float) a[2]), a[3], a[4]));
        lib.on(c + "nToBufferObject", a -> {
            byte[] data = encode(Lib.obj(a[0]), formatName((Integer) a[1]), (Float) a[2]);
            Lib.obj(a[3]).set("Data", data);
            return 0;
        });
        lib.on(c + "nToFile", a -> {
            Obj img = Lib.obj(a[0]);
            Lib.check(a[1] != null);
            String path = (String) a[1];
            byte[] data = encode(img, extensionFormat(path), (Float) a[2]);
            try {
                Files.write(new File(path).toPath(), data);
            } catch (IOException e) {
                throw new Lib.Fail("INVALID_PARAMETER");
            }
            return 0;
        });
        lib.on(c + "nToRawBuffer", a -> {
            Obj img = Lib.obj(a[0]);
            Lib.obj(a[2]).set("Data", toRaw(img, pixelName((Integer) a[1])));
            return 0;
        });

        // ---- comparing and transforming
        lib.on(c + "nCompare", a -> Lib.out(a[2], compare(Lib.obj(a[0]), Lib.obj(a[1]))));
        lib.on(c + "nCorrectGamma", a -> {
            gamma(Lib.obj(a[0]), (Integer) a[1], (Integer) a[2], (Float) a[3]);
            return 0;
        });
        lib.on(c + "nCrop", a -> {
            Obj src = Lib.obj(a[0]);
            int x = (Integer) a[1], y = (Integer) a[2], w = (Integer) a[3], h = (Integer) a[4];
            Lib.check(x >= 0 && y >= 0 && w > 0 && h > 0 && x + w <= src.i("Width") && y + h <= src.i("Height"));
            region(src, x, y, w, h, 0, 0, 0, Lib.obj(a[5]));
            return 0;
        });
        lib.on(c + "nDownscale", a -> Lib.out(a[2], downscale(Lib.obj(a[0]), (Integer) a[1], Lib.obj(a[0]))));
        lib.on(c + "nDownscaleTo", a -> Lib.out(a[3], downscale(Lib.obj(a[0]), (Integer) a[2], Lib.obj(a[1]))));
        lib.on(c + "nExtractRoi", a -> {
            int[] r = rect(a[1]);
            region(Lib.obj(a[0]), r[0], r[1], r[2], r[3], 0, 0, 0, Lib.obj(a[2]));
            return 0;
        });
        lib.on(c + "nExtractRoiWithColor", a -> {
            int[] r = rect(a[1]);
            region(Lib.obj(a[0]), r[0], r[1], r[2], r[3], (Integer) a[2], (Integer) a[3], (Integer) a[4], Lib.obj(a[5]));
            return 0;
        });
        lib.on(c + "nFlip", a -> {
            flip(Lib.obj(a[0]), (Boolean) a[1], (Boolean) a[2], Lib.obj(a[0]));
            return 0;
        });
        lib.on(c + "nFlipTo", a -> {
            flip(Lib.obj(a[0]), (Boolean) a[1], (Boolean) a[2], Lib.obj(a[3]));
            return 0;
        });
        lib.on(c + "nPad", a -> {
            Obj img = Lib.obj(a[0]);
            int l = (Integer) a[1], t = (Integer) a[2], r = (Integer) a[3], b = (Integer) a[4];
            Lib.check(l >= 0 && t >= 0 && r >= 0 && b >= 0);
            region(img, -l, -t, img.i("Width") + l + r, img.i("Height") + t + b, (Integer) a[5], (Integer) a[6], (Integer) a[7], img);
            return 0;
        });
        lib.on(c + "nReallocate", a -> {
            Obj img = Lib.obj(a[0]);
            int w = (Integer) a[1], h = (Integer) a[2];
            Lib.check(w > 0 && h > 0);
            String f = stored(pixelName((Integer) a[3]));
            write(img, new Px(w, h, channels(f)), f);
            return 0;
        });
        lib.on(c + "nResize", a -> {
            resize(Lib.obj(a[0]), (Integer) a[1], (Integer) a[2], Lib.obj(a[0]));
            return 0;
        });
        lib.on(c + "nResizeTo", a -> {
            resize(Lib.obj(a[0]), (Integer) a[1], (Integer) a[2], Lib.obj(a[3]));
            return 0;
        });
        lib.on(c + "nRotate", a -> {
            rotate(Lib.obj(a[0]), (Integer) a[1], Lib.obj(a[0]));
            return 0;
        });
        lib.on(c + "nRotateTo", a -> {
            rotate(Lib.obj(a[0]), (Integer) a[1], Lib.obj(a[2]));
            return 0;
        });
        lib.on(c + "nTranspose", a -> {
            Obj img = Lib.obj(a[0]);
            Px p = read(img);
            result(img, img, remap(p, p.h, p.w, (x, y) -> x * p.w + y, null), fmt(img));
            swapResolutions(img);
            return 0;
        });

        // ---- finger images
        lib.on(c + "nSetResolution", a -> {
            int res = (Integer) a[1];
            Lib.check(res >= 0);
            Lib.obj(a[0]).set("HorizontalResolution", res).set("VerticalResolution", res);
            return 0;
        });
        lib.on(c + "nRescale", a -> {
            Obj img = Lib.obj(a[0]);
            int to = (Integer) a[1];
            int hr = img.i("HorizontalResolution"), vr = img.i("VerticalResolution");
            if (to <= 0 || hr <= 0 || vr <= 0) {
                throw new Lib.Fail("INVALID_RESOLUTION");
            }
            resize(img, Math.max(1, Math.round(img.i("Width") * (float) to / hr)),
                    Math.max(1, Math.round(img.i("Height") * (float) to / vr)), img);
            img.set("HorizontalResolution", to).set("VerticalResolution", to);
            return 0;
        });
        lib.on(c + "nExtractFinger", a -> {
            extractFinger(Lib.obj(a[0]), (Integer) a[1], Lib.obj(a[2]));
            return 0;
        });
    }

    private static void enumValues(String enumClass, Map<Integer, String> names, Map<String, Integer> values) {
        try {
            for (Object e : Class.forName(enumClass).getEnumConstants()) {
                int v = (Integer) e.getClass().getMethod("getValue").invoke(e);
                names.put(v, ((Enum<?>) e).name());
                values.put(((Enum<?>) e).name(), v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- public helpers

    /** The pixels as a BufferedImage: BYTE_GRAY, USHORT_GRAY, 3BYTE_BGR or 4BYTE_ABGR. */
    public static BufferedImage toBuffered(Obj image) {
        return buffered(read(image), fmt(image), false);
    }

    /** 8-bit luminance of each pixel, row-major. */
    public static int[] gray(Obj image) {
        Px p = convert(read(image), fmt(image), G8);
        int[] g = new int[p.s.length];
        for (int i = 0; i < g.length; i++) {
            g[i] = clamp(p.s[i]);
        }
        return g;
    }

    /** Makes the image hold these pixels: packed rows of the given format (YUV layouts become BGR). */
    public static void setPixels(Obj image, int width, int height, int pixelFormat, byte[] data) {
        fromRaw(image, data, width, height, 0, pixelFormat, pixelValue("UNDEFINED"));
    }

    /** Makes the image hold a picture, in a pixel format (UNDEFINED: gray, gray 16, BGR or BGRA as it is). */
    public static void fromBuffered(Obj image, BufferedImage bi, int pixelFormat) {
        String want = pixelName(pixelFormat);
        int w = bi.getWidth(), h = bi.getHeight();
        Raster r = bi.getRaster();
        Px p;
        String natural;
        if (r.getNumBands() == 1 && !(bi.getColorModel() instanceof IndexColorModel)) {
            int bits = bi.getColorModel().getComponentSize(0);
            natural = bits > 8 ? G16 : G8;
            float max = (1 << Math.min(bits, 16)) - 1;
            int[] s = r.getSamples(0, 0, w, h, 0, (int[]) null);
            p = new Px(w, h, 1);
            for (int i = 0; i < s.length; i++) {
                p.s[i] = s[i] * 255f / max;
            }
        } else {
            natural = bi.getColorModel().hasAlpha() ? BGRA : BGR;
            int[] argb = bi.getRGB(0, 0, w, h, null, 0, w);
            p = new Px(w, h, 4);
            for (int i = 0; i < argb.length; i++) {
                for (int k = 0; k < 4; k++) {
                    p.s[i * 4 + k] = (argb[i] >>> (8 * k)) & 255;
                }
            }
            if (natural.equals(BGR)) {
                p = convert(p, BGRA, BGR);
            }
        }
        String f = want.equals("UNDEFINED") ? natural : stored(want);
        write(image, convert(p, natural, f), f);
    }

    /** A rectangle of src into dst, the part outside src filled with the colour. */
    public static void region(Obj src, int x, int y, int width, int height, int red, int green, int blue, Obj dst) {
        Lib.check(width > 0 && height > 0);
        Px p = read(src);
        String f = fmt(src);
        Px q = remap(p, width, height, (i, j) -> {
            int sx = i + x, sy = j + y;
            return sx < 0 || sy < 0 || sx >= p.w || sy >= p.h ? -1 : sy * p.w + sx;
        }, channelsOf(f, red, green, blue, 255));
        result(src, dst, q, f);
    }

    /** Bilinear resize of src into dst (dst may be src). */
    public static void resize(Obj src, int width, int height, Obj dst) {
        Lib.check(width > 0 && height > 0);
        Px p = read(src);
        Px q = new Px(width, height, p.c);
        float fx = (float) p.w / width, fy = (float) p.h / height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                sample(p, (x + 0.5f) * fx - 0.5f, (y + 0.5f) * fy - 0.5f, q.s, (y * width + x) * p.c);
            }
        }
        result(src, dst, q, fmt(src));
        scaleResolutions(dst, (double) width / p.w, (double) height / p.h);
    }

    // ---- formats

    static String pixelName(int value) {
        String n = pixelNames.get(value);
        if (n == null) {
            throw new Lib.Fail("INVALID_PIXEL_FORMAT");
        }
        return n;
    }

    static int pixelValue(String name) {
        return pixelValues.get(name);
    }

    private static String formatName(int value) {
        String n = formatNames.get(value);
        Lib.check(n != null);
        return n;
    }

    private static boolean isYuv(String f) {
        return f.equals("NV12") || f.equals("I420") || f.equals("YV12") || f.equals("YUY2");
    }

    /** A format an image can be kept in, or INVALID_PIXEL_FORMAT. */
    private static String stored(String f) {
        if (f.equals("UNDEFINED") || isYuv(f)) {
            throw new Lib.Fail("INVALID_PIXEL_FORMAT");
        }
        return f;
    }

    private static String fmt(Obj img) {
        return stored(pixelName(img.i("PixelFormat")));
    }

    private static boolean isGray(String f) {
        return f.startsWith("GRAYSCALE");
    }

    static int channels(String f) {
        return isGray(f) ? 1 : f.equals(BGRA) ? 4 : 3;
    }

    private static int bytes(String f) {
        return f.equals(G8) ? 1 : f.equals(G16) ? 2 : f.equals(GF) || f.equals(BGRA) ? 4 : 3;
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    // ---- pixels in and out of an image Obj

    /** The pixels of an image that holds some. */
    static Px read(Obj img) {
        Lib.check(img.b("Data") != null);
        String f = fmt(img);
        int w = img.i("Width"), h = img.i("Height"), st = img.i("Stride");
        byte[] d = img.b("Data");
        int c = channels(f), bp = bytes(f);
        Lib.check(w > 0 && h > 0 && st >= w * bp && d.length >= (h - 1) * st + w * bp);
        Px p = new Px(w, h, c);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * st + x * bp, i = (y * w + x) * c;
                if (f.equals(G16)) {
                    p.s[i] = ((d[o] & 255) | (d[o + 1] & 255) << 8) / 257f;
                } else if (f.equals(GF)) {
                    p.s[i] = Float.intBitsToFloat((d[o] & 255) | (d[o + 1] & 255) << 8 | (d[o + 2] & 255) << 16 | (d[o + 3] & 255) << 24);
                } else {
                    for (int k = 0; k < c; k++) {
                        p.s[i + k] = d[o + k] & 255;
                    }
                }
            }
        }
        return p;
    }

    /** Makes an image hold pixels in a stored format. */
    static void write(Obj img, Px p, String f) {
        int bp = bytes(f), st = p.w * bp;
        byte[] d = new byte[p.h * st];
        for (int i = 0; i < p.w * p.h; i++) {
            int o = i * bp;
            if (f.equals(G16)) {
                int v = Math.max(0, Math.min(65535, Math.round(p.s[i] * 257)));
                d[o] = (byte) v;
                d[o + 1] = (byte) (v >> 8);
            } else if (f.equals(GF)) {
                int v = Float.floatToIntBits(p.s[i]);
                for (int k = 0; k < 4; k++) {
                    d[o + k] = (byte) (v >> (8 * k));
                }
            } else {
                for (int k = 0; k < p.c; k++) {
                    d[o + k] = (byte) clamp(p.s[i * p.c + k]);
                }
            }
        }
        img.set("Width", p.w).set("Height", p.h).set("PixelFormat", pixelValue(f)).set("Stride", st)
                .set("PixelDepth", bp * 8).set("Data", d);
    }

    /** Writes a result into dst, which first takes src's other properties when it is another image. */
    private static void result(Obj src, Obj dst, Px p, String f) {
        if (dst != src) {
            dst.assign(src);
        }
        write(dst, p, f);
    }

    /** Red, green, blue and alpha of each pixel. */
    private static float[] rgba(Px p, String f) {
        int n = p.w * p.h;
        float[] q = new float[n * 4];
        for (int i = 0; i < n; i++) {
            float[] s = p.s;
            int o = i * p.c;
            float r, g, b, a = 255;
            if (p.c == 1) {
                r = g = b = s[o];
            } else if (f.equals(RGB)) {
                r = s[o];
                g = s[o + 1];
                b = s[o + 2];
            } else {
                b = s[o];
                g = s[o + 1];
                r = s[o + 2];
                a = p.c == 4 ? s[o + 3] : 255;
            }
            q[i * 4] = r;
            q[i * 4 + 1] = g;
            q[i * 4 + 2] = b;
            q[i * 4 + 3] = a;
        }
        return q;
    }

    /** The channels of a format for a colour given as red, green, blue (and alpha). */
    private static float[] channelsOf(String f, float r, float g, float b, float a) {
        if (isGray(f)) {
            return new float[] {0.299f * r + 0.587f * g + 0.114f * b};
        }
        return f.equals(RGB) ? new float[] {r, g, b} : f.equals(BGR) ? new float[] {b, g, r} : new float[] {b, g, r, a};
    }

    static Px convert(Px p, String from, String to) {
        if (from.equals(to) || isGray(from) && isGray(to)) {
            return p;
        }
        float[] q = rgba(p, from);
        Px out = new Px(p.w, p.h, channels(to));
        for (int i = 0; i < p.w * p.h; i++) {
            float[] c = channelsOf(to, q[i * 4], q[i * 4 + 1], q[i * 4 + 2], q[i * 4 + 3]);
            System.arraycopy(c, 0, out.s, i * out.c, out.c);
        }
        return out;
    }

    // ---- raw buffers and YUV

    /** One plane of samples: the sample (x, y) is at off + y * stride + x * step. */
    private static final class Plane {
        final byte[] b;
        final int off;
        final int stride;
        final int step;

        Plane(byte[] b, int off, int stride, int step) {
            Lib.check(b != null && stride > 0);
            this.b = b;
            this.off = off;
            this.stride = stride;
            this.step = step;
        }

        int at(int x, int y) {
            return b[off + y * stride + x * step] & 255;
        }

        void check(int w, int h) {
            Lib.check(off + (long) (h - 1) * stride + (long) (w - 1) * step < b.length);
        }
    }

    private static void fromRaw(Obj dst, byte[] buf, int w, int h, int stride, int inFormat, int outFormat) {
        String in = pixelName(inFormat), out = pixelName(outFormat);
        Lib.check(buf != null && w > 0 && h > 0);
        if (in.equals("UNDEFINED")) {
            throw new Lib.Fail("INVALID_PIXEL_FORMAT");
        }
        if (out.equals("UNDEFINED")) {
            out = isYuv(in) ? BGR : in;
        }
        out = stored(out);
        if (isYuv(in)) {
            write(dst, convert(yuvRaw(buf, w, h, stride, in), RGB, out), out);
            return;
        }
        int bp = bytes(in);
        int st = stride <= 0 ? w * bp : stride;
        Lib.check(st >= w * bp && buf.length >= (long) (h - 1) * st + w * bp);
        Obj tmp = new Obj("Image");
        byte[] packed = new byte[w * h * bp];
        for (int y = 0; y < h; y++) {
            System.arraycopy(buf, y * st, packed, y * w * bp, w * bp);
        }
        tmp.set("Width", w).set("Height", h).set("PixelFormat", inFormat).set("Stride", w * bp).set("PixelDepth", bp * 8).set("Data", packed);
        if (in.equals(out)) {
            dst.props.putAll(tmp.props);
        } else {
            write(dst, convert(read(tmp), in, out), out);
        }
    }

    /** The raw YUV layouts, Y stride given (or 0: the width rounded up to even, twice it for YUY2). */
    private static Px yuvRaw(byte[] b, int w, int h, int stride, String f) {
        int cw = (w + 1) / 2, ch = (h + 1) / 2;
        int s = stride > 0 ? stride : f.equals("YUY2") ? 4 * cw : 2 * cw;
        int cs = (s + 1) / 2;
        switch (f) {
            case "NV12":
                return yuv(new Plane(b, 0, s, 1), new Plane(b, s * h, s, 2), new Plane(b, s * h + 1, s, 2), w, h, true);
            case "I420":
                return yuv(new Plane(b, 0, s, 1), new Plane(b, s * h, cs, 1), new Plane(b, s * h + cs * ch, cs, 1), w, h, true);
            case "YV12":
                return yuv(new Plane(b, 0, s, 1), new Plane(b, s * h + cs * ch, cs, 1), new Plane(b, s * h, cs, 1), w, h, true);
            default:
                return yuv(new Plane(b, 0, s, 2), new Plane(b, 1, s, 4), new Plane(b, 3, s, 4), w, h, false);
        }
    }

    /**
     * Separate planes: I420 and YV12 take U from u and V from v (uvStride for both); NV12 takes U
     * and V interleaved from u; YUY2 takes the packed pixels from y.
     */
    private static void fromYuvPlanes(Obj dst, byte[] y, byte[] u, byte[] v, int w, int h, int yStride, int uvStride, int format) {
        String f = pixelName(format);
        if (!isYuv(f)) {
            throw new Lib.Fail("INVALID_PIXEL_FORMAT");
        }
        Lib.check(w > 0 && h > 0);
        Px p;
        switch (f) {
            case "NV12":
                p = yuv(new Plane(y, 0, yStride, 1), new Plane(u, 0, uvStride, 2), new Plane(u, 1, uvStride, 2), w, h, true);
                break;
            case "YUY2":
                p = yuvRaw(y, w, h, yStride, f);
                break;
            default:
                p = yuv(new Plane(y, 0, yStride, 1), new Plane(u, 0, uvStride, 1), new Plane(v, 0, uvStride, 1), w, h, true);
        }
        write(dst, convert(p, RGB, BGR), BGR);
    }

    /** Full-range BT.601 YUV into RGB pixels; chroma is shared by 2 x 2 pixels (or 2 x 1). */
    private static Px yuv(Plane yp, Plane up, Plane vp, int w, int h, boolean halfRows) {
        int cw = (w + 1) / 2, ch = halfRows ? (h + 1) / 2 : h;
        yp.check(w, h);
        up.check(cw, ch);
        vp.check(cw, ch);
        Px p = new Px(w, h, 3);
        for (int y = 0; y < h; y++) {
            int cy = halfRows ? y / 2 : y;
            for (int x = 0; x < w; x++) {
                float l = yp.at(x, y), u = up.at(x / 2, cy) - 128, v = vp.at(x / 2, cy) - 128;
                int o = (y * w + x) * 3;
                p.s[o] = l + 1.402f * v;
                p.s[o + 1] = l - 0.344136f * u - 0.714136f * v;
                p.s[o + 2] = l + 1.772f * u;
            }
        }
        return p;
    }

    /** The pixels in a raw layout: a stored format's packed rows, or a YUV layout as yuvRaw reads it. */
    private static byte[] toRaw(Obj img, String f) {
        if (f.equals("UNDEFINED")) {
            throw new Lib.Fail("INVALID_PIXEL_FORMAT");
        }
        Px p = read(img);
        if (!isYuv(f)) {
            Obj tmp = new Obj(img.type);
            write(tmp, convert(p, fmt(img), f), f);
            return tmp.b("Data");
        }
        float[] q = rgba(p, fmt(img));
        int w = p.w, h = p.h, cw = (w + 1) / 2;
        boolean packed = f.equals("YUY2");
        int ch = packed ? h : (h + 1) / 2, s = packed ? 4 * cw : 2 * cw, cs = cw;
        byte[] out = new byte[packed ? s * h : s * h + 2 * cs * ch];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = (y * w + x) * 4;
                int l = clamp(0.299f * q[i] + 0.587f * q[i + 1] + 0.114f * q[i + 2]);
                out[packed ? y * s + x * 2 : y * s + x] = (byte) l;
            }
        }
        for (int cy = 0; cy < ch; cy++) {
            for (int cx = 0; cx < cw; cx++) {
                float r = 0, g = 0, b = 0;
                int n = 0;
                for (int y = packed ? cy : cy * 2; y < Math.min(h, packed ? cy + 1 : cy * 2 + 2); y++) {
                    for (int x = cx * 2; x < Math.min(w, cx * 2 + 2); x++) {
                        int i = (y * w + x) * 4;
                        r += q[i];
                        g += q[i + 1];
                        b += q[i + 2];
                        n++;
                    }
                }
                r /= n;
                g /= n;
                b /= n;
                byte u = (byte) clamp(-0.168736f * r - 0.331264f * g + 0.5f * b + 128);
                byte v = (byte) clamp(0.5f * r - 0.418688f * g - 0.081312f * b + 128);
                int c = s * h;
                switch (f) {
                    case "NV12":
                        out[c + cy * s + cx * 2] = u;
                        out[c + cy * s + cx * 2 + 1] = v;
                        break;
                    case "I420":
                        out[c + cy * cs + cx] = u;
                        out[c + cs * ch + cy * cs + cx] = v;
                        break;
                    case "YV12":
                        out[c + cy * cs + cx] = v;
                        out[c + cs * ch + cy * cs + cx] = u;
                        break;
                    default:
                        out[cy * s + cx * 4 + 1] = u;
                        out[cy * s + cx * 4 + 3] = v;
                }
            }
        }
        return out;
    }

    // ---- encoded pictures

    private static BufferedImage decode(byte[] data) {
        Lib.check(data != null && data.length > 0);
        BufferedImage bi;
        try {
            bi = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            bi = null;
        }
        if (bi == null && data.length > 12 && data[0] == 'R' && data[1] == 'I' && data[8] == 'W' && data[9] == 'E') {
            try {
                bi = new WebpImageReader().read(data).awt();
            } catch (IOException | RuntimeException e) {
                bi = null;
            }
        }
        if (bi == null) {
            throw new Lib.Fail("INVALID_PARAMETER");
        }
        return bi;
    }

    private static String extensionFormat(String path) {
        String e = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (e) {
            case "bmp":
                return "BMP";
            case "jpg":
            case "jpeg":
            case "jpe":
                return "JPEG";
            case "png":
                return "PNG";
            case "tif":
            case "tiff":
                return "TIFF";
            case "jp2":
            case "j2k":
                return "JPEG_2000";
            case "webp":
                return "WEBP";
            case "raw":
                return "RAW";
            default:
                throw new Lib.Fail("INVALID_PARAMETER");
        }
    }

    /** The picture encoded: RAW is the stored pixels; quality (JPEG) 1-100, or 0-1, or 0 for 90. */
    private static byte[] encode(Obj img, String format, float quality) {
        Px p = read(img);
        if (format.equals("RAW")) {
            return img.b("Data").clone();
        }
        boolean plain = format.equals("JPEG") || format.equals("BMP");
        BufferedImage bi = buffered(p, fmt(img), plain);
        float q = quality <= 0 ? 0.9f : Math.min(1, quality > 1 ? quality / 100 : quality);
        if (format.equals("WEBP")) {
            try {
                return ImmutableImage.wrapAwt(bi).bytes(WebpWriter.DEFAULT.withQ(Math.round(q * 100)));
            } catch (IOException e) {
                throw new Lib.Fail("INVALID_PARAMETER");
            }
        }
        Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(format.replace("_", "").toLowerCase(Locale.ROOT));
        if (!it.hasNext()) {
            throw new Lib.Fail("FUNCTION_NOT_IMPLEMENTED");
        }
        ImageWriter wr = it.next();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
            ImageWriteParam prm = wr.getDefaultWriteParam();
            if (format.equals("JPEG")) {
                prm.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                prm.setCompressionQuality(q);
            } else if (format.equals("JPEG_2000")) { // quality: the share of the stored bits per pixel that is kept
                ((J2KImageWriteParam) prm).setEncodingRate(q * bi.getColorModel().getPixelSize());
            }
            wr.setOutput(ios);
            wr.write(null, new IIOImage(bi, null, null), prm);
            ios.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new Lib.Fail("INVALID_PARAMETER");
        } finally {
            wr.dispose();
        }
    }

    /** A BufferedImage of pixels; plain: 8-bit gray or BGR only (no alpha, no 16 bits). */
    private static BufferedImage buffered(Px p, String f, boolean plain) {
        BufferedImage bi;
        if (isGray(f)) {
            boolean wide = f.equals(G16) && !plain;
            bi = new BufferedImage(p.w, p.h, wide ? BufferedImage.TYPE_USHORT_GRAY : BufferedImage.TYPE_BYTE_GRAY);
            int[] s = new int[p.s.length];
            for (int i = 0; i < s.length; i++) {
                s[i] = wide ? Math.max(0, Math.min(65535, Math.round(p.s[i] * 257))) : clamp(p.s[i]);
            }
            bi.getRaster().setSamples(0, 0, p.w, p.h, 0, s);
            return bi;
        }
        boolean alpha = f.equals(BGRA) && !plain;
        bi = new BufferedImage(p.w, p.h, alpha ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
        float[] q = rgba(p, f);
        int bands = alpha ? 4 : 3;
        int[] s = new int[p.w * p.h * bands];
        for (int i = 0; i < p.w * p.h; i++) {
            for (int k = 0; k < bands; k++) {
                s[i * bands + k] = clamp(q[i * 4 + k]);
            }
        }
        bi.getRaster().setPixels(0, 0, p.w, p.h, s);
        return bi;
    }

    // ---- comparing and transforming

    /** 1 for the same picture, falling to 0 as the luminance differs (the other resized to this one's size). */
    private static float compare(Obj a, Obj b) {
        Px p = convert(read(a), fmt(a), G8);
        Obj other = b;
        if (b.i("Width") != p.w || b.i("Height") != p.h) {
            other = new Obj(b.type);
            resize(b, p.w, p.h, other);
        }
        Px q = convert(read(other), fmt(other), G8);
        double d = 0;
        for (int i = 0; i < p.s.length; i++) {
            d += Math.abs(Math.min(255, Math.max(0, p.s[i])) - Math.min(255, Math.max(0, q.s[i])));
        }
        return (float) (1 - d / p.s.length / 255);
    }

    /** out = min + (max - min) * (in / 255) ^ (1 / gamma) on the 8-bit scale; max <= min means 0 to 255. */
    private static void gamma(Obj img, int min, int max, float gamma) {
        Lib.check(gamma > 0);
        if (max <= min) {
            min = 0;
            max = 255;
        }
        Px p = read(img);
        String f = fmt(img);
        for (int i = 0; i < p.s.length; i++) {
            if (p.c == 4 && i % 4 == 3) {
                continue;
            }
            float v = Math.max(0, Math.min(255, p.s[i])) / 255;
            p.s[i] = min + (max - min) * (float) Math.pow(v, 1 / gamma);
        }
        write(img, p, f);
    }

    /** Divides width and height by factor (averaging each factor x factor block); gives 1 / factor. */
    private static float downscale(Obj src, int factor, Obj dst) {
        Lib.check(factor >= 1);
        Px p = read(src);
        int w = Math.max(1, p.w / factor), h = Math.max(1, p.h / factor);
        Px q = new Px(w, h, p.c);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int k = 0; k < p.c; k++) {
                    float sum = 0;
                    int n = 0;
                    for (int j = y * factor; j < Math.min(p.h, (y + 1) * factor); j++) {
                        for (int i = x * factor; i < Math.min(p.w, (x + 1) * factor); i++) {
                            sum += p.s[(j * p.w + i) * p.c + k];
                            n++;
                        }
                    }
                    q.s[(y * w + x) * p.c + k] = sum / n;
                }
            }
        }
        result(src, dst, q, fmt(src));
        scaleResolutions(dst, 1.0 / factor, 1.0 / factor);
        return 1f / factor;
    }

    private static void flip(Obj src, boolean mirrorX, boolean mirrorY, Obj dst) {
        Px p = read(src);
        result(src, dst, remap(p, p.w, p.h, (x, y) -> (mirrorY ? p.h - 1 - y : y) * p.w + (mirrorX ? p.w - 1 - x : x), null), fmt(src));
    }

    /** Rotates counter-clockwise by quadrants: 1, 2, 3 (or -1...), or multiples of 90 as degrees (the size turns with them). */
    private static void rotate(Obj src, int angle, Obj dst) {
        Lib.check(angle % 90 == 0 || Math.abs(angle) < 4);
        Px p = read(src);
        int k = ((angle % 90 == 0 ? angle / 90 : angle) % 4 + 4) % 4, w = p.w, h = p.h;
        Px q = k == 1 ? remap(p, h, w, (x, y) -> x * w + (w - 1 - y), null)
                : k == 2 ? remap(p, w, h, (x, y) -> (h - 1 - y) * w + (w - 1 - x), null)
                : k == 3 ? remap(p, h, w, (x, y) -> (h - 1 - x) * w + y, null) : p;
        result(src, dst, q, fmt(src));
        if (k == 1 || k == 3) {
            swapResolutions(dst);
        }
    }

    private static Px remap(Px p, int w, int h, Source from, float[] fill) {
        Px q = new Px(w, h, p.c);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = from.at(x, y);
                if (i >= 0) {
                    System.arraycopy(p.s, i * p.c, q.s, (y * w + x) * p.c, p.c);
                } else {
                    System.arraycopy(fill, 0, q.s, (y * w + x) * p.c, p.c);
                }
            }
        }
        return q;
    }

    /** Bilinear sample at (sx, sy); outside: the nearest edge. */
    private static void sample(Px p, float sx, float sy, float[] out, int at) {
        sx = Math.max(0, Math.min(p.w - 1, sx));
        sy = Math.max(0, Math.min(p.h - 1, sy));
        int x0 = (int) sx, y0 = (int) sy, x1 = Math.min(p.w - 1, x0 + 1), y1 = Math.min(p.h - 1, y0 + 1);
        float fx = sx - x0, fy = sy - y0;
        for (int k = 0; k < p.c; k++) {
            float a = p.s[(y0 * p.w + x0) * p.c + k], b = p.s[(y0 * p.w + x1) * p.c + k];
            float c = p.s[(y1 * p.w + x0) * p.c + k], d = p.s[(y1 * p.w + x1) * p.c + k];
            out[at + k] = (a * (1 - fx) + b * fx) * (1 - fy) + (c * (1 - fx) + d * fx) * fy;
        }
    }

    private static int[] rect(Object r) throws ReflectiveOperationException {
        Lib.check(r != null);
        Class<?> c = r.getClass();
        return new int[] {c.getField("x").getInt(r), c.getField("y").getInt(r), c.getField("width").getInt(r), c.getField("height").getInt(r)};
    }

    // ---- finger images: resolution kept with the pixels, fingers cut from the detected ones

    private static void scaleResolutions(Obj img, double fx, double fy) {
        if (img.i("HorizontalResolution") > 0) {
            img.set("HorizontalResolution", (int) Math.round(img.i("HorizontalResolution") * fx));
        }
        if (img.i("VerticalResolution") > 0) {
            img.set("VerticalResolution", (int) Math.round(img.i("VerticalResolution") * fy));
        }
    }

    private static void swapResolutions(Obj img) {
        if (img.props.containsKey("HorizontalResolution") || img.props.containsKey("VerticalResolution")) {
            int h = img.i("HorizontalResolution");
            img.set("HorizontalResolution", img.i("VerticalResolution")).set("VerticalResolution", h);
        }
    }

    /**
     * The finger at a position: the bounds of the detected finger of that position (props
     * "DetectedFingerList" of the image, items with "Position" and "Bounds"), white outside the
     * image; an image of that one finger gives itself whole. Else INVALID_PARAMETER.
     */
    private static void extractFinger(Obj src, int position, Obj dst) throws ReflectiveOperationException {
        Object list = src.get("DetectedFingerList");
        if (list instanceof Obj) {
            for (Object o : ((Obj) list).items) {
                if (o instanceof Obj && ((Obj) o).i("Position") == position && ((Obj) o).get("Bounds") != null) {
                    int[] r = rect(((Obj) o).get("Bounds"));
                    region(src, r[0], r[1], r[2], r[3], 255, 255, 255, dst);
                    dst.props.remove("DetectedFingerList");
                    dst.set("Position", position);
                    return;
                }
            }
        }
        Lib.check(src.i("Position") == position && position != 0);
        Px p = read(src);
        result(src, dst, p, fmt(src));
    }
}
