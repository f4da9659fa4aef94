/*
 * Holds one direction of a bus line: the line code, a direction number and two texts, of which
 * descr_dir is the label the direction spinner shows.
 */
package pt.lorrerel.nextbus_porto.objs;

public class Obj_Sentido {
    private int id;
    private String code;
    private String descr_dir;
    /**
     * Shorter text than descr_dir; the tests fill it with the destination alone, e.g. CASTELO DO
     * QUEIJO beside BOLHAO - CASTELO DO QUEIJO.
     */
    private String descr;
    private int dir;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescr_dir() {
        return descr_dir;
    }

    public void setDescr_dir(String descr_dir) {
        this.descr_dir = descr_dir;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }
}
