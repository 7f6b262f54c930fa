/*
 * Turns a data template query into spreadsheet export input, then into a workbook. exportDataMap
 * reads the request's response_data JSON and action, looks up the dataset and builds a query
 * filter for the current page, the selected ids or all rows. It queries through
 * DataTemplateRepository and keeps only the export columns the current user has rights to. When
 * the export type is "page", it converts stored values into display values in a way that depends
 * on the dataset type. The returned params, entityList and mapList match the arguments of
 * exportExcel, which picks an HSSF or XSSF workbook and fills one sheet through
 * ExcelExportService.
 */
package com.lc.ibps.form.helper;

import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import cn.afterturn.easypoi.excel.entity.params.ExcelExportEntity;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.form.constants.DatasetType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanCopier;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateUtil;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIRequestPage;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.QueryFilterUtil;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.form.data.helper.DatasetBuilder;
import com.lc.ibps.form.data.helper.JacksonDataTemplateBuilder;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;
import com.lc.ibps.form.data.persistence.vo.ResponseDataTemplateVo;
import com.lc.ibps.form.data.repository.DataTemplateRepository;
import com.lc.ibps.form.data.repository.DatasetRepository;
import com.lc.ibps.form.form.helper.FormDefDataTransBuilder;
import com.lc.ibps.form.form.helper.JacksonFormDefDataBuilder;
import com.lc.ibps.form.helper.poi.ExcelExportService;
import com.lc.ibps.form.util.DatasetUtil;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityCheckVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**  
 * 数据模版导出帮助类
 * 
 * 
 */
public class DataTemplateExportHelper {

