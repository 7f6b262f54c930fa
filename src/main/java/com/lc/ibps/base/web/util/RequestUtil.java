/*
 * Writes responses directly to the servlet output stream. The response is either a JSON error body
 * or a file or byte array sent as an attachment.
 */
package com.lc.ibps.base.web.util;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 直接写 HTTP 响应的工具。
 */
public final class RequestUtil {

	private RequestUtil() {
	}

	/** 以 result 的 JSON 作为响应体；尚未发出的内容（如写了一半的文件）先清掉。 */
	public static void responseError(HttpServletResponse response, APIResult<?> result) throws IOException {
		// reset is allowed only before commit; once the response is committed, the JSON is
		// appended after what was already sent.
		if (!response.isCommitted()) {
			response.reset();
		}
		response.setContentType("application/json;charset=UTF-8");
		// This writes through getOutputStream, so it fails if the handler already used getWriter
		// on this response.
		response.getOutputStream().write(JacksonUtil.toJsonString(result).getBytes(StandardCharsets.UTF_8));
	}

	/** 把文件 filePath 作为附件 fileName 写入响应（带长度，之后再写的内容不会发出）。 */
	public static void downLoadFile(HttpServletRequest request, HttpServletResponse response, String filePath, String fileName) throws IOException {
		File file = new File(filePath);
		response.setContentType("application/octet-stream");
		response.setContentLengthLong(file.length());
		// URL-encoding keeps non-ASCII names valid in the header; URLEncoder turns spaces into
		// '+', so "a b.txt" arrives as "a+b.txt".
		response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()));
		Files.copy(file.toPath(), response.getOutputStream());
		// Flushing commits the response with the declared length.
		response.flushBuffer();
	}

	/** 把字节作为附件 fileName 写入响应。 */
	public static void downLoadFileByByte(HttpServletRequest request, HttpServletResponse response, byte[] bytes, String fileName) throws IOException {
		response.setContentType("application/octet-stream");
		// The length comes from the array, so the header always matches the bytes written.
		response.setContentLength(bytes.length);
		response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()));
		response.getOutputStream().write(bytes);
		response.flushBuffer();
	}
}
