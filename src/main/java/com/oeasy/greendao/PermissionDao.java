/*
 * Converts between Permission objects and PERMISSION rows for greenDAO. Static helpers create and
 * drop the table, bindValues writes an entity into a prepared statement, and readKey and
 * readEntity rebuild values from a cursor. The column order id, code, name is shared by the
 * Properties ordinals, the CREATE statement, the bind indexes and the cursor offsets. Any change
 * to a column must be made in all four places.
 */
package com.oeasy.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PERMISSION" (greenDAO 2 style).
 */
public class PermissionDao extends AbstractDao<Permission, Long> {

    public static final String TABLENAME = "PERMISSION";

    /**
     * Properties of entity Permission.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, which is stored in the SQLite column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PermissionCode = new Property(1, String.class, "permissionCode", false, "PERMISSION_CODE");
        public final static Property PermissionName = new Property(2, String.class, "permissionName", false, "PERMISSION_NAME");
    }

    public PermissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, which does nothing
        // when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PERMISSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PERMISSION_CODE\" TEXT," + // 1: permissionCode
                "\"PERMISSION_NAME\" TEXT);"); // 2: permissionName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERMISSION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Permission entity) {
        // The statement is reused and null fields are skipped rather than bound. Clearing first
        // stops a value from the previous entity from carrying over, so a skipped field is stored
        // as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so column 0 binds at 1. When id is null, _id is left NULL
            // and SQLite assigns a new row id.
            stmt.bindLong(1, id);
        }

        String permissionCode = entity.getPermissionCode();
        if (permissionCode != null) {
            stmt.bindString(2, permissionCode);
        }

        String permissionName = entity.getPermissionName();
        if (permissionName != null) {
            stmt.bindString(3, permissionName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. With offset 3, id is read
        // from column 3, the code from 4 and the name from 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Permission readEntity(Cursor cursor, int offset) {
        Permission entity = new Permission( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // permissionCode
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // permissionName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Permission entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPermissionCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPermissionName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Permission entity, long rowId) {
        // Copies SQLite's new row id into the entity so that later updates and deletes can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Permission entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
