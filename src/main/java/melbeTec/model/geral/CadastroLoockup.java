/*
 * Maps four columns of the cadastro table through ORM annotations, each value held in a
 * TrackableField. All of them are read-only except status, which is set from its ordinal.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import br.com.futura.lib.tipo.TiposCadastro;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * A lookup of the "cadastro" table: id, name, whether it is a company ('S') and its status.
 */
@ORMTable(TableName = "cadastro")
public class CadastroLoockup extends BaseCadastro
{
	@ORMField(PrimaryKey = true, FieldName = "_id", Tipo = BaseDadosFieldTipo.INTEGER)
	private TrackableField<Integer> Id = new TrackableField<Integer>(0);

	@ORMField(FieldName = "fantasia", Tamanho = 80, Tipo = BaseDadosFieldTipo.STRING)
	private TrackableField<String> Fantasia = new TrackableField<String>(null);

	/**
	 * Defaults to "N". Any stored value other than exactly "S" reads as false.
	 */
	@ORMField(FieldName = "chk_empresa", Tamanho = 1, Tipo = BaseDadosFieldTipo.STRING)
	private TrackableField<String> Chk_empresa = new TrackableField<String>("N");

	@ORMField(FieldName = "status", Tipo = BaseDadosFieldTipo.ENUM)
	private TrackableField<TiposCadastro.CadastroStatus> Status = new TrackableField<TiposCadastro.CadastroStatus>(null);

	public Integer getId()
	{
		return Id.get();
	}

	public String getFantasia()
	{
		return Fantasia.get();
	}

	/**
	 * Never returns null, because the constant is the receiver of equals.
	 */
	public Boolean getChk_empresa()
	{
		return "S".equals(Chk_empresa.get());
	}

	public TiposCadastro.CadastroStatus getStatus()
	{
		return Status.get();
	}

	/**
	 * pValue is an ordinal of CadastroStatus. A null pValue throws NullPointerException on
	 * unboxing, and an index outside the constants throws ArrayIndexOutOfBoundsException.
	 */
	public void setStatusInteger(Integer pValue)
	{
		Status.set(TiposCadastro.CadastroStatus.values()[pValue]);
	}
}