		/**
		 * 组装导出所需的数据：文件名、导出参数、导出列及数据列表。
		 * 
		 * @param request 请求（含 response_data、action、export_columns、ids 等参数）
		 * @return 包含 fileName、params、entityList、mapList 的结果
		 */
		public static  Map<String,Object> exportDataMap(APIRequest request) {
			Map<String,String> params = request.getParameterMap();
			Map<String,Object> responseData = JacksonUtil.toMap(params.get("response_data"));
			String action = params.get("action");
			// The key column falls back from uniqueField to unique and then to "ID_", so with
			// neither key present the selected-rows filter uses ID_.
			String pk = MapUtil.getString(responseData, "uniqueField", "");
			if(StringUtil.isBlank(pk)) {
				pk = MapUtil.getString(responseData, "unique","ID_");
			}
			String datasetKey = MapUtil.getString(responseData, "datasetKey");
			DatasetRepository datasetRepository = AppUtil.getBean(DatasetRepository.class);
			DatasetPo datasetPo = datasetRepository.getDatasetByKey(datasetKey);
			
			DefaultPage page = null;
			APIRequestPage requestPage = request.getRequestPage();
			// Any other action, or a non-positive page number or limit, leaves page null, and that
			// null is what QueryFilterUtil receives.
			if("exportCurPage".equalsIgnoreCase(action)){//导出当前页
				if(requestPage.getPageNo() > 0 && requestPage.getLimit() > 0){
					page = new DefaultPage(requestPage.getPageNo(),requestPage.getLimit());
				}
			}
			QueryFilter queryFilter = QueryFilterUtil.getQueryFilter(request.getParameters(), request.getSorts(), page);
			
			// Set before responseData is wrapped into the query object, so the repository sees the
			// export flag.
			responseData.put("isExport", true);// 标识导出的
			
			String ids = RequestUtil.getString(request, "ids");
			// The id string is passed as both value arguments, and the IN filter on the key column
			// applies only for exportSelected with non-blank ids.
			if("exportSelected".equalsIgnoreCase(action) && StringUtil.isNotBlank(ids)){//导出选中行
				queryFilter.addFilterWithRealValue(pk, ids, ids, QueryOP.IN);
			}
			
			// This must run before the query and before display_columns is read. When the request
			// supplies export_columns, they are written into responseData and display_columns is
			// removed, so the later page conversion falls back to fields.
			Map<String, Object> exportColumns = getExportColumnsMap(JacksonUtil.toMap(params.get("export_columns")), responseData);
			
			queryFilter.addParamsFilter("pageNoCountKey", "0");
			
			
			DataTemplateRepository dataTemplateRepository = AppUtil.getBean(DataTemplateRepository.class);
			List<?> list = dataTemplateRepository.queryForList(new ResponseDataTemplateVo(action, queryFilter, responseData));
			
			String label = MapUtil.getString(responseData, "label", "数据模版");
			

//			配置导出字段信息
			
			if(BeanUtils.isEmpty(exportColumns)) {
				// Thrown after the query has already run, when neither the request nor
				// responseData holds an export column configuration.
				throw new BaseException(StateEnum.ERROR_FORM_SET_EXPORT_FIELD.getCode(),StateEnum.ERROR_FORM_SET_EXPORT_FIELD.getText());
			}
			
			// The fields entry is serialized back to JSON and reparsed by getEntityList. An empty
			// result after the rights check means the user may export no column.
			List<ExcelExportEntity> entityList = getEntityList(JacksonUtil.toJsonString(MapUtil.get(exportColumns, "fields")));
			if(BeanUtils.isEmpty(entityList)) {
				throw new BaseException(StateEnum.ERROR_FORM_NO_PERMISSION_TO_EXPORT_DATA.getCode(),StateEnum.ERROR_FORM_NO_PERMISSION_TO_EXPORT_DATA.getText());
			}
			
			// export_type defaults to "db", and only the exact value "page" triggers value
			// conversion; otherwise the raw stored values are exported.
			boolean isPageData = "page".equals(MapUtil.getString(exportColumns, "export_type","db",true));// page 页面数据，//db数据

			List<Map<String,Object>> displayColumns = (List<Map<String, Object>>) MapUtil.get(responseData, "display_columns", List.class, new ArrayList<>());
			List<Map<String,Object>> fields = (List<Map<String, Object>>) MapUtil.get(responseData, "fields", List.class, new ArrayList<>());
			List<Map<String,Object>> listMap = new ArrayList<>(); 
			if(DatasetType.BO.key().equals(datasetPo.getType())) {// 自定义的从映射里面获取的
				DatasetUtil.handleBoResult(list);
				listMap = (List<Map<String, Object>>) list;
				List<DatasetTreeVo> datasetList = DatasetBuilder.getTree(datasetPo);
				// Names in the copied tree become objName.name; for example, objName "order" and
				// name "code" give "order.code". The original tree stays untouched.
				List<DatasetTreeVo> datasetListCopy = BeanCopier.copy(datasetList) ;// 复制后再改名，不影响原数据集
				for(DatasetTreeVo datasetTreeVo : datasetListCopy) {
					datasetTreeVo.setName(StringUtil.build(datasetTreeVo.getObjName(),".",datasetTreeVo.getName()));
				}

				List<Map<String,Object>> fieldsCopy = BeanUtils.copy(fields);
				for(Map<String,Object> field : fieldsCopy){
					String name = (String) field.get("name");
					// Only dotless names get the prefix, so "order.code" is kept while "code" with
					// objName "order" becomes "order.code". These prefixed copies are used only
					// when page data is exported.
					if(!name.contains(".")){//未带对象名前缀时补上
						field.put("name", StringUtil.build(field.get("objName"),".",name));
					}
				}

				if(isPageData){
					// The fallback uses the original, unprefixed fields, not the prefixed copies.
					displayColumns = BeanUtils.isEmpty(displayColumns) ? fields : displayColumns;
					listMap = handDataMap(listMap,datasetListCopy,fieldsCopy,displayColumns);
				}
				
			}else if(DatasetType.THIRD_PARTY.key().equals(datasetPo.getType())){
				listMap = (List<Map<String, Object>>) list;
				if(isPageData){
					// Column definitions come from fields, or from orig_display_columns when
					// fields is empty.
					List<Map<String,Object>> origColumns = (List<Map<String, Object>>) MapUtil.get(responseData, "fields", List.class, new ArrayList<>());
					if(BeanUtils.isEmpty(origColumns)){
						origColumns = (List<Map<String, Object>>) MapUtil.get(responseData, "orig_display_columns", List.class, new ArrayList<>());
					}
					
					listMap = handDataMap4ThridParty(listMap,origColumns);
				}
			}else {
				listMap = (List<Map<String, Object>>) list;
				if(isPageData){
					// Non-BO, non-third-party datasets use the dataset tree and fields as they
					// are, with no renaming.
					List<DatasetTreeVo> treeVos = DatasetBuilder.getTree(datasetPo);
					displayColumns = BeanUtils.isEmpty(displayColumns) ? fields : displayColumns;
					listMap = handDataMap(listMap, treeVos, fields, displayColumns);
				}
			}
		    Map<String, Object> resultMap = new HashMap<String, Object>();
		    // The file name is the label, an underscore and a 14-digit yyyyMMddHHmmss timestamp.
		    resultMap.put("fileName", StringUtil.build(label,"_",DateUtil.getCurrentTime("yyyyMMddHHmmss")));
		    // In easypoi the first argument is the title and the second the sheet name, so the
		    // label names the sheet.
		    resultMap.put("params", new ExportParams(null, label));
		    resultMap.put("entityList", entityList);
		    resultMap.put("mapList", listMap);
		    return resultMap;
		}
		
