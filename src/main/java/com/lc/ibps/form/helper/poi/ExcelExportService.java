package com.lc.ibps.form.helper.poi;

/**
 * 数据模版导出的 Excel 服务：easypoi 的 ExcelExportService（createSheetForMap 按导出列把数据行写入工作表）。
 */
public class ExcelExportService extends cn.afterturn.easypoi.excel.export.ExcelExportService {
}
