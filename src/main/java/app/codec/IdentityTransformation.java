/*
 * A Glide Transformation that leaves resources untouched. getInstance casts one shared instance to
 * the element type the caller needs.
 */
package app.codec;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Transformation;

public class IdentityTransformation<T> implements Transformation<T> {
    public static final Transformation<?> INSTANCE = new IdentityTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) INSTANCE;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        // Returns the input object itself, so the requested output width and height are ignored
        // and no new resource is allocated.
        return resource;
    }
}
