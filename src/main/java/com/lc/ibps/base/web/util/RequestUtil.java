package com.lc.ibps.base.web.util;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求与响应的处理。
 */
public final class RequestUtil {

	private RequestUtil() {
	}

	/** 把文件 filePath 作为附件 fileName 写入响应。 */
	public static void downLoadFile(HttpServletRequest request, HttpServletResponse response, String filePath, String fileName) throws IOException {
		File file = new File(filePath);
		response.setContentType("application/octet-stream");
		response.setContentLengthLong(file.length());
		response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()));
		Files.copy(file.toPath(), response.getOutputStream());
		response.flushBuffer();
	}
}
