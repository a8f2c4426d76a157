/*
 * Shows modal dialogs listing every constant of an enum class, labelled by toString, for choosing
 * one or several. Results and cancels go to the caller's listener. Multi-choice keeps a
 * checked-state array that the item click listener updates and the OK handler reads. Single choice
 * reports as soon as an item is tapped. The optional flag changes both modes: single choice gains
 * a leading item that reports null, and multi-choice accepts an empty selection.
 */
package br.com.renlavio.ceo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.renlavio.ceo.R;

import java.util.ArrayList;
import java.util.List;

public class EnumSelector<T extends Enum<T>> {
	
	public static interface OnSingleChoiceSelectionListener {
		public void onItemSelected(Enum pObject);
		public void onCancel();
	}
	
	public static interface OnMultiChoiceSelectionListener {
		public void onItemsSelected(List<? extends Enum> pObjects);
		public void onCancel();
	}
	
	/**
	 * Label of the leading item added to single choice in optional mode; the three-argument
	 * constructor leaves it empty.
	 */
	private final String mTodosText;
	private final String mTitulo;
	private final Context mContext;
	private boolean mOpcional;
	private final Class<T> mEnumType;

	public EnumSelector(Context pContext, String pTitulo, Class<T> pEnumType) {
		this(pContext, pTitulo, "", pEnumType);
	}

	public EnumSelector(Context pContext, String pTitulo, String pTodosText, Class<T> pEnumType) {
		mContext = pContext;
		mTitulo = pTitulo;
		mTodosText = pTodosText;
		mEnumType = pEnumType;
	}

	public boolean isOpcional() {
		return mOpcional;
	}

	public void setOpcional(boolean pOpcional) {
		mOpcional = pOpcional;
	}

	/**
	 * pObjects sets the initial checks and must not be null. onItemsSelected receives the checked
	 * constants in declaration order.
	 */
	public void openMultiChoiceSelection(final List<? extends Enum> pObjects, final OnMultiChoiceSelectionListener pListener) {
		final Enum[] enumConstants = mEnumType.getEnumConstants();
		CharSequence[] items = new CharSequence[enumConstants.length];
		// Index i matches enumConstants[i] and items[i]; listFromSelectedItems relies on this.
		final boolean[] selectedItems = new boolean[enumConstants.length];
		for (int i=0 ; i < enumConstants.length ; i++) {
			items[i] = enumConstants[i].toString();
			selectedItems[i] = pObjects.contains(enumConstants[i]);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMultiChoiceItems(items, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				selectedItems[which] = isChecked;
			}
		});
		// The null listener is replaced in onShow. The dialog button's default handling would
		// dismiss the dialog even when validation fails.
		builder.setPositiveButton(R.string.Ok, null);
		builder.setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pListener.onCancel();
			}
		});
		// Back and outside touches don't close the dialog, so it ends only through OK or Cancel.
		builder.setCancelable(false);
		builder.setTitle(mTitulo);
		final Dialog dialog = builder.create();		
		// The positive button can be fetched only once the dialog is showing.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							List<? extends Enum> list = listFromSelectedItems(selectedItems);
							// Throwing sends the message to the toast in the catch block, and the
							// dialog stays open.
							if  ( isOpcional() == false && list.isEmpty() ) {
								throw new Exception("Selecione pelo menos uma opção.");
							}
							pListener.onItemsSelected(list);
							// Dismissed only after the listener returns without throwing.
							dialog.dismiss();
						}
						catch(Exception e) {
							Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		dialog.show();
	}
	

	/**
	 * pObject preselects an item. If it is null, the first item is selected: the leading item in
	 * optional mode, otherwise the first constant.
	 */
	public void openSingleChoiceSelection(Enum pObject, final OnSingleChoiceSelectionListener pListener) {
		// Shifts constant positions by one when the leading item exists. For example, with three
		// constants in optional mode there are four items, and ordinal 1 sits at position 2.
		final int todosOffset = isOpcional() ? 1 : 0;
		final Enum[] enumConstants = mEnumType.getEnumConstants();
		CharSequence[] items = new CharSequence[enumConstants.length + todosOffset];
		if (isOpcional())
			items[0] = mTodosText;
		for (int i=todosOffset ; i < enumConstants.length + todosOffset ; i++)
			items[i] = enumConstants[i - todosOffset].toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);		
		int position = pObject == null ? 0 : pObject.ordinal() + todosOffset;		
		builder.setSingleChoiceItems(items, position, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Undoes the shift. Tapping position 0 in optional mode gives -1, which is
				// reported as null.
				final int position = which - todosOffset;
				final Enum pObject = position == -1 ? null : enumConstants[position];
				pListener.onItemSelected(pObject);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pListener.onCancel();
			}
		});
		builder.setCancelable(false);
		builder.setTitle(mTitulo);
		builder.show();
	}

	/**
	 * Walks the constants in the same order as the array that built the checkboxes, so the output
	 * keeps declaration order.
	 */
	private List<? extends Enum> listFromSelectedItems(boolean[] selectedItems) {
		final Enum[] enumConstants = mEnumType.getEnumConstants();
		List<Enum> list = new ArrayList<Enum>();
		for (int i=0 ; i < enumConstants.length ; i++) {
			if (selectedItems[i])
				list.add(enumConstants[i]);
		}
		return list;
	}

}
