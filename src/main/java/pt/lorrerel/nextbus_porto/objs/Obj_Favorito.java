/*
 * Holds one saved favourite: the stop code that a favourite search uses and the name the user gave
 * it, which FavoritoListAdapter shows.
 */
package pt.lorrerel.nextbus_porto.objs;

public class Obj_Favorito {
    private int id;
    private String code;
    private String descr;

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
