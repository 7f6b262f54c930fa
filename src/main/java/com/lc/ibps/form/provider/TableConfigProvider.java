/*
 * Serves code-generator table configurations over a provider API: saving, paging, loading and
 * deleting configs, and listing physical tables and columns of a data source for form design. Each
 * public method wraps its work in try/catch and turns exceptions into error state on the returned
 * APIResult through the inherited setExceptionResult, so callers get a result rather than an
 * exception. Table and column lookups resolve a data source alias, either from the business object
 * definition when boId is given or from the dsAlias parameter, fetch table metadata for it, and
 * may switch on a tenant datasource flag. Those lookups clear the tenant flag and DbContextHolder
 * in a finally block. findTable and ptableList then narrow the physical tables against main
 * business-object tables through filterTable and filterPTable, and save reads live columns through
 * getFieldMap before the cascade save.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.form.constants.FormMode;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.config.util.DataSourceXmlUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.components.codegen.domain.TableConfig;
import com.lc.ibps.components.codegen.persistence.entity.FieldConfigPo;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;
import com.lc.ibps.components.codegen.repository.TableConfigRepository;
import com.lc.ibps.form.api.ITableConfigMgrService;
import com.lc.ibps.form.api.ITableConfigService;
import com.lc.ibps.form.builder.codegen.TableConfigBuilder;
import com.lc.ibps.form.data.helper.TableDataBuilder;
import com.lc.ibps.form.helper.DataSourceHelper;
import com.lc.ibps.saas.utils.TenantDatasourceUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Implements both the query-side and management-side table config interfaces. Every collaborator
 * is injected lazily, so it is resolved on first use rather than at bean creation.
 */
@Api(tags = "代码生成器表配置", value = "代码生成器表配置")
@Service
public class TableConfigProvider extends GenericProvider implements ITableConfigService, ITableConfigMgrService {

	/**
	 * Source of config records: existence checks, paged and LIKE queries, and cascade loads by id
	 * or table name.
	 */
	@Resource
	@Lazy
	private TableConfigRepository tableConfigRepository;

	/**
	 * Default metadata reader that fieldList falls back to when no data source alias can be
	 * resolved.
	 */
	@Resource
	@Lazy
	private ITableMeta tableMeta;

	/**
	 * Supplies the main business-object tables that findTable and ptableList filter physical
	 * tables against, and the table of a given definition code and version.
	 */
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;

	/**
	 * Resolves a boId to its definition, which gives the data source alias, the code, the version
	 * and the main flag.
	 */
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;

	/**
	 * Loads the attribute-to-column records of a definition, which columnList and fieldList pass
	 * to the column builders.
	 */
	@Resource
	@Lazy
	private BoAttrColumnRepository boAttrColumnRepository;

	/**
	 * Domain object that performs the cascade save and cascade delete of a config together with
	 * its field configs.
	 */
	@Resource
	@Lazy
	private TableConfig tableConfig;

