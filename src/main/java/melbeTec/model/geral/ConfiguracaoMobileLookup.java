/*
 * Maps the configuracao_mobile table to an ORM entity with just an id and a description, each kept
 * in a TrackableField and exposed through plain getters and setters.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

@ORMTable(TableName = "configuracao_mobile")
public class ConfiguracaoMobileLookup extends BaseCadastro
{
	/**
	 * Starts at 0 rather than null, so getId returns 0 until setId is called.
	 */
	@ORMField(PrimaryKey = true, FieldName = "_id", Tipo = BaseDadosFieldTipo.INTEGER)
	private TrackableField<Integer> Id = new TrackableField<Integer>(0);
	
	@ORMField(FieldName = "descricao", Tamanho = 80, Tipo = BaseDadosFieldTipo.STRING)
	private TrackableField<String> Descricao = new TrackableField<String>(null);

	public Integer getId() 
	{
		return Id.get();
	}
	
	public void setId(Integer pValue) 
	{
		Id.set(pValue);
	}

	public String getDescricao() 
	{
		return Descricao.get();
	}

	public void setDescricao(String pValue) 
	{
		Descricao.set(pValue); 
	}
}
