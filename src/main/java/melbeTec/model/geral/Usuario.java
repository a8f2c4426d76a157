/*
 * Maps the _id and nome columns of the usuario table, with read-only getters over TrackableField
 * values.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Maps the "usuario" table: a user of the system.
 */
@ORMTable(TableName = "usuario")
public class Usuario extends BaseCadastro
{
	@ORMField(PrimaryKey = true, FieldName = "_id", Tipo = BaseDadosFieldTipo.INTEGER)
	private TrackableField<Integer> Id = new TrackableField<Integer>(0);

	/**
	 * Declared with an ORM size of 80 and null until set.
	 */
	@ORMField(FieldName = "nome", Tamanho = 80, Tipo = BaseDadosFieldTipo.STRING)
	private TrackableField<String> Nome = new TrackableField<String>(null);

	public Integer getId()
	{
		return Id.get();
	}

	public String getNome()
	{
		return Nome.get();
	}
}
