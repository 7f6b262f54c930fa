/*
 * Writes text or bytes and creates empty files, making any missing parent directories first. It
 * also deletes single files and directory trees. An IOException is rethrown wrapped in
 * BaseException.
 */
package com.lc.ibps.base.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.springframework.util.FileSystemUtils;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 文件读写。
 */
public final class FileUtil {

	private FileUtil() {
	}

	/** 以 UTF-8 写入文件，缺少的上级目录随之创建。 */
	public static void writeFile(String path, String content) {
		try {
			File file = new File(path);
			// The absolute path is used so that a bare name such as a.txt still has a parent
			// directory, because getParentFile on the relative File would return null.
			Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
			// Files.write without options creates the file or truncates an existing one.
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}

	/** 删除目录及其中的一切。 */
	public static void deleteDir(File dir) {
		FileSystemUtils.deleteRecursively(dir);
	}

	public static void deleteFile(String path) {
		// Returns normally whether or not the file existed or was removed, because the result of
		// delete is not read.
		new File(path).delete();
	}

	/** 在目录 dir 中建空文件 fileName（已有时不动），缺少的目录随之创建。 */
	public static void createFile(String dir, String fileName) {
		try {
			File file = new File(dir, fileName);
			Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
			// The existence check keeps Files.createFile from throwing FileAlreadyExistsException
			// when the file is already there.
			if (!file.exists()) {
				Files.createFile(file.toPath());
			}
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}

	/** 写入字节，缺少的上级目录随之创建。 */
	public static void writeByte(String path, byte[] bytes) {
		try {
			File file = new File(path);
			Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
			Files.write(file.toPath(), bytes);
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}
}
