/*
 * Maps entity classes (subclasses of Tabla) onto SQLite tables by reflection: getFields collects
 * the fields of a class and its superclasses, and the query, insert, update, JSON and bulk-load
 * methods all walk that list, using each field name as the column or JSON key and the simple class
 * name as the table name. Field types decide storage: int, Boolean and Date become integer columns
 * (Date as epoch milliseconds), double becomes real, and the rest become text, while _id is the
 * autoincrement key that inserts and updates leave out. syncTables fetches JSON for each
 * registered SyncEntry and hands it to createAndLoad, which inserts or updates rows. The static
 * database field is shared by every caller and must be set through getDatabase before update,
 * insert, query or syncTables use it directly.
 */
package es.rentador.pickpack.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import es.rentador.pickpack.HttpUtils;
import es.rentador.pickpack.AppUtils;
import es.rentador.pickpack.Config;
import es.rentador.pickpack.ResourceUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickpackDbHelper extends SQLiteOpenHelper {

    /**
     * Joined between the app data directory and the file name pickpack10 to form the path that
     * databaseExists probes.
     */
    private static String databasePath = "/databases/";

    /**
     * Shared by all instances and static callers, set lazily by getDatabase and never cleared
     * here, because close is overridden to do nothing.
     */
    public static SQLiteDatabase database;

    /**
     * One table to sync. The class of entity names the table and supplies its columns, a non-empty
     * maxColumn makes the sync incremental, an empty url is looked up in Config, and a non-empty
     * idColumn overrides the default id column name.
     */
    public static class SyncEntry {
        public Tabla entity;
        public String maxColumn;
        public String url;
        public String extra;
        public Boolean enabled;
        /**
         * Field names left out of the INSERT and UPDATE statements in createAndLoad, where null
         * means none; both constructors set it to null, so callers assign it afterwards.
         */
        public List<String> excludedColumns;
        /**
         * An empty string means the id column name is derived from the table name according to
         * usePrefixedIdColumn.
         */
        public String idColumn = "";
        /**
         * When true, syncTables wraps the delete and the load of this entry in one transaction, so
         * a load that throws leaves the table as it was.
         */
        public Boolean useTransaction = true;

        /**
         * Leaves idColumn empty, so the default id column name applies.
         */
        public SyncEntry(Tabla entity, String maxColumn, String url, String extra, Boolean enabled) {
            this.entity = entity;
            this.maxColumn = maxColumn;
            this.url = url;
            this.extra = extra;
            this.enabled = enabled;
            this.excludedColumns = null;
        }

        /**
         * Same as the other constructor, but names the id column that createAndLoad and syncTables
         * use to match stored rows.
         */
        public SyncEntry(Tabla entity, String maxColumn, String url, String extra, Boolean enabled, String idColumn) {
            this.entity = entity;
            this.maxColumn = maxColumn;
            this.url = url;
            this.extra = extra;
            this.enabled = enabled;
            this.excludedColumns = null;
            this.idColumn = idColumn;
        }
    }

    /**
     * When true, onCreate leaves a new database empty instead of building and filling a table for
     * each SyncEntry.
     */
    public static boolean skipTableCreation = true;
    /**
     * Chooses the default id column name: true gives Id plus the table name (IdPedido for class
     * Pedido), false gives the table name plus Id (PedidoId).
     */
    public static boolean usePrefixedIdColumn = true;

    /**
     * Run through execSQL by createDatabase only when the database file already exists; an empty
     * string skips it and errors are swallowed.
     */
    public static String initialSql = "";

    /**
     * Registry read by syncAll, onCreate and the id column lookup in createAndLoad; entries are
     * matched to tables by the simple class name of entity.
     */
    public static List<SyncEntry> tables = new ArrayList<PickpackDbHelper.SyncEntry>();
    private Context context;

    /**
     * Opens the database file pickpack10 at schema version 10, the same name used by
     * databaseExists and copyDatabaseFromAssets, so all three work on one file.
     */
    public PickpackDbHelper(Context context) {
        super(context, "pickpack10", null, 10);
        this.context = context;

    }

    /**
     * Builds a new T with its no-argument constructor and copies each JSON key that matches a
     * field name. Keys absent from the JSON leave the field at its default, and JSON null sets the
     * field to null. Errors on single fields are printed and the remaining fields are still
     * copied.
     */
    public static <T extends Tabla> T parseObject(Class<T> tipo, JSONObject objJSON) {
        List<Field> campos = getFields(tipo);
        T nuevoObj = null;

        // A failed instantiation is only printed, leaving nuevoObj null.
        try {
            nuevoObj = tipo.newInstance();
        } catch (InstantiationException iex) {
            iex.printStackTrace();
        } catch (IllegalAccessException iax) {
            iax.printStackTrace();
        }

        for (Field campo : campos) {
            // _id is never read from JSON, so a parsed object keeps id 0, which update treats as
            // not yet stored.
            if (!campo.getName().equals("_id") && objJSON.has(campo.getName())) {
                try {
                    if (objJSON.isNull(campo.getName())) {
                        campo.set(nuevoObj, null);
                    } else {
                        // The getter is chosen by field type in this order: exactly int, boolean
                        // or Boolean, Date (parsed through AppUtils.parseDateMillis), exactly
                        // double, and otherwise the string form, which only a String-typed field
                        // accepts.
                        campo.set(
                                nuevoObj,
                                (campo.getType().isAssignableFrom(int.class)) ? objJSON
                                        .getInt(campo.getName())
                                        : (campo.getType().isAssignableFrom(Boolean.class) || campo
                                        .getType().isAssignableFrom(boolean.class)) ? objJSON
                                        .getBoolean(campo.getName())
                                        : (campo.getType().isAssignableFrom(Date.class)) ? new Date(
                                        AppUtils.parseDateMillis(objJSON.getString(campo
                                                .getName())))
                                        : campo.getType()
                                        .isAssignableFrom(double.class) ? objJSON
                                        .getDouble(campo.getName()) : objJSON
                                        .getString(campo.getName()));
                    }
                } catch (IllegalArgumentException iex) {
                    iex.printStackTrace();
                } catch (IllegalAccessException iax) {
                    iax.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return nuevoObj;
    }

    /**
     * Returns the declared fields of clase followed by those of each superclass up to Object, so
     * inherited fields such as _id come after the class's own. Fields whose type can hold a List
     * are dropped, as are names starting with $change and serialVersionUID. getDeclaredFields
     * guarantees no order, so the column order of every generated statement follows whatever order
     * it yields.
     */
    public static List<Field> getFields(Class clase) {
        Field[] camposColeccion = clase.getDeclaredFields();
        Field[] arrayFields = new Field[camposColeccion.length];

        System.arraycopy(camposColeccion, 0, arrayFields, 0, camposColeccion.length);

        List<Field> lista = new ArrayList<Field>();

        for (int i = 0; i < arrayFields.length; i++) {
            if (!arrayFields[i].getType().isAssignableFrom(List.class)
                    && arrayFields[i] != null
                    && !arrayFields[i].getName().startsWith("$change")
                    && !arrayFields[i].getName().equals("serialVersionUID")) {
                lista.add(arrayFields[i]);
            }
        }

        // Recursion stops at Object, so every entity gets the fields of its whole hierarchy.
        if (clase.getSuperclass() != null
                && !clase.getSuperclass().getSimpleName().equals("Object")) {
            lista.addAll(getFields(clase.getSuperclass()));
        }

        return lista;
    }

    /**
     * Parses each element with parseObject. An element that is not a JSON object is printed and
     * skipped, so the list can be shorter than the array.
     */
    public static <T extends Tabla> List<T> parseArray(Class<T> objetoTipo, JSONArray objJSON) {
        List<T> lista = new ArrayList<T>();

        for (int i = 0; i < objJSON.length(); i++) {
            try {
                T nuevoObj = parseObject(objetoTipo, objJSON.getJSONObject(i));
                lista.add(nuevoObj);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return lista;
    }

    /**
     * Probes the file by opening it read-only; openDatabase throws SQLiteException when the file
     * is missing or cannot be opened, which counts as not existing. The local variable shadows the
     * static field, so the shared connection is untouched and the probe handle is closed at once.
     */
    private boolean databaseExists() {
        boolean result = false;
        SQLiteDatabase database = null;

        try {
            String dataPath = AppUtils.getDataDir(context) + databasePath
                    + "pickpack10";
            database = SQLiteDatabase.openDatabase(dataPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // La base de datos aún no existe
        }

        if (database != null) {
            database.close();
            result = true;
        }

        return result;
    }

    /**
     * Overwrites the app's pickpack10 database with the asset of the same name. A separate helper
     * is opened first to create the file and learn the path Android uses for that name, and it is
     * closed before the bytes are written so that no connection holds the file during the copy.
     */
    private void copyDatabaseFromAssets() throws IOException {
        // Fichero de bases de datos en el directorio assets
        InputStream myInput = context.getAssets().open("pickpack10");

        AssetCopyHelper helper = new AssetCopyHelper(context, "pickpack10", 10);
        SQLiteDatabase db = helper.getReadableDatabase();
        String outFileName = db.getPath();
        db.close();

        // Open the empty db as the output stream
        FileOutputStream myOutput = new FileOutputStream(outFileName);

        // Transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Upserts by a business key instead of _id. It reads campo as an int, looks for a row with
     * that value, copies the row's _id into obj and updates it when one is found, and inserts
     * otherwise. For example, a campo IdPedido with value 7 builds " where IdPedido=7". It returns
     * the existing _id, the new row id from insert, or -1 when the field cannot be read, and the
     * first match is used when several rows share the value.
     */
    public int saveByField(Tabla obj, Field campo) {
        int insertResult = 0;
        int idValor;

        try {
            idValor = campo.getInt(obj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return -1;
        }
        String where = " where " + campo.getName() + "=" + idValor;

        // Goes through query, so the shared database must already be open.
        List<? extends Tabla> lista = query(obj.getClass(), where, "");

        if (lista.size() > 0) {
            obj._id = lista.get(0)._id;
            insertResult = obj._id;
            // The outcome of update is not checked, so the existing _id is returned even if the
            // update wrote nothing.
            update(obj);
        } else {
            insertResult = insert(obj);
        }
        return insertResult;
    }

    /**
     * Writes every field except _id to the row whose _id equals obj._id, binding null as NULL,
     * booleans as 1 or 0, Date as epoch milliseconds and other values as their toString text. It
     * returns false for a null object, an id of 0 or a reflection error, and true once the
     * statement has run, whether or not a row matched.
     */
    public Boolean update(Tabla obj) {
        boolean returnValue = false;

        if (obj == null) {
            return returnValue;
        }

        // Lista de campos del objeto
        List<Field> campos = getFields(obj.getClass());

        // Sql para actualizar la tabla
        String tablesSql = "update " + obj.getClass().getSimpleName() + " set ";
        String fieldsSql = "";
        int objId = 0;

        // Se construye el UPDATE
        for (int i = 0; i < campos.size(); i++) {
            if (!campos.get(i).getName().equals("_id")) {
                // The comma is dropped after the final field, or after the one before it when _id
                // is last; for example, fields Nombre, Cantidad and _id give
                // "Nombre=?,Cantidad=?".
                Boolean last = (i == campos.size() - 1 || (campos.get(campos.size() - 1)
                        .getName().equals("_id") && i == campos.size() - 2));
                fieldsSql += campos.get(i).getName() + "=?" + ((last) ? "" : ",");
            } else {
                try {
                    objId = campos.get(i).getInt(obj);
                } catch (IllegalArgumentException iex) {
                    iex.printStackTrace();
                    return returnValue;
                } catch (IllegalAccessException iax) {
                    iax.printStackTrace();
                    return returnValue;
                }
            }
        }

        // An id of 0 means the object was never stored, so there is no row to target.
        if (objId == 0) {
            return returnValue;
        }

        String updateFilter = " where _id=" + Integer.toString(objId);

        // Compilar la sentencia update
        String sql = tablesSql + fieldsSql + updateFilter;
        SQLiteStatement sentence = database.compileStatement(sql);
        sentence.clearBindings();

        // Bind index i + 1 lines up with the i-th ? in the SET list only while _id is the last
        // field, which is the order getFields gives when _id is inherited.
        for (int i = 0; i < campos.size(); i++) {
            try {
                if (!campos.get(i).getName().equals("_id")) {
                    if (campos.get(i).get(obj) == null) {
                        sentence.bindNull(i + 1);
                    } else if (campos.get(i).getType().isAssignableFrom(Boolean.class)
                            || campos.get(i).getType().isAssignableFrom(boolean.class)) {
                        sentence.bindLong(i + 1, (Boolean) campos.get(i).get(obj) ? 1 : 0);
                    } else if (campos.get(i).getType().isAssignableFrom(Date.class)) {
                        sentence.bindLong(i + 1, ((Date) campos.get(i).get(obj)).getTime());
                    } else {
                        sentence.bindString(i + 1, campos.get(i).get(obj).toString());
                    }
                }
            } catch (IllegalArgumentException iex) {
                iex.printStackTrace();
                return returnValue;
            } catch (IllegalAccessException iax) {
                iax.printStackTrace();
                return returnValue;
            }
        }

        // Ejecutar la sentencia
        sentence.execute();
        sentence.close();

        returnValue = true;

        return returnValue;
    }

    /**
     * Joins the first column of every row with delimiter and adds none after the last row. For
     * example, rows 3, 5 and 8 with "," give "3,5,8". An empty result gives "" and a NULL value is
     * appended as the text null.
     */
    public String queryColumnJoined(String query, String delimiter) {
        getDatabase();

        Cursor cur = database.rawQuery(query, null);

        String result = "";

        if (cur.moveToFirst()) {
            do {
                result += cur.getString(0) + (cur.isLast() ? "" : delimiter);
            } while (cur.moveToNext());
        }
        cur.close();

        return result;

    }

    /**
     * Reads the first column of each row as Integer or Long when classType is one of those, and as
     * String otherwise; any other class makes cast throw ClassCastException. createAndLoad uses it
     * to list the stored ids.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> queryColumn(Class<T> classType, String query) {
        getDatabase();

        Cursor cur = database.rawQuery(query, null);

        List<T> lista = new ArrayList<T>();

        if (cur.moveToFirst()) {
            do {
                Object value = "";

                if (classType.isAssignableFrom(Integer.class)) {
                    value = cur.getInt(0);
                } else if (classType.isAssignableFrom(Long.class)) {
                    value = cur.getLong(0);
                } else {
                    value = cur.getString(0);
                }

                T castedValue = classType.cast(value);
                lista.add(castedValue);

            } while (cur.moveToNext());
        }
        cur.close();

        return lista;

    }

    /**
     * Selects from the table named after classType, with one column per field; queryTable
     * describes the format of where, order and args.
     */
    public <T extends Tabla> List<T> query(Class<T> classType, String where, String order, String... args) {
        return queryTable(null, classType, where, order, args);
    }

    /**
     * Runs queryFrom as the whole statement, with no extra where or order.
     */
    public <T extends Tabla> List<T> query(String queryFrom, Class<T> classType) {
        return queryTable(queryFrom, classType, "", "");
    }

    /**
     * where and order are appended verbatim and must carry their own keywords, e.g. " where
     * IdPedido=3" and "order by Nombre". With queryFrom, its result columns must be named like the
     * class fields, because values are read by column name. args are bound to the ? marks in order.
     */
    public <T extends Tabla> List<T> queryTable(String queryFrom, Class<T> classType, String where, String order, String... args) {
        Cursor cur = null;
        String tableName = classType.getSimpleName();

        List<Field> campos = PickpackDbHelper.getFields(classType);

        List<Field> camposNoLista = new ArrayList<Field>();

        String select = "";

        // camposNoLista keeps the selected fields in the same order, and each value is later read
        // back by column name rather than by position.
        for (int i = 0; i < campos.size(); i++) {
            if (!campos.get(i).getType().isAssignableFrom(List.class)) {
                select += campos.get(i).getName() + (i == campos.size() - 1 ? "" : ",");
                camposNoLista.add(campos.get(i));
            }
        }

        // The table name is the simple class name, so an entity class must be named exactly like
        // its table.
        if (queryFrom == null) {
            cur = database.rawQuery("select " + select + " from " + tableName + " " + where + " "
                    + order, args);
        } else {
            cur = database.rawQuery(queryFrom + " " + where + " " + order, args);
        }

        List<T> lista = new ArrayList<T>();

        if (cur.moveToFirst()) {
            do {
                T item = null;

                try {
                    item = classType.newInstance();
                } catch (InstantiationException iex) {
                    iex.printStackTrace();
                } catch (IllegalAccessException iax) {
                    iax.printStackTrace();
                }

                // Conversion mirrors how insert and update store values: int and double are read
                // as numbers, Date from epoch milliseconds, booleans from integer flags, and
                // everything else as text; a value a field cannot take is printed and that field
                // is skipped.
                for (int i = 0; i < camposNoLista.size(); i++) {
                    try {
                        if (camposNoLista.get(i).getType().isAssignableFrom(int.class)) {
                            camposNoLista.get(i).set(
                                    item,
                                    cur.getInt(cur.getColumnIndex(camposNoLista.get(i).getName())));
                        } else if (camposNoLista.get(i).getType().isAssignableFrom(Date.class)) {
                            camposNoLista.get(i)
                                    .set(item,
                                            new Date(cur.getLong(cur.getColumnIndex(camposNoLista
                                                    .get(i).getName()))));
                        } else if (camposNoLista.get(i).getType().isAssignableFrom(Boolean.class)
                                || camposNoLista.get(i).getType().isAssignableFrom(boolean.class)) {
                            // Any stored value other than 1 reads as false.
                            camposNoLista
                                    .get(i)
                                    .set(item,
                                            cur.getInt(cur.getColumnIndex((camposNoLista.get(i)
                                                    .getName()))) == 1);
                        } else if (camposNoLista.get(i).getType().isAssignableFrom(double.class)) {
                            camposNoLista.get(i)
                                    .set(item, cur.getDouble(cur.getColumnIndex(camposNoLista.get(i)
                                            .getName())));
                        } else {
                            camposNoLista.get(i).set(item,
                                    cur.getString(cur.getColumnIndex(camposNoLista.get(i).getName())));

                        }

                    } catch (IllegalArgumentException iex) {
                        iex.printStackTrace();
                    } catch (IllegalAccessException iax) {
                        iax.printStackTrace();
                    }

                }

                lista.add(item);
            } while (cur.moveToNext());
        }
        cur.close();
        return lista;
    }

    /**
     * Syncs every registered entry in list order.
     */
    public void syncAll() {
        syncTables(tables);
    }

    /**
     * Same as the full overload, with no excluded fields.
     */
    public void createAndLoad(SQLiteDatabase db, Tabla objTabla, Boolean crear, Boolean cargar,
                              String json, boolean borrar) throws JSONException {
        createAndLoad(db, objTabla, crear, cargar, json, borrar, null);
    }

    /**
     * Builds CREATE, INSERT and UPDATE statements for the entity's table from its fields,
     * optionally runs the CREATE, then loads rows from raw resources when cargar is true, or from
     * the json text otherwise. With borrar true every object is inserted; otherwise the object's
     * id column value decides between an UPDATE of the matching row and an INSERT. A JSONException
     * from the data is rethrown, while a failed CREATE is only printed.
     */
    public void createAndLoad(SQLiteDatabase db, Tabla objTabla, Boolean crear, Boolean cargar,
                              String json, boolean borrar, List<String> excludedFields) throws JSONException {
        // Nombre de la tabla
        String tableName = objTabla.getClass().getSimpleName();

        Log.i("tabla", tableName);

        // Sql para crear la tabla
        String createSql = "create table " + tableName + " (";

        // Sql para insertar datos
        String insertSql = "insert into " + tableName + "(";

        // Sql para actualizar datos
        String updateSql = "update " + tableName + " set ";

        // Nombres de las columnas de la tabla e insercion
        final List<String> list = new ArrayList<String>();

        // Tipos de las columnas de la tabla e insercion
        final List<String> typeList = new ArrayList<String>();

        // Nombre de la columna del Id
        String idColumn = tableName + "Id";

        if (usePrefixedIdColumn) {
            idColumn = "Id" + tableName;
        }

        // Mirar si hay alguna entrada en la lista general
        for (SyncEntry entry : PickpackDbHelper.tables) {
            if (entry.entity.getClass().getSimpleName().equals(tableName)) {
                if (!entry.idColumn.equals("")) {
                    idColumn = entry.idColumn;
                }
            }
        }

        // Lista de campos del objeto
        List<Field> campos = getFields(objTabla.getClass());

        // Marcadores de los valores a insertar
        String valuesSql = "";

        // Se construye la tabla
        for (int i = 0; i < campos.size(); i++) {
            // Sets the SQL column type: int, Boolean, boolean and Date map to integer, double maps
            // to real, and everything else maps to text.
            String tipo = "text";

            if (campos.get(i).getType().isAssignableFrom(List.class)) {
                continue;
            }

            if (campos.get(i).getType().isAssignableFrom(int.class)
                    || campos.get(i).getType().isAssignableFrom(Boolean.class)
                    || campos.get(i).getType().isAssignableFrom(boolean.class)
                    || campos.get(i).getType().isAssignableFrom(Date.class)) {
                tipo = "integer";
            }

            if (campos.get(i).getType().isAssignableFrom(double.class)) {
                tipo = "real";
            }

            // typeList and list grow together, so entry j of each describes the j-th ? of the
            // INSERT and UPDATE. typeList holds binding kinds (date, boolean, double, integer or
            // text) rather than SQL types.
            if (!campos.get(i).getName().equals("_id")
                    && !(excludedFields != null && excludedFields.contains(campos.get(i).getName()))) {
                if (campos.get(i).getType().isAssignableFrom(Date.class)) {
                    typeList.add("date");
                } else if (campos.get(i).getType().isAssignableFrom(Boolean.class)
                        || campos.get(i).getType().isAssignableFrom(boolean.class)) {
                    typeList.add("boolean");
                } else if (campos.get(i).getType().isAssignableFrom(double.class)) {
                    typeList.add("double");
                } else {
                    typeList.add(tipo);
                }
            }

            // _id becomes the autoincrement primary key in CREATE but is left out of INSERT and
            // UPDATE, so SQLite assigns it.
            String primary = (campos.get(i).getName().equals("_id")) ? " primary key autoincrement "
                    : "";
            // The last written column is the one that only _id or excluded fields follow.
            Boolean lastIns = true;
            for (Field later : campos.subList(i + 1, campos.size())) {
                lastIns &= later.getName().equals("_id")
                        || (excludedFields != null && excludedFields.contains(later.getName()));
            }

            // Excluded fields still get a column in CREATE but receive no value. For example,
            // fields Nombre, Fecha and _id with no exclusions give "insert into
            // Pedido(Nombre,Fecha)", "update Pedido set Nombre=?,Fecha=?" and values "?,?".
            if (!campos.get(i).getName().equals("_id")
                    && !(excludedFields != null && excludedFields.contains(campos.get(i).getName()))) {
                list.add(campos.get(i).getName());

                insertSql += campos.get(i).getName() + (lastIns ? ")" : ",");

                updateSql += campos.get(i).getName() + "=?" + ((lastIns) ? "" : ",");

                valuesSql += "?" + ((lastIns) ? "" : ",");
            }

            // Example: a String Nombre, a Date Fecha and an inherited _id give "create table
            // Pedido (Nombre text,Fecha integer,_id integer primary key autoincrement );".
            Boolean last = (i == campos.size() - 1);
            createSql += campos.get(i).getName() + " " + tipo + primary
                    + (last ? ");" : ",");
        }

        // A failed CREATE, for example when the table already exists, is printed and loading still
        // goes on.
        if (crear) {
            try {
                db.execSQL(createSql);
            } catch (SQLException sqlex) {
                sqlex.printStackTrace();
            }
        }

        // Recursos a cargar
        List<Integer> rawList = new ArrayList<Integer>();

        // Cargar la lista de recursos
        if (cargar) {
            // Looks up raw resources named after the table in lower case, first with no suffix and
            // then with suffixes 1 to 9. For table Pedido these are pedido, pedido1 and so on up
            // to pedido9, so the data can span up to ten files; a missing name resolves to 0 and
            // is skipped.
            String packageName = context.getPackageName();

            // Se analiza las tablas numeradas desde 0 en adelante
            for (int index = 0; index < 10; index++) {
                int res = context
                        .getResources()
                        .getIdentifier(tableName.toLowerCase() + ((index == 0) ? "" : Integer.toString(index)), "raw",
                                packageName);
                if (res != 0) {
                    rawList.add(res);
                }
            }
        } else {
            // One dummy entry makes the loop below run exactly once, and that pass reads the json
            // argument instead of a resource.
            rawList.add(0);
        }

        String rawContent = "";

        for (int rawResource : rawList) {
            if (cargar) {
                try {
                    rawContent = ResourceUtils.readRawResource(context, rawResource);
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            } else {
                rawContent = json;
            }

            // Empty content means there is nothing to load for this resource, so no JSON parse is
            // attempted.
            if (rawContent.equals("")) {
                continue;
            }

            // Held out here so that a row which fails to bind still has its statement closed.
            SQLiteStatement sentence = null;
            try {
                JSONArray result = null;

                // Accepts either an array of objects or one bare object, which is wrapped into a
                // one-element array.
                if (rawContent.trim().startsWith("[")) {
                    result = new JSONArray(rawContent);
                } else {
                    result = new JSONArray();
                    JSONObject obj = new JSONObject(rawContent);
                    result.put(obj);
                }

                // Se hace la insercion o actualizacion
                for (int i = 0; i < result.length(); i++) {
                    JSONObject c = result.getJSONObject(i);

                    int objId = 0;
                    List<Integer> idItems = new ArrayList<Integer>();

                    // When borrar is true every object is inserted, with no check against the
                    // stored ids.
                    boolean insert = borrar;

                    // Se comprueba si ya existe el objeto
                    if (!borrar) {
                        // Each object must carry the id column; getInt throws JSONException
                        // otherwise, which ends the load and is rethrown. The list of stored ids
                        // is read again for every object.
                        objId = c.getInt(idColumn);
                        idItems = queryColumn(Integer.class, "select " + idColumn
                                + " from  " + tableName);
                        insert = !idItems.contains(objId);
                    }

                    // Sql para la sentencia
                    String sql = (insert) ? insertSql + " values(" + valuesSql + ")" : updateSql + " where " + idColumn + "="
                            + Integer.toString(objId);

                    // Compilar la sentencia insert o update
                    sentence = db.compileStatement(sql);
                    sentence.clearBindings();

                    // The index j walks list, typeList and the ? markers together. Each value is
                    // read with getString, so JSON null arrives as the text null and is turned
                    // into 0, "0", false or an empty string according to its kind.
                    for (int j = 0; j < list.size(); j++) {

                        // Columnas de tipo numero
                        if (typeList.get(j).equals("integer")) {
                            int numberValue;

                            if (c.getString(list.get(j)).equals("null")) {
                                numberValue = 0;
                            } else {
                                // parseInt accepts only whole numbers in int range; any other text
                                // throws NumberFormatException, which is not caught here.
                                numberValue = Integer.parseInt(c.getString(list.get(j)));
                            }

                            sentence.bindLong(j + 1, numberValue);
                        }

                        // Columnas de tipo double
                        if (typeList.get(j).equals("double")) {
                            double doubleValue;

                            if (c.getString(list.get(j)).equals("null")) {
                                doubleValue = 0;
                            } else {
                                doubleValue = Double.parseDouble(c.getString(list.get(j)));
                            }

                            sentence.bindDouble(j + 1, doubleValue);
                        }

                        // Columnas de tipo fecha
                        if (typeList.get(j).equals("date")) {
                            String dateValueStr;

                            // The text "0" is handed to AppUtils.parseDateMillis in place of a
                            // null date.
                            if (c.getString(list.get(j)).equals("null")) {
                                dateValueStr = "0";
                            } else {
                                dateValueStr = c.getString(list.get(j));
                            }

                            sentence.bindLong(j + 1, AppUtils.parseDateMillis(dateValueStr));

                        }

                        // Columnas de tipo boleano
                        if (typeList.get(j).equals("boolean")) {
                            // Only the text true, in any letter case, binds 1; anything else,
                            // including the number 1, binds 0.
                            String strValue = c.getString(list.get(j));

                            if (strValue.equals("null")) {
                                strValue = "false";
                            }

                            int numValue = (strValue.toLowerCase().equals("true")) ? 1 : 0;
                            sentence.bindLong(j + 1, numValue);
                        }

                        // Resto de columnas
                        if (typeList.get(j).equals("text")) {
                            String strValue;

                            if (c.getString(list.get(j)).equals("null")) {
                                strValue = "";
                            } else {
                                strValue = c.getString(list.get(j));
                            }

                            sentence.bindString(j + 1, strValue);
                        }
                    }

                    // Ejecutar la sentencia
                    sentence.execute();
                    sentence.close();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Rethrown so that syncTables' catch sees the failure and skips
                // setTransactionSuccessful.
                throw e;
            } finally {
                if (sentence != null) {
                    sentence.close();
                }
            }
        }
    }

    /**
     * Syncs a single entry through the same path as syncAll, and a disabled entry is skipped there
     * too.
     */
    public void sync(SyncEntry entry) {
        List<SyncEntry> entries = new ArrayList<SyncEntry>();
        entries.add(entry);
        syncTables(entries);
    }

    /**
     * For each enabled entry it resolves the id column and the URL, requests rows beyond the
     * stored maximum of maxColumn, or every row when maxColumn is empty, and loads the response
     * with createAndLoad. A failure is printed for that entry and the loop moves on to the next
     * one. It uses the shared database, so getDatabase must have run first.
     */
    public void syncTables(List<SyncEntry> entries) {
        for (SyncEntry entry : entries) {
            if (!entry.enabled) {
                continue;
            }

            String table = entry.entity.getClass().getSimpleName();
            String tableIdColumn = table + "Id";

            if (PickpackDbHelper.usePrefixedIdColumn) {
                tableIdColumn = "Id" + table;
            }

            if (!entry.idColumn.equals("")) {
                tableIdColumn = entry.idColumn;
            }

            // Example: table Pedido with maxColumn Fecha and prefixed ids gives "Select
            // max(IdPedido),max(Fecha) from Pedido"; with an empty maxColumn this query is never
            // run.
            String sql = "Select max(" + tableIdColumn + ")," + "max("
                    + (entry.maxColumn.equals("") ? "0" : entry.maxColumn) + ") from " + table;
            Cursor cursor;
            long fieldValue = 0;
            String url = entry.url;
            boolean fullSync = true;

            // Obtener el nombre de la constante
            if (url.equals("")) {
                try {
                    String fieldName = ("WS_" + table.toUpperCase());

                    try {
                        Field field = Config.class.getField(fieldName);
                        url = (String) field.get(url);
                    } catch (IllegalArgumentException iex) {
                        iex.printStackTrace();
                    } catch (IllegalAccessException iax) {
                        iax.printStackTrace();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }

            // An aggregate query returns one row, so fullSync becomes false whenever maxColumn is
            // set, even on an empty table, and incremental entries load in update-or-insert mode.
            if (!entry.maxColumn.equals("")) {
                // Buscar el valor maximo de la precondicion
                cursor = database.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    fullSync = false;
                    cursor.getInt(0);
                    fieldValue = cursor.getLong(1);
                }
                cursor.close();
            }

            if (!entry.maxColumn.equals("")) {
                // Example: a stored maximum of 42 appends "?f=42", so the service can return only
                // newer rows.
                url += "?f=" + Long.toString(fieldValue);
            }

            String response = HttpUtils.getJson(url);

            try {
                if (!response.trim().equals("")) {
                    // The transaction is opened only when there is data, and the finally block
                    // below checks the same condition so begin and end stay paired.
                    if (entry.useTransaction) {
                        database.beginTransaction();
                    }

                    // Without maxColumn the table is emptied and refilled in insert-only mode,
                    // inside the same transaction when useTransaction is set, so a failed load
                    // rolls the delete back.
                    if (entry.maxColumn.equals("")) {
                        database.execSQL("delete from " + table);
                    }

                    createAndLoad(database, entry.entity, false, false, response, fullSync, entry.excludedColumns);
                    if (entry.useTransaction) {
                        database.setTransactionSuccessful();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached; otherwise
                // the delete and any inserted rows are rolled back.
                if (!response.trim().equals("")) {
                    if (entry.useTransaction) {
                        database.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * Inserts every field except _id through ContentValues: null as NULL, Date as epoch
     * milliseconds, Boolean as a flag that SQLite stores as 1 or 0, and the rest as text. A field
     * that cannot be read is left out. It returns the new row id cast to int, or -1 when
     * SQLiteDatabase.insert fails, and it does not set obj._id.
     */
    public int insert(Tabla obj) {
        // Lista de campos del objeto
        List<Field> campos = getFields(obj.getClass());

        String tablaName = obj.getClass().getSimpleName();

        ContentValues initialValues = new ContentValues();

        for (int i = 0; i < campos.size(); i++) {
            if (!campos.get(i).getName().equals("_id")) {
                Field campo = campos.get(i);

                try {
                    if (campo.get(obj) == null) {
                        initialValues.putNull(campo.getName());
                    } else if (campo.getType().isAssignableFrom(Date.class)) {
                        initialValues.put(campo.getName(), ((Date) campo.get(obj)).getTime());
                    } else if (campos.get(i).getType().isAssignableFrom(Boolean.class)
                            || campos.get(i).getType().isAssignableFrom(boolean.class)) {
                        initialValues.put(campo.getName(), ((Boolean) campo.get(obj)));
                    } else {
                        initialValues.put(campo.getName(), campo.get(obj).toString());
                    }
                } catch (IllegalArgumentException iex) {
                    iex.printStackTrace();
                } catch (IllegalAccessException iax) {
                    iax.printStackTrace();
                }

            }
        }

        int result = (int) database.insert(tablaName, null, initialValues);

        return result;
    }

    /**
     * Converts each item with toJson, keeping list order.
     */
    public JSONArray toJsonArray(List<? extends Tabla> lista) {
        JSONArray returnValue = new JSONArray();

        for (Tabla item : lista) {
            JSONObject jsonObject = toJson(item);
            returnValue.put(jsonObject);
        }

        return returnValue;
    }

    /**
     * On first run it lets SQLiteOpenHelper create the file, running onCreate, and then overwrites
     * it with the prebuilt asset; on later runs it only executes initialSql. It should run before
     * getDatabase opens the shared connection, because the copy replaces the file under any open
     * handle.
     */
    public void createDatabase() {
        if (databaseExists()) {
            if (!initialSql.equals("")) {
                try {
                    SQLiteDatabase db = getWritableDatabase();
                    db.execSQL(initialSql);
                } catch (Exception ex) {
                    // Se ignoran los errores del SQL inicial
                }
            }
        } else {
            // Open the db to copy it from assets
            getReadableDatabase();
            // Opening creates the file; the handle is closed so that no connection is open while
            // the asset bytes overwrite it.
            getReadableDatabase().close();

            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // Failed to copy database from assets, can't run
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Opens the shared connection once and hands back the same object on every later call.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null) {
            database = getWritableDatabase();
        }

        return database;
    }

    /**
     * Writes each field under its own name, with a Date as "/Date(millis)/", for example
     * "/Date(1500)/" for 1500 ms, and other values as their Java objects. Fields that fail to
     * convert are printed and skipped.
     */
    public JSONObject toJson(Tabla obj) {
        if (obj == null) {
            return null;
        }

        // Lista de campos del objeto
        List<Field> campos = getFields(obj.getClass());

        JSONObject resultado = new JSONObject();

        for (Field campo : campos) {
            try {
                // A null Date goes the way of any null value: its key is left out.
                if (campo.getType().isAssignableFrom(Date.class) && campo.get(obj) != null) {
                    resultado.put(campo.getName(),
                            "/Date(" + ((Date) campo.get(obj)).getTime() + ")/");
                } else {
                    resultado.put(campo.getName(), campo.get(obj));
                }

            } catch (IllegalArgumentException iex) {
                iex.printStackTrace();
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException iax) {
                iax.printStackTrace();
            }
        }

        return resultado;
    }

    /**
     * Overridden so that a caller closing the helper does not close the shared static database
     * that other callers still use.
     */
    @Override
    public void close() {
        // Not closing the database
    }

    /**
     * Runs when SQLiteOpenHelper first creates the file. Unless skipTableCreation is set, it
     * creates each registered table and fills it from its raw resources in insert-only mode.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!skipTableCreation) {
            for (SyncEntry entry : tables) {
                try {
                    createAndLoad(db, entry.entity, true, true, "", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing, so raising the version in the constructor alters no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Helper used only by copyDatabaseFromAssets to create the pickpack10 file and find its path;
     * its callbacks do nothing, so the file stays empty until the asset overwrites it.
     */
    class AssetCopyHelper extends SQLiteOpenHelper {
        AssetCopyHelper(Context context, String databaseName, int databaseVersion) {
            super(context, databaseName, null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
