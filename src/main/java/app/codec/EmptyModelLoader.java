/*
 * A Glide ResourceDecoder whose decode ignores the model and requested size and returns null. One
 * shared instance is cast to whatever type pair the caller asks for.
 */
package app.codec;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.ResourceDecoder;

public class EmptyModelLoader<T, Z> implements ResourceDecoder<T, Z> {
    public static final EmptyModelLoader<?, ?> INSTANCE = new EmptyModelLoader<>();

    @SuppressWarnings("unchecked")
    public static <T, Z> EmptyModelLoader<T, Z> getInstance() {
        return (EmptyModelLoader<T, Z>) INSTANCE;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public Resource<Z> decode(T model, int width, int height) {
        return null;
    }
}
