/*
 * Stand-in for the web-socket push server of the platform, which delivers messages to the
 * browsers of signed-in users. Here a pushed message is logged and kept in memory per user
 * (newest last), where getMessages reads it.
 */
package com.lc.ibps.socket.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 向用户推送 web-socket 消息。
 */
public final class SocketMessageUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(SocketMessageUtil.class);
	private static final Map<String, List<Map<String, Object>>> MESSAGES = new ConcurrentHashMap<String, List<Map<String, Object>>>();

	private SocketMessageUtil() {
	}

	/** 把一条消息（类型 type、内容 body、附加数据 extra，可为 null）从 fromUserId 推送给各用户。 */
	public static void pushSomebodiesMessage(List<String> toUserIds, String fromUserId, String type, String body, Map<String, Object> extra) {
		for (String toUserId : toUserIds) {
			Map<String, Object> message = new LinkedHashMap<String, Object>();
			message.put("fromUserId", fromUserId);
			message.put("type", type);
			message.put("body", body);
			message.put("extra", extra);
			MESSAGES.computeIfAbsent(toUserId, k -> new CopyOnWriteArrayList<Map<String, Object>>()).add(message);
			LOGGER.info("socket message to {} from {} ({}): {}", toUserId, fromUserId, type, body);
		}
	}

	/** 推送给用户的消息，先推送的在前。 */
	public static List<Map<String, Object>> getMessages(String userId) {
		return new ArrayList<Map<String, Object>>(MESSAGES.getOrDefault(userId, new ArrayList<Map<String, Object>>()));
	}

	/** 把一个文件（附件 id、文件名、扩展名、路径、MD5、存放方式）从 fromUserId 推送给 toUserId，作为类型 file 的消息。 */
	public static void pushSomebodyFiles(String toUserId, String md5, String fileName, String fromUserId, String filePath, String attachmentId,
			String storeType, String ext) {
		Map<String, Object> file = new LinkedHashMap<String, Object>();
		file.put("id", attachmentId);
		file.put("fileName", fileName);
		file.put("ext", ext);
		file.put("filePath", filePath);
		file.put("md5", md5);
		file.put("storeType", storeType);
		pushSomebodiesMessage(Collections.singletonList(toUserId), fromUserId, "file", fileName, file);
	}
}
