package disk.cache;

import java.io.File;

/**
 * Adds no behaviour; the directory and name generator go straight to i9.a_2.
 */
public class BaseDiskCache extends i9.a_2 {
	/**
	 * @param cacheDir
	 * 		Directory for file caching
	 * @param fileNameGenerator
	 * 		Name generator for cached files
	 */
	public BaseDiskCache(File cacheDir, k9.a_2 fileNameGenerator) {
		super(cacheDir, fileNameGenerator);
	}

}
