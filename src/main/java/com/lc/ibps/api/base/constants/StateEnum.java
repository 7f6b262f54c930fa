/*
 * Fixed catalogue of response codes and message texts for the form service. The codes fall into
 * ranges: 200, 300 and 407 for request outcomes, 400001 for bad input, 5001xx–5004xx for service,
 * database, async engine and data handling failures, 6xxxxx for forms, business objects, form
 * design, print templates, datasets, data templates and table configuration, and 7xxxxx for code
 * generation. Texts that contain %s must go through String.format before they are shown, as
 * BoDefRepository.getByCode does with ERROR_FORM_BO_NOT_EXIST.
 */
package com.lc.ibps.api.base.constants;

/**
 * 接口状态码与说明；说明中的 %s 由调用方用 String.format 填入。
 */
public enum StateEnum {

	SUCCESS(200, "成功"),
	WARN(300, "警告"),
	REQUEST_407(407, "请求失败"),
	ERROR_INPUT_PARAMETER(400001, "输入参数错误"),
	ERROR_SERVICE_REQUEST_SERVICE_TYPE(500101, "请求分类服务失败"),
	ILLEGAL_DATABASE_SQL_NOT_SELECT(500201, "非法的SQL语句，只允许查询语句"),
	ERROR_DATA_DATASOURCE_NOT_FOUND(500202, "数据源【%s】不存在"),
	ERROR_DISRUPTORENGIN_NULL(500301, "异步引擎未启动"),
	ERROR_HANDLING_DATA(500401, "数据处理异常"),
	ERROR_FORM(600000, "表单服务异常"),
	ERROR_FORM_BO(600100, "业务对象服务异常"),
	/**
	 * BoDefRepository.getByCode fills %s with code and version, so code order and version 2 give
	 * 业务对象【order v2】不存在.
	 */
	ERROR_FORM_BO_NOT_EXIST(600101, "业务对象【%s】不存在"),
	ERROR_FORM_UNBINDING_BO_OBJECTS(600102, "表单未绑定业务对象"),
	ERROR_FORM_DESIGN(600200, "表单设计服务异常"),
	ERROR_FORM_FORMKEY_NOT_EXIST(600201, "表单【%s】不存在"),
	ERROR_FORM_KEY_EMPTY(600202, "表单key不能为空"),
	ERROR_FORM_PASS_IN_FORMKEY_VALUE(600203, "请传入表单key"),
	ERROR_FORM_OVERSTEP_GET_DATA_NUM(600204, "获取表单数据数量超过最大值%s"),
	ERROR_FORM_GROOVY_SCRIPT(600205, "执行脚本出错：%s"),
	ERROR_FORM_BOUND_DATA_TEMPLATE_DOES_NOT_EXIST(600206, "表单绑定的数据模版不存在"),
	ERROR_FORM_FORMPRINTTEMPLATEID_IS_USED(600301, "打印模版已被使用"),
	ERROR_FORM_INVALID_FORMPRINTTEMPLATEID(600302, "无效的打印模版"),
	ERROR_NOT_FORM_PRINT_TEMPLATE_NAME(600303, "打印模版名称不能为空"),
	ERROR_FORM_DATASET(600400, "数据集服务异常"),
	ERROR_FORM_DATASET_KEY(600401, "数据集key已存在"),
	ERROR_FORM_DATASET_NULL(600402, "数据集不存在"),
	ERROR_DATA_SET_DELETE(600403, "数据集已被数据模版绑定，不能删除"),
	ERROR_FORM_DATATPL(600500, "数据模版服务异常"),
	ERROR_FORM_DATATPL_APP(600501, "数据模版应用服务异常"),
	ERROR_FORM_DATATPL_KEY_ALREADY_EXISTS(600502, "数据模版key【%s】已存在"),
	ERROR_FORM_TEMPLATE_KEY_INVALID(600503, "数据模版key【%s】无效"),
	ERROR_FORM_TEMPLATE_NO_RELEVANT_DATA_INFORMATION_FOUND(600504, "未找到数据模版相关数据"),
	ERROR_DATA_TEMPLATE_DATA_NO_FOUND(600505, "数据模版数据不存在"),
	ERROR_FORM_DATA_IS_EXPORTING(600506, "数据正在导出，请稍后再试"),
	ERROR_FORM_SET_EXPORT_FIELD(600507, "请设置导出字段"),
	ERROR_FORM_NO_PERMISSION_TO_EXPORT_DATA(600508, "没有导出数据的权限"),
	ERROR_FORM_TABLE_CONFIGURATION_EXIST(600601, "表【%s】的配置已存在"),
	ERROR_CODEGEN(700000, "代码生成服务异常"),
	ERROR_CODEGEN_SCHEME(700100, "代码生成方案服务异常"),
	ERROR_CODEGEN_TABLE_CONFIG(700200, "代码生成表配置服务异常"),
	ERROR_CODEGEN_TEMPLATE(700300, "代码生成模版服务异常"),
	ERROR_CODEGEN_VARIABLE(700400, "代码生成变量服务异常");

	/**
	 * Numeric code; within the 6xxxxx and 7xxxxx ranges a code ending in 00 is the general error
	 * of its area, such as 600100 for business objects.
	 */
	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
