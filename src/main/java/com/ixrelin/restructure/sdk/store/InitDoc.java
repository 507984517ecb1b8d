/*
 * Standalone main that fills a DocsConfig with project path, name, version and output folder, then
 * builds HTML API docs from the project sources.
 */
package com.ixrelin.restructure.sdk.store;

import io.github.yedaxia.apidocs.Docs;
import io.github.yedaxia.apidocs.DocsConfig;

/**
 * 注释文档初始化使用
 *
 */
public class InitDoc {

	public static void main(String[] args) {

		DocsConfig config = new DocsConfig();
		config.setProjectPath("/Users/dev/Desktop/ISSSDK/ixrelin-sdk-store"); // 项目根目录
		config.setProjectName("持久化组件"); // 项目名称
		config.setApiVersion("V1.0.0");       // 声明该API的版本
		config.setDocsPath("/Users/dev/Desktop/ISSSDK/ixrelin-sdk-apidoc/ISSStoreDoc"); // 生成API 文档所在目录
		config.setAutoGenerate(Boolean.TRUE);  // 配置自动生成
		Docs.buildHtmlDocs(config);
	}
}
