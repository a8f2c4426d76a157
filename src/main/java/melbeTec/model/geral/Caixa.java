/*
 * Maps a row of the caixa table to an ORM entity whose columns live in TrackableField holders,
 * with each foreign key held as a loaded object. The ...Integer setters pass a key to that
 * object's LoadDB, and the matching getters read the key back, giving null for a missing object or
 * id 0. Company and terminal load errors reach the caller except while the record's state is
 * LOADING; the user lookups never throw.
 */
package melbeTec.model.geral;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposCadastro;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.pedido.CaixaItem;

import java.util.ArrayList;
import java.util.Date;

@ORMTable(TableName = "caixa")
public class Caixa extends BaseCadastro 
{
	/**
	 * Starts as null, not 0 as in the lookup classes, so a new caixa reports no id.
	 */
	@ORMField(PrimaryKey = true, FieldName = "_id", Tipo = BaseDadosFieldTipo.INTEGER)
	private TrackableField<Integer> Id = new TrackableField<Integer>(null);
	
	/**
	 * Each foreign key starts with an empty object so the setters can call LoadDB on it without a
	 * null check.
	 */
	@ORMField(ForeignKey = true, FieldName = "fk_empresa", Tipo = BaseDadosFieldTipo.INTEGER)
	private TrackableField<CadastroLoockup> Empresa = new TrackableField<CadastroLoockup>(new CadastroLoockup());
	
	@ORMField(ForeignKey = true, FieldName = "fk_terminal", Tipo = BaseDadosFieldTipo.INTEGER)
	private TrackableField<Terminal> Terminal = new TrackableField<Terminal>(new Terminal());
	
	@ORMField(ForeignKey = true, FieldName = "fk_abertura_usuario", Tipo = BaseDadosFieldTipo.INTEGER)
	private TrackableField<Usuario> UsuarioAbertura = new TrackableField<Usuario>(new Usuario());
	
	@ORMField(ForeignKey = true, FieldName = "fk_fechamento_usuario", Tipo = BaseDadosFieldTipo.INTEGER)
	private TrackableField<Usuario> UsuarioFechamento = new TrackableField<Usuario>(new Usuario());
	
	@ORMField(FieldName = "abertura_data_hora", Tipo = BaseDadosFieldTipo.DATETIME)
	private TrackableField<Date> Data_hora_abertura = new TrackableField<Date>(null);
	
	@ORMField(FieldName = "fechamento_data_hora", Tipo = BaseDadosFieldTipo.DATETIME)
	private TrackableField<Date> Data_hora_fechamento = new TrackableField<Date>(null);
	
	@ORMField(FieldName = "codigo_integracao", CodigoIntegracao = true, Tipo = BaseDadosFieldTipo.STRING, Tamanho = 80)
	private TrackableField<String> Codigo_Integracao = new TrackableField<String>(null);
	
	/**
	 * Carries no ORMField annotation; it grows only through addCaixaItem or through edits to the
	 * list that getCaixaItens returns.
	 */
	private final ArrayList<CaixaItem> mCaixaItens = new ArrayList<CaixaItem>();
	
	public Integer getId() 
	{
		return Id.get();
	}
	
	public void setId(Integer pValue) 
	{
		Id.set(pValue);
	}

	public Integer getEmpresaInteger() 
	{
		if (Empresa.get() == null || Empresa.get().getId() == 0)
			return null;
		else
			return Empresa.get().getId();
	}
	
	/**
	 * Example with key 5: if LoadDB(5) returns false, empresa_nao_encontrada is thrown. If the
	 * company loads but chk_empresa is false or its status is not ATIVO, the held object is
	 * reloaded with LoadDB(0) and the same error is thrown. The catch logs either case and
	 * rethrows it unless the state is LOADING.
	 */
	public void setEmpresaInteger(Integer pValue) throws Exception 
	{
		try 
		{
			if (!Empresa.get().LoadDB(pValue))
				throw new ExceptionRes(R.string.empresa_nao_encontrada);
			else 
			{
				// The check applies outside LOADING only, so a record being read back keeps its
				// stored company even if that company is inactive.
				if ((!Empresa.get().getChk_empresa() || Empresa.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO) && (getState() != BaseCadastroState.LOADING)) 
				{
					Empresa.get().LoadDB(0);
					throw new ExceptionRes(R.string.empresa_nao_encontrada);
				}
			}
		} catch (Exception ex) 
		{
			Log.e("Caixa", "LoadEmpresa", ex);
			// While LOADING, a bad key is only logged, so the caixa still loads.
			if (getState() != BaseCadastroState.LOADING) 
			{
				throw ex;
			}
		}
	}
	