	/**
	 * Rejects a duplicate table name, reads the live columns of the table, then cascade saves.
	 * Nothing is thrown to the caller; failures appear only as error state on the result.
	 */
	@Override
	@ApiOperation(value = "保存数据", notes = "保存数据", extensions = @Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")}))
	@Signature
	public APIResult<Void> save(@ApiParam(name = "tableConfigPo", value = "表配置po", required = true) @RequestBody(required = true) TableConfigPo tableConfigPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TableConfigProvider.get()--->{}".concat(tableConfigPo.toJsonString()));
			}

			// A true answer from the repository stops the save before anything is written, with
			// the table name formatted into the message and also passed as a message argument.
			if (tableConfigRepository.exsitTableConfig(tableConfigPo.getId(), tableConfigPo.getTableName())) {
				throw new BaseException(StateEnum.ERROR_FORM_TABLE_CONFIGURATION_EXIST.getCode(),
						String.format(StateEnum.ERROR_FORM_TABLE_CONFIGURATION_EXIST.getText(), tableConfigPo.getTableName()),
						new Object[] { tableConfigPo.getTableName() });
			}

			// 得到表字段
			Map<String, Column> columMap = this.getFieldMap(tableConfigPo);
			// The column map is keyed by physical column name, so saveCascade can match each field
			// config to its live column.
			tableConfig.saveCascade(columMap, tableConfigPo);
		} catch (Exception e) {
			// Any failure, including the duplicate-name exception above, goes to the shared
			// handler together with the codegen table-config state.
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		}
		return result;
	}

	/**
	 * Builds a filter from the request, queries configs, enriches them, and wraps them in a page
	 * list.
	 */
	@Override
	@ApiOperation(value = "获取【表配置】列表", notes = "获取【表配置】列表")
	public APIResult<APIPageList<TableConfigPo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<TableConfigPo>> result = new APIResult<APIPageList<TableConfigPo>>();
		try {
			QueryFilter queryFilter = super.getQueryFilter(request);
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TableConfigProvider.query()--->" + "requeset={}", queryFilter.toJsonString());
			}
			List<TableConfigPo> tableConfigList = tableConfigRepository.query(queryFilter);

			// The builder's return value is ignored, so it works on the listed objects in place
			// before they are paged.
			TableConfigBuilder.build(tableConfigList);

			// getAPIPageList comes from GenericProvider and wraps the enriched list for the
			// response.
			APIPageList<TableConfigPo> pageList = getAPIPageList(tableConfigList);
			result.setData(pageList);
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		}
		return result;
	}

	/**
	 * Tells the designer which form mode and code to open for a config. The map always has
	 * "result", which is "true" unless the bound business object is missing or is not a main
	 * object; in those cases "msg" carries a localized reason and no mode or code is set.
	 */
	@Override
	@ApiOperation(value = "根据表配置设计表单", notes = "根据表配置设计表单")
	public APIResult<Map<String, String>> design(@ApiParam(name = "id", value = "表配置id", required = true) @RequestParam(required = true) String id) {
		APIResult<Map<String, String>> result = new APIResult<Map<String, String>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TableConfigProvider.design()--->id={}", id);
			}
			TableConfigPo tableConfig = tableConfigRepository.loadCascade(id);

			Map<String, String> rsMap = new HashMap<String, String>();
			rsMap.put("result", "true");
			// A config without a boId is designed in code-generator mode, keyed by its table name.
			if (StringUtil.isEmpty(tableConfig.getBoId())) {
				// 不是业务表单
				rsMap.put("mode", FormMode.CODE_GEN.key());
				rsMap.put("code", tableConfig.getTableName());
			} else {
				BoDefPo bindBoDefPo = boDefRepository.get(tableConfig.getBoId());
				if (BeanUtils.isEmpty(bindBoDefPo)) {
					rsMap.put("result", "false");
					rsMap.put("msg", I18nUtil.getMessage("com.lc.ibps.form.provider.TableConfigProvider.design.notExist"));
				} else if ("N".equals(bindBoDefPo.getIsMain())) {
					rsMap.put("result", "false");
					rsMap.put("msg", I18nUtil.getMessage("com.lc.ibps.form.provider.TableConfigProvider.design.notMain"));
				} else {
					rsMap.put("mode", FormMode.BO.key());
					rsMap.put("code", bindBoDefPo.getCode());
				}
			}
			// When an exception occurs, the catch below runs instead and no data map is set.
			result.setData(rsMap);
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		}
		return result;
	}

	/**
	 * Lists configs whose table name contains the given text, returned as simple maps for
	 * selection.
	 */
	@Override
	@ApiOperation(value = "根据表配置名称获取【表配置】列表", notes = "根据表配置名称获取【表配置】列表")
	public APIResult<List<Map<String, String>>> findByName(@ApiParam(name = "tableName", value = "表名", required = false) @RequestParam(name = "tableName", required = false, defaultValue = "") String tableName) {
		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TableConfigProvider.findByName()--->tableName={}", tableName);
			}
			DefaultQueryFilter queryFilter = new DefaultQueryFilter();
			// The page is cleared so that every match is returned rather than only one page.
			queryFilter.setPage(null);
			// Example: tableName "user" becomes the pattern "%user%" on TABLE_NAME_, while the
			// default "" becomes "%%", which matches every config.
			queryFilter.addFilterWithRealValue("TABLE_NAME_", StringUtil.build("%",tableName,"%"), tableName, QueryOP.LIKE);
			List<TableConfigPo> tableConfigList = tableConfigRepository.query(queryFilter);
			
			// Converts the configs to string maps for the caller.
			List<Map<String, String>> rs = TableDataBuilder.buildTableConfig(tableConfigList);
			result.setData(rs);
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		}
		return result;
	}

	/**
	 * Lists physical tables of a data source, filtered by whether business-object tables are
	 * wanted. Lookup failures inside the inner try are only logged, so they produce a successful
	 * result with no data instead of error state.
	 */
	@Override
	@ApiOperation(value = "根据条件获取【物理表】列表", notes = "根据条件获取【物理表】列表")
	public APIResult<List<Map<String, String>>> findTable(@ApiParam(name = "tableName", value = "表名", required = false) @RequestParam(name = "tableName", required = false, defaultValue = "") String tableName,
			@ApiParam(name = "tableSource", value = "表来源", required = false) @RequestParam(required = false, defaultValue = "table") String tableSource, @ApiParam(name = "boId", value = "业务对象id", required = false) @RequestParam(name = "boId", required = false, defaultValue = "") String boId, @ApiParam(name = "dsAlias", value = "数据源别名", required = false) @RequestParam(name = "dsAlias", required = false, defaultValue = "") String dsAlias) {
		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();
		try {
			Map<String, String> tableMap = null;
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("com.lc.ibps.form.provider.TableConfigProvider.findTable()--->" + "tableName={} ,tableSource={}, boId={}, dsAlias={}", new Object[] { tableName, tableSource, boId, dsAlias });
				}

				BaseTableMeta tableMetaByDsAlias = null;

				// boId takes precedence: when it is present, the dsAlias parameter is overwritten
				// with the definition's alias, or with the default alias if that is blank.
				if (StringUtil.isBlank(boId)) {
					if (StringUtil.isNotBlank(dsAlias)) {
						tableMetaByDsAlias = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
						if (BeanUtils.isEmpty(tableMetaByDsAlias)) {
							// The bare exception only moves control to the inner catch, which logs
							// the alias; the result stays free of error state.
							throw new Exception();
						}

					} else {
						// With neither boId nor dsAlias there is nothing to look up, so control
						// goes to the same logging catch.
						throw new Exception();
					}

				} else {
					BoDefPo boDefPo = boDefRepository.get(boId);
					dsAlias = boDefPo.getDsAlias();
					if (StringUtil.isBlank(dsAlias)) {
						dsAlias = DataSourceUtil.getDefaultDsAlias();
					}

					tableMetaByDsAlias = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
					if (BeanUtils.isEmpty(tableMetaByDsAlias)) {
						throw new Exception();
					}
				}

				// The tenant datasource is switched on only for a non-platform tenant when tenancy
				// is enabled, the property db.tenant.datasource.jdbctemplate is true (default
				// false), and the tenant is authorized for the alias.
				boolean isTenant = TenantUtil.isTenantEnabled() && !TenantContext.PLATFORM_TENANT_ID.equals(TenantContext.getCurrentTenantId());
				if (isTenant) {
					boolean isAuth = TenantDatasourceUtil.isAuth(dsAlias);
					Boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
					if (isTenant && isJdbctemplate && isAuth) {
						TenantContext.setTenantDatasource(true);
					}
				}

				// The returned map holds table names as keys and table comments as values; the
				// filters below rely on that layout.
				tableMap = tableMetaByDsAlias.getTablesByName(tableName);
			} catch (Exception e) {
				logger.error(I18nUtil.getMessage("com.lc.ibps.form.provider.TableConfigProvider.findTable.error", new Object[] { dsAlias }));
			} finally {
				// Clearing here keeps the tenant flag and data source choice from carrying into
				// the repository call and filtering that follow.
				TenantContext.clearTenantDatasource();
				DbContextHolder.clearDataSource();
			}

			// A null or empty map, including the one left after a logged failure, returns the
			// result with no data.
			if (BeanUtils.isEmpty(tableMap)) {
				return result;
			}

			// Only tables of main business-object definitions take part in the filtering.
			List<BoTablePo> boTableList = boTableRepository.findByMainBodef();
			tableMap = filterTable(dsAlias, tableSource, boId, tableMap, boTableList);

			List<Map<String, String>> rs = TableDataBuilder.buildTable(tableMap);
			result.setData(rs);
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		}
		return result;
	}

	/**
	 * With tableSource "bo", returns a new map of the business-object tables found among the
	 * physical ones. With "table", removes those tables from the given map and returns that same
	 * map. Any other value yields an empty map.
	 */
	private Map<String, String> filterTable(String dsAlias, String tableSource, String boId, Map<String, String> tableMap, List<BoTablePo> boTableList) {
		Map<String, String> rsTableMap = new HashMap<String, String>();
		if ("bo".equals(tableSource)) {
			// No business-object tables means nothing can match, so the result is empty.
			if (BeanUtils.isEmpty(boTableList)) {
				return rsTableMap;
			}
			if (StringUtil.isBlank(dsAlias)) {
				dsAlias = DataSourceUtil.getDefaultDsAlias();
			}

			BoDefPo boDef = null;
			BoTablePo boTablePo = null;
			// With a boId, only that definition's table, looked up by code and version, is
			// considered.
			if (StringUtil.isNotBlank(boId)) {
				boDef = boDefRepository.get(boId);
				boTablePo = boTableRepository.getByDefCode(boDef.getCode(), boDef.getVersion());
			}

			// When no boId is given, or its definition has no table, every main business-object
			// table of the requested data source is kept if present.
			if (BeanUtils.isEmpty(boTablePo)) {
				for (BoTablePo table : boTableList) {
					String tableDsAlias = table.getDsAlias();
					// A table without its own alias is treated as living in the default data
					// source.
					if (StringUtil.isBlank(tableDsAlias)) {
						tableDsAlias = DataSourceUtil.getDefaultDsAlias();
					}
					if (!dsAlias.equals(tableDsAlias)) {
						continue;
					}

					// Physical names are tried as upper case, then lower case, then exact.
					// Example: business table "t_user" with physical key "T_USER" is kept under
					// "T_USER" even if its comment is blank, but an exact-case-only match is kept
					// only when its comment is non-blank.
					if (tableMap.containsKey(table.getName().toUpperCase())) {
						rsTableMap.put(table.getName().toUpperCase(), tableMap.get(table.getName().toUpperCase()));
					} else if (tableMap.containsKey(table.getName().toLowerCase())) {
						rsTableMap.put(table.getName().toLowerCase(), tableMap.get(table.getName().toLowerCase()));
					} else {
						String tableComment = tableMap.get(table.getName());
						if (StringUtil.isNotBlank(tableComment)) {
							rsTableMap.put(table.getName(), tableComment);
						}
					}
				}
			} else {
				// This single-table branch matches by name alone and does not compare the table's
				// data source alias.
				if (tableMap.containsKey(boTablePo.getName().toUpperCase())) {
					rsTableMap.put(boTablePo.getName().toUpperCase(), tableMap.get(boTablePo.getName().toUpperCase()));
				} else if (tableMap.containsKey(boTablePo.getName().toLowerCase())) {
					rsTableMap.put(boTablePo.getName().toLowerCase(), tableMap.get(boTablePo.getName().toLowerCase()));
				} else {
					String tableComment = tableMap.get(boTablePo.getName());
					if (StringUtil.isNotBlank(tableComment)) {
						rsTableMap.put(boTablePo.getName(), tableComment);
					}
				}
			}
			return rsTableMap;
		} else if ("table".equals(tableSource)) {

			// With no business-object tables there is nothing to exclude, so the physical map is
			// returned unchanged.
			if (BeanUtils.isEmpty(boTableList)) {
				return tableMap;
			}
			if (StringUtil.isBlank(dsAlias)) {
				dsAlias = DataSourceUtil.getDefaultDsAlias();
			}

			for (BoTablePo table : boTableList) {
				String tableDsAlias = table.getDsAlias();
				if (StringUtil.isBlank(tableDsAlias)) {
					tableDsAlias = DataSourceUtil.getDefaultDsAlias();
				}

				if (dsAlias.equals(tableDsAlias)) {
					// All three casings are removed because the physical key may use any of them;
					// this changes the caller's map directly.
					tableMap.remove(table.getName());
					tableMap.remove(table.getName().toUpperCase());
					tableMap.remove(table.getName().toLowerCase());
				}
			}
			return tableMap;
		}

		// Reached only for an unrecognized tableSource; the empty map makes the caller build an
		// empty list.
		return rsTableMap;
	}

	/**
	 * Same lookup and error handling as findTable, but the filtering goes through filterPTable,
	 * which ignores boId when choosing parent tables.
	 */
	@Override
	@ApiOperation(value = "根据条件获取父级【物理表】列表", notes = "根据条件获取父级【物理表】列表")
	public APIResult<List<Map<String, String>>> ptableList(@ApiParam(name = "tableName", value = "表名", required = false) @RequestParam(name = "tableName", required = false, defaultValue = "") String tableName,
			@ApiParam(name = "tableSource", value = "表来源", required = false) @RequestParam(required = false, defaultValue = "table") String tableSource, @ApiParam(name = "boId", value = "业务对象id", required = false) @RequestParam(name = "boId", required = false, defaultValue = "") String boId, @ApiParam(name = "dsAlias", value = "数据源别名", required = false) @RequestParam(name = "dsAlias", required = false, defaultValue = "") String dsAlias) {
		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();
		try {
			Map<String, String> tableMap = null;
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("com.lc.ibps.form.provider.TableConfigProvider.findTable()--->" + "tableName={} ,tableSource={}, boId={}, dsAlias={}", new Object[] { tableName, tableSource, boId, dsAlias });
				}

				BaseTableMeta tableMetaByDsAlias = null;

				if (StringUtil.isBlank(boId)) {
					if (StringUtil.isNotBlank(dsAlias)) {
						tableMetaByDsAlias = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
						if (BeanUtils.isEmpty(tableMetaByDsAlias)) {
							// As in findTable, these bare exceptions only lead to a logged error
							// and a successful, empty result.
							throw new Exception();
						}

					} else {
						throw new Exception();
					}

				} else {
					BoDefPo boDefPo = boDefRepository.get(boId);
					dsAlias = boDefPo.getDsAlias();
					if (StringUtil.isBlank(dsAlias)) {
						dsAlias = DataSourceUtil.getDefaultDsAlias();
					}

					tableMetaByDsAlias = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
					if (BeanUtils.isEmpty(tableMetaByDsAlias)) {
						throw new Exception();
					}
				}

				boolean isTenant = TenantUtil.isTenantEnabled() && !TenantContext.PLATFORM_TENANT_ID.equals(TenantContext.getCurrentTenantId());
				if (isTenant) {
					boolean isAuth = TenantDatasourceUtil.isAuth(dsAlias);
					Boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
					if (isTenant && isJdbctemplate && isAuth) {
						TenantContext.setTenantDatasource(true);
					}
				}

				tableMap = tableMetaByDsAlias.getTablesByName(tableName);
			} catch (Exception e) {
				logger.error(I18nUtil.getMessage("com.lc.ibps.form.provider.TableConfigProvider.findTable.error", new Object[] { dsAlias }));
			} finally {
				// Cleared before the repository call below, so that query runs without the tenant
				// datasource or data source selection set here.
				TenantContext.clearTenantDatasource();
				DbContextHolder.clearDataSource();
			}

			if (BeanUtils.isEmpty(tableMap)) {
				return result;
			}

			List<BoTablePo> boTableList = boTableRepository.findByMainBodef();
			// boId is still passed, but filterPTable does not use it; dsAlias has already been
			// replaced by the definition's alias when boId was given.
			tableMap = filterPTable(dsAlias, tableSource, boId, tableMap, boTableList);

			List<Map<String, String>> rs = TableDataBuilder.buildTable(tableMap);
			result.setData(rs);
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		}
		return result;
	}

	/**
	 * 获取父级表
	 */
	private Map<String, String> filterPTable(String dsAlias, String tableSource, String boId, Map<String, String> tableMap, List<BoTablePo> boTableList) {
		// Unlike filterTable, the "bo" mode here keeps every main business-object table on the
		// requested alias, with no single-definition case. The "table" mode and the fallback
		// behave exactly as in filterTable.
		Map<String, String> rsTableMap = new HashMap<String, String>();
		if ("bo".equals(tableSource)) {
			if (BeanUtils.isEmpty(boTableList)) {
				return rsTableMap;
			}

			if (StringUtil.isBlank(dsAlias)) {
				dsAlias = DataSourceUtil.getDefaultDsAlias();
			}

			for (BoTablePo table : boTableList) {
				String tableDsAlias = table.getDsAlias();
				if (StringUtil.isBlank(tableDsAlias)) {
					tableDsAlias = DataSourceUtil.getDefaultDsAlias();
				}

				// Both aliases are non-blank at this point, because blank values were replaced
				// with the default alias above.
				if (tableDsAlias.equals(dsAlias)) {
					// Same case order as filterTable: upper, lower, then exact name, with the
					// exact match kept only when its comment is non-blank.
					if (tableMap.containsKey(table.getName().toUpperCase())) {
						rsTableMap.put(table.getName().toUpperCase(), tableMap.get(table.getName().toUpperCase()));
					} else if (tableMap.containsKey(table.getName().toLowerCase())) {
						rsTableMap.put(table.getName().toLowerCase(), tableMap.get(table.getName().toLowerCase()));
					} else {
						String tableComment = tableMap.get(table.getName());
						if (StringUtil.isNotBlank(tableComment)) {
							rsTableMap.put(table.getName(), tableComment);
						}
					}
				}
			}
			return rsTableMap;
		} else if ("table".equals(tableSource)) {

			if (BeanUtils.isEmpty(boTableList)) {
				return tableMap;
			}
			if (StringUtil.isBlank(dsAlias)) {
				dsAlias = DataSourceUtil.getDefaultDsAlias();
			}

			for (BoTablePo table : boTableList) {
				String tableDsAlias = table.getDsAlias();
				if (StringUtil.isBlank(tableDsAlias)) {
					tableDsAlias = DataSourceUtil.getDefaultDsAlias();
				}

				// Removing all three casings covers however the physical metadata spells the name.
				if (dsAlias.equals(tableDsAlias)) {
					tableMap.remove(table.getName());
					tableMap.remove(table.getName().toUpperCase());
					tableMap.remove(table.getName().toLowerCase());
				}
			}
			return tableMap;
		}

		return rsTableMap;
	}

	/**
	 * Lists the columns of a parent table. Unlike findTable, a failed lookup here becomes error
	 * state on the result, and the cleanup runs in the outer finally.
	 */
	@Override
	@ApiOperation(value = "获取父级表字段列表", notes = "获取父级表字段列表")
	public APIResult<List<Map<String, String>>> pcolumnList(@ApiParam(name = "tableName", value = "表名", required = true) @RequestParam(name = "tableName", required = true, defaultValue = "") String tableName, @ApiParam(name = "columnName", value = "列名", required = false) @RequestParam(name = "columnName", required = false, defaultValue = "") String columnName, @ApiParam(name = "boId", value = "业务对象Id", required = false) @RequestParam(name = "boId", required = false, defaultValue = "") String boId, @ApiParam(name = "dsAlias", value = "数据源别名", required = false) @RequestParam(name = "dsAlias", required = false, defaultValue = "") String dsAlias) {
		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();

		try {
			BaseTableMeta tableMetaByDsAlias = null;
			// Stays null on every path, so the column builder never receives attribute mappings
			// here.
			List<BoAttrColumnPo> acList = null;
			List<Map<String, String>> rs = null;

			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TableConfigProvider.pcolumnList()--->" + "tableName={},columnName={}, boId={}, dsAlias={}", new Object[] { tableName, columnName, boId, dsAlias });
			}

			if (StringUtil.isBlank(boId)) {
				if (StringUtil.isNotBlank(dsAlias)) {
					tableMetaByDsAlias = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
					if (BeanUtils.isEmpty(tableMetaByDsAlias)) {
						throw new Exception();
					}

				} else {
					// With neither boId nor dsAlias, the bare exception reaches the outer catch
					// and is reported as an error result.
					throw new Exception();
				}
			} else {
				BoDefPo boDefPo = boDefRepository.get(boId);
				dsAlias = boDefPo.getDsAlias();
				if (StringUtil.isBlank(dsAlias)) {
					dsAlias = DataSourceUtil.getDefaultDsAlias();
				}

				tableMetaByDsAlias = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
				if (BeanUtils.isEmpty(tableMetaByDsAlias)) {
					throw new Exception();
				}
			}

			boolean isTenant = TenantUtil.isTenantEnabled() && !TenantContext.PLATFORM_TENANT_ID.equals(TenantContext.getCurrentTenantId());
			if (isTenant) {
				boolean isAuth = TenantDatasourceUtil.isAuth(dsAlias);
				Boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
				// Same tenant condition as findTable; the flag is cleared in the finally below
				// whether or not the column read succeeds.
				if (isTenant && isJdbctemplate && isAuth) {
					TenantContext.setTenantDatasource(true);
				}
			}

			// Columns are read under whatever data source and tenant state the steps above
			// selected.
			List<Column> fieldList = tableMetaByDsAlias.getColumnsByTableName(tableName);
			// columnName is passed through to the builder together with the columns.
			rs = TableDataBuilder.buildColumn(fieldList, acList, columnName);
			result.setData(rs);
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		} finally {
			TenantContext.clearTenantDatasource();
			DbContextHolder.clearDataSource();
		}
		return result;
	}

	/**
	 * Same as pcolumnList, except that a boId also loads the definition's attribute-column records
	 * for the builder.
	 */
	@Override
	@ApiOperation(value = "获取表字段列表", notes = "获取表字段列表")
	public APIResult<List<Map<String, String>>> columnList(@ApiParam(name = "tableName", value = "表名", required = false) @RequestParam(required = true, defaultValue = "") String tableName, @ApiParam(name = "columnName", value = "列名", required = false) @RequestParam(required = false, defaultValue = "") String columnName, @ApiParam(name = "boId", value = "业务对象名字", required = false) @RequestParam(required = false, defaultValue = "") String boId, @ApiParam(name = "dsAlias", value = "数据源别名", required = false) @RequestParam(required = false, defaultValue = "") String dsAlias) {
		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TableConfigProvider.columnList()--->" + "tableName={},columnName={}, boId={}, dsAlias={}", new Object[] { tableName, columnName, boId, dsAlias });
			}

			List<BoAttrColumnPo> acList = null;
			BaseTableMeta tableMetaByDsAlias = null;

			if (StringUtil.isBlank(boId)) {

				if (StringUtil.isNotBlank(dsAlias)) {
					tableMetaByDsAlias = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
					if (BeanUtils.isEmpty(tableMetaByDsAlias)) {
						throw new Exception();
					}

				} else {
					throw new Exception();
				}

			} else {
				// The attribute-column records are loaded before the definition, so the builder
				// can relate physical columns to business attributes.
				acList = boAttrColumnRepository.findByDefId(boId);
				BoDefPo boDefPo = boDefRepository.get(boId);
				dsAlias = boDefPo.getDsAlias();
				if (StringUtil.isBlank(dsAlias)) {
					dsAlias = DataSourceUtil.getDefaultDsAlias();
				}

				tableMetaByDsAlias = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
				if (BeanUtils.isEmpty(tableMetaByDsAlias)) {
					throw new Exception();
				}
			}

			boolean isTenant = TenantUtil.isTenantEnabled() && !TenantContext.PLATFORM_TENANT_ID.equals(TenantContext.getCurrentTenantId());
			if (isTenant) {
				boolean isAuth = TenantDatasourceUtil.isAuth(dsAlias);
				Boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
				if (isTenant && isJdbctemplate && isAuth) {
					TenantContext.setTenantDatasource(true);
				}
			}

			// Failures such as an unknown table go to the catch and are reported, not swallowed.
			List<Column> fieldList = tableMetaByDsAlias.getColumnsByTableName(tableName);
			List<Map<String, String>> rs = TableDataBuilder.buildColumn(fieldList, acList, columnName);
			result.setData(rs);
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		} finally {
			TenantContext.clearTenantDatasource();
			DbContextHolder.clearDataSource();
		}
		return result;
	}

	/**
	 * With an id, loads and enriches the stored config. Without one, returns a new config stamped
	 * with the current user and time as a template. Both cases attach the authorized data source
	 * list.
	 */
	@Override
	@ApiOperation(value = "获取【表配置】数据", notes = "获取【表配置】数据")
	public APIResult<TableConfigPo> get(@ApiParam(name = "id", value = "表配置id", required = false) @RequestParam(name = "id", required = false, defaultValue = "") String id) {
		APIResult<TableConfigPo> result = new APIResult<TableConfigPo>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TableConfigProvider.get()--->id={}", id);
			}
			TableConfigPo tableConfig = null;

			if (StringUtil.isNotEmpty(id)) {
				// Cascade loading brings in the config together with its field configs before the
				// builder enriches it.
				tableConfig = tableConfigRepository.loadCascade(id);

				TableConfigBuilder.build(tableConfig);
			} else {
				tableConfig = new TableConfigPo();
				tableConfig.setCreator(ContextUtil.getCurrentUserId());
				tableConfig.setCreateTime(new Date());
			}

			List<DataSourceVo> dataSourceList = DataSourceHelper.findAuthDataSource();
			// Sensitive attributes are removed from the data source list before it is attached to
			// the response as the "dataSourceList" variable.
			DataSourceXmlUtil.removeSensitiveAttibutes(dataSourceList);

			result.setData(tableConfig);
			result.addVariable("dataSourceList", dataSourceList);
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		}
		return result;
	}

	/**
	 * Deletes the given configs through the domain object's cascade delete, so their field configs
	 * are removed with them.
	 */
	@Override
	@ApiOperation(value = "删除表配置", notes = "删除表配置", extensions = @Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")}))
	@Signature
	public APIResult<Void> remove(@ApiParam(name = "ids", value = "表配置ids", required = true) @RequestParam(required = true) String[] ids) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				// The empty check keeps the debug line working when no ids are bound.
				logger.debug("com.lc.ibps.form.provider.TableConfigProvider.remove()--->ids={}", BeanUtils.isNotEmpty(ids) ? Arrays.toString(ids) : "");
			}
			tableConfig.deleteByIdsCascade(ids);
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		}
		return result;
	}

	/**
	 * Maps column name to live column for the config's table. Only the config's own dsAlias is
	 * used; a blank alias or missing metadata is logged and rethrown as BaseException carrying the
	 * localized message.
	 */
	private Map<String, Column> getFieldMap(TableConfigPo tableConfigPo) {
		String dsAlias = tableConfigPo.getDsAlias();
		BaseTableMeta meta = null;
		try {
			if (StringUtil.isNotBlank(dsAlias)) {
				meta = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
				if (BeanUtils.isEmpty(meta)) {
					throw new Exception();
				}
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			String message = I18nUtil.getMessage("com.lc.ibps.form.provider.TableConfigProvider.getFieldMap.error", new Object[] { dsAlias });
			logger.error(message);
			throw new BaseException(StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), message);
		} finally {
			// The data source selection is cleared as soon as the metadata object is obtained, so
			// the column read below runs after this cleanup.
			DbContextHolder.clearDataSource();
		}
		List<Column> fieldList = meta.getColumnsByTableName(tableConfigPo.getTableName());

		Map<String, Column> fieldMap = new HashMap<String, Column>();

		for (Column column : fieldList) {
			// If two columns report the same name, the later one replaces the earlier in the map.
			fieldMap.put(column.getName(), column);
		}

		return fieldMap;
	}

	/**
	 * Lists field configs for a table. A boId overrides dsAlias with the definition's alias, or
	 * the default alias if that is blank. With neither boId nor dsAlias, the injected default
	 * metadata is used.
	 */
	@Override
	@ApiOperation(value = "获取字段列表", notes = "获取字段列表")
	public APIResult<List<FieldConfigPo>> fieldList(@ApiParam(name = "tableName", value = "表名", required = false) @RequestParam(name = "tableName", required = false, defaultValue = "") String tableName, @ApiParam(name = "boId", value = "业务对象id", required = false) @RequestParam(name = "boId", required = false, defaultValue = "") String boId, @ApiParam(name = "dsAlias", value = "数据源别名", required = false) @RequestParam(name = "dsAlias", required = false, defaultValue = "") String dsAlias) {
		APIResult<List<FieldConfigPo>> result = new APIResult<List<FieldConfigPo>>();
		try {
			ITableMeta meta = tableMeta;
			List<BoAttrColumnPo> acList = null;

			if (StringUtil.isNotBlank(boId)) {
				// 查询表对应的字段名称
				acList = boAttrColumnRepository.findByDefId(boId);
				BoDefPo boDefPo = boDefRepository.get(boId);
				dsAlias = boDefPo.getDsAlias();
				if (StringUtil.isBlank(dsAlias)) {
					dsAlias = DataSourceUtil.getDefaultDsAlias();
				}

			}

			// Only a non-blank alias replaces the injected tableMeta; when the alias has no
			// metadata, the request fails with error state instead of falling back.
			if (StringUtil.isNotBlank(dsAlias)) {
				meta = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
				if (BeanUtils.isEmpty(meta)) {
					throw new Exception();
				}
			}

			boolean isTenant = TenantUtil.isTenantEnabled() && !TenantContext.PLATFORM_TENANT_ID.equals(TenantContext.getCurrentTenantId());
			if (isTenant) {
				boolean isAuth = TenantDatasourceUtil.isAuth(dsAlias);
				Boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
				if (isTenant && isJdbctemplate && isAuth) {
					TenantContext.setTenantDatasource(true);
				}
			}

			List<Column> fieldList = meta.getColumnsByTableName(tableName);
			// buildField converts the columns to field configs, using the attribute mappings when
			// a boId supplied them.
			List<FieldConfigPo> rs = TableDataBuilder.buildField(fieldList, acList);
			result.setData(rs);
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		} finally {
			TenantContext.clearTenantDatasource();
			DbContextHolder.clearDataSource();
		}
		return result;
	}

	/**
	 * Passes the throwException flag to the repository, which decides whether a missing config
	 * raises an exception. Any exception raised becomes error state on the result rather than
	 * propagating.
	 */
	@Override
	@ApiOperation(value = "获取字段列表", notes = "获取字段列表")
	public APIResult<TableConfigPo> loadCascadeByTableName(@ApiParam(name = "tableName", value = "表名", required = true) @RequestParam(name = "tableName", required = true) String tableName, @ApiParam(name = "throwException", value = "是否抛异常", required = false) @RequestParam(name = "throwException", required = false, defaultValue = "false") boolean throwException) {
		APIResult<TableConfigPo> result = new APIResult<TableConfigPo>();
		try {
			TableConfigPo tableConfig = tableConfigRepository.loadCascadeByTableName(tableName, throwException);
			result.setData(tableConfig);
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getText(), e);
		}
		return result;
	}

}
