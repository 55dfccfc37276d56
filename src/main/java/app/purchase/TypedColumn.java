/*
 * Declares a column of ColumnType.OBJECT holding values of the given class.
 */
package app.purchase;

public class TypedColumn extends ColumnBase {

    public TypedColumn(Class cls, String columnName, String displayName, int indexKey) {

        super(ColumnType.OBJECT, cls, columnName, displayName, indexKey);

    }

}
