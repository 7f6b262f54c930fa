/*
 * Stores code generation schemes with their ordered template links and renders them into a map of
 * relative path to generated text. render loads the scheme's table configuration and the user's
 * variables into one FreeMarker model, renders each linked template's path and content, and
 * rejects paths that leave the output folder. gen, genAsync, genWorkspace and deploy all funnel
 * into render. They differ in whether they save first, whether they run in the background and push
 * the result over web-socket, and whether they write files below a configured folder. Several ids
 * render into one map, so a later scheme's file replaces an earlier one at the same path.
 */
package com.lc.ibps.components.codegen.domain;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.codegen.persistence.entity.SchemePo;
import com.lc.ibps.components.codegen.persistence.entity.SchemeTemplatePo;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;
import com.lc.ibps.components.codegen.persistence.entity.TemplatePo;
import com.lc.ibps.components.codegen.repository.SchemeRepository;
import com.lc.ibps.components.codegen.repository.SchemeTemplateRepository;
import com.lc.ibps.components.codegen.repository.TableConfigRepository;
import com.lc.ibps.components.codegen.repository.TemplateRepository;
import com.lc.ibps.form.api.IVariableService;
import com.lc.ibps.socket.utils.SocketMessageUtil;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

/**
 * 代码生成方案领域对象。
 * <p>
 * 生成代码：方案的每个模板（内容与输出路径）用 FreeMarker 渲染，数据是方案所配表的表配置
 * （tableName、comment、className、classVar、fields）与用户的变量（见 IVariableService.findByUserId），
 * 结果是相对路径 -> 代码。生成到工作目录（com.lc.ibps.codegen.workspace-path）或发布到运行中容器的
 * 源码目录（com.lc.ibps.codegen.deploy-path）时写成这些路径下的文件。
 */
@Service
@Scope("prototype")
public class Scheme {

	private static final Logger LOGGER = LoggerFactory.getLogger(Scheme.class);
	/**
	 * Shared by all instances and threads; its settings are fixed once in the static block.
	 */
	private static final Configuration FREEMARKER = new Configuration(Configuration.VERSION_2_3_32);

	static {
		FREEMARKER.setDefaultEncoding("UTF-8");
		// 只认 ${...}：模板里的 #{...}（如 MyBatis 参数）原样输出
		FREEMARKER.setInterpolationSyntax(Configuration.DOLLAR_INTERPOLATION_SYNTAX);
		// The computer format prints numbers without grouping, so 1234 renders as 1234 rather than
		// 1,234.
		FREEMARKER.setNumberFormat("computer");
		// With RETHROW, errors reach process, which turns them into BaseException; FreeMarker's
		// own logging of them is turned off.
		FREEMARKER.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		FREEMARKER.setLogTemplateExceptions(false);
	}

	@Resource
	private SchemeRepository schemeRepository;
	@Resource
	private SchemeTemplateRepository schemeTemplateRepository;
	@Resource
	private TemplateRepository templateRepository;
	@Resource
	private TableConfigRepository tableConfigRepository;
	@Resource
	@Lazy
	private IVariableService variableService;

	/** 保存方案及其模板：没有 id 时新增（创建人缺省为当前用户），否则修改并重建模板。 */
	public void saveCascade(SchemePo po) {
		if (BeanUtils.isEmpty(po.getId())) {
			if (BeanUtils.isEmpty(po.getCreator())) {
				po.setCreator(ContextUtil.getCurrentUserId());
			}
			po.setCreateTime(new Date());
			schemeRepository.create(po);
		} else {
			schemeRepository.update(po);
			// Existing links are deleted and re-created from the list, so the list passed in must
			// be the complete set.
			schemeTemplateRepository.deleteBySchemeId(po.getId());
		}
		int sn = 0;
		for (SchemeTemplatePo template : po.getTemplateList()) {
			// Ids are cleared so each link is inserted as a new row, and sn numbers the links 1,
			// 2, 3 in list order.
			template.setId(null);
			template.setSchemeId(po.getId());
			template.setSn(++sn);
			schemeTemplateRepository.create(template);
		}
	}

