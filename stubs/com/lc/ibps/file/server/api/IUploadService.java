/*
 * Stand-in for the upload API of the platform's file server; implemented locally by
 * com.lc.ibps.file.server.standin.LocalUploadService.
 */
package com.lc.ibps.file.server.api;

import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

/**
 * 文件上传。
 */
public interface IUploadService {

	APIResult<AttachmentPo> uploadFile(MultipartFile file);
}
