/*
 * A Glide ResourceEncoder that writes nothing to the stream. One untyped shared instance is cast
 * by getInstance to the resource type the caller needs.
 */
package app.codec;

import com.bumptech.glide.load.engine.Resource;

import java.io.OutputStream;

import com.bumptech.glide.load.ResourceEncoder;

public class EmptyResourceEncoder<T> implements ResourceEncoder<T> {
    public static final EmptyResourceEncoder<?> INSTANCE = new EmptyResourceEncoder<Object>();

    @SuppressWarnings("unchecked")
    public static <T> EmptyResourceEncoder<T> getInstance() {
        return (EmptyResourceEncoder<T>) INSTANCE;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public boolean encode(Resource<T> data, OutputStream os) {
        // Returning false reports that the stream got no data.
        return false;
    }
}
