package controller;

/**
 * Base of values that report a remote controller's state; their first data byte is the state.
 */
public abstract class ControllerStateValue extends gatt.GattCharacteristic {
}
