/*
 * Maps application paths into an ibps-form folder under the JVM temporary directory. It unpacks an
 * uploaded zip archive into a fresh folder there, and wraps a local file as an in-memory
 * MultipartFile.
 */
package com.lc.ibps.base.web.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.ZipUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

/**
 * 应用的文件目录：根目录在系统临时目录下的 ibps-form 中，临时文件放在其下的 TEMP_PATH。
 */
public final class AppFileUtil {

	public static final String TEMP_PATH = "temp";

	/**
	 * Resolved once, when the class loads, from java.io.tmpdir.
	 */
	private static final String ROOT = new File(System.getProperty("java.io.tmpdir"), "ibps-form").getAbsolutePath();

	private AppFileUtil() {
	}

	/** 应用根目录下 path 的绝对路径。 */
	public static String getRealPath(String path) {
		// File(parent, child) joins an absolute-looking child such as "/temp/x" under ROOT, so
		// callers' leading slashes stay inside the root.
		return new File(ROOT, path).getAbsolutePath();
	}

	/** 把上传的压缩包解压到临时目录下的新目录，返回该目录的路径。 */
	public static String unZipFile(MultipartFile file) {
		// Each call gets a folder named by a new id from UniqueIdUtil, giving <root>/temp/<id>.
		String dir = getRealPath("/" + TEMP_PATH + "/" + UniqueIdUtil.getId());
		try {
			ZipUtil.unzip(file.getInputStream(), dir);
		} catch (IOException e) {
			// The checked IOException is rethrown unchecked as BaseException.
			throw new BaseException(e);
		}
		return dir;
	}

	/** 把本地文件当作上传的文件（表单字段名 name，原文件名为文件名，内容当时读入）。 */
	public static MultipartFile getMockMultipartFile(String name, File file) {
		byte[] bytes;
		try {
			// The whole file is read now, so the returned object keeps this content even if the
			// file changes later, and the file sits fully in memory.
			bytes = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new BaseException(e);
		}
		return new MultipartFile() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getOriginalFilename() {
				return file.getName();
			}

			@Override
			public String getContentType() {
				return "application/octet-stream";
			}

			@Override
			public boolean isEmpty() {
				return bytes.length == 0;
			}

			@Override
			public long getSize() {
				return bytes.length;
			}

			@Override
			public byte[] getBytes() {
				return bytes;
			}

			@Override
			public InputStream getInputStream() {
				// Each call gives a new stream over the same bytes, so the content can be read
				// more than once.
				return new ByteArrayInputStream(bytes);
			}

			@Override
			public void transferTo(File dest) throws IOException {
				Files.write(dest.toPath(), bytes);
			}
		};
	}
}
