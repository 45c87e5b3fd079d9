/*
 * Shared holder for two path strings, the resource and download folders, both null until assigned.
 */
package com.teltador.lib.resource;

/**
 * 资源文件夹与下载文件夹的全路径，由HQGameLib.init设置
 */
public final class ResourcePaths {
	private static ResourcePaths instance;
	/** 资源文件夹 */
	public String resDir;
	/** 下载文件夹 */
	public String downloadDir;

	private ResourcePaths() {
	}

	public static ResourcePaths getInstance() {
		if (instance == null) {
			instance = new ResourcePaths();
		}
		return instance;
	}
}
