/*
 * Maps the _id and cod_terminal columns of the terminal table through ORM annotations, with
 * read-only getters over TrackableField values.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Maps the "terminal" table: a point of sale and its number.
 */
@ORMTable(TableName = "terminal")
public class Terminal extends BaseCadastro
{
	@ORMField(PrimaryKey = true, FieldName = "_id", Tipo = BaseDadosFieldTipo.INTEGER)
	private TrackableField<Integer> Id = new TrackableField<Integer>(0);

	/**
	 * Starts as null, unlike Id, which starts at 0, so getCodTerminal can return null until a
	 * value is set.
	 */
	@ORMField(FieldName = "cod_terminal", Tipo = BaseDadosFieldTipo.INTEGER)
	private TrackableField<Integer> Cod_terminal = new TrackableField<Integer>(null);

	public Integer getId()
	{
		return Id.get();
	}

	public Integer getCodTerminal()
	{
		return Cod_terminal.get();
	}
}
