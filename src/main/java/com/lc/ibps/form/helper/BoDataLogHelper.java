/*
 * Builds data-change log events for business object (BO) instances and publishes them through
 * AppUtil. publishEvent generates a runtime class for the BO definition through ByteBuddyUtil and
 * deserializes the old and new JSON into it. It then wraps both objects, the current user, tenant
 * and request context in a DataLogModel. The field layout of each generated class comes from the
 * function built by createFunction. That function maps every attribute to a Java type name and
 * recurses into child definitions via createSubClass, which generates one nested class per
 * one-to-one or one-to-many child.
 */
package com.lc.ibps.form.helper;

import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.builder.Builder;
import com.lc.ibps.base.framework.data.logger.entity.DynamicFieldInfo;
import com.lc.ibps.base.framework.data.logger.event.DataCommand;
import com.lc.ibps.base.framework.data.logger.event.DataLogEvent;
import com.lc.ibps.base.framework.data.logger.event.DataLogModel;
import com.lc.ibps.base.framework.data.logger.utils.ByteBuddyUtil;
import com.lc.ibps.base.framework.data.logger.utils.DataLogUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javassist.CannotCompileException;
import javassist.NotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoDataLogHelper {
	private static final Logger LOGGER = LoggerFactory.getLogger(BoDataLogHelper.class);

	/**
	 * Does nothing unless update logging is switched on in the service. An op of "add" (in any
	 * case) is logged as CREATE, and any other op, including null, as UPDATE. Blank oldData or
	 * newData becomes a null object, so a create normally carries only a new object.
	 */
	public static void publishEvent(DefaultBoInstanceService boInstanceService, BoDefPo boDefPo, String op, String oldData, String newData) {
		if (boInstanceService.isUpdateLogOpenning()) {
			String unique = boDefPo.getPk();
			String moduleCode = boDefPo.getCode();
			String className = createClassName(boDefPo);
			Class<?> clazz = null;
			try {
				clazz = ByteBuddyUtil.createDynamicPoClass(className, boDefPo, createFunction(), boDefPo.getCode(), boDefPo.getName());
			} catch (CannotCompileException | NotFoundException | ClassNotFoundException | LinkageError e) {
				// If class generation fails, nothing is published; the error is logged and the
				// method returns.
				LOGGER.error("Class<{}> compile failed or not found.", className, e.getMessage(), e);
				return;
			}

			Object oldObject = StringUtil.isBlank(oldData) ? null : JacksonUtil.getDTO(oldData, clazz);
			Object newObject = StringUtil.isBlank(newData) ? null : JacksonUtil.getDTO(newData, clazz);

			DataLogModel model = Builder.of(DataLogModel::new) //
					.with(DataLogModel::setModuleCode, moduleCode) //
					.with(DataLogModel::setCommand, "add".equalsIgnoreCase(op) ? DataCommand.CREATE.getCode() : DataCommand.UPDATE.getCode()) //
					.with(DataLogModel::setUserId, ContextUtil.getCurrentUserId()) //
					.with(DataLogModel::setUserFullName, ContextUtil.getCurrentUserFullName()) //
					.with(DataLogModel::setOrgId, ContextUtil.getCurrentOrgId()) //
					.with(DataLogModel::setPositionId, ContextUtil.getCurrentPositionId()) //
					.with(DataLogModel::setTenantId, TenantContext.getCurrentTenantId()) //
					.with(DataLogModel::setIp, ContextUtil.getCurrentUserIp()) //
					.with(DataLogModel::setUri, ContextUtil.getCurrentUri()) //
					.with(DataLogModel::setToken, ContextUtil.getCurrentAccessToken()) //
					.with(DataLogModel::setSpiClassName, boInstanceService.getDataLoggerClassName()) //
					.with(DataLogModel::setUnique, unique) //
					.with(DataLogModel::setCreateTime, new Date()) //
					.with(DataLogModel::setCompareSub, boInstanceService.isUpdateSubLogOpenning()) //
					.with(DataLogModel::setOldObject, oldObject) //
					.with(DataLogModel::setNewObject, newObject) //
					.build();
			DataLogEvent ev = new DataLogEvent(model);
			AppUtil.publishEvent(ev);
		}

	}

	/**
	 * Returns a new function each call; any of the four generation exceptions thrown while
	 * building child classes turns into Pair(false, null) instead of propagating. The same result
	 * is returned for a null definition or one without attributes.
	 */
	private static Function<Object, Pair<Boolean, List<DynamicFieldInfo>>> createFunction() {
		return new Function<Object, Pair<Boolean, List<DynamicFieldInfo>>>() {
			@Override
			public Pair<Boolean, List<DynamicFieldInfo>> apply(Object t) {
				List<DynamicFieldInfo> dynamicFieldInfos = new ArrayList<>();
				try {
					BoDefPo boDefPo = (BoDefPo) t;
					if (BeanUtils.isEmpty(boDefPo)) {
						return Pair.of(false, null);
					}
					List<BoAttributePo> attrs = boDefPo.getAttrList();
					if (BeanUtils.isEmpty(attrs)) {
						return Pair.of(false, null);
					}
					for (BoAttributePo attr : attrs) {
						// Only code, type name and display name are set for a plain column; the
						// child-table slots stay null and the one-to-many flag false.
						dynamicFieldInfos.add(new DynamicFieldInfo(attr.getCode(), createFieldType(attr.getDataType(), attr.getPrecision()), attr.getName(), null, null, null, false, null));
					}

					// 拼装子表
					List<BoDefPo> subs = boDefPo.getSubDefList();
					createSubClass(dynamicFieldInfos, subs);
				} catch (CannotCompileException e) {
					return Pair.of(false, null);
				} catch (NotFoundException e) {
					return Pair.of(false, null);
				} catch (ClassNotFoundException e) {
					return Pair.of(false, null);
				} catch (LinkageError e) {
					return Pair.of(false, null);
				}
				return Pair.of(true, dynamicFieldInfos);
			}
		};
	}

	/**
	 * Children whose relation is neither one-to-one nor one-to-many are skipped without an entry.
	 * Each kept child gets its own generated class, built with a fresh createFunction, so
	 * grandchildren are nested the same way. The entry records the child code, name and pk plus
	 * the class. Its boolean is true only for one-to-many, marking the field as a collection.
	 */
	private static void createSubClass(List<DynamicFieldInfo> dynamicFieldInfos, List<BoDefPo> subs) throws CannotCompileException, NotFoundException, ClassNotFoundException, LinkageError {
		if (BeanUtils.isNotEmpty(subs)) {
			for (BoDefPo sub : subs) {
				String className = createClassName(sub);
				if (BoRelation.ONE2ONE.getValue().equalsIgnoreCase(sub.getRelation())) {
					Class<?> clazz = ByteBuddyUtil.createDynamicPoClass(className, sub, createFunction(), sub.getCode(), sub.getName());
					dynamicFieldInfos.add(new DynamicFieldInfo(sub.getCode(), className, sub.getName(), sub.getCode(), sub.getName(), sub.getPk(), false, clazz));
				} else if (BoRelation.ONE2MANY.getValue().equalsIgnoreCase(sub.getRelation())) {
					Class<?> clazz = ByteBuddyUtil.createDynamicPoClass(className, sub, createFunction(), sub.getCode(), sub.getName());
					dynamicFieldInfos.add(new DynamicFieldInfo(sub.getCode(), className, sub.getName(), sub.getCode(), sub.getName(), sub.getPk(), true, clazz));
				}
			}
		}

	}

	private static String createClassName(BoDefPo boDefPo) {
		String simpleClassName = createSimpleClassName(boDefPo);
		// Every generated class lives in the fixed package com.lc.ibps.bo.model.
		String className = StringUtil.build("com.lc.ibps.bo.model.", simpleClassName);
		return className;
	}

	/**
	 * Combines code, version and update time, so definitions that differ in version or update time
	 * map to distinct class names. Example: code "order", version 2, update time 1000 ms gives
	 * "orderV2V1000" before firstWordsToUpperCase is applied; with no update time it is "orderV2".
	 */
	private static String createSimpleClassName(BoDefPo boDefPo) {
		String moduleCode = boDefPo.getCode();
		String moduleVersion = StringUtil.build(boDefPo.getVersion(), BeanUtils.isEmpty(boDefPo.getUpdateTime()) ? "" : StringUtil.build("V", boDefPo.getUpdateTime().getTime()));
		String simpleClassName = DataLogUtil.firstWordsToUpperCase(StringUtil.build(moduleCode, "V", moduleVersion));
		return simpleClassName;
	}

	/**
	 * varchar --> String clob --> String date --> Date datetime --> Date time --> Date timestamp --> Date number -->
	 * [Long | Double | String]
	 * 
	 * @param dataType
	 * @param precision
	 * @return String
	 */
	private static String createFieldType(String dataType, Integer precision) {
		if ("varchar".equalsIgnoreCase(dataType) || "clob".equalsIgnoreCase(dataType)) {
			return "java.lang.String";
		}
		if ("date".equalsIgnoreCase(dataType) || "datetime".equalsIgnoreCase(dataType) || "time".equalsIgnoreCase(dataType) || "timestamp".equalsIgnoreCase(dataType)) {
			return "java.util.Date";
		}
		// A null precision is treated as 0, so a "number" without precision becomes Long.
		// Precision 2 gives Double, and a negative precision falls through to String, as does any
		// unlisted type.
		precision = precision == null ? 0 : precision;
		if ("number".equalsIgnoreCase(dataType) && precision == 0) {
			return "java.lang.Long";
		}
		if ("number".equalsIgnoreCase(dataType) && precision > 0) {
			return "java.lang.Double";
		}
		return "java.lang.String";
	}

}
