package com.google.android.gms.measurement;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class zze<T extends zze> {
    public abstract void zza(T t);

    /**
     * Top level renders a list or map without enclosing brackets or braces.
     */
    public static String zzF(Object param) {
        return zza(param, 0);
    }

    /**
     * Starts at depth one, so a non-empty map gets braces, e.g. {a=1, b=x}.
     */
    public static String zzO(Map params) {
        return zza(params, 1);
    }

    // Zero, empty and false values render as an empty string; nested lists and maps get brackets.
    private static String zza(Object param, int indentationLevel) {
        // Depth cap: a list or map that contains itself would otherwise recurse until the stack
        // overflows, so anything deeper than ten levels yields this marker instead.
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
            if (((Integer) param).intValue() == 0) {
                return "";
            }
            return param.toString();
        } else if (param instanceof Long) {
            if (((Long) param).longValue() == 0) {
                return "";
            }
            return param.toString();
        } else if (param instanceof Double) {
            if (((Double) param).doubleValue() == 0.0d) {
                return "";
            }
            return param.toString();
        } else if (param instanceof Boolean) {
            if (((Boolean) param).equals(Boolean.valueOf(false))) {
                return "";
            }
            return param.toString();
        } else {
            boolean hbrace = false;
            if (param instanceof List) {
                StringBuffer tmpBuff = new StringBuffer();
                if (indentationLevel > 0) {
                    tmpBuff.append("[");
                }
                List<Object> tmpList = (List) param;
                // A separator goes in only after something was written, so empty elements leave no
                // gap: a nested [0, 3, 4] renders as "[3, 4]".
                int tmpLenSum = tmpBuff.length();
                for (Object obj : tmpList) {
                    if (tmpBuff.length() > tmpLenSum) {
                        tmpBuff.append(", ");
                    }
                    tmpBuff.append(zza(obj, indentationLevel + 1));
                }
                if (indentationLevel > 0) {
                    tmpBuff.append("]");
                }
                return tmpBuff.toString();
            } else if (!(param instanceof Map)) {
                return param.toString();
            } else {
                StringBuffer tmpBuff2 = new StringBuffer();
                // Sorting by key keeps the output order stable; keys must be mutually comparable
                // and, given the cast below, Strings.
                TreeMap<Object, Object> tmpMap = new TreeMap((Map) param);
                int tmpLenSum2 = 0;
                for (Map.Entry<Object, Object> entry : tmpMap.entrySet()) {
                    String value = zza(entry.getValue(), indentationLevel + 1);
                    // Entries whose value renders empty are dropped, and the brace opens only at
                    // the first kept entry, so a nested map with nothing to show renders "" rather
                    // than "{}".
                    if (!TextUtils.isEmpty(value)) {
                        if (!(indentationLevel <= 0 || hbrace)) {
                            tmpBuff2.append("{");
                            hbrace = true;
                            tmpLenSum2 = tmpBuff2.length();
                        }
                        if (tmpBuff2.length() > tmpLenSum2) {
                            tmpBuff2.append(", ");
                        }
                        tmpBuff2.append((String) entry.getKey());
                        tmpBuff2.append('=');
                        tmpBuff2.append(value);
                    }
                }
                if (hbrace) {
                    tmpBuff2.append("}");
                }
                return tmpBuff2.toString();
            }
        }
    }
}
