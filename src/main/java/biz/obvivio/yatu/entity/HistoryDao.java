/*
 * Maps History objects to rows of the HISTORY table and back. Properties fixes each field's column
 * position, and binding and reading keep the same order: statement slots 1 to 4 and cursor columns
 * offset to offset + 3 for _id, URI, DATE and ASIZE. Dates are stored as epoch milliseconds, and
 * the id is copied from the row id after insert.
 */
package biz.obvivio.yatu.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HISTORY".
 */
public class HistoryDao extends AbstractDao<History, Long> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.
     */
    public static class Properties {
        /**
         * The first argument is the column position; true marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property Date = new Property(2, java.util.Date.class, "date", false, "DATE");
        public final static Property Asize = new Property(3, long.class, "asize", false, "ASIZE");
    }

    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing a deleted row's id; only ASIZE is NOT NULL,
        // matching the primitive long in History.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"URI\" TEXT," +
                "\"DATE\" INTEGER," +
                "\"ASIZE\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // The statement is reused, and a null field skips its bind, so clearing first makes that
        // slot read as NULL rather than the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date.getTime());
        }
        // Always bound, since asize is a primitive and its column is NOT NULL.
        stmt.bindLong(4, entity.getAsize());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Columns are read in Properties order from offset; NULL becomes null for id, URI and
        // date, while ASIZE is read with no null check because its column is NOT NULL.
        return new History(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)),
                cursor.getLong(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        // Same column mapping as the form above, but it fills an existing object instead of making
        // a new one.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setAsize(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(History entity, long rowId) {
        // Writing the row id back makes hasKey true after insert, so later updates and deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(History entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(History entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
