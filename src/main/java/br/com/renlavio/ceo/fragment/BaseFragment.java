package br.com.renlavio.ceo.fragment;

import android.util.Log;

import androidx.fragment.app.Fragment;

import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.filtro.model.Filtro;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A report screen of the main screen (its Listener). A screen opened from another with setFragment
 * is its child, and gets the parent's query when the parent's filters change.
 */
public abstract class BaseFragment extends Fragment {

    public static final String ARG_CONSULTA = "consulta";

    public interface Listener {
        void onAbrirFiltros(BaseFragment fragment, Filtro filtro);

        void onUpdateFiltros(BaseFragment fragment, Filtro filtro);

        void onProgressVisible(boolean visible);

        void onUpdateTitle(BaseFragment fragment);

        void onUpdateFiltrosMenu(BaseFragment fragment);

        void onShowFragment(BaseFragment fragment);
    }

    private final List<BaseFragment> mChildren = new ArrayList<>();

    public abstract BaseConsultaController getConsultaController();

    public abstract String getTitle();

    public abstract String getSubTitle();

    public Listener getListener() {
        return getActivity() instanceof Listener ? (Listener) getActivity() : null;
    }

    /**
     * The "consulta" argument; a screen that keeps its query elsewhere overrides it.
     */
    public ConsultaBase getConsulta() {
        return getArguments() != null ? (ConsultaBase) getArguments().getSerializable(ARG_CONSULTA) : null;
    }

    /**
     * Takes a changed query (from the filter screen or the parent) and loads it.
     */
    public void setConsulta(ConsultaBase consulta) {
        if (getArguments() != null) {
            getArguments().putSerializable(ARG_CONSULTA, consulta);
        }
        loadConsulta(consulta);
        updateChildrenConsulta(consulta);
    }

    public void loadConsulta(ConsultaBase consulta) {
        getConsultaController().setConsulta(consulta);
        getConsultaController().loadConsulta();
    }

    /**
     * Each open child gets a copy of consulta as its own kind of query.
     */
    public void updateChildrenConsulta(ConsultaBase consulta) {
        for (BaseFragment child : mChildren) {
            if (child.isAdded() && child.getConsulta() != null) {
                try {
                    child.setConsulta(ConsultaUtils.cloneConsulta(consulta, child.getConsulta().getClass()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Makes this screen a child of parent, which hands it its changed query.
     */
    public void setParent(BaseFragment parent) {
        parent.mChildren.add(this);
    }

    /**
     * Shows fragment over this screen, on the back stack.
     */
    public void setFragment(BaseFragment fragment) {
        if (getListener() != null) {
            getListener().onShowFragment(fragment);
        }
    }

    public void setProgressVisible(boolean visible) {
        if (getListener() != null && isAdded()) {
            getListener().onProgressVisible(visible);
        }
    }

    public void updateTitle() {
        if (getListener() != null && isAdded()) {
            getListener().onUpdateTitle(this);
        }
    }

    /**
     * Shows the filters menu item where this screen has one, with the count of changed filters.
     */
    public void updateFiltrosMenuItem() {
        try {
            updateFiltros();
        } catch (Exception e) {
            Log.e("BaseFragment", "updateFiltros", e);
        }
        if (getListener() != null && isAdded()) {
            getListener().onUpdateFiltrosMenu(this);
        }
    }

    /**
     * Has the controller hand the filters on to onUpdateFiltro, for the count on the menu.
     */
    public void updateFiltros() throws Exception {
        if (shouldCreateFiltrosMenu() && isAdded()) {
            getConsultaController().updateFiltro();
        }
    }

    public void abrirFiltros() throws Exception {
        getConsultaController().abrirFiltro();
    }

    /**
     * True when Back was handled here.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean shouldCreateFiltrosMenu() {
        return false;
    }
}
