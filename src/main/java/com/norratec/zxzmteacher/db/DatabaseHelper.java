/*
 * Keeps a local SQLite copy of teacher course records in one table, teacher_course_info, inside a
 * fixed database file. SQLiteOpenHelper calls onCreate to build the table the first time the file
 * is opened. insert, delete and select each work on a database handle that the caller passes in;
 * the helper does not open one itself. Every data method catches its own exceptions and only
 * prints the stack trace, so the only error signal a caller gets is a null cursor from select.
 */
package com.norratec.zxzmteacher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Uses the fixed file name and VERSION. Because onUpgrade is empty, raising VERSION runs no
     * schema change and the existing table stays as onCreate built it.
     */
    public DatabaseHelper(Context context) {
        this(context, "yzjy_teacher_course.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite fills course_id on insert, so insert never supplies it. primitive_id is the
        // column that delete matches on.
        String sql = "create table teacher_course_info (course_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "primitive_id INTEGER," +
                "teacher text," +
                "student text," +
                "time_begin text," +
                "time_end text," +
                "orgnazation text," +
                "course text," +
                "subject_tea text," +
                "method_tea INTEGER," +
                "room_tea text," +
                "remark_tea text," +
                "course_content text," +
                "address text," +
                "status INTEGER," +
                "is_read INTEGER," +
                "time_current text," +
                "studentIconURL text," +
                "teacherPhotoURL text," +
                "orgPhotoURL text)";
        // A failing CREATE TABLE is only logged, which leaves the database without the table and
        // makes later calls on it fail.
        try {
            db.execSQL(sql);
            System.out.println("建库、建表成功！");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 从数据库删除数据
     */
    public void delete(SQLiteDatabase db, String course_id) {
        // Removes every row whose primitive_id matches the given value; when no row matches,
        // nothing changes.
        try {
            db.delete("teacher_course_info", "primitive_id=?", new String[]{course_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向数据库插入数据
     */
    public void insert(SQLiteDatabase db, int primitive_id, String teacher, String student, long time_begin,
                       String time_end, String orgnazation, String course, String subject_tea, int method_tea,
                       String room_tea, String remark_tea, String course_content, String address, int status,
                       int is_read, String time_current, String studentIconURL, String teacherPhotoURL,
                       String orgPhotoURL) {
        // time_begin arrives as a long although its column is declared text. The other values map
        // one to one onto the columns named in onCreate.
        try {
            ContentValues cv = new ContentValues();
            cv.put("primitive_id", primitive_id);
            cv.put("teacher", teacher);
            cv.put("student", student);
            cv.put("time_begin", time_begin);
            cv.put("time_end", time_end);
            cv.put("orgnazation", orgnazation);
            cv.put("course", course);
            cv.put("subject_tea", subject_tea);
            cv.put("method_tea", method_tea);
            cv.put("room_tea", room_tea);
            cv.put("remark_tea", remark_tea);
            cv.put("course_content", course_content);
            cv.put("address", address);
            cv.put("status", status);
            cv.put("is_read", is_read);
            cv.put("time_current", time_current);
            cv.put("studentIconURL", studentIconURL);
            cv.put("teacherPhotoURL", teacherPhotoURL);
            cv.put("orgPhotoURL", orgPhotoURL);
            // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, and that
            // result is discarded here, so a failed insert passes without notice.
            db.insert("teacher_course_info", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询数据库所有数据
     */
    public Cursor select(SQLiteDatabase db) {
        // Stays null if the query throws, so callers must check for null before reading.
        Cursor cursor = null;
        try {
            // Returns every row with all twenty columns in the order onCreate declares them,
            // unfiltered and in no set row order. The caller owns the cursor and has to close it.
            cursor = db.query("teacher_course_info", new String[] {"course_id",
                            "primitive_id", "teacher","student","time_begin", "time_end", "orgnazation", "course",
                            "subject_tea","method_tea", "room_tea", "remark_tea", "course_content", "address","status",
                            "is_read","time_current","studentIconURL","teacherPhotoURL","orgPhotoURL"},
                    null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
