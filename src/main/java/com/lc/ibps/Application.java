/*
 * Starts the form service as a Spring Boot application and registers an ApplicationRunner bean
 * that, once the context has started, passes the environment to CaseRestoreUtil.autoRestore.
 */
package com.lc.ibps;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

import com.lc.ibps.form.utils.CaseRestoreUtil;

/**
 * 表单服务入口。
 */
@SpringBootApplication
public class Application {

	public static void main(String[] args) {
		// SpringApplication.run builds and starts the context, and ApplicationRunner beans such as
		// caseRestore run after that.
		SpringApplication.run(Application.class, args);
	}

	/** 启动后把已存的字段名改成业务表的大小写（auto.restore.case.open 为 false 时不做）。 */
	@Bean
	public ApplicationRunner caseRestore(Environment env) {
		return args -> CaseRestoreUtil.autoRestore(env);
	}
}
