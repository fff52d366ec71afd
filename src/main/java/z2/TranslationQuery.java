package z2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.function.Function;

/**
 * A prepared query whose parameters are set by position with where(); first() runs it and reads
 * the first row, or gives null when there is none.
 */
public class TranslationQuery<T> {
    private final SQLiteDatabase db;
    private final String sql;
    private final String[] args;
    private final Function<Cursor, T> reader;

    public TranslationQuery(SQLiteDatabase db, String sql, String[] args, Function<Cursor, T> reader) {
        this.db = db;
        this.sql = sql;
        this.args = args;
        this.reader = reader;
    }

    public TranslationQuery<T> where(int index, String value) {
        args[index] = value;
        return this;
    }

    public T first() {
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? reader.apply(cursor) : null;
        }
    }
}
