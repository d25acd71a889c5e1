/*
 * Part of the stand-in for the native libraries (see NativeStub), with SealOps: the seal's field tree
 * (eu.id3.bioseal.Field and its lists), dates and times (DateTime), decryption of fields through the
 * caller's callback, visibility conditions and the manifest's localized labels. Layout: see SealOps.
 */
package nativestub;

import eu.id3.bioseal.BiometricDataType;
import eu.id3.bioseal.FieldExtensionType;
import eu.id3.bioseal.FieldType;
import eu.id3.bioseal.VerificationResult;
import eu.id3.bioseal.VisibilityCondition;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

final class SealOpsFields {

    private SealOpsFields() {
    }

    private static final int OBJECT = 9;
    private static final int PORTRAIT = 3;
    private static final int BIOMETRIC = 4;
    private static final int ENCRYPTION = 6;
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})");
    private static final Pattern TIME = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?");
    private static final Pattern TIMESTAMP =
        Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2})(?::(\\d{2})(\\.\\d+)?)?(Z|[+-]\\d{2}:\\d{2})?");

    @SuppressWarnings("unchecked")
    static void install(Lib lib) {
        lib.on("Field.nGetValueAsInteger", a -> Lib.out(a[1], ((Number) value(a[0], "INTEGER")).longValue()));
        lib.on("Field.nGetValueAsBoolean", a -> Lib.out(a[1], value(a[0], "BOOLEAN")));
        lib.on("Field.nGetValueAsFloat", a -> Lib.out(a[1], ((Number) value(a[0], "FLOAT|INTEGER")).floatValue()));
        lib.on("Field.nGetValueAsString",
            a -> lib.bytesOut(value(a[0], "STRING|DATE|TIME|TIMESTAMP|INTEGER|FLOAT|BOOLEAN").toString(), a[1], a[2]));
        lib.on("Field.nGetValueAsBinary", a -> lib.bytesOut(value(a[0], "BINARY"), a[1], a[2]));
        lib.on("Field.nGetValueAsDate", a -> dateOut(a, "DATE|TIMESTAMP", true, false));
        lib.on("Field.nGetValueAsTime", a -> dateOut(a, "TIME|TIMESTAMP", false, true));
        lib.on("Field.nGetValueAsDateTime", a -> dateOut(a, "DATE|TIME|TIMESTAMP", true, true));
        lib.on("Field.nGetValueAsTimestamp", a -> Lib.out(a[1], instant((String) value(a[0], "TIMESTAMP")).getEpochSecond()));
        lib.on("Field.nGetValueAsIntegerArray", a -> lib.bytesOut(longs(array(a[0], "INTEGER_ARRAY"), false), a[1], a[2]));
        lib.on("Field.nGetValueAsTimestampArray", a -> lib.bytesOut(longs(array(a[0], "TIMESTAMP_ARRAY"), true), a[1], a[2]));
        lib.on("Field.nGetValueAsBooleanArray", a -> {
            List<Object> items = array(a[0], "BOOLEAN_ARRAY");
            boolean[] v = new boolean[items.size()];
            for (int i = 0; i < v.length; i++) {
                v[i] = (Boolean) items.get(i);
            }
            return lib.bytesOut(v, a[1], a[2]);
        });
        lib.on("Field.nGetValueAsFloatArray", a -> {
            List<Object> items = array(a[0], "FLOAT_ARRAY|INTEGER_ARRAY");
            float[] v = new float[items.size()];
            for (int i = 0; i < v.length; i++) {
                v[i] = ((Number) items.get(i)).floatValue();
            }
            return lib.bytesOut(v, a[1], a[2]);
        });
        lib.on("Field.nGetValueAsStringArray", a -> {
            Obj list = Lib.obj(a[1]);
            list.items.clear();
            list.items.addAll(array(a[0], "STRING_ARRAY|DATE_ARRAY|TIMESTAMP_ARRAY"));
            return 0;
        });
        lib.on("Field.nGetValueAsDateTimeArray", a -> {
            Obj list = Lib.obj(a[1]);
            list.items.clear();
            for (Object d : array(a[0], "DATE_ARRAY|TIMESTAMP_ARRAY")) {
                list.items.add(dateTime((String) d, Lib.obj(a[0]).i("TimeZoneOffset")));
            }
            return 0;
        });
        lib.on("Field.nGetBinaryAtIndex", a -> {
            List<Object> items = array(a[0], "BINARY_ARRAY");
            Lib.check((Integer) a[1] >= 0 && (Integer) a[1] < items.size());
            return lib.bytesOut(items.get((Integer) a[1]), a[2], a[3]);
        });
        lib.on("Field.nGetObjectAtIndex", a -> {
            Obj f = Lib.obj(a[0]);
            List<Object> items = f.i("FieldType") == OBJECT ? new ArrayList<>(f.dict.values()) : array(a[0], "OBJECT_ARRAY");
            Lib.check((Integer) a[1] >= 0 && (Integer) a[1] < items.size());
            return child(f, (Obj) items.get((Integer) a[1]), a[2]);
        });
        lib.on("Field.nGet", a -> child(Lib.obj(a[0]), (Obj) SealOps.present(Lib.obj(a[0]).dict.get((String) a[1])), a[2]));
        lib.on("Field.nGetFieldExtension", a -> {
            Lib.obj(a[1]).assign(SealOps.present(Lib.obj(a[0]).o("FieldExtension")));
            return 0;
        });
        lib.on("Field.nGetContainsBiometrics", a -> Lib.out(a[1], any(Lib.obj(a[0]), f -> biometric(f, 0, null))));
        lib.on("Field.nContainsExtension", a -> Lib.out(a[2], any(Lib.obj(a[0]), f -> f.i("ExtensionType") == (Integer) a[1])));
        lib.on("Field.nContainsExtensionByName", a -> Lib.out(a[2], any(Lib.obj(a[0]),
            f -> f.o("FieldExtension") != null && f.o("FieldExtension").s("Name").equals(a[1]))));
        lib.on("Field.nContainsBiometricData",
            a -> Lib.out(a[3], any(Lib.obj(a[0]), f -> biometric(f, (Integer) a[1], (String) a[2]))));
        lib.on("Field.nGetLocalizedLabel", a -> {
            Obj f = language(a[0], (String) a[1]);
            return lib.bytesOut(((Map<Object, Object>) f.get("Labels")).getOrDefault(a[1], f.s("Name")), a[2], a[3]);
        });
        lib.on("Field.nGetLocalizedValue", a -> {
            Obj f = language(a[0], (String) a[1]);
            String text = f.z("IsNull") || f.get("Value") == null ? "" : f.get("Value").toString();
            Object labels = ((Map<?, ?>) f.get("ValueLabels")).get(text);
            return lib.bytesOut(labels instanceof Map ? ((Map<Object, Object>) labels).getOrDefault(a[1], text) : text, a[2], a[3]);
        });
        for (String type : new String[] {"Extension", "DecryptionArgs"}) {
            lib.on(type + ".nGet", a -> lib.bytesOut(SealOps.present(Lib.obj(a[0]).dict.get((String) a[1])), a[2], a[3]));
        }
        lib.on("ExtensionList.nGet", a -> {
            Lib.obj(a[2]).assign((Obj) SealOps.present(Lib.obj(a[0]).dict.get((String) a[1])));
            return 0;
        });
        lib.on("StringArray.nContains", a -> Lib.out(a[2], Lib.obj(a[0]).items.contains(a[1])));
        lib.on("DateTime.nIsValid", a -> Lib.out(a[1], valid(Lib.obj(a[0]), true, true, false)));
        lib.on("DateTime.nIsDateValid", a -> Lib.out(a[1], valid(Lib.obj(a[0]), true, false, true)));
        lib.on("DateTime.nIsTimeValid", a -> Lib.out(a[1], valid(Lib.obj(a[0]), false, true, true)));
        lib.on("DateTime.nIsDateTimeValid", a -> Lib.out(a[1], valid(Lib.obj(a[0]), true, true, true)));
        lib.on("DateTime.nToString", a -> {
            Obj d = Lib.obj(a[0]);
            String date = String.format("%04d-%02d-%02d", d.i("Year"), d.i("Month"), d.i("Day"));
            String time = String.format("%02d:%02d:%02d", d.i("Hour"), d.i("Minute"), d.i("Second"));
            boolean hasDate = d.i("Year") >= 0;
            boolean hasTime = d.i("Hour") >= 0;
            return lib.bytesOut(hasDate && hasTime ? date + "T" + time : hasDate ? date : hasTime ? time : "", a[1], a[2]);
        });
    }

    // ---- the tree

    /** The field of a JSON value in the seal's layout. */
    static Obj field(String name, Object v) {
        Obj f = new Obj("Field").set("Name", name).set("IsNull", false).set("VisibilityCondition", 0).set("ExtensionType", 0);
        String type = null;
        if (v instanceof Map && SealOps.map(v).keySet().stream().anyMatch(k -> k.startsWith("$"))) {
            Map<String, Object> d = SealOps.map(v);
            type = (String) d.get("$type");
            v = d.getOrDefault("$value", JSONObject.NULL);
            if (d.get("$visibility") != null) {
                f.set("VisibilityCondition", VisibilityCondition.valueOf((String) d.get("$visibility")).getValue());
            }
            if (d.get("$extension") != null) {
                Map<String, Object> e = SealOps.map(d.get("$extension"));
                Obj ext = new Obj("Extension");
                e.forEach((k, x) -> ext.dict.put(k, x.toString()));
                String kind = e.getOrDefault("type", "UNKNOWN").toString();
                ext.set("Name", e.getOrDefault("name", kind).toString());
                boolean known = List.of(FieldExtensionType.values()).toString().matches(".*\\b" + kind + "\\b.*");
                f.set("ExtensionType", known ? FieldExtensionType.valueOf(kind).getValue() : 1).set("FieldExtension", ext);
            }
        }
        fill(f, type, v);
        return f;
    }

    private static void fill(Obj f, String type, Object v) {
        if (v == null || v == JSONObject.NULL) {
            f.set("FieldType", type == null ? 0 : FieldType.valueOf(type).getValue()).set("IsNull", true);
            return;
        }
        type = type != null ? type : infer(v);
        f.set("FieldType", FieldType.valueOf(type).getValue());
        switch (type) {
            case "OBJECT":
                SealOps.map(v).forEach((k, x) -> f.dict.put(k, field(k, x)));
                return;
            case "OBJECT_ARRAY":
                for (Object x : (List<?>) v) {
                    f.items.add(field(f.s("Name"), x));
                }
                return;
            case "INTEGER":
            case "FLOAT":
            case "BOOLEAN":
            case "STRING":
            case "BINARY":
            case "DATE":
            case "TIME":
            case "TIMESTAMP":
                f.set("Value", element(type, v));
                return;
            default:
                for (Object x : (List<?>) v) {
                    f.items.add(element(type.replace("_ARRAY", ""), x));
                }
        }
    }

    private static Object element(String type, Object v) {
        switch (type) {
            case "INTEGER":
                return new BigInteger(v.toString()).longValueExact();
            case "FLOAT":
                return ((Number) v).floatValue();
            case "BOOLEAN":
                return (Boolean) v;
            case "BINARY":
                return Base64.getDecoder().decode((String) v);
            case "DATE":
            case "TIME":
            case "TIMESTAMP":
                if (!kind(v).equals(type)) {
                    throw new IllegalArgumentException("not a " + type + ": " + v);
                }
                return v;
            default:
                return (String) v;
        }
    }

    private static String infer(Object v) {
        if (v instanceof Boolean) {
            return "BOOLEAN";
        }
        if (v instanceof Integer || v instanceof Long || v instanceof BigInteger) {
            return "INTEGER";
        }
        if (v instanceof Number) {
            return "FLOAT";
        }
        if (v instanceof String) {
            return kind(v);
        }
        if (v instanceof Map) {
            return "OBJECT";
        }
        String all = null;
        for (Object x : (List<?>) v) {
            String t = infer(x);
            t = t.equals("TIME") ? "STRING" : t;
            all = all == null || all.equals(t) ? t : all.matches("INTEGER|FLOAT") && t.matches("INTEGER|FLOAT") ? "FLOAT" : "?";
        }
        return (all == null ? "STRING" : all.endsWith("_ARRAY") ? "?" : all) + "_ARRAY";
    }

    private static String kind(Object s) {
        String t = s.toString();
        return DATE.matcher(t).matches() ? "DATE" : TIME.matcher(t).matches() ? "TIME"
            : TIMESTAMP.matcher(t).matches() ? "TIMESTAMP" : "STRING";
    }

    static void walk(Obj f, Consumer<Obj> visit) {
        visit.accept(f);
        for (Object c : f.dict.values()) {
            walk((Obj) c, visit);
        }
        for (Object c : new ArrayList<>(f.items)) {
            if (c instanceof Obj) {
                walk((Obj) c, visit);
            }
        }
    }

    private static boolean any(Obj f, Predicate<Obj> test) {
        boolean[] found = {false};
        walk(f, x -> found[0] |= test.test(x));
        return found[0];
    }

    /** Whether a field holds biometric data of a type (UNDEFINED: any) and a description or name (empty: any). */
    static boolean biometric(Obj f, int type, String description) {
        int ext = f.i("ExtensionType");
        if (ext != BIOMETRIC && ext != PORTRAIT) {
            return false;
        }
        Obj e = f.o("FieldExtension");
        String kind = ext == PORTRAIT ? "FACIAL_FEATURES" : String.valueOf(e.dict.getOrDefault("biometricType", "UNDEFINED"));
        boolean typed = type == 0 || kind.equals(BiometricDataType.fromValue(type).name());
        return typed && (description == null || description.isEmpty() || description.equals(e.dict.get("description"))
            || description.equals(f.s("Name")));
    }

    private static int child(Obj parent, Obj child, Object out) {
        Lib.obj(out).assign(child);
        Lib.obj(out).set("TimeZoneOffset", parent.i("TimeZoneOffset"));
        return 0;
    }

    private static Object value(Object handle, String types) {
        Object v = typed(handle, types).get("Value");
        Lib.check(v != null);
        return v;
    }

    private static List<Object> array(Object handle, String types) {
        return typed(handle, types).items;
    }

    private static Obj typed(Object handle, String types) {
        Obj f = Lib.obj(handle);
        if (f.z("IsNull") || f.props.get("FieldType") == null) {
            throw new Lib.Fail("OBJECT_DOES_NOT_EXIST");
        }
        Lib.check(FieldType.fromValue(f.i("FieldType")).name().matches(types));
        return f;
    }

    private static long[] longs(List<Object> items, boolean timestamps) {
        long[] v = new long[items.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = timestamps ? instant((String) items.get(i)).getEpochSecond() : (Long) items.get(i);
        }
        return v;
    }

    private static Obj language(Object handle, String code) {
        Obj f = Lib.obj(handle);
        Object languages = f.get("Languages");
        if (!(languages instanceof List) || !((List<?>) languages).contains(code)) {
            throw new Lib.Fail("LANGUAGE_NOT_AVAILABLE");
        }
        return f;
    }

    // ---- dates and times

    /** A DateTime object of ISO text: a date, a time or a timestamp (UTC unless zoned) seen at an offset in minutes. */
    static Obj dateTime(String iso, int offsetMinutes) {
        Obj d = new Obj("DateTime");
        for (String k : new String[] {"Year", "Month", "Day", "Hour", "Minute", "Second"}) {
            d.set(k, -1);
        }
        Matcher m;
        if ((m = DATE.matcher(iso)).matches()) {
            d.set("Year", num(m, 1)).set("Month", num(m, 2)).set("Day", num(m, 3));
        } else if ((m = TIME.matcher(iso)).matches()) {
            d.set("Hour", num(m, 1)).set("Minute", num(m, 2)).set("Second", num(m, 3));
        } else if ((m = TIMESTAMP.matcher(iso)).matches()) {
            try {
                LocalDateTime t = LocalDateTime.ofInstant(instant(iso), ZoneOffset.ofTotalSeconds(offsetMinutes * 60));
                d.set("Year", t.getYear()).set("Month", t.getMonthValue()).set("Day", t.getDayOfMonth());
                d.set("Hour", t.getHour()).set("Minute", t.getMinute()).set("Second", t.getSecond());
            } catch (RuntimeException e) {
                d.set("Year", num(m, 1)).set("Month", num(m, 2)).set("Day", num(m, 3));
                d.set("Hour", num(m, 4)).set("Minute", num(m, 5)).set("Second", m.group(6) == null ? 0 : num(m, 6));
            }
        } else {
            throw new IllegalArgumentException("not a date or time: " + iso);
        }
        return d;
    }

    private static int num(Matcher m, int group) {
        return Integer.parseInt(m.group(group));
    }

    static Instant instant(String iso) {
        Lib.check(TIMESTAMP.matcher(iso).matches());
        try {
            return OffsetDateTime.parse(iso).toInstant();
        } catch (RuntimeException e) {
            try {
                return LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC);
            } catch (RuntimeException x) {
                throw new Lib.Fail("INVALID_PARAMETER");
            }
        }
    }

    private static int dateOut(Object[] a, String types, boolean date, boolean time) {
        Obj f = Lib.obj(a[0]);
        Obj d = dateTime((String) value(a[0], types), f.i("TimeZoneOffset"));
        if (!date) {
            d.set("Year", -1).set("Month", -1).set("Day", -1);
        }
        if (!time) {
            d.set("Hour", -1).set("Minute", -1).set("Second", -1);
        }
        Lib.obj(a[1]).assign(d);
        return 0;
    }

    /** Whether the parts asked for are there and valid; with any, one valid part present suffices when the other is absent. */
    private static boolean valid(Obj d, boolean date, boolean time, boolean all) {
        int y = d.i("Year");
        int mo = d.i("Month");
        boolean hasDate = y >= 0 || mo >= 0 || d.i("Day") >= 0;
        boolean hasTime = d.i("Hour") >= 0 || d.i("Minute") >= 0 || d.i("Second") >= 0;
        boolean dateOk = y >= 1 && y <= 9999 && mo >= 1 && mo <= 12 && d.i("Day") >= 1 && d.i("Day") <= YearMonth.of(y, mo).lengthOfMonth();
        boolean timeOk = d.i("Hour") >= 0 && d.i("Hour") < 24 && d.i("Minute") >= 0 && d.i("Minute") < 60
            && d.i("Second") >= 0 && d.i("Second") < 60;
        if (all) {
            return (!date || dateOk) && (!time || timeOk);
        }
        return (hasDate || hasTime) && (!hasDate || dateOk) && (!hasTime || timeOk);
    }

    // ---- after the checks: decryption, visibility, labels, what the seal contains

    @SuppressWarnings("unchecked")
    static void content(long handle, Obj seal, Map<String, Object> manifest, VerificationResult r) {
        boolean[] authenticated = {false};
        List<Obj> roots = new ArrayList<>();
        for (String k : new String[] {"Payload", "AuxData"}) {
            if (seal.get(k) != null) {
                roots.add(seal.o(k));
            }
        }
        Obj auth = seal.o("UserAuthentication");
        for (Obj root : roots) {
            walk(root, f -> {
                if (f.i("ExtensionType") == ENCRYPTION && f.get("Value") instanceof byte[]) {
                    authenticated[0] |= decrypt(handle, seal, f, auth) && auth.i("Method") != 0;
                }
            });
        }
        for (Obj root : roots) {
            walk(root, f -> {
                int c = f.i("VisibilityCondition");
                if (c == 4 || c == 1 && r.vdsSignatureVerified != 1 || c == 2 && r.vdsNotExpired != 1 || c == 3 && !authenticated[0]) {
                    f.props.remove("Value");
                    f.items.clear();
                    f.dict.clear();
                    f.set("IsNull", true);
                }
                if (manifest != null) {
                    Map<String, Object> fields = manifest.get("fields") instanceof Map ? SealOps.map(manifest.get("fields")) : Map.of();
                    Map<String, Object> m = fields.get(f.s("Name")) instanceof Map ? SealOps.map(fields.get(f.s("Name"))) : Map.of();
                    f.set("Languages", seal.o("Manifest").get("Languages"));
                    f.set("Labels", m.getOrDefault("label", Map.of())).set("ValueLabels", m.getOrDefault("values", Map.of()));
                }
            });
        }
        Obj payload = seal.o("Payload");
        seal.set("ContainsExtensions", roots.stream().anyMatch(x -> any(x, f -> f.i("ExtensionType") != 0)));
        seal.set("ContainsImages", any(payload, f -> f.i("ExtensionType") == 2 || f.i("ExtensionType") == PORTRAIT));
        seal.set("ContainsPortraits", any(payload, f -> f.i("ExtensionType") == PORTRAIT));
        seal.set("ContainsBiometrics", any(payload, f -> biometric(f, 0, null)));
        seal.set("ContainsFaceTemplates", any(payload, f -> f.i("ExtensionType") == BIOMETRIC && biometric(f, 3, null)));
        seal.set("ContainsFingerTemplates", any(payload, f -> biometric(f, 5, null)));
        seal.set("ContainsAuxData", seal.get("AuxData") != null);
    }

    /** Hands an encrypted field to the caller's decryption callback; its output is the field's clear value as JSON text. */
    private static boolean decrypt(long handle, Obj seal, Obj f, Obj auth) {
        if (!seal.z("DecryptionCallback")) {
            SealOps.log(seal, "WARNING", null, "field " + f.s("Name") + " stays encrypted: no decryption callback");
            return false;
        }
        Obj args = new Obj("DecryptionArgs").set("FieldName", f.s("Name")).set("InputData", f.get("Value"));
        args.dict.putAll(f.o("FieldExtension").dict);
        if (auth.i("Method") != 0) {
            args.dict.put("method", eu.id3.bioseal.UserAuthenticationMethod.fromValue(auth.i("Method")).name());
            args.dict.put("passwordFieldName", auth.s("PasswordFieldName"));
            args.dict.put("hashAlgorithm", auth.s("PasswordHashAlgorithm"));
        }
        int rc = SealOpsResources.callback("_decryptionCallbackStatic", handle, seal, args);
        try {
            Lib.check(rc == 0 && args.b("OutputData") != null);
            Object clear = SealOps.parse(new String(args.b("OutputData"), StandardCharsets.UTF_8));
            f.props.remove("Value");
            f.set("IsNull", false);
            fill(f, null, clear);
            SealOps.log(seal, "INFORMATION", null, "field " + f.s("Name") + " decrypted");
            return true;
        } catch (RuntimeException e) {
            SealOps.log(seal, "ERROR", "DECRYPTION_ERROR", "field " + f.s("Name") + " not decrypted");
            return false;
        }
    }
}
