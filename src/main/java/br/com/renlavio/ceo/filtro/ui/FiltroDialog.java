/*
 * Shows an AlertDialog that edits what cloneConsulta returns for the given query, not the shown
 * query itself. Rows are found by reflection: each annotated field with a label resource gets an
 * editor chosen by its type. Every editor writes straight into that single object through get and
 * set, so the fields themselves are the dialog's only state. The fragment receives the object only
 * when Aplicar or Limpar is pressed; Cancelar drops it, and opening the dialog again clones
 * afresh.
 */
package br.com.renlavio.ceo.filtro.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.filtro.model.Filtro;
import br.com.renlavio.ceo.fragment.BaseFragment;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.FiltroCampo;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.interfaces.IConsultaPeriodoPersonalizado;
import br.com.renlavio.ceo.ui.DatePicker;
import br.com.renlavio.ceo.ui.EnumSelector;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The filter screen of a report: a row for each @FiltroCampo field of a copy of the query (the
 * keys with a "filtro_<key>" label): the company, an enum, a list of enums or a date. Aplicar
 * hands the copy to the report's setConsulta; Limpar clears its filters first.
 */
public class FiltroDialog {

    private final Context mContext;
    /**
     * The object edited by every row and handed to the fragment by the buttons.
     */
    private final ConsultaBase mConsulta;

    private FiltroDialog(Context context, ConsultaBase consulta) {
        mContext = context;
        mConsulta = consulta;
    }

