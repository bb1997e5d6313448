package app.util;

import java.io.File;

/**
 * Resolves a file name to a file in some folder.
 */
public abstract class DirResolver {

    public abstract File resolve(String fileName);
}
