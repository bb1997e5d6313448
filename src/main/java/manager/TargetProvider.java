/*
 * Source of the set of Glide targets that getTargets hands back.
 */
package manager;

import java.util.Set;

import com.bumptech.glide.request.target.Target;

public interface TargetProvider {
    Set<Target> getTargets();
}