    public static AlertDialog show(Context context, final BaseFragment fragment, Filtro filtro) throws Exception {
        // Asks cloneConsulta for the query's own class, so the subclass fields are there to
        // reflect on.
        final FiltroDialog filtroDialog = new FiltroDialog(context, ConsultaUtils.cloneConsulta(filtro.getConsulta(), filtro.getConsulta().getClass()));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 16, 48, 16);
        // Walks from the concrete class up to but excluding ConsultaBase, so fields declared in
        // ConsultaBase itself never get a row, and a subclass's fields are listed before its
        // parents'.
        for (Class<?> c = filtroDialog.mConsulta.getClass(); c != ConsultaBase.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                FiltroCampo campo = field.getAnnotation(FiltroCampo.class);
                // getIdentifier returns 0 when no filtro_<key> string exists, so an annotated
                // field without a label is skipped like an unannotated one; for example, key
                // "empresa" needs the string filtro_empresa. The key is trimmed only for this
                // lookup.
                int rotulo = campo == null ? 0 : context.getResources().getIdentifier("filtro_" + campo.key().trim(), "string", context.getPackageName());
                if (rotulo != 0) {
                    // Lets get and set below read and write private fields.
                    field.setAccessible(true);
                    TextView tvRotulo = new TextView(context);
                    tvRotulo.setText(rotulo);
                    layout.addView(tvRotulo);
                    View linha = filtroDialog.criarLinha(field, campo, context.getString(rotulo));
                    // The row is tagged with the key as written in the annotation, untrimmed.
                    linha.setTag(campo.key());
                    layout.addView(linha);
                }
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.filtros)
                .setView(scroll)
                .setPositiveButton(R.string.aplicar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.setConsulta(filtroDialog.mConsulta);
                    }
                })
                .setNeutralButton(R.string.limpar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the filters on the same object the rows edited, then hands it
                        // over; the rows are not redrawn because the dialog closes on the click.
                        filtroDialog.mConsulta.limparFiltros();
                        fragment.setConsulta(filtroDialog.mConsulta);
                    }
                })
                .setNegativeButton(R.string.Cancelar, null)
                .show();
    }

    /**
     * Turns reflection failures into unchecked exceptions, so the click listeners and callbacks
     * need no throws clause.
     */
    private Object get(Field field) {
        try {
            return field.get(mConsulta);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void set(Field field, Object valor) {
        try {
            field.set(mConsulta, valor);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks the editor by field type: an int field is treated as a company id and gets the company
     * spinner. Any other type gets a tappable text, and a tap picks a date, a list of enum values,
     * or a single enum value for any remaining type.
     */
    private View criarLinha(final Field field, final FiltroCampo campo, final String rotulo) {
        if (field.getType() == int.class) {
            // The (Integer) cast unboxes the int read by reflection; each spinner selection is
            // written straight back into the field.
            return EmpresaFiltroLayoutBuilder.build(mContext, (Integer) get(field), new EmpresaFiltroLayoutBuilder.OnEmpresaSelecionadaListener() {
                @Override
                public void onEmpresaSelecionada(int empresaId) {
                    set(field, empresaId);
                }
            });
        }
        final TextView tvValor = new TextView(mContext);
        tvValor.setTextSize(18);
        tvValor.setPadding(0, 8, 0, 24);
        tvValor.setText(getTexto(field));
        tvValor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (field.getType() == Date.class) {
                    escolherData(field, campo, tvValor);
                } else if (List.class.isAssignableFrom(field.getType())) {
                    // Reads the element type from the field's generic declaration, so
                    // List<SomeEnum> gives SomeEnum; a raw List field would fail the
                    // ParameterizedType cast.
                    Class enumClass = (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    EnumSelector selector = new EnumSelector(mContext, rotulo, enumClass);
                    selector.setOpcional(campo.opcional());
                    selector.openMultiChoiceSelection((List) get(field), new EnumSelector.OnMultiChoiceSelectionListener() {
                        @Override
                        public void onItemsSelected(List<? extends Enum> pObjects) {
                            set(field, new ArrayList<>(pObjects));
                            tvValor.setText(getTexto(field));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    EnumSelector selector = new EnumSelector(mContext, rotulo, mContext.getString(R.string.todos), (Class) field.getType());
                    selector.setOpcional(campo.opcional());
                    selector.openSingleChoiceSelection((Enum) get(field), new EnumSelector.OnSingleChoiceSelectionListener() {
                        @Override
                        public void onItemSelected(Enum pObject) {
                            set(field, pObject);
                            tvValor.setText(getTexto(field));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        });
        return tvValor;
    }

    private String getTexto(Field field) {
        Object valor = get(field);
        if (valor instanceof Date) {
            return ConsultaViewUtils.formatDate((Date) valor);
        }
        if (valor == null || (valor instanceof List && ((List) valor).isEmpty())) {
            return mContext.getString(R.string.todos);
        }
        return valor instanceof List ? valor.toString().replaceAll("[\\[\\]]", "") : valor.toString();
    }

    /**
     * A date makes a custom period: the query's custom dates (the other one kept), with no preset
     * period.
     */
    private void escolherData(final Field field, final FiltroCampo campo, final TextView tvValor) {
        // Starts the picker at today when the field is still null.
        Calendar atual = Calendar.getInstance();
        if (get(field) != null) {
            atual.setTime((Date) get(field));
        }
        new DatePicker().show(mContext, atual.get(Calendar.YEAR), atual.get(Calendar.MONTH), atual.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateSetListener() {
            @Override
            public void onDateSet(Date pDate) {
                // Any query with a Date filter field must implement IConsultaPeriodoPersonalizado,
                // or this cast throws.
                IConsultaPeriodoPersonalizado consulta = (IConsultaPeriodoPersonalizado) mConsulta;
                // Only the key data_ini counts as the start; any other date key sets the end.
                boolean inicio = campo.key().equals("data_ini");
                // Both custom dates are written on every pick. The date not picked keeps its
                // custom value or falls back to the query's current start or end. For example,
                // picking an end date when no custom start exists copies getDataIni into the
                // custom start, so the period always has both ends.
                consulta.setDataIniPersonalizado(inicio ? pDate : consulta.getDataIniPersonalizado() != null ? consulta.getDataIniPersonalizado() : consulta.getDataIni());
                consulta.setDataFimPersonalizado(!inicio ? pDate : consulta.getDataFimPersonalizado() != null ? consulta.getDataFimPersonalizado() : consulta.getDataFim());
                consulta.setPeriodoConsulta(null);
                // Reads the text back from the field rather than using pDate, so it shows what the
                // query holds after the setters ran.
                tvValor.setText(getTexto(field));
            }
        });
    }
}
