/*
 * A Glide Encoder that writes nothing and reports failure. One untyped shared instance is cast by
 * getInstance to whatever element type the caller needs.
 */
package app.codec;

import java.io.OutputStream;

import com.bumptech.glide.load.Encoder;

public class EmptyEncoder<T> implements Encoder<T> {
    public static final EmptyEncoder<?> INSTANCE = new EmptyEncoder<>();

    @SuppressWarnings("unchecked")
    public static <T> Encoder<T> getInstance() {
        // encode never reads its argument, so this erased cast causes no runtime type error.
        return (Encoder<T>) INSTANCE;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public boolean encode(T data, OutputStream os) {
        return false;
    }
}
