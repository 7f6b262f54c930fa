/*
 * Appends to Spring MVC's converter list a Jackson converter that accepts only APIResult and
 * claims every media type.
 */
package com.lc.ibps.cloud.config;

import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * APIResult 总能写成 JSON：处理方法已把响应设成别的类型（如先输出了 PDF 再返回结果）时，
 * 排在最后的这个转换器仍接下结果；响应已发出时容器丢弃这些字节。
 */
@Configuration
public class ApiResultConverterConfig implements WebMvcConfigurer {

	@Override
	public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
		MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter() {
			@Override
			public boolean canWrite(Class<?> clazz, MediaType mediaType) {
				// mediaType is ignored, so the negotiated type never blocks an APIResult; all
				// other classes are left to the converters before this one.
				return APIResult.class.isAssignableFrom(clazz);
			}
		};
		converter.setSupportedMediaTypes(Collections.singletonList(MediaType.ALL));
		// Adding at the end keeps it last, so the standard converters are tried first.
		converters.add(converter);
	}
}
