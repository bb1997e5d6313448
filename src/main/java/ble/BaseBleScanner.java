/*
 * Holds the UUID filter list and scan listener shared by scanner subclasses, which supply start,
 * stop and pause themselves. Both filter setters replace the list's contents in place rather than
 * swapping the list object, so the list subclasses read is always the same one.
 */
package ble;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Basic implementation of BleScanner.
 */
public abstract class BaseBleScanner implements BleScanner {

    public List<UUID> filterUuids = new ArrayList<>();
    public ScanListener listener;

    @Override
    public void setFilterUuid(UUID uuid) {
        filterUuids.clear();
        filterUuids.add(uuid);
    }

    @Override
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void setFilterUuids(List<UUID> filterUuids) {
        this.filterUuids.clear();
        this.filterUuids.addAll(filterUuids);
    }
}
