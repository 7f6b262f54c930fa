/*
 * Stores data templates and answers data queries through them. get, getByKey and query pass each
 * template to load, which attaches its schemes, fields and data set; query skips this when the
 * skip flag is set. getCascadeData pairs a loaded template with its response data. queryForList
 * and getTreeData both go through select, which resolves the data set, builds the FROM, WHERE and
 * ORDER BY clauses and runs on the data set's data source, adding a COUNT and LIMIT/OFFSET when
 * paging. getAllDataByAlias and exportDataTemplate build on these reads.
 */
package com.lc.ibps.form.data.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.form.constants.DataTemplateType;
import com.lc.ibps.api.form.constants.DatasetType;
import com.lc.ibps.api.form.service.CustomQueryService;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.data.helper.DataTemplateXmlBuilder;
import com.lc.ibps.form.data.helper.JacksonDataTemplateBuilder;
import com.lc.ibps.form.data.persistence.entity.DataTemplateAppPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DataTemplateVo;
import com.lc.ibps.form.data.persistence.vo.ResponseDataTemplateVo;

/**
 * 业务数据模版仓库：模版（及其方案 IBPS_DATA_TEMPLATE_TPL、字段 IBPS_DATA_TEMPLATE_FIELD），以及经模版的数据集取数。
 * <p>
 * 取数：数据集的表、视图或 SQL（在数据集的数据源上）或业务对象（最新版本主表，在其数据源上），条件为查询条件中的字段条件（列名）加模版的过滤条件
 * filter_conditions（[{name, op, value, param, key}]：op 缺省 EQUAL；有 param 时值取自 dynamic_params 中的同名参数，没有这个参数时条件不用；
 * 有 key 的条件只在选用这个过滤条件 key 时生效），排序为查询条件的排序、否则模版的 sort_columns（[{name, sort}]）；
 * 查询条件带分页、模版要分页（need_page）且不是取全部（isAlldata）时分页；列表数据总是 PageList（不分页时全部行为一页）。
 */
@Repository
public class DataTemplateRepository extends AbstractRepository<DataTemplatePo> implements CustomQueryService {


	@Resource
	@Lazy
	private DataTemplateTplRepository dataTemplateTplRepository;
	@Resource
	@Lazy
	private DataTemplateFieldRepository dataTemplateFieldRepository;
	@Resource
	@Lazy
	private DatasetRepository datasetRepository;
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;
	@Resource
	@Lazy
	private DataTemplateAppRepository dataTemplateAppRepository;

	public DataTemplateRepository() {
		super(DataTemplatePo.class, "IBPS_DATA_TEMPLATE");
	}

	/** 按 id 取模版（含方案与字段）。 */
	@Override
	public DataTemplatePo get(String id) {
		// super.get may return null, and load passes null through unchanged.
		return load(super.get(id));
	}

	/** 同 get。 */
	public DataTemplatePo getById(String id) {
		return get(id);
	}

	/** 按 key 取模版（含方案与字段）；没有时为 null。 */
	public DataTemplatePo getByKey(String key) {
		return load(findOne("KEY_ = ?", key));
	}

	/** 按条件查询；设置了 skipInternal 标志时不带方案与字段。 */
	@Override
	public List<DataTemplatePo> query(QueryFilter queryFilter) {
		List<DataTemplatePo> list = super.query(queryFilter);
		// When the skip flag is set, templates are returned without associations, which saves
		// three lookups per template.
		if (!isSkipInternal()) {
			list.forEach(this::load);
		}
		return list;
	}

	/** 设置了 buildInternal 标志时，给每个模版补上方案与字段。 */
	public void buildInternal(List<DataTemplatePo> list) {
		// Does nothing unless the build flag is set; otherwise the templates are left as they are.
		if (isBuildInternal()) {
			list.forEach(this::load);
		}
	}

