/*
 * Provides no targets: getTargets always returns the shared immutable empty set from Collections.
 */
package manager;

import java.util.Collections;
import java.util.Set;

import com.bumptech.glide.request.target.Target;

public final class EmptyTargetProvider implements TargetProvider {
    public EmptyTargetProvider() {
    }

    @Override
    public Set<Target> getTargets() {
        return Collections.emptySet();
    }
}
