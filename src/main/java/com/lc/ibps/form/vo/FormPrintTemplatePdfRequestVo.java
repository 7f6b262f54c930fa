/*
 * Bean of five String fields with a getter and setter each; it has no logic, so any field left
 * unset reads back as null.
 */
package com.lc.ibps.form.vo;

/**
 * 表单打印请求：formData 是表单数据 JSON，pk 是已存业务数据的主键；taskId、instanceId 取流程的审批历史。
 */
public class FormPrintTemplatePdfRequestVo {

	private String formPrintTemplateId;
	/**
	 * Raw JSON text, passed on without being parsed or checked here.
	 */
	private String formData;
	private String pk;
	/**
	 * Both process ids are plain strings and either may be null.
	 */
	private String taskId;
	private String instanceId;

	public String getFormPrintTemplateId() {
		return formPrintTemplateId;
	}

	public void setFormPrintTemplateId(String formPrintTemplateId) {
		this.formPrintTemplateId = formPrintTemplateId;
	}

	public String getFormData() {
		return formData;
	}

	public void setFormData(String formData) {
		this.formData = formData;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
}
