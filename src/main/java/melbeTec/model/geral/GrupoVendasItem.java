/*
 * Maps a row of cadastro_grupo_venda_item, which links a group to a cadastro record by two plain
 * integer keys. A stored enum marks the link as one of two kinds, and that enum can also be read
 * and set by its ordinal for code that works with numbers.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

@ORMTable(TableName = "cadastro_grupo_venda_item")
public class GrupoVendasItem extends BaseCadastro
{
	@ORMField(PrimaryKey = true, FieldName = "_id", Tipo = BaseDadosFieldTipo.INTEGER)
	TrackableField<Integer> Id = new TrackableField<Integer>(0);
	
	@ORMField(ForeignKey = true, FieldName = "fk_cadastro_grupo_venda", Tipo = BaseDadosFieldTipo.INTEGER)
	TrackableField<Integer> fk_cadastro_grupo_venda = new TrackableField<Integer>(null);
	
	@ORMField(ForeignKey = true, FieldName = "fk_cadastro", Tipo = BaseDadosFieldTipo.INTEGER)
	TrackableField<Integer> Fk_cadastro = new TrackableField<Integer>(null);
	
	@ORMField(FieldName = "codigo_integracao", CodigoIntegracao = true, Tipo = BaseDadosFieldTipo.STRING, Tamanho = 80)
	TrackableField<String> Codigo_Integracao = new TrackableField<String>(null);
	
	@ORMField(FieldName = "tipo", Tipo = BaseDadosFieldTipo.ENUM)
	TrackableField<ItemGrupoVendaTipo> Tipo = new TrackableField<ItemGrupoVendaTipo>(ItemGrupoVendaTipo.CLIENTE);
	
	/**
	 * Not an ORM column, and independent of fk_cadastro_grupo_venda: setting either one leaves the
	 * other unchanged.
	 */
	GrupoVendas GrupodeVendas = null; 
	
	public GrupoVendasItem()
	{
		GrupodeVendas = new GrupoVendas();
	}
	
	public GrupoVendas getGrupoVendas()
	{
		return GrupodeVendas;
	}
	
	public void setGrupoVendas(GrupoVendas pValue)
	{
		GrupodeVendas = pValue;
	}
	
	public Integer getId() 
	{
		return Id.get();
	}
	
	public void setId(Integer pValue) 
	{
		Id.set(pValue);
	}
	
	public String getCodigo_Integracao() 
	{
		return Codigo_Integracao.get();
	}
	
	public void setCodigo_Integracao(String pValue) 
	{
		Codigo_Integracao.set(pValue);
	}
	
	public ItemGrupoVendaTipo getTipo()
	{
		return Tipo.get();
	}
	
	public void setTipo(ItemGrupoVendaTipo pValue)
	{
		 Tipo.set(pValue);
	}
	
	/**
	 * Returns the enum's position: CLIENTE gives 0 and VENDEDOR gives 1, so reordering the
	 * constants changes these numbers.
	 */
	public Integer getTipoInteger()
	{
		return Tipo.get().ordinal();
	}
	
	/**
	 * Indexes values() directly: 1 selects VENDEDOR, a value outside 0 to 1 throws
	 * ArrayIndexOutOfBoundsException, and null throws NullPointerException on unboxing.
	 */
	public void setTipoInteger(Integer pValue)
	{
		 Tipo.set(ItemGrupoVendaTipo.values()[pValue]); 
	}
	
	public Integer getFk_cadastroInteger() 
	{
		return Fk_cadastro.get();
	}
	
	public void setFk_cadastroInteger(Integer pValue)
	{
		Fk_cadastro.set(pValue);
	}
	
	public Integer getfk_cadastro_grupo_vendaInteger() 
	{
		return fk_cadastro_grupo_venda.get();
	}
	
	public void setfk_cadastro_grupo_vendaInteger(Integer pValue)
	{
		fk_cadastro_grupo_venda.set(pValue);
	}
	
	/**
	 * Nested in the entity and held by the ENUM column Tipo, which defaults to CLIENTE.
	 */
	public static enum ItemGrupoVendaTipo
	{
		CLIENTE,
		VENDEDOR
	};
}
