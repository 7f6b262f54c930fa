package com.lc.ibps.base.web.util;

import java.io.File;
import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.ZipUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

/**
 * 应用的文件目录：根目录在系统临时目录下的 ibps-form 中，临时文件放在其下的 TEMP_PATH。
 */
public final class AppFileUtil {

	public static final String TEMP_PATH = "temp";

	private static final String ROOT = new File(System.getProperty("java.io.tmpdir"), "ibps-form").getAbsolutePath();

	private AppFileUtil() {
	}

	/** 应用根目录下 path 的绝对路径。 */
	public static String getRealPath(String path) {
		return new File(ROOT, path).getAbsolutePath();
	}

	/** 把上传的压缩包解压到临时目录下的新目录，返回该目录的路径。 */
	public static String unZipFile(MultipartFile file) {
		String dir = getRealPath("/" + TEMP_PATH + "/" + UniqueIdUtil.getId());
		try {
			ZipUtil.unzip(file.getInputStream(), dir);
		} catch (IOException e) {
			throw new BaseException(e);
		}
		return dir;
	}
}