	/** 保存方案并生成代码：相对路径 -> 代码。 */
	public Map<String, String> gen(SchemePo po, String userId) {
		// Saving first gives po an id and fresh links before render reads them.
		saveCascade(po);
		return render(po, userId);
	}

	/** 生成多个方案的代码：相对路径 -> 代码。 */
	public Map<String, String> gen(String[] ids, String userId) {
		Map<String, String> files = new LinkedHashMap<String, String>();
		for (String id : ids) {
			// putAll lets a later scheme overwrite an earlier scheme's file at the same path.
			files.putAll(render(load(id), userId));
		}
		return files;
	}

	/** 保存方案，在后台生成代码，结果通过 web-socket 推送给用户。 */
	public void genAsync(SchemePo po, String userId) {
		saveCascade(po);
		// Saving runs on the calling thread, so save errors reach the caller; only rendering runs
		// in the background.
		async(userId, () -> render(po, userId));
	}

	/** 在后台生成多个方案的代码，结果通过 web-socket 推送给用户。 */
	public void genAsync(String[] ids, String userId) {
		// Loading and rendering both run in the background here, so an unknown id arrives as a
		// pushed error message.
		async(userId, () -> gen(ids, userId));
	}

	/** 保存方案并把代码生成到工作目录。 */
	public void genWorkspace(SchemePo po, String userId) {
		saveCascade(po);
		// The default folder is relative to the process's working directory.
		write("com.lc.ibps.codegen.workspace-path", "./data/codegen/workspace", render(po, userId));
	}

	public void genWorkspace(String[] ids, String userId) {
		write("com.lc.ibps.codegen.workspace-path", "./data/codegen/workspace", gen(ids, userId));
	}

	/** 把代码发布到运行中容器的源码目录。 */
	public void deploy(String[] ids, String userId) {
		write("com.lc.ibps.codegen.deploy-path", "./data/codegen/deploy", gen(ids, userId));
	}

	/** 复制方案及其模板，副本的创建人为 userId。 */
	public void copy(String[] ids, String userId) {
		for (String id : ids) {
			SchemePo po = load(id);
			// Clearing the id makes saveCascade insert a new scheme; its links are then re-created
			// under the new id.
			po.setId(null);
			po.setCreator(userId);
			saveCascade(po);
		}
	}

	public void deleteByIdsCascade(String[] ids) {
		for (String id : ids) {
			// The links are removed before their scheme.
			schemeTemplateRepository.deleteBySchemeId(id);
			schemeRepository.delete(id);
		}
	}

	private SchemePo load(String id) {
		SchemePo po = schemeRepository.loadCascade(id);
		if (po == null) {
			throw new BaseException(StateEnum.ERROR_CODEGEN_SCHEME.getCode(), I18nUtil.getMessage("com.lc.ibps.components.codegen.domain.Scheme.notExist", id));
		}
		return po;
	}

