package db;

/**
 * One stored car: the name shown for it and its Bluetooth address, which is the key.
 */
public class CarRecord {
    public String name;
    public String address;

    public CarRecord(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