	/** 其他模版（不算 id 自己）是否已用这个 key。 */
	public boolean isKeyExists(String key, String id) {
		// A null id becomes "" because ID_ <> NULL matches no row in SQL and would make the count
		// 0. With "", a new template without an id collides with every template that has the key.
		return count("KEY_ = ? AND ID_ <> ?", key, id == null ? "" : id) > 0;
	}

	/** 是否有数据模版的属性匹配其中某个 LIKE 模式（如 "%打印模版id%"）。 */
	public Boolean checkPrintTempalteUsed(String[] likePatterns) {
		// With no patterns the OR clause would be empty SQL, so false is returned early.
		if (likePatterns.length == 0) {
			return false;
		}
		// Two patterns give "ATTRS_ LIKE ? OR ATTRS_ LIKE ?", with the patterns bound in order.
		// The Object[] cast passes them as separate varargs rather than as one array argument.
		return count(String.join(" OR ", Collections.nCopies(likePatterns.length, "ATTRS_ LIKE ?")), (Object[]) likePatterns) > 0;
	}

	/** 结束一次读取：清除线程内的跳过内置模版标志。 */
	public void removeSkipCache() {
		removeSkipInternal();
	}

	/** 属性中 form_key 或 detail_form_key 为 formKey 的数据模版。 */
	public List<DataTemplatePo> findByFormKey(String formKey) {
		// LIKE only narrows candidates, because a substring also hits other keys and values
		// (formKey "f1" matches "f10"). The attributes are therefore parsed, and only exact
		// form_key or detail_form_key matches are kept.
		List<DataTemplatePo> list = find("ATTRS_ LIKE ?", "%" + formKey + "%");
		list.removeIf(po -> {
			Map<String, Object> attrs = JacksonUtil.toMap(po.getAttrs());
			return !formKey.equals(attrs.get("form_key")) && !formKey.equals(attrs.get("detail_form_key"));
		});
		return list;
	}

	public void updateTypeId(String typeId, String[] ids) {
		for (String id : ids) {
			// Runs one UPDATE per id; ids that match no row change nothing.
			jdbcTemplate.update("UPDATE " + getTable() + " SET TYPE_ID_ = ? WHERE ID_ = ?", typeId, id);
		}
	}

	/**
	 * Runs three lookups per template: schemes and fields by id, and the data set by datasetKey.
	 */
	private DataTemplatePo load(DataTemplatePo po) {
		if (po != null) {
			po.setTplList(dataTemplateTplRepository.findByTemplateId(po.getId()));
			po.setFieldList(dataTemplateFieldRepository.findByTemplateId(po.getId()));
			po.setDatasetPo(datasetRepository.getDatasetByKey(po.getDatasetKey()));
		}
		return po;
	}

	/** 模版连同数据集与响应数据。 */
	public DataTemplateVo getCascadeData(DataTemplatePo po) {
		// A null tplList marks a template that has not been loaded yet; an already loaded template
		// is reused as is.
		DataTemplatePo full = po.getTplList() == null ? load(po) : po;
		return new DataTemplateVo(full, JacksonDataTemplateBuilder.buildResponseData(full));
	}

	public List<DataTemplateVo> findCascadeDatas(List<DataTemplatePo> list) {
		List<DataTemplateVo> result = new ArrayList<DataTemplateVo>();
		for (DataTemplatePo po : list) {
			result.add(getCascadeData(po));
		}
		return result;
	}

	/** 对话框模版（key 为 alias）的全部数据，不分页；没有这个对话框时抛出异常。 */
	@Override
	public List<Object> getAllDataByAlias(String alias) {
		DataTemplatePo po = getByKey(alias);
		// The key must exist and belong to a dialog template; anything else is rejected as an
		// invalid template key.
		if (po == null || !DataTemplateType.DIALOG.key().equals(po.getType())) {
			throw new BaseException(StateEnum.ERROR_FORM_TEMPLATE_KEY_INVALID.getCode(), String.format(StateEnum.ERROR_FORM_TEMPLATE_KEY_INVALID.getText(), alias), alias);
		}
		// An empty DefaultQueryFilter contributes no request conditions or sorts, and getTreeData
		// never pages, so every matching row is returned, copied into a List<Object>.
		return new ArrayList<Object>(getTreeData(new ResponseDataTemplateVo(new DefaultQueryFilter(), JacksonDataTemplateBuilder.buildResponseData(po))));
	}

