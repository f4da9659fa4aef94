/*
 * Holds four string values set and read through getter and setter pairs, with no checks or
 * conversion, so each stays null until set.
 */
package pt.lorrerel.nextbus_porto.objs;

public class Obj_NextBus {
    /**
     * These fields have package access, so classes in this package can read or change them without
     * the setters.
     */
    String linha;
    String desc;
    String horaPrev;
    String tempoEspera;

    public String getLinha() {
        return linha;
    }

    public void setLinha(String linha) {
        this.linha = linha;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHoraPrev() {
        return horaPrev;
    }

    public void setHoraPrev(String horaPrev) {
        this.horaPrev = horaPrev;
    }

    public String getTempoEspera() {
        return tempoEspera;
    }

    public void setTempoEspera(String tempoEspera) {
        this.tempoEspera = tempoEspera;
    }

}
