/*
 * Writes a boolean, a date, a null date, an enum, a null enum and a list of enums holding a null
 * into one Parcel through ParcelableUtils, rewinds it and reads them back in the same order, so
 * each write must be matched by the read of the same kind; Robolectric supplies a working Parcel
 * off the device.
 */
package br.com.renlavio.ceo.geral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import br.com.futura.lib.tipo.TiposComum.PedidoStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParcelableUtilsTest {

    @Test
    public void valoresVoltamNaOrdemEscrita() {
        Parcel parcel = Parcel.obtain();
        Date data = new Date(1700000000000L);
        // The null in the middle checks that the list keeps a null element in its place through
        // the round trip.
        List<PedidoStatus> status = Arrays.asList(PedidoStatus.FATURADO, null, PedidoStatus.ABERTO);
        ParcelableUtils.writeBooleanToParcel(parcel, true);
        ParcelableUtils.writeDateToParcel(parcel, data);
        ParcelableUtils.writeDateToParcel(parcel, null);
        ParcelableUtils.writeEnumToParcel(parcel, PedidoStatus.CANCELADO);
        ParcelableUtils.writeEnumToParcel(parcel, null);
        ParcelableUtils.writeEnumListToParcel(parcel, status);
        // Reading starts at the current position, which after the writes sits past the data, so
        // the parcel must be rewound first.
        parcel.setDataPosition(0);
        assertTrue(ParcelableUtils.readBooleanFromParcel(parcel));
        assertEquals(data, ParcelableUtils.readDateFromParcel(parcel));
        assertNull(ParcelableUtils.readDateFromParcel(parcel));
        assertEquals(PedidoStatus.CANCELADO, ParcelableUtils.readEnumFromParcel(parcel, PedidoStatus.class));
        assertNull(ParcelableUtils.readEnumFromParcel(parcel, PedidoStatus.class));
        assertEquals(status, ParcelableUtils.readEnumListFromParcel(parcel, PedidoStatus.class));
        parcel.recycle();
    }
}
