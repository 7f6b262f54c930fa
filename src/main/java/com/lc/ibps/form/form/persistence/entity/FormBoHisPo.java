package com.lc.ibps.form.form.persistence.entity;

/**
 * 表单定义历史与业务对象（或表）的绑定。
 */
public class FormBoHisPo extends FormBoPo {
}
