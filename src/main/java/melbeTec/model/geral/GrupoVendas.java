/*
 * Maps the cadastro_grupo_venda table to an ORM entity holding an id, a description and an
 * integration code, each in a TrackableField read and written through plain getters and setters.
 * GrupoVendasItem keeps an instance of it alongside its own numeric group key.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

@ORMTable(TableName = "cadastro_grupo_venda")
public class GrupoVendas extends BaseCadastro
{
	@ORMField(PrimaryKey = true, FieldName = "_id", Tipo = BaseDadosFieldTipo.INTEGER)
	TrackableField<Integer> Id = new TrackableField<Integer>(0);
	
	@ORMField(FieldName = "descricao", Tamanho = 80, Tipo = BaseDadosFieldTipo.STRING)
	TrackableField<String> Descricao = new TrackableField<String>("");
	
	@ORMField(CodigoIntegracao = true, FieldName = "codigo_integracao", Tipo = BaseDadosFieldTipo.STRING, Tamanho = 80)
	TrackableField<String> Codigo_Integracao = new TrackableField<String>(null);
	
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

    public String getCodigo_Integracao() 
	{
		return Codigo_Integracao.get();
	}
    
	public void setCodigo_Integracao(String pValue) 
	{
		Codigo_Integracao.set(pValue);
	}
}
