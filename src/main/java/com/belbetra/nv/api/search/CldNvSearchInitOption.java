package com.belbetra.nv.api.search;

/**
 * 在线搜索初始化参数（交给在线搜索服务的init）
 */
public class CldNvSearchInitOption {
}
