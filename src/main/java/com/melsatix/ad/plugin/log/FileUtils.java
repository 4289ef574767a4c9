/*
 * File helpers that treat null or empty paths as absent. ensureFile creates a missing file after
 * its parent directories. ensureDir returns a directory at a path, first removing anything there
 * that is not a directory. deleteRecursive removes a tree depth-first.
 */
package com.melsatix.ad.plugin.log;

import java.io.File;

public class FileUtils {
	public static final String SCREENSHOT_DIR = "ScreenCapture"
			+ File.separator + "Screenshots" + File.separator;

	public static boolean exists(File file) {
		if (file == null) {
			return false;
		} else {
			return file.exists();
		}
	}

	public static boolean pathExists(String path) {
		if (StringUtils.isEmpty(path)) {
			return false;
		} else {
			return exists(new File(path));
		}
	}

	/**
	 * Example: "a//b///c/" becomes "a/b/c". The loop repeats because a single replace pass turns
	 * "///" into "//". Only one trailing slash is removed, and "/" becomes the empty string.
	 */
	public static String normalizePath(String path) {
		if (!StringUtils.isEmpty(path)) {
			while (path.contains("//")) {
				path = path.replace("//", "/");
			}
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
		}
		return path;
	}

	/**
	 * Returns an existing file unchanged. It returns null for an empty path, or when createNewFile
	 * throws, for instance because mkdirs could not create the parent.
	 */
	public static File ensureFile(String path) {
		File file = new File(path);
		if (!pathExists(path)) {
			if (StringUtils.isEmpty(path)) {
				return null;
			} else {
				String parentDir = parentDir(path);
				File parentFile = new File(parentDir);
				if (!pathExists(parentDir)) {
					parentFile.mkdirs();
				}
				try {
					file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		return file;
	}

	/**
	 * Children go before their directory because File.delete fails on a non-empty directory; a
	 * missing file yields true.
	 */
	public static boolean deleteRecursive(File currentFile) {
		boolean result = true;
		if (exists(currentFile)) {
			if (currentFile.isFile()) {
				result = currentFile.delete();
			} else {
				File[] files = currentFile.listFiles();
				if (files == null || files.length < 1) {
					result = currentFile.delete();
				} else {
					result = false;
					for (File file : files) {
						result = deleteRecursive(file);

					}
					result |= currentFile.delete();
				}
			}
		}
		return result;
	}

	public static File ensureDir(String path) {
		File dir;

		if (StringUtils.isEmpty(path)) {
			dir = null;
		} else {
			dir = new File(path);
			if (pathExists(path)) {
				if (dir.isDirectory()) {
					return dir;
				}

				// Anything at the path that is not a directory is removed first so that mkdirs can
				// create the directory there.
				deleteRecursive(dir);
			}
			dir.mkdirs();
		}

		return dir;
	}

	public static String parentPath(File file) {
		if (file == null) {
			return null;
		} else {
			return file.getParent();
		}
	}

	public static String parentDir(String path) {
		String parent;

		if (StringUtils.isEmpty(path)) {
			parent = null;
		} else {
			// Do some basic normalization.
			path = normalizePath(path);

			File file = new File(path);
			parent = parentPath(file);
		}

		return parent;
	}
}
