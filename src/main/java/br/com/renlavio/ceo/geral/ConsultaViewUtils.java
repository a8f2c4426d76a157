/*
 * Binds fields of a ConsultaResult.Registro to Android TextViews, with optional date, date-time or
 * decimal formatting and String.format patterns. Callers create a RegistroViewBinder for a record
 * and a root view and chain update calls on it, since every update returns the binder. Each
 * overload resolves field names to string values and view ids to TextViews. Each one ends in the
 * TextView overload, which formats, sets the text and applies the hide and multi-line settings.
 * FormatSettings carries the pattern, the value conversion and those two flags.
 */
package br.com.renlavio.ceo.geral;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConsultaViewUtils {

    private static final String TAG = "ConsultaViewUtils";
    /**
     * Locale used only to parse the incoming "yyyy-MM-dd" and "yyyy-MM-dd HH:mm" strings, not for
     * the output formats.
     */
    static final Locale LOCALE = new Locale("pt", "BR");

    public static RegistroViewBinder createRegistroViewBinder(ConsultaResult.Registro registro, View view) {
        return new RegistroViewBinder(registro, view);
    }

    /**
     * Holds one record and the root view searched for target ids; it keeps no other state, so it
     * can be reused for many fields of the same record.
     */
    public static class RegistroViewBinder {

        private final ConsultaResult.Registro mRegistro;
        private final View mView;

        private RegistroViewBinder(ConsultaResult.Registro registro, View view) {
            mRegistro = registro;
            mView = view;
        }

        public RegistroViewBinder updateTextView(String campo, int textViewId) {
            return updateTextView(campo, textViewId, null);
        }


        public RegistroViewBinder updateTextView(String campo, int textViewId, FormatSettings settings) {
            // Only this single-field path lowercases the key; the array overloads look keys up
            // exactly as given.
            campo = campo.toLowerCase();
            // A missing or null field becomes "", so the later formatting and hide-when-empty
            // logic see an empty string rather than null.
            final String value = mRegistro.get(campo) != null ? mRegistro.get(campo).toString() : "";
            return updateTextView(textViewId, value, settings);
        }

        public RegistroViewBinder updateTextView(int textViewId, String value, FormatSettings settings) {
            return updateTextView(textViewId, new String[] { value }, settings);
        }

        /**
         * Fails fast with the resource entry name when the id is absent under the root view or is
         * not a TextView.
         */
        public RegistroViewBinder updateTextView(int textViewId, String[] values, FormatSettings settings) {
            final View view = mView.findViewById(textViewId);
            if (view == null) {
                throw new RuntimeException("View não encontrada: " + getResourceEntryName(textViewId));
            }
            if (!(view instanceof TextView)) {
                throw new RuntimeException("A view informada não é TextView: " + getResourceEntryName(textViewId));
            }
            return updateTextView((TextView) view, values, settings);
        }

        /**
         * One value may be used bare or inserted into the settings pattern; several values require
         * a pattern with one %s per value. For example, values {"12","ABC"} with "#%s %s" give
         * "#12 ABC". The Format conversion is applied to each value before substitution.
         */
        public RegistroViewBinder updateTextView(TextView tv, String[] values, FormatSettings settings) {

            final Format format = settings != null ? settings.mFormat : null;
            final String str = settings != null ? settings.mText : null;
            final boolean hideWhenEmpty = settings != null && settings.mHideWhenEmpty;
            final boolean multipleLines = settings != null && settings.mMultipleLines;

            if (values.length == 1) {
                final String value = getFormattedValue(values[0], format);
                tv.setText(str != null ? String.format(str, value) : value);
            }
            else {
                if (str == null) {
                    throw new RuntimeException("Informe o FormatSettings para campos com mais de um valor.");
                }
                final String[] args = new String[values.length];
                for (int i = 0; i < args.length; i++) {
                    args[i] = getFormattedValue(values[i], format);
                }
                tv.setText(String.format(str, (Object[]) args));
            }

            // The check is on the final text, so a pattern with literal characters never hides:
            // "#%s %s" with two empty values yields "# ". That is why the item path below tests
            // the raw values instead.
            if (hideWhenEmpty && TextUtils.isEmpty(tv.getText())) {
                tv.setVisibility(View.GONE);
            }
            else {
                // Visibility is set explicitly either way so a view hidden by an earlier bind
                // shows again.
                tv.setVisibility(View.VISIBLE);
            }

            // This only switches to multi-line; a false flag leaves the view's current line and
            // ellipsize settings untouched.
            if (multipleLines) {
                tv.setSingleLine(false);
                tv.setEllipsize(null);
            }

            return this;
        }

        public <T extends Enum<T>>RegistroViewBinder updateTextViewWithEnum(String campo, int textViewId, Class<T> enumClass) {
            return updateTextViewWithEnum(campo, textViewId, enumClass, null);
        }

        public <T extends Enum<T>>RegistroViewBinder updateTextViewWithEnum(String campo, int textViewId, Class<T> enumClass, FormatSettings settings) {
            // A null enum result is shown as empty text; otherwise the constant's toString is
            // shown.
            final Enum e = ConsultaUtils.getEnum(mRegistro, campo, enumClass);
            final String enumName = e != null ? e.toString() : "";
            return updateTextView(textViewId, enumName, settings);
        }

        public RegistroViewBinder updateTextView(String[] campos, int textViewId, FormatSettings settings) {
            final String[] values = getValuesFromKeys(campos);
            return updateTextView(textViewId, values, settings);
        }

        @SuppressWarnings("UnusedDeclaration")
        public <T extends Enum<T>>RegistroViewBinder updateRegistroItem(int viewId, String descricao, String campo, Class<T> enumClass) {
            final Enum e = ConsultaUtils.getEnum(mRegistro, campo, enumClass);
            return updateRegistroItemWithValues(viewId, descricao, new String[] { e != null ? e.toString() : "" }, null);
        }

        public RegistroViewBinder updateRegistroItem(int viewId, String descricao, String campo) {
            final String[] keys = { campo };
            return updateRegistroItem(viewId, descricao, keys, null);
        }

        @SuppressWarnings("UnusedDeclaration")
        public RegistroViewBinder updateRegistroItem(int viewId, String descricao, String campo, FormatSettings settings) {
            final String[] keys = { campo };
            return updateRegistroItem(viewId, descricao, keys, settings);
        }

        public RegistroViewBinder updateRegistroItem(int viewId, String descricao, String[] campos, FormatSettings settings) {
            return updateRegistroItemWithValues(viewId, descricao, getValuesFromKeys(campos), settings);
        }

        /**
         * viewId must be a container holding the GenericRegistroItem description and value
         * TextViews. The label is set even when the row ends up hidden. The whole row is hidden
         * only when every value is empty and the settings ask for it.
         */
        private RegistroViewBinder updateRegistroItemWithValues(int viewId, String descricao, String[] values, FormatSettings settings) {
            final View v = mView.findViewById(viewId);
            final TextView tvDescricao = v.findViewById(R.id.GenericRegistroItem_tvDescricao);
            final TextView tvVal = v.findViewById(R.id.GenericRegistroItem_tvValor);
            tvDescricao.setText(descricao);

            if (settings != null && settings.mHideWhenEmpty && isStringArrayEmpty(values)) {
                mView.findViewById(viewId).setVisibility(View.GONE);
            }
            else {
                mView.findViewById(viewId).setVisibility(View.VISIBLE);
                updateTextView(tvVal, values, settings);
            }
            return this;
        }

        /**
         * Returns true for a zero-length array as well, since the loop never finds a non-empty
         * entry.
         */
        private boolean isStringArrayEmpty(String[] arr) {
            for (String s : arr) {
                if (!TextUtils.isEmpty(s)) {
                    return false;
                }
            }
            return true;
        }

        @SuppressWarnings("UnusedDeclaration")
        public RegistroViewBinder updateCadastro(int viewId, String descricaoLabel, String campo1, String campo2) {
            // Shows two fields as "#first second" and hides the row when both are empty.
            return updateRegistroItem(viewId, descricaoLabel, new String[] { campo1, campo2 }, new FormatSettings("#%s %s").setHideWhenEmpty(true));
        }

        private String[] getValuesFromKeys(String[] campos) {
            final String[] values = new String[campos.length];
            for (int i = 0; i < campos.length; i++) {
                final String campo = campos[i];
                values[i] = mRegistro.get(campo) != null ? mRegistro.get(campo).toString() : "";
            }
            return values;
        }

        private String getResourceEntryName(int id) {
            return mView.getResources().getResourceEntryName(id);
        }

    }

    /**
     * If conversion throws, for example because of an unparseable date or Float.valueOf(""), the
     * error is logged and the raw value is returned unchanged. DATE reaches the final return
     * through its break, while the other cases return directly.
     */
    private static String getFormattedValue(String value, Format format) {

        if (format == null) {
            return value;
        }

        try {
            switch (format) {
                case DATE:
                    value = formatDate(value);
                    break;

                case DATE_TIME:
                    return formatDateTime(value);

                case FLOAT:
                    return formatFloat(value);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "getFormattedValue", e);
        }

        return value;
    }

    /**
     * Converts "yyyy-MM-dd" text to "dd/MM/yyyy"; empty input gives "" and a parse failure
     * propagates as an exception.
     */
    public static String formatDate(String value) throws Exception {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd", LOCALE);
        Date d = sdf.parse(value);
        return formatDate(d);
    }

    public static String formatDate(ConsultaResult.Registro registro, String campo) {
        final Date date = ConsultaUtils.parseDate(registro, campo);
        return date != null ? formatDate(date) : "";
    }

    public static String formatDate(Date value) {
        return DateFormat.format("dd/MM/yyyy", value).toString();
    }

    /**
     * Converts "yyyy-MM-dd HH:mm" text to "dd/MM/yyyy, HH:mm", with the same empty and failure
     * handling as formatDate.
     */
    public static String formatDateTime(String value) throws Exception {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm", LOCALE);
        Date d = sdf.parse(value);
        return formatDateTime(d);
    }

    public static String formatDateTime(Date value) {
        return DateFormat.format("dd/MM/yyyy, HH:mm", value).toString();
    }

    /**
     * Throws NumberFormatException for empty or non-numeric text, and NullPointerException for
     * null.
     */
    public static String formatFloat(String value) {
        return formatFloat(Float.valueOf(value));
    }

    public static String formatFloat(float f) {
        // No locale is passed, so grouping and decimal symbols follow the default locale: 1234.5
        // gives "1,234.50" under an English locale.
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(f);
    }

    public enum Format {
        DATE, DATE_TIME, FLOAT
    }

    /**
     * mText is a String.format pattern and mFormat a per-value conversion; both may be null,
     * meaning the value is shown as it is.
     */
    public static class FormatSettings {
        private final Format mFormat;
        private final String mText;
        private boolean mHideWhenEmpty;
        private boolean mMultipleLines;

        public FormatSettings() {
            this(null, null);
        }

        public FormatSettings(Format format) {
            this(null, format);
        }

        public FormatSettings(String format) {
            this(format, null);
        }

        public FormatSettings(boolean hideWhenEmpty) {
            this(null, null);
            mHideWhenEmpty = hideWhenEmpty;
        }

        /**
         * Argument order is pattern first, then conversion type; the single-argument constructors
         * delegate here with the other one null.
         */
        public FormatSettings(String format, Format type) {
            mText = format;
            mFormat = type;
        }

        public boolean isHideWhenEmpty() {
            return mHideWhenEmpty;
        }

        public FormatSettings setHideWhenEmpty(boolean hideWhenEmpty) {
            mHideWhenEmpty = hideWhenEmpty;
            return this;
        }

        public FormatSettings setMultipleLines(boolean multipleLines) {
            mMultipleLines = multipleLines;
            return this;
        }

    }

}
