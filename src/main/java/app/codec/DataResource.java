/*
 * Wraps a single object as a Glide Resource that always reports size 1 and releases nothing on
 * recycle.
 */
package app.codec;

import com.bumptech.glide.load.engine.Resource;

public class DataResource<T> implements Resource<T> {
    public final T data;

    public DataResource(T data) {
        // Fails at construction so that get never returns null.
        if (data == null) {
            throw new NullPointerException("Data must not be null");
        }
        this.data = data;
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