	public String getEmpresaFantasia() 
	{
		if (Empresa.get() == null || Empresa.get().getId() == 0)
			return null;
		else
			return Empresa.get().getFantasia();
	}
	
	public Integer getTerminalInteger() 
	{
		if (Terminal.get() == null || Terminal.get().getId() == 0)
			return null;
		else
			return Terminal.get().getId();
	}
	
	/**
	 * Same error flow as setEmpresaInteger, without the status check.
	 */
	public void setTerminalInteger(Integer pValue) throws Exception 
	{
		try 
		{
			if (!Terminal.get().LoadDB(pValue))
				throw new ExceptionRes(R.string.terminal_nao_encontrado);
		} catch (Exception ex) 
		{
			Log.e("Caixa", "LoadTerminal", ex);
			if (getState() != BaseCadastroState.LOADING) 
			{
				throw ex;
			}
		}
	}
	
	/**
	 * Returns the terminal's own code rather than its id, though id 0 still means no terminal.
	 */
	public Integer getCodTerminal() 
	{
		if (Terminal.get() == null || Terminal.get().getId() == 0)
			return null;
		else
			return Terminal.get().getCodTerminal();
	}
	
	public Integer getUsuarioAberturaInteger() 
	{
		if (UsuarioAbertura.get() == null || UsuarioAbertura.get().getId() == 0)
			return null;
		else
			return UsuarioAbertura.get().getId();
	}
	
	/**
	 * Ignores LoadDB's result and logs any exception without rethrowing, as the fechamento setter
	 * also does.
	 */
	public void setUsuarioAberturaInteger(Integer pValue) 
	{
		try 
		{
			UsuarioAbertura.get().LoadDB(pValue);
		} catch (Exception ex) 
		{
			Log.e("Caixa", "LoadUsuarioAbertura", ex);
			// não procede com exception
		}
	}
	
	public String getUsuarioAberturaNome() 
	{
		if (UsuarioAbertura.get() == null || UsuarioAbertura.get().getId() == 0)
			return null;
		else
			return UsuarioAbertura.get().getNome();
	}
	
	public Integer getUsuarioFechamentoInteger() 
	{
		if (UsuarioFechamento.get() == null || UsuarioFechamento.get().getId() == 0)
			return null;
		else
			return UsuarioFechamento.get().getId();
	}
	
	public void setUsuarioFechamentoInteger(Integer pValue) 
	{
		try 
		{
			UsuarioFechamento.get().LoadDB(pValue);
		} catch (Exception ex) 
		{
			Log.e("Caixa", "LoadUsuarioFechamento", ex);
			// não procede com exception
		}
	}
	
	public String getUsuarioFechamentoNome() 
	{
		if (UsuarioFechamento.get() == null || UsuarioFechamento.get().getId() == 0)
			return null;
		else
			return UsuarioFechamento.get().getNome();
	}

	public Date getData_hora_abertura() 
	{
		return Data_hora_abertura.get();
	}
	
	public void setData_hora_abertura(Date pValue) 
	{
		Data_hora_abertura.set(pValue);
	}
	
	public Date getData_hora_fechamento() 
	{
		return Data_hora_fechamento.get();
	}
	
	public void setData_hora_fechamento(Date pValue) 
	{
		Data_hora_fechamento.set(pValue);
	}
	
	public String getCodigo_Integracao() 
	{
		return Codigo_Integracao.get();
	}
	
	public void setCodigo_Integracao(String pValue) 
	{
		Codigo_Integracao.set(pValue);
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers affect this caixa.
	 */
	public ArrayList<CaixaItem> getCaixaItens()
	{
		return mCaixaItens;
	}

	public void addCaixaItem(CaixaItem pValue) 
	{
		mCaixaItens.add(pValue);
	}
}
