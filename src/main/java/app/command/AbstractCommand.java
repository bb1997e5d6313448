/*
 * Base for every command: both parse and toBytes throw RuntimeException unless a subclass
 * overrides the direction it supports.
 */
package app.command;

public abstract class AbstractCommand implements Command {

    @Override
    public void parse(byte[] data) {
        throw new RuntimeException();
    }

    @Override
    public byte[] toBytes() {
        throw new RuntimeException();
    }

}
