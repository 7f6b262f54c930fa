/*
 * Holds a business object definition together with its data as a JSON string, and edits that
 * string. getId, merge, subModel, subModels and put each parse data into a map with JacksonUtil
 * and read or change that map; merge and put then write the map back as JSON. Child objects are
 * found through subDef, which searches the definition's subDefList by code and relation and throws
 * when nothing matches. The other fields are request values carried along with the data.
 */
package com.lc.ibps.base.bo.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;

/**
 * 数据对象：业务对象定义加它的 JSON 数据。数据中属性编码为键，主键在 pk 键下；
 * 一对一子对象在子定义编码下是一个对象，一对多子对象是对象数组。
 * key/item 是按键取放子对象的参数，newData 是要合并进来的数据；curUserId 是提交人，pageVersion 是
 * 页面上数据的版本；operationMode 是 add 或 update，tenantId、optIp 是提交的租户与 IP。
 */
public class DataObjectModel {

	/**
	 * Must be set before subModel, subModels or put is called, because subDef reads its child
	 * list.
	 */
	private BoDefPo boDef;
	/**
	 * Current data as JSON text; merge and put replace it with a newly serialised map.
	 */
	private String data;
	private String saveMode;
	private String formOptions;
	private String key;
	private Object item;
	private String newData;
	private String curUserId;
	private Integer pageVersion;
	private String operationMode;
	private String tenantId;
	private String optIp;

	public DataObjectModel() {
	}

	public DataObjectModel(BoDefPo boDef, String data) {
		this.boDef = boDef;
		this.data = data;
	}

	/** 数据中的主键值。 */
	public String getId() {
		// Returns null when there is no definition or it has no pk; otherwise MapUtil.getString
		// reads the pk attribute, so pk "id" with data {"id":"42"} gives "42".
		return boDef == null || boDef.getPk() == null ? null : MapUtil.getString(JacksonUtil.toMap(data), boDef.getPk());
	}

	/** 把 newData 的各个键合并到数据中（同名键被替换）。 */
	public void merge(String newData) {
		// Parse, overlay, then write back: data {"a":1,"b":2} merged with {"b":3} gives a map with
		// a=1 and b=3, and keys that appear only in data stay.
		Map<String, Object> map = JacksonUtil.toMap(data);
		map.putAll(JacksonUtil.toMap(newData));
		data = JacksonUtil.toJsonString(map);
	}

	/** 一对一子对象 key 的数据对象。 */
	public DataObjectModel subModel(String key) {
		// Throws when no one2one child has this code, even if a one2many child does.
		BoDefPo sub = subDef(key, BoRelation.ONE2ONE);
		Object value = JacksonUtil.toMap(data).get(key);
		// A missing key gives a model whose data is null; otherwise the value is written out again
		// as its own JSON.
		return new DataObjectModel(sub, value == null ? null : JacksonUtil.toJsonString(value));
	}

	/** 一对多子对象 key 的各个数据对象。 */
	public List<DataObjectModel> subModels(String key) {
		BoDefPo sub = subDef(key, BoRelation.ONE2MANY);
		List<DataObjectModel> models = new ArrayList<DataObjectModel>();
		Object value = JacksonUtil.toMap(data).get(key);
		// Anything other than a JSON array under the key, including a missing key, gives an empty
		// list.
		if (value instanceof List) {
			for (Object row : (List<?>) value) {
				models.add(new DataObjectModel(sub, JacksonUtil.toJsonString(row)));
			}
		}
		return models;
	}

	/** 把 item（对象或其 JSON）放到子对象 key 下：一对多时追加一行，一对一时替换。 */
	@SuppressWarnings("unchecked")
	public void put(String key, Object item) {
		// A null relation accepts a child of either kind, so the first child with this code
		// decides how item is stored.
		BoDefPo sub = subDef(key, null);
		// A string item is parsed as JSON; any other object is kept as it is and serialised along
		// with the whole map below.
		Object row = item instanceof String ? JacksonUtil.toMap((String) item) : item;
		Map<String, Object> map = JacksonUtil.toMap(data);
		// The relation is compared ignoring case; any relation other than one2many, including
		// null, takes the replace branch.
		if (BoRelation.ONE2MANY.getValue().equalsIgnoreCase(sub.getRelation())) {
			// A new list starts when the key is missing or holds something other than an array;
			// otherwise, two existing rows become three.
			List<Object> rows = map.get(key) instanceof List ? (List<Object>) map.get(key) : new ArrayList<Object>();
			rows.add(row);
			map.put(key, rows);
		} else {
			map.put(key, row);
		}
		data = JacksonUtil.toJsonString(map);
	}

	/**
	 * Shared child lookup: returns the first child whose code equals key exactly and, when a
	 * relation is given, whose relation matches it ignoring case.
	 */
	private BoDefPo subDef(String key, BoRelation relation) {
		if (boDef.getSubDefList() != null) {
			for (BoDefPo sub : boDef.getSubDefList()) {
				if (sub.getCode().equals(key) && (relation == null || relation.getValue().equalsIgnoreCase(sub.getRelation()))) {
					return sub;
				}
			}
		}
		// The message names the object, the relation if one was requested, and the key that was
		// not found.
		throw new BaseException("业务对象【" + boDef.getCode() + "】没有" + (relation == null ? "" : relation.getValue() + " ") + "子对象【" + key + "】");
	}

	/** 数据的版本：数据所属业务对象定义的版本。 */
	public Integer getVersion() {
		// Returns null when no definition is set.
		return boDef == null ? null : boDef.getVersion();
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public void setBoDef(BoDefPo boDef) {
		this.boDef = boDef;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getSaveMode() {
		return saveMode;
	}

	public void setSaveMode(String saveMode) {
		this.saveMode = saveMode;
	}

	public String getFormOptions() {
		return formOptions;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getItem() {
		return item;
	}

	public void setItem(Object item) {
		this.item = item;
	}

	public String getNewData() {
		return newData;
	}

	public void setNewData(String newData) {
		this.newData = newData;
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

	public void setPageVersion(Integer pageVersion) {
		this.pageVersion = pageVersion;
	}

	public String getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(String operationMode) {
		this.operationMode = operationMode;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}
}
