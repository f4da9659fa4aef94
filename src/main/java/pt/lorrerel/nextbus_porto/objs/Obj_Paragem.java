/*
 * Plain holder for one bus stop as it lies on one line's route: the line code and direction it
 * belongs to, the stop's own code, name, address and zone, and its place in the route.
 */
package pt.lorrerel.nextbus_porto.objs;

public class Obj_Paragem {
    private int id;
    private String codeLine;
    /**
     * Direction of the line this stop belongs to; the test server pairs a stop with its direction
     * record by codeLine together with this same dir value.
     */
    private int dirLine;
    private String zone;
    private String code;
    private String name;
    private String address;
    /**
     * Position of the stop along its line's route; the test server's arrival times come from the
     * same-named JSON field, at two minutes per step of the sequence.
     */
    private int sequence;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCodeLine() {
        return codeLine;
    }

    public void setCodeLine(String codeLine) {
        this.codeLine = codeLine;
    }

    public int getDirLine() {
        return dirLine;
    }

    public void setDirLine(int dirLine) {
        this.dirLine = dirLine;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
