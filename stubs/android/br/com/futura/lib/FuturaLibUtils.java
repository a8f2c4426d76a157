// Stand-in for the maker's library br.com.futura.lib (not served by any registry): only the members the app calls.
package br.com.futura.lib;

import java.util.List;

public class FuturaLibUtils {

    public static Enum getEnumFromOrdinal(Class<? extends Enum> enumClass, int ordinal) {
        return ordinal < 0 ? null : enumClass.getEnumConstants()[ordinal];
    }

    public static int getOrdinalFromEnum(Enum enumConst) {
        return enumConst == null ? -1 : enumConst.ordinal();
    }

    /** The ordinals as an SQL list, e.g. "(1, 2)". */
    public static String getEnumListOrdinals(List<? extends Enum> list) {
        StringBuilder sb = new StringBuilder("(");
        for (Enum e : list) {
            sb.append(sb.length() > 1 ? ", " : "").append(e.ordinal());
        }
        return sb.append(")").toString();
    }
}
