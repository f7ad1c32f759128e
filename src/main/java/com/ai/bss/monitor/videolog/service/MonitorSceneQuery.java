/*
 * Declares the same set of operations for two record kinds, video logs and image logs: query by
 * time, load by id, select by a parameter map, create, modify and delete. Create, modify and
 * delete take their input wrapped in a CommonRequest, while queries take a model instance or a Map
 * directly. It also declares getImage, which addresses an image by bucket and file name.
 */
package com.ai.bss.monitor.videolog.service;

import com.ai.abc.api.model.CommonRequest;
import com.ai.bss.monitor.videolog.model.MonitorImageLog;
import com.ai.bss.monitor.videolog.model.MonitorVideoLog;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface MonitorSceneQuery {

	public List<MonitorVideoLog> queryMonitorVideoLogByTime(MonitorVideoLog monitorVideoLog);

	public MonitorVideoLog loadMonitorVideoLog(Long monitorVideoLogId);
	
	/**
	 * Filters come as a Map of named values rather than a typed model, so the accepted keys are
	 * set by the implementation.
	 */
	public List<MonitorVideoLog> selectMonitorVideoLog(Map<String, Object> params);
	
	public MonitorVideoLog createMonitorVideoLog(CommonRequest<MonitorVideoLog> monitorVideoLog);
	
	public MonitorVideoLog modifyMonitorVideoLog(CommonRequest<MonitorVideoLog> monitorVideoLog);
	
	/**
	 * Ids to delete arrive as a list inside a CommonRequest, matching the wrapping used by create
	 * and modify.
	 */
	public void deleteMonitorVideoLog(CommonRequest<List<Long>> monitorVideoLogIdList);
	
	public List<MonitorImageLog> queryMonitorImageLogByTime(MonitorImageLog monitorImageLog);
	
	/**
	 * Unlike loadMonitorVideoLog, this load declares IOException.
	 */
	public MonitorImageLog loadMonitorImageLog(Long monitorImageLogId) throws IOException;
	
	/**
	 * Takes a bucket name and file name rather than a log id, and writes the result to the given
	 * response instead of returning it.
	 */
	public void getImage(String bucketName, String fileName,HttpServletResponse response) throws IOException;
	
	public List<MonitorImageLog> selectMonitorImageLog(Map<String, Object> params);
	
	public MonitorImageLog createMonitorImageLog(CommonRequest<MonitorImageLog> monitorImageLog);
	
	public MonitorImageLog modifyMonitorImageLog(CommonRequest<MonitorImageLog> monitorImageLog);
	
	public void deleteMonitorImageLog(CommonRequest<List<Long>> monitorImageLogIdList);
}