	/**
	 * 模版导出的 XML（见 DataTemplateXmlBuilder）；options 选定带出的部分（dataTemplateField、dataTemplateTpl、dataSet、
	 * dataTemplateApp）。
	 */
	public String exportDataTemplate(List<String> ids, Map<String, Boolean> options) {
		List<DataTemplatePo> list = new ArrayList<DataTemplatePo>();
		Map<String, List<DataTemplateAppPo>> apps = new HashMap<String, List<DataTemplateAppPo>>();
		for (String id : ids) {
			// get loads associations; ids with no template are skipped.
			DataTemplatePo po = get(id);
			if (po != null) {
				list.add(po);
				// Configurations are keyed by template key, so a repeated id overwrites the same
				// entry.
				apps.put(po.getKey(), dataTemplateAppRepository.findByTemplateKey(po.getKey()));
			}
		}
		return DataTemplateXmlBuilder.toXml(list, apps, options);
	}

	/** 列表数据（见类说明）。 */
	public List<?> queryForList(ResponseDataTemplateVo vo) {
		Map<String, Object> responseData = vo.getResponseData();
		Page page = vo.getQueryFilter().getPage();
		// Example: limit 20 with need_page absent (defaults to true) and isAlldata absent
		// (defaults to false) gives paging. Limit 0, need_page false or isAlldata true returns all
		// rows.
		boolean paged = page != null && page.getLimit() > 0 && MapUtil.getBoolean(responseData, "need_page", true)
				&& !MapUtil.getBoolean(responseData, "isAlldata", false);
		List<Map<String, Object>> rows = select(vo, paged ? page : null);
		// select returns a PageList only when paging. Otherwise all rows become one page, for
		// example 35 rows give PageResult(1, 35, 35).
		return rows instanceof PageList ? rows : new PageList<Map<String, Object>>(rows, new PageResult(1, rows.size(), rows.size()));
	}

