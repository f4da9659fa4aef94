/*
 * Pairs a Long version, starting at 0, with an int service, both read and set through plain
 * accessors.
 */
package pt.lorrerel.nextbus_porto.objs;

public class Obj_Version {
    Long version = Long.valueOf("0");
    int service;

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public void setService(int service) { this.service = service; }

    public int getService() { return service; }
}
