/*
 * Supplies one shared stateless mapper that turns a Cursor row into a value through
 * CursorQuery.readRow.
 */
package app.purchase;

import android.database.Cursor;

final class CursorMapper
        implements CursorQuery.Mapper {

  private static final CursorMapper INSTANCE = new CursorMapper();

  private CursorMapper() {}

  public static CursorQuery.Mapper getInstance() {
    return INSTANCE;
  }

  @Override
  public Object map(Object value) {
    // A non-Cursor argument throws ClassCastException here.
    return CursorQuery.readRow((Cursor) value);
  }
}
