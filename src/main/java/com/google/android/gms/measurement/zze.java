/*
 * Turns values into compact text and also declares an abstract zza hook that takes an instance of
 * the same type. zzF and zzO both call the private recursive zza and differ only in the starting
 * depth. At depth 0 an outer list or map gets no brackets, while zzO starts at depth 1, so a
 * top-level map is wrapped in braces. Each nested level adds one to the depth.
 */
package com.google.android.gms.measurement;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class zze<T extends zze> {
    public abstract void zza(T t);

    public static String zzF(Object param) {
        return zza(param, 0);
    }

    public static String zzO(Map params) {
        return zza(params, 1);
    }

    // Zero, empty and false values render as an empty string; nested lists and maps get brackets.
    private static String zza(Object param, int indentationLevel) {
        // A depth above 10 means lists or maps nested more than ten deep, or containing
        // themselves. At that point recursion stops with a marker string instead of exhausting the
        // stack.
        if (indentationLevel > 10) {
            return "ERROR: Recursive toString calls";
        }
        if (param == null) {
            return "";
        }
        if (param instanceof String) {
            if (TextUtils.isEmpty((CharSequence) param)) {
                return "";
            }
            return param.toString();
        } else if (param instanceof Integer) {
            if ((Integer) param == 0) {
                return "";
            }
            return param.toString();
        } else if (param instanceof Long) {
            if ((Long) param == 0) {
                return "";
            }
            return param.toString();
        } else if (param instanceof Double) {
            if ((Double) param == 0.0d) {
                return "";
            }
            return param.toString();
        } else if (param instanceof Boolean) {
            if (!(Boolean) param) {
                return "";
            }
            return param.toString();
        } else {
            boolean braceOpened = false;
            if (param instanceof List) {
                StringBuffer listText = new StringBuffer();
                if (indentationLevel > 0) {
                    listText.append("[");
                }
                List<Object> list = (List) param;
                // A separator is added only once some text exists, so leading elements that render
                // empty add nothing. For [0, 5] at depth 0 the result is "5".
                int listTextStart = listText.length();
                for (Object obj : list) {
                    if (listText.length() > listTextStart) {
                        listText.append(", ");
                    }
                    listText.append(zza(obj, indentationLevel + 1));
                }
                if (indentationLevel > 0) {
                    listText.append("]");
                }
                return listText.toString();
            } else if (!(param instanceof Map)) {
                return param.toString();
            } else {
                StringBuffer mapText = new StringBuffer();
                // Copying into a TreeMap orders entries by key, so the keys must be mutually
                // comparable. Each key is later cast to String.
                TreeMap<Object, Object> sortedMap = new TreeMap((Map) param);
                int mapTextStart = 0;
                for (Map.Entry<Object, Object> entry : sortedMap.entrySet()) {
                    String value = zza(entry.getValue(), indentationLevel + 1);
                    // An entry whose value renders empty is skipped along with its key. A nested
                    // map whose values all render empty yields an empty string with no braces.
                    if (!TextUtils.isEmpty(value)) {
                        // The opening brace is written before the first kept entry, only at depth
                        // above 0, and mapTextStart moves past it so no separator follows it. For
                        // example, zzO({b=2, a=0, c=x}) sorts to a, b, c, drops a, and gives {b=2,
                        // c=x}.
                        if (!(indentationLevel <= 0 || braceOpened)) {
                            mapText.append("{");
                            braceOpened = true;
                            mapTextStart = mapText.length();
                        }
                        if (mapText.length() > mapTextStart) {
                            mapText.append(", ");
                        }
                        mapText.append((String) entry.getKey());
                        mapText.append('=');
                        mapText.append(value);
                    }
                }
                if (braceOpened) {
                    mapText.append("}");
                }
                return mapText.toString();
            }
        }
    }
}
