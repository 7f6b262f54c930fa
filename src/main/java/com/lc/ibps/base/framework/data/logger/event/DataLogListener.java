/*
 * Receives each published DataLogEvent and handles only those addressed to this class. It converts
 * the old and new objects to maps with Jackson and inserts one IBPS_DATA_LOG row through the
 * injected JdbcTemplate.
 */
package com.lc.ibps.base.framework.data.logger.event;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

/**
 * 把指定本类记录（spiClassName）的数据日志写入 IBPS_DATA_LOG：操作、记录的唯一键值、操作人、
 * 变更前后的数据（JSON；不比较子对象时去掉子对象）。
 */
@Component
public class DataLogListener {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@EventListener
	public void onDataLog(DataLogEvent event) {
		DataLogModel model = event.getModel();
		// spiClassName works as a routing key: a model naming any other class produces no row
		// here.
		if (!DataLogListener.class.getName().equals(model.getSpiClassName())) {
			return;
		}
		Map<String, Object> oldData = toMap(model.getOldObject(), model.isCompareSub());
		Map<String, Object> newData = toMap(model.getNewObject(), model.isCompareSub());
		// The business key is read under the name in unique, from the new data when present and
		// otherwise from the old data. A record with no new object still logs its key this way.
		String bizKey = MapUtil.getString(newData != null ? newData : oldData, model.getUnique());
		jdbcTemplate.update("INSERT INTO IBPS_DATA_LOG (ID_, MODULE_CODE_, COMMAND_, BIZ_KEY_, USER_ID_, USER_FULL_NAME_, ORG_ID_, POSITION_ID_,"
				+ " TENANT_ID_, IP_, URI_, OLD_DATA_, NEW_DATA_, CREATE_TIME_) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", UniqueIdUtil.getId(),
				model.getModuleCode(), model.getCommand(), bizKey, model.getUserId(), model.getUserFullName(), model.getOrgId(), model.getPositionId(), model.getTenantId(),
				model.getIp(), model.getUri(), json(oldData), json(newData), model.getCreateTime());
	}

	/** 对象转为 Map；不比较子对象时去掉子对象（值为对象或数组的字段）。 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> toMap(Object o, boolean compareSub) {
		if (o == null) {
			return null;
		}
		Map<String, Object> map = JacksonUtil.mapper().convertValue(o, Map.class);
		if (!compareSub) {
			// After conversion, nested objects and arrays are Map and List values, so this drops
			// sub-objects and keeps scalar fields: {id:1, items:[...]} becomes {id:1}.
			map.values().removeIf(v -> v instanceof Map || v instanceof List);
		}
		return map;
	}

	private static String json(Map<String, Object> map) {
		return map == null ? null : JacksonUtil.toJsonString(map);
	}
}
