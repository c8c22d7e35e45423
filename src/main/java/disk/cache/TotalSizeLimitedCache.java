package disk.cache;

import java.io.File;

import i9.c_2;

/** Cache which limit total cache size. */
public class TotalSizeLimitedCache extends c_2 {

	/**
	 * @param maxCacheSize
	 * 		Maximum cache directory size (in bytes)
	 */
	public TotalSizeLimitedCache(File cacheDir, int maxCacheSize) {
		// Uses n9.a_2.d() as the name generator; the limit is still in bytes.
		this(cacheDir, n9.a_2.d(), maxCacheSize);
	}

	/**
	 * @param maxCacheSize
	 * 		Maximum cache directory size (in bytes)
	 */
	public TotalSizeLimitedCache(File cacheDir, k9.a_2 fileNameGenerator, int maxCacheSize) {
		super(cacheDir, fileNameGenerator, maxCacheSize);
		// warn below 2 MB
		if (maxCacheSize < 2097152) {
			// This only warns; the cache keeps the small limit. 2097152 is 2 * 1024 * 1024.
			u9.a_2.d("You set too small disc cache size (less than %1$d Mb)", 2);
		}
	}

	// every file counts with its length in bytes towards the limit
	@Override
	protected int d(File file) {
		return (int) file.length();
	}
}
