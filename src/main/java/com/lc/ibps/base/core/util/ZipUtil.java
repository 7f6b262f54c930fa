/*
 * Packs a directory tree into a zip file beside it and unpacks a zip stream into a directory. An
 * IOException from either direction becomes BaseException.
 */
package com.lc.ibps.base.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 压缩与解压。
 */
public final class ZipUtil {

	private ZipUtil() {
	}

	/** 把目录 dir 压缩为同级的 dir.zip（条目以 dir 的名称为首级目录）；deleteDir 时压缩后删去目录。 */
	public static void zip(String dir, boolean deleteDir) {
		Path root = new File(dir).toPath();
		// Entries are named relative to the parent of dir. For example, dir /tmp/out holding
		// /tmp/out/a/b.txt gives the entry out/a/b.txt.
		Path base = root.getParent();
		// FileOutputStream truncates any existing file named dir + ".zip".
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dir + ".zip"));
				Stream<Path> walk = Files.walk(root)) {
			// Only regular files are added, so empty directories do not appear in the archive.
			// Sorting gives a stable entry order.
			List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
			for (Path file : files) {
				// Separators are switched to '/' because zip entry names use forward slashes on
				// every platform.
				zos.putNextEntry(new ZipEntry(base.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zos);
				zos.closeEntry();
			}
		} catch (IOException e) {
			throw new BaseException(e);
		}
		// The directory is deleted only after the archive is closed. If zipping threw, the
		// directory is kept.
		if (deleteDir) {
			FileUtil.deleteDir(root.toFile());
		}
	}

	/** 把压缩流解压到目录 dir。 */
	public static void unzip(InputStream in, String dir) {
		Path root = new File(dir).toPath();
		try (ZipInputStream zis = new ZipInputStream(in)) {
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				Path target = root.resolve(entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					// Parents are created for each file because the archive need not contain
					// directory entries, and zip here writes none.
					Files.createDirectories(target.getParent());
					// Files.copy without options fails when the target exists, so unpacking over
					// existing files throws BaseException.
					Files.copy(zis, target);
				}
			}
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}
}
