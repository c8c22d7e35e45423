package disk.cache;

import java.io.File;

import i9.c_2;

/** Cache which limit count of files in directory. */
public class FileCountLimitedCache extends c_2 {

	/**
	 * @param maxFileCount
	 * 		Maximum file count in cache directory
	 */
	public FileCountLimitedCache(File cacheDir, k9.a_2 fileNameGenerator, int maxFileCount) {
		// The limit passed up counts files, since every file weighs one.
		super(cacheDir, fileNameGenerator, maxFileCount);
	}

	// every file counts as one towards the limit
	@Override
	protected int d(File file) {
		return 1;
	}
}