	/** 树形数据：同列表数据，不分页。 */
	public List<?> getTreeData(ResponseDataTemplateVo vo) {
		return select(vo, null);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> select(ResponseDataTemplateVo vo, Page page) {
		Map<String, Object> responseData = vo.getResponseData();
		String datasetKey = MapUtil.getString(responseData, "datasetKey");
		// The data set is looked up by the key in the response data, not taken from a loaded
		// template.
		DatasetPo dataset = datasetRepository.getDatasetByKey(datasetKey);
		if (dataset == null) {
			throw new BaseException(StateEnum.ERROR_FORM_TEMPLATE_NO_RELEVANT_DATA_INFORMATION_FOUND.getCode(), "数据集【" + datasetKey + "】不存在");
		}
		String from;
		String dsAlias = dataset.getDsAlias();
		// Table and view names are used directly. SQL is wrapped as a derived table aliased T_, so
		// the WHERE and ORDER BY clauses apply to its result columns.
		if (DatasetType.TABLE.key().equals(dataset.getType()) || DatasetType.VIEW.key().equals(dataset.getType())) {
			from = identifier(dataset.getFrom());
		} else if (DatasetType.SQL.key().equals(dataset.getType())) {
			from = "(" + dataset.getSql() + ") T_";
		} else if (DatasetType.BO.key().equals(dataset.getType())) {
			// For type bo, the business object's main table is queried, and its data source alias
			// replaces the data set's.
			BoTablePo table = boTableRepository.getByDefCodeWithOutColumn(dataset.getFrom());
			if (table == null) {
				throw new BaseException("业务对象【" + dataset.getFrom() + "】没有数据表");
			}
			from = identifier(table.getName());
			dsAlias = table.getDsAlias();
		} else {
			throw new BaseException("不支持的数据集类型【" + dataset.getType() + "】");
		}
		// Starts the WHERE clause with an always-true term so the clause is valid even with no
		// conditions.
		StringBuilder where = new StringBuilder("1=1");
		List<Object> args = new ArrayList<Object>();
		QueryFilter queryFilter = vo.getQueryFilter();
		// Request conditions come first, so their bound values lead in args.
		for (QueryFilter.Filter filter : queryFilter.getFilters()) {
			condition(where, args, filter.getField(), filter.getOp(), filter.getValue());
		}
		// dynamic_params is JSON text turned into a map; parameterized conditions look up their
		// values in it by name.
		Map<String, Object> dynamicParams = JacksonUtil.toMap(MapUtil.getString(responseData, "dynamic_params"));
		for (Map<String, Object> c : list(responseData.get("filter_conditions"))) {
			String key = MapUtil.getString(c, "key");
			// A keyed condition applies only when its key equals the selected key, while unkeyed
			// conditions always apply. Example: key "k1" with no key selected is skipped.
			if (StringUtil.isNotBlank(key) && !key.equals(vo.getFilterConditionKey())) {
				continue;
			}
			String param = MapUtil.getString(c, "param");
			Object value = StringUtil.isNotBlank(param) ? dynamicParams.get(param) : c.get("value");
			// A parameterized condition whose parameter is missing or empty is dropped rather than
			// filtering on an empty value. A condition without param uses its literal value as is.
			if (StringUtil.isNotBlank(param) && BeanUtils.isEmpty(value)) {
				continue;
			}
			// op defaults to EQUAL and is upper-cased, so "like" works; a name that is not a
			// QueryOP constant makes valueOf throw IllegalArgumentException.
			QueryOP op = QueryOP.valueOf(MapUtil.getString(c, "op", "EQUAL", true).toUpperCase());
			// For LIKE the value is wrapped for a substring match, for example "abc" becomes
			// "%abc%".
			condition(where, args, MapUtil.getString(c, "name"), op, op == QueryOP.LIKE ? "%" + value + "%" : value);
		}
		List<String> orders = new ArrayList<String>();
		// Request sorts take priority; the template's sort_columns are used only when the request
		// has none.
		for (QueryFilter.Sort sort : queryFilter.getFieldSortList()) {
			orders.add(identifier(sort.getField()) + (sort.isAscending() ? " ASC" : " DESC"));
		}
		if (orders.isEmpty()) {
			for (Map<String, Object> s : list(responseData.get("sort_columns"))) {
				// A sort of "desc" in any case gives DESC; anything else, including a missing
				// sort, gives ASC.
				orders.add(identifier(MapUtil.getString(s, "name")) + ("desc".equalsIgnoreCase(MapUtil.getString(s, "sort")) ? " DESC" : " ASC"));
			}
		}
		JdbcTemplate jdbc = DataSourceUtil.getJdbcTemplate(dsAlias);
		String sql = "SELECT * FROM " + from + " WHERE " + where + (orders.isEmpty() ? "" : " ORDER BY " + String.join(", ", orders));
		if (page == null) {
			return jdbc.queryForList(sql, args.toArray());
		}
		// The count reuses FROM, WHERE and args without ORDER BY, and runs before limit and offset
		// are added to args.
		Integer total = jdbc.queryForObject("SELECT COUNT(*) FROM " + from + " WHERE " + where, Integer.class, args.toArray());
		// Limit then offset are appended after the condition values, matching the trailing "LIMIT
		// ? OFFSET ?" placeholders.
		args.add(page.getLimit());
		args.add(page.getOffset());
		List<Map<String, Object>> rows = jdbc.queryForList(sql + " LIMIT ? OFFSET ?", args.toArray());
		// A null count is reported as a total of 0.
		return new PageList<Map<String, Object>>(rows, new PageResult(page.getPageNo(), page.getLimit(), total == null ? 0 : total));
	}


	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object value) {
		// Anything that is not a List (an absent key, null, a JSON object) yields an empty list,
		// so the caller's loop does nothing. The elements are cast to maps unchecked.
		return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<Map<String, Object>>();
	}

}