	private Map<String, String> render(SchemePo po, String userId) {
		TableConfigPo table = tableConfigRepository.loadCascadeByTableName(po.getTableName(), true);
		APIResult<Map<String, Object>> variables = variableService.findByUserId(userId);
		if (!variables.isSuccess()) {
			// A failed variable lookup stops rendering with that lookup's state and cause.
			throw new BaseException(variables.getState(), variables.getCause());
		}
		// The user variables are copied into a new map so the table keys can be added; because the
		// table keys are put afterwards, they replace any user variable named tableName, comment,
		// className, classVar or fields.
		Map<String, Object> model = new HashMap<String, Object>(variables.getData());
		model.put("tableName", table.getTableName());
		model.put("comment", StringUtil.isEmpty(table.getComment()) ? "" : table.getComment());
		model.put("className", table.getClassName());
		model.put("classVar", StringUtil.lowerFirst(table.getClassName()));
		model.put("fields", table.getFieldList());

		Map<String, String> files = new LinkedHashMap<String, String>();
		for (SchemeTemplatePo schemeTemplate : po.getTemplateList()) {
			TemplatePo template = templateRepository.get(schemeTemplate.getTemplateId());
			if (template == null) {
				throw new BaseException(StateEnum.ERROR_CODEGEN_SCHEME.getCode(), I18nUtil.getMessage("com.lc.ibps.components.codegen.domain.Scheme.template", schemeTemplate.getTemplateId()));
			}
			// The output path is itself a template rendered with the same model, such as
			// "src/${classVar}/Dao.java"; a blank path becomes "", which the check below rejects.
			String path = StringUtil.isBlank(schemeTemplate.getPath()) ? "" : process("path:" + template.getKey(), schemeTemplate.getPath(), model);
			// normalize folds dot segments: "a/./b" becomes "a/b", while "a/../../b" becomes
			// "../b" and is rejected.
			Path relative = Paths.get(path).normalize();
			// 路径须留在输出目录之内
			if (StringUtil.isBlank(relative.toString()) || relative.isAbsolute() || relative.startsWith("..")) {
				throw new BaseException(StateEnum.ERROR_CODEGEN_SCHEME.getCode(), I18nUtil.getMessage("com.lc.ibps.components.codegen.domain.Scheme.path", template.getKey(), path));
			}
			// Backslashes become slashes so the keys look the same on every platform; a later
			// template with an equal path replaces the earlier entry.
			files.put(relative.toString().replace('\\', '/'), process(template.getKey(), template.getContent(), model));
		}
		return files;
	}

	private static String process(String name, String content, Map<String, Object> model) {
		try {
			StringWriter out = new StringWriter();
			// The template is parsed again on every call; name is what error messages show.
			new freemarker.template.Template(name, content, FREEMARKER).process(model, out);
			return out.toString();
		} catch (TemplateException e) {
			throw new BaseException(StateEnum.ERROR_CODEGEN_SCHEME.getCode(), I18nUtil.getMessage("com.lc.ibps.components.codegen.domain.Scheme.render", name,
					StringUtils.substringBefore(e.getMessageWithoutStackTop(), "\n\n----")));
		} catch (IOException e) {
			throw new BaseException(StateEnum.ERROR_CODEGEN_SCHEME.getCode(), I18nUtil.getMessage("com.lc.ibps.components.codegen.domain.Scheme.render", name, e.getMessage()));
		}
	}

	private static void write(String folderProperty, String defaultFolder, Map<String, String> files) {
		// Each key is resolved against this root, and render has already kept every key inside it.
		Path root = Paths.get(AppUtil.getProperty(folderProperty, String.class, defaultFolder));
		try {
			for (Map.Entry<String, String> file : files.entrySet()) {
				Path path = root.resolve(file.getKey());
				// Missing parent folders are created, and existing files are overwritten.
				Files.createDirectories(path.getParent());
				Files.write(path, file.getValue().getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// An IO failure stops the loop, and files already written stay in place.
			throw new BaseException(e);
		}
	}

	/** 在后台执行 job（带上当前用户上下文），把生成的代码（JSON：相对路径 -> 代码）或失败原因推送给 userId。 */
	private void async(String userId, Supplier<Map<String, String>> job) {
		// Captured on the caller's thread, because the worker has no request and ContextUtil would
		// otherwise build the user from configured defaults.
		ContextModelVo context = ContextUtil.getContextVo();
		// Without an executor, runAsync uses the common ForkJoinPool.
		CompletableFuture.runAsync(() -> {
			ContextUtil.setContextVo(context);
			try {
				// On success the path-to-code map is pushed as JSON to userId with message type
				// codegen.
				SocketMessageUtil.pushSomebodiesMessage(Collections.singletonList(userId), userId, "codegen", JacksonUtil.toJsonString(job.get()), null);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				// On failure the error is logged and then pushed to the user as a localized text
				// message.
				SocketMessageUtil.pushSomebodiesMessage(Collections.singletonList(userId), "-1", "text",
						I18nUtil.getMessage("com.lc.ibps.components.codegen.domain.Scheme.genAsync.error", e.getMessage()), null);
			} finally {
				// Clearing in finally keeps the copied context from staying on the pooled thread
				// for its next task.
				ContextUtil.cleanAll();
			}
		});
	}
}
