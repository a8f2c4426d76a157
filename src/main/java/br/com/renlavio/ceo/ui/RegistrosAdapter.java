/*
 * Shows query records as a table in a RecyclerView. Position 0 is a header row of column titles,
 * and each later position p shows record p - 1. Columns come from FieldDef builders, which are
 * built when the adapter is built. Each row inflates a LinearLayout and adds one TextView per
 * column, weighted by that column's weight. Columns without a weight share whatever remains of a
 * total of 1.
 */
package br.com.renlavio.ceo.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registros;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Map;

public class RegistrosAdapter extends RecyclerView.Adapter<RegistrosAdapter.ViewHolder> {
	
	private enum ViewHolderType {
		
		HEADER,
		RECORD;

		/**
		 * Reverses the ordinal returned by getItemViewType.
		 */
		private static ViewHolderType fromIndex(int index) {
			return values()[index];
		}

		private static ViewHolderType fromItemPosition(int position) {
			if (position == 0)
				return HEADER;
			return RECORD;
		}

	}

	private static class ViewHolderFactory {
		
		public static ViewHolder getViewHolder(Registros pRegistros,
							    List<FieldDef> pFieldDefs, 
							    ViewGroup pParent, 
							    ViewHolderType pViewHolderType) {
			// The row layout must have a LinearLayout as its root, because createColumns casts it.
			View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.layout_registro_item, pParent, false);
			
