/*
 * Pairs of helpers write and read booleans, dates, enums and lists to an Android Parcel. Each read
 * must be called in the same order as its matching write. Dates use 0 and enum lists use -1 as the
 * null marker.
 */
package br.com.renlavio.ceo.geral;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.futura.lib.FuturaLibUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParcelableUtils {

    public static boolean readBooleanFromParcel(Parcel parcel) {
        // Booleans travel as one byte, with 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        return parcel.readByte() != 0;
    }

    public static void writeBooleanToParcel(Parcel parcel, boolean b) {
        parcel.writeByte((byte) (b ? 1 : 0));
    }

    public static Date readDateFromParcel(Parcel parcel) {
        long l = parcel.readLong();
        // 0 is the null marker, so a Date at exactly epoch millisecond 0 reads back as null.
        return l == 0 ? null : new Date(l);
    }

    public static void writeDateToParcel(Parcel parcel, Date d) {
        parcel.writeLong(d != null ? d.getTime() : 0);
    }

    public static <T extends Enum<T>> T readEnumFromParcel(Parcel parcel, Class<T> enumClass) {
        int ordinal = parcel.readInt();
        // The stored int is an ordinal turned back into a constant by FuturaLibUtils; the cast is
        // unchecked.
        return (T) FuturaLibUtils.getEnumFromOrdinal(enumClass, ordinal);
    }

    public static void writeEnumToParcel(Parcel parcel, Enum enumConst) {
        int ordinal = FuturaLibUtils.getOrdinalFromEnum(enumConst);
        parcel.writeInt(ordinal);
    }

    public static <T> ArrayList<T> readParcelableList(Parcel parcel, Parcelable.Creator<T> creator) {
        ArrayList<T> itens = new ArrayList<T>();
        parcel.readTypedList(itens, creator);
        return itens;
    }

    public static <T extends Parcelable> void writeParcelableList(Parcel parcel, List<T> itens) {
        parcel.writeTypedList(itens);
    }

    /**
     * Each element becomes its ordinal and a null element becomes -1, all written as a single int
     * array.
     */
    public static <T extends Enum> void writeEnumListToParcel(Parcel parcel, List<T> list) {
        int size = list.size();
        int[] intArray = new int[size];
        for (int i = 0; i < size; i++) {
            T item = list.get(i);
            if (item != null) {
                intArray[i] = item.ordinal();
            } else {
                intArray[i] = -1;
            }
        }
        parcel.writeIntArray(intArray);
    }

    /**
     * Ordinals index getEnumConstants, so reading needs the same constant order as when written. A
     * null array yields an empty list.
     */
    public static <T extends Enum> ArrayList<T> readEnumListFromParcel(Parcel parcel, Class<T> enumClass) {
        T[] enumConstants = enumClass.getEnumConstants();
        ArrayList<T> list = new ArrayList<T>();
        int[] intArray = parcel.createIntArray();
        if (intArray == null) {
            return list;
        }
        for (int i : intArray) {
            if (i != -1) {
                list.add(enumConstants[i]);
            } else {
                list.add(null);
            }
        }
        return list;
    }

}
