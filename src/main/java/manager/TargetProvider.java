package manager;

import java.util.Set;

import target.Target;

/**
 * EmptyTargetProvider returns an immutable empty set.
 */
public interface TargetProvider {
    Set<Target> getTargets();
}