			switch (pViewHolderType) {
				case HEADER:
					return new HeaderViewHolder(view, pRegistros, pFieldDefs);
				case RECORD:
					return new RecordViewHolder(view, pRegistros, pFieldDefs);
				default:
					throw new RuntimeException("ViewHolder não implementado.");
			}

		}
		
	}

	public static abstract class ViewHolder extends RecyclerView.ViewHolder {

		public final Registros mRegistros;
		/**
		 * Used only to find each column's TextView; the layout order of the columns comes from the
		 * order of addView calls.
		 */
		public final Map<FieldDef, TextView> mColumns;

		private ViewHolder(View itemView, Registros pRegistros, List<FieldDef> pFieldDefs) {
			super(itemView);
			mRegistros = pRegistros;
			mColumns = createColumns(pFieldDefs);
		}

		private Map<FieldDef, TextView> createColumns(List<FieldDef> pFieldDefs) {
			HashMap<FieldDef, TextView> hashMap = new HashMap<>();
			LinearLayout ll_item = (LinearLayout) itemView;
			for (FieldDef fieldDef : pFieldDefs) {
				// Inflating against the row without attaching gives the view LinearLayout params,
				// which the cast on the next line needs before the weight is set.
				TextView textView = (TextView) LayoutInflater.from(ll_item.getContext()).inflate(getColumnLayoutId(), ll_item, false);
				((LinearLayout.LayoutParams)textView.getLayoutParams()).weight = fieldDef.mWeight;
				ll_item.addView(textView);
				hashMap.put(fieldDef, textView);
			}
			return hashMap;
		}

		private void onBind(int position) {
			Object[] fieldDefs = mColumns.keySet().toArray();
			for (int i=0,l=fieldDefs.length ; i < l ; i++) {
				FieldDef fieldDef = (FieldDef) fieldDefs[i];
				TextView textView = mColumns.get(fieldDef);
				// The header row passes a null record; record rows shift back by one to skip the
				// header.
				onBindColumn(fieldDef, textView, position == 0 ? null : mRegistros.get(position - 1));
			}
		}

		public abstract void onBindColumn(FieldDef pFieldDef, TextView pTextView, Registro pRegistro);

		public abstract int getColumnLayoutId();
	}

	private static class RecordViewHolder extends ViewHolder {
		
		private RecordViewHolder(View itemView, Registros pRegistros, List<FieldDef> pFieldDefs) {
			super(itemView, pRegistros, pFieldDefs);
		}

		@Override
		public void onBindColumn(FieldDef pFieldDef, TextView pTextView, Registro pRegistro) {
			Object obj = pRegistro.get(pFieldDef.mName);
			String format = pFieldDef.mFormat;
			// Without a format, the value's own text is used; a null value shows as "null".
			pTextView.setText(TextUtils.isEmpty(format) ? String.valueOf(obj) : formatValue(format, obj));
			pTextView.setGravity(pFieldDef.mGravity);
		}

		/**
		 * Retries as a float when the format type doesn't match. For example, "%.2f" with the
		 * String "3.5" fails first, then yields "3.50".
		 */
		private static String formatValue(String pFormat, Object pObj) {
			try {
				return String.format(pFormat, pObj);
			}
			catch (IllegalFormatConversionException e) {
				return String.format(pFormat, Float.parseFloat(pObj.toString()));
			}
		}

		@Override
		public int getColumnLayoutId() {
			return R.layout.layout_registro_record;
		}

	}

	private static class HeaderViewHolder extends ViewHolder {

		private HeaderViewHolder(View itemView, Registros pRegistros, List<FieldDef> pFieldDefs) {
			super(itemView, pRegistros, pFieldDefs);
		}

		@Override
		public void onBindColumn(FieldDef pFieldDef, TextView pTextView, Registro pRegistro) {
			pTextView.setText(pFieldDef.mTitle);
			pTextView.setGravity(pFieldDef.mGravity);
		}

		@Override
		public int getColumnLayoutId() {
			return R.layout.layout_registro_header;
		}

	}

	private final ConsultaResult.Registros mRegistros;
	private final List<FieldDef> mFieldDefs;

	/**
	 * Builds each FieldDef, then fills in missing weights; the weights are changed in place.
	 */
	private RegistrosAdapter(Builder pBuilder) {
		List<FieldDef> fieldDefs = new ArrayList<>();
		for (FieldDef.Builder fieldDefBuilder : pBuilder.mFieldDefs) {
			fieldDefs.add(fieldDefBuilder.build());
		}
		mRegistros = pBuilder.mRegistros;
		mFieldDefs = Collections.unmodifiableList(fieldDefs);
		setupFieldDefs();
	}

	/**
	 * Example: weights 0.5, 0 and 0 give a total of 0.5, so 0.5 remains and each unweighted column
	 * gets 0.25. The last unweighted column takes the remainder minus what was handed out, which
	 * absorbs float rounding. Nothing changes when every column has a weight.
	 */
	private void setupFieldDefs() {
		float totalWeight = 0f;
		ArrayList<FieldDef> fieldsWithoutWeight = new ArrayList<>();
		for (FieldDef fieldDef : mFieldDefs) {
			totalWeight += fieldDef.mWeight;
			if (fieldDef.mWeight == 0f)
				fieldsWithoutWeight.add(fieldDef);
		}
		final int size = fieldsWithoutWeight.size();
		if (size == 0)
			return;
		float remainingSpace = 1f - totalWeight;
		float fieldDefWeight = remainingSpace / size;
		float sum = 0f;
		for (int i=0 ; i < fieldsWithoutWeight.size() ; i++) {
			FieldDef fieldDef = fieldsWithoutWeight.get(i);
			if (i < fieldsWithoutWeight.size() - 1) {
				fieldDef.mWeight = fieldDefWeight;
				sum += fieldDefWeight;
			}
			else {
				fieldDef.mWeight = remainingSpace - sum;
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is a header.
		return ViewHolderType.fromItemPosition(position).ordinal();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return ViewHolderFactory.getViewHolder(mRegistros, mFieldDefs, parent, ViewHolderType.fromIndex(viewType));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.onBind(position);
	}

	@Override
	public int getItemCount() {
		// A null or empty set has no rows at all, not even the header; otherwise there is one
		// extra row for the header.
		return mRegistros == null || mRegistros.size() == 0 ? 0 : mRegistros.size() + 1;
	}

	public static class FieldDef {

		public static class Builder {

			private String mName;
			private String mTitle;
			private String mFormat;
			private float mWeight = 0f;
			/**
			 * Columns are centred unless a gravity is set.
			 */
			private int mGravity = Gravity.CENTER;

			public Builder setName(String name) {
				mName = name;
				return this;
			}

			public Builder setTitle(String title) {
				mTitle = title;
				return this;
			}

			public Builder setFormat(String format) {
				mFormat = format;
				return this;
			}

			public Builder setWeight(float weight) {
				mWeight = weight;
				return this;
			}

			public Builder setGravity(int gravity) {
				mGravity = gravity;
				return this;
			}

			public FieldDef build() {
				return new FieldDef(this);
			}

		}

		private final String mName;
		private final String mTitle;
		private final String mFormat;
		/**
		 * Not final, because setupFieldDefs assigns weights to columns that were left at 0.
		 */
		private float mWeight;
		private int mGravity;

		private FieldDef(Builder builder) {
			mName = builder.mName;
			mTitle = builder.mTitle;
			mFormat = builder.mFormat;
			mWeight = builder.mWeight;
			mGravity = builder.mGravity;
		}

	}

	public static class Builder {

		/**
		 * Kept as builders and built by the adapter constructor, so a builder changed before
		 * build() affects the result.
		 */
		private List<FieldDef.Builder> mFieldDefs = new ArrayList<>();
		private Registros mRegistros;

		public Builder setRegistros(Registros registros) {
			this.mRegistros = registros;
			return this;
		}

		public Builder addFieldDef(FieldDef.Builder fieldDefBuilder) {
			mFieldDefs.add(fieldDefBuilder);
			return this;
		}

		public RegistrosAdapter build() {
			return new RegistrosAdapter(this);
		}

	}

}
