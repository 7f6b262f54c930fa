/*
 * Exposes dataset management as a Spring service: it lists data sources with sensitive attributes
 * stripped, and it reads, saves, copies, removes and recategorizes dataset records. It also builds
 * dataset trees, validates SQL, and lists the tables, views, services or columns reachable through
 * a data source alias. Each public method catches its own exceptions and reports them through
 * setExceptionResult on the returned APIResult instead of throwing. Table, view and column lookups
 * pick a JdbcTemplate and database type from the dataset's external flag and alias, and may raise
 * the tenant data source flag in TenantContext. They then clear that flag, the metadata objects'
 * current alias and the DbContextHolder data source in finally blocks, so later calls start
 * without that state.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.form.constants.DatasetType;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.config.util.DataSourceXmlUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.table.factory.DatabaseFactory;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.IViewOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.common.api.IServiceService;
import com.lc.ibps.common.serv.persistence.entity.ServicePo;
import com.lc.ibps.form.api.IDatasetMgrService;
import com.lc.ibps.form.api.IDatasetService;
import com.lc.ibps.form.data.domain.Dataset;
import com.lc.ibps.form.data.exception.DatasetNullException;
import com.lc.ibps.form.data.helper.DatasetBuilder;
import com.lc.ibps.form.data.helper.TableDataBuilder;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;
import com.lc.ibps.form.data.repository.DataTemplateRepository;
import com.lc.ibps.form.data.repository.DatasetRepository;
import com.lc.ibps.form.helper.DataSourceHelper;
import com.lc.ibps.form.util.CustomSqlBuilderUtil;
import com.lc.ibps.form.vo.DatasetCopyVo;
import com.lc.ibps.form.vo.DatasetVo;
import com.lc.ibps.form.vo.SqlValidateVo;
import com.lc.ibps.saas.utils.TenantDatasourceUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.Select;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 
 * <pre>
 * 描述：表单数据集管理实例类
 * </pre>
 */
@Api(tags = "数据集管理", value = "数据集管理")
@Service
public class DatasetProvider extends GenericProvider implements IDatasetService, IDatasetMgrService {

	/**
	 * Read side of datasets: paged queries, lookup by id or key, and the data template binding
	 * check done before deletion.
	 */
	@Resource
	@Lazy
	private DatasetRepository datasetRepository;
	@Autowired
	@Lazy
	private IServiceService serviceService;
	@Resource
	@Lazy
	private ITableMeta tableMeta;
	/**
	 * Resolves an alias to its DataSourceVo in queryColumnList, whose db type then replaces the
	 * configured default.
	 */
	@Autowired
	@Lazy
	private IDataSource dataSource;
	/**
	 * Default template; it is replaced per call only when an alias or the external flag selects
	 * another data source.
	 */
	@Resource
	@Lazy
	private JdbcTemplate jdbcTemplate;
	@Resource
	@Lazy
	private JdbcTemplateProvider jdbcTemplateProvider;
	/**
	 * Used only to find the dataset key of a data template when findColumnList is given a template
	 * key alone.
	 */
	@Resource
	@Lazy
	private DataTemplateRepository dataTemplateRepository;
	/**
	 * Write side of datasets: save, copy, batch delete and category updates all go through this
	 * domain object.
	 */
	@Resource
	@Lazy
	private Dataset dataset;
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	/**
	 * Resolves a BO definition code to its table name for column lookups on BO datasets.
	 */
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;

