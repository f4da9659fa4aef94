/*
 * Holds one record of an int id, an int accessibility and three strings, each read and written
 * through a plain getter and setter with no checks.
 */
package pt.lorrerel.nextbus_porto.objs;

public class Obj_Linha {
    /**
     * With no constructor, id and accessibility start at 0 and the three strings at null until
     * their setters run.
     */
    private int id;
    private int accessibility;
    private String code;
    private String pubCode;
    private String descricao;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccessibility() {
        return accessibility;
    }

    public void setAccessibility(int accessibility) {
        this.accessibility = accessibility;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPubCode() {
        return pubCode;
    }

    public void setPubCode(String pubCode) {
        this.pubCode = pubCode;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