		/**
		 * Every entry with a non-empty name adds one export entity and one rights map of type to
		 * rightsId. The same name check guards both lists, so index i of the permission result
		 * matches entity i. For example, with three fields where the second has no name, two
		 * entities are built, and a result of [true, false] keeps only the first.
		 */
		private static List<ExcelExportEntity> getEntityList(String exportColumns) {
			List<ExcelExportEntity> entityList = new ArrayList<ExcelExportEntity>();
			// An empty JSON string yields an empty list, which the caller reports as having no
			// permission.
			if(BeanUtils.isEmpty(exportColumns)){
				return entityList;
			}
			List<Map<String, String>> source = new ArrayList<>();
			List<Map> exportColumnsJson = JacksonUtil.getDTOList(exportColumns, Map.class);
			for (Object obj : exportColumnsJson) {
				Map<String, Object> jsonObject = (Map<String, Object>)obj;
				String name = MapUtil.getString(jsonObject, "name");
				if(StringUtil.isNotEmpty(name)){
					entityList.add(new ExcelExportEntity(MapUtil.getString(jsonObject, "label"),name));
				}
				Map<String, String> rightsMap = new HashMap<>();
				String rightsString = JacksonUtil.toJsonString(MapUtil.get(jsonObject, "rights"));
				if(StringUtil.isNotEmpty(rightsString)){
					List<Map> rightsArray = JacksonUtil.getDTOList(rightsString, Map.class);
					for (Object rights : rightsArray) {
						Map<String, Object> rightsObject = (Map<String, Object>)rights;
						// When two rights share a type, the later rightsId overwrites the earlier
						// one.
						rightsMap.put(MapUtil.getString(rightsObject, "type"), MapUtil.getString(rightsObject, "rightsId"));
					}
				}
				if(StringUtil.isNotEmpty(name)){
					source.add(rightsMap);
				}
			}
			
			IPartyEntityService entityService = AppUtil.getBean(IPartyEntityService.class);
			APIResult<List<Boolean>> result = entityService.checkIfContain(new PartyEntityCheckVo(source, ContextUtil.getCurrentUserId()));
			
			List<ExcelExportEntity> realEntityList = new ArrayList<ExcelExportEntity>();
			// If the permission call fails, no column survives.
			if(result.isSuccess()){
				List<Boolean> isContains = result.getData();
				for (int i = 0; i < isContains.size(); i++) {
					if(isContains.get(i)){
						realEntityList.add(entityList.get(i));
					}
				}
			}
			return realEntityList;
		}
		
		/**
		 * Display columns whose "same" value is exactly "N" become overriding field definitions
		 * keyed by name, carrying their own type and options. These go to getFormFieldByDataset
		 * together with fields and the dataset tree to build a name-to-definition map. Rows are
		 * then converted in place, and the same list is returned.
		 */
		private static List<Map<String,Object>> handDataMap(List<Map<String,Object>> listMap,List<DatasetTreeVo> datasetList,List<Map<String,Object>> fields,List<Map<String,Object>> displayColumns){
			Map<String,DataTemplateFieldPo> displayMaps = null;
			// A null display column list passes a null override map on.
			if(displayColumns != null){
				displayMaps = new HashMap<>();
				
				for (Map<String, Object> displayMap : displayColumns) {
					String same = MapUtil.getString(displayMap, "same");
					if("N".equals(same)){
						String name = MapUtil.getString(displayMap, "name");
						DataTemplateFieldPo field = new DataTemplateFieldPo();
						field.setName(name);
						field.setFieldType(MapUtil.getString(displayMap, "field_type"));
						field.setFieldOptions(JacksonUtil.toJsonString(displayMap.get("field_options")));
						// Display columns with duplicate names keep the last definition.
						displayMaps.put(field.getName(), field);
					}
				}
			}
			
			Map<String,DataTemplateFieldPo> fieldMap = JacksonDataTemplateBuilder.getFormFieldByDataset(fields,datasetList,displayMaps);
			
			transfer(listMap, fieldMap,fields);
			return listMap;
		}

