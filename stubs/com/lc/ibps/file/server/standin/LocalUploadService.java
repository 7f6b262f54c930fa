/*
 * Stand-in for the platform's file server: stores each upload on local disk under
 * file.server.dir (default ./data/files), named by a new attachment id, and answers its attachment.
 */
package com.lc.ibps.file.server.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.file.server.api.IUploadService;

/**
 * 把上传的文件存到本地目录。
 */
@Service
public class LocalUploadService implements IUploadService {

	@Override
	public APIResult<AttachmentPo> uploadFile(MultipartFile file) {
		APIResult<AttachmentPo> result = new APIResult<AttachmentPo>();
		try {
			String name = file.getOriginalFilename() == null ? file.getName() : file.getOriginalFilename();
			int dot = name.lastIndexOf('.');
			AttachmentPo po = new AttachmentPo();
			po.setId(UniqueIdUtil.getId());
			po.setFileName(dot < 0 ? name : name.substring(0, dot));
			po.setExt(dot < 0 ? "" : name.substring(dot + 1));
			po.setStoreType("disk");
			byte[] bytes = file.getBytes();
			po.setMd5(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes)));
			File dir = new File(AppUtil.getProperty("file.server.dir", String.class, "./data/files"));
			dir.mkdirs();
			File target = new File(dir, po.getId() + (dot < 0 ? "" : "." + po.getExt()));
			Files.write(target.toPath(), bytes);
			po.setFilePath(target.getPath());
			result.setData(po);
		} catch (IOException | NoSuchAlgorithmException e) {
			result.setState(500);
			result.setMessage("上传失败");
			result.setCause(e.getMessage());
		}
		return result;
	}
}
