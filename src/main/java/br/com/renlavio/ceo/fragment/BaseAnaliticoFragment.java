/*
 * Base for list screens that show one query's rows in a RecyclerView with a floating group header.
 * onActivityCreated wires the list, the header manager, the scroll listener and the row clicks,
 * and only then calls the superclass, which starts the load. onDadosCarregados installs a fresh
 * adapter and recomputes the header after layout; every scroll recomputes it again. A tapped row
 * asks the subclass for a follow-up screen, which is registered as this screen's child before it
 * is shown.
 */
package br.com.renlavio.ceo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registros;
import br.com.renlavio.ceo.ui.ItemHeaderManager;
import br.com.renlavio.ceo.ui.RegistrosAdapter;

/**
 * A list screen: the rows of its "consulta" argument in a RegistrosAdapter table under the header
 * of the first visible row's group (its value, count and total); a tap on a row opens what
 * onRegistroClick gives.
 */
public abstract class BaseAnaliticoFragment extends BaseDadosFragment {

    /**
     * Created in onActivityCreated before super starts the load, so onDadosCarregados and the
     * scroll listener find it set.
     */
    private ItemHeaderManager mItemHeaderManager;

    /** The table's columns. */
    protected abstract RegistrosAdapter.Builder getAdapterBuilder();

    /** The field rows are grouped by and the one totalled in the header. */
    protected abstract String getCampoGrupo();

    protected abstract String getCampoTotal();

    /** The header's text for the group of registro. */
    protected abstract String getTextoGrupo(Registro registro);

    /** The header's text for the group's total. */
    protected String getTextoTotal(float total) {
        return "R$ " + ConsultaViewUtils.formatFloat(total);
    }

    /** The screen a row opens, or null. */
    protected abstract BaseFragment onRegistroClick(Registro registro) throws Exception;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_analitico, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final RecyclerView rvItens = getView().findViewById(R.id.Analitico_rvItens);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvItens.setLayoutManager(layoutManager);
        // The header listener hides the empty text and shows the group bar when there is a group,
        // and does the reverse on onEmptyData.
        mItemHeaderManager = new ItemHeaderManager(getCampoGrupo(), getCampoTotal(), layoutManager, new ItemHeaderManager.ItemHeaderListener() {
            @Override
            public void onUpdateItemHeader(ItemHeaderManager.ItemHeader item) {
                getView().findViewById(R.id.Analitico_tvVazio).setVisibility(View.GONE);
                getView().findViewById(R.id.Analitico_lyGrupo).setVisibility(View.VISIBLE);
                setText(R.id.Analitico_tvGrupo, getTextoGrupo(item.getRegistro()));
                // The plural resource gets the count both as the quantity that picks the form and
                // as its format argument.
                setText(R.id.Analitico_tvQuantidade, getResources().getQuantityString(R.plurals.registros, item.getCount(), item.getCount()));
                setText(R.id.Analitico_tvTotal, getTextoTotal(item.getTotal()));
            }

            @Override
            public void onEmptyData() {
                getView().findViewById(R.id.Analitico_tvVazio).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.Analitico_lyGrupo).setVisibility(View.GONE);
            }
        });
        rvItens.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Recomputed from the full row list on every scroll; the manager was given the
                // layout manager above to find the first visible row.
                mItemHeaderManager.updateItemHeader(getRegistros());
            }
        });
        // A click listener is set each time a row view attaches, so recycled views get one again;
        // the position is looked up at click time rather than captured.
        rvItens.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = rvItens.getChildAdapterPosition(v);
                        try {
                            // Adapter position 0 is taken as the column header, so data row i sits
                            // at position i + 1; a tap at position 3 opens getRegistros().get(2).
                            // Position 0, or NO_POSITION (-1), opens nothing.
                            BaseFragment fragment = position > 0 ? onRegistroClick(getRegistros().get(position - 1)) : null;
                            if (fragment != null) {
                                // Registered as a child before it is shown, so a later setConsulta
                                // on this screen reaches it.
                                fragment.setParent(BaseAnaliticoFragment.this);
                                setFragment(fragment);
                            }
                        } catch (Exception e) {
                            // Any exception from onRegistroClick, such as a failed cast of a row
                            // value, ends as a short toast.
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        // Called last, so the list and header manager exist before BaseDadosFragment starts
        // loading.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onDadosCarregados(ConsultaResult.Dados dados) {
        final RecyclerView rvItens = getView().findViewById(R.id.Analitico_rvItens);
        // Resets the header manager before the new rows replace the adapter.
        mItemHeaderManager.clearItems();
        rvItens.setAdapter(getAdapterBuilder().setRegistros(getRegistros()).build());
        // Posted so the header is computed after the RecyclerView has laid out the new rows and a
        // first visible position exists.
        rvItens.post(new Runnable() {
            @Override
            public void run() {
                mItemHeaderManager.updateItemHeader(getRegistros());
            }
        });
    }

    private void setText(int id, String texto) {
        ((TextView) getView().findViewById(id)).setText(texto);
    }

    public Registros getRegistros() {
        return getDados().getRegistros();
    }

    @Override
    public String getSubTitle() {
        // Returns an empty subtitle before the first load, because getRegistros would dereference
        // a null getDados.
        return getDados() == null ? "" : getResources().getQuantityString(R.plurals.registros, getRegistros().size(), getRegistros().size());
    }
}