	/**
	 * Only sources returned by findAuthDataSource are listed; queryDataSourceAll lists every
	 * source with the same stripping and paging.
	 */
	@Override
	@ApiOperation(value = "数据源查询", notes = "数据源查询")
	public APIResult<APIPageList<DataSourceVo>> queryDataSource() {
		APIResult<APIPageList<DataSourceVo>> result = new APIResult<APIPageList<DataSourceVo>>();
		try {
			List<DataSourceVo> dataSourceList = DataSourceHelper.findAuthDataSource();
			// Stripping must come before the list is placed in the result, or the sensitive
			// attributes would be returned to the caller.
			DataSourceXmlUtil.removeSensitiveAttibutes(dataSourceList);
			APIPageList<DataSourceVo> pageList = getAPIPageList(dataSourceList);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "数据源查询", notes = "数据源查询")
	public APIResult<APIPageList<DataSourceVo>> queryDataSourceAll() {
		APIResult<APIPageList<DataSourceVo>> result = new APIResult<APIPageList<DataSourceVo>>();
		try {
			List<DataSourceVo> dataSourceList = DataSourceHelper.findAllDataSource();
			DataSourceXmlUtil.removeSensitiveAttibutes(dataSourceList);
			APIPageList<DataSourceVo> pageList = getAPIPageList(dataSourceList);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "数据集列表(分页条件查询)数据", notes = "数据集列表(分页条件查询)数据")
	public APIResult<APIPageList<DatasetPo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true)
	@RequestBody(required = true) APIRequest request) throws Exception {
		APIResult<APIPageList<DatasetPo>> result = new APIResult<APIPageList<DatasetPo>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.query()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			}
			// Filter and paging both come from the request parameters, so the page list reflects
			// whatever paging the caller asked for.
			QueryFilter queryFilter = getQueryFilter(request);
			List<DatasetPo> datasetPos = datasetRepository.query(queryFilter);
			APIPageList<DatasetPo> pageList = getAPIPageList(datasetPos);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	/**
	 * Builds the tree from the stored dataset and, for third-party datasets, also attaches the
	 * service record as the "service" variable.
	 */
	@Override
	@ApiOperation(value = "根据数据集key构建树", notes = "根据数据集key构建树")
	public APIResult<List<DatasetTreeVo>> buildTree(
			@ApiParam(name = "datasetKey", value = "数据集KEY", required = true) @RequestParam(name = "datasetKey", required = true) String datasetKey)
			throws Exception {
		APIResult<List<DatasetTreeVo>> result = new APIResult<List<DatasetTreeVo>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.buildTree()--->datasetKey={}", datasetKey);
			}
			// The dataset is dereferenced below, so a key that matches no dataset ends in the
			// catch and yields an error result.
			DatasetPo po = datasetRepository.getDatasetByKey(datasetKey);
			List<DatasetTreeVo> datasetTreeVos = DatasetBuilder.getTree(po);
			// For third-party datasets the from field holds a service key; a failed lookup copies
			// its state and cause and returns with no tree data.
			if ("thirdparty".equalsIgnoreCase(po.getType())) {
				APIResult<ServicePo> serviceResult = serviceService.loadByKey(po.getFrom());
				if (!serviceResult.isSuccess()) {
					result.setState(serviceResult.getState());
					result.setCause(serviceResult.getCause());
					return result;
				}
				// 放入服务数据
				result.addVariable("service", serviceResult.getData());
			}
			result.setData(datasetTreeVos);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		} finally {
			// Cleared on every exit, including the early return, even though this method never
			// sets the flag.
			TenantContext.clearTenantDatasource();
		}
		return result;
	}

	@Override
	@ApiOperation(value = "根据传入id查询，并返回数据集信息", notes = "根据传入id查询，并返回数据集信息")
	public APIResult<DatasetPo> get(@ApiParam(name = "datasetId", value = "数据集id", required = true) @RequestParam(name = "datasetId", required = true) String datasetId) throws Exception {
		APIResult<DatasetPo> result = new APIResult<DatasetPo>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.get()--->datasetId={}", datasetId);
			}
			// A missing id is not treated as an error here; the result simply carries whatever the
			// repository returns.
			DatasetPo datasetPo = datasetRepository.get(datasetId);
			result.setData(datasetPo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "根据传入key查询，并返回数据集信息", notes = "根据传入key查询，并返回数据集信息")
	public APIResult<DatasetPo> getByKey(@ApiParam(name = "datasetKey", value = "数据集key", required = true) @RequestParam(name = "datasetKey", required = true) String datasetKey) throws Exception {
		APIResult<DatasetPo> result = new APIResult<DatasetPo>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.getByKey()--->datasetKey={}", datasetKey);
			}
			DatasetPo datasetPo = datasetRepository.getDatasetByKey(datasetKey);
			result.setData(datasetPo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	/**
	 * Same data as queryDataSourceAll but returned as a bare list rather than a page list.
	 */
	@Deprecated
	@Override
	@ApiOperation(value = "获取全部数据源", notes = "获取全部数据源")
	public APIResult<List<DataSourceVo>> getAllDataSourceVo() throws Exception {
		APIResult<List<DataSourceVo>> result = new APIResult<List<DataSourceVo>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.getAllDataSourceVo()--->");
			}
			List<DataSourceVo> dataSourceList = DataSourceHelper.findAllDataSource();
			DataSourceXmlUtil.removeSensitiveAttibutes(dataSourceList);
			result.setData(dataSourceList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	/**
	 * Returns name options for a dataset picker: tables or views matching from, or third-party
	 * services whose name matches from, built into rows by TableDataBuilder.
	 */
	@Override
	@ApiOperation(value = "获取表列表", notes = "获取表列表")
	public APIResult<List<Map<String, String>>> tableOrViewList(@ApiParam(name = "datasetVo", value = "数据集Vo对象", required = true) @RequestBody(required = true) DatasetVo datasetVo) {
		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();
		List<Map<String, String>> rs = null;
		// Local copy of the injected metadata, so the finally block removes the alias from
		// whichever instance was actually used.
		ITableMeta tableMeta = this.tableMeta;
		IViewOperator dbView = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.tableOrViewList()--->datasetVo={}", datasetVo.toString());
			}
			String external = datasetVo.getExternal();
			String dsAlias = datasetVo.getDsAlias();
			String from = datasetVo.getFrom();
			String type = datasetVo.getType();
			Map<String, String> map = new HashMap<>();
			// 默认数据库数据源
			boolean isDefalut = StringUtil.isNotEmpty(dsAlias) && DataSourceUtil.getDefaultDsAlias().equals(dsAlias);
			String dbType = DataSourceUtil.getDefaultDbType();
			JdbcTemplate dsJdbcTemplate = jdbcTemplate;
			// Only external "Y" changes the db type and template; otherwise the default db type
			// and template are used even if an alias is given.
			if ("Y".equals(external)) {
				if (StringUtil.isBlank(dsAlias)) {
					throw new BaseException(StateEnum.ERROR_DATA_DATASOURCE_NOT_FOUND.getCode(), String.format(StateEnum.ERROR_DATA_DATASOURCE_NOT_FOUND.getText(), dsAlias),
							new Object[] { dsAlias });
				}
				// For the default alias the default db type is kept and no DataSourceVo lookup is
				// done; an unknown alias fails with a not-found error.
				if (!isDefalut) {
					DataSourceVo dataSourceVo = DataSourceUtil.getDataSourceVoByDsAlias(dsAlias);
					if (BeanUtils.isEmpty(dataSourceVo)) {
						throw new BaseException(StateEnum.ERROR_DATA_DATASOURCE_NOT_FOUND.getCode(), String.format(StateEnum.ERROR_DATA_DATASOURCE_NOT_FOUND.getText(), dsAlias),
								new Object[] { dsAlias });
					}
					dbType = dataSourceVo.getDbType();
				}
				dsJdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(dsAlias);
			}

			// 租户数据源开关，只有开启租户，租户Id 不为-999 才会起作用
			boolean isTenant = TenantUtil.isTenantEnabled() && !TenantContext.PLATFORM_TENANT_ID.equals(TenantContext.getCurrentTenantId());
			if (isTenant) {
				boolean isAuth = TenantDatasourceUtil.isAuth(dsAlias);
				boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
				if (isTenant && isJdbctemplate && isAuth) {
					TenantContext.setTenantDatasource(true);
				}
			}
			// Table names come from metadata bound to the alias; a non-default alias gets its own
			// metadata object even when external is not "Y".
			if (DatasetType.TABLE.key().equals(type)) {
				if (!isDefalut) {
					tableMeta = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
				}
				tableMeta.setCurrentAlias(dsAlias);
				map = tableMeta.getTablesByName(from);
			} else if (DatasetType.VIEW.key().equals(type)) {
				// View names are used as both key and value, e.g. a view V_ORDER becomes the entry
				// V_ORDER -> V_ORDER.
				dbView = getIViewOperatorAfterSetDT(dbType, dsJdbcTemplate);
				dbView.setCurrentAlias(dsAlias);
				List<String> views = dbView.getViews(from);
				for (String view : views) {
					map.put(view, view);
				}
			} else if (DatasetType.THIRD_PARTY.key().equals(type)) {
				// Services are searched by name with directories excluded; each match maps its key
				// to its display name.
				APIRequest request = new APIRequest();
				request.setRequestPage(null);
				request.addParameters("NAME_", from);
				request.addParameters("IS_DIR_", "N");
				APIResult<APIPageList<ServicePo>> serviceResult = serviceService.query(request);
				if (!serviceResult.isSuccess()) {
					result.setState(serviceResult.getState());
					result.setCause(serviceResult.getCause());
					return result;
				}
				List<ServicePo> list = serviceResult.getData().getDataResult();
				if (BeanUtils.isNotEmpty(list)) {
					for (ServicePo servicePo : list) {
						map.put(servicePo.getKey(), servicePo.getName());
					}
				}
			}
			// An unrecognized type leaves the map empty, so an empty row list is returned rather
			// than an error.
			rs = TableDataBuilder.buildTable(map);
			result.setData(rs);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		} finally {
			if (BeanUtils.isNotEmpty(tableMeta)) {
				tableMeta.removeCurrentAlias();
			}
			if (BeanUtils.isNotEmpty(dbView)) {
				dbView.removeCurrentAlias();
			}
			TenantContext.clearTenantDatasource();
			DbContextHolder.clearDataSource();
		}
		return result;
	}

	@Override
	@ApiOperation(value = "获取数据集树结构", notes = "根据数据集key获取数据集树结构")
	public APIResult<String> getDatasetTree(
			@ApiParam(name = "datasetKey", value = "数据集key", required = true) @RequestParam(name = "datasetKey", required = true) String datasetKey) throws Exception {
		APIResult<String> result = new APIResult<String>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.getDatasetTree()--->datasetKey={}", datasetKey);
			}
			// The dataset structure is returned as a JSON string rather than as an object.
			String datasetJson = JacksonUtil.toJsonString(DatasetBuilder.getDatasetJackson(datasetKey));
			result.setData(datasetJson);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "保存", notes = "保存数据集信息", extensions = @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }))
	@Signature
	public APIResult<Void> save(@ApiParam(name = "datasetPo", value = "数据集Po对象", required = true) @RequestBody(required = true) DatasetPo datasetPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.save()--->datasetPo={}", datasetPo.toString());
			}
			// The id is read from the same object after saving and returned as the "id" variable.
			dataset.save(datasetPo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.save"));
			result.addVariable("id", datasetPo.getId());
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "复制数据集", notes = "复制数据集信息", extensions = @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }))
	@Signature
	public APIResult<Void> copy(@ApiParam(name = "datasetCopyVo", value = "数据集复制对象", required = true) @RequestBody(required = true) DatasetCopyVo datasetCopyVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The copy is built from the source dataset id, with the new key and name taken from
			// the request.
			dataset.copy(datasetCopyVo.getDatasetId(), datasetCopyVo.getDatasetKey(), datasetCopyVo.getDatasetName());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.save"));
		} catch (DatasetNullException d) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET_NULL.getCode(), StateEnum.ERROR_FORM_DATASET_NULL.getText(), d);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	/**
	 * Creates the view operator for the given db type and binds it to the chosen template and
	 * matching dialect; any failure is rethrown wrapped in BaseException.
	 */
	private IViewOperator getIViewOperatorAfterSetDT(String dbType, JdbcTemplate jdbcTemplate) {
		IViewOperator iViewOperator = null;
		try {
			iViewOperator = DatabaseFactory.getViewOperator(dbType);
			Dialect dialect = DatabaseFactory.getDialect(dbType);
			iViewOperator.setJdbcTemplate(jdbcTemplate);
			iViewOperator.setDialect(dialect);
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return iViewOperator;
	}

	/**
	 * Table-metadata counterpart of the view helper: same db type lookup, template and dialect
	 * binding, and wrapping of failures.
	 */
	private BaseTableMeta getBaseTableMetaAfterSetDT(String dbType, JdbcTemplate jdbcTemplate) {
		BaseTableMeta baseTableMeta = null;
		try {
			baseTableMeta = DatabaseFactory.getTableMetaByDbType(dbType);
			Dialect dialect = DatabaseFactory.getDialect(dbType);
			baseTableMeta.setJdbcTemplate(jdbcTemplate);
			baseTableMeta.setDialect(dialect);
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return baseTableMeta;
	}

	@Override
	@ApiOperation(value = "删除(批量)", notes = "删除数据集记录", extensions = @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }))
	@Signature
	public APIResult<Void> remove(@ApiParam(name = "datasetIds", value = "数据集ids", required = true) @RequestParam(name = "datasetIds", required = true) String[] datasetIds) throws Exception {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.remove()--->datasetIds={}", Arrays.toString(datasetIds));
			}
			// The check covers the whole batch before anything is deleted, so a reported binding
			// rejects every id in the request.
			boolean hasBindDataTemplate = datasetRepository.hasBindDataTemplate(datasetIds);
			if (hasBindDataTemplate) {
				throw new BaseException(StateEnum.ERROR_DATA_SET_DELETE.getCode(), StateEnum.ERROR_DATA_SET_DELETE.getText());
			}
			dataset.deleteByIds(datasetIds);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.remove"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "sql语句校验", notes = "sql语句校验")
	public APIResult<Boolean> validateSql(@ApiParam(name = "datasetVo", value = "sql校验对象", required = true) @RequestBody(required = true) SqlValidateVo sqlValidateVo) {
		APIResult<Boolean> result = new APIResult<Boolean>();
		// Starts as valid; each failure path below sets it to false before returning.
		result.setData(true);
		String message = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.validate()--->sql={}", sqlValidateVo.getSql());
			}
			Map<String, Object> tmpParams = new HashMap<>();
			String params = sqlValidateVo.getParams();
			// Params arrive as a JSON string; blank params leave an empty map, so the SQL is
			// formatted with no substitutions.
			if (StringUtil.isNotBlank(params)) {
				tmpParams = JacksonUtil.toMapRecursion(params);
			}
			String sql = sqlValidateVo.getSql();
			// Placeholders are replaced before parsing so the parser sees concrete SQL rather than
			// template markers.
			sql = CustomSqlBuilderUtil.formatParams(sql, tmpParams);

			boolean parsed = true;
			// Throwable is caught so that parser errors of any kind become a failed validation
			// instead of escaping the method.
			try {
				CCJSqlParserUtil.parse(sql);
			} catch (Throwable e) {
				parsed = false;
			}

			// A statement that will not parse is reported with the not-select state and a
			// localized message, and the database is never contacted.
			if (!parsed) {
				result.setData(false);
				result.setState(StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getCode());
				message = I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.validate.select");
				logger.error(message);
				result.setMessage(message);
				return result;
			}
			// 无异常则判断成功
			String dsAlias = sqlValidateVo.getDsAlias();
			// Only SQL that parsed reaches this check against the chosen data source; an exception
			// here falls into the catch and marks the result invalid.
			DatasetBuilder.validateSql(dsAlias, sql);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.validate"));
		} catch (Exception e) {
			result.setData(false);
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "获取字段列表", notes = "获取字段列表")
	public APIResult<List<Map<String, String>>> columnList(@ApiParam(name = "datasetVo", value = "数据集Vo对象", required = true) @RequestBody(required = true) DatasetVo datasetVo) {
		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.columnList()--->datasetVo={}", datasetVo.toString());
			}
			List<Map<String, String>> rs = queryColumnList(datasetVo);
			result.setData(rs);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	/**
	 * Resolves the dataset key, directly or through a template key, then loads the stored dataset
	 * and lists its columns.
	 */
	@Override
	@ApiOperation(value = "获取字段", notes = "获取字段")
	public APIResult<List<Map<String, String>>> findColumnList(@ApiParam(name = "datasetVo", value = "数据集Vo对象", required = true) @RequestBody(required = true) DatasetVo datasetVo) {
		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();
		String datasetKey = datasetVo.getDatasetKey();
		String templateKey = datasetVo.getTemplateKey();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.findColumnList()--->datasetVo={}", datasetVo.toString());
			}
			// The template key is consulted only when no dataset key was given; a template that
			// does not exist leaves the key blank.
			if (StringUtil.isBlank(datasetKey) && StringUtil.isNotBlank(templateKey)) {
				DataTemplatePo dataTemplate = dataTemplateRepository.getByKey(templateKey);
				if (BeanUtils.isNotEmpty(dataTemplate)) {
					datasetKey = dataTemplate.getDatasetKey();
				}
			}
			if (StringUtil.isBlank(datasetKey)) {
				throw new BaseException(StateEnum.ERROR_FORM_DATASET_KEY.getCode(), StateEnum.ERROR_FORM_DATASET_KEY.getText());
			}
			DatasetPo po = datasetRepository.getDatasetByKey(datasetKey);
			// Non-null properties are merged between the stored dataset and datasetVo, which
			// queryColumnList then reads for type, source and SQL.
			BeanUtils.copyNotNullProperties(datasetVo, po);
			List<Map<String, String>> rs = queryColumnList(datasetVo);
			result.setData(rs);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}

	/**
	 * Produces column rows for a dataset by its type: table, view and BO read metadata, SQL
	 * delegates to DatasetBuilder, third-party returns null, and any other type runs its SQL.
	 */
	private List<Map<String, String>> queryColumnList(DatasetVo datasetVo) throws Exception {
		List<Map<String, String>> rs = null;
		String message = null;
		// Defaults to the configured db type; only the external branch below replaces it with the
		// data source's own type.
		String dbType = AppUtil.getProperty("db.dbType");
		String dsAlias = datasetVo.getDsAlias();
		String type = datasetVo.getType();
		String from = datasetVo.getFrom();
		String sql = datasetVo.getSql();
		// Blank params default to an empty JSON array and a blank query name to an empty string
		// before they are passed on.
		String params = StringUtil.isNotBlank(datasetVo.getParams()) ? datasetVo.getParams() : "[]";
		String queryName = StringUtil.isBlank(datasetVo.getQueryName()) ? "" : datasetVo.getQueryName();
		try {
			JdbcTemplate dsJdbcTemplate = jdbcTemplate;
			// External datasets must name an alias that resolves to a data source; a non-external
			// dataset with an alias switches only the template.
			if ("Y".equals(datasetVo.getExternal())) {
				if (StringUtil.isBlank(dsAlias)) {
					message = I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.queryColumnList.dsAlias");
					logger.error(message);
					throw new BaseException(StateEnum.ERROR_FORM_DATASET.getCode(), message);
				}
				DataSourceVo dsVo = dataSource.getDataSourceVo(dsAlias);
				if (BeanUtils.isEmpty(dsVo)) {
					message = I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.queryColumnList.dsVo");
					logger.error(message);
					throw new BaseException(StateEnum.ERROR_FORM_DATASET.getCode(), message);
				}
				dbType = dsVo.getDbType();
				dsJdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(dsAlias);
			} else if (StringUtil.isNotBlank(dsAlias)) {
				dsJdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(dsAlias);
			}
			// Matched against the literal "table", while the other branches use DatasetType keys.
			if ("table".equals(type)) {
				BaseTableMeta meta = null;
				try {
					// 租户数据源开关，只有开启租户，租户Id 不为-999 才会起作用
					boolean isTenant = TenantUtil.isTenantEnabled() && !TenantContext.PLATFORM_TENANT_ID.equals(TenantContext.getCurrentTenantId());
					if (isTenant) {
						boolean isAuth = TenantDatasourceUtil.isAuth(dsAlias);
						boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
						if (isTenant && isJdbctemplate && isAuth) {
							TenantContext.setTenantDatasource(true);
						}
					}
					meta = getBaseTableMetaAfterSetDT(dbType, dsJdbcTemplate);
					meta.setCurrentAlias(dsAlias);
					// For table datasets from holds the table name, and its columns are turned
					// into rows labelled by comment.
					List<Column> fieldList = meta.getColumnsByTableName(from);
					rs = TableDataBuilder.buildColumnByComment(fieldList, queryName);
				} catch (Exception e) {
					throw e;
				} finally {
					if (BeanUtils.isNotEmpty(meta)) {
						meta.removeCurrentAlias();
					}
					TenantContext.clearTenantDatasource();
				}
			} else if ("view".equals(type)) {
				IViewOperator dbView = null;
				try {
					// 租户数据源开关，只有开启租户，租户Id 不为-999 才会起作用
					boolean isTenant = TenantUtil.isTenantEnabled() && !TenantContext.PLATFORM_TENANT_ID.equals(TenantContext.getCurrentTenantId());
					if (isTenant) {
						boolean isAuth = TenantDatasourceUtil.isAuth(dsAlias);
						boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
						if (isTenant && isJdbctemplate && isAuth) {
							TenantContext.setTenantDatasource(true);
						}
					}
					dbView = getIViewOperatorAfterSetDT(dbType, dsJdbcTemplate);
					dbView.setCurrentAlias(dsAlias);
					// A view's columns come from the model the operator builds for the view name
					// in from.
					Table table = dbView.getModelByViewName(from);
					List<Column> fieldList = table.getColumnList();
					rs = TableDataBuilder.buildColumnByComment(fieldList, queryName);
				} catch (Exception e) {
					throw e;
				} finally {
					if (BeanUtils.isNotEmpty(dbView)) {
						dbView.removeCurrentAlias();
					}
					TenantContext.clearTenantDatasource();
				}
			} else if (DatasetType.SQL.key().equals(type)) {
				try {
					// DatasetBuilder reads the columns for this alias and SQL; the tenant flag is
					// still cleared afterwards.
					rs = DatasetBuilder.findColumnsBySql(dsAlias, sql, queryName);
				} catch (Exception e) {
					throw e;
				} finally {
					TenantContext.clearTenantDatasource();
				}
			} else if (DatasetType.BO.key().equals(type)) {
				// For BO datasets from holds a definition code, which is resolved to the physical
				// table whose columns are read.
				BoTablePo boTablePo = boTableRepository.getByDefCodeWithOutColumn(from);
				String tableName = boTablePo.getName();
				BaseTableMeta meta = null;
				try {
					// 租户数据源开关，只有开启租户，租户Id 不为-999 才会起作用
					boolean isTenant = TenantUtil.isTenantEnabled() && !TenantContext.PLATFORM_TENANT_ID.equals(TenantContext.getCurrentTenantId());
					if (isTenant) {
						boolean isAuth = TenantDatasourceUtil.isAuth(dsAlias);
						boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
						if (isTenant && isJdbctemplate && isAuth) {
							TenantContext.setTenantDatasource(true);
						}
					}
					meta = getBaseTableMetaAfterSetDT(dbType, dsJdbcTemplate);
					meta.setCurrentAlias(dsAlias);
					List<Column> fieldList = meta.getColumnsByTableName(tableName);
					rs = TableDataBuilder.buildColumnByComment(fieldList, queryName);
				} catch (Exception e) {
					throw e;
				} finally {
					if (BeanUtils.isNotEmpty(meta)) {
						meta.removeCurrentAlias();
					}
					TenantContext.clearTenantDatasource();
				}
			} else if (DatasetType.THIRD_PARTY.key().equals(type)) {
				// 第三方服务不查询字段
			} else {
				// Parameters are filled in and the SQL is rewritten for the current tenant's
				// schema before it is checked and run.
				sql = DatasetBuilder.buildSql(sql, params);
				sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), sql);
				// Parsing errors propagate as exceptions; SQL that parses but is not a SELECT is
				// rejected before it can run.
				if (!(CCJSqlParserUtil.parse(sql) instanceof Select)) {
					throw new BaseException(StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getCode(), StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getText());
				}
				// The statement really executes against the chosen template; only the row set's
				// metadata is used to build the column rows.
				SqlRowSet rowSet = dsJdbcTemplate.queryForRowSet(sql);
				SqlRowSetMetaData rowSetMetaData = rowSet.getMetaData();

				rs = TableDataBuilder.buildColumnByComment(rowSetMetaData, queryName);
			}
		} catch (Exception e) {
			throw e;
		}
		return rs;
	}

	@Override
	@ApiOperation(value = "设置分类", notes = "设置分类", extensions = @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }))
	@Signature
	public APIResult<Void> setCategory(@ApiParam(name = "typeId", value = "分类id", required = true) @RequestParam(name = "typeId", required = true) String typeId,
	@ApiParam(name = "datasetIds", value = "数据集id数组", required = true) @RequestParam(name = "datasetIds", required = true) String[] datasetIds) throws Exception {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DatasetProvider.setCategory()--->typeId={}, datasetIds={}", typeId, Arrays.toString(datasetIds));
			}
			// The ids are passed as a list so the category is updated for every given dataset in
			// one call.
			List<String> defIdList = Arrays.asList(datasetIds);
			dataset.updateDefineType(typeId, defIdList);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DatasetProvider.setCategory"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}
}
