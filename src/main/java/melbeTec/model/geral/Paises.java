/*
 * Maps the paises table to an ORM entity with an id and a description, each in a TrackableField
 * behind plain getters and setters.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

@ORMTable(TableName = "paises")
public class Paises extends BaseCadastro 
{
	/**
	 * Starts at 0, so getId returns 0 rather than null until a value is set.
	 */
	@ORMField(PrimaryKey = true, FieldName = "_id", Tipo = BaseDadosFieldTipo.INTEGER)
	private TrackableField<Integer> Id = new TrackableField<Integer>(0);
	
	/**
	 * Tamanho is 50 here, while the other description columns in this package use 80.
	 */
	@ORMField(FieldName = "descricao", Tamanho = 50, Tipo = BaseDadosFieldTipo.STRING)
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
