/*
 * Part of the stand-in for the native libraries (see NativeStub): the published record layouts of
 * finger templates (ANSI/INCITS 378-2004 and -2009, ISO/IEC 19794-2:2005 and :2011 with its card
 * formats) and of finger image records (ANSI/INCITS 381-2004 and -2009, ISO/IEC 19794-4:2005 and :2011),
 * written from the standards' structure: the fields the stand-in keeps, no extended data blocks.
 */
package nativestub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

final class FingerOpsFormats {

    static final int ANSI_2004 = 10;
    static final int ANSI_2009 = 11;
    static final int ISO_2005 = 20;
    static final int ISO_2011 = 21;
    static final int COMPACT_CARD = 30;
    static final int NORMAL_CARD = 31;

    private FingerOpsFormats() {
    }

    // ---- finger minutiae records

    /** A finger minutiae record of the templates in the layout of the format. */
    static byte[] writeTemplates(int format, List<Obj> tpls) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (format == COMPACT_CARD || format == NORMAL_CARD) {
            if (tpls.size() != 1) {
                throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
            }
            writeCard(out, format, tpls.get(0));
            return bytes.toByteArray();
        }
        Obj first = tpls.isEmpty() ? new Obj("FingerTemplate") : tpls.get(0);
        boolean ansi = format == ANSI_2004 || format == ANSI_2009;
        boolean v2 = format == ANSI_2009 || format == ISO_2011;
        if (!ansi && format != ISO_2005 && format != ISO_2011) {
            throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
        }
        out.write(v2 ? new byte[] {'F', 'M', 'R', 0, '0', '3', '0', 0} : new byte[] {'F', 'M', 'R', 0, ' ', '2', '0', 0});
        ByteArrayOutputStream views = new ByteArrayOutputStream();
        DataOutputStream v = new DataOutputStream(views);
        for (Obj t : tpls) {
            writeView(v, format, t);
        }
        if (format == ISO_2011) {
            out.writeInt(15 + views.size());
            out.writeShort(tpls.size());
            out.writeByte(0); // no certification blocks
        } else {
            int header = format == ANSI_2009 ? 21 : format == ISO_2005 ? 24 : 26;
            int length = header + views.size();
            if (format == ANSI_2004 && length <= 0xFFFF) {
                out.writeShort(length);
            } else if (format == ANSI_2004) {
                out.writeShort(0);
                out.writeInt(length + 4);
            } else {
                out.writeInt(length);
            }
            if (ansi) {
                out.writeInt(first.i("CbeffProductId"));
            }
            if (format == ANSI_2009) {
                out.writeByte(0); // capture equipment compliance
                out.writeShort(first.i("CaptureDeviceType") & 0xFFFF);
            } else {
                out.writeShort(first.i("CaptureDeviceType") & 0x0FFF);
                out.writeShort(first.i("ImageWidth"));
                out.writeShort(first.i("ImageHeight"));
                out.writeShort(ppcm(first.i("HorizontalResolution")));
                out.writeShort(ppcm(first.i("VerticalResolution")));
            }
            out.writeByte(tpls.size());
            out.writeByte(0);
        }
        views.writeTo(out);
        return bytes.toByteArray();
    }

    private static void writeView(DataOutputStream v, int format, Obj t) throws IOException {
        List<Object> ms = t.o("MinutiaList").items;
        if (ms.size() > 255) {
            throw new Lib.Fail("TOO_MANY_MINUTIAE");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        b.writeByte(t.i("Position"));
        if (format == ANSI_2004 || format == ISO_2005) {
            b.writeByte((t.i("ViewNumber") & 0xF) << 4 | t.i("ImpressionType") & 0xF);
            b.writeByte(t.i("Quality"));
        } else if (format == ANSI_2009) {
            b.writeByte(t.i("ViewNumber"));
            b.writeByte(t.i("ImpressionType"));
            b.writeByte(t.i("Quality"));
            b.writeShort(t.i("QualityAlgorithmVendorId"));
            b.writeShort(t.i("QualityAlgorithmId"));
            b.writeShort(t.i("ImageWidth"));
            b.writeShort(t.i("ImageHeight"));
            b.writeShort(ppcm(t.i("HorizontalResolution")));
            b.writeShort(ppcm(t.i("VerticalResolution")));
        } else {
            b.writeByte(t.i("ViewNumber"));
            b.writeShort(ppcm(t.i("HorizontalResolution")));
            b.writeShort(ppcm(t.i("VerticalResolution")));
            b.writeByte(t.i("ImpressionType"));
            b.writeShort(t.i("ImageWidth"));
            b.writeShort(t.i("ImageHeight"));
            b.writeByte(6 << 4 | t.i("RidgeEndingType") & 0xF);
        }
        b.writeByte(ms.size());
        boolean ansi = format == ANSI_2004 || format == ANSI_2009;
        for (Object o : ms) {
            Obj m = (Obj) o;
            b.writeShort((m.i("RidgeType") & 3) << 14 | m.i("X") & 0x3FFF);
            b.writeShort(m.i("Y") & 0x3FFF);
            b.writeByte(ansi ? Math.round(angle(m.f("Angle")) / 2) % 180 : Math.round(angle(m.f("Angle")) * 256 / 360) % 256);
            b.writeByte(m.i("Quality"));
        }
        b.writeShort(0); // no extended data
        if (format == ISO_2011) {
            representation(v, t, body.size());
        }
        body.writeTo(v);
    }

    /** The ISO/IEC 19794-1:2011 representation header: length, date (unknown), device, one quality block. */
    private static void representation(DataOutputStream v, Obj t, int length) throws IOException {
        v.writeInt(4 + 9 + 5 + 1 + 5 + length);
        v.write(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF});
        v.writeByte(t.i("CaptureDeviceTechnology"));
        v.writeShort(t.i("CaptureDeviceVendorId"));
        v.writeShort(t.i("CaptureDeviceType"));
        v.writeByte(1);
        v.writeByte(t.i("Quality"));
        v.writeShort(t.i("QualityAlgorithmVendorId"));
        v.writeShort(t.i("QualityAlgorithmId"));
    }

    private static void readRepresentation(ByteBuffer in, Obj t) {
        in.position(in.position() + 9);
        t.set("CaptureDeviceTechnology", in.get() & 0xFF);
        t.set("CaptureDeviceVendorId", u16(in));
        t.set("CaptureDeviceType", u16(in));
        int q = in.get() & 0xFF;
        for (int i = 0; i < q; i++) {
            t.set("Quality", in.get() & 0xFF);
            t.set("QualityAlgorithmVendorId", u16(in));
            t.set("QualityAlgorithmId", u16(in));
        }
    }

    /** The templates of a finger minutiae record (new FingerTemplate objects). */
    static List<Obj> readTemplates(Lib lib, int format, byte[] data) {
        try {
            ByteBuffer in = ByteBuffer.wrap(data);
            if (format == COMPACT_CARD || format == NORMAL_CARD) {
                return List.of(readCard(lib, format, in));
            }
            boolean ansi = format == ANSI_2004 || format == ANSI_2009;
            boolean v2 = format == ANSI_2009 || format == ISO_2011;
            if (!ansi && format != ISO_2005 && format != ISO_2011) {
                throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
            }
            byte[] magic = new byte[8];
            in.get(magic);
            if (!new String(magic, 0, 8, java.nio.charset.StandardCharsets.ISO_8859_1).equals(v2 ? "FMR\0" + "030\0" : "FMR\0 20\0")) {
                throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
            }
            Obj head = lib.create("FingerTemplate");
            int count;
            if (format == ISO_2011) {
                in.getInt();
                count = in.getShort() & 0xFFFF;
                if (in.get() != 0) {
                    throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
                }
            } else {
                if (format == ANSI_2004 && in.getShort() == 0) {
                    in.getInt();
                } else if (format != ANSI_2004) {
                    in.getInt();
                }
                if (ansi) {
                    head.set("CbeffProductId", in.getInt());
                }
                if (format == ANSI_2009) {
                    in.get();
                    head.set("CaptureDeviceType", u16(in));
                } else {
                    head.set("CaptureDeviceType", u16(in) & 0x0FFF);
                    head.set("ImageWidth", u16(in));
                    head.set("ImageHeight", u16(in));
                    head.set("HorizontalResolution", dpi(u16(in)));
                    head.set("VerticalResolution", dpi(u16(in)));
                }
                count = in.get() & 0xFF;
                in.get();
            }
            List<Obj> out = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Obj t = head.copy();
                readView(in, format, t);
                out.add(t);
            }
            if (in.hasRemaining()) {
                throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
            }
            return out;
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
        }
    }

    private static void readView(ByteBuffer in, int format, Obj t) {
        if (format == ISO_2011) {
            int end = in.position() + in.getInt();
            readRepresentation(in, t);
            ByteBuffer body = in.slice();
            body.limit(end - in.position());
            in.position(end);
            in = body;
        }
        t.set("Position", in.get() & 0xFF);
        if (format == ANSI_2004 || format == ISO_2005) {
            int b = in.get() & 0xFF;
            t.set("ViewNumber", b >> 4);
            t.set("ImpressionType", b & 0xF);
            t.set("Quality", in.get() & 0xFF);
        } else if (format == ANSI_2009) {
            t.set("ViewNumber", in.get() & 0xFF);
            t.set("ImpressionType", in.get() & 0xFF);
            t.set("Quality", in.get() & 0xFF);
            t.set("QualityAlgorithmVendorId", u16(in));
            t.set("QualityAlgorithmId", u16(in));
            t.set("ImageWidth", u16(in));
            t.set("ImageHeight", u16(in));
            t.set("HorizontalResolution", dpi(u16(in)));
            t.set("VerticalResolution", dpi(u16(in)));
        } else {
            t.set("ViewNumber", in.get() & 0xFF);
            t.set("HorizontalResolution", dpi(u16(in)));
            t.set("VerticalResolution", dpi(u16(in)));
            t.set("ImpressionType", in.get() & 0xFF);
            t.set("ImageWidth", u16(in));
            t.set("ImageHeight", u16(in));
            int b = in.get() & 0xFF;
            if (b >> 4 != 5 && b >> 4 != 6) {
                throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
            }
            t.set("RidgeEndingType", b & 0xF);
            t.set("MinutiaSize", b >> 4);
        }
        int n = in.get() & 0xFF;
        boolean ansi = format == ANSI_2004 || format == ANSI_2009;
        Obj list = new Obj("FingerMinutiaList");
        for (int i = 0; i < n; i++) {
            int x = u16(in);
            int y = u16(in);
            int a = in.get() & 0xFF;
            int q = t.i("MinutiaSize") == 5 ? 0 : in.get() & 0xFF;
            list.items.add(minutia(x & 0x3FFF, y & 0x3FFF, ansi ? a * 2f : a * 360f / 256, x >> 14, q));
        }
        t.props.remove("MinutiaSize");
        t.set("MinutiaList", list);
        int ext = u16(in);
        in.position(in.position() + ext);
    }

    static Obj minutia(int x, int y, float angle, int type, int quality) {
        return new Obj("FingerMinutia").set("X", x).set("Y", y).set("Angle", angle).set("RidgeType", type).set("Quality", quality);
    }

    // ---- card formats (ISO/IEC 19794-2:2005 clause 8): minutiae only, in 0.1 mm (compact) or 0.01 mm (normal size)

    private static void writeCard(DataOutputStream out, int format, Obj t) throws IOException {
        int res = Math.max(1, t.i("HorizontalResolution"));
        for (Object o : t.o("MinutiaList").items) {
            Obj m = (Obj) o;
            int type = m.i("RidgeType") & 3;
            if (format == COMPACT_CARD) {
                out.writeByte(Math.min(255, Math.round(m.i("X") * 254f / res)));
                out.writeByte(Math.min(255, Math.round(m.i("Y") * 254f / res)));
                out.writeByte(type << 6 | Math.round(angle(m.f("Angle")) * 64 / 360) % 64);
            } else {
                out.writeShort(type << 14 | Math.min(0x3FFF, Math.round(m.i("X") * 2540f / res)));
                out.writeShort(Math.min(0x3FFF, Math.round(m.i("Y") * 2540f / res)));
                out.writeByte(Math.round(angle(m.f("Angle")) * 256 / 360) % 256);
            }
        }
    }

    private static Obj readCard(Lib lib, int format, ByteBuffer in) {
        int size = format == COMPACT_CARD ? 3 : 5;
        if (in.remaining() % size != 0) {
            throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
        }
        Obj t = lib.create("FingerTemplate");
        int res = Math.max(1, t.i("HorizontalResolution"));
        Obj list = new Obj("FingerMinutiaList");
        while (in.hasRemaining()) {
            if (format == COMPACT_CARD) {
                int x = in.get() & 0xFF;
                int y = in.get() & 0xFF;
                int b = in.get() & 0xFF;
                list.items.add(minutia(Math.round(x * res / 254f), Math.round(y * res / 254f), (b & 63) * 360f / 64, b >> 6, 0));
            } else {
                int x = u16(in);
                int y = u16(in) & 0x3FFF;
                int a = in.get() & 0xFF;
                list.items.add(minutia(Math.round((x & 0x3FFF) * res / 2540f), Math.round(y * res / 2540f), a * 360f / 256, x >> 14, 0));
            }
        }
        t.set("MinutiaList", list);
        return t;
    }

    /** The biometric data template (ISO/IEC 7816-11, tag 7F2E) holding the compact card minutiae (tag 81). */
    static byte[] bdt(Obj t) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeCard(new DataOutputStream(data), COMPACT_CARD, t);
        return tlv(0x7F2E, tlv(0x81, data.toByteArray()));
    }

    /**
     * The biometric information template (ISO/IEC 7816-11, tag 7F60) of a compact card template:
     * its header (A1) with the biometric type finger (81), the subtype of the finger position (82),
     * the format owner (87) and type (88), and the provider's product (tag 86).
     */
    static byte[] bit(Obj t, int provider, int owner, int type) throws IOException {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(tlv(0x81, new byte[] {8}));
        h.write(tlv(0x82, new byte[] {(byte) subtype(t.i("Position"))}));
        h.write(tlv(0x86, new byte[] {(byte) (provider >> 8), (byte) provider}));
        h.write(tlv(0x87, new byte[] {(byte) (owner >> 8), (byte) owner}));
        h.write(tlv(0x88, new byte[] {(byte) (type >> 8), (byte) type}));
        return tlv(0x7F60, tlv(0xA1, h.toByteArray()));
    }

    /** The CBEFF biometric subtype of a finger position: right/left, then thumb to little finger. */
    private static int subtype(int position) {
        if (position < 1 || position > 10) {
            return 0;
        }
        return (position <= 5 ? 1 : 2) | ((position - 1) % 5 + 1) << 2;
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        int n = value.length;
        if (n > 0xFF) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n > 0x7F) {
            out.write(0x81);
        }
        out.write(n);
        out.write(value, 0, n);
        return out.toByteArray();
    }

    // ---- finger image records

    private static final int[] COMPRESSION_2011 = {0, 1, 2, 3, 4, 6};

    /**
     * A finger image record of the images (gray pixels, uncompressed or through WSQ, JPEG, JPEG 2000 or PNG).
     * 381-2009 is 381-2004 of version 020 whose fingers hold a quality block (score, vendor, algorithm).
     */
    static byte[] writeImages(int format, int algorithm, float quality, List<Obj> images) throws IOException {
        checkImageFormat(format);
        if (algorithm < 0 || algorithm == 1 || algorithm > 5) {
            throw new Lib.Fail("FUNCTION_NOT_IMPLEMENTED");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        ByteArrayOutputStream views = new ByteArrayOutputStream();
        DataOutputStream v = new DataOutputStream(views);
        boolean iso2011 = format == ISO_2011;
        Obj first = images.isEmpty() ? new Obj("FingerImage") : images.get(0);
        for (Obj img : images) {
            byte[] gray = FingerOps.gray(img);
            byte[] data = encode(gray, img.i("Width"), img.i("Height"), algorithm, quality);
            if (iso2011) {
                representation(v, img, 22 + data.length);
                v.writeByte(img.i("Position"));
                v.writeByte(img.i("ViewNumber"));
                v.writeByte(1); // pixels per inch
                v.writeShort(scan(img, "Horizontal"));
                v.writeShort(scan(img, "Vertical"));
                v.writeShort(resolution(img, "Horizontal"));
                v.writeShort(resolution(img, "Vertical"));
                v.writeByte(8);
                v.writeByte(COMPRESSION_2011[algorithm]);
                v.writeByte(img.i("ImpressionType"));
                v.writeShort(img.i("Width"));
                v.writeShort(img.i("Height"));
                v.writeInt(data.length);
            } else {
                v.writeInt((format == ANSI_2009 ? 18 : 14) + data.length);
                v.writeByte(img.i("Position"));
                v.writeByte(1);
                v.writeByte(Math.max(1, img.i("ViewNumber")));
                v.writeByte(img.i("Quality"));
                if (format == ANSI_2009) {
                    v.writeShort(img.i("QualityAlgorithmVendorId"));
                    v.writeShort(img.i("QualityAlgorithmId"));
                }
                v.writeByte(img.i("ImpressionType"));
                v.writeShort(img.i("Width"));
                v.writeShort(img.i("Height"));
                v.writeByte(0);
            }
            v.write(data);
        }
        out.write(new byte[] {'F', 'I', 'R', 0, '0', iso2011 || format == ANSI_2009 ? (byte) '2' : (byte) '1', '0', 0});
        if (iso2011) {
            out.writeInt(16 + views.size());
            out.writeShort(images.size());
            out.writeByte(0);
            out.writeByte((int) images.stream().mapToInt(i -> i.i("Position")).distinct().count());
        } else {
            int header = format == ISO_2005 ? 32 : 36;
            long length = header + views.size();
            out.writeShort((int) (length >> 32));
            out.writeInt((int) length);
            if (format != ISO_2005) {
                out.writeInt(first.i("CbeffProductId"));
            }
            out.writeShort(first.i("CaptureDeviceType"));
            out.writeShort(first.i("AcquisitionLevel"));
            out.writeByte(images.size());
            out.writeByte(1); // pixels per inch
            out.writeShort(scan(first, "Horizontal"));
            out.writeShort(scan(first, "Vertical"));
            out.writeShort(resolution(first, "Horizontal"));
            out.writeShort(resolution(first, "Vertical"));
            out.writeByte(8);
            out.writeByte(algorithm);
            out.writeShort(0);
        }
        views.writeTo(out);
        return bytes.toByteArray();
    }

    /** The images of a finger image record (new FingerImage objects of 8-bit gray pixels). */
    static List<Obj> readImages(Lib lib, int format, byte[] buf) {
        checkImageFormat(format);
        try {
            ByteBuffer in = ByteBuffer.wrap(buf);
            boolean iso2011 = format == ISO_2011;
            byte[] magic = new byte[8];
            in.get(magic);
            if (!new String(magic, java.nio.charset.StandardCharsets.ISO_8859_1).equals(iso2011 || format == ANSI_2009 ? "FIR\0" + "020\0" : "FIR\0" + "010\0")) {
                throw new Lib.Fail("INVALID_PARAMETER");
            }
            Obj head = lib.create("FingerImage");
            int count;
            int algorithm = 0;
            int units = 1;
            if (iso2011) {
                in.getInt();
                count = u16(in);
                in.getShort();
            } else {
                in.getShort();
                in.getInt();
                if (format != ISO_2005) {
                    head.set("CbeffProductId", in.getInt());
                }
                head.set("CaptureDeviceType", u16(in));
                head.set("AcquisitionLevel", u16(in));
                count = in.get() & 0xFF;
                units = in.get();
                readResolutions(in, head, units);
                in.get();
                algorithm = in.get();
                in.getShort();
            }
            List<Obj> out = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Obj img = head.copy();
                int end = in.position() + in.getInt();
                int length;
                if (iso2011) {
                    readRepresentation(in, img);
                    img.set("Position", in.get() & 0xFF);
                    img.set("ViewNumber", in.get() & 0xFF);
                    units = in.get();
                    readResolutions(in, img, units);
                    in.get();
                    int code = in.get();
                    algorithm = code == 6 ? 5 : code;
                    img.set("ImpressionType", in.get() & 0xFF);
                    img.set("Width", u16(in));
                    img.set("Height", u16(in));
                    length = in.getInt();
                } else {
                    img.set("Position", in.get() & 0xFF);
                    in.get();
                    img.set("ViewNumber", in.get() & 0xFF);
                    img.set("Quality", in.get() & 0xFF);
                    if (format == ANSI_2009) {
                        img.set("QualityAlgorithmVendorId", u16(in));
                        img.set("QualityAlgorithmId", u16(in));
                    }
                    img.set("ImpressionType", in.get() & 0xFF);
                    img.set("Width", u16(in));
                    img.set("Height", u16(in));
                    in.get();
                    length = end - in.position();
                }
                byte[] data = new byte[length];
                in.get(data);
                in.position(end);
                int w = img.i("Width");
                int h = img.i("Height");
                ImageOps.setPixels(img, w, h, 10, decode(data, w, h, algorithm));
                img.set("CompressionAlgorithm", algorithm);
                out.add(img);
            }
            return out;
        } catch (BufferUnderflowException | IllegalArgumentException | IOException e) {
            throw new Lib.Fail("INVALID_PARAMETER");
        }
    }

    private static void checkImageFormat(int format) {
        if (format == 22 || format == 23) {
            throw new Lib.Fail("NOT_SUPPORTED_AN2K_TRANSACTION");
        }
        if (format != ANSI_2004 && format != ANSI_2009 && format != ISO_2005 && format != ISO_2011) {
            throw new Lib.Fail("FUNCTION_NOT_IMPLEMENTED");
        }
    }

    private static void readResolutions(ByteBuffer in, Obj img, int units) {
        img.set("HorizontalScanResolution", units == 2 ? dpi(u16(in)) : u16(in));
        img.set("VerticalScanResolution", units == 2 ? dpi(u16(in)) : u16(in));
        img.set("HorizontalResolution", units == 2 ? dpi(u16(in)) : u16(in));
        img.set("VerticalResolution", units == 2 ? dpi(u16(in)) : u16(in));
    }

    private static int resolution(Obj img, String axis) {
        int r = img.i(axis + "Resolution");
        return r > 0 ? r : 500;
    }

    private static int scan(Obj img, String axis) {
        int r = img.i(axis + "ScanResolution");
        return r > 0 ? r : resolution(img, axis);
    }

    private static byte[] encode(byte[] gray, int w, int h, int algorithm, float quality) throws IOException {
        if (algorithm == 0) {
            return gray;
        }
        if (algorithm == 2) {
            Obj img = new Obj("FingerImage");
            ImageOps.setPixels(img, w, h, FingerQuality.GRAY8, gray);
            return FingerQuality.encode(img, 500);
        }
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        bi.getRaster().setDataElements(0, 0, w, h, gray);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (algorithm == 4 || algorithm == 5) {
            ImageIO.write(bi, algorithm == 4 ? "jpeg2000" : "png", out);
            return out.toByteArray();
        }
        javax.imageio.ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        javax.imageio.ImageWriteParam p = writer.getDefaultWriteParam();
        p.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
        p.setCompressionQuality(quality > 0 && quality <= 100 ? quality / 100 : 0.9f);
        try (javax.imageio.stream.ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new javax.imageio.IIOImage(bi, null, null), p);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    private static byte[] decode(byte[] data, int w, int h, int algorithm) throws IOException {
        if (algorithm == 0) {
            Lib.check(data.length == w * h);
            return data;
        }
        if (algorithm == 2) {
            Obj img = new Obj("FingerImage");
            FingerQuality.decode(data, img);
            Lib.check(img.i("Width") == w && img.i("Height") == h);
            return FingerOps.gray(img);
        }
        if (algorithm < 3 || algorithm > 5) {
            throw new Lib.Fail("FUNCTION_NOT_IMPLEMENTED");
        }
        BufferedImage bi = ImageIO.read(new ByteArrayInputStream(data));
        Lib.check(bi != null && bi.getWidth() == w && bi.getHeight() == h);
        BufferedImage g = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        g.getGraphics().drawImage(bi, 0, 0, null);
        return (byte[]) g.getRaster().getDataElements(0, 0, w, h, null);
    }

    // ---- units

    private static int u16(ByteBuffer in) {
        return in.getShort() & 0xFFFF;
    }

    /** Pixels per centimetre of a resolution in dots per inch (and back). */
    private static int ppcm(int dpi) {
        return Math.round(dpi / 2.54f);
    }

    private static int dpi(int ppcm) {
        return Math.round(ppcm * 2.54f);
    }

    /** An angle in degrees, in [0, 360). */
    static float angle(float deg) {
        float a = deg % 360;
        return a < 0 ? a + 360 : a;
    }
}