		/**
		 * Converts each row in place. The conversion flag is off when the property is absent. When
		 * it is off, every key with a definition goes through getFieldValue. When it is on, the
		 * bulk transfer runs first and only types outside the listed ones are converted per value,
		 * since the bulk step already handled those.
		 */
		private static void transfer(List<Map<String, Object>> listMap,Map<String, DataTemplateFieldPo> fieldMap,List<Map<String,Object>> fields){
			// 数据库存储值转渲染值
			Boolean transEnabled = AppUtil.getProperty("com.lc.ibps.form.def.data.transfer.enabled", Boolean.class,false);
			if(transEnabled){
				FormDefDataTransBuilder.transfer(listMap, fieldMap,fields,true);
			}
			for (Map<String, Object> map : listMap) {
				for (String key : map.keySet()) {
					Object value = map.get(key);
					DataTemplateFieldPo po = fieldMap.get(key);
					if(BeanUtils.isNotEmpty(po)){
						String fieldType = po.getFieldType();
						if(!transEnabled || (!FieldType.RADIO.key().equals(fieldType)
								&& !FieldType.CHECKBOX.key().equals(fieldType)
								&& !FieldType.SELECT.key().equals(fieldType)
								&& !FieldType.DICTIONARY.key().equals(fieldType)
								&& !FieldType.SELECTOR.key().equals(fieldType)
								&& !FieldType.CURRENT_USER.key().equals(fieldType)
								&& !FieldType.CURRENT_ORG.key().equals(fieldType)
								&& !FieldType.ATTACHMENT.key().equals(fieldType)
								&& !FieldType.IMAGE.key().equals(fieldType)
								&& !FieldType.CASCADER.key().equals(fieldType)
								&& !FieldType.ADDRESS.key().equals(fieldType)
								&& !FieldType.CUSTOMDIALOG.key().equals(fieldType)
								&& !FieldType.LINKDATA.key().equals(fieldType))){
							value = JacksonFormDefDataBuilder.getFieldValue(value, po.getFieldType(),po.getFieldOptions(),true,map);
						}
					}
					// A null conversion result keeps the stored value instead of blanking the
					// cell.
					if(value == null){
						value = map.get(key);
					}
					map.put(key, value);
				}
			}
		}
		
		/**
		 * Third-party datasets have no tree, so definitions come only from the column list before
		 * the shared per-row conversion.
		 */
		private static List<Map<String,Object>> handDataMap4ThridParty(List<Map<String,Object>> listMap,List<Map<String,Object>> fields){
			Map<String,DataTemplateFieldPo> fieldMap = JacksonDataTemplateBuilder.getFormFieldByThridParty(fields);
			transfer(listMap, fieldMap,fields);
			return listMap;
		}
		
		/**
		 * Export columns sent with the request take priority and are copied into responseData;
		 * otherwise the configuration stored in responseData is returned, which may be null.
		 */
		private static Map<String, Object> getExportColumnsMap(Map<String, Object> exportColumns, Map<String, Object> responseData){
			if(BeanUtils.isEmpty(exportColumns)){
				return (Map<String, Object>) MapUtil.get(responseData, "export_columns");
			} else { 
				responseData.put("export_columns", exportColumns);
				responseData.remove("display_columns");
				return exportColumns;
			}
			
		}
		
		/**
		 * 数据展示，导出 中转函数解码调用实现
		 * @param entity
		 * @param entityList
		 * @param dataSet
		 * @return
		 */
		public static Workbook exportExcel(ExportParams entity, List<ExcelExportEntity> entityList,
				Collection<?> dataSet) {
			// The workbook format follows the ExportParams type.
			Workbook workbook = getWorkbook(entity.getType(), dataSet.size());

			// The sheet is written into the workbook created just above, which is then returned to
			// the caller.
			new ExcelExportService().createSheetForMap(workbook, entity, entityList, dataSet);

			return workbook;
		}
		
		
		/**
		 * Excel 2003以上版本和2007以上版本导出的对象
		 *
		 * @param type
		 * @param size
		 * @return
		 */
		private static Workbook getWorkbook(ExcelType type, int size) {
			// Only HSSF yields a legacy .xls workbook; any other type, including null, yields an
			// XSSF workbook.
			if (ExcelType.HSSF.equals(type)) {
				return new HSSFWorkbook();
			}
			return new XSSFWorkbook();
		}
}
