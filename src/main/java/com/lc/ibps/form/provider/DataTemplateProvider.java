/*
 * Serves data templates as a Spring service, together with the business object rows those
 * templates display. It returns template definitions, runs a template's query as list, tree,
 * selector, linkage or id-lookup data, saves, copies, deletes, imports and exports templates, and
 * exports query results to Excel either in the request or through a Disruptor event. Query
 * endpoints mostly build a QueryFilter from the APIRequest and load a DataTemplatePo.
 * JacksonDataTemplateBuilder turns that into a responseData map, request flags such as isAlldata,
 * notInputCondition and dynamic_params are added, and a ResponseDataTemplateVo goes to the
 * repository. Public endpoints catch their exceptions and report them through setExceptionResult.
 * Each form-data write switches DbContextHolder to the business object's data source and clears it
 * in a finally block.
 */
package com.lc.ibps.form.provider;

import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.ImportParams;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.form.constants.DataTemplateShowType;
import com.lc.ibps.api.form.constants.DataTemplateType;
import com.lc.ibps.api.form.sql.model.TreeDisplayField;
import com.lc.ibps.base.bo.helper.BoInstaneHelper;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.DataSqlVo;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.bo.strategy.FormDataExecutorStrategyFactory;
import com.lc.ibps.base.bo.validator.utils.JacksonValidateUtils;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.ZipUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.data.logger.event.DataCommand;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.framework.utils.ElasticsearchPropertyUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIRequestPage;
import com.lc.ibps.cloud.entity.APIRequestParameter;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.log.persistence.entity.LogPo;
import com.lc.ibps.common.utils.LogUtils;
import com.lc.ibps.file.server.api.IUploadService;
import com.lc.ibps.form.api.IDataTemplateMgrService;
import com.lc.ibps.form.api.IDataTemplateService;
import com.lc.ibps.form.api.IFormDefService;
import com.lc.ibps.form.data.domain.DataTemplate;
import com.lc.ibps.form.data.helper.JacksonDataTemplateBuilder;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DataTemplateVo;
import com.lc.ibps.form.data.persistence.vo.ResponseDataTemplateVo;
import com.lc.ibps.form.data.repository.DataTemplateRepository;
import com.lc.ibps.form.data.repository.DatasetRepository;
import com.lc.ibps.form.form.helper.JacksonFormDefDataBuilder;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.repository.FormDefRepository;
import com.lc.ibps.form.helper.BoDataLogHelper;
import com.lc.ibps.form.helper.DataTemplateExportHelper;
import com.lc.ibps.form.tx.service.BoInstanceTxService;
import com.lc.ibps.form.vo.DataTemplateDataRemoveRequestVo;
import com.lc.ibps.form.vo.DataTemplateRequestVo;
import com.lc.ibps.form.vo.DataTemplateTransferVo;
import com.lc.ibps.form.vo.DataTransferVo;
import com.lc.ibps.message.server.api.IInnerMessageMgrService;
import com.lc.ibps.socket.utils.SocketMessageUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.event.Level;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * 
 * <pre>
 * 描述：数据模版管理对象处理类
 * </pre>
 */
@Api(tags = "数据模版管理", value = "数据模版管理")
@Service
public class DataTemplateProvider extends GenericProvider implements IDataTemplateService, IDataTemplateMgrService {
    /**
     * Repository for template records and template-driven queries. Several methods switch it into
     * a mode (skipInternal, buildInternal, forUpdate) around a single call and switch it back
     * afterwards.
     */
    @Resource
    @Lazy
    private DataTemplateRepository dataTemplateRepository;
    /**
     * Used only by tranDataset, to look up in one batch the datasets that listed templates
     * reference.
     */
    @Resource
    @Lazy
    private DatasetRepository datasetRepository;
	/**
	 * Resolves a form key to its FormDefPo, whose FormBoPo gives the business object id that the
	 * form-data save and delete endpoints work on.
	 */
	@Resource
	@Lazy
	private FormDefRepository formDefRepository;
	/**
	 * Loads business object definitions. Their code, version, primary key and data source alias
	 * drive the SQL built for form data.
	 */
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	/**
	 * Runs the generated business object SQL, reads data objects back for change logs, and reports
	 * whether update logging is on.
	 */
	@Resource
	@Lazy
	private DefaultBoInstanceService boInstanceService;
	/**
	 * Builds the delete, logical-delete and save SQL maps that boInstanceService then executes.
	 */
	@Resource
	@Lazy
	private BoInstaneHelper boInstanceHelper;
	/**
	 * Used only by saveUploadVo to turn uploaded spreadsheet rows into models and SQL in one call.
	 */
	@Resource
	@Lazy
	private BoInstanceTxService boInstanceTxService;
	/**
	 * Domain object that performs the template writes: save, copy, delete by ids, import and
	 * category change.
	 */
	@Resource
	@Lazy
	private DataTemplate dataTemplate;
	@Resource
	@Lazy
	private IInnerMessageMgrService iInnerMessageMgrService;
	/**
	 * Supplies a form's extended attributes, which getBuildDataById and getBuildDataByKey merge
	 * into the template attrs before building.
	 */
	@Resource
	@Lazy
	private IFormDefService iFormDefService;

