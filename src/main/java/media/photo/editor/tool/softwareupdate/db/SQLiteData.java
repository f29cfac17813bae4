/*
 * Immutable holder for one items row, built by SQLite.getAllitems; its id is the value deleteitem
 * takes.
 */
package media.photo.editor.tool.softwareupdate.db;

/**
 * One stored row: a package that a scan found with an update.
 */
public class SQLiteData {
    private int id;
    private String pkName;

    public SQLiteData(int id, String pkName) {
        this.id = id;
        this.pkName = pkName;
    }

    public int getId() {
        return id;
    }

    public String getPkName() {
        return pkName;
    }
}
