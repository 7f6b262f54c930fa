/*
 * Domain service for data templates that writes each template together with its display schemes
 * and fields. Saving, copying and importing all finish by replacing the child rows: the existing
 * schemes and fields of the template id are deleted, and those on the record are recreated with
 * fresh ids and sequence numbers counted from zero. Importing walks an unzipped folder and reads
 * each XML file. It rejects keys that already exist, creates any missing datasets, and stores the
 * mobile configurations read alongside the templates. The bean is prototype-scoped, so the
 * container hands out a new instance for each request.
 */
package com.lc.ibps.form.data.domain;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.form.data.helper.DataTemplateXmlBuilder;
import com.lc.ibps.form.data.persistence.entity.DataTemplateAppPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DataTemplateTplPo;
import com.lc.ibps.form.data.repository.DataTemplateAppRepository;
import com.lc.ibps.form.data.repository.DataTemplateFieldRepository;
import com.lc.ibps.form.data.repository.DataTemplateRepository;
import com.lc.ibps.form.data.repository.DataTemplateTplRepository;
import com.lc.ibps.form.data.repository.DatasetRepository;

/**
 * 数据模版领域对象：模版连同其方案与字段一起写。
 */
@Service
@Scope("prototype")
public class DataTemplate {

	@Resource
	private DataTemplateRepository dataTemplateRepository;
	@Resource
	private DataTemplateTplRepository dataTemplateTplRepository;
	@Resource
	private DataTemplateFieldRepository dataTemplateFieldRepository;
	@Resource
	private DatasetRepository datasetRepository;
	@Resource
	private DataTemplateAppRepository dataTemplateAppRepository;

	/** 没有 id 或 id 不存在时新增，否则修改；方案与字段按 po 中的重写。新增的 id 写回 po。 */
	@Transactional
	public void save(DataTemplatePo po) {
		dataTemplateRepository.save(po);
		// Runs after the main save because the children need the template id, which a new record
		// gets only from that save.
		saveChildren(po);
	}

	/**
	 * Updates only the template row; schemes and fields are left as stored.
	 */
	public void update(DataTemplatePo po) {
		dataTemplateRepository.update(po);
	}

	private void saveChildren(DataTemplatePo po) {
		// Deleting first makes the child lists on the record the complete set, so an empty list
		// removes all schemes and fields.
		dataTemplateTplRepository.deleteByTemplateId(po.getId());
		dataTemplateFieldRepository.deleteByTemplateId(po.getId());
		int sn = 0;
		for (DataTemplateTplPo tpl : po.getTplList()) {
			// Clearing the id forces a fresh insert, so children carried over from another
			// template never overwrite that template's rows.
			tpl.setId(null);
			tpl.setTemplateId(po.getId());
			// The sequence follows list order; for example three schemes get 0, 1 and 2.
			tpl.setSn(sn++);
			dataTemplateTplRepository.create(tpl);
		}
		// Fields are numbered independently of schemes, again starting from zero.
		sn = 0;
		for (DataTemplateFieldPo field : po.getFieldList()) {
			field.setId(null);
			field.setTemplateId(po.getId());
			field.setSn(sn++);
			dataTemplateFieldRepository.create(field);
		}
	}

	/** 删除模版及其方案与字段。 */
	@Transactional
	public void deleteByIds(String[] ids) {
		for (String id : ids) {
			dataTemplateTplRepository.deleteByTemplateId(id);
			dataTemplateFieldRepository.deleteByTemplateId(id);
			// Children are removed before the template row so that no scheme or field is left
			// pointing at a deleted template.
			dataTemplateRepository.delete(id);
		}
	}

	/** 复制 po.id 的模版为新模版（key、name 取自 po），新 id 写回 po；原模版不存在时抛出异常。 */
	@Transactional
	public void copy(DataTemplatePo po) {
		DataTemplatePo source = dataTemplateRepository.get(po.getId());
		if (source == null) {
			throw new BaseException(StateEnum.ERROR_FORM_TEMPLATE_NO_RELEVANT_DATA_INFORMATION_FOUND.getCode(),
					StateEnum.ERROR_FORM_TEMPLATE_NO_RELEVANT_DATA_INFORMATION_FOUND.getText());
		}
		// Clearing the id makes save insert a new row, and whatever schemes and fields the loaded
		// source carries are recreated under the new id.
		source.setId(null);
		source.setKey(po.getKey());
		source.setName(po.getName());
		save(source);
		// Writes the new id back so the caller can find the created template.
		po.setId(source.getId());
	}

	public void updateType(String typeId, String[] ids) {
		dataTemplateRepository.updateTypeId(typeId, ids);
	}

	/**
	 * 导入解压目录（含子目录）中各 XML 文件的模版（见 DataTemplateXmlBuilder），分类设为 typeId（给出时）；key 已存在时抛出异常。
	 * 随带的数据集在同 key 的数据集不存在时一并新增，随带的移动端配置一并写入（已有这个 id 的改写）。
	 */
	@Transactional
	public void importDataTemplate(String unZipFilePath, String typeId) {
		List<File> files;
		// Files.walk also descends into subfolders, and try-with-resources closes the directory
		// stream.
		try (Stream<Path> paths = Files.walk(Paths.get(unZipFilePath))) {
			files = paths.filter(p -> p.toString().endsWith(".xml")).map(Path::toFile).collect(Collectors.toList());
		} catch (IOException e) {
			throw new BaseException(e);
		}
		for (File file : files) {
			List<DataTemplateAppPo> apps = new ArrayList<DataTemplateAppPo>();
			List<DataTemplatePo> list = DataTemplateXmlBuilder.read(file, apps);
			for (DataTemplatePo po : list) {
				// A duplicate key stops the import at that template; templates written earlier in
				// the same call have already been created within this transaction.
				if (dataTemplateRepository.isKeyExists(po.getKey(), null)) {
					throw new BaseException(StateEnum.ERROR_FORM_DATATPL_KEY_ALREADY_EXISTS.getCode(),
							String.format(StateEnum.ERROR_FORM_DATATPL_KEY_ALREADY_EXISTS.getText(), po.getKey()), po.getKey());
				}
				if (BeanUtils.isNotEmpty(typeId)) {
					po.setTypeId(typeId);
				}
				// A dataset is created only when no dataset has its key, so an existing dataset
				// with the same key is kept as it is.
				if (po.getDatasetPo() != null && datasetRepository.getDatasetByKey(po.getDatasetPo().getKey()) == null) {
					datasetRepository.create(po.getDatasetPo());
				}
				dataTemplateRepository.create(po);
				saveChildren(po);
			}
			// Mobile configurations are saved once per file, after all of that file's templates.
			apps.forEach(dataTemplateAppRepository::save);
		}
	}
}