    /**
     * Lists template records page by page. It skips internal templates during the query, attaches
     * each template's dataset, and only expands internal data when showType is "list".
     */
    @ApiOperation(value = "数据模版列表(分页条件查询)数据", notes = "数据模版列表(分页条件查询)数据")
    @Override
    public APIResult<APIPageList<DataTemplatePo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<APIPageList<DataTemplatePo>> result = new APIResult<APIPageList<DataTemplatePo>>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.query()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }

            QueryFilter queryFilter = getQueryFilter(request);
            // The try/finally makes sure removeSkipInternal runs after setSkipInternal even when
            // the query throws, so the mode cannot outlive this call.
            this.dataTemplateRepository.setSkipInternal();
            List<DataTemplatePo> dataTemplatePos;
            try {
                dataTemplatePos = this.dataTemplateRepository.query(queryFilter);
            } finally {
                this.dataTemplateRepository.removeSkipInternal();
            }
            // 数据模板数据集
            tranDataset(dataTemplatePos);
            // showType defaults to "view", so buildInternal is skipped unless the caller passes
            // "list".
            String showType = RequestUtil.getString(request, "showType", "view");
            if("list".equals(showType) ) {
            	// Same paired set/remove pattern as the query above, this time around
            	// buildInternal, which fills in extra data on the already loaded templates.
            	this.dataTemplateRepository.setBuildInternal();
                try {
                    this.dataTemplateRepository.buildInternal(dataTemplatePos);
                } finally {
                    this.dataTemplateRepository.removeBuildInternal();
                }
             }
            APIPageList<DataTemplatePo> pageList = this.getAPIPageList(dataTemplatePos);
            result.setData(pageList);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Attaches DatasetPo objects to the templates in place, using one repository call instead of
     * one per template. For templates keyed A, A and B, trans receives the two distinct keys A and
     * B. Both A templates then get the same DatasetPo, and the B template gets its own. A template
     * whose key is not returned gets null.
     */
    public void tranDataset(List<DataTemplatePo> dataTemplatePos) {
        Set<String> datasetKeys = new HashSet<>();
        for (DataTemplatePo po : dataTemplatePos) {
            datasetKeys.add(po.getDatasetKey());
        }
        // An empty template list leaves the set empty, so the method returns without calling the
        // repository.
        if (BeanUtils.isEmpty(datasetKeys)) {
            return;
        }
        List<DatasetPo> datasets = datasetRepository.trans(new ArrayList<String>(datasetKeys));
        Map<String, DatasetPo> map = new HashMap<>();
        // If two datasets came back with the same key, the later one in the list replaces the
        // earlier in the map.
        for (DatasetPo datasetPo : datasets) {
            map.put(datasetPo.getKey(), datasetPo);
        }
        for (DataTemplatePo po : dataTemplatePos) {
            po.setDatasetPo(map.get(po.getDatasetKey()));
        }
    }
    
    /**
     * Runs the query of the template named by "key" and picks list or tree handling from the
     * template's showType. The filterConditionKey and dynamicParams request values go into the
     * value object or responseData for the repository to apply.
     */
    @ApiOperation(value = "通过数据模版key返回的数据", notes = "通过数据模版key返回的数据")
    @Override
    public APIResult<Object> queryDataByKey(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<Object> result = new APIResult<Object>();
        try {
            QueryFilter queryFilter = null;
            Map<String, String> params = request.getParameterMap();
            String key = params.get("key");
            String dynamicParams = params.get("dynamicParams");
            String filterConditionKey = params.get("filterConditionKey");
            String notInputCondition = RequestUtil.getString(request, "notInputCondition");
            Boolean isAlldata = RequestUtil.getBoolean(request, "isAlldata", false);
            DataTemplatePo po = this.dataTemplateRepository.getByKey(key);
            // The second argument asks the builder for the full template JSON, which holds
            // showType, need_page and display_columns as read below.
            Map<String, Object> responseData = JacksonDataTemplateBuilder.buildDataTemplateJson(po, true);
            responseData.put("isAlldata", isAlldata);
            responseData.put("notInputCondition", notInputCondition);

            if (BeanUtils.isEmpty(responseData)) {
                throw new BaseException(StateEnum.ERROR_INPUT_PARAMETER.getCode(),
                        StateEnum.ERROR_INPUT_PARAMETER.getText());
            }
            String showType = MapUtil.getString(responseData, "showType");
            responseData.put("dynamic_params", dynamicParams);
            Object data = null;

            // List templates get paging from the request page when one is sent. getQueryDataPage
            // may still return null when the template sets need_page to false, and the filter is
            // then built without a page.
            if (DataTemplateShowType.LIST.key().equals(showType)) {
                APIRequestPage page = request.getRequestPage();
                Page pageable = null;
                if (BeanUtils.isNotEmpty(page)) {
                    pageable = getQueryDataPage(page.getPageNo(), page.getLimit(), responseData);
                    queryFilter = getQueryFilter(request.getParameters(), request.getSorts(), pageable);
                } else {
                    queryFilter = getQueryFilter(request);
                }
                // 扩展返回值变量
                ResponseDataTemplateVo vo = new ResponseDataTemplateVo(queryFilter, filterConditionKey, responseData);
                List<?> list = this.dataTemplateRepository.queryForList(vo);
                data = this.getAPIPageList(list);
            } else {
                // Tree templates ignore the request page. setRootPid fills the local map with
                // rootPId and rootLabel, and the loop below copies both into the result as
                // variables.
                queryFilter = getQueryFilter(request);
                TreeDisplayField displayField = getTreeDisplayField(responseData);
                Map<String, Object> map = new HashMap<>();
                this.setRootPid(displayField, queryFilter, map);

                List<?> list = this.dataTemplateRepository.getTreeData(new ResponseDataTemplateVo(queryFilter, responseData));

                // 扩展返回值变量
                for (String k : map.keySet()) {
                    result.addVariable(k, map.get(k));
                }
                data = this.getAPIPageList(list);
            }
            result.setData(data);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(),
                    StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Returns the page to query, or null when the template's need_page flag is false. The flag
     * defaults to true when the key is absent. A page number or size that BeanUtils reports empty
     * falls back to 1 and 15, so a template without need_page and a request for page 3 of 20 gets
     * DefaultPage(3, 20).
     */
    private Page getQueryDataPage(int page, int pageSize, Map<String, Object> responseData) {
        boolean isNeedPage = MapUtil.getBoolean(responseData, "need_page", true);
        if (isNeedPage) {
            int pageInt = BeanUtils.isNotEmpty(page) ? page : 1;
            int pageSizeInt = BeanUtils.isNotEmpty(pageSize) ? pageSize : 15;
            return new DefaultPage(pageInt, pageSizeInt);
        } else {
            return null;
        }
    }

    /**
     * Runs a list query against a template definition that the caller sends as the response_data
     * JSON string, rather than one loaded by key. It also passes "Q^"-prefixed request parameters
     * through to the repository. StopWatchUtil times each stage under one step id, and the finally
     * block prints the timings even when the query fails.
     */
    @ApiOperation(value = "列表类型返回的数据", notes = "列表类型返回的数据")
    @Override
    public APIResult<APIPageList<?>> queryDataTable(
            @ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<APIPageList<?>> result = new APIResult<APIPageList<?>>();
        String step = "DataTemplateProvider.queryDataTable";
        String stepId = UniqueIdUtil.getId();
        StopWatchUtil.initAndStartLocal(stepId, Level.DEBUG, step, "JSONObject.fromObject");
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryDataTable()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }
            QueryFilter queryFilter = getQueryFilter(request);
            Map<String, String> params = request.getParameterMap();
            String data = params.get("response_data");
            String conditionKey = params.get("filter_condition_key");
            ResponseDataTemplateVo vo = null;
            APIPageList<?> pageList = null;
            // toMapRecursion turns nested JSON into nested maps, so the repository sees display
            // columns and options as maps and lists rather than strings.
            Map<String, Object> responseData = JacksonUtil.toMapRecursion(data);
            vo = new ResponseDataTemplateVo(queryFilter, conditionKey, responseData);
            Map<String, Object> requestParams = new HashMap<String, Object>();
            for(Map.Entry<String, String> entry: params.entrySet()) {
                // Only entries whose key starts with "Q^" and whose value is not empty are
                // forwarded. For parameters {"Q^name": "abc", "Q^code": "", "key": "t1"}, only
                // "Q^name" is kept.
                if(BeanUtils.isNotEmpty(entry.getValue()) && entry.getKey() != null && entry.getKey().startsWith("Q^")) {
                    requestParams.put(entry.getKey(), entry.getValue());
                }
            }
            if(BeanUtils.isNotEmpty(requestParams)) {
                vo.setRequestParams(requestParams);
            }
            StopWatchUtil.stopAndStartNewLocal(stepId, step, "dataTemplateRepository.queryForList");
            List<?> list = this.dataTemplateRepository.queryForList(vo);
            StopWatchUtil.stopAndStartNewLocal(stepId, step, "getAPIPageList");
            pageList = this.getAPIPageList(list);
            result.setData(pageList);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(),
                    StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }finally {
            StopWatchUtil.stopAndPrintLocal(stepId, step);
        }
        return result;
    }

    /**
     * Tree variant of queryDataTable. The template JSON comes in response_data, and only the
     * rootPId variable is added to the result. When response_data is missing or not JSON, no query
     * runs and the data is null.
     */
    @ApiOperation(value = "树形类型返回的数据", notes = "树形类型返回的数据")
    @Override
    public APIResult<List<?>> queryTreeData(
            @ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<List<?>> result = new APIResult<List<?>>();
        Map<String, Object> map = new HashMap<>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryTreeData()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }
            QueryFilter queryFilter = getQueryFilter(request);
            Map<String, String> params = request.getParameterMap();
            String data = params.get("response_data");
            List<?> list = null;
            if (StringUtil.isNotEmpty(data) && JacksonUtil.isJson(data)) {
                Map<String, Object> responseData = JacksonUtil.toMap(data);
                TreeDisplayField displayField = getTreeDisplayField(responseData);
                this.setRootPid(displayField, queryFilter, map);

                list = this.dataTemplateRepository.getTreeData(new ResponseDataTemplateVo(queryFilter, responseData));
                // 扩展返回值变量
                result.addVariable("rootPId", map.get("rootPId"));
            }
            result.setData(list);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(),
                    StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Finds a selector template through filters built from the request parameters and returns the
     * cascade data of the first match. With no match the data is null.
     */
    @ApiOperation(value = "获取对话框信息", notes = "根据模板key,获取对话框信息")
    @Override
    public APIResult<DataTemplateVo> querySelectorDataByKey(
            @ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<DataTemplateVo> result = new APIResult<DataTemplateVo>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.querySelectorDataByKey()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }
            QueryFilter queryFilter = getQueryFilter(request);
            // handleParams adds key, type and name filters from the parameters and falls back to
            // the value-source type when no type is given. Its cascade return value is not used
            // here.
            handleParams("getSelectorDataByKey", request, queryFilter, DataTemplateType.VALUE_SOURCE.key());

            List<DataTemplatePo> dataTemplatePos = this.dataTemplateRepository.query(queryFilter);

            DataTemplateVo dataTemplateVo = null;
            if (BeanUtils.isNotEmpty(dataTemplatePos)) {
                dataTemplateVo = this.dataTemplateRepository.getCascadeData(dataTemplatePos.get(0));
            }
            result.setData(dataTemplateVo);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(),
                    StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Loads a template by key and returns its cascade data. An unknown key leaves the data null
     * and sends no error.
     */
    @ApiOperation(value = "获取对话框信息", notes = "根据模板key,获取对话框信息")
    @Override
    public APIResult<DataTemplateVo> getSelectorDataByKey(
            @ApiParam(name = "dataTemplateKey", value = "数据模版标识", required = true) @RequestParam(name = "dataTemplateKey", required = true) String dataTemplateKey) {
        APIResult<DataTemplateVo> result = new APIResult<DataTemplateVo>();
        try {
            DataTemplatePo dataTemplatePo = this.dataTemplateRepository.getByKey(dataTemplateKey);
            if (BeanUtils.isNotEmpty(dataTemplatePo)) {
                DataTemplateVo dataTemplateVo = this.dataTemplateRepository.getCascadeData(dataTemplatePo);
                result.setData(dataTemplateVo);
            }
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(),
                    StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Lists selector templates of one type, "dialog" by default, with an optional LIKE filter on
     * the name. isSkipInternal hides internal templates for the query, and cascade swaps the plain
     * records for their cascade data.
     */
    @ApiOperation(value = "获取对话框信息", notes = "获取所有对话框信息")
    @Override
    public APIResult<List<?>> querySelectorData(
            @ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<List<?>> result = new APIResult<List<?>>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.querySelectorData()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }
            QueryFilter queryFilter = getQueryFilter(request);
            String type = RequestUtil.getString(request, "type", DataTemplateType.DIALOG.key());
            queryFilter.addFilterWithRealValue("type_", type, type, QueryOP.EQUAL);
            String queryName = RequestUtil.getString(request, "queryName");
            if (StringUtil.isNotBlank(queryName)) {
                // The name filter wraps the value in "%" on both sides, so a queryName of "user"
                // matches any name containing "user". The raw value is kept as the real value.
                queryFilter.addFilterWithRealValue("name_", StringUtil.build("%", queryName, "%"), queryName, QueryOP.LIKE);
            }
            boolean isSkipInternal = RequestUtil.getBoolean(request, "isSkipInternal", false);
            // The skip mode is switched on only when requested. The finally block checks the same
            // flag, so removeSkipInternal is only called when setSkipInternal was.
            if (isSkipInternal) {
                this.dataTemplateRepository.setSkipInternal();
            }
            List<DataTemplatePo> dataTemplatePos;
            try {
                dataTemplatePos = this.dataTemplateRepository.query(queryFilter);
            } finally {
                if (isSkipInternal) {
                    this.dataTemplateRepository.removeSkipInternal();
                }
            }
            boolean cascade = RequestUtil.getBoolean(request, "cascade", false);
            List<?> data = cascade ? this.dataTemplateRepository.findCascadeDatas(dataTemplatePos) : dataTemplatePos;
            result.setData(data);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Runs the template named by "key" with the request's filter and flags and returns only the
     * first row, for linked fields that need one record. A missing key or an empty result returns
     * null data.
     */
    @ApiOperation(value = "通过数据模板key获取联动的数据", notes = "通过数据模板key获取联动的数据（key）")
    @Override
    public APIResult<Object> queryLinkageData(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<Object> result = new APIResult<Object>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryLinkageData()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }
            QueryFilter queryFilter = getQueryFilter(request);
            String key = RequestUtil.getString(request, "key");
            String dynamicParams = RequestUtil.getString(request, "dynamicParams");
            String notInputCondition = RequestUtil.getString(request, "notInputCondition");
            Boolean isAlldata = RequestUtil.getBoolean(request, "isAlldata", false);
            List<?> list = null;
            if (StringUtil.isNotEmpty(key)) {
                DataTemplatePo po = this.dataTemplateRepository.getByKey(key);
                Map<String, Object> responseData = JacksonDataTemplateBuilder.buildResponseData(po);
                responseData.put("notInputCondition", notInputCondition);
                responseData.put("isAlldata", isAlldata);
                responseData.put("dynamic_params", dynamicParams);
                list = this.dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilter, responseData));
            }
            Object data = null;
            if (BeanUtils.isNotEmpty(list)) {
                data = list.get(0);
            }
            // 扩展返回值变量
            result.setData(data);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Returns linked data as a map. "result" is false with a message when the key is missing or
     * unknown. Otherwise it holds result true, the rows, the total count, and the store and
     * selectorType that the template defines for queryKey.
     */
    @ApiOperation(value = "获取关联的数据", notes = "获取关联的数据(key、dynamicParams)")
    @Override
    public APIResult<Map<String, Object>> queryLinkData(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryLinkData()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }

            QueryFilter queryFilter = getQueryFilter(request);

            String key = RequestUtil.getString(request, "key");
            String queryKey = RequestUtil.getString(request, "queryKey");
            String queryValue = RequestUtil.getString(request, "queryValue");
            String dynamicParams = RequestUtil.getString(request, "dynamicParams");
            String notInputCondition = RequestUtil.getString(request, "notInputCondition");
            Boolean isAlldata = RequestUtil.getBoolean(request, "isAlldata", false);
            String store = null;
            String selectorType = null;

            // queryKey names the column and queryValue the text. The filter is only added when
            // both are present, and it matches the text anywhere in the column.
            if (StringUtil.isNotEmpty(queryValue) && StringUtil.isNotEmpty(queryKey)) {
                queryFilter.addFilterWithRealValue(queryKey, StringUtil.build("%", queryValue, "%"), queryValue, QueryOP.LIKE);
            }

            if (StringUtil.isNotEmpty(key)) {
                DataTemplatePo po = this.dataTemplateRepository.getByKey(key);

                if (BeanUtils.isEmpty(po)) {
                    map.put("result", false);
                    map.put("msg", I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.empty"));
                } else {
                    Map<String, Object> responseData = JacksonDataTemplateBuilder.buildResponseData(po);
                    responseData.put("notInputCondition", notInputCondition);
                    responseData.put("isAlldata", isAlldata);
                    Map<String, String> mapType = new HashMap<String, String>();
                    mapType = JacksonDataTemplateBuilder.getStoreAndSelectorType(responseData, queryKey);
                    if (BeanUtils.isNotEmpty(mapType)) {
                        store = mapType.get("store");
                        selectorType = mapType.get("selectorType");
                    }
                    responseData.put("dynamic_params", dynamicParams);
                    // The cast relies on queryForList returning a PageList, because the total
                    // count on the next lines is read from its page result.
                    PageList<?> list = (PageList<?>) this.dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilter, responseData));

                    map.put("result", true);
                    // An empty row list is sent as an empty string rather than as an empty list.
                    map.put("data", BeanUtils.isEmpty(list) ? "" : list);
                    map.put("totalCount", list.getPageResult().getTotalCount());
                    map.put("store", store);
                    map.put("selectorType", selectorType);
                }
            } else {
                map.put("result", false);
                map.put("msg", I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.key"));
            }
            // 扩展返回值变量
            result.setData(map);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Returns the template data that JacksonDataTemplateBuilder.buildTemplateData builds from the
     * template with the given key.
     */
    @ApiOperation(value = "设置自定义对话框", notes = "设置自定义对话框")
    @Override
    public APIResult<String> customDialog(@ApiParam(name = "dataTemplateKey", value = "模版key", required = true) @RequestParam(name = "dataTemplateKey", required = true) String dataTemplateKey) {
        APIResult<String> result = new APIResult<String>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.customDialog()--->dataTemplateKey={}", dataTemplateKey);
            }
            DataTemplatePo po = this.dataTemplateRepository.getByKey(dataTemplateKey);
            String data = JacksonDataTemplateBuilder.buildTemplateData(po);
            result.setData(data);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Returns the template query rows as data and adds the store and selectorType of the dataKey
     * field as result variables. A missing or unknown template key sets a message and returns no
     * data.
     */
    @ApiOperation(value = "获取联动的数据", notes = "获取联动的数据")
    @Override
    public APIResult<List<?>> queryLinkDataByKey(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<List<?>> result = new APIResult<List<?>>();
        try {
            if (logger.isDebugEnabled()) {
                 logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryLinkDataByKey()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }
            QueryFilter queryFilter = getQueryFilter(request);
            String key = RequestUtil.getString(request, "key");
            String dynamicParams = RequestUtil.getString(request, "dynamicParams");
            String queryKey = RequestUtil.getString(request, "dataKey");
            String notInputCondition = RequestUtil.getString(request, "notInputCondition");
            Boolean isAlldata = RequestUtil.getBoolean(request, "isAlldata",false);
            // store starts as "id" and is replaced only when the builder returns a non-empty map.
            // If that map has no "store" entry, the value becomes null.
            String store = "id";
            String selectorType = null;
            if (StringUtil.isNotEmpty(key)) {
                DataTemplatePo po = this.dataTemplateRepository.getByKey(key);

                if (BeanUtils.isEmpty(po)) {
                    result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.empty"));
                    return result;
                }
                Map<String, Object> responseData = JacksonDataTemplateBuilder.buildResponseData(po);
                Map<String, String> mapType = new HashMap<String, String>();
                mapType = JacksonDataTemplateBuilder.getStoreAndSelectorType(responseData, queryKey);

                if (BeanUtils.isNotEmpty(mapType)) {
                    store = mapType.get("store");
                    selectorType = mapType.get("selectorType");
                }

                responseData.put("dynamic_params", dynamicParams);
                responseData.put("isAlldata", isAlldata);
                responseData.put("notInputCondition", notInputCondition);
                List<?> list = this.dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilter, responseData));

                // 扩展返回值变量
                result.addVariable("store", store);
                result.addVariable("selectorType", selectorType);
                result.setData(list);
            } else {
                result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.key"));
            }
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Looks up records by id through the template named by "key". The request filter and "Q^"
     * parameters still apply. The answer map is filled by transferDataById.
     */
    @ApiOperation(value = "获取关联的数据,通过id", notes = "获取关联的数据,通过id")
    @Override
    public APIResult<Map<String, Object>> queryDataById( @ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.queryDataById()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }
            QueryFilter queryFilter = getQueryFilter(request);

            String key = RequestUtil.getString(request, "key");
            String id = RequestUtil.getString(request, "id");
            String dynamicParams = RequestUtil.getString(request, "dynamicParams");
            // 执行具体查询
            this.transferDataById(request, map, queryFilter, key, id, dynamicParams);
            result.setData(map);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Fills map with the rows whose unique field matches id, for the template named by key. It
     * clears the template's own filter conditions so they cannot hide the requested record. It
     * follows a composeList template to the template it binds to, and adds a "#title#" value for
     * dialog-backed columns. Without an id, no query runs and data is an empty string.
     */
    private void transferDataById(APIRequest request, Map<String, Object> map, QueryFilter queryFilter, String key, String id, String dynamicParams) {
        if (StringUtil.isNotEmpty(key)) {
        	// The template is read in forUpdate mode, and the mode is removed right after the
        	// single getByKey call.
        	this.dataTemplateRepository.setForUpdate();
            DataTemplatePo po = this.dataTemplateRepository.getByKey(key);
            this.dataTemplateRepository.removeForUpdate();
            // 清空模板的过滤条件
            if (BeanUtils.isNotEmpty(po) && BeanUtils.isNotEmpty(po.getTplList())) {
                // The loaded template is changed in memory only. Each tpl entry's filterConditions
                // becomes empty before responseData is built from it.
                po.getTplList().forEach(tpl ->tpl.setFilterConditions(""));
            }
            if (BeanUtils.isEmpty(po)) {
                map.put("result", false);
                map.put("msg", I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.empty"));
            } else {
                // A composeList template carries no query of its own, so the template it binds to
                // replaces it here, and the unique field is read from that one.
                po = this.getDataPoMap(po, key);

                Boolean isAlldata = RequestUtil.getBoolean(request, "isAlldata", false);
                String notInputCondition = RequestUtil.getString(request, "notInputCondition");

                Map<String, Object> responseData = JacksonDataTemplateBuilder.buildResponseData(po);
                responseData.put("isAlldata", isAlldata);
                responseData.put("notInputCondition", notInputCondition);
                List<?> list = null;
                String unique = po.getUniqueField();
                // uniqueField wins when set. Otherwise the template's unique value names the
                // column to match the id against.
                if (StringUtil.isBlank(unique)) {
                    unique = po.getUnique();
                }
                if (StringUtil.isNotBlank(id)) {
                    // The id is applied with IN, so the value is passed to the repository as an IN
                    // condition rather than a single equality.
                    queryFilter.addFilterWithRealValue(unique, id, id, QueryOP.IN);
                    responseData.put("dynamic_params", dynamicParams);
                    ResponseDataTemplateVo vo = new ResponseDataTemplateVo(queryFilter, responseData);
                    Map<String, Object> requestParams = new HashMap<String, Object>();
                    Map<String, String> params = request.getParameterMap();
                    for(Map.Entry<String, String> entry: params.entrySet()) {
                        if(BeanUtils.isNotEmpty(entry.getValue()) && entry.getKey() != null && entry.getKey().startsWith("Q^")) {
                            requestParams.put(entry.getKey(), entry.getValue());
                        }
                    }
                    if(BeanUtils.isNotEmpty(requestParams)) {
                        vo.setRequestParams(requestParams);
                    }
                    list = this.dataTemplateRepository.queryForList(vo);
                    // getDataList may rebuild the list, adding "#title#" to rows whose display
                    // column points at a dialog template.
                    list = getDataList(list,request,responseData);
                }
                queryFilter.addFilterWithRealValue(unique, id, id, QueryOP.EQUAL);
                // The map always carries result, data, title, key and id. data is "" when the id
                // was blank or nothing matched.
                map.put("result", true);
                map.put("data", BeanUtils.isEmpty(list) ? "" : list);
                map.put("title", JacksonDataTemplateBuilder.getDataTemplateLabel(responseData));
                map.put("key", key);
                map.put("id", id);
            }
        } else {
            map.put("result", false);
            map.put("msg", I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.error.key"));
        }
    }


    /**
     * Converts many key/id pairs in one call. Duplicates are removed first. Each remaining entry
     * gets a synthetic APIRequest holding only key, id and dynamicParams, and a fresh map that
     * transferDataById fills. The same list comes back with its maps set.
     */
    @ApiOperation(value = "模版业务数据转换", notes = "模版业务数据转换")
    @Override
    public APIResult<List<DataTransferVo>> transfer(
            @ApiParam(name = "dataTransferVos", value = "模版业务请求集合", required = true) @RequestBody(required = true)  List<DataTransferVo> dataTransferVos) {
        APIResult<List<DataTransferVo>> result = new APIResult<List<DataTransferVo>>();
        try {
            if(BeanUtils.isNotEmpty(dataTransferVos)) {
                dataTransferVos = DataTransferVo.removeDuplication(dataTransferVos);
                for (DataTransferVo dataTransferVo : dataTransferVos) {
                    // A new request per entry keeps one entry's parameters and filters from
                    // reaching the next.
                    APIRequest request = new APIRequest();
                    request.addParameters("key", dataTransferVo.getKey());
                    request.addParameters("id", dataTransferVo.getId());
                    request.addParameters("dynamicParams", dataTransferVo.getDynamicParams());

                    Map<String, Object> map = new HashMap<String, Object>();
                    dataTransferVo.setMap(map);
                    this.transferDataById(request, map, getQueryFilter(request), dataTransferVo.getKey(), dataTransferVo.getId(), dataTransferVo.getDynamicParams());
                }
            }
            result.setData(dataTransferVos);

        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Same conversion as transfer. The filled list is then reshaped by DataTransferVo.toObject
     * into a single map.
     */
    @ApiOperation(value = "模版业务数据转换", notes = "模版业务数据转换")
    @Override
    public APIResult<Map<String, Object>> transferObject(
            @ApiParam(name = "dataTransferVos", value = "模版业务请求集合", required = true) @RequestBody(required = true)  List<DataTransferVo> dataTransferVos) {
        APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
        try {
            if(BeanUtils.isNotEmpty(dataTransferVos)) {
                dataTransferVos = DataTransferVo.removeDuplication(dataTransferVos);
                for (DataTransferVo dataTransferVo : dataTransferVos) {
                    APIRequest request = new APIRequest();
                    request.addParameters("key", dataTransferVo.getKey());
                    request.addParameters("id", dataTransferVo.getId());
                    request.addParameters("dynamicParams", dataTransferVo.getDynamicParams());
                    Map<String, Object> map = new HashMap<String, Object>();
                    dataTransferVo.setMap(map);
                    this.transferDataById(request, map, getQueryFilter(request), dataTransferVo.getKey(), dataTransferVo.getId(), dataTransferVo.getDynamicParams());
                }
            }
            result.setData(DataTransferVo.toObject(dataTransferVos));
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Looks up many records of one template by id, one query per id, and returns a map from each
     * id to its first matching row or null. pkKey, when given, replaces the template's unique
     * field as the match column. Repeated ids overwrite the same map entry.
     */
    @Override
    public APIResult<Map<String, Object>> transferByIds(
            @ApiParam(name = "dataTemplateTransferVo", value = "数据模版集合", required = true) @RequestBody(required = true)  DataTemplateTransferVo dataTemplateTransferVo) {
        APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
        try {
            String templateKey = dataTemplateTransferVo.getTemplateKey();
            String pkKey = dataTemplateTransferVo.getPkKey();
            List<String> ids = dataTemplateTransferVo.getIds();
            // 模板
            DataTemplatePo po = this.dataTemplateRepository.getByKey(templateKey);
            po = this.getDataPoMap(po, templateKey);
            Map<String, Object> responseData = JacksonDataTemplateBuilder.buildResponseData(po);
            // The template's stored filter conditions are removed, so each lookup is limited only
            // by the id condition added below.
            responseData.remove("filter_conditions");
            // 根据主键查询多个数据
            Map<String, Object> map = new HashMap<String, Object>();
            if (BeanUtils.isNotEmpty(ids)) {
                for (String id : ids) {
                    APIRequest request = new APIRequest();
                    // An empty APIRequest gives a fresh filter for each id, so the EQUAL
                    // conditions from earlier ids do not pile up.
                    QueryFilter queryFilter = getQueryFilter(request);
                    String unique = po.getUniqueField();
                    if (StringUtil.isBlank(unique)) {
                        unique = po.getUnique();
                    }
                    queryFilter.addFilterWithRealValue(BeanUtils.isNotEmpty(pkKey) ? pkKey : unique, id, id, QueryOP.EQUAL);
                    List<?> list = this.dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilter, responseData));
                    map.put(id, BeanUtils.isNotEmpty(list) ? list.get(0) : null);
                }
            }
            result.setData(map);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }
    /**
     * 组合列表模版时取其绑定的模版
     * @param po
     * @param key
     * @return
     */
    @SuppressWarnings("unchecked")
    private DataTemplatePo getDataPoMap(DataTemplatePo po, String key) {
        // Resolves a composeList template to the template it binds to. It builds the template
        // JSON, walks the "templates" array, and for each entry whose template_type is
        // "composeList" loads the template named in attrs.bind_template_key. If no entry matches,
        // the given po comes back unchanged. If several match, the last one wins: entries [list,
        // composeList→B, composeList→C] return template C.
        String poDataTemp = JacksonDataTemplateBuilder.buildData(po);
        Map<String, Object> poJsonTemp = JacksonUtil.toMap(poDataTemp);
        List<Map<String, Object>> poArrTemp = (List<Map<String, Object>>) MapUtil.get(poJsonTemp, "templates", List.class, new ArrayList<Map<String, Object>>());
        Map<String, Object> jobTemp = null;
        String type = null;
        for (int i = 0; i < poArrTemp.size(); i++) {
            jobTemp = poArrTemp.get(i);
            type = MapUtil.getString(jobTemp, "template_type", "");
            if ("composeList".equals(type)) {
                Map<String, Object> poJsonTempAttrs = (Map<String, Object>) jobTemp.get("attrs");
                key = (String) MapUtil.get(poJsonTempAttrs, "bind_template_key");
                po = this.dataTemplateRepository.getByKey(key);
            }
        }
        return po;
    }

    /**
     * Returns the raw template record for an id without building its JSON.
     */
    @ApiOperation(value = "查询", notes = "根据传入id查询，并返回数据模版信息")
    @Override
    public APIResult<DataTemplatePo> get(
            @ApiParam(name = "dataTemplateId", value = "数据模版id", required = true) @RequestParam(name = "dataTemplateId", required = true) String dataTemplateId) {
        APIResult<DataTemplatePo> result = new APIResult<DataTemplatePo>();
        DataTemplatePo dataTemplatePo = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.get()--->dataTemplateId={}", dataTemplateId);
            }
            dataTemplatePo = this.dataTemplateRepository.get(dataTemplateId);
            result.setData(dataTemplatePo);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Returns the built template JSON for a key, with rights and form filtering on for the current
     * user. An unknown key raises ERROR_FORM_TEMPLATE_KEY_INVALID, which the catch block turns
     * into ERROR_FORM_DATATPL.
     */
    @ApiOperation(value = "根据key查询", notes = "根据传入key查询，并返回数据模版信息")
    @Override
    public APIResult<String> getByKey(
            @ApiParam(name = "dataTemplateKey", value = "数据模版key", required = true) @RequestParam(name = "dataTemplateKey", required = true) String dataTemplateKey) {
        APIResult<String> result = new APIResult<String>();
        DataTemplatePo dataTemplatePo = null;
        String step = "DataTemplateProvider.getByKey";
        String stepId = UniqueIdUtil.getId();
        StopWatchUtil.initAndStartLocal(stepId, Level.DEBUG, step, "dataTemplateRepository.getByKey");
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.getByKey()--->dataTemplateKey={}", dataTemplateKey);
            }
            dataTemplatePo = this.dataTemplateRepository.getByKey(dataTemplateKey);
            if (BeanUtils.isEmpty(dataTemplatePo)) {
                throw new BaseException(StateEnum.ERROR_FORM_TEMPLATE_KEY_INVALID.getCode(), String.format(StateEnum.ERROR_FORM_TEMPLATE_KEY_INVALID.getText(), dataTemplateKey), dataTemplateKey);
            }
            // 获取当前用户Id
            String currentUserId = ContextUtil.getCurrentUserId();
            StopWatchUtil.stopAndStartNewLocal(stepId, step, "DataTemplateBuilder.buildData");
            String data = JacksonUtil.toJsonString(JacksonDataTemplateBuilder.buildData(dataTemplatePo, currentUserId, true, true));
            result.setData(data);
            // Each build endpoint adds the same two result variables: whether Elasticsearch is
            // enabled, and the async data template property, which defaults to false.
            boolean elasticsearchEnabled = ElasticsearchPropertyUtil.isElasticsearchEnabled();
            result.addVariable("elasticsearchEnabled", elasticsearchEnabled);//添加elasticsearch配置信息
            boolean async = AppUtil.getProperty("com.lc.ibps.async.data.template.enabled", Boolean.class, false);
            result.addVariable("async", async);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }finally {
            StopWatchUtil.stopAndPrintLocal(stepId, step);
        }
        return result;
    }

    /**
     * Same output as getByKey, but it looks the template up by id and has no explicit empty check
     * before building.
     */
    @ApiOperation(value = "根据Id、是否过滤查询", notes = "根据传入id并返回数据模版信息")
    @Override
    public APIResult<String> getById(
            @ApiParam(name = "dataTemplateId", value = "数据模版id", required = true) @RequestParam(name = "dataTemplateId", required = true) String dataTemplateId) {
        APIResult<String> result = new APIResult<String>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.getByKey()--->dataTemplateId={}", dataTemplateId);
            }
            DataTemplatePo po = this.dataTemplateRepository.getById(dataTemplateId);
            // 获取当前用户Id
            String currentUserId = ContextUtil.getCurrentUserId();
            String data = JacksonUtil.toJsonString(JacksonDataTemplateBuilder.buildData(po, currentUserId, true, true));
            result.setData(data);
            boolean elasticsearchEnabled = ElasticsearchPropertyUtil.isElasticsearchEnabled();
            result.addVariable("elasticsearchEnabled", elasticsearchEnabled);//添加elasticsearch配置信息
            boolean async = AppUtil.getProperty("com.lc.ibps.async.data.template.enabled", Boolean.class, false);
            result.addVariable("async", async);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Builds template JSON by id after merging into its attrs the extended attributes of the forms
     * named by form_key and detail_form_key. The two flags are passed to the builder as given. The
     * stopwatch runs under a per-call local id and prints in the finally block.
     */
    @SuppressWarnings("unchecked")
    @ApiOperation(value = "根据Id、是否过滤查询", notes = "根据传入id、是否过滤查询，并返回数据模版信息")
    @Override
    public APIResult<String> getBuildDataById(
            @ApiParam(name = "dataTemplateId", value = "数据模版id", required = true) @RequestParam(name = "dataTemplateId", required = true) String dataTemplateId,
            @ApiParam(name = "isRightsFilter", value = "是否过滤条件", required = false) @RequestParam(name = "isRightsFilter", required = false, defaultValue = "false") boolean isRightsFilter,
            @ApiParam(name = "isFilterForm", value = "是否过滤表单", required = false) @RequestParam(name = "isFilterForm", required = false, defaultValue = "false") boolean isFilterForm) {
        APIResult<String> result = new APIResult<String>();
        String localId = UniqueIdUtil.getId();
        String step = "---stop watch--->";
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.getBuildDataById()--->dataTemplateId={}, isRightsFilter={}, isFilterForm={}", dataTemplateId, isRightsFilter, isFilterForm);
            }
            StopWatchUtil.initAndStartLocal(localId, Level.DEBUG, step, "dataTemplateRepository.getById");
            DataTemplatePo dataTemplatePo = this.dataTemplateRepository.getById(dataTemplateId);
            StopWatchUtil.stopAndStartNewLocal(localId, step, "ContextUtil.getCurrentUserId()");
            // 获取当前用户Id
            String currentUserId = ContextUtil.getCurrentUserId();

            // The merge rewrites attrs on the loaded object before buildData reads it. The detail
            // form is merged second, so for a key both forms define, its value replaces the main
            // form's.
            Map<String, Object> oldAttrs = JacksonUtil.toMap(dataTemplatePo.getAttrs());
            String form_key = MapUtil.getString(oldAttrs, "form_key");
            String detail_form_key = MapUtil.getString(oldAttrs, "detail_form_key");
            if (StringUtil.isNotBlank(form_key)) {
                Map<String, Object> formExtendAttr = (Map<String, Object>) iFormDefService.getExtendAttrs(form_key).getData();
                oldAttrs.putAll(formExtendAttr);
            }
            if (StringUtil.isNotBlank(detail_form_key)) {
                Map<String, Object> formExtendAttr = ( Map<String, Object> )iFormDefService.getExtendAttrs( detail_form_key ).getData();
                oldAttrs.putAll( formExtendAttr );
            }
            String attrs = JacksonUtil.toJsonString(oldAttrs);
            dataTemplatePo.setAttrs(attrs);
            String data = JacksonUtil.toJsonString(JacksonDataTemplateBuilder.buildData(dataTemplatePo, currentUserId, isRightsFilter, isFilterForm));
            StopWatchUtil.stopAndStartNewLocal(localId, step, "DataTemplateBuilder.buildData()");
            result.setData(data);
            boolean elasticsearchEnabled = ElasticsearchPropertyUtil.isElasticsearchEnabled();
            result.addVariable("elasticsearchEnabled", elasticsearchEnabled);//添加elasticsearch配置信息
            boolean async = AppUtil.getProperty("com.lc.ibps.async.data.template.enabled", Boolean.class, false);
            result.addVariable("async", async);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }finally {
            StopWatchUtil.stopAndPrintLocal(localId, step);
        }
        return result;
    }

    /**
     * Builds template JSON by key with the caller's filter flags. Only the form_key form's
     * extended attributes are merged, and attrs is only rewritten when form_key is present. An
     * unknown key raises an error.
     */
    @SuppressWarnings("unchecked")
    @ApiOperation(value = "根据key、是否过滤查询", notes = "根据key、是否过滤查询，并返回数据模版信息")
    @Override
    public APIResult<String> getBuildDataByKey(
            @ApiParam(name = "dataTemplateKey", value = "模版key", required = true) @RequestParam(name = "dataTemplateKey", required = true) String dataTemplateKey,
            @ApiParam(name = "isRightsFilter", value = "是否过滤条件", required = false) @RequestParam(name = "isRightsFilter", required = false, defaultValue = "false") boolean isRightsFilter,
            @ApiParam(name = "isFilterForm", value = "是否过滤表单", required = false) @RequestParam(name = "isFilterForm", required = false, defaultValue = "false") boolean isFilterForm) {
        APIResult<String> result = new APIResult<String>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.getBuildDataByKey()--->dataTemplateKey={}, isRightsFilter={}, isFilterForm={}", dataTemplateKey, isRightsFilter, isFilterForm);
            }
            DataTemplatePo dataTemplatePo = this.dataTemplateRepository.getByKey(dataTemplateKey);
            if (BeanUtils.isEmpty(dataTemplatePo)) {
                throw new BaseException(StateEnum.ERROR_FORM_TEMPLATE_NO_RELEVANT_DATA_INFORMATION_FOUND.getCode(),
                        StateEnum.ERROR_FORM_TEMPLATE_NO_RELEVANT_DATA_INFORMATION_FOUND.getText());
            }
            // 获取当前用户Id
			String currentUserId = ContextUtil.getCurrentUserId();
			Map<String, Object> oldAttrs = JacksonUtil.toMap(dataTemplatePo.getAttrs());
			String form_key = MapUtil.getString(oldAttrs, "form_key");
			if(StringUtil.isNotBlank(form_key)) {
				Map<String, Object> formExtendAttr = (Map<String, Object>) iFormDefService.getExtendAttrs(form_key).getData();
				oldAttrs.putAll(formExtendAttr);
				String attrs = JacksonUtil.toJsonString(oldAttrs);
				dataTemplatePo.setAttrs(attrs);
			}
			String data = JacksonUtil.toJsonString(JacksonDataTemplateBuilder.buildData(dataTemplatePo, currentUserId, isRightsFilter, isFilterForm));
			result.setData(data);
            boolean elasticsearchEnabled = ElasticsearchPropertyUtil.isElasticsearchEnabled();
            result.addVariable("elasticsearchEnabled", elasticsearchEnabled);//添加elasticsearch配置信息
            boolean async = AppUtil.getProperty("com.lc.ibps.async.data.template.enabled", Boolean.class, false);
            result.addVariable("async", async);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Builds several templates at once. dataTemplateKeys is a JSON object from an alias to a
     * template key, and the answer maps each alias to that template's built JSON string. For
     * {"main": "tplA", "sub": "tplB"} the data holds the entries "main" and "sub".
     */
    @ApiOperation(value = "获取数据模版信息(批量)", notes = "根据key获取数据模版信息(批量)")
    @Override
    public APIResult<Map<String, Object>> getTemplateData(
            @ApiParam(name = "dataTemplateKeys", value = "数据模版id", required = true) @RequestParam(name = "dataTemplateKeys", required = true) String dataTemplateKeys) {
        APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
        if (logger.isDebugEnabled()) {
            logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.getTemplateData()--->dataTemplateKeys={}", dataTemplateKeys);
        }
        try {
            Map<String, Object> jsonObject = JacksonUtil.toMap(dataTemplateKeys);
            Iterator<String> iterator = jsonObject.keySet().iterator();
            Map<String, Object> data = new HashMap<String, Object>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String templateKey = MapUtil.getString(jsonObject, key);
                DataTemplatePo po = this.dataTemplateRepository.getByKey(templateKey);
                // 获取当前用户Id
                String currentUserId = ContextUtil.getCurrentUserId();
                String templateData = JacksonUtil.toJsonString(JacksonDataTemplateBuilder.buildData(po, currentUserId, true, true));
                data.put(key, templateData);
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result", true);
            map.put("data", data);
            result.setData(map);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Asks the repository whether the key is taken, passing the optional template id with it, and
     * adds the same two configuration variables as the build endpoints.
     */
    @ApiOperation(value = "判断模版key是否存在", notes = "判断模版key是否存在")
    @Override
    public APIResult<Boolean> isKeyExists(@ApiParam(name = "dataTemplateId", value = "数据模版id", required = false) @RequestParam(name = "dataTemplateId", required = false) String dataTemplateId, @ApiParam(name = "dataTemplateKey", value = "数据模版key", required = true) @RequestParam(name = "dataTemplateKey", required = true) String dataTemplateKey) {
        APIResult<Boolean> result = new APIResult<Boolean>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.isKeyExists()--->dataTemplateId={}, dataTemplateKey={}", dataTemplateId, dataTemplateKey);
            }
            boolean isExists = this.dataTemplateRepository.isKeyExists(dataTemplateKey, dataTemplateId);
            result.setData(isExists);
            boolean elasticsearchEnabled = ElasticsearchPropertyUtil.isElasticsearchEnabled();
            result.addVariable("elasticsearchEnabled", elasticsearchEnabled);//添加elasticsearch配置信息
            boolean async = AppUtil.getProperty("com.lc.ibps.async.data.template.enabled", Boolean.class, false);
            result.addVariable("async", async);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Saves a template from its JSON. A key clash is not an error here: the data is "0" with an
     * already-exists message. On success the data is "1", the message says saved, and the new id
     * is a result variable.
     */
    @ApiOperation(value = "保存数据模版信息", notes = "保存数据模版信息", hidden = true, extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
    @Signature
    @Override
    public APIResult<String> save(
            @ApiParam(name = "data", value = "数据模板json数据", required = true) @RequestParam(name = "data", required = true) String data) {
        APIResult<String> result = new APIResult<String>();
        String message = null;
        DataTemplatePo dataTemplatePo = null;
        int resultMessage = 0;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.save()--->data={}", data);
            }
            dataTemplatePo = JacksonDataTemplateBuilder.build(data);
            boolean isExists = this.dataTemplateRepository.isKeyExists(dataTemplatePo.getKey(), dataTemplatePo.getId());
            if (isExists) {
                message = I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.isExists", dataTemplatePo.getKey());
            } else {
                this.dataTemplate.save(dataTemplatePo);
                message = I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.save");
                result.addVariable("id", dataTemplatePo.getId());
                resultMessage = 1;
            }
            result.setData(String.valueOf(resultMessage));
            result.setMessage(message);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(),
                    StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Request-body variant of save. A key clash raises ERROR_FORM_DATATPL_KEY_ALREADY_EXISTS,
     * which the catch block reports as a failure, instead of returning "0".
     */
    @ApiOperation(value = "保存数据模版信息", notes = "保存数据模版信息", extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
    @Signature
    @Override
    public APIResult<String> saveVo(
            @ApiParam(name = "dataTemplateRequestVo", value = "数据模板请求对象", required = true) @RequestBody(required = true) DataTemplateRequestVo dataTemplateRequestVo) {
        APIResult<String> result = new APIResult<String>();
        String message = null;
        DataTemplatePo dataTemplatePo = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.saveVo()--->data={}", dataTemplateRequestVo.getData());
            }
            dataTemplatePo = JacksonDataTemplateBuilder.build(dataTemplateRequestVo.getData());

            boolean isExists = this.dataTemplateRepository.isKeyExists(dataTemplatePo.getKey(), dataTemplatePo.getId());
            if (isExists) {
                throw new BaseException(StateEnum.ERROR_FORM_DATATPL_KEY_ALREADY_EXISTS.getCode(), String.format(StateEnum.ERROR_FORM_DATATPL_KEY_ALREADY_EXISTS.getText(), dataTemplatePo.getKey()), dataTemplatePo.getKey());
            } 
            this.dataTemplate.save(dataTemplatePo);
            message = I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.save");
            result.addVariable("id", dataTemplatePo.getId());
            result.setMessage(message);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(),
                    StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Deletes the templates with the given ids through the domain object.
     */
    @ApiOperation(value = "删除(批量)数据模版", notes = "删除数据模版", extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
    @Signature
    @Override
    public APIResult<Void> remove(
            @ApiParam(name = "dataTemplateIds", value = "数据模板id数组", required = true) @RequestParam(name = "dataTemplateIds", required = true) String[] dataTemplateIds) {
        APIResult<Void> result = new APIResult<Void>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.remove()--->dataTemplateIds={}", Arrays.toString(dataTemplateIds));
            }
            this.dataTemplate.deleteByIds(dataTemplateIds);
            result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.remove"));
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(),
                    StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Writes the query result straight to the servlet response as an Excel download. When the
     * single-export property is on, a per-host unique validator refuses a second concurrent export
     * with a JSON error and status 500. Failures are written the same way. The outer finally
     * releases the validator and closes the buffer, also after the early return.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @ApiOperation(value = "导出数据", notes = "导出数据")
    @Override
    public void exportData(
            @ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        ByteArrayOutputStream bos = null;

        Boolean single = AppUtil.getProperty("com.lc.ibps.form.def.data.export.thread.single.enabled", Boolean.class, false);
        IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
        try {
            // The lock key ends with this host's IPv4 address from getLocalIp, so the
            // single-export rule applies per host rather than across hosts.
            String key = StringUtil.build("form.data.template.export.single.thread.", getLocalIp());
            // The validator is created whether or not the property is on. The outer finally always
            // calls processAfterInvoke on it.
            uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator(key, "export", null, null);
            if (single) {
                HandlerValidationErrors errors = uniqueHandlerValidator.validate(key);
                if (null != errors && errors.hasError()) {
                    APIResult<Void> result = new APIResult<Void>();
                    result.setState(StateEnum.ERROR_FORM_DATA_IS_EXPORTING.getCode());
                    result.setMessage(StateEnum.ERROR_FORM_DATA_IS_EXPORTING.getText());

                    PrintWriter writer = null;
                    try {
                        HttpServletResponse response = super.getResponse();
                        response.setCharacterEncoding("UTF-8");
                        response.setContentType("text/html; charset=UTF-8");
                        response.setStatus(500);
                        writer = response.getWriter();
                        writer.print(result.toJsonString());
                        writer.flush();
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (writer != null)
                            writer.close();
                    }
                    return;
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.exportData()--->params={}", BeanUtils.isNotEmpty(request.getParameters().toString()) ? request.getParameters().toString() : "");
            }

            Map<String, Object> resultMap = DataTemplateExportHelper.exportDataMap(request);
            Workbook workbook = DataTemplateExportHelper.exportExcel((ExportParams) resultMap.get("params"), (List) resultMap.get("entityList"), (Collection) resultMap.get("mapList"));
            // The extension follows the workbook type: an HSSFWorkbook is the old binary format
            // and gets ".xls", any other workbook gets ".xlsx".
            String fileName = StringUtil.build("dataTemplate_", resultMap.get("fileName"), (workbook instanceof HSSFWorkbook) ? ".xls" : ".xlsx");
            bos = new ByteArrayOutputStream();
            workbook.write(bos);// 把xls文件写入输出流
            byte[] barray = bos.toByteArray();
            com.lc.ibps.base.web.util.RequestUtil.downLoadFileByByte(super.getRequest(), super.getResponse(), barray, fileName);
        } catch (Exception e) {
            // The download may already have started, so the error goes back as a JSON body with
            // status 500 and not as an APIResult return value.
            logger.error("/data/template/exportData", e);
            APIResult<Void> result = new APIResult<Void>();
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);

            PrintWriter writer = null;
            try {
                HttpServletResponse response = super.getResponse();
                response.setCharacterEncoding("UTF-8");
                response.setContentType("text/html; charset=UTF-8");
                response.setStatus(500);
                writer = response.getWriter();
                writer.print(result.toJsonString());
                writer.flush();
                writer.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (writer != null)
                    writer.close();
            }
        } finally {
            HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exports query results to an uploaded attachment. When a Disruptor engine handles the call,
     * the work is queued and the user is told later through a socket message. Otherwise the export
     * runs now and the answer holds the attachment id and file name. The single-export validator
     * is only created when the property is on.
     */
    @ApiOperation(value = "导出数据", notes = "导出数据")
    @Override
    public APIResult<Map<String, String>> exportDataNew(
            @ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<Map<String, String>> result = new APIResult<Map<String, String>>();

        IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
        try {
            Boolean single = AppUtil.getProperty("com.lc.ibps.form.def.data.export.thread.single.enabled", Boolean.class, false);
            if (single) {
                String key = StringUtil.build("form.data.template.export.single.thread.", getLocalIp());
                uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator(key, "export", null, null);
                HandlerValidationErrors errors = uniqueHandlerValidator.validate(key);
                if (null != errors && errors.hasError()) {
                    throw new BaseException(StateEnum.ERROR_FORM_DATA_IS_EXPORTING.getCode(), StateEnum.ERROR_FORM_DATA_IS_EXPORTING.getText());
                }
            }

            if (DisruptorEngine.isDisruptorInvoke()) {
                // 异步事件
                DisruptorModel<ExecutionVo> model = new DisruptorModel<ExecutionVo>();
                DisruptorEngine disruptorEngine = AppUtil.getBean(DisruptorEngine.class);
                if (disruptorEngine == null) {
                    logger.warn("DisruptorEngine is null.");
                    throw new BaseException(StateEnum.ERROR_DISRUPTORENGIN_NULL.getCode(),
                            StateEnum.ERROR_DISRUPTORENGIN_NULL.getText());
                }
                // Runs on a Disruptor worker thread, which has none of the request thread's
                // context. It restores the captured context and request attributes, builds the
                // export data, switches to the tenant data source when one was captured, uploads
                // the workbook, and pushes the file to the user. On failure it pushes a text
                // message with the cause instead.
                Function<ExecutionVo, Void> execution = (ExecutionVo executionVo) -> {
                    if (BeanUtils.isEmpty(executionVo)) {
                        return null;
                    }
                    String dataFileName = "";
                    try {
                        ContextUtil.setContextVo(executionVo.getVo());
                        RequestContextHolder.setRequestAttributes(executionVo.getRequestAttributes());

                        Map<String, Object> resultMap = DataTemplateExportHelper.exportDataMap(request);
                        // The file name is read first, so a failure later on can still name the
                        // export in the message sent to the user.
                        dataFileName = resultMap.get("fileName").toString();
                        // The switch happens after exportDataMap and before exportSync, so only
                        // the workbook write and upload run on the captured alias.
                        if (StringUtil.isNotBlank(executionVo.getDsAlias())) {
                            DbContextHolder.setDataSource(executionVo.getDsAlias(), DbUtil.getCurDBtype());
                        }
                        AttachmentPo attachmentPo = exportSync(request, resultMap);

                        SocketMessageUtil.pushSomebodyFiles(executionVo.getCuser(), attachmentPo.getMd5(), attachmentPo.getFileName(), executionVo.getCuser(), attachmentPo.getFilePath(), attachmentPo.getId(), attachmentPo.getStoreType(), attachmentPo.getExt());
                    } catch (Exception e) {
                        logger.error("生成数据失败:{}", e.getMessage(), e);
                        String type = "text";//消息类型 默认为text
                        String toUserId = executionVo.getCuser();
                        String fromUserId = "-1";//发起人Id
                        String body = StringUtil.build("生成数据模版数据【", dataFileName, "】生成失败，", ExceptionUtil.analysisCause(e));
                        List<String> toUserIdList = new ArrayList<>();
                        toUserIdList.add(toUserId);
                        SocketMessageUtil.pushSomebodiesMessage(toUserIdList, fromUserId, type, body, null);
                    } finally {
                        // Cleanup runs whether or not the export failed, so the worker thread does
                        // not keep this user's context or data source.
                        ContextUtil.cleanAll();//清除 contextVo
                        DbContextHolder.clearDataSource();  //清除多数据源
                        if (executionVo.getValidator() != null) {
                            // The async branch does not call processAfterInvoke on success. The
                            // lock is released here by deleting the Redis entry whose key is the
                            // application name, "map", the validator's unique map key, and the
                            // same IP-based name followed by ".export".
                            String redisKey = String.join(":", AppUtil.getApplicationName(), "map", executionVo.getValidator().getUniqueValueMapKey(), StringUtil.build("form.data.template.export.single.thread", ".", getLocalIp(), ".", "export"));
                            RedisUtil.redisTemplateString.delete(redisKey);
                        }
                    }
                    return null;
                };

                // Captured on the request thread while the context, current user and servlet
                // request attributes are still bound, so the lambda can restore them later.
                ExecutionVo vo = new ExecutionVo(request, ContextUtil.getContextVo(), (ServletRequestAttributes) RequestContextHolder.getRequestAttributes());

                // Resolves the current tenant's real data source alias. A blank result leaves
                // dsAlias unset, and the worker then stays on its default data source.
                String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
                if (StringUtil.isNotBlank(dsAlias)) {
                    vo.setDsAlias(dsAlias);
                }
                vo.setCuser(ContextUtil.getCurrentUserId());
                vo.setValidator(uniqueHandlerValidator);

                // The logging MDC of the request thread travels with the event, so log lines from
                // the worker keep the same context.
                model.setContext(LogUtil.getMDC());
                model.setExecution(execution);
                model.setExecutionInput(vo);
                model.setCopy(false);

                disruptorEngine.publishEvent(model);

                result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.export.data.async"));
            } else {
                try {
                    // 同步事件
                    result.addVariable("async", false);

                    // The synchronous path releases the validator in its own finally. The async
                    // variable tells the caller that the data already holds the attachment.
                    Map<String, Object> resultMap = DataTemplateExportHelper.exportDataMap(request);
                    AttachmentPo po = exportSync(request, resultMap);
                    Map<String, String> rsMap = new HashMap<String, String>();
                    rsMap.put("attachmentId", po.getId());
                    // The answer's file name joins the attachment's name and extension with a dot,
                    // for example "dataTemplate_x" and "xlsx" give "dataTemplate_x.xlsx".
                    rsMap.put("fileName", StringUtil.build(po.getFileName(), ".", po.getExt()));
                    result.setData(rsMap);

                    result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.export.data"));
                } finally {
                    HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
                }
            }
        } catch (Exception e) {
            // Releases the validator if anything in the try failed. When single is off the
            // validator is still null here.
            HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Carries request-thread state to the Disruptor worker in exportDataNew: the request, the
     * context model, the servlet request attributes, the user id for notifications, an optional
     * tenant data source alias, and the validator whose Redis key the worker deletes.
     */
    public static class ExecutionVo {
        private APIRequest request;
        private String cuser;
        private String dsAlias;
        private ContextModelVo vo;
        private ServletRequestAttributes requestAttributes;
        private IHandlerValidator<UniqueHandlerValidation> validator;

        public ExecutionVo() {
        }

        /**
         * Constructor used by exportDataNew. dsAlias, cuser and validator are set afterwards
         * through their setters.
         */
        public ExecutionVo(APIRequest request, ContextModelVo vo, ServletRequestAttributes requestAttributes) {
            this.request = request;
            this.vo = vo;
            this.requestAttributes = requestAttributes;
        }

        /**
         * Sets the data source alias directly and leaves the servlet request attributes null.
         */
        public ExecutionVo(APIRequest request, String dsAlias, ContextModelVo vo) {
            this.request = request;
            this.dsAlias = dsAlias;
            this.vo = vo;
        }

        public String getCuser() {
            return cuser;
        }

        public void setCuser(String cuser) {
            this.cuser = cuser;
        }

        public String getDsAlias() {
            return dsAlias;
        }

        public void setDsAlias(String dsAlias) {
            this.dsAlias = dsAlias;
        }

        public APIRequest getRequest() {
            return request;
        }

        public void setRequest(APIRequest request) {
            this.request = request;
        }

        public ContextModelVo getVo() {
            return vo;
        }

        public void setVo(ContextModelVo vo) {
            this.vo = vo;
        }

        public void setRequestAttributes(ServletRequestAttributes requestAttributes) {
            this.requestAttributes = requestAttributes;
        }

        public ServletRequestAttributes getRequestAttributes() {
            return requestAttributes;
        }

        public IHandlerValidator<UniqueHandlerValidation> getValidator() {
            return validator;
        }

        public void setValidator(IHandlerValidator<UniqueHandlerValidation> validator) {
            this.validator = validator;
        }
    }

    /**
     * Builds the workbook from the export map, writes it to a temp file, and uploads the file
     * through IUploadService as a mock multipart file. It returns the stored AttachmentPo. A
     * failed upload deletes the file and throws NotRequiredI18nException with the upload's state
     * and cause. The finally block deletes the temp path again whatever happens.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private AttachmentPo exportSync(APIRequest request, Map<String, Object> resultMap) throws Exception {
        ByteArrayOutputStream bos = null;
        String realFilePath = null;
        try {
            Workbook workbook = DataTemplateExportHelper.exportExcel((ExportParams) resultMap.get("params"), (List) resultMap.get("entityList"), (Collection) resultMap.get("mapList"));
            String rootRealPath = AppFileUtil.getRealPath(StringUtil.build("/", AppFileUtil.TEMP_PATH));
            String fileName = StringUtil.build("dataTemplate_", resultMap.get("fileName"), (workbook instanceof HSSFWorkbook) ? ".xls" : ".xlsx");
            realFilePath = StringUtil.build(rootRealPath, File.separator, fileName);

            bos = new ByteArrayOutputStream();
            workbook.write(bos);// 把xls文件写入输出流

            // The workbook is written to memory first and then to disk, because the upload service
            // takes a file rather than a stream.
            FileUtil.createFile(rootRealPath, fileName);
            FileUtil.writeByte(realFilePath, bos.toByteArray());

            File xlsFile = new File(StringUtil.build(rootRealPath, File.separator, fileName));
            IUploadService uploadService = AppUtil.getBean(IUploadService.class);
            MultipartFile file = AppFileUtil.getMockMultipartFile("file", xlsFile);
            APIResult<AttachmentPo> result = uploadService.uploadFile(file);
            if (!result.isSuccess()) {
                FileUtil.deleteDir(xlsFile);
                throw new NotRequiredI18nException(result.getState(), result.getCause());
            }
            FileUtil.deleteDir(xlsFile);
            return result.getData();
        } catch (Exception e) {
            throw e;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    // 关闭失败不影响结果
                }
            }
            if (realFilePath != null) {
                FileUtil.deleteDir(new File(realFilePath));
            }
        }
    }

    /**
     * Downloads the chosen templates as a zip. The repository exports the template, field, tpl,
     * dataset and app parts as one XML file. It goes into a temp folder named dataTemplate_ plus a
     * new id, and that folder is zipped next to itself. Errors go back through responseError. The
     * finally block removes the folder and the zip when they exist.
     */
    @ApiOperation(value = "导出数据模板", notes = "导出数据模板")
    @Override
    public void exportTemplate(@ApiParam(name = "templateIds", value = "数据模板Id集合", required = true) @RequestParam(name = "templateIds", required = true) List<String> templateIds) throws Exception {
        String realFilePath = null;
        String zipFilePath = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.exportTemplate()--->templateIds={}", Arrays.toString(templateIds.toArray(new String[templateIds.size()])));
            }
            String rootRealPath = AppFileUtil.getRealPath(StringUtil.build("/", AppFileUtil.TEMP_PATH));
            String uuid = UniqueIdUtil.getId();
            String fileName = StringUtil.build("dataTemplate_", uuid);
            realFilePath = StringUtil.build(rootRealPath, File.separator, fileName);

            Map<String, Boolean> map = new HashMap<String, Boolean>();
            map.put("dataTemplate", true);
            map.put("dataTemplateField", true);
            map.put("dataTemplateTpl", true);
            map.put("dataSet", true);
            map.put("dataTemplateApp", true);
            String strXml = this.dataTemplateRepository.exportDataTemplate(templateIds, map);
            // The XML is written to rootRealPath/dataTemplate_<id>/dataTemplate_<id>.xml, so the
            // zip that follows holds one XML file named after the export.
            FileUtil.writeFile(StringUtil.build(realFilePath, File.separator, fileName, ".xml"), strXml);
            ZipUtil.zip(realFilePath, true); // 把文件打包成zip文件
            String zipFileName = StringUtil.build(fileName, ".zip");
            zipFilePath = StringUtil.build(rootRealPath, File.separator, zipFileName);
            com.lc.ibps.base.web.util.RequestUtil.downLoadFile(super.getRequest(), super.getResponse(), zipFilePath, zipFileName);
        } catch (Exception e) {
            logger.error("/data/template/exportTemolate", e);
            APIResult<Void> result = new APIResult<Void>();
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
            com.lc.ibps.base.web.util.RequestUtil.responseError(super.getResponse(), result);
        } finally {
            if (realFilePath != null) {// 删除生成的xml文件碎片
                File dir = new File(realFilePath);
                if (dir.exists()) {
                    FileUtil.deleteDir(dir);
                }
            }
            if (zipFilePath != null) {// 删除生成的zip压缩文件
                File zip = new File(zipFilePath);
                if (zip.exists()) {
                    FileUtil.deleteFile(zipFilePath);
                }
            }
        }
    }

    /**
     * Unzips the upload to a temp folder and imports the templates it holds, under the optional
     * category typeId. The folder is deleted afterwards. Any error in that cleanup is swallowed,
     * including the NullPointerException that new File(null) throws when unzipping never returned
     * a path.
     */
    @ApiOperation(value = "导入数据模板", notes = "导入数据模板", extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
    @Signature
    @Override
    public APIResult<Void> importTemplate(
            @ApiParam(name = "file", value = "业务对象定义文件", required = true) @RequestParam(name = "file", required = true) MultipartFile file,
            @ApiParam(name = "typeId", value = "分类类型Id", required = false) @RequestParam(name = "typeId", required = false) String typeId) throws Exception {
        APIResult<Void> result = new APIResult<Void>();
        String unZipFilePath = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.importTemplate()--->file.size={}",
                        BeanUtils.isNotEmpty(file) ? file.getSize() : 0L);
            }
            unZipFilePath = AppFileUtil.unZipFile(file);
            this.dataTemplate.importDataTemplate(unZipFilePath, typeId);
            result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.importTemplate"));
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(),
                    StateEnum.ERROR_FORM_DATATPL.getText(), e);
        } finally {
            try {
                File dir = new File(unZipFilePath);
                if (dir.exists()) {
                    FileUtil.deleteDir(dir);
                }
            } catch (Exception e) {
            } // 防止删除临时文件失败时对返回结果造成影响
        }
        return result;
    }

    /**
     * Turns the "key", "type" and "queryName" request parameters into equality and LIKE filters
     * and returns the "cascade" parameter as a boolean. The default type filter is only added when
     * there are parameters and none is "type". For [key=k1] with type "valueSource" the filters
     * are key_=k1 and type_=valueSource.
     */
    private Boolean handleParams(String method, APIRequest request, QueryFilter queryFilter, String type) {
        List<APIRequestParameter> parameters = request.getParameters();
        boolean hasType = false;
        boolean cascade = false;
        if (BeanUtils.isNotEmpty(parameters)) {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.{}()--->params={}", method, parameters.toString());
            }
            for (APIRequestParameter apiRequestParameter : parameters) {
                String key = apiRequestParameter.getKey();
                String value = apiRequestParameter.getValue();
                if ("key".equals(key)) {
                    queryFilter.addFilterWithRealValue("key_", value, value, QueryOP.EQUAL);
                } else if ("type".equals(key)) {
                    hasType = true;
                    queryFilter.addFilterWithRealValue("type_", value, value, QueryOP.EQUAL);
                } else if ("queryName".equals(key)) {
                    queryFilter.addFilterWithRealValue("name_", StringUtil.build("%", value, "%"), value, QueryOP.LIKE);
                } else if ("cascade".equals(key)) {
                    cascade = Boolean.valueOf(value);
                }
            }

            if (!hasType) {
                queryFilter.addFilterWithRealValue("type_", type, type, QueryOP.EQUAL);
            }
        }
        return cascade;
    }

    /**
     * Reads the tree settings (id, parent id, name keys, script flag, root pid and root label)
     * from the template's display_columns. It returns null when display_columns is empty or a
     * List, since only a single map holds tree settings.
     */
    @SuppressWarnings("unchecked")
    private TreeDisplayField getTreeDisplayField(Map<String, Object> data) {
        Object displayColumns = data.get("display_columns");
        TreeDisplayField result = new TreeDisplayField();
        if (BeanUtils.isEmpty(displayColumns)) {
            return null;
        }
        if( displayColumns instanceof List ) {
            return null;
        }
        Map<String, Object> column = (Map<String, Object>) displayColumns;

        result.setIdKey(MapUtil.getString(column, "id_key"));
        result.setPidKey(MapUtil.getString(column, "pid_key"));
        result.setNameKey(MapUtil.getString(column, "name_key"));
        result.setScript(MapUtil.getBoolean(column, "is_script"));
        result.setRootPid(MapUtil.getString(column, "root_pid"));
        result.setRootLabel(MapUtil.getString(column, "root_label"));
        return result;
    }

    /**
     * Puts rootPId and rootLabel into map and returns it. Both are empty strings when there are no
     * tree settings, and a blank root pid is stored as it is. When is_script is set, root_pid is
     * run as a Groovy script and the result's string form is used, so a script returning 0 gives
     * "0".
     */
    private Map<String, Object> setRootPid(TreeDisplayField displayField, QueryFilter queryFilter, Map<String, Object> map) {
        String rootPId = "";
        String rootLabel = "";

        if (BeanUtils.isEmpty(displayField)) {
            map.put("rootPId", rootPId);
            map.put("rootLabel", rootLabel);
            return map;
        }
        rootPId = displayField.getRootPid();
        rootLabel = displayField.getRootLabel();

        if (BeanUtils.isEmpty(rootPId)) {
            map.put("rootPId", rootPId);
            map.put("rootLabel", rootLabel);
            return map;
        }

        boolean isScript = displayField.isScript();
        if (isScript) {
            GroovyScriptEngine groovyScriptEngine = AppUtil.getBean(GroovyScriptEngine.class);
            rootPId = groovyScriptEngine.executeObject(rootPId, null).toString();
        }
        map.put("rootPId", rootPId);
        map.put("rootLabel", rootLabel);
        return map;
    }

    /**
     * For each display column whose field_options name a dialog template and whose store_mode is
     * neither empty nor "json", it looks up every row's title value in that dialog template and
     * puts the dialog row's title field under "#title#". Rows are changed in place. Each such
     * column rebuilds the list from the current one.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private List<?> getDataList(List<?> list, APIRequest request, Map<String, Object> responseData) {
        Object displayColumns = responseData.get("display_columns");
        if (BeanUtils.isEmpty(displayColumns)) {
            return list;
        }
        List<Map> jobDisplayColumns = new ArrayList<Map>();
        // display_columns may be a map, a list, a JSON object string or a JSON array string. The
        // object check comes first because isJson accepts both JSON forms.
        if (displayColumns instanceof Map) {
            jobDisplayColumns.add((Map) displayColumns);
        } else if (displayColumns instanceof List) {
            jobDisplayColumns = (List) displayColumns;
        } else if (displayColumns instanceof String && JacksonUtil.isJsonObject(displayColumns.toString())) {
            jobDisplayColumns.add(JacksonUtil.toMap(displayColumns.toString()));
        } else if (displayColumns instanceof String && JacksonUtil.isJson(displayColumns.toString())) {
            jobDisplayColumns = JacksonUtil.getDTOList(displayColumns.toString(), Map.class);
        }
        Map<String, Object> jobAttrs = null;
        for (int i = 0; i < jobDisplayColumns.size(); i++) {
            jobAttrs = jobDisplayColumns.get(i);
            Map<String, Object> json = (Map<String, Object>) jobAttrs.get("field_options");
            String dialog = MapUtil.getString(json, "dialog");
            String store = MapUtil.getString(json, "store_mode");
            String titleId = null;
            String titleData = null;
            String name = null;
            if (StringUtil.isNotEmpty(dialog) && StringUtil.isNotEmpty(store) && !"json".equals(store)) {
                List<Map<String, Object>> jsonTo = (List<Map<String, Object>>) list;
                List<Map<String, Object>> jsonArray = new ArrayList<Map<String, Object>>();
                // For every row it reloads the dialog template and runs one query, so a list of n
                // rows costs n template lookups and n queries per dialog column.
                for (int j = 0; j < jsonTo.size(); j++) {
                    Map<String, Object> getJsonObj = jsonTo.get(j);
                    titleData = JacksonDataTemplateBuilder.getDataTitle(responseData);
                    titleId = MapUtil.getString(getJsonObj, titleData);
                    QueryFilter queryFilterTo = getQueryFilter(request);
                    DataTemplatePo poDataTo = this.dataTemplateRepository.getByKey(dialog);
                    Map<String, Object> responseDataTo = JacksonDataTemplateBuilder.buildResponseData(poDataTo);
                    String unique = poDataTo.getUniqueField();
                    if (StringUtil.isBlank(unique)) {
                        unique = poDataTo.getUnique();
                    }
                    // Matches the dialog template's unique field, or its unique value when
                    // uniqueField is blank, against the title value read from the current row.
                    queryFilterTo.addFilterWithRealValue(unique, titleId, titleId, QueryOP.EQUAL);
                    List<?> listTo = this.dataTemplateRepository.queryForList(new ResponseDataTemplateVo(queryFilterTo, responseDataTo));
                    String title = JacksonDataTemplateBuilder.getDataTitle(responseDataTo);
                    List<Map> jsonToName = JacksonUtil.getDTOList(JacksonUtil.toJsonString(listTo));
                    Map<String, Object> jsonName = jsonToName.isEmpty() ? null : (Map<String, Object>) jsonToName.get(0);
                    name = MapUtil.getString(jsonName, title);
                    Map<String, Object> getJsonIterator = new HashMap<String, Object>();

                    // Works like containsKey: "#title#" is only set when the row has the title
                    // field, and it is set to null when the dialog query found nothing.
                    for (Iterator<String> iterator = getJsonObj.keySet().iterator(); iterator.hasNext();) {
                        String keyj = iterator.next();
                        if (keyj.equals(titleData)) {
                            getJsonIterator.put("#title#", name);
                        }
                    }
                    getJsonObj.putAll(getJsonIterator);
                    jsonArray.add(getJsonObj);
                }
                list = jsonArray;
            }
        }
        return list;
    }

    /**
     * When the export check property is on, builds the export data without writing a workbook, so
     * a query error shows up as a failed result before the real export. With the property off it
     * always succeeds.
     */
    @ApiOperation(value = "检查导出数据", notes = "检查导出数据")
    @Override
    public APIResult<Void> checkExportData(
         @ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<Void> result = new APIResult<Void>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.checkExportData()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }
            boolean isExportcheck = AppUtil.getProperty("com.lc.ibps.data.template.export.check.enabled", Boolean.class, false);
            if (isExportcheck) {
                DataTemplateExportHelper.exportDataMap(request);
            }
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }

    /**
     * Older form of removeFormData that takes a form key and ids as request parameters. It wraps
     * them in a request vo and calls the body version.
     */
    @ApiOperation(value = "删除表单数据", notes = "删除表单数据", extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
    @Signature
    @Override
    @Deprecated
    public APIResult<Void> removeFormData( @ApiParam(name = "formKey", value = "表单Key", required = true) @RequestParam(name = "formKey", required = true) String formKey, @ApiParam(name = "ids", value = "主键id值", required = true) @RequestParam(name = "ids", required = true) String[] ids) {
        return this.removeFormData(new DataTemplateDataRemoveRequestVo(formKey, ids));
    }

    /**
     * Physically deletes form data rows. It resolves form to business object, builds the removal
     * SQL for all tables, runs it on the business object's data source, and writes one delete log
     * per id. When update logging is on, it publishes a REMOVE data event per id that carries only
     * the primary key.
     */
    @ApiOperation(value = "删除表单数据", notes = "删除表单数据", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
    @Signature
    @Override
    public APIResult<Void> removeFormData(
        @ApiParam(name = "dataTemplateDataRemoveRequestVo", value = "数据模板数据删除请求vo", required = true) @RequestBody(required = true) DataTemplateDataRemoveRequestVo dataTemplateDataRemoveRequestVo) {
        APIResult<Void> result = new APIResult<Void>();
        try {
            FormDefPo formDefPo = this.formDefRepository.getByFormKey(dataTemplateDataRemoveRequestVo.getFormKey());
            FormBoPo formBo = formDefPo.getFormBo();
            BoDefPo boDefPo = this.boDefRepository.get(formBo.getBoId());

            // 获取删除sql
            Map<String, List<Object[]>> slqs = boInstanceHelper.createRemoveDataObjectSql("all", boDefPo.getCode(), boDefPo.getVersion(), dataTemplateDataRemoveRequestVo.getIds());

            // The data source is switched only after the definitions are loaded, so the form and
            // business object lookups above read from the default source.
            DbContextHolder.setDataSource(boDefPo.getDsAlias(), null);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ids", dataTemplateDataRemoveRequestVo.getIds());
            DataObjectModel model = new DataObjectModel();
            model.setBoDef(boDefPo);
            this.boInstanceService.execute("remove", model, slqs, params);
            for (String id : dataTemplateDataRemoveRequestVo.getIds()) {
                LogPo logPo = LogUtils.create().bizKey(id).type("data").request(super.getRequest()).op("delete").moduleCode(boDefPo.getCode()).build();
                LogUtils.saveLog(logPo);
            }
            if (this.boInstanceService.isUpdateLogOpenning()) {
                for (String id : dataTemplateDataRemoveRequestVo.getIds()) {
                    // 同步数据日志
                    Map<String, Object> oldData = new HashMap<String, Object>();
                    oldData.put(boDefPo.getPk(), id);
                    // Cleared before each event so getByDefId and the publish run on the default
                    // data source rather than the business object's.
                    DbContextHolder.clearDataSource();
                    BoDataLogHelper.publishEvent(this.boInstanceService, this.boDefRepository.getByDefId(formBo.getBoId()), DataCommand.REMOVE.getCode(), JacksonUtil.toJsonString(oldData), null);
                }
            }
            result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.removeFormData"));
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        } finally {
            DbContextHolder.clearDataSource();
        }
        return result;
    }

    /**
     * Logically deletes form data rows. When update logging is on, each row is read before and
     * after the delete, and an UPDATE event is published with both versions, since the rows are
     * still there. The ES sync setting from the form options is passed into the logical-delete
     * SQL.
     */
    @ApiOperation(value = "逻辑删除表单数据", notes = "逻辑删除表单数据", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
    @Signature
    @Override
    public APIResult<Void> removeFormDataByLogic(
        @ApiParam(name = "dataTemplateDataRemoveRequestVo", value = "数据模板数据删除请求vo", required = true) @RequestBody(required = true) DataTemplateDataRemoveRequestVo dataTemplateDataRemoveRequestVo) {
        APIResult<Void> result = new APIResult<Void>();
        try {
            FormDefPo formDefPo = this.formDefRepository.getByFormKey(dataTemplateDataRemoveRequestVo.getFormKey());
            FormBoPo formBo = formDefPo.getFormBo();
            BoDefPo boDefPo = this.boDefRepository.get(formBo.getBoId());
            String formData =  JacksonFormDefDataBuilder.buildFormOptionData(formDefPo, null);
            boolean isOpenEsSyncOnline = FormDataExecutorStrategyFactory.get().isOpenEsSyncOnline(formData);
            // 获取删除sql
            Map<String, List<Object[]>> slqs = boInstanceHelper.createRemoveDataObjectByLogicSql("all", boDefPo.getCode(), boDefPo.getVersion(), dataTemplateDataRemoveRequestVo.getIds(), isOpenEsSyncOnline);
            DbContextHolder.setDataSource(boDefPo.getDsAlias(), null);
            Map<String, String> oldDataMap = new HashMap<String, String>();
            // The old rows must be read while the business object data source is active and before
            // the delete runs. Otherwise the events would not have the previous state.
            if (this.boInstanceService.isUpdateLogOpenning()) {
                for (String id : dataTemplateDataRemoveRequestVo.getIds()) {
                    DataObjectModel dataObject = this.boInstanceService.getDataObject("table", id, boDefPo.getCode(), boDefPo.getVersion());
                    if (BeanUtils.isNotEmpty(dataObject)) {
                        oldDataMap.put(id, dataObject.getData());
                    }
                }
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ids", dataTemplateDataRemoveRequestVo.getIds());
            DataObjectModel model = new DataObjectModel();
            model.setBoDef(boDefPo);
            this.boInstanceService.execute("removeLogic", model, slqs, null);
            // Cleared before the log writes so LogUtils saves to the default data source.
            DbContextHolder.clearDataSource();
            for (String id : dataTemplateDataRemoveRequestVo.getIds()) {
                LogPo logPo = LogUtils.create().bizKey(id).type("data").request(super.getRequest()).op("delete").moduleCode(boDefPo.getCode()).build();
                LogUtils.saveLog(logPo);
            }
            if (this.boInstanceService.isUpdateLogOpenning()) {
                for (String id : dataTemplateDataRemoveRequestVo.getIds()) {
                    // Switched back per id only for the re-read and cleared right after, so the
                    // event publishing runs on the default data source.
                    DbContextHolder.setDataSource(boDefPo.getDsAlias(), null);
                    DataObjectModel dataObject = this.boInstanceService.getDataObject("table", id, boDefPo.getCode(), boDefPo.getVersion());
                    DbContextHolder.clearDataSource();
                    String oldData = oldDataMap.get(id);
                    String newData = dataObject.getData();
                    // 同步数据日志
                    BoDataLogHelper.publishEvent(this.boInstanceService, this.boDefRepository.getByDefId(formBo.getBoId()), DataCommand.UPDATE.getCode(), oldData, newData);
                }
            }
            result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.removeFormData"));
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        } finally {
            DbContextHolder.clearDataSource();
        }
        return result;
    }

    /**
     * Inserts or updates one form data record. The business object's latest version is always
     * used. An existing row for pk is merged with the new data, otherwise a new object is created.
     * Unique checks wrap the save, a create or update log is written, and when logging is on a
     * data event carries the old and new rows. The id is returned as a variable.
     */
    @ApiOperation(value = "保存表单数据", notes = "保存表单数据", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
    @Signature
    @Override
    public APIResult<Void> saveFormDataVo(
    	@ApiParam(name = "dataTemplateRequestVo", value = "数据模板请求vo", required = true) @RequestBody(required = true) DataTemplateRequestVo dataTemplateRequestVo) {
        APIResult<Void> result = new APIResult<Void>();
        String saveType = "table";
        DataObjectModel dataObject = null;
        Integer boVersion = 0;
        String formData = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.saveFormDataVo()--->formKey={}, boCode={}, pk={}, data={}, version={}", dataTemplateRequestVo.getFormKey(), dataTemplateRequestVo.getBoCode(), dataTemplateRequestVo.getPk(), dataTemplateRequestVo.getData(), dataTemplateRequestVo.getVersion());
            }
            
            // 根据表单key获取业务对象定义
            FormDefPo formDefPo = this.formDefRepository.getByFormKey(dataTemplateRequestVo.getFormKey());
            FormBoPo formBo = formDefPo.getFormBo();
            BoDefPo boDefPo = boDefRepository.get(formBo.getBoId());
            Assert.notNull(boDefPo, StateEnum.ERROR_FORM_BO_NOT_EXIST.getText(), StateEnum.ERROR_FORM_BO_NOT_EXIST.getCode(), formBo.getBoId());
            String oldData = null;
            String newData = null;
            // 数据模板保存逻辑强制更新最新版本数据
            boVersion = boDefPo.getVersion();
            if (StringUtil.isNotEmpty(dataTemplateRequestVo.getPk())) {
                // The row is read with the boCode from the request rather than the definition's
                // code, at the definition's current version. A blank pk always leads to a new
                // record.
                dataObject = this.boInstanceService.getDataObject(saveType, dataTemplateRequestVo.getPk(), dataTemplateRequestVo.getBoCode(), boVersion);
            }
            // 数据记录不存在则新增，存在则更新
            if (BeanUtils.isEmpty(dataObject)) {
                dataObject = boInstanceService.createDataObject(dataTemplateRequestVo.getBoCode(), boVersion, dataTemplateRequestVo.getData());
                dataObject.setOperationMode("add");
            } else {
                oldData = dataObject.getData();
                this.boInstanceService.mergerDataObject(dataObject, dataTemplateRequestVo.getData());
                dataObject.setOperationMode("update");
            }
            dataObject.setCurUserId(ContextUtil.getCurrentUserId());
            dataObject.setTenantId(TenantContext.getCurrentTenantId());
            dataObject.setOptIp(RequestUtil.getIpAddr(super.getRequest()));
            dataObject.setPageVersion(dataTemplateRequestVo.getVersion());// 页面版本

            // 唯一校验前置处理
            formData = JacksonFormDefDataBuilder.buildFormOptionData(formDefPo, dataTemplateRequestVo.getData());
            dataObject.setFormOptions(formData);
            JacksonValidateUtils.uniqueBefore(formData, dataObject.getData());

            // 获取需要保存的动态sql
            Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> pair = boInstanceHelper.createSaveBoData2TableSql(saveType, dataObject);
            List<String> list = pair.getFirst();
            Pair<SqlMapVo, Map<String, List<Object[]>>> saveSql = pair.getSecond();
            // The SQL is built first on the default data source. Only its execution runs on the
            // business object's data source.
            DbContextHolder.setDataSource(boDefPo.getDsAlias(), null);
            boInstanceService.saveBoData2Table(dataObject, list, saveSql.getSecond());
            // The saved id and operation come from the SqlMapVo when the SQL builder returns one,
            // otherwise from the data object. An "add" operation is logged as "create", anything
            // else as "update".
            String resultId = BeanUtils.isNotEmpty(saveSql.getFirst()) ? saveSql.getFirst().getMainKey() : dataObject.getId();
            String op = BeanUtils.isNotEmpty(saveSql.getFirst()) ? saveSql.getFirst().getOp() : dataObject.getOperationMode();
            // 记录数据操作日志
            LogPo logPo = LogUtils.create().request(super.getRequest()).type("data").bizKey(resultId).moduleCode(boDefPo.getCode()).op("add".equalsIgnoreCase(op) ? "create" : "update").build();
            LogUtils.saveLog(logPo);
            if (this.boInstanceService.isUpdateLogOpenning()) {
                // Reread after the save so the event carries the stored row, with generated
                // values, as the new data.
                dataObject = this.boInstanceService.getDataObject(saveType, resultId, dataTemplateRequestVo.getBoCode(), boVersion);
                newData = dataObject.getData();
                // 同步数据日志
                BoDataLogHelper.publishEvent(this.boInstanceService, boDefRepository.getByDefId(formBo.getBoId()), op, oldData, newData);
            }
            result.addVariable("id", resultId);
            result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.saveFormDataVo"));
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
        } finally {
            // 唯一校验后置处理
            if (dataObject != null) {
    		    JacksonValidateUtils.uniqueAfter(formData, dataObject.getData());
            }
            DbContextHolder.clearDataSource();
        }
        return result;
    }

    /**
     * Parses an uploaded Excel file with easypoi into rows, each read as a Map, with verification
     * off, and returns them without saving. The input stream is closed in finally, and a close
     * failure is only logged.
     */
    @ApiOperation(value = "上传解析excel文件", notes = "上传解析excel文件")
    @Override
    public APIResult<List<List<String>>> upload(
            @ApiParam(name = "file", value = "文件", required = true) @RequestParam(name = "file", required = true) MultipartFile file) {
        APIResult<List<List<String>>> result = new APIResult<List<List<String>>>();
        InputStream is = null;
        List<List<String>> data = new ArrayList<List<String>>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.FormDataTemplateProvider.upload()--->file.size={}", BeanUtils.isEmpty(file) ? 0L : file.getSize());
            }
            is = file.getInputStream();

            ImportParams params = new ImportParams();
            params.setNeedVerify(false);
            data = ExcelImportUtil.importExcel(is, Map.class, params);
            result.setData(data);
            result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.upload"));
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(), StateEnum.ERROR_FORM_DATATPL.getText(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.error("/form/data/template/upload", e);
                }
            }
        }
        return result;
    }
    
    
	/**
	 * Saves uploaded spreadsheet rows for a form. The transaction service returns the row count
	 * and data source alias, the id and operation of each row, the business object code and the
	 * SQL with its models. The SQL runs on that alias, with per-row logs and, when logging is on,
	 * data events holding before and after snapshots. The count is returned as a variable.
	 */
	@ApiOperation(value = "保存上传数据", notes = "保存上传数据,", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	@Override
	public APIResult<String> saveUploadVo(
			@ApiParam(name = "dataTemplateRequestVo", value = "数据模板请求vo", required = true) @RequestBody(required = true) DataTemplateRequestVo dataTemplateRequestVo) {
		APIResult<String> result = new APIResult<String>();
		try {
			String formKey = dataTemplateRequestVo.getFormKey();
			String data = dataTemplateRequestVo.getData();
			// A form key is required. Without one the call fails before any SQL is built.
			if(BeanUtils.isEmpty(formKey)) {
				throw new BaseException(StateEnum.ERROR_FORM_PASS_IN_FORMKEY_VALUE.getCode(), StateEnum.ERROR_FORM_PASS_IN_FORMKEY_VALUE.getText());
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.saveUploadVo()--->formKey={}, data={}",
						formKey, data);
			}
			
			Pair<Pair<Integer, String>, Pair<List<Pair<String, String>>, Pair<String, DataSqlVo>>> pair = boInstanceTxService
					.createSaveUploadDatasSql(formKey, data);
			Pair<Integer, String> amountDsAlias =  pair.getFirst();
			Pair<List<Pair<String, String>>, Pair<String, DataSqlVo>> pairsSql = pair.getSecond();
			List<Pair<String, String>> pairs = pairsSql.getFirst();
			Pair<String, DataSqlVo> codeSql = pairsSql.getSecond();
			String boCode = codeSql.getFirst();
			DataSqlVo dataSqlVo = codeSql.getSecond();
			List<DataObjectModel> models = dataSqlVo.getModels();
			Map<String, List<Object[]>> sqls = dataSqlVo.getSqls();
			DbContextHolder.setDataSource(amountDsAlias.getSecond(), null);
			Map<String, String> oldDataMap = new HashMap<String, String>();
			if (boInstanceService.isUpdateLogOpenning()) {
				// The old rows are read while the upload's data source is active and before
				// executeUpload overwrites them. New rows find nothing and get no entry.
				for (Pair<String, String> p : pairs) {
					String id = p.getFirst();
					FormBoPo formBo = formDefRepository.getFormBoByFormKey(formKey);
					BoDefPo boDefPo = this.boDefRepository.get(formBo.getBoId());
					DataObjectModel dataObject = boInstanceService.getDataObject("table", id, boCode,
							boDefPo.getVersion());
					if (BeanUtils.isNotEmpty(dataObject)) {
						oldDataMap.put(id, dataObject.getData());
					}
				}
			}
			boInstanceService.executeUpload(models, sqls);
			// Each row is logged as "create" when its operation is "add" and as "update"
			// otherwise.
			for (Pair<String, String> p : pairs) {
				LogPo logPo = LogUtils.create().bizKey(p.getFirst()).type("data").request(super.getRequest())
						.op("add".equals(p.getSecond()) ? "create" : "update").moduleCode(boCode).build();
				LogUtils.saveLog(logPo);
			}
			if (boInstanceService.isUpdateLogOpenning()) {
				for (Pair<String, String> p : pairs) {
					String id = p.getFirst();
					FormBoPo formBo = formDefRepository.getFormBoByFormKey(formKey);
					BoDefPo boDefPo = boDefRepository.getByDefId(formBo.getBoId());
					DataObjectModel dataObject = boInstanceService.getDataObject("table", id, boDefPo.getCode(),
							boDefPo.getVersion());
					String oldData = oldDataMap.get(id);
					String newData = dataObject.getData();
					// 同步数据日志
					BoDataLogHelper.publishEvent(boInstanceService, boDefPo, p.getSecond(), oldData, newData);
				}
			}
			result.addVariable("amount", amountDsAlias.getFirst());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.saveUploadVo"));
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(),
					StateEnum.ERROR_FORM_DESIGN.getText(), e);
		} finally {
			DbContextHolder.clearDataSource();
		}
		return result;
	}
    
    
    /**
     * Copies a template under the key given in the body. The existence check passes a null id, so
     * any existing template with that key blocks the copy. The new id is a result variable.
     */
    @ApiOperation(value = "复制数据模板", notes = "复制数据模板,", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
    @Signature
    @Override
    public APIResult<Void> copy(
        @ApiParam(name = "dataTemplatePo", value = "数据模板对象数据", required = true) @RequestBody(required = true) DataTemplatePo dataTemplatePo) {
        APIResult<Void> result = new APIResult<Void>();
        String message = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.DataTemplateProvider.copy()--->data=" + dataTemplatePo.toJsonString());
            }
            boolean isExists = this.dataTemplateRepository.isKeyExists(dataTemplatePo.getKey(), null);
            if (isExists) {
                throw new BaseException(StateEnum.ERROR_FORM_DATATPL_KEY_ALREADY_EXISTS.getCode(), String.format(StateEnum.ERROR_FORM_DATATPL_KEY_ALREADY_EXISTS.getText(), dataTemplatePo.getKey()), dataTemplatePo.getKey());
            } 
            this.dataTemplate.copy(dataTemplatePo);
            message = I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.copy");
            result.addVariable("id", dataTemplatePo.getId());
            result.setMessage(message);
        } catch (Exception e) {
            super.setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL.getCode(),
                    StateEnum.ERROR_FORM_DATATPL.getText(), e);
        }
        return result;
    }
    
    /**
     * Moves the listed templates into the category typeId.
     */
    @ApiOperation(value = "设置分类", notes = "设置分类")
	@Override
	public APIResult<Void> setCategory(
			@ApiParam(name = "typeId", value = "分类Id", required = true) @RequestParam(name = "typeId", required = true) String typeId,
			@ApiParam(name = "dataTemplateIds", value = "数据模板ids", required = true) @RequestParam(name = "dataTemplateIds", required = true) String[] dataTemplateIds) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			this.dataTemplate.updateType(typeId, dataTemplateIds);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateProvider.setCategory.success"));
		} catch (Exception e) {
			super.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

    private static String getLocalIp() {
        try {
            String REGX_IP = "((25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]\\d|\\d)";
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                if (networkInterface.isUp()) {
                    Enumeration<InetAddress> addressEnumeration = networkInterface.getInetAddresses();
                    while (addressEnumeration.hasMoreElements()) {
                        String ip = addressEnumeration.nextElement().getHostAddress();
                        if (ip.matches(REGX_IP) && !ip.equals("127.0.0.1")) {
                            return ip;
                        }
                    }
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
