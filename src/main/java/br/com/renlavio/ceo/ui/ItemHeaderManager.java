/*
 * Builds a summary header for the group of records sharing a value in the group field: the group's
 * first record, its record count and the sum of its total field. updateItemHeader takes the record
 * at the top of the visible list, gets its header through a cache keyed by group value, and
 * notifies the listener only when the header changes. Records of one group are expected to be
 * adjacent, since the scan stops at the first non-matching record after the group starts.
 */
package br.com.renlavio.ceo.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registros;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Objects;

public class ItemHeaderManager {
	
	public interface ItemHeaderListener {
		public void onUpdateItemHeader(ItemHeader pItem);
		public void onEmptyData();
	}
	
	public static class ItemHeader {
		private Registro mRegistro;
		private int mCount;
		private float mTotal;
		
		public Registro getRegistro() {
			return mRegistro;
		}

		public int getCount() {
			return mCount;
		}

		public float getTotal() {
			return mTotal;
		}
	}
	
	/**
	 * Cache of headers by group value. Entries remain until clearItems, so call it whenever the
	 * records change or stale counts and totals will be shown.
	 */
	private final HashMap<Object, ItemHeader> mItems = new HashMap<>();
	private final String mGroupField;
	private final String mTotalField;
	private final LinearLayoutManager mLinearLayoutManager;
	private final ItemHeaderListener mListener;
	/**
	 * Last header shown or skipped; compared by identity.
	 */
	private ItemHeader mCurrentHeader;

	public ItemHeaderManager(String pGroupField, String pTotalField,
							 LinearLayoutManager pLinearLayoutManager,
							 ItemHeaderListener pListener) {
		mGroupField = pGroupField;
		mTotalField = pTotalField;
		mLinearLayoutManager = pLinearLayoutManager;
		mListener = pListener;
	}
	
	/**
	 * Returns null when the record has no group value; such headers are never cached. The scan
	 * skips records until the group starts and stops at the first later record with a different
	 * value. For example, with values A A B A, a header for A counts two records.
	 */
	public ItemHeader getItemHeader(Registros pRegistros, Registro pRegistro) {
		Object valueToCompare = pRegistro.get(mGroupField);
		if(valueToCompare == null)
			return null;
		ItemHeader itemHeader = mItems.get(valueToCompare);
		if (itemHeader != null)
			return itemHeader;
		BigDecimal total = new BigDecimal(0);
		int count = 0;
		itemHeader = new ItemHeader();
		for(Registro next : pRegistros) {
			if (Objects.equals(valueToCompare, next.get(mGroupField)) ) {
				if (itemHeader.mRegistro == null)
					itemHeader.mRegistro = next;
				// Sums in BigDecimal and converts to float only once, at the end.
				total = total.add(new BigDecimal(ConsultaUtils.parseFloat(next, mTotalField)));
				count++;
			}
			else {
				if(itemHeader.mRegistro != null)
					break;
			}
		}
		itemHeader.mTotal = total.floatValue();
		itemHeader.mCount = count;
		mItems.put(valueToCompare, itemHeader);
		return itemHeader;
		
	}
	
	public void updateItemHeader(Registros pRegistros) {
		if(pRegistros == null || pRegistros.isEmpty()) {
			mListener.onEmptyData();
			return;
		}
		int firstCompletelyVisibleItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
		// A negative position means nothing is fully visible, as when the list has no laid-out
		// rows yet.
		if(firstCompletelyVisibleItemPosition < 0)
			return;
		// Maps the list position to a record index one lower, matching an adapter whose position 0
		// is a header row, as RegistrosAdapter does. Position 3 reads record 2, and positions 0
		// and 1 both read record 0.
		firstCompletelyVisibleItemPosition = --firstCompletelyVisibleItemPosition < 0 ? 0 : firstCompletelyVisibleItemPosition;
		Registro register = pRegistros.get(firstCompletelyVisibleItemPosition);
		if (register == null)
			return;
		final ItemHeader itemHeader = getItemHeader(pRegistros, register);
		// Cached headers are reused, so scrolling within one group yields the same instance and no
		// callback.
		if (itemHeader == mCurrentHeader)
			return;
		// Records without a group value still reset the current header. This lets the same group
		// be reported again later.
		mCurrentHeader = itemHeader;
		if (itemHeader == null)
			return;
		mListener.onUpdateItemHeader(itemHeader);
	}

	public void clearItems() {
		mItems.clear();
	}
}
